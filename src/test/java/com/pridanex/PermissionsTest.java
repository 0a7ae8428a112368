package com.pridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void lacksAndChecksPermissionsAsTheJsAsks() throws Exception {
        AppActivity app = Shell.launch();
        assertTrue(AppHelper.lacksPermissions(Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO));
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertFalse(AppHelper.lacksPermissions(Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO));

        AppHelper.checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
        Intent settings = Shell.awaitStarted(app, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:com.pridanex.play2math", settings.getDataString());

        AppHelper.startAppSettings();
        assertNotNull(Shell.awaitStarted(app, Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
    }

    @Test
    public void missingPermissionIsAskedForAfterTheTip() {
        AppActivity app = Shell.launch();
        app.checkReqPermission(app, "需要相机", Manifest.permission.CAMERA);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要相机", shadowOf(tip).getMessage());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shell.idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void denialOfTheDefaultPermissionsLeadsToSettings() throws Exception {
        AppActivity app = Shell.launch();
        app.onRequestPermissionsResult(-5, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        app.onRequestPermissionsResult(-5, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要获得您的许可", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Shell.awaitStarted(app, Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
    }
}
