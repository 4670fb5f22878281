/*
 * Tests the AI robot page by typing into its field, pressing send and reading the chat list's rows
 * as text. Bot replies come from recordBotCalls, which also collects the requests made. say sends
 * a message and waits for a given number of new rows, and menu opens the checker's popup menu and
 * runs one item. Each test opens a fresh MainActivity through open or openAndGreet, waiting for
 * the greeting before sending so later row counts start from a settled list.
 */
package team.sbs.aienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import team.sbs.aienglish.connection.ApiUtils;
import team.sbs.aienglish.fragment.Conversation_Fragment_AI_Robot;
import team.sbs.aienglish.home.MainActivity;

/** Chatting with the AI robot (page 0 of MainActivity) against the bot stand-in. */
public class AIRobotChatTest extends AppTest {
    /**
     * Exact text of the row that points to the fault log; tests count it, and tapNotice looks for
     * it among the visible rows.
     */
    private static final String NOTICE = "View logs.  ..";
    private MainActivity main;

    @Test
    public void openingThePageShowsTheGreetingPartByPartOrTheOfflineNotice() throws Exception {
        // The greeting is split on underscores into three rows, and the only request recorded is
        // the greeting's.
        List<String> calls = recordBotCalls("Hello!_Nice to see you_How do you feel?");
        open();
        waitUntil("the greeting", () -> shown().size() == 3);
        assertEquals(List.of("Hello!", "Nice to see you", "How do you feel?"), shown());
        assertEquals(List.of("greeting"), calls);

        calls.clear();
        // With no active network the page shows only the offline text and makes no call, checked
        // after a fixed wait since nothing arrives to wait for.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open();
        settle(1000);
        assertEquals(List.of("You need to connect to internet"), shown());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void eachClauseIsSentAloneWithShortcutsReplacedAndAnEmptyFieldSendsNothing() {
        openAndGreet();
        // Seven rows: the sentence itself and the replies, among them one per clause, so "Hi." and
        // "How are you?" are answered apart.
        List<String> reply = say("Hi. How are you?", 7);
        assertEquals("Hi. How are you?", reply.get(0));
        assertTrue(reply.containsAll(List.of("You said: Hi.", "You asked: How are you?")));
        assertEquals(List.of("ok :)", "I see", "You said: OK \uD83D\uDE01.", "Tell me more, please"), say("ok :)", 4));

        // Nothing can be awaited for an empty send, so the count is compared after 1.5 seconds.
        int before = shown().size();
        send("");
        settle(1500);
        assertEquals(before, shown().size());
    }

    @Test
    public void faultCheckerColoursEachSuggestionAndFaultOrCorrectsThreeFaults() {
        openAndGreet();
        // Two rows: the sentence and the checker's reply, whose text ends with one suggestion per
        // fault.
        List<String> reply = say("i has a apple", 2);
        assertTrue(reply.get(1).startsWith("Possible agreement error"));
        assertTrue(reply.get(1).endsWith("you should use have instead of has, you should use an instead of a"));
        // Renders the last row's view to read the styled text, which the plain row strings lose.
        View bubble = list().getAdapter().getView(list().getAdapter().getCount() - 1, null, list());
        CharSequence shown = ((TextView) bubble.findViewById(R.id.tv_message_ai)).getText();
        assertEquals(List.of("have", "an"), coloured(shown, Color.GREEN));
        assertEquals(List.of("has", "a"), coloured(shown, Color.RED));

        // With three faults the reply is the corrected sentence instead of one note per fault.
        assertEquals("You should say: I have an apple and he goes home", say("I has a apple and he go home", 2).get(1));
    }

    @Test
    public void withTheCheckerOffFaultsAreLoggedBehindOneNotice() {
        openAndGreet();
        // Turning the checker off shows the log menu item.
        menu(R.id.option_enable);
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.option_log).isVisible());
        menu(R.id.option_log);
        assertTrue(texts(logList()).get(0).startsWith("Fault checker ON"));
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals(List.of("He go home", NOTICE, "I see", "You said: He go home.", "Tell me more, please"),
                say("He go home", 5));
        // A second faulty sentence adds no second notice: one notice stands for all logged faults.
        say("This is a apple", 4);
        assertEquals(1, Collections.frequency(shown(), NOTICE));

