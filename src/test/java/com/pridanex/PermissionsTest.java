/*
 * Checks the permission paths the script side reaches through AppHelper. lacksPermissions takes a
 * comma-separated list, and checkPermissions raises a system request and opens the app's settings
 * page. A refused request leads to a dialog. AppActivity.checkReqPermission shows a tip first and
 * requests the permission only once the tip is accepted.
 */
package com.pridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.pridanex.play2math.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void permissionsTheJsAsksForAndTheirDenial() throws Exception {
        AppActivity app = Shell.launch();
        // The answer is true while either permission in the list is missing, and false only once
        // both are granted.
        assertTrue(AppHelper.lacksPermissions(Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO));
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertFalse(AppHelper.lacksPermissions(Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO));

        // Storage isn't granted, so a system request goes out, and the test also waits for the
        // settings screen to start.
        AppHelper.checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        Intent settings = Shell.awaitStarted(app, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data is "package:" plus the app's package name, built the way
        // PermissionsUtils.startAppSettings builds it.
        assertEquals("package:com.pridanex.play2math", settings.getDataString());

        // the user's answer to that request: a grant shows nothing, a denial offers the settings
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A denied result opens the dialog, and its positive button leads to the settings screen.
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要获得您的许可", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Shell.awaitStarted(app, Settings.ACTION_APPLICATION_DETAILS_SETTINGS));

        // Calling startAppSettings directly opens the same screen.
        AppHelper.startAppSettings();
        assertNotNull(Shell.awaitStarted(app, Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
    }

    @Test
    public void missingPermissionIsAskedForAfterTheTip() {
        AppActivity app = Shell.launch();
        // a permission that no other test grants, as the tip's poll goes on after the test
        app.checkReqPermission(app, "需要存储", Manifest.permission.READ_EXTERNAL_STORAGE);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要存储", shadowOf(tip).getMessage());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending looper work first, because the request only follows the tip's button click.
        Shell.idle();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
    }
}
