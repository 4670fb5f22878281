/*
 * Checks where Begin leads. Each test starts Begin as a user would and reads which screen it
 * started: PersonalDetails when no nick name is saved, MainActivity when one is. The cancel test
 * drives the main looper by hand for the launch screen's wait, and checks that only one screen is
 * started.
 */
package team.sbs.aienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import team.sbs.aienglish.home.MainActivity;
import team.sbs.aienglish.setting.PersonalDetails;

/** The start: Begin opens the details screen on first use, else the main screen. */
public class BeginTest extends AppTest {

    @Test
    public void withoutUsernameBeginOpensPersonalDetails() {
        Activity next = startFromBegin();
        // No shadow reports Play services present here, and Begin is expected to leave the update
        // flag false.
        assertTrue(next instanceof PersonalDetails);
        assertEquals(false, Utils.updateGoogleService);
    }

    @Test
    public void cancellingGooglesDialogOpensTheNextScreenOnce() {
        Activity begin = Robolectric.buildActivity(Begin.class).setup().get();
        // Cancelling is a different path from the dismiss that startFromBegin uses, and it must
        // also lead on to the next screen.
        ShadowDialog.getLatestDialog().cancel(); // the back key or a touch outside
        // Eleven hundred milliseconds outlasts the launch screen's wait, the same span that
        // startFromBegin uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(PersonalDetails.class.getName(), shadowOf(begin).getNextStartedActivity().getComponent().getClassName());
        // Each call to getNextStartedActivity takes the next start from the queue, so null here
        // proves the cancel started the screen exactly once.
        assertNull(shadowOf(begin).getNextStartedActivity());
    }

    @Test
    public void withUsernameBeginOpensMainActivityWithItsTabs() {
        MainActivity main = startMain("Lan");
        ViewPager pages = main.findViewById(R.id.view_pager);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals("AI robot", shadowOf((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabSpec().getTag());
        assertEquals("Lan", Utils.username);
        // startMain saved "Vietnamese" as the language, which the app turns into the code "vi".
        assertEquals("vi", Utils.targetLang);
    }
}