        tapNotice();
        ListView logs = logList();
        // Two log entries, one per faulty sentence, each with the sent text and the error, both
        // coloured.
        assertEquals(2, logs.getAdapter().getCount());
        View row = logs.getAdapter().getView(0, null, logs);
        CharSequence sent = ((TextView) row.findViewById(R.id.tv_send_message)).getText();
        CharSequence error = ((TextView) row.findViewById(R.id.tv_error)).getText();
        assertEquals("He go home", sent.toString());
        assertEquals(List.of("go"), coloured(sent, Color.RED));
        assertTrue(error.toString().startsWith("The pronoun 'He' is usually used"));
        assertEquals(List.of("goes"), coloured(error, Color.GREEN));
        assertEquals(List.of("go"), coloured(error, Color.RED));
    }

    @Test
    public void advancedCheckerAsksForTheMeaningAndYesSendsIt() {
        openAndGreet();
        menu(R.id.option_advance);
        assertEquals(List.of("I'm happy", "Your mean is 'I am happy.'"), say("I'm happy", 2));
        assertEquals(List.of("yes", "Your mean is 'I am happy.'"), say("yes", 2));
        assertEquals(List.of("x", "Sorry, I can't understand your sentence."), say("x", 2));
    }

    @Test
    public void anUnreachableBotGivesANetworkOrSorryMessageForEachSend() throws Exception {
        int port;
        // Binding port 0 picks a free port; closing the socket at once leaves nothing listening,
        // so every bot call fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // ApiUtils reads this property each time it builds a client, so the page opened next uses
        // the dead address.
        System.setProperty(ApiUtils.SERVER_SETTING, "http://localhost:" + port + "/");
        openAndGreet();
        List<String> reply = say("Hi. How are you?", 3);
        // Checks the greeting row and the two clause replies, each being one of the two error
        // texts.
        for (String s : List.of(shown().get(0), reply.get(1), reply.get(2)))
            assertTrue(s, s.equals("I'm sorry for the problem. Try again with other sentences, please!")
                    || s.equals("Your network is bad. Try again with other sentences, please!"));
    }

    private void open() {
        main = startMain("Lan");
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof Conversation_Fragment_AI_Robot) return;
        fail("no AI robot page");
    }

    private void openAndGreet() {
        open();
        waitUntil("the greeting", () -> shown().size() > 0);
    }

    private ListView list() {
        return main.findViewById(R.id.lv_conversation);
    }

    private List<String> shown() {
        return texts(list());
    }

    private void send(String text) {
        ((EditText) main.findViewById(R.id.edit_text_conversation)).setText(text);
        main.findViewById(R.id.btn_send).performClick();
        idle();
    }

    /** Sends text and returns the rows that follow, once there are as many as expected. */
    private List<String> say(String text, int rows) {
        int before = shown().size();
        send(text);
        // Waits for at least rows new rows but returns every row after the count taken before
        // sending, which may be more.
        waitUntil("the reply to " + text, () -> shown().size() >= before + rows);
        return shown().subList(before, shown().size());
    }

    private void menu(int id) {
        main.findViewById(R.id.btn_setting_check_grammar).performClick();
        idle();
        // Picks the item as if tapped, from the popup menu the settings button opened.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void tapNotice() {
        ListView list = list();
        list.setSelection(shown().indexOf(NOTICE)); // scrolls to it, as a user would
        idle();
        // Only visible rows are children of the list, so the row must be scrolled on screen before
        // it is searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView notice = list.getChildAt(i).findViewById(R.id.notification_view_logs);
            if (NOTICE.equals(notice.getText().toString())) {
                notice.performClick();
                idle();
                return;
            }
        }
        fail("no log notice on screen");
    }

    private static ListView logList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirms the latest dialog is the fault list by its title text before taking its first
        // ListView.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("List of your fault"));
        return find(dialog.getWindow().getDecorView(), ListView.class);
    }

    /** The parts of text under a span of the colour. */
    private static List<String> coloured(CharSequence text, int colour) {
        Spanned spanned = (Spanned) text;
        List<String> out = new ArrayList<>();
        // Spans of exactly that colour, each as the text it covers, in the order getSpans returns
        // them.
        for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class))
            if (span.getForegroundColor() == colour)
                out.add(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
        return out;
    }
}
