/*
 * Billing stand-in for the Alipay SDK's PayTask (billing is not rebuilt here). payV2 always answers
 * unpaid ("4000"), unless a test's own call to answerForTests sets another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String testStatus = null;

    public PayTask(Activity activity) {
    }

    /** Only for tests: the resultStatus that payV2 answers next. */
    public static void answerForTests(String resultStatus) {
        testStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        String status = testStatus != null ? testStatus : "4000";
        testStatus = null;
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "unpaid");
        return result;
    }

    public String getVersion() {
        return "stand-in";
    }
}
