/*
 * Shows a tapped push notification as a modal dialog. The title and text come from the
 * notify_title and notify_content extras, and the open is reported to JPush with the message id.
 * The positive button restarts the app's launch activity as a fresh task and copies over every
 * String extra. The negative button and the back key only finish this activity.
 */
package com.pridanex.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.pridanex.AppHelper;

import java.util.Set;

public class NotifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        initUI();
    }

    private void initUI() {
        Intent intent = getIntent();
        String title = "";
        String content = "";
        // Without extras, the dialog shows an empty title and text and no open is reported.
        if (null != intent && null != intent.getExtras()) {
            Bundle bundle = getIntent().getExtras();
            title = bundle.getString("notify_title");
            content = bundle.getString("notify_content");
            JPushInterface.reportNotificationOpened(this, bundle.getString(JPushInterface.EXTRA_MSG_ID));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content);
        builder.setTitle(title);

        // Because the dialog is not cancelable, touching outside it does not dismiss it, so the
        // user has to choose a button.
        builder.setCancelable(false);
        builder.setPositiveButton("了解更多", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openApp();
            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });

        builder.create().show();
    }

    protected void openApp() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String AppVersion = info.versionName;
            int versionCode = info.versionCode;
            String AppKey = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // makeRestartActivityTask clears the existing task and starts the launch activity at its
        // root, so the game starts from a fresh state.
        Intent intent = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

        // 将通知携带的字符串参数转交给启动页面
        Set<String> ks = extras.keySet();
        // A non-String value fails the cast and is skipped with a log line, while a null value
        // passes the cast and is copied as null.
        for (String key : ks) {
            try {
                String value = (String) extras.get(key);
                intent.putExtra(key, value);
            } catch (Exception e) {
                Log.d(AppHelper.appTag, "push notify:Can not put value of key to extra");
            }
        }
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

}
