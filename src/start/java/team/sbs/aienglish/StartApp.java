/*
 * Walks the app under Robolectric from Begin through PersonalDetails to MainActivity, its four
 * pages and its drawer, saving a PNG of each screen reached. Each later activity is built from the
 * intent its predecessor started, so the steps must run in this order. Database data is seeded
 * first so the books, IPA and room screens have something to show.
 */
package team.sbs.aienglish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import team.sbs.aienglish.home.MainActivity;
import team.sbs.aienglish.setting.PersonalDetails;

/**
 * The start: runs the app from Begin under Robolectric (its host) as a user would, on the
 * stand-ins, and saves a screenshot of each screen it reaches under target/screenshots/.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    private final File dir = new File(System.getProperty("aienglish.screenshots", "target/screenshots"));

    @Test
    public void start() throws Exception {
        seedOwnerData();
        Activity begin = Robolectric.buildActivity(Begin.class).setup().get();
        screenshot(begin, "1-begin");
        // The simulated phone has no Play services: close Google's dialog as a user would.
        ShadowDialog.getLatestDialog().dismiss();
        // Advances the main looper's clock by 1.1 seconds so delayed work posted by Begin runs
        // before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Activity details = Robolectric.buildActivity(PersonalDetails.class, shadowOf(begin).getNextStartedActivity()).setup().get();
        screenshot(details, "2-personal-details");

        ((android.widget.EditText) details.findViewById(R.id.tv_username)).setText("Lan");
        // Taps the second image and saves; the intent this starts is used below to build
        // MainActivity.
        details.findViewById(R.id.img_2).performClick();
        details.findViewById(R.id.btn_save).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ListView chat = main.findViewById(R.id.lv_conversation);
        // The greeting arrives asynchronously, so the screenshot waits until the chat list has a
        // row.
        waitUntil("the bot's greeting", () -> chat.getAdapter().getCount() > 0);
        screenshot(main, "3-ai-robot");

        // Pages are changed through the pager MainActivity published in Utils, then frames are
        // drawn before each screenshot.
        Utils.viewPager.setCurrentItem(1);
        drawFrames(main);
        screenshot(main, "4-partner-levels");
        main.findViewById(R.id.btn_low_intermediate).performClick();
        idle();
        screenshot(main, "5-rooms");
        ListView rooms = main.findViewById(R.id.lv_room);
        rooms.performItemClick(null, 0, 0);
        idle();
        // Utils.users fills only once the room's members snapshot arrives and holds someone other
        // than the user, which the seeded partner provides.
        waitUntil("the room's members", () -> !Utils.users.isEmpty());
        screenshot(main, "6-partners");

        Utils.viewPager.setCurrentItem(2);
        drawFrames(main);
        screenshot(main, "7-books");
        Utils.viewPager.setCurrentItem(3);
        drawFrames(main);
        screenshot(main, "8-ipa");
        main.open();
        drawFrames(main);
        screenshot(main, "9-drawer");
    }

    /** What the app's owner keeps in the database: books, IPA sounds, and a partner in a room. */
    private void seedOwnerData() {
        root.child("Books").child("book1").setValue(Map.of("name", "English Grammar", "link", "https://example.org/books/english-grammar.html"));
        root.child("IPA").child("i").setValue(Map.of("name", "iː", "link", "https://example.org/ipa/i.mp4"));
        root.child("IPA").child("u").setValue(Map.of("name", "uː", "link", "https://example.org/ipa/u.mp4"));
        // The member value uses the "[nick][image]" form that List_Partner_Fragment parses.
        root.child("Room").child("low-intermediate").child("room 0").child("partner-1").setValue("[Minh][user3.png]");
        idle();
    }

    private void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // ARGB_8888 at the decor view's full size; the view must already be laid out, since a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
