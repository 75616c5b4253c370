package com.alviria.nynn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alviria.nynn.login.User;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.LoginJSONUtil;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServers;

/**
 * Base of the app's Robolectric tests: the stand-in servers run before any app class loads (the
 * runner starts them, and so does the static initializer), background work is awaited with a
 * bounded wait, and a test can open screens as a logged-in user (loginAs).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    /** How long waitFor waits at most. */
    protected static final long WAIT_MS = 10000;

    static {
        try {
            StubServers.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A condition that waitFor polls. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Idles the main looper and polls the condition until it holds, up to WAIT_MS; fails the test
     * naming what it waited for otherwise.
     */
    protected static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + WAIT_MS + " ms waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Runs what the main looper has queued. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in as a stand-in server account (account and password as in stubs/server/data) the way
     * the login screen stores it, so the app starts as that user. Returns the user.
     */
    protected static User loginAs(String account, String password) throws Exception {
        User user = LoginJSONUtil.getJSONDataByPost(BaseURL.Base_Url + BaseURL.LoginRequest,
                "account=" + account + "&password=" + password);
        if (user == null) {
            throw new AssertionError("the stand-in server has no account " + account);
        }
        UserStore store = new UserStore(RuntimeEnvironment.getApplication());
        store.setUserInfo(user);
        store.setLoginState(true);
        return user;
    }

    /** Waits until a login is stored (as the login screens store it), and returns the store. */
    protected static UserStore waitForStoredLogin() throws Exception {
        final UserStore store = new UserStore(RuntimeEnvironment.getApplication());
        waitFor("the stored login", new Condition() {
            public boolean holds() {
                return store.hasLoginState();
            }
        });
        return store;
    }

    /** The text of the latest toast, or null. */
    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the activity has started another activity of that class, and returns the intent. */
    protected static Intent waitForStarted(final Activity from, final Class<? extends Activity> started)
            throws Exception {
        final Intent[] found = new Intent[1];
        waitFor("start of " + started.getSimpleName(), new Condition() {
            public boolean holds() {
                Intent next = shadowOf(from).getNextStartedActivity();
                while (next != null) {
                    if (next.getComponent() != null
                            && started.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                    next = shadowOf(from).getNextStartedActivity();
                }
                return false;
            }
        });
        return found[0];
    }

    /** Clicks the view of that id on the screen, waits for the screen it starts, and opens that. */
    protected static <T extends Activity> T openFrom(Activity from, int viewId, Class<T> started)
            throws Exception {
        from.findViewById(viewId).performClick();
        Intent intent = waitForStarted(from, started);
        return Robolectric.buildActivity(started, intent).setup().get();
    }

    /** Types the text into the field of that id. */
    protected static void type(Activity screen, int fieldId, String text) {
        ((EditText) screen.findViewById(fieldId)).setText(text);
    }

    /** Waits until the latest toast shows that text. */
    protected static void waitForToast(final String text) throws Exception {
        waitFor("the toast \"" + text + "\"", new Condition() {
            public boolean holds() {
                return text.equals(latestToast());
            }
        });
    }

    /**
     * A rightward fling in 100 ms across the shown view, along its middle line from a quarter of
     * its width to its right edge, handed to the activity as a user's touches.
     */
    protected static void swipeRight(Activity activity, View across) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (!across.isShown()) {
            fail("swipe across a view that is not shown");
        }
        int[] at = new int[2];
        across.getLocationInWindow(at);
        float from = at[0] + across.getWidth() / 4f;
        float to = at[0] + across.getWidth() - 1;
        float y = at[1] + across.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        dispatch(activity, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            dispatch(activity, MotionEvent.obtain(t, t + 25 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 5, y, 0));
        }
        dispatch(activity, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static void dispatch(Activity activity, MotionEvent event) {
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
