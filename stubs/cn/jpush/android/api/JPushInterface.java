/*
 * Stand-in for the JPush client SDK (cn.jpush.*), which no registry here serves; no push server is
 * rebuilt. The SDK's state (registration id, stop, channel, crash handler, badge, alias, tags, mobile
 * number) is kept on the device in the app's preferences. Tag, alias and mobile-number results are
 * delivered, with the caller's sequence number, to the app's receiver registered in the manifest
 * (action RECEIVE_MESSAGE), as the SDK would. Local notifications are real Android notifications; a
 * tap on one reports its opening to that receiver, which then opens the app.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class JPushInterface {
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    static final String CHANNEL_ID = "jpush_local";
    private static final Pattern VALID_TAG = Pattern.compile("[\\w\\u4e00-\\u9fa5@!#$&*+=.|]{1,40}");
    private static final Handler main = new Handler(Looper.getMainLooper());

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * Does nothing in this stub, while the SDK's setDebugMode turns its debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains("registration_id")) {
            // The registration id here is an 18-character hex string made randomly on the device,
            // not one assigned by the push server as in the SDK.
            p.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "").substring(0, 18)).apply();
        }
        p.edit().putBoolean("inited", true).apply();
    }

    public static String getRegistrationID(Context context) {
        return prefs(context).getBoolean("inited", false) ? prefs(context).getString("registration_id", "") : "";
    }

    public static void setChannel(Context context, String channel) {
        prefs(context).edit().putString("channel", channel).apply();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static boolean getConnectionState(Context context) {
        return prefs(context).getBoolean("inited", false) && !isPushStopped(context);
    }

    /**
     * onResume and onPause are empty here, while the SDK uses them for its usage statistics.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void initCrashHandler(Context context) {
        prefs(context).edit().putBoolean("crash_handler", true).apply();
    }

    public static void stopCrashHandler(Context context) {
        prefs(context).edit().putBoolean("crash_handler", false).apply();
    }

    /**
     * Only stores the number, while the SDK also sets the badge on supported launchers.
     */
    public static void setBadgeNumber(Context context, int number) {
        prefs(context).edit().putInt("badge", number).apply();
    }

    /** Keeps only tags of 1 to 40 letters, digits, _ or @!#$&*+=.| characters. */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        for (String tag : tags) {
            if (tag != null && VALID_TAG.matcher(tag).matches()) valid.add(tag);
        }
        return valid;
    }

    private static Set<String> tags(Context context) {
        return new HashSet<>(prefs(context).getStringSet("tags", new HashSet<>()));
    }

    private static void deliver(Context context, String kind, JPushMessage message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("kind", kind);
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    private static void tagResult(Context context, int seq, Set<String> tags) {
        JPushMessage m = new JPushMessage(seq);
        m.tags = tags;
        deliver(context, "tags", m);
    }

    public static void setAlias(Context context, int seq, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        JPushMessage m = new JPushMessage(seq);
        m.alias = alias;
        deliver(context, "alias", m);
    }

    public static void deleteAlias(Context context, int seq) {
        prefs(context).edit().remove("alias").apply();
        deliver(context, "alias", new JPushMessage(seq));
    }

    public static void getAlias(Context context, int seq) {
        JPushMessage m = new JPushMessage(seq);
        m.alias = prefs(context).getString("alias", null);
        deliver(context, "alias", m);
    }

    private static void storeTags(Context context, int seq, Set<String> tags) {
        if (!filterValidTags(tags).equals(tags)) {
            JPushMessage m = new JPushMessage(seq);
            m.errorCode = 6001;
            deliver(context, "tags", m);
            return;
        }
        prefs(context).edit().putStringSet("tags", tags).apply();
        tagResult(context, seq, tags);
    }

    public static void setTags(Context context, int seq, Set<String> tags) {
        storeTags(context, seq, new HashSet<>(tags));
    }

    public static void addTags(Context context, int seq, Set<String> tags) {
        Set<String> all = tags(context);
        all.addAll(tags);
        storeTags(context, seq, all);
    }

    public static void deleteTags(Context context, int seq, Set<String> tags) {
        Set<String> all = tags(context);
        all.removeAll(tags);
        storeTags(context, seq, all);
    }

    public static void cleanTags(Context context, int seq) {
        storeTags(context, seq, new HashSet<>());
    }

    public static void getAllTags(Context context, int seq) {
        tagResult(context, seq, tags(context));
    }

    public static void checkTagBindState(Context context, int seq, String tag) {
        JPushMessage m = new JPushMessage(seq);
        m.tagCheckOperator = true;
        m.tagCheckStateResult = tags(context).contains(tag);
        Set<String> one = new HashSet<>();
        one.add(tag);
        m.tags = one;
        deliver(context, "check_tag", m);
    }

    public static void setMobileNumber(Context context, int seq, String mobileNumber) {
        JPushMessage m = new JPushMessage(seq);
        m.mobileNumber = mobileNumber;
        if (mobileNumber == null || !mobileNumber.matches("\\d{3,20}")) {
            m.errorCode = 6024;
        } else {
            prefs(context).edit().putString("mobile", mobileNumber).apply();
        }
        deliver(context, "mobile", m);
    }

    /** Answers through the callback on the main thread, with the alias and tags now kept. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
        final int code = tags != null && !filterValidTags(tags).equals(tags) ? 6001 : 0;
        if (code == 0) {
            SharedPreferences.Editor e = prefs(context).edit();
            if (alias != null) e.putString("alias", alias);
            if (tags != null) e.putStringSet("tags", tags);
            e.apply();
        }
        main.post(() -> callback.gotResult(code, alias, tags));
    }

    private static NotificationManager notifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
        return nm;
    }

    public static void addLocalNotification(Context context, JPushLocalNotification ln) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = String.valueOf(ln.getNotificationId());
        message.notificationTitle = ln.getTitle();
        message.notificationContent = ln.getContent();
        Intent opened = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra("kind", "opened").putExtra("message", message);
        Notification n = new Notification.Builder(context, CHANNEL_ID)
                .setContentTitle(ln.getTitle())
                .setContentText(ln.getContent())
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentIntent(PendingIntent.getBroadcast(context, (int) ln.getNotificationId(), opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        notifications(context).notify((int) ln.getNotificationId(), n);
    }

    public static void removeLocalNotification(Context context, long notificationId) {
        notifications(context).cancel((int) notificationId);
    }

    public static void clearLocalNotifications(Context context) {
        notifications(context).cancelAll();
    }

    public static void clearAllNotifications(Context context) {
        notifications(context).cancelAll();
    }

    /**
     * Reports nothing here, while the SDK sends the opening to its server for statistics.
     */
    public static void reportNotificationOpened(Context context, String msgId) {
    }
}
