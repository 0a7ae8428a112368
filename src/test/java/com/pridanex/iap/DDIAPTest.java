/*
 * Tests DDIAP's WeChat and Alipay payment paths up to the result that reaches JS as
 * window.onPay('<base64 JSON>'). pay sends the shared ORDER plus the fields for each case, and
 * answer decodes the result and checks that the paying flag has been cleared. weChatAnswers sends
 * the response through the WeChat SDK's send call, so it enters through the exported
 * WXPayEntryActivity. Each result echoes the order fields along with an error code and an info
 * message.
 */
package com.pridanex.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.pridanex.AppHelper;
import com.pridanex.Shell;
import com.pridanex.play2math.AppActivity;
import com.pridanex.play2math.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DDIAPTest {
    /**
     * Shared order fields, which the results must echo: the ordId comes from out_trade_no (T42),
     * along with productId and payType.
     */
    private static final String ORDER = "\"productId\":\"gem100\",\"out_trade_no\":\"T42\",\"price\":\"6.00\"";

    private static JSONObject pay(String fields) throws Exception {
        ShadowLog.clear();
        // pay returning true means only that the request was accepted; the outcome, which may be
        // an error, arrives later in the script.
        assertTrue(DDIAP.pay("{" + ORDER + "," + fields + "}", "window.onPay"));
        return answer();
    }

    private static JSONObject answer() throws Exception {
        String script = Shell.await("window.onPay('");
        // By the time the answer script exists, isPaying must already be false.
        assertFalse(DDIAP.isPaying());
        // The regex strips the window.onPay('...') wrapper, and the payload is decoded as base64
        // without line wraps.
        return JSON.parseObject(new String(Base64.decode(script.replaceAll("window.onPay\\('(.*)'\\)", "$1"), Base64.NO_WRAP)));
    }

    /** WeChat's answer to the pay under way, sent to the app's pay entry as WeChat sends it. */
    private static JSONObject weChatAnswers(AppActivity app, int errCode) throws Exception {
        ShadowLog.clear();
        // Prepares the state that an open WeChat pay holds: the callback, the paying flag and the
        // order id T43, which the result must echo.
        DDIAP.callbackFun = "window.onPay";
        DDIAP._isPaying = true;
        DDIAP.getIAP().ordId = "T43";
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://pay";
        args.bundle = new Bundle();
        // PayResp.toBundle writes the errCode into the bundle that the entry activity later reads.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(MMessageActV2.send(app, args));
        Intent sent = shadowOf(app).getNextStartedActivity();
        // The entry activity must be exported, since the intent is sent to it from outside the
        // app.
        assertTrue(app.getPackageManager().getActivityInfo(sent.getComponent(), 0).exported);
        // The entry activity finishes itself as soon as it has handled the response.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, sent).setup().get().isFinishing());
        JSONObject result = answer();
        assertEquals("T43", result.getString("ordId"));
        return result;
    }

    @Test
    public void weixinAnswerReachesTheJsThroughThePayEntry() throws Exception {
        AppActivity app = Shell.launch();
        AppHelper.initPluginSettings("{\"WX_APP_ID\":\"wx0123\"}");
        JSONObject paid = weChatAnswers(app, BaseResp.ErrCode.ERR_OK);
        assertEquals(DDIAP.IAP_SUCCESS, paid.getIntValue("error"));
        assertEquals("支付成功", paid.getString("info"));
        // User cancel maps to IAP_ERROR_USER_CANCEL, and a general error maps to
        // IAP_ERROR_USER_FAIL.
        assertEquals(DDIAP.IAP_ERROR_USER_CANCEL, weChatAnswers(app, BaseResp.ErrCode.ERR_USER_CANCEL).getIntValue("error"));
        assertEquals(DDIAP.IAP_ERROR_USER_FAIL, weChatAnswers(app, BaseResp.ErrCode.ERR_COMM).getIntValue("error"));
    }

    @Test
    public void alipayAnswersUnpaidWithTheOrder() throws Exception {
        Shell.launch();
        // With no test answer set, Alipay reports the order as unpaid, so the result is
        // IAP_ERROR_USER_FAIL with type "IAP" and the failure info.
        JSONObject result = pay("\"payType\":\"alipay\",\"full_url\":\"x\",\"unsign\":\"app_id%3D1%26biz%3D2\",\"sign\":\"&sign=abc\"");
        assertEquals(DDIAP.IAP_ERROR_USER_FAIL, result.getIntValue("error"));
        assertEquals("T42", result.getString("ordId"));
        assertEquals("gem100", result.getString("productId"));
        assertEquals("alipay", result.getString("payType"));
        assertEquals("IAP", result.getString("type"));
        assertEquals("支付失败", result.getString("info"));
    }

    @Test
    public void alipayPaidOnlyWhenTheTestSaysSoAndMissingUrlIsIncomplete() throws Exception {
        Shell.launch();
        // answerForTests("9000") makes PayTask report a paid order. Without full_url, the same
        // call gives IAP_ERROR_INCOMPLETE_INFO.
        PayTask.answerForTests("9000");
        assertEquals(DDIAP.IAP_SUCCESS, pay("\"payType\":\"alipay\",\"full_url\":\"x\",\"unsign\":\"a%3D1\",\"sign\":\"s\"").getIntValue("error"));
        assertEquals(DDIAP.IAP_ERROR_INCOMPLETE_INFO, pay("\"payType\":\"alipay\",\"unsign\":\"a\",\"sign\":\"s\"").getIntValue("error"));
    }

    @Test
    public void weixinNeedsEveryOrderFieldAndOtherTypesAreRefused() throws Exception {
        Shell.launch();
        AppHelper.initPluginSettings("{\"WX_APP_ID\":\"wx0123\"}");
        // Only partnerid is given, so the order is incomplete. The full order below gets past that
        // check but still ends in IAP_ERROR_USER_FAIL here.
        assertEquals(DDIAP.IAP_ERROR_INCOMPLETE_INFO, pay("\"payType\":\"weixin\",\"partnerid\":\"p\"").getIntValue("error"));
        String order = "\"payType\":\"weixin\",\"appid\":\"wx0123\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"";
        assertEquals(DDIAP.IAP_ERROR_USER_FAIL, pay(order).getIntValue("error"));
        // An empty WX_APP_ID makes even a full order incomplete.
        AppHelper.initPluginSettings("{\"WX_APP_ID\":\"\"}");
        assertEquals(DDIAP.IAP_ERROR_INCOMPLETE_INFO, pay(order).getIntValue("error"));
        // An unknown payType is refused as incomplete, with the unsupported-type message.
        JSONObject other = pay("\"payType\":\"china_mobile\"");
        assertEquals(DDIAP.IAP_ERROR_INCOMPLETE_INFO, other.getIntValue("error"));
        assertEquals("不支持这个支付类型", other.getString("info"));
    }
}
