/*
 * Checks the screen a tapped push notification opens. It builds NotifyActivity from an intent with
 * a title, a message and extra data, then reads the dialog it shows. The positive button is
 * expected to start AppActivity with the string extras forwarded. The negative button and the back
 * key are expected to finish the screen without starting anything.
 */
package com.pridanex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.pridanex.AppHelper;
import com.pridanex.Shell;
import com.pridanex.play2math.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {

    /**
     * Mixes a String extra ("lesson") and an int extra ("count") so the test can check that only
     * string extras are passed on.
     */
    private static ActivityController<NotifyActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class)
                .putExtra("notify_title", "New lesson").putExtra("notify_content", "Fractions are ready")
                .putExtra("lesson", "L7").putExtra("count", 3);
        return Robolectric.buildActivity(NotifyActivity.class, intent).setup();
    }

    @Test
    public void learnMoreReopensTheAppWithTheStringExtras() {
        NotifyActivity screen = open().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New lesson", shadowOf(dialog).getTitle());
        assertEquals("Fractions are ready", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shell.idle();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("L7", restart.getStringExtra("lesson"));
        // The int extra is expected to be dropped when the app is reopened.
        assertEquals(false, restart.hasExtra("count"));

        // Starting the app with the forwarded intent lets AppHelper expose its extras to the JS as
        // Base64-encoded JSON, which is decoded here with default flags.
        Shell.start(restart);
        String launchData = new String(android.util.Base64.decode(AppHelper.getIntentExtras(true), 0));
        assertTrue(launchData.contains("\"lesson\":\"L7\""));
    }

    @Test
    public void laterAndBackClose() {
        NotifyActivity screen = open().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Shell.idle();
        assertTrue(screen.isFinishing());
        // Declining starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        NotifyActivity other = open().get();
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());

        // a notification without extras still shows its dialog and opens the app
        Robolectric.buildActivity(NotifyActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class)).setup();
        // No assertion follows, so this only checks that the click runs without throwing when the
        // intent has no extras.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
