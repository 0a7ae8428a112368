package com.pridanex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsUtils {
    /**
     * Every request uses this one code, so a result handler cannot tell requests apart by their
     * code.
     */
    public static final int REQUEST_CODE = 0;

    /**
     * True when any of the permissions is not granted.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        // An empty list lacks nothing and answers false.
        for (String permission : permissions) {
            // From Android 8 installing packages is an app-op that checkSelfPermission never grants.
            boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)
                    ? context.getPackageManager().canRequestPackageInstalls()
                    : ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when all are granted; otherwise asks the user for them and answers false.
     */
    public static Boolean checkPermissions(Activity activity, String... permissions) {
        if (!lacksPermissions(activity, permissions)) {
            return true;
        }
        // Asks for the whole list again, including any already granted.
        requestPermissions(activity, permissions);
        return false;
    }

    public static void requestPermissions(Activity activity, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    /**
     * An empty array has no denial in it and counts as granted.
     */
    public static boolean checkGrantStatus(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme names the app whose details page opens.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
