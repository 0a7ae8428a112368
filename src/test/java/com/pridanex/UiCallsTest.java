/*
 * Exercises the UI and system calls the JS side reaches through AppHelper, after Shell has started
 * AppActivity under Robolectric. Answers that travel back to JS are checked by polling the bridge
 * log with Shell.await, while toasts, dialogs, started intents and log entries are read from
 * Robolectric shadows. The exit test expects System.exit to surface as a SecurityException once
 * KeysTest.trapExit has run, and releaseExit clears that security manager after every test.
 */
package com.pridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pridanex.play2math.AppActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiCallsTest {

    @After
    public void releaseExit() {
        // Removing the security manager after each test keeps a trapped exit from one test
        // affecting the next.
        System.setSecurityManager(null);
    }

    /**
     * Every call uses the callback window.onAsk and the id "q1", so the awaited scripts below can
     * name both exactly.
     */
    private static AlertDialog dialog(String cancel) {
        AppHelper.showDialog("Quit?", "Leave the lesson", "Yes", cancel, "window.onAsk", "q1");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void toastAndDialogAnswerTheJs() throws Exception {
        Shell.launch();
        AppHelper.toast("Well done", true);
        assertEquals("Well done", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // Tapping the negative button must answer false together with the id, guarded by a check
        // that window.onAsk exists.
        dialog("No").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shell.await("if(window.onAsk){window.onAsk(\"q1\",false)}");
        // With an empty cancel label the negative button is hidden, which leaves the positive
        // button, answering true, as the only choice.
        AlertDialog okOnly = dialog("");
        assertEquals(View.GONE, okOnly.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        okOnly.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shell.await("if(window.onAsk){window.onAsk(\"q1\",true)}");

        AppHelper.callJsFun("cc.log(1)");
        Shell.await("cc.log(1)");
        AppHelper.appendDebugInfo("a");
        AppHelper.appendDebugInfo("b");
        // Only the start of the debug_str script is awaited, so the exact joining of "a" and "b"
        // is not asserted.
        Shell.await("window.debug_str='has context;");
        AppHelper.log("w", "tag", "logged");
        // The level "w" must map to Log.WARN, and the entry is looked up under AppHelper.appTag,
        // not under the "tag" argument.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AppHelper.appTag);
        assertEquals(Log.WARN, logs.get(logs.size() - 1).type);
        assertEquals("logged", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void touchPauseAppsAndIntents() {
        ActivityController<AppActivity> started = Shell.start(null);
        AppActivity app = started.get();
        AppHelper.setMultipleTouchEnabled(true);
        assertTrue(app.getGLSurfaceView().isMultipleTouchEnabled());
        assertFalse(AppHelper.isAppPaused());
        // Pausing the controller drives onPause, which isAppPaused must reflect; resuming restores
        // the running state for the intent checks below.
        started.pause();
        assertTrue(AppHelper.isAppPaused());
        started.resume();
        // The app's own package counts as installed, while an unknown package does not.
        assertTrue(AppHelper.checkAppInstalled("com.pridanex.play2math"));
        assertFalse(AppHelper.checkAppInstalled("com.example.none"));

        assertTrue(AppHelper.openIntent("com.example.other", "com.example.other.Main"));
        assertEquals("com.example.other.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The market intent depends on Build.BRAND. With the first brand, an empty package falls
        // back to the app's own id and the intent is aimed at that brand's store package. With the
        // second brand, a brand-specific detail action is used and the package is carried as an
        // extra.
        ShadowBuild.setBrand("Xiaomi");
        AppHelper.openAppMarket("");
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.pridanex.play2math", market.getDataString());
        assertEquals("com.xiaomi.market", market.getPackage());
        ShadowBuild.setBrand("HUAWEI");
        AppHelper.openAppMarket("com.example.game");
        Intent huawei = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.appmarket.intent.action.AppDetail", huawei.getAction());
        assertEquals("com.example.game", huawei.getStringExtra("APP_PACKAGENAME"));
    }

    @Test
    public void exitAndRestartLeaveTheProcess() {
        AppActivity app = Shell.launch();
        // From here on, each exit is expected to throw SecurityException "exit 0" instead of
        // ending the JVM, so the test can continue.
        KeysTest.trapExit();
        try {
            AppHelper.exitApp();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        try {
            AppHelper.restartApp();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        // restartApp must relaunch AppActivity with FLAG_ACTIVITY_CLEAR_TASK before it exits, so
        // the started intent is still readable after the trapped exit.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
