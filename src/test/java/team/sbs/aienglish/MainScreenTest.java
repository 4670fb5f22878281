/*
 * Checks the main screen: tabs and pager moving together, the drawer's entries with the details
 * editor, the first-use details screen, and the books, irregular verbs and IPA pages. Books and
 * IPA sounds are written under root before the app starts, so the pages read them from the
 * database. The helpers switch pages through Utils.tabHost, find the fragment held in a container,
 * click drawer rows by their text, and read and close the newest dialog.
 */
package team.sbs.aienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import team.sbs.aienglish.connection.IPA;
import team.sbs.aienglish.fragment.Books_Fragment;
import team.sbs.aienglish.fragment.ChatWithAPartner;
import team.sbs.aienglish.fragment.Conversation_Fragment_AI_Robot;
import team.sbs.aienglish.fragment.IPA_Fragment;
import team.sbs.aienglish.fragment.Irregular_Verbs_Fragment;
import team.sbs.aienglish.fragment.Personal_Details_Fragment;
import team.sbs.aienglish.fragment.WebView_Fragment;
import team.sbs.aienglish.home.MainActivity;
import team.sbs.aienglish.javaclass.Book;
import team.sbs.aienglish.javaclass.Entity_Irregular_Verb;
import team.sbs.aienglish.setting.PersonalDetails;

/** The main screen, its drawer and the details; the books, irregular verbs and IPA pages. */
public class MainScreenTest extends AppTest {

    /**
     * Idling after the tab change lets its listener move the pager and build the page before the
     * test reads it.
     */
    private static void showPage(int page) {
        Utils.tabHost.setCurrentTab(page);
        idle();
    }

    private static Object fragmentIn(MainActivity main, int containerId) {
        // Returns whatever fragment the container holds now, so replacing the fragment changes the
        // result.
        return main.getSupportFragmentManager().findFragmentById(containerId);
    }

