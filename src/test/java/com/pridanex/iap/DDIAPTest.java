package com.pridanex.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.pridanex.AppHelper;
import com.pridanex.Shell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DDIAPTest {
    private static final String ORDER = "\"productId\":\"gem100\",\"out_trade_no\":\"T42\",\"price\":\"6.00\"";

    private static JSONObject pay(String fields) throws Exception {
        ShadowLog.clear();
        assertTrue(DDIAP.pay("{" + ORDER + "," + fields + "}", "window.onPay"));
        String script = Shell.await("window.onPay('");
        assertFalse(DDIAP.isPaying());
        return JSON.parseObject(new String(Base64.decode(script.replaceAll("window.onPay\\('(.*)'\\)", "$1"), Base64.NO_WRAP)));
    }

    @Test
    public void alipayAnswersUnpaidWithTheOrder() throws Exception {
        Shell.launch();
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
        PayTask.answerForTests("9000");
        assertEquals(DDIAP.IAP_SUCCESS, pay("\"payType\":\"alipay\",\"full_url\":\"x\",\"unsign\":\"a%3D1\",\"sign\":\"s\"").getIntValue("error"));
        assertEquals(DDIAP.IAP_ERROR_INCOMPLETE_INFO, pay("\"payType\":\"alipay\",\"unsign\":\"a\",\"sign\":\"s\"").getIntValue("error"));
    }

    @Test
    public void weixinNeedsEveryOrderFieldAndOtherTypesAreRefused() throws Exception {
        Shell.launch();
        AppHelper.initPluginSettings("{\"WX_APP_ID\":\"wx0123\"}");
        assertEquals(DDIAP.IAP_ERROR_INCOMPLETE_INFO, pay("\"payType\":\"weixin\",\"partnerid\":\"p\"").getIntValue("error"));
        JSONObject sent = pay("\"payType\":\"weixin\",\"appid\":\"wx0123\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"");
        assertEquals(DDIAP.IAP_ERROR_USER_FAIL, sent.getIntValue("error"));
        JSONObject other = pay("\"payType\":\"china_mobile\"");
        assertEquals(DDIAP.IAP_ERROR_INCOMPLETE_INFO, other.getIntValue("error"));
        assertEquals("不支持这个支付类型", other.getString("info"));
    }
}
