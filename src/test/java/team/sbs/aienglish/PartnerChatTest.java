/*
 * Drives the partner page from the level buttons through rooms and partners to a conversation, and
 * then the clean-up after leaving. Each test writes what other users' devices would write under
 * root, and reads the results back through value(), which adds a listener, idles and removes it
 * again. Joining a room stores the user's id in Utils.id_user and in the level's shared
 * preferences; conversation keys sit under both users and messages under RoomConversation. Picking
 * a partner needs Play services, so most conversation tests use the PlayServicesPresent shadow.
 */
package team.sbs.aienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import team.sbs.aienglish.home.MainActivity;
import team.sbs.aienglish.javaclass.Message;
import team.sbs.aienglish.services.AIEnglishServices;

/** The partner page, from the levels to the conversation, and the clean-up. */
public class PartnerChatTest extends AppTest {

    private static void tap(View view) {
        // Idling runs the work that the click posted, such as fragment changes and database
        // callbacks.
        view.performClick();
        idle();
    }

    private static void pick(ListView list, int row) {
        // The row comes from the adapter rather than from a laid-out child, so the pick works
        // before the list is drawn; the id passed is 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        idle();
    }

    private static String label(MainActivity main, int id) {
        // Runs of whitespace, the no-break space included, collapse into one space, so a label
        // split across lines as "Intermediate", "2 room" reads "Intermediate 2 room".
        return ((TextView) main.findViewById(id)).getText().toString().replaceAll("[\\s\u00a0]+", " ");
    }

    /** Ann is in the level's "room 0"; the user starts the app, opens the level and joins that room. */
    private MainActivity joinWithAnn(String level, int button) {
        // A member's value has the form "[nick][avatar file]", keyed by the member's id.
        root.child("Room/" + level + "/room 0/u1").setValue("[Ann][user1.png]");
        MainActivity main = startMain("Lan");
        tap(main.findViewById(button));
        ListView rooms = main.findViewById(R.id.lv_room);
        // The room list's adapter stays null until the level's rooms arrive.
        waitUntil("rooms", () -> rooms.getAdapter() != null);
        pick(rooms, 0);
        waitUntil("members", () -> partners(main).getAdapter().getCount() > 0);
        return main;
    }

    private static ListView partners(MainActivity main) {
        return main.findViewById(R.id.lv_partner);
    }

    /** Types into the search box and picks the first suggestion from its drop-down. */
    private static void pickFromSearch(MainActivity main, String typed) {
        AutoCompleteTextView search = main.findViewById(R.id.search_partner);
        search.setText(typed);
        // Polls because the suggestions come back through the looper after filtering.
        waitUntil("suggestions", () -> search.getAdapter().getCount() > 0);
        search.showDropDown();
        // Idling for a short span lets the drop-down lay out its rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the drop-down lays out its rows
        // onCommitCompletion clicks the popup row at the given position, here 0, only while the
        // popup shows, which is why the drop-down is opened first.
        search.onCommitCompletion(new CompletionInfo(0, 0, null));
        idle();
    }

    private static Fragment conversation(MainActivity main) {
        // Null whenever no conversation is open, which the tests use to see that one was closed or
        // never opened.
        return main.getSupportFragmentManager().findFragmentByTag(Utils.TAG_MESSAGE_PARTNER);
    }

    private static void send(View chat, String text) {
        ((TextView) chat.findViewById(R.id.edit_text_conversation)).setText(text);
        tap(chat.findViewById(R.id.btn_send));
    }

