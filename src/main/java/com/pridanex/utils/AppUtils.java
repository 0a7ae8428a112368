package com.pridanex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppUtils {

    /**
     * The application's meta-data from the manifest; an empty bundle when it has none.
     */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Opens the system installer for an APK; from Android 7 on, a file URI goes through the app's
     * FileProvider.
     */
    public static void installApk(Context context, Uri apkUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because context may be a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(apkUri.getScheme())) {
            apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(apkUri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("pridanex-android", "install apk failed", e);
        }
    }

    /**
     * Whether the dialog's button closes the dialog: with keepOpen (a forced update), the dialog
     * shows again once its button has closed it, so the game cannot be reached past it; otherwise
     * it closes.
     */
    public static void exitDialog(DialogInterface dialog, boolean keepOpen) {
        if (keepOpen) {
            // The show is posted so it runs after the button's own dismiss; a direct show would be
            // closed right away. The dialog must be a Dialog for the cast.
            new Handler(Looper.getMainLooper()).post(((Dialog) dialog)::show);
        } else {
            dialog.dismiss();
        }
    }
}
