/*
 * Feeds key events to AppActivity. A first back press shows a toast, and a second one exits the
 * process, which is seen through a security manager that turns System.exit into an exception. A
 * timed sequence of volume key presses opens DebuggerActivity. A wrong key or a long gap makes the
 * match start over.
 */
package com.pridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.pridanex.debugger.DebuggerActivity;
import com.pridanex.play2math.AppActivity;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    /**
     * 24 is KEYCODE_VOLUME_UP and 25 is KEYCODE_VOLUME_DOWN; all twenty presses must come in this
     * order.
     */
    private static final int[] UNLOCK = {24, 24, 24, 24, 25, 25, 25, 25, 24, 25, 24, 25, 24, 24, 25, 25, 24, 24, 24, 24};

    /** Turns System.exit into an exception, so that a test sees the app leave. */
    static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            // Leaving checkPermission empty lets everything else the test and Robolectric do go
            // through, including removing this manager later; only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    /**
     * A security manager is JVM-wide, so the trap is dropped after each test and doesn't reach
     * later tests.
     */
    @After
    public void releaseExit() {
        System.setSecurityManager(null);
    }

    /**
     * Down time and event time are both set to time, so each test controls the gap between presses
     * exactly.
     */
    private static void press(AppActivity app, int code, long time) {
        app.onKeyDown(code, new KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0));
    }

    /**
     * Sends a down and then an up event, as a real back press does.
     */
    private static void back(AppActivity app) {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        AppActivity app = Shell.launch();
        back(app);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isFinishing());
        // Set between the two presses, so only the second back press can trip it.
        trapExit();
        try {
            back(app);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
    }

    @Test
    public void volumeKeysInTheUnlockOrderOpenTheDebugger() {
        AppActivity app = Shell.launch();
        // The presses are 300 ms apart.
        for (int i = 0; i < UNLOCK.length; i++) press(app, UNLOCK[i], 1000 + i * 300L);
        assertEquals(DebuggerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOrSlowKeyStartsOver() {
        AppActivity app = Shell.launch();
        // UNLOCK begins with 24, 24, so a 24 followed by a 25 breaks the match; the full sequence
        // that follows must still open the debugger.
        press(app, 24, 1000);
        press(app, 25, 1100);
        for (int i = 0; i < UNLOCK.length; i++) press(app, UNLOCK[i], 2000 + i * 300L);
        assertEquals(DebuggerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // From the 11th press on, each press is 1500 ms later, so the gap between the 10th press
        // (12700) and the 11th (14500) is 1800 ms. The earlier start was already taken by
        // getNextStartedActivity, so null means this run started nothing.
        for (int i = 0; i < UNLOCK.length; i++) press(app, UNLOCK[i], 10000 + i * 300L + (i == 10 ? 1500 : 0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
