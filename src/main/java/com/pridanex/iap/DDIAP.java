/*
 * Connects the game's JavaScript to the native purchase flow and defines the result codes shared
 * by all pay kinds. pay stores the JavaScript callback name, marks a payment as running and starts
 * the registered BaseIAP on the UI thread; it returns false only when no BaseIAP has been set
 * through setIapPlugin. onPayResult is the common exit. It packs the code, order fields and
 * message into JSON and Base64-encodes it. It then clears the paying flag, resets the BaseIAP and
 * calls the stored callback with that string on the GL thread.
 */
package com.pridanex.iap;

import android.util.Base64;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class DDIAP {
    public static final int IAP_SUCCESS = 0;
    public static final int IAP_ERROR_USER_CANCEL = 1;
    public static final int IAP_ERROR_USER_FAIL = 2;
    public static final int IAP_ERROR_NETWORK = 3;
    public static final int IAP_ERROR_INCOMPLETE_INFO = 4;
    public static final int IAP_ERROR_NO_PRODUCT = 5;
    public static final int IAP_ERROR_NO_NEED_PURCHASE = 6;
    public static final int IAP_ERROR_LOGIN_FAILED = 7;
    public static final int IAP_ERROR_PAYING = 8;
    public static final int IAP_ERROR_PURCHASED_ORDER = 9;
    public static final int IAP_ERROR_SERVER_ERROR = 10;
    public static final int IAP_ERROR_SERVER_NO_ORDER = 11;

    /**
     * The one registered IAP plugin; pay and onPayResult both use it, so setIapPlugin comes first.
     */
    private static BaseIAP apl;
    protected static boolean _isPaying = false;
    /**
     * Name of the JavaScript function that receives the result. Each pay call replaces it, so only
     * the latest caller is answered.
     */
    protected static String callbackFun = "";
    protected final static String actType = "IAP";

    public static void initChannel(String appId, String appKey) {
    }

    public static void setIapPlugin(BaseIAP currentIAP) {
        DDIAP.apl = currentIAP;
    }

    public static BaseIAP getIAP(){
        return DDIAP.apl;
    }

    public static boolean isPaying() {
        return _isPaying;
    }

    public static boolean pay(final String appInfo, String jsCallbackFun) {
        if (apl == null) {
            return false;
        }
        callbackFun = jsCallbackFun;
        _isPaying = true;

        Cocos2dxActivity cc = (Cocos2dxActivity) Cocos2dxHelper.getActivity();
        cc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apl.pay(appInfo);
            }
        });
        return true;
    }

    public static void onPayResult(int result, String msg) {
        JSONObject result_json = new JSONObject();
        try {
            result_json.put("error", result);
            // Order fields are read here, before resetPay below clears payInfoObject.
            result_json.put("ordId", apl.ordId);
            result_json.put("productId", apl.productId);
            result_json.put("payType", apl.payType);
            result_json.put("type", actType);
            result_json.put("info", msg);
        } catch (JSONException e) {
            Log.d("pridanex-android", "result to json object error: " + e.getMessage());
        }

        String result_json_str = result_json.toString();

        //base64编码
        final String resultStr = new String(Base64.encode(result_json_str.getBytes(), Base64.NO_WRAP));

        _isPaying = false;
        apl.resetPay();

        Cocos2dxActivity cc = (Cocos2dxActivity) Cocos2dxHelper.getActivity();

        // The callback runs on the cocos GL thread, where the JavaScript engine runs, whichever
        // thread reported the result.
        cc.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(callbackFun + "('" + resultStr + "')");
            }
        });
    }
}