    private static void clickRow(ExpandableListView list, String title) {
        // Only rows laid out as children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(title)) {
                // Turns a child index into an adapter position; with the first visible position 2
                // and child 1, the row clicked is position 3.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
        }
        // The message lists the texts shown, which makes a wrong title easy to spot.
        throw new AssertionError(title + " not shown in " + texts(list));
    }

    private static List<String> latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> shown = texts(dialog.getWindow().getDecorView());
        // Dismissing the dialog here stops the next latestDialog call from reading this one again.
        dialog.dismiss();
        idle();
        return shown;
    }

    @Test
    public void tabsAndPagesMoveTogether() {
        MainActivity main = startMain("Lan");
        // A tab change must move the pager, and a pager change the tab, in both directions.
        showPage(2);
        assertEquals(2, Utils.viewPager.getCurrentItem());
        Utils.viewPager.setCurrentItem(3);
        idle();
        assertEquals(3, Utils.tabHost.getCurrentTab());
        showPage(0);
        assertEquals(0, Utils.viewPager.getCurrentItem());
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so every
        // page can be found even when it is not shown.
        Class<?>[] pages = {Conversation_Fragment_AI_Robot.class, ChatWithAPartner.class, Books_Fragment.class, IPA_Fragment.class};
        for (int i = 0; i < pages.length; i++)
            assertTrue(pages[i].isInstance(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i)));
    }

    @Test
    public void partnerFabOpensTheDrawerAndCloseClosesIt() {
        MainActivity main = startMain("Lan");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        showPage(1);
        // The button is touched at its place on the screen, so the page must finish sliding in or
        // the touch lands elsewhere.
        drawFrames(main); // the page slides in
        touch(main, main.findViewById(R.id.fab));
        drawFrames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // close is the activity's own way of shutting the drawer, and the frames after it let the
        // slide end.
        main.close();
        drawFrames(main);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void drawerEntriesOpenDetailsDialogsAndMail() {
        MainActivity main = startMain("Lan");
        ExpandableListView list = main.findViewById(R.id.expandable_lv_navigation_drawer);
        assertEquals("Lan", ((TextView) main.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals(List.of("Personal details", "Setting", "Feed back", "About us"), texts(list));

        clickRow(list, "Personal details");
        // A second click on the same entry must not stack a second copy: the back stack holds one
        // entry.
        clickRow(list, "Personal details");
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(fragmentIn(main, R.id.layout_main) instanceof Personal_Details_Fragment);
        ((EditText) main.findViewById(R.id.tv_username)).setText("Minh");
        // The fourth avatar; its file name, user4.png, is what the save below stores.
        main.findViewById(R.id.img_4).performClick();
        main.findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals("Minh", ((TextView) main.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals(R.drawable.user4, shadowOf(((android.widget.ImageView) main.findViewById(R.id.img_avatar)).getDrawable()).getCreatedFromResId());
        SharedPreferences user = main.getSharedPreferences("USER", Context.MODE_PRIVATE);
        assertEquals("Minh", user.getString("username", ""));
        assertEquals("user4.png", user.getString("image", ""));
        assertEquals("Vietnamese", user.getString("language", ""));
        assertEquals("Minh", Utils.username);
        assertEquals("vi", Utils.targetLang);
        // Saving pops the details fragment, which empties the back stack and clears the
        // in-progress flag.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(Utils.inProgress);

        // Setting is a group; clicking it opens the group so that its child "Fault checker" is
        // laid out.
        clickRow(list, "Setting");
        clickRow(list, "Fault checker");
        // In a fresh test the dialog reports the checker as OFF.
        assertTrue(latestDialog().toString().contains("Fault checker OFF: your faults are not shown in the chat"));
        clickRow(list, "About us");
        assertTrue(latestDialog().toString().contains("AI English helps you learn English"));
        clickRow(list, "Feed back");
        // Feed back starts a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    @Config(qualifiers = "fr")
    public void firstUseAsksForNickAndAvatarThenSavesAndOpensMain() {
        Activity details = startFromBegin();
        assertTrue(details instanceof PersonalDetails);
        Spinner language = details.findViewById(R.id.spinner_language);
        assertEquals("French", language.getSelectedItem().toString());
        EditText nick = details.findViewById(R.id.tv_username);
        View save = details.findViewById(R.id.btn_save);
        // The checks come in order: first the nick name, then the avatar, and nothing is started
        // until both are given.
        save.performClick();
        assertEquals("Fill your nick name", nick.getError().toString());
        nick.setText("Lan");
        save.performClick();
        assertEquals("Choose your avatar", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
        // The second avatar, stored below as user2.png.
        details.findViewById(R.id.img_2).performClick();
        save.performClick();
        SharedPreferences user = details.getSharedPreferences("USER", Context.MODE_PRIVATE);
        assertEquals("Lan", user.getString("username", ""));
        assertEquals("user2.png", user.getString("image", ""));
        assertEquals("French", user.getString("language", ""));
        assertEquals("fr", Utils.targetLang);
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void booksPageShowsVerbsFirstAndOpensBooksFromTheData() {
        for (int i = 1; i <= 3; i++) {
            Book book = new Book();
            book.name = "Book " + i;
            book.link = "https://example.org/book" + i + ".html";
            // The books are written before startMain, so the page finds them when it loads.
            root.child("Books").child("book" + i).setValue(book);
        }
        MainActivity main = startMain("Lan");
        showPage(2);
        // The verbs table is the books page's first content; a book button replaces it with the
        // web view in the same container.
        assertTrue(fragmentIn(main, R.id.layout_books) instanceof Irregular_Verbs_Fragment);
        TextView book2 = main.findViewById(R.id.btn_book2);
        assertEquals(View.VISIBLE, book2.getVisibility());
        assertEquals("Book 2", book2.getText().toString());
        book2.performClick();
        idle();
        assertTrue(fragmentIn(main, R.id.layout_books) instanceof WebView_Fragment);
        WebView web = ((WebView_Fragment) fragmentIn(main, R.id.layout_books)).getView().findViewById(R.id.webview);
        assertEquals("https://example.org/book2.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void verbsTableListsTheFileAndSearchSuggestsAnyForm() {
        MainActivity main = startMain("Lan");
        showPage(2);
        View verbs = ((Irregular_Verbs_Fragment) fragmentIn(main, R.id.layout_books)).getView();
        assertEquals("Infinitive", ((TextView) verbs.findViewById(R.id.tv_infinitive)).getText().toString());
        assertEquals("Past simple", ((TextView) verbs.findViewById(R.id.tv_simple)).getText().toString());
        assertEquals("Past participle", ((TextView) verbs.findViewById(R.id.tv_participle)).getText().toString());
        ListView table = verbs.findViewById(R.id.lv_irregular_verbs);
        // The table holds one row for each verb in the app's list, 119 in all, and arise comes
        // first.
        assertEquals(119, table.getAdapter().getCount());
        assertEquals(List.of("arise", "arose", "arisen"), texts(table).subList(0, 3));

        AutoCompleteTextView search = verbs.findViewById(R.id.search_irregular_verb);
        // "wen" matches no infinitive, but it matches the past simple "went", so the single
        // suggestion is go.
        search.setText("wen");
        ListAdapter found = search.getAdapter();
        // Filtering results come back through the looper, so the test polls until the adapter has
        // any rows.
        waitUntil("suggestions", () -> found.getCount() > 0);
        assertEquals(1, found.getCount());
        assertEquals("go", ((Entity_Irregular_Verb) found.getItem(0)).infinitive);
        assertEquals(List.of("go", "went", "gone"), texts(found.getView(0, null, (ViewGroup) verbs)));
    }

    @Test
    public void ipaPageShowsTheSoundsAndPlaysTheirVideo() {
        String[] names = {"i:", "æ", "ʃ"};
        for (String name : names) {
            IPA ipa = new IPA();
            ipa.name = name;
            // The hashCode gives each sound its own URL without putting the symbol in the link.
            ipa.link = "https://example.org/" + name.hashCode() + ".mp4";
            // Pushed keys sort in the order they were made, so the grid is expected to show the
            // sounds in this order.
            root.child("IPA").push().setValue(ipa);
        }
        MainActivity main = startMain("Lan");
        showPage(3);
        GridView grid = main.findViewById(R.id.gv_ipa);
        assertEquals(List.of("i:", "æ", "ʃ"), texts(grid));
        // The second cell is "æ", whose URL is checked below.
        grid.getChildAt(1).findViewById(R.id.img_btn_play).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        VideoView video = find(dialog.getWindow().getDecorView(), VideoView.class);
        assertNotNull(video);
        assertEquals("https://example.org/" + "æ".hashCode() + ".mp4", shadowOf(video).getVideoURIString());
        // The video plays as soon as its dialog opens, with no further tap.
        assertTrue(video.isPlaying());
    }
}
