/*
 * Registers the user as a member of one room, then keeps a list of the room's other members, each
 * with the last message and unread count of the conversation shared with them. joinRoom writes the
 * membership and publishes the ids into Utils before getPartners reads them. Three kinds of
 * database listener (room members, this user's conversation index, and one per conversation) each
 * store their latest snapshot and call showPartners, which rebuilds the shared Utils.users list
 * from whatever has arrived. Every listener is registered through listen so onDestroyView can
 * detach all of them.
 */
package team.sbs.aienglish.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import team.sbs.aienglish.R;
import team.sbs.aienglish.Utils;
import team.sbs.aienglish.adapter.ListView_Adapter_Partner;
import team.sbs.aienglish.adapter.Recycle_Adapter_Header;
import team.sbs.aienglish.javaclass.Message;
import team.sbs.aienglish.javaclass.Message_Title;
import team.sbs.aienglish.services.AIEnglishServices;

/**
 * One room of a level: joins it, then lists the other members with the last message and the count
 * of unread messages of the conversation shared with each, under the search and "active now"
 * headers. A tap on a member opens the conversation over this list.
 */
public class List_Partner_Fragment extends Fragment {
    private DatabaseReference databaseReference;
    private ListView_Adapter_Partner listView_adapter_partner;
    private DataSnapshot members;
    /** partner id -> conversation key, and conversation key -> its messages */
    private final Map<String, String> conversations = new HashMap<>();
    private final Map<String, DataSnapshot> messages = new HashMap<>();
    /** the listeners this list holds, dropped with its view */
    private final Map<ValueEventListener, DatabaseReference> listeners = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_partner_fm, container, false);
        ListView lv_partner = view.findViewById(R.id.lv_partner);
        databaseReference = FirebaseDatabase.getInstance().getReference();
        // databaseReference must be set first; the level name is the string resource whose id
        // arrives as "flag", and joinRoom must run before getPartners because the latter reads
        // Utils.room, Utils.room_name and Utils.id_user.
        joinRoom(getString(getArguments().getInt("flag")), getArguments().getString("room_name"));

        getChildFragmentManager().beginTransaction()
                .replace(R.id.header_search, new Header_Search_Fragment())
                .replace(R.id.header_list_partners, new Header_List_Partners_Fragment())
                .commit();

        // The adapter and the opener both hold Utils.users itself, so it is emptied here and later
        // changed only in place, never replaced.
        Utils.users.clear();
        listView_adapter_partner = new ListView_Adapter_Partner(getActivity(), Utils.users);
        lv_partner.setAdapter(listView_adapter_partner);
        final Recycle_Adapter_Header opener = new Recycle_Adapter_Header(getContext(), getActivity(), Utils.users);
        lv_partner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                opener.onClick(view, position, false);
            }
        });
        getPartners();
        return view;
    }

    /**
     * The user's id in a level is kept in that level's preferences; a new one is a push key.
     */
    private void joinRoom(String level, String room_name) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(level, Context.MODE_PRIVATE);
        String id_user = sharedPreferences.getString("id_user", "");
        // An empty stored id means first entry into this level: a push key becomes the user's id
        // and is saved, so later visits reuse it.
        if ("".equals(id_user)) {
            id_user = databaseReference.push().getKey();
            sharedPreferences.edit().putString("id_user", id_user).apply();
        }
        // The member value is "[nick][image]", the format showPartners parses back.
        databaseReference.child("Room").child(level).child(room_name).child(id_user)
                .setValue("[" + Utils.username + "][" + Utils.uri_image + "]");
        Utils.id_user = id_user;
        Utils.room = level;
        Utils.room_name = room_name;
        getActivity().startService(new Intent(getActivity(), AIEnglishServices.class));
    }

    private void getPartners() {
        listen(databaseReference.child("Room").child(Utils.room).child(Utils.room_name), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                members = dataSnapshot;
                showPartners();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Under the user's conversation node each child key is a partner id and its value the
        // conversation key shared with that partner.
        listen(databaseReference.child(Utils.room).child(Utils.id_user).child("conversation"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    String key = data.getValue().toString();
                    // Only keys not seen before get a listener, so a repeated snapshot does not
                    // stack duplicate listeners on one conversation.
                    if (!messages.containsKey(key))
                        getMessages(key);
                    conversations.put(data.getKey(), key);
                }
                showPartners();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    private void getMessages(final String key) {
        // A null placeholder marks the key as requested before its first data arrives, which the
        // containsKey check relies on; showPartners treats null as no messages yet.
        messages.put(key, null);
        listen(databaseReference.child("RoomConversation").child(key), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                messages.put(key, dataSnapshot);
                showPartners();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * The map keys on the listener object, letting each reference be detached with exactly the
     * listener added to it.
     */
    private void listen(DatabaseReference reference, ValueEventListener listener) {
        listeners.put(listener, reference);
        reference.addValueEventListener(listener);
    }

    @Override
    public void onDestroyView() {
        for (Map.Entry<ValueEventListener, DatabaseReference> entry : listeners.entrySet())
            entry.getValue().removeEventListener(entry.getKey());
        listeners.clear();
        conversations.clear();
        messages.clear();
        members = null;
        super.onDestroyView();
    }

    /**
     * Rebuilds Utils.users in place; the member's value is "[nick][image]", parsed as the header
     * does.
     */
    private void showPartners() {
        // The member snapshot must exist first; the other listeners can fire earlier, and their
        // data waits in the maps.
        if (members == null) return;
        Utils.users.clear();
        for (DataSnapshot member : members.getChildren()) {
            if (Utils.id_user.equals(member.getKey()))
                continue;
            String temp = member.getValue().toString();
            // For "[nick][user3.png]", substring(1, indexOf("]")) gives "nick", and the part after
            // the last "[" without the final "]" gives "user3.png".
            Message_Title user = new Message_Title(member.getKey(), Utils.getFirstCharacter(temp.substring(1, temp.indexOf("]"))), "", 0);
            user.uri = temp.substring(temp.lastIndexOf("[") + 1, temp.length() - 1);
            // A partner without a conversation, or whose conversation has not loaded, gets an
            // empty message and a count of zero.
            DataSnapshot conversation = messages.get(conversations.get(member.getKey()));
            if (conversation != null) {
                // Each message overwrites user.message, so the last child read is shown; only
                // unread messages from someone else count, e.g. three unread of which one is the
                // user's own give 2.
                for (DataSnapshot data : conversation.getChildren()) {
                    Message message = data.getValue(Message.class);
                    user.message = message.message;
                    if (!message.read && !Utils.id_user.equals(message.id))
                        user.count_message_not_seen++;
                }
            }
            Utils.users.add(user);
        }
        listView_adapter_partner.notifyDataSetChanged();
    }
}
