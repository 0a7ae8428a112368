/*
 * Runs an Alipay payment: doPay builds the order string from the shared payInfoObject and hands it
 * to the Alipay SDK on a new thread, then reports the outcome through DDIAP.onPayResult. init
 * always succeeds because nothing needs preparing. A missing full_url, or an unsign value that
 * cannot be URL-decoded, ends the payment with the incomplete-info code before the SDK is called.
 */
package com.pridanex.iap;

import android.app.Activity;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.net.URLDecoder;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AliPay extends BasePay {
    public AliPay(BaseIAP bu) {
        super(bu);
    }


    @Override
    public boolean init(){
        return true;
    }

    @Override
    public void doPay() {
        if(!baseIAP.payInfoObject.containsKey("full_url")){
            DDIAP.onPayResult(DDIAP.IAP_ERROR_INCOMPLETE_INFO,"支付失败");
            return;
        }
        // full_url is only checked for presence and logged. The string given to the SDK is the
        // URL-decoded unsign followed directly by sign, e.g. unsign "k%3Dv" with sign "S" gives
        // "k=vS".
        final String full_url = baseIAP.payInfoObject.getString("full_url");
        final String unsign = baseIAP.payInfoObject.getString("unsign");
        final String sign = baseIAP.payInfoObject.getString("sign");
        String tmp = "";
        try{
            tmp = URLDecoder.decode(unsign,"UTF-8")+sign;
        }catch(Exception e){
            DDIAP.onPayResult(DDIAP.IAP_ERROR_INCOMPLETE_INFO,"支付失败");// 支付失败可能服务器返回数据不正确
            return;
        }
        final String payInfo = tmp;
        Log.d("-------$payInfo:",payInfo);
        Log.d("-------full_url:",full_url);
        // payV2 waits for the payment flow to finish, so it runs on its own thread and is given
        // the cocos activity to show its screens on.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) Cocos2dxActivity.getContext());
                Map<String,String> result = alipay.payV2(payInfo,true);
                Log.i("msp", result.toString());
                Log.i("pridanex", "Alipay version:" + alipay.getVersion());

                String resultStatus = "";
                String resultInfo = "";
                String memo = "";

                // Picks the three known keys out of the SDK's result map. Absent keys keep their
                // empty-string defaults, so a missing resultStatus counts as failure.
                for (String key : result.keySet()) {
                    if (key.equals("resultStatus")) {
                        resultStatus = result.get(key);
                        continue;
                    }
                    if (key.equals("result")) {
                        resultInfo = result.get(key);
                        continue;
                    }
                    if (key.equals("memo")) {
                        memo = result.get(key);
                        continue;
                    }
                }
                Log.d("pridanex-android", "result------------");
                Log.d("pridanex-android", result.toString());
                Log.d("pridanex-android", "-----------result");
                // Only status "9000" is reported as success; every other status is reported as
                // IAP_ERROR_USER_FAIL.
                if (resultStatus.equals("9000")) {
                    DDIAP.onPayResult(DDIAP.IAP_SUCCESS, "支付成功");
                } else {
                    DDIAP.onPayResult(DDIAP.IAP_ERROR_USER_FAIL,"支付失败");
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
