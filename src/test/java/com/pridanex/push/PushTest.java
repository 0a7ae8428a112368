/*
 * Checks the JPush bridge between native callbacks and the page's scripts. startWithPush launches
 * the app and passes plugin settings with a JPush key. It then waits until the page gets its
 * JPushKit object. Each action result is expected as a script calling the registered JS callback
 * with an action name and Base64 JSON, which payload extracts and decodes. Custom messages are
 * sent as broadcasts, and local notifications are read back through the shadow
 * NotificationManager.
 */
package com.pridanex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pridanex.AppHelper;
import com.pridanex.Shell;
import com.pridanex.play2math.AppActivity;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static AppActivity startWithPush() throws Exception {
        AppActivity app = Shell.launch();
        AppHelper.initPluginSettings("{\"JPUSH_APP_ID\":\"jp-key\",\"CHANNEL\":\"store\"}");
        // Waits for the script that sets window.JPushKit, so the bridge is ready before any test
        // calls it.
        Shell.await("window.JPushKit='{}'");
        return app;
    }

    /** The base64 JSON handed to the JS in the first script that calls fn with action. */
    private static JSONObject payload(String fn, String action) throws Exception {
        // Waits for the first script that starts with fn('action' and captures its second quoted
        // argument. fn is quoted because it contains a dot, and the capture stops at the next
        // single quote.
        Matcher m = Pattern.compile(Pattern.quote(fn) + "\\('" + action + "','([^']*)'\\)").matcher(Shell.await(fn + "('" + action + "'"));
        assertTrue(m.find());
        // The payload is decoded with NO_WRAP and parsed as a JSON object.
        return JSON.parseObject(new String(Base64.decode(m.group(1), Base64.NO_WRAP)));
    }

    /**
     * Sends the receive-message broadcast only to this app's package, carrying a CustomMessage
     * whose extra field is the given text.
     */
    private static void deliverCustomMessage(Context context, String message, String extra) {
        CustomMessage msg = new CustomMessage();
        msg.messageId = "m1";
        msg.message = message;
        msg.extra = extra;
        context.sendBroadcast(new Intent(JPushInterface.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName())
                .putExtra("kind", "message").putExtra("message", msg));
    }

    @Test
    public void aliasTagAndMobileResultsReachTheJsWithTheirSeq() throws Exception {
        startWithPush();
        JPushKit.regCallback("window.onPush");
        // The sequence number is passed as the string "7" and is expected back as the number 7 in
        // the payload.
        JPushKit.setAlias("kid01", "7");
        JSONObject alias = payload("window.onPush", "alias");
        assertEquals("kid01", alias.getString("alias"));
        assertEquals(7, alias.getIntValue("seq"));
        assertEquals(0, alias.getIntValue("errorCode"));

        JPushKit.setTags("grade1,math", "8");
        JSONObject tags = payload("window.onPush", "tags");
        assertEquals(8, tags.getIntValue("seq"));
        assertTrue(tags.getString("tags").contains("math"));
        // Cleared before a second script with the same "tags" prefix is awaited; the other
        // repeated wait, for onPushCMD, does the same.
        ShadowLog.clear();
        JPushKit.checkTagBindState("math", "9");
        JSONObject check = payload("window.onPush", "tags");
        assertEquals(9, check.getIntValue("seq"));
        assertTrue(check.getBooleanValue("isBind"));

        JPushKit.setMobileNumber("13800000000", "10");
        JSONObject mobile = payload("window.onPush", "setMobileNumber");
        assertEquals("13800000000", mobile.getString("phone"));
        assertEquals(10, mobile.getIntValue("seq"));
    }

    @Test
    public void customMessageReachesOnPushCmdAndTheQueueUntilACallbackIsSet() throws Exception {
        AppActivity app = startWithPush();
        // No callback name is registered, so the message is expected both at window.onPushCMD and
        // in the __jpush_msg queue without an if-guard.
        JPushKit.regCallback("");
        deliverCustomMessage(app, "lesson ready", "{\"lesson\":\"L5\"}");
        String cmd = Shell.await("window.onPushCMD('");
        // Takes the first single-quoted argument of onPushCMD and decodes it from Base64 into the
        // message JSON.
        JSONObject pushed = JSON.parseObject(new String(Base64.decode(cmd.replaceAll(".*onPushCMD\\('([^']*)'.*", "$1"), Base64.NO_WRAP)));
        assertEquals("lesson ready", pushed.getString("msg"));
        assertEquals("L5", pushed.getJSONObject("extra").getString("lesson"));
        String queued = Shell.await("window.__jpush_msg.push({type:'recv_msg'");
        assertFalse(queued.contains("if("));

        ShadowLog.clear();
        // An extra that is not JSON is expected to arrive as an empty object rather than fail the
        // message.
        deliverCustomMessage(app, "plain", "not json");
        cmd = Shell.await("window.onPushCMD('");
        pushed = JSON.parseObject(new String(Base64.decode(cmd.replaceAll(".*onPushCMD\\('([^']*)'.*", "$1"), Base64.NO_WRAP)));
        assertEquals(0, pushed.getJSONObject("extra").size());
    }

    @Test
    public void stateTagsNotificationsAndAliasWithTags() throws Exception {
        AppActivity app = startWithPush();
        assertFalse(JPushKit.isPushStopped());
        JPushKit.stopPush();
        assertTrue(JPushKit.isPushStopped());
        JPushKit.resumePush();
        assertFalse(JPushKit.isPushStopped());
        // Tags with characters outside the allowed set, like the space in "b c", are dropped and
        // the rest are rejoined with commas.
        assertEquals("a,d_1", JPushKit.filterValidTags("a,b c,d_1"));

        // The string id "5" is used as the notification's numeric id, so it can be looked up with
        // 5.
        JPushKit.addLocalNotification("5", "Time to learn", "Lesson 5 waits");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Time to learn", shadowOf(nm).getNotification(5).extras.getString("android.title"));
        JPushKit.removeLocalNotification("5");
        assertNull(shadowOf(nm).getNotification(5));
        JPushKit.addLocalNotification("6", "Lesson 6", "ready");
        JPushKit.addLocalNotification("7", "Lesson 7", "ready");
        // Opening notification 6 is expected to clear every notification, including 7, and start
        // AppActivity.
        shadowOf(nm).getNotification(6).contentIntent.send();
        Shell.idle();
        assertEquals(0, shadowOf(nm).size());
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(JPushKit.areNotificationsEnabled());

        JPushKit.requestNotificationPermission();
        // Asking for notification permission is expected to request POST_NOTIFICATIONS at runtime.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);

        // The combined call reports through window.onPushCallBack with a type field rather than
        // through the registered JPushKit callback.
        AppHelper.setPushAliasAndTags("kid02", "t1");
        String script = Shell.await("window.onPushCallBack('");
        JSONObject result = JSON.parseObject(new String(Base64.decode(script.replaceAll(".*onPushCallBack\\('([^']*)'.*", "$1"), Base64.NO_WRAP)));
        assertEquals("setAliasAndTags", result.getString("type"));
        assertEquals("kid02", result.getString("alias"));
        assertEquals("t1", result.getString("tags"));
        assertEquals(0, result.getIntValue("code"));
    }
}
