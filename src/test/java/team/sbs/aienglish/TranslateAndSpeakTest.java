package team.sbs.aienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import team.sbs.aienglish.home.MainActivity;
import team.sbs.aienglish.javaclass.Message;

/**
 * A chat bubble's translation, a tapped word's translation and a bubble spoken aloud, on
 * the AI page (the bot's greeting) and on the partner page (a message from Mai).
 */
@Config(shadows = AppTest.PlayServicesPresent.class)
public class TranslateAndSpeakTest extends AppTest {
    private static final String MAI_SAYS = "Where do you live?";

    private MainActivity main;

    /** Starts the app; returns the AI page's list once the bot's greeting shows. */
    private ListView aiChat() {
        main = startMain("Lan");
        ListView list = main.findViewById(R.id.lv_conversation);
        waitUntil("the greeting", () -> list.getChildCount() > 0);
        return list;
    }

    /** The first bubble of a list as drawn. */
    private static String firstBubble(ListView list) {
        return texts(list.getChildAt(0)).get(0);
    }

    /**
     * Joins elementary's room 0, where Mai is, picks her, and returns the conversation's list once
     * her message shows in it.
     */
    private ListView partnerChat() {
        root.child("Room").child("elementary").child("room 0").child("mai").setValue("[Mai][user1.png]");
        Utils.tabHost.setCurrentTab(1);
        idle();
        main.findViewById(R.id.btn_elementary).performClick();
        idle();
        ListView rooms = main.findViewById(R.id.lv_room);
        waitUntil("the rooms", () -> rooms.getChildCount() > 0);
        rooms.performItemClick(rooms.getChildAt(0), 0, 0);
        idle();
        ListView partners = main.findViewById(R.id.lv_partner);
        waitUntil("Mai in the room", () -> partners.getChildCount() > 0);
        partners.performItemClick(partners.getChildAt(0), 0, 0);
        idle();
        ListView list = main.getSupportFragmentManager().findFragmentByTag(Utils.TAG_MESSAGE_PARTNER)
                .getView().findViewById(R.id.lv_conversation);
        final String[] key = new String[1];
        root.child("elementary").child(Utils.id_user).child("conversation").child("mai").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) key[0] = snapshot.getValue().toString();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitUntil("the conversation key", () -> key[0] != null);
        root.child("RoomConversation").child(key[0]).push().setValue(new Message(MAI_SAYS, "mai"));
        waitUntil("Mai's message", () -> row(list, MAI_SAYS) != null);
        return list;
    }

    /** The row that the list draws for a bubble. */
    private static View row(ListView list, String bubble) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(bubble)) return list.getChildAt(i);
        return null;
    }

    /** Taps a view of the bubble's row; returns the row, not yet redrawn. */
    private static View tap(ListView list, String bubble, int id) {
        View row = row(list, bubble);
        row.findViewById(id).performClick();
        return row;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The first tap shows "Loading..." then the translation in the panel, the second hides it and
     * the third shows the kept translation at once, without a new request.
     */
    private static void checkTranslateIcon(ListView list, String bubble, int icon, int panelText) {
        View row = tap(list, bubble, icon);
        assertTrue(row.findViewById(R.id.layout_translate).isShown());
        assertEquals("Loading...", text(row, panelText));
        waitUntil("the translation", () -> text(row(list, bubble), panelText).equals("[vi] " + bubble));
        assertFalse(tap(list, bubble, icon).findViewById(R.id.layout_translate).isShown());
        row = tap(list, bubble, icon);
        assertTrue(row.findViewById(R.id.layout_translate).isShown());
        assertEquals("[vi] " + bubble, text(row, panelText));
    }

    /** Taps a word of the bubble; returns the popup's content. */
    private static View tapWord(ListView list, String bubble, int id, String word) {
        TextView view = row(list, bubble).findViewById(id);
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class))
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word))
                span.onClick(view);
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(word, ((TextView) popup.getContentView().findViewById(R.id.tv_word)).getText().toString());
        return popup.getContentView();
    }

    /** The translation is fetched by itself, into the user's language; another language fetches again. */
    @SuppressWarnings("unchecked")
    private static void checkWordPopup(View popup, String word) {
        Spinner spinner = popup.findViewById(R.id.spinner_translate);
        TextView translated = popup.findViewById(R.id.tv_word_translated);
        assertEquals("Vietnamese", spinner.getSelectedItem().toString());
        waitUntil("the word in Vietnamese", () -> translated.getText().toString().equals("[vi] " + word));
        // As on a phone, the choice reaches the listener once, when the spinner is laid out again
        // (Robolectric's own spinner would also call it at once).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            spinner.setSelection(((ArrayAdapter<CharSequence>) spinner.getAdapter()).getPosition("French"));
            waitUntil("the word in French", () -> translated.getText().toString().equals("[fr] " + word));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** The speech engine becomes ready, with US English installed or not. */
    private static void speechReady(boolean usEnglish) {
        if (usEnglish) ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(Utils.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private static String spoken() {
        return shadowOf(Utils.textToSpeech).getLastSpokenText();
    }

    @Test
    public void translateIconShowsTheTranslationUnderTheBubbleThenHidesItAndShowsItAgainAsKept() {
        ListView ai = aiChat();
        checkTranslateIcon(ai, firstBubble(ai), R.id.img_translate_ai, R.id.tv_translate_message_ai);

        ListView partner = partnerChat();
        checkTranslateIcon(partner, MAI_SAYS, R.id.img_translate_partner, R.id.tv_translate_message_partner);
    }

    @Test
    public void tappedWordShowsItsTranslationAndAnotherLanguageChangesIt() {
        ListView ai = aiChat();
        String greeting = firstBubble(ai);
        String word = greeting.split("[^\\p{L}']+")[0];
        checkWordPopup(tapWord(ai, greeting, R.id.tv_message_ai, word), word);

        ListView partner = partnerChat();
        checkWordPopup(tapWord(partner, MAI_SAYS, R.id.tv_message_partner, "live"), "live");
    }

    @Test
    public void speakerAndAvatarSpeakTheBubble() {
        ListView ai = aiChat();
        speechReady(true);
        String greeting = firstBubble(ai);
        tap(ai, greeting, R.id.img_speak_ai);
        assertEquals(greeting, spoken());
        shadowOf(Utils.textToSpeech).clearLastSpokenText();
        tap(ai, greeting, R.id.img_ai);
        assertEquals(greeting, spoken());

        ListView partner = partnerChat();
        tap(partner, MAI_SAYS, R.id.img_user);
        assertEquals(MAI_SAYS, spoken());
    }

    @Test
    public void withoutUsEnglishATapOffersTheSpeechDataDownloadInstead() {
        ListView ai = aiChat();
        speechReady(false);
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, Utils.result);
        tap(ai, firstBubble(ai), R.id.img_speak_ai);
        checkDownloadOffered();

        ListView partner = partnerChat();
        tap(partner, MAI_SAYS, R.id.img_user);
        checkDownloadOffered();
    }

    private void checkDownloadOffered() {
        assertNull(spoken());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Do you want to download data Speaker"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());
    }
}
