/*
 * Main game activity: after base setup it turns off multi-touch on the GL view and installs the
 * in-app purchase plugin.
 */
package com.pridanex.play2math;

import android.os.Bundle;

import com.pridanex.CocosBaseActivity;
import com.pridanex.iap.DDIAP;
import com.pridanex.iap.PridaNexIAP;

public class AppActivity extends CocosBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getGLSurfaceView().setMultipleTouchEnabled(false);
        DDIAP.setIapPlugin(new PridaNexIAP(this));
    }
}