    /** The conversation's bubbles: "me: ..." on the right, "partner: ..." on the left. */
    private static List<String> bubbles(View chat) {
        ListView list = chat.findViewById(R.id.lv_conversation);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String mine = ((TextView) row.findViewById(R.id.tv_message_user)).getText().toString();
            String theirs = ((TextView) row.findViewById(R.id.tv_message_partner)).getText().toString();
            // A row with empty user text is taken as the partner's bubble.
            out.add(mine.isEmpty() ? "partner: " + theirs : "me: " + mine);
        }
        return out;
    }


    /** What the Firebase stand-in holds at path, read as the app reads it. */
    private Object value(String path) {
        // A one-element array lets the anonymous listener pass the value out of the method.
        Object[] out = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        };
        root.child(path).addValueEventListener(listener);
        // Idling delivers the current value once; the listener is removed so later changes do not
        // write into out.
        idle();
        root.child(path).removeEventListener(listener);
        // Null when nothing is stored at the path.
        return out[0];
    }

    /** Ann's device opens conversation key with the user, as its CreateRoom does, and says hello. */
    private void annOpensConversation(String level, String key) {
        // The key goes under both users, as level/<id>/conversation/<other>, and the app expects
        // to find it there.
        root.child(level + "/u1/conversation/" + Utils.id_user).setValue(key);
        root.child(level + "/" + Utils.id_user + "/conversation/u1").setValue(key);
        // The opening "Hello" from u1 counts as one unread message for the user.
        root.child("RoomConversation/" + key).push().setValue(new Message("Hello", "u1"));
    }

    private static Map<String, String> members(int count) {
        // A TreeMap with keys u0, u1, and so on; 50 members fill a room and 51 overfill it.
        Map<String, String> members = new TreeMap<>();
        for (int i = 0; i < count; i++) members.put("u" + i, "[User" + i + "][user1.png]");
        return members;
    }

    @Test
    public void levelsShowTheirRoomCountsAndFollowTheData() {
        // An empty room still counts, so intermediate shows 2 rooms and elementary, which has
        // none, shows 0.
        root.child("Room/intermediate/room 0").setValue("");
        root.child("Room/intermediate/room 1/u1").setValue("[Ann][user1.png]");
        MainActivity main = startMain("Lan");
        waitUntil("counts", () -> label(main, R.id.btn_intermediate).equals("Intermediate 2 room"));
        assertEquals("Elementary 0 room", label(main, R.id.btn_elementary));

        root.child("Room/advance/room 0").setValue("");
        // The counts follow later changes: advance gains a room and intermediate loses one.
        root.child("Room/intermediate/room 0").removeValue();
        waitUntil("counts follow", () -> label(main, R.id.btn_advance).equals("Advance 1 room"));
        assertEquals("Intermediate 1 room", label(main, R.id.btn_intermediate));
    }

    @Test
    public void aLevelListsItsRoomsAddsOneWhenAllAreFullAndRefusesAnOverfullRoom() {
        MainActivity main = startMain("Lan");
        tap(main.findViewById(R.id.btn_elementary));
        ListView rooms = main.findViewById(R.id.lv_room);
        // A level with no rooms yet still offers an empty "room 0".
        waitUntil("room 0", () -> rooms.getAdapter() != null && texts(rooms).equals(List.of("room 0", "0/50")));

        root.child("Room/elementary/room 0").setValue(members(50));
        // Once every room holds 50 members, a new empty room is added.
        waitUntil("room 1", () -> texts(rooms).equals(List.of("room 0", "50/50", "room 1", "0/50")));

        root.child("Room/elementary/room 1").setValue(members(51));
        // An overfull room shows 51/50 and counts as full, so room 2 is added.
        waitUntil("room 2", () -> texts(rooms).equals(List.of("room 0", "50/50", "room 1", "51/50", "room 2", "0/50")));
        pick(rooms, 1);
        assertEquals("Room Full", ShadowToast.getTextOfLatestToast());
        // The refused pick never opens the partner list.
        assertNull(main.findViewById(R.id.lv_partner));

        Map<String, Object> full = new TreeMap<>();
        for (int i = 0; i <= 10; i++) full.put("room " + i, members(50));
        root.child("Room/elementary").setValue(full);
        // Eleven full rooms make the app add room 11 in the database, while room 10 keeps its 50
        // members.
        waitUntil("room 11", () -> value("Room/elementary/room 11") != null);
        assertEquals(50, ((Map<?, ?>) value("Room/elementary/room 10")).size());

        Object others = value("Room/elementary");
        main.onBackPressed(); // leaves the level without joining a room
        idle();
        // Leaving the level without joining changes nothing in its data.
        assertEquals(others, value("Room/elementary"));
        root.child("Room/elementary/room 11").setValue(members(50)); // every room is full again
        idle();
        // After leaving, the level no longer adds rooms, even though all are full again.
        assertNull(value("Room/elementary/room 12"));
    }

    @Test
    public void pickingARoomJoinsItAndShowsTheOtherMembersInTheListTheStripAndTheSearch() {
        root.child("Room/intermediate/room 0/u2").setValue("[Bob Smith][user3.png]");
        MainActivity main = joinWithAnn("intermediate", R.id.btn_intermediate);
        ListView partners = partners(main);
        // The id the user got in this level is kept in the level's own shared preferences under
        // "id_user".
        String me = context().getSharedPreferences("intermediate", Context.MODE_PRIVATE).getString("id_user", "");
        assertEquals("[Lan][user2.png]", value("Room/intermediate/room 0/" + me));
        // Joining a room also starts AIEnglishServices.
        assertEquals(AIEnglishServices.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        annOpensConversation("intermediate", "k1");
        root.child("RoomConversation/k1").push().setValue(new Message("How are you", "u1"));
        // Ann's row shows her last message and her unread count, 2 here: "Hello" and "How are
        // you". Bob has no conversation, so his row shows only his name.
        waitUntil("Ann's messages", () -> texts(partners).equals(List.of("Ann", "How are you", "2", "Bob")));
        assertEquals(List.of("Ann", "Bob"), texts(main.findViewById(R.id.rv_list_partner)));

        AutoCompleteTextView search = main.findViewById(R.id.search_partner);
        // Typing "b" suggests Bob alone, since Ann's name has no b.
        search.setText("b");
        waitUntil("suggestions", () -> search.getAdapter().getCount() == 1);
        assertEquals(List.of("Bob"), texts(search.getAdapter().getView(0, null, partners)));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void pickingAPartnerOpensACheckedConversationKeptUnderBothUsersUntilTheUserLeavesTheLevel() {
        // A conversation between two other users, which must survive the user's clean-up.
        root.child("RoomConversation/c2").push().setValue(new Message("Hi", "u7")); // another pair's
        MainActivity main = joinWithAnn("advance", R.id.btn_advance);
        ListView partners = partners(main);
        pick(partners, 0);
        String me = Utils.id_user;
        View chat = conversation(main).getView();
        Object key = value("advance/" + me + "/conversation/u1");
        // The app writes the same key under both users.
        assertEquals(key, value("advance/u1/conversation/" + me));

        send(chat, "i has a apple");
        // The stub bot finds the faults, and they come back as a second bubble on the user's side.
        waitUntil("the faults", () -> bubbles(chat).size() == 2);
        assertEquals("me: i has a apple", bubbles(chat).get(0));
        assertTrue(bubbles(chat).get(1), bubbles(chat).get(1).matches("me: .*you should use have instead of has, you should use an instead of a"));

        root.child("RoomConversation/" + key).push().setValue(new Message("I like music", "u1"));
        waitUntil("Ann's message", () -> bubbles(chat).size() == 3);
        // Waits a second longer to check that no further bubble appears.
        settle(1000);
        assertEquals("partner: I like music", bubbles(chat).get(2));
        assertEquals(3, bubbles(chat).size());
        Map<?, ?> messages = (Map<?, ?>) value("RoomConversation/" + key);
        // Only two messages are stored. Ann's is marked read because it arrived while the
        // conversation was open, while the user's own stays unread.
        assertEquals(List.of(false, true), messages.values().stream().map(m -> ((Map<?, ?>) m).get("read")).toList());

        tap(chat.findViewById(R.id.img_back));
        assertNull(conversation(main));
        // Closing the conversation shows Ann's last message with no unread count.
        assertEquals(List.of("Ann", "I like music"), texts(partners));
        root.child("RoomConversation/" + key).push().setValue(new Message("Are you there", "u1"));
        // A message that arrives while the conversation is closed counts as unread.
        waitUntil("Ann's unread message", () -> texts(partners).equals(List.of("Ann", "Are you there", "1")));

        tap(((RecyclerView) main.findViewById(R.id.rv_list_partner)).getChildAt(0));
        View again = conversation(main).getView();
        waitUntil("the conversation again", () -> bubbles(again).size() >= 3);
        // Reopening loads the stored history; the fault bubble is not among the first three
        // because it was never stored.
        assertEquals(List.of("me: i has a apple", "partner: I like music", "partner: Are you there"), bubbles(again).subList(0, 3));
        // The user still has exactly one conversation, with Ann, under the same key.
        assertEquals(Map.of("u1", key), value("advance/" + me + "/conversation"));

        for (int i = 0; i < 3; i++) { // from the conversation back to the partners, the rooms and the levels
            main.onBackPressed();
            idle();
        }
        assertNull(value("RoomConversation/" + key));
        assertNull(value("Room/advance/room 0/" + me));
        // Leaving the level deletes the conversation and the user's membership, while the other
        // pair's c2 stays.
        assertEquals(Set.of("c2"), ((Map<?, ?>) value("RoomConversation")).keySet());
    }

    /** Touches the menu button where it shows; true when that opened the drawer, which it closes. */
    private static boolean menuOpensTheDrawer(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Touching at the button's place means a view on top of it takes the touch instead.
        touch(main, main.findViewById(R.id.fab));
        drawFrames(main);
        boolean open = drawer.isDrawerOpen(GravityCompat.START);
        main.close();
        drawFrames(main);
        return open;
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void theMenuButtonOpensTheDrawerOverTheRoomsAndPartnersButAConversationCoversIt() {
        root.child("Room/advance/room 0/u1").setValue("[Ann][user1.png]");
        MainActivity main = startMain("Lan");
        // Jumps to the partner page without the slide, so the button sits in place at once.
        Utils.viewPager.setCurrentItem(1, false);
        tap(main.findViewById(R.id.btn_advance));
        ListView rooms = main.findViewById(R.id.lv_room);
        waitUntil("rooms", () -> rooms.getAdapter() != null);
        assertTrue(menuOpensTheDrawer(main));
        pick(rooms, 0);
        waitUntil("members", () -> partners(main).getAdapter().getCount() > 0);
        assertTrue(menuOpensTheDrawer(main));

        pick(partners(main), 0);
        View chat = conversation(main).getView();
        ((TextView) chat.findViewById(R.id.edit_text_conversation)).setText("Hello Ann");
        // A touch on send, like the one on the menu button, reaches whatever lies on top.
        touch(main, chat.findViewById(R.id.btn_send));
        waitUntil("the message", () -> bubbles(chat).contains("me: Hello Ann"));
        // The open conversation covers the menu button, so touching there does not open the
        // drawer.
        assertFalse(menuOpensTheDrawer(main));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void withTheFaultCheckerOffFaultsGoToTheLogsDialog() {
        MainActivity main = joinWithAnn("elementary", R.id.btn_elementary);
        pickFromSearch(main, "an");
        View chat = conversation(main).getView();
        tap(chat.findViewById(R.id.btn_setting_check_grammar));
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // With this option the logs entry becomes visible and faults go to the logs dialog instead
        // of the chat.
        menu.performIdentifierAction(R.id.option_enable, 0);
        assertTrue(menu.findItem(R.id.option_log).isVisible());

        send(chat, "He go home");
        List<String> logs = new ArrayList<>();
        waitUntil("the fault in the logs", () -> {
            // Opens the logs dialog again on every poll and closes it after reading, until the
            // fault shows.
            menu.performIdentifierAction(R.id.option_log, 0);
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            logs.clear();
            logs.addAll(texts(dialog.getWindow().getDecorView()));
            dialog.dismiss();
            return logs.contains("He go home");
        });
        // In the chat, only the message and a "View logs..." bubble appear.
        assertEquals(List.of("me: He go home", "me: View logs..."), bubbles(chat));
        assertTrue(logs.toString(), logs.stream().anyMatch(t -> t.matches("(?s).*you should use goes instead of go.*")));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void theConversationKeepsAtMostThirtyMessagesEachCheckedByTheBot() throws Exception {
        // The recorder answers "[]", so no fault is reported, and it keeps each message the bot is
        // asked to check.
        List<String> calls = recordBotCalls("[]");
        MainActivity main = joinWithAnn("intermediate", R.id.btn_intermediate);
        ListView partners = partners(main);
        annOpensConversation("intermediate", "k1");
        // The bot receives each message with its first letter in capitals: "bye" arrives as "Bye"
        // and "message 1" as "Message 1".
        List<String> checked = new ArrayList<>(List.of("Hello", "Bye"));
        // Twenty-eight messages plus Ann's "Hello" make 29; the user's "bye" is the 30th.
        for (int i = 1; i < 29; i++) {
            root.child("RoomConversation/k1").push().setValue(new Message("message " + i, "u1"));
            checked.add("Message " + i);
        }
        pick(partners, 0);
        View chat = conversation(main).getView();
        waitUntil("29 messages", () -> bubbles(chat).size() == 29);
        send(chat, "bye");
        // Every message is sent to the bot, the partner's as well as the user's.
        waitUntil("30 checked", () -> calls.containsAll(checked));
        Map<?, ?> messages = (Map<?, ?>) value("RoomConversation/k1");
        assertEquals(29, messages.size());
        // After the 30th message, 29 are stored, "Hello" is gone and "message 1" is read first.
        assertEquals("message 1", ((Map<?, ?>) messages.values().iterator().next()).get("message"));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void playServicesInstalledAfterTheStartLetAPickOpenTheConversation() {
        MainActivity main = joinWithAnn("elementary", R.id.btn_elementary);
        // The shadow now reports Play services present, so the pick must check again and not rely
        // on this flag.
        Utils.updateGoogleService = false; // as Begin left it, the services being missing then
        pick(partners(main), 0);
        assertNotNull(conversation(main));
    }

    @Test
    public void withoutPlayServicesAPartnerPickShowsGooglesDialog() {
        MainActivity main = joinWithAnn("elementary", R.id.btn_elementary);
        ListView partners = partners(main);
        RecyclerView strip = main.findViewById(R.id.rv_list_partner);
        // The list, the strip and the search are the three ways to pick a partner, and each must
        // show Google's dialog.
        for (Runnable pick : List.<Runnable>of(() -> pick(partners, 0), () -> tap(strip.getChildAt(0)), () -> pickFromSearch(main, "a"))) {
            Dialog before = ShadowDialog.getLatestDialog();
            pick.run();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A new dialog each time, not the one left over from before.
            assertNotEquals(before, dialog);
            assertTrue(dialog.isShowing());
            dialog.dismiss();
            idle();
            assertNull(conversation(main));
        }
    }

    @Test
    public void uninstallAndTheServiceInTheBackgroundRemoveTheUsersTraces() {
        MainActivity main = joinWithAnn("low-intermediate", R.id.btn_low_intermediate);
        String me = Utils.id_user;
        // Clean-up means the user's membership, the whole level node and every conversation are
        // gone.
        BooleanSupplier cleaned = () -> value("Room/low-intermediate/room 0/" + me) == null
                && value("low-intermediate") == null && value("RoomConversation") == null;
        annOpensConversation("low-intermediate", "k1");

        // Robolectric registers the manifest's receivers by action only (no data scheme), so the
        // broadcast with its package: data is handed to the receiver registered for the action.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:team.sbs.aienglish"));
        List<BroadcastReceiver> receivers = shadowOf(main.getApplication()).getReceiversForIntent(new Intent(removed.getAction()));
        // The first receiver registered for the action is taken as the app's removal receiver.
        receivers.get(0).onReceive(context(), removed);
        waitUntil("the receiver's clean-up", cleaned);
        // Only the user's own membership is removed; Ann stays in the room.
        assertEquals(Map.of("u1", "[Ann][user1.png]"), value("Room/low-intermediate/room 0"));

        main.onBackPressed();
        idle();
        pick(main.findViewById(R.id.lv_room), 0);
        // Rejoining keeps the same id, since it is read back from the level's preferences.
        assertEquals(me, Utils.id_user);
        annOpensConversation("low-intermediate", "k2");
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        // With the launcher as the top task, the app is not in front when the service checks.
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(launcher));
        Robolectric.buildService(AIEnglishServices.class).create();
        waitUntil("the service's clean-up", cleaned);
        // The service also clears the id saved for the level.
        assertEquals("", context().getSharedPreferences("low-intermediate", Context.MODE_PRIVATE).getString("id_user", ""));
    }
}
