/*
 * Shows a horizontal strip of the other members of the user's current room, read live from the
 * Firebase Realtime Database path Room/<room>/<room_name>. onCreateView sets up the list and loads
 * the user's id from the per-level preferences. It then calls getListPartner, which needs
 * Utils.id_user already set so it can skip the user's own entry. Each database change rebuilds
 * users and swaps in a new Recycle_Adapter_Header, and onDestroyView detaches the listener so no
 * rebuild reaches a view that is gone.
 */
package team.sbs.aienglish.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.adapter.Recycle_Adapter_Header;
import team.sbs.aienglish.custom.Custom_TextView;
import team.sbs.aienglish.javaclass.Message_Title;

public class Header_List_Partners_Fragment extends Fragment {

    View view;
    private DatabaseReference databaseReference;
    /** The room's members and their listener, removed with the view. */
    private DatabaseReference members;
    private ValueEventListener membersListener;
    private RecyclerView recyclerView;
    //noinspection FieldCanBeLocal
    private Message_Title message_title;
    /**
     * Partners shown in the strip; replaced by a fresh list on each data change and then handed to
     * a new adapter.
     */
    private List<Message_Title> users = new ArrayList<>();
    private SharedPreferences sharedPreferences ;
    private Custom_TextView tv_label_active_now ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.header_list_partners_fm,container,false);
        tv_label_active_now = view.findViewById(R.id.tv_label_active_now);
        // Keeps the pager and the tab host on the same page: both move to index 1.
        tv_label_active_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.viewPager.setCurrentItem(1);
                Utils.tabHost.setCurrentTab(1);
            }
        });
        // Horizontal, reversed and stacked from the end, so in a left-to-right layout the first
        // item in users sits at the right edge and the row fills leftward.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView = view.findViewById(R.id.rv_list_partner);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        message_title = new Message_Title();
        // Utils.room is the level the user joined. The preferences file is named after that level,
        // so id_user is read per level.
        sharedPreferences = getActivity().getSharedPreferences(Utils.room,Context.MODE_PRIVATE);
        // Empty when no id was saved for this level; Firebase keys are never empty, so then no
        // member is skipped.
        Utils.id_user = sharedPreferences.getString("id_user","");
        getListPartner();
        return view;
    }
    private void getListPartner(){
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Fires once with the current data and again on every later change under this path, until
        // the view is destroyed. Each call rebuilds the full list.
        members = databaseReference.child("Room").child(Utils.room).child(Utils.room_name);
        membersListener = members.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Empties the old list and detaches its adapter; users then points to a new list,
                // so the previous adapter's list is not refilled.
                if (users.size()!= 0){
                    users.clear();
                    recyclerView.setAdapter(null);
                }
                users = new ArrayList<>();
                for (DataSnapshot dataParent:dataSnapshot.getChildren()){
                    String id = dataParent.getKey();
                    message_title = new Message_Title();
                    // The user's own entry is skipped before parsing, so it never counts toward
                    // the cap.
                    if (Utils.id_user.equals(id))
                        continue;
                    // The value is parsed from its string form: nick is the text from the second
                    // character up to the first ']', and uri is the text after the last '['
                    // without the final character. For a value printed as "[Ann][pic]" that gives
                    // "Ann", passed on to Utils.getFirstCharacter, and "pic".
                    String temp = dataParent.getValue().toString();
                    message_title.nick = Utils.getFirstCharacter(temp.substring(1,temp.indexOf("]")));
                    message_title.uri = temp.substring(temp.lastIndexOf("[")+1,temp.length()-1);
                    message_title.id = id;
                    // The check runs before add, so entries are added while size is 0 to 10: at
                    // most 11 partners are shown.
                    if (users.size() > 10)
                        break;
                    users.add(message_title);
                }

                Recycle_Adapter_Header recycle_adapter_header = new Recycle_Adapter_Header(getContext(),getActivity(),users);
                recyclerView.setAdapter(recycle_adapter_header);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // members is set in getListPartner, called from onCreateView, so it is assigned by now;
        // removing the listener stops onDataChange from touching this fragment's recyclerView
        // after the view is gone.
        members.removeEventListener(membersListener);
        super.onDestroyView();
    }
}
