/*
 * Starts the app activity and checks the wiring done at start: the application class, the engine's
 * context, a single-touch GL view, the IAP implementation, the device target and the foreground
 * flag. A second test saves a cached OAID and a callback name, launches again, and expects the
 * cached value to be reported as the device id.
 */
package com.pridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;

import com.pridanex.iap.DDIAP;
import com.pridanex.iap.PridaNexIAP;
import com.pridanex.oaid.OAIDHelper;
import com.pridanex.play2math.AppActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsSingleTouchEngineViewAndInstallsIap() throws Exception {
        AppActivity activity = Shell.launch();
        assertTrue(activity.getApplication() instanceof com.pridanex.play2math.App);
        assertEquals(activity, Cocos2dxActivity.getContext());
        assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());
        assertTrue(DDIAP.getIAP() instanceof PridaNexIAP);
        assertEquals("phone", CocosBaseActivity.target_device);
        assertTrue(CocosBaseActivity.isForeground);
        // Waits for the script that sets window.android with API level 21, the same level
        // DeviceInfoTest expects from getAPILevel.
        Shell.await("window.android={apiLevel:21}");
    }

    @Test
    public void cachedOaidIsReportedAtStart() throws Exception {
        Shell.launch();
        // The value is saved and the callback name is set before the second launch, because that
        // launch is the one expected to read them.
        OAIDHelper.getInstance().saveData(Cocos2dxActivity.getContext(), "oaid_cached_oaid", "0f1e2d3c-aaaa-bbbb-cccc-123456789abc");
        AppHelper.initOAIDInitedCallback = "window.oaidReady";
        Shell.launch();
        Shell.await("if(window.oaidReady){window.oaidReady()}");
        assertEquals("0f1e2d3c-aaaa-bbbb-cccc-123456789abc", AppHelper.getDeviceId());
    }
}
