/*
 * Shows four level buttons, each labelled with a live count of the rooms stored under Room/<level
 * name> in the Firebase Realtime Database. onCreateView looks up the buttons, gives them zero-room
 * labels, wires their clicks and starts one value listener per level. It keeps those listeners in
 * roomCounters so that onDestroyView can remove them. A level tap replaces partner_activity with a
 * Room_Fragment that receives the level's string resource id as "flag". The floating button calls
 * open() on the host activity, which onAttach casts to OnListener.
 */
package team.sbs.aienglish.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import team.sbs.aienglish.R;
import team.sbs.aienglish.custom.Custom_Button;
import team.sbs.aienglish.listener.OnListener;

public class ChatWithAPartner extends Fragment implements View.OnClickListener {
    private DatabaseReference databaseReference;
    private View view;
    /**
     * Assigned in set_id, so they are null until onCreateView has run it.
     */
    private Custom_Button btn_elementary, btn_low_intermediate, btn_intermediate, btn_advance;
    private FloatingActionButton fab;
    /**
     * Set in onAttach, which runs before onCreateView, so the floating button's click handler sees
     * a non-null value.
     */
    private OnListener onListener;
    /** Each level's room counter, by level, removed with the view. */
    private final Map<String, ValueEventListener> roomCounters = new HashMap<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.chat_with_a_partner_fm,container,false);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        fab=view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onListener.open();
            }
        });
        // Must come before the listener wiring and countNumberRoom, which both use the buttons it
        // looks up. It also gives every button a zero-room label until the first data arrives.
        set_id();
        btn_advance.setOnClickListener(this);
        btn_low_intermediate.setOnClickListener(this);
        btn_elementary.setOnClickListener(this);
        btn_intermediate.setOnClickListener(this);
        countNumberRoom();
        return view;
    }


    /**
     * Each level reads the child named by getString of its string resource, so database child
     * names must match those strings. Every listener fires once at start and again on each change,
     * and rewrites its button label, until the view is destroyed.
     */
    private void countNumberRoom() {
        // The map key is the same child name used in the path, so onDestroyView can rebuild the
        // path from the key. addValueEventListener returns the listener it was given, and that
        // listener is what gets stored.
        roomCounters.put(getString(R.string.elementary), databaseReference.child("Room").child(getString(R.string.elementary)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot children) {
                // Counts the direct children by iterating them. For example, with two rooms under
                // the level, index ends at 2 and the label reads "2 room". A missing node has no
                // children, so it shows 0.
                int index = 0;
                for (DataSnapshot room : children.getChildren()) {
                    index++;
                }
                // The label is HTML, where &nbsp gives a non-breaking space before "room".
                // Html.fromHtml turns it into styled text for the button.
                btn_elementary.setText(Html.fromHtml("<html><body><p>Elementary<br/><hr width=\"100%\" color=\"red\"/>" + "<small>" + index + "&nbsp room</small></p></body></html>"));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
        // Same counting as the elementary listener, read from the low intermediate child.
        roomCounters.put(getString(R.string.low_intermediate), databaseReference.child("Room").child(getString(R.string.low_intermediate)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot children) {
                int index = 0;
                for (DataSnapshot room : children.getChildren()) {
                    index++;
                }
                btn_low_intermediate.setText(Html.fromHtml("<html><body><p>Low Intermediate<br/><hr width=\"100%\" color=\"red\"/>" + "<small>" + index + "&nbsp room</small></p></body></html>"));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
        // Same counting, read from the intermediate child.
        roomCounters.put(getString(R.string.intermediate), databaseReference.child("Room").child(getString(R.string.intermediate)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot children) {
                int index = 0;
                for (DataSnapshot room : children.getChildren()) {
                    index++;
                }
                btn_intermediate.setText(Html.fromHtml("<html><body><p>Intermediate<br/><hr width=\"100%\" color=\"red\"/>" + "<small>" + index + "&nbsp room</small></p></body></html>"));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
        // Same counting, read from the advance child.
        roomCounters.put(getString(R.string.advance), databaseReference.child("Room").child(getString(R.string.advance)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot children) {
                int index = 0;
                for (DataSnapshot room : children.getChildren()) {
                    index++;
                }
                btn_advance.setText(Html.fromHtml("<html><body><p>Advance<br/><hr width=\"100%\" color=\"red\"/>" + "<small>" + index + "&nbsp room</small></p></body></html>"));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        }));
    }

    /**
     * flag is a string resource id, not the level text, and Room_Fragment receives it as the
     * "flag" argument.
     */
    private void control(int flag) {
        Log.d("ROOM", "" + flag);
        Bundle b = new Bundle();
        b.putInt("flag", flag);
        Room_Fragment room_fragment = new Room_Fragment();
        room_fragment.setArguments(b);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The four animations apply in this order: entering, exiting, entering on back-pop and
        // exiting on back-pop.
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        // Being on the back stack lets Back return to the previous screen, and the replaced
        // fragment's view is destroyed in the meantime.
        fragmentTransaction.replace(R.id.partner_activity, room_fragment).addToBackStack(null).commit();
    }
    private void set_id() {
        btn_elementary = view.findViewById(R.id.btn_elementary);
        btn_advance = view.findViewById(R.id.btn_advance);
        btn_intermediate = view.findViewById(R.id.btn_intermediate);
        btn_low_intermediate = view.findViewById(R.id.btn_low_intermediate);
        btn_elementary.setText(Html.fromHtml("<html><body><p>Elementary<br/><hr width=\"100%\" color=\"red\"/>" + "<small> 0&nbsp room</small></p></body></html>"));
        btn_advance.setText(Html.fromHtml("<html><body><p>Advance<br/><hr width=\"100%\" color=\"red\"/>" + "<small> 0&nbsp room</small></p></body></html>"));
        btn_intermediate.setText(Html.fromHtml("<html><body><p>Intermediate<br/><hr width=\"100%\" color=\"red\"/>" + "<small>0&nbsp room</small></p></body></html>"));
        btn_low_intermediate.setText(Html.fromHtml("<html><body><p>Low intermediate<br/><hr width=\"100%\" color=\"red\"/>" + "<small>0&nbsp room</small></p></body></html>"));
    }

    @Override
    public void onClick(View v) {
        // Each button passes its level's resource id, the same ids whose strings name the database
        // children in countNumberRoom.
        switch (v.getId()) {
            case R.id.btn_elementary:
                control(R.string.elementary);
                break;
            case R.id.btn_low_intermediate:
                control(R.string.low_intermediate);
                break;
            case R.id.btn_intermediate:
                control(R.string.intermediate);
                break;
            case R.id.btn_advance:
                control(R.string.advance);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Rebuilds each level's path from the map key so that each listener is removed from the
        // node it was added to.
        for (Map.Entry<String, ValueEventListener> counter : roomCounters.entrySet())
            databaseReference.child("Room").child(counter.getKey()).removeEventListener(counter.getValue());
        // Clearing lets the next onCreateView start with only the listeners it adds.
        roomCounters.clear();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnListener.
        onListener =(OnListener) activity;
    }
}
