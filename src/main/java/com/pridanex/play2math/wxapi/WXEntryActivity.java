/*
 * Entry activity that lets the base class handle creation, then finishes at once.
 */
package com.pridanex.play2math.wxapi;

import android.os.Bundle;

import com.pridanex.share.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
