package com.pridanex.play2math.wxapi;

import android.os.Bundle;

import com.pridanex.share.BaseWXEntryActivity;

/**
 * WeChat looks this activity up by name under the package's wxapi folder.
 */
public class WXPayEntryActivity extends BaseWXEntryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WeChat's pay answer has been handed on by the base class; no screen of its own is shown.
        finish();
    }
}
