/*
 * Lists the chat rooms under one language branch of the Firebase database and keeps that list live
 * while the view exists. The "flag" argument is a string resource id whose text names both that
 * database branch and the private preferences file holding this user's ids. A value listener
 * rebuilds the room list on every change. When no room exists or all are full, it writes a new
 * empty room, which fires the listener again. Tapping a room with space moves the user out of the
 * previously chosen room and opens List_Partner_Fragment for the new one.
 */
package team.sbs.aienglish.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.adapter.ListView_Adapter_Room;
import team.sbs.aienglish.javaclass.Room;

public class Room_Fragment extends Fragment {

    private SharedPreferences sharedPreferences;
    private View view;
    private ListView lv_room;
    private List<Room> rooms;
    private ListView_Adapter_Room listView_adapter_room;
    private DatabaseReference databaseReference;
    /** Attached with the view, removed with it. */
    private ValueEventListener roomsListener;

    private int flag;
    /**
     * Name of the room last opened from this fragment. It stays "" until the first tap, so the
     * first tap has no previous room to leave.
     */
    private String room_name = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.room_fm, container, false);
        lv_room = view.findViewById(R.id.lv_room);
        // The text of this string resource serves as both the preferences name and the database
        // branch key, so every later lookup depends on it.
        flag = getArguments().getInt("flag");
        rooms = new ArrayList<>();

        sharedPreferences = getActivity().getSharedPreferences(getActivity().getResources().getString(flag), Context.MODE_PRIVATE);

        getRoom();

        lv_room.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Joining is allowed up to 50 members; above that only a toast is shown.
                if (rooms.get(position).number <= 50) {
                    // When the user switches rooms, their id node is removed from the room left
                    // behind. Re-tapping the same room, or the first tap, removes nothing.
                    if (!room_name.equals(rooms.get(position).name) && !"".equals(room_name)) {
                        String id_user = sharedPreferences.getString("id_user", "");
                        Log.d("TEST", room_name + "|" + rooms.get(position).toString());
                        databaseReference.child("Room").child(getActivity().getResources().getString(flag)).child(room_name).child(id_user).removeValue();
                    }
                    // room_name is updated before the bundle is built, so the partner list and any
                    // later switch or onDestroy use the newly chosen room.
                    room_name = rooms.get(position).name;
                    Bundle b = new Bundle();
                    b.putInt("flag", flag);
                    b.putString("room_name", room_name);
                    List_Partner_Fragment list_partner_fragment = new List_Partner_Fragment();
                    list_partner_fragment.setArguments(b);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
                    // The partner list replaces the content of partner_activity and is added to
                    // the back stack, so Back returns to this room list.
                    fragmentTransaction.replace(R.id.partner_activity, list_partner_fragment).addToBackStack(null).commit();
                } else {
                    Toast.makeText(getActivity(), "Room Full", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    private void getRoom() {
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // The returned listener is kept so onDestroyView can detach the same instance.
        roomsListener = databaseReference.child("Room").child(getActivity().getResources().getString(flag)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole branch, so the list is rebuilt from scratch rather
                // than patched.
                if (rooms.size() != 0) {
                    rooms.clear();
                }
                for (DataSnapshot dataChild : dataSnapshot.getChildren()) {
                    Room room = new Room();
                    room.name = dataChild.getKey();
                    // A room's member count is its number of child keys, and onRoom marks whether
                    // the stored user id is among them. A room written as "" has no children and
                    // so counts 0.
                    int count = 0;
                    for (DataSnapshot sub : dataChild.getChildren()) {
                        count += 1;
                        if (sub.getKey().equals(sharedPreferences.getString("id_user", ""))) {
                            room.onRoom = true;
                        }
                    }
                    room.number = count;
                    Log.d("Room", room.name + "|" + room.number);
                    rooms.add(room);
                }
                // An empty branch gets "room 0", and that write fires this listener again with one
                // room of 0 members. A NullPointerException from the write is ignored.
                if (rooms.size() == 0) {
                    try {
                        databaseReference.child("Room").child(getActivity().getResources().getString(flag)).child("room 0").setValue("");
                    } catch (NullPointerException e) {
                    }
                } else {
                    // Counts rooms holding 50 members or more. When every room is full, one more
                    // is created. Keys sort as text ("room 10" before "room 2"), so the highest
                    // number is looked for.
                    int checkFull = 0, last = 0;
                    for (Room room : rooms) {
                        if (room.number >= 50) {
                            checkFull += 1;
                        }
                        last = Math.max(last, Integer.valueOf(room.name.split(" ")[1]));
                    }
                    Log.d("SIZE", checkFull + "|" + rooms.size());
                    // Example: "room 0" with 50 members and "room 1" with 52 give checkFull 2 of 2
                    // rooms, so "room 2" is written. The next listener pass sees that room with 0
                    // members and creates nothing more.
                    if (checkFull == rooms.size()) {
                        Log.d("CreateRoom", "CreateRoom");
                        // The new name is the highest room number plus one, e.g. "room 3" gives
                        // "room 4". Every name must be "room <int>", or the parse throws.
                        databaseReference.child("Room").child(getActivity().getResources().getString(flag)).child("room " + (last + 1)).setValue("");
                    }
                }
                // A fresh adapter is set on every change, so the list always shows the latest
                // snapshot.
                listView_adapter_room = new ListView_Adapter_Room(getActivity(), rooms);
                lv_room.setAdapter(listView_adapter_room);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detaching here stops snapshots from arriving after lv_room and its adapter are gone with
        // the view.
        databaseReference.child("Room").child(getActivity().getResources().getString(flag)).removeEventListener(roomsListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Leaves every server-side trace of this user (presence node, room membership,
        // conversation) before the local ids are dropped. The ids are read first because they are
        // removed below. An id never stored is empty, and its removal would reach the whole
        // branch, so it is skipped.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getResources().getString(flag), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String id_user = sharedPreferences.getString("id_user", "");
        if (!"".equals(id_user)) {
            // The presence node sits directly under the branch by user id, while membership sits
            // under Room, then the branch, then room_name.
            databaseReference.child(getActivity().getResources().getString(flag)).child(id_user).removeValue();
            databaseReference.child("Room").child(getActivity().getResources().getString(flag)).
                    child(room_name).child(id_user).removeValue();
        }
        if (!"".equals(sharedPreferences.getString("id_conversation", "")))
            databaseReference.child("RoomConversation").child(sharedPreferences.getString("id_conversation", "")).removeValue();
        editor.remove("id_user");
        editor.remove("exists");
        editor.remove("id_conversation");
        editor.apply();
        super.onDestroy();
    }
}
