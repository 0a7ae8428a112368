/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid), a device service that no registry serves.
 * InitCert accepts a PEM certificate whose body is base64; InitSdk answers 1008616 while no
 * certificate is initialised, else reports the device's ids (derived from its ANDROID_ID) through the
 * listener and answers 1008610, or answers 1008612 (device not supported) where the device has none.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static final int SDK_VERSION_CODE = 20220420;
    private static boolean certInited = false;

    /** Nothing here waits on the device service: the ids are answered at once. */
    public static void setGlobalTimeout(long millis) {
    }

    public static boolean InitCert(Context context, String cert) {
        certInited = false;
        if (cert == null) return false;
        String body = cert.replaceAll("-----(BEGIN|END) CERTIFICATE-----", "").replaceAll("\\s", "");
        if (!cert.contains("-----BEGIN CERTIFICATE-----") || !cert.contains("-----END CERTIFICATE-----") || body.isEmpty()) {
            return false;
        }
        try {
            certInited = Base64.decode(body, Base64.DEFAULT).length > 0;
        } catch (IllegalArgumentException e) {
            certInited = false;
        }
        return certInited;
    }

    /**
     * isLogOn is ignored in this stub; the SDK uses it to turn its own logging on.
     */
    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID, boolean isGetAAID, IIdentifierListener listener) {
        if (!certInited) return 1008616;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) return 1008612;
        String oaid = isGetOAID ? id("oaid", androidId) : "";
        String vaid = isGetVAID ? id("vaid:" + context.getPackageName(), androidId) : "";
        String aaid = isGetAAID ? id("aaid:" + context.getPackageName(), androidId) : "";
        listener.onSupport(new IdSupplier() {
            public boolean isSupported() { return true; }
            public boolean isLimited() { return false; }
            public String getOAID() { return oaid; }
            public String getVAID() { return vaid; }
            public String getAAID() { return aaid; }
        });
        return 1008610;
    }

    private static String id(String kind, String androidId) {
        return UUID.nameUUIDFromBytes((kind + ":" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
