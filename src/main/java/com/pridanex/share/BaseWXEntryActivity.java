/*
 * Receives WeChat's callbacks for shares and payments and forwards the outcome: a share result
 * goes to AppHelper.onShareResult, and a payment result goes to DDIAP.onPayResult as success,
 * cancel or failure. onCreate and onNewIntent both hand the intent to the SDK, which calls onResp.
 */
package com.pridanex.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pridanex.AppHelper;
import com.pridanex.iap.DDIAP;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat calls back into the app through this activity; a share's or a pay's response goes to the JS.
 */
public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    protected IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app id that ShareKit.init stored.
        api = WXAPIFactory.createWXAPI(this, ShareKit.getInstance().wxappId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            AppHelper.onShareResult("weixin", resp.errCode == BaseResp.ErrCode.ERR_OK);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK and ERR_USER_CANCEL are told apart; every other code is reported as a
            // failure.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                DDIAP.onPayResult(DDIAP.IAP_SUCCESS, "支付成功");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                DDIAP.onPayResult(DDIAP.IAP_ERROR_USER_CANCEL, "支付取消");
            } else {
                DDIAP.onPayResult(DDIAP.IAP_ERROR_USER_FAIL, "支付失败");
            }
        }
    }
}
