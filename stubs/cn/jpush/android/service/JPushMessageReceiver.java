/*
 * Stand-in for the JPush client SDK (see cn.jpush.android.api.JPushInterface): the receiver the app
 * registers in its manifest; it hands each delivered result to the matching callback, and opens the
 * app after a notification's opening.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        Object message = intent.getSerializableExtra("message");
        if ("message".equals(kind)) onMessage(context, (CustomMessage) message);
        else if ("tags".equals(kind)) onTagOperatorResult(context, (JPushMessage) message);
        else if ("check_tag".equals(kind)) onCheckTagOperatorResult(context, (JPushMessage) message);
        else if ("alias".equals(kind)) onAliasOperatorResult(context, (JPushMessage) message);
        else if ("mobile".equals(kind)) onMobileNumberOperatorResult(context, (JPushMessage) message);
        else if ("opened".equals(kind)) {
            onNotifyMessageOpened(context, (NotificationMessage) message);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {}
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {}
    /**
     * onReceive never calls this or onNotifyMessageDismiss here, while the SDK calls them when a
     * notification arrives or is dismissed.
     */
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {}
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {}
    /**
     * Never called here, while the SDK calls onRegister and onConnected on registration and
     * connection changes.
     */
    public void onRegister(Context context, String registrationId) {}
    public void onConnected(Context context, boolean isConnected) {}
    public void onCommandResult(Context context, CmdMessage cmdMessage) {}
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {}
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {}
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {}
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {}
}
