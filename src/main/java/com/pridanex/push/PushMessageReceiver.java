/*
 * Receives JPush SDK events and turns the ones the script uses into JPushKit.onCallback calls.
 * Tag, tag-check, alias and mobile-number results are packed into JSON with errorCode and seq and
 * Base64-encoded without line breaks. They are sent under the action names "tags", "alias" or
 * "setMobileNumber". Custom messages go out as "recv_msg" and are also broadcast locally. Other
 * events only log, except that opening a notification clears all notifications and the badge.
 */
package com.pridanex.push;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.pridanex.AppHelper;
import com.pridanex.CocosBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PushMessageReceiver extends JPushMessageReceiver {
    
    private static final String TAG = "PushMessageReceiver";
    
    public static final String MESSAGE_RECEIVED_ACTION = "com.pridanex.push.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        processCustomMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.d(TAG, "打开了通知消息");
        JPushInterface.clearAllNotifications(context);
        JPushInterface.setBadgeNumber(context,0);
    }
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.v(TAG, "[onNotifyMessageArrived] " + message);
    }
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.v(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.v(TAG, "[onRegister] regId " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.v(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.v(TAG, "[onCommandResult]" + cmdMessage);

        //xiaomi huawei meizu oppo vivo asus
        if (cmdMessage != null && cmdMessage.cmd == 10000 && cmdMessage.extra != null) {
            String token = cmdMessage.extra.getString("token");
            int platform = cmdMessage.extra.getInt("platform");

            String platformName = "unkown";
            switch (platform) {
                case 1:
                    platformName = "小米";
                    break;
                case 2:
                    platformName = "华为";
                    break;
                case 3:
                    platformName = "魅族";
                    break;
                case 4:
                    platformName = "OPPO";
                    break;
                case 5:
                    platformName = "VIVO";
                    break;
                case 6:
                    platformName = "ASUS";
                    break;
                case 8:
                    platformName = "FCM";
                    break;
            }
            Log.v(TAG, "获取到" + platformName + "的 token:" + token);

        } else if(cmdMessage != null && cmdMessage.cmd == 2005) {
            //极光推送 regid
            String regid = cmdMessage.msg;
            Log.v(TAG, "获取到极光regId:" + regid);

        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        JSONObject resObj = new JSONObject();
        try {
            resObj.put("alias", jPushMessage.getAlias());
            resObj.put("errorCode", jPushMessage.getErrorCode());
            resObj.put("seq", jPushMessage.getSequence());
            if (null != jPushMessage.getTags()) {
                // The tag set's toString gives a form like "[a, b]", and stripping the brackets
                // leaves "a, b", so the script must split on comma plus space.
                resObj.put("tags", jPushMessage.getTags().toString().replace("[", "").replace("]",""));
            }
            // Base64 with NO_WRAP keeps the payload on one line and free of quotes. onCallback
            // relies on that when it splices the payload into a JS string literal.
            String str = new String(Base64.encode(resObj.toString().getBytes(), Base64.NO_WRAP));
            Log.d(AppHelper.appTag, "send push msg to js:");
            Log.d(AppHelper.appTag, str);
            JPushKit.onCallback("tags", str);
        } catch (JSONException e) {
            Log.d(AppHelper.appTag, "got error when send push msg to js:" + e.toString());
            e.printStackTrace();
        }
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        JSONObject resObj = new JSONObject();
        try {
            resObj.put("alias", jPushMessage.getAlias());
            resObj.put("errorCode", jPushMessage.getErrorCode());
            resObj.put("seq", jPushMessage.getSequence());
            if (null != jPushMessage.getTags()) {
                resObj.put("tags", jPushMessage.getTags().toString().replace("[", "").replace("]",""));
            }
            // isBind is added only when the SDK marks this result as a tag check.
            if (jPushMessage.isTagCheckOperator()) {
                resObj.put("isBind", jPushMessage.getTagCheckStateResult());
            }
            // Tag-check results share the "tags" action with ordinary tag results, so the script
            // tells them apart by the presence of isBind or by seq.
            JPushKit.onCallback("tags", new String(Base64.encode(resObj.toString().getBytes(), Base64.NO_WRAP)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        JSONObject resObj = new JSONObject();
        try {
            resObj.put("alias", jPushMessage.getAlias());
            resObj.put("errorCode", jPushMessage.getErrorCode());
            resObj.put("seq", jPushMessage.getSequence());
            JPushKit.onCallback("alias", new String(Base64.encode(resObj.toString().getBytes(), Base64.NO_WRAP)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("phone", jPushMessage.getMobileNumber());
            jsonobj.put("errorCode", jPushMessage.getErrorCode());
            jsonobj.put("seq", jPushMessage.getSequence());
            JPushKit.onCallback("setMobileNumber", new String(Base64.encode(jsonobj.toString().getBytes(), Base64.NO_WRAP)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    //send msg to js from here:
    private void processCustomMessage(Context context, CustomMessage message) {
        // The script payload is built first. If putting the values fails, the method returns
        // before anything is broadcast or sent to the script.
        String msgStr = message.message;
        String extrasStr = message.extra;
        JSONObject msgjson = new JSONObject();

        try {
            msgjson.put("content", msgStr);
            msgjson.put("_j_msgid",  message.messageId);
            msgjson.put("extras", extrasStr);
        } catch (JSONException e) {
            Log.e(AppHelper.appTag, "jpush custom msg parsed error");
            e.printStackTrace();
            return;
        }

        Intent msgIntent = new Intent(CocosBaseActivity.MESSAGE_RECEIVED_ACTION);
        msgIntent.putExtra(KEY_MESSAGE, msgStr);
        // Extras go on the broadcast only when they parse as a non-empty JSON object, so "{}" or
        // plain text are left off. The script payload always carries the raw extras string.
        if (!JPushKit.isEmpty(extrasStr)) {
            try {
                JSONObject extrasJson = new JSONObject(extrasStr);
                if (extrasJson.length() > 0) {
                    msgIntent.putExtra(KEY_EXTRAS, extrasStr);
                }
            } catch (JSONException e) {
                // extras 不是 JSON 时不附带
            }
        }
        // The broadcast uses CocosBaseActivity's action constant and LocalBroadcastManager, so
        // only receivers in this process registered for that action get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);

        JPushKit.onCallback("recv_msg", new String(Base64.encode(msgjson.toString().getBytes(), Base64.NO_WRAP)));
    }
}
