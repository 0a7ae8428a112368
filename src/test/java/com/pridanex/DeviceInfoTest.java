/*
 * Reads device facts through AppHelper and compares them with Build and Robolectric's shadowed
 * system services. It covers the JSON device info and identifiers that must match fixed formats.
 * It also checks the network type as the shadowed active network changes. Finally it checks the
 * carrier name picked from the SIM operator code.
 */
package com.pridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pridanex.play2math.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceValuesReachTheJs() {
        AppActivity app = Shell.launch();
        JSONObject info = JSON.parseObject(AppHelper.getDeviceInfo());
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.getString("SDK"));
        // Only a lower bound is asserted for total memory, not an exact figure.
        assertTrue(info.getLongValue("total_mem") >= 0);
        assertEquals(21, AppHelper.getAPILevel());
        assertEquals("play2math", AppHelper.getAppName());
        assertEquals("com.pridanex.play2math", AppHelper.getPackageName());
        // 36 characters of lowercase hex and dashes, the length of a canonical UUID string: 32 hex
        // digits plus four dashes.
        assertTrue(AppHelper.getUUID().matches("[0-9a-f-]{36}"));
        // Six two-digit lowercase hex groups joined by five colons.
        assertTrue(AppHelper.getMac(app).matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        assertEquals("P2M Pad(9.1.0)", AppHelper.getDeviceVersion());
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        AppActivity app = Shell.launch();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network gives "wifi" and counts as available. TYPE_MOBILE gives
        // "mobile", and no active network gives "none" and counts as unavailable.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", AppHelper.getNetworkType());
        assertTrue(AppHelper.isNetAvailable());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("mobile", AppHelper.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", AppHelper.getNetworkType());
        assertFalse(AppHelper.isNetAvailable());
    }

    @Test
    public void simOperatorCodesMapToCarriers() {
        AppActivity app = Shell.launch();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Each pair is a SIM operator code and the name it should give. Two different codes map to
        // the same name. A code with no mapping, such as 310260, gives "", and so does an empty
        // code.
        String[][] cases = {{"46000", "china_mobile"}, {"46007", "china_mobile"}, {"46001", "china_unicom"}, {"46003", "china_telecom"}, {"310260", ""}, {"", ""}};
        for (String[] c : cases) {
            shadowOf(tm).setSimOperator(c[0]);
            // The code is passed as the assertion message, so a failure names the case that broke.
            assertEquals(c[0], c[1], AppHelper.getSimOperator());
        }
    }
}
