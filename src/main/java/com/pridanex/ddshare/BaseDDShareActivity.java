/*
 * Receives the share SDK's callback Intent. onCreate builds an IDDShareApi with DDShareKit.APP_ID
 * and passes the launching Intent to handleIntent, which calls back onReq or onResp on this
 * activity. onResp forwards the response to DDShareKit.onResp and closes the activity.
 */
package com.pridanex.ddshare;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDAPIEventHandler;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;

public class BaseDDShareActivity extends Activity implements IDDAPIEventHandler {
    private static final String TAG="BaseDDShareActivity";
    private IDDShareApi mIDDShareApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // APP_ID must already be set by DDShareKit.init. Any exception while creating the API
            // or handling the Intent closes the activity without reaching onResp.
            mIDDShareApi = DDShareApiFactory.createDDShareApi(this, DDShareKit.APP_ID, false);
            mIDDShareApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,e.toString());
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        //响应处理
        DDShareKit.onResp(baseResp);
        finish();
    }
}
