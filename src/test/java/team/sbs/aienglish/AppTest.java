package team.sbs.aienglish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import team.sbs.aienglish.connection.ApiUtils;
import team.sbs.aienglish.home.MainActivity;
import team.sbs.aienglish.services.AIEnglishServices;

/**
 * What the tests share: the app started from Begin as a user would, the stand-ins reset between
 * tests, and ways to wait for the bot's replies and to find what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The bot stand-in that Maven starts (stubs/server); the setting names it. */
    protected static final String STUB_SERVER = System.getProperty(ApiUtils.SERVER_SETTING, ApiUtils.DEFAULT_SERVER);

    /** A phone with Play services, so that Begin itself lets the user pick a partner. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    protected DatabaseReference root;
    private HttpServer recorder;

    @Before
    public void resetApp() throws Exception {
        FirebaseDatabase.reset();
        root = FirebaseDatabase.getInstance().getReference();
        System.setProperty(ApiUtils.SERVER_SETTING, STUB_SERVER);
        Utils.users.clear();
        Utils.inProgress = false;
        Utils.result = 0;
        AIEnglishServices.loop = true;
        waitForStubServer();
    }

    @After
    public void stopRecorder() {
        if (recorder != null) recorder.stop(0);
    }

    private static void waitForStubServer() throws Exception {
        java.net.URI uri = java.net.URI.create(STUB_SERVER);
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try (Socket ignored = new Socket(uri.getHost(), uri.getPort())) {
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves the details that PersonalDetails would have saved. */
    protected static void saveUser(String username, String image, String language) {
        context().getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
                .putString("username", username).putString("image", image).putString("language", language).commit();
    }

    /**
     * Starts Begin, closes Google's dialog as a user would, waits out the launch screen and starts
     * the screen that Begin opened.
     */
    protected static Activity startFromBegin() {
        Activity begin = Robolectric.buildActivity(Begin.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(begin).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static MainActivity startMain(String username) {
        saveUser(username, "user2.png", "Vietnamese");
        return (MainActivity) startFromBegin();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as replies from the servers come in. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the servers' replies in for a while, for checking that nothing more comes. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Draws the screen frame by frame for a second, as the phone does, so that pages and the drawer
     * slide: Robolectric draws no frames by itself, and those slides move only when drawn.
     */
    protected static void drawFrames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            screen.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** A finger's tap on the middle of view: whatever lies on top there on the screen gets it. */
    protected static void touch(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    /** Every text shown under the view, in order, rows of lists included. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof android.widget.AdapterView) {
            android.widget.Adapter adapter = ((android.widget.AdapterView<?>) view).getAdapter();
            if (adapter != null)
                for (int i = 0; i < adapter.getCount(); i++)
                    collect(adapter.getView(i, null, (ViewGroup) view), out);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The first view of that class under view, itself included, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Points the app's servers at a recorder on this machine that answers every bot call with reply. */
    protected List<String> recordBotCalls(String reply) throws Exception {
        final List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            calls.add(URLDecoder.decode(query.substring(query.indexOf("message=") + 8).split("&")[0], StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        recorder.start();
        System.setProperty(ApiUtils.SERVER_SETTING, "http://localhost:" + recorder.getAddress().getPort() + "/");
        return calls;
    }
}
