/*
 * Static bridge between the Cocos2d-x script layer and the JPush SDK. Each call fetches the
 * current Cocos2dxActivity context and forwards to JPushInterface, after parsing string arguments
 * into ints, longs or tag sets. Asynchronous SDK results come back through PushMessageReceiver,
 * which calls onCallback. onCallback builds a JavaScript snippet that either calls the handler
 * named by regCallback or queues the event in window.__jpush_msg. The seq strings passed in are
 * returned in those results, so script code can match each reply to its request; callbackName is
 * the shared state that picks the delivery route.
 */
package com.pridanex.push;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.pridanex.AppHelper;
import com.pridanex.CocosBaseActivity;
import com.pridanex.utils.PermissionsUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class JPushKit {
    public static String tag = "jpushkit";
    public static String app_key = "";
    /**
     * An empty value means no script handler is registered, so onCallback queues events instead of
     * calling a function.
     */
    public static String callbackName = "";
    public static String channel = "";
    /**
     * Last action and payload passed to onCallback; they are only read back for the log line
     * there.
     */
    public static String actionName = "";
    public static String content = "";
    
    /**
     * Returns true for null, empty or whitespace-only strings; for example "  " trims to length 0
     * and counts as empty.
     */
    public static boolean isEmpty(String s){
        if (null == s)
            return true;
        if (s.length() == 0)
            return true;
        if (s.trim().length() == 0)
            return true;
        return false;
    }

    /**
     * Stores the key and channel, starts the SDK with debug logging off and sets the channel.
     * app_key is only stored here and is not handed to the SDK. Finally it assigns the string '{}'
     * to window.JPushKit in the script context.
     */
    public static void init(final String App_key, final String channel) {
        JPushKit.app_key = App_key;
        JPushKit.channel = channel;
        Context context = Cocos2dxActivity.getContext();
        JPushInterface.setDebugMode(false);     // 关闭调试日志
        JPushInterface.init(context);
        JPushInterface.setChannel(context, channel);
        AppHelper.callJsFun("window.JPushKit='{}'");
    }

    public static void regCallback(final String callbackName) {
        JPushKit.callbackName = callbackName;
    }

    /**
     * content is placed between single quotes without escaping, so callers pass Base64 text, as
     * PushMessageReceiver does. The Base64 alphabet has no quote characters.
     */
    public static void onCallback(final String actionName, final String content) {
        JPushKit.actionName = actionName;
        JPushKit.content = content;
        
        Log.d(AppHelper.appTag, "jpushkit:onCallback:"+JPushKit.callbackName+":"+ JPushKit.actionName+":"+ JPushKit.content);
        String message;

        // With no registered handler, the event is appended to window.__jpush_msg, and the array
        // is created first if it does not exist.
        if (JPushKit.callbackName.equals("")) {
            message = "window.__jpush_msg=window.__jpush_msg||[];" +
                        "window.__jpush_msg.push({type:'" + actionName + "',content:'" + content + "'});";
        }else{
            // With a handler name, the handler is called as handler(action, content) when it is
            // not null; otherwise the event falls back to the same queue.
            message = "if(" + JPushKit.callbackName + "!=null) {" + JPushKit.callbackName + "('" + actionName + "','" + content + "')}else{" +
                               "window.__jpush_msg=window.__jpush_msg||[];" +
                               "window.__jpush_msg.push({type:'" + actionName + "',content:'" + content + "'})}";
        }
        AppHelper.callJsFun(message);
    }

    // 获取RegistrationID
    public static String registrationID() {
        // The value comes straight from the SDK and can be empty before registration has finished.
        Context context = Cocos2dxActivity.getContext();
        return JPushInterface.getRegistrationID(context);
    }

    // 设置用户隐私授权
    public static void allowAuth(final boolean authEnable) {
        // Passes the user's privacy consent flag to the SDK's data-collection switch.
        JCollectionAuth.setAuth(Cocos2dxActivity.getContext(), authEnable);
    }

    // 停止推送服务，是需要SDK跟极光服务器断开连接
    public static void stopPush() {
        JPushInterface.stopPush(Cocos2dxActivity.getContext());
    }

    // 恢复推送服务
    public static void resumePush() {
        JPushInterface.resumePush(Cocos2dxActivity.getContext());
    }

    // 检查推送服务是否已停止
    public static boolean isPushStopped() {
        return JPushInterface.isPushStopped(Cocos2dxActivity.getContext());
    }


    // 设置 channel
    public static void setChannel(final String channel) {
        Context context = Cocos2dxActivity.getContext();
        JPushKit.channel = channel;
        JPushInterface.setChannel(context, channel);
    }

    // 过滤无效的 tags
    public static String filterValidTags(final String tags) {
        // Splitting into a HashSet collapses duplicates and drops order. For example "a,b,a" sends
        // {a,b}, and the valid ones are joined back with commas in set order.
        String[] _tags = tags.split(",");
        Set<String>  setTags= new HashSet<>(Arrays.asList(_tags));
        Set<String> validTags = JPushInterface.filterValidTags(setTags);
        return String.join(",", validTags);
    }

    // 设置别名
    public static void setAlias(final String alias, final String seq) {
        // seq must be a decimal integer string, or Integer.parseInt throws NumberFormatException
        // before the SDK is reached. The outcome arrives later in onAliasOperatorResult carrying
        // this seq.
        Context context = Cocos2dxActivity.getContext();
        int nseq = Integer.parseInt(seq);
        JPushInterface.setAlias(context, nseq, alias);
    }
    
    // 删除别名
    public static void deleteAlias(final String seq) {
        Context context = Cocos2dxActivity.getContext();
        int nseq = Integer.parseInt(seq);
        JPushInterface.deleteAlias(context, nseq);
    }

    // 获取别名
    public static void getAlias(final String seq) {
        // Returns nothing directly; the alias is reported asynchronously through the receiver's
        // alias callback.
        Context context = Cocos2dxActivity.getContext();
        int nseq = Integer.parseInt(seq);
        JPushInterface.getAlias(context, nseq);
    }

    // 绑定Tag
    public static void setTags(final String tags, final String seq) {
        // Uses the same comma split into a set as filterValidTags; the result is reported through
        // onTagOperatorResult with this seq.
        String[] _tags = tags.split(",");
        Set<String>  setTags= new HashSet<>(Arrays.asList(_tags));
        Context context = Cocos2dxActivity.getContext();
        int nseq = Integer.parseInt(seq);
        JPushInterface.setTags(context, nseq, setTags);
    }

    // 添加Tag
    public static void addTags(final String tags, final String seq) {
        String[] _tags = tags.split(",");
        Set<String>  setTags= new HashSet<>(Arrays.asList(_tags));
        Context context = Cocos2dxActivity.getContext();
        int nseq = Integer.parseInt(seq);
        JPushInterface.addTags(context, nseq, setTags);
    }

    // 删除Tags
    public static void deleteTags(final String tags, final String seq) {
        String[] _tags = tags.split(",");
        Set<String>  setTags = new HashSet<>(Arrays.asList(_tags));
        Context context = Cocos2dxActivity.getContext();
        int nseq = Integer.parseInt(seq);
        JPushInterface.deleteTags(context, nseq, setTags);
    }
    // 清空 tag
    public static void cleanTags(final String seq) {
        Context context = Cocos2dxActivity.getContext();
        int nseq = Integer.parseInt(seq);
        JPushInterface.cleanTags(context, nseq);
    }

    // 获取所有Tags
    public static void getAllTags(final String seq) {
        Context context = Cocos2dxActivity.getContext();
        int nseq = Integer.parseInt(seq);
        JPushInterface.getAllTags(context, nseq);
    }

    // 检查Tag 绑定状态
    public static void checkTagBindState(final String tag, final String seq) {
        // Takes a single tag; the bind state comes back in the receiver's tag-check callback under
        // the "isBind" key.
        Context context = Cocos2dxActivity.getContext();
        int nseq = Integer.parseInt(seq);
        JPushInterface.checkTagBindState(context, nseq, tag);
    }

    // 设置手机号码
    public static void setMobileNumber(final String mobileNumber, final String seq) {
        // The phone number is passed through unchanged; the result is reported under the action
        // "setMobileNumber".
        Context context = Cocos2dxActivity.getContext();
        int nseq = Integer.parseInt(seq);
        JPushInterface.setMobileNumber(context, nseq, mobileNumber);
    }

    // 初始化crash handler
    public static void initCrashHandler() {
        JPushInterface.initCrashHandler(Cocos2dxActivity.getContext());
    }

    // stop crash handler
    public static void stopCrashHandler() {
        JPushInterface.stopCrashHandler(Cocos2dxActivity.getContext());
    }

    // 返回 sdk 连接状态
    public static boolean getConnectionState() {
        return JPushInterface.getConnectionState(Cocos2dxActivity.getContext());
    }

    /**
     * notifyId must parse as a long and is the handle that removeLocalNotification uses to cancel
     * it. Only the title, content and id are set, with no time or extras.
     */
    public static void addLocalNotification(final String notifyId, final String title, final String content) {
        Context context = Cocos2dxActivity.getContext();
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setTitle(title);
        ln.setContent(content);
        ln.setNotificationId(Long.parseLong(notifyId));
        JPushInterface.addLocalNotification(context, ln);
    }

    public static void removeLocalNotification(final String notifyId) {
        JPushInterface.removeLocalNotification(Cocos2dxActivity.getContext(), Long.parseLong(notifyId));
    }

    public static void clearLocalNotifications() {
        JPushInterface.clearLocalNotifications(Cocos2dxActivity.getContext());
    }

    // 上报通知打开统计
    public static void reportNotificationOpened(String msgId) {
        JPushInterface.reportNotificationOpened(Cocos2dxActivity.getContext(), msgId);
    }

    public static void clearAllNotifications() {
        JPushInterface.clearAllNotifications(Cocos2dxActivity.getContext());
    }

    public static boolean areNotificationsEnabled() {

        // The manager is only queried on Android N and later.
        NotificationManager manager = (NotificationManager) Cocos2dxActivity.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Before Android N this method cannot ask the system, so it reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            return manager.areNotificationsEnabled();

        }
        return true;
    }

    public static void requestNotificationPermission()
    {
        // This assumes the current Cocos activity is a CocosBaseActivity. The work runs on the UI
        // thread because it may show a permission dialog or start an activity.
        final CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On Android 13 and later, when no rationale is due, POST_NOTIFICATIONS is
                // requested directly. That is the case both before the first request and after a
                // permanent denial. Otherwise, and on older versions, the app's notification
                // settings page is opened.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    boolean shouldShow = activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                    Log.d(AppHelper.appTag, "shouldShow>>>>"+shouldShow);
                    if (!shouldShow) {
                        PermissionsUtils.requestPermissions(activity,Manifest.permission.POST_NOTIFICATIONS);
                        return;
                    }
                }
                Intent localIntent = new Intent();
                localIntent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // The extras supply both the app_package/app_uid pair and the standard
                // EXTRA_APP_PACKAGE key, so the settings screen can identify this app.
                localIntent.putExtra("app_package", activity.getPackageName());
                localIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());

                activity.startActivity(localIntent);
            }
        });

        
    }
}
