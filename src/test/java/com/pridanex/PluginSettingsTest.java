/*
 * Passes initPluginSettings a JSON of settings and checks what follows. ShareKit gets its app id,
 * push is turned on with its key and channel, and scripts are sent to the engine. Push stays off
 * when its id is empty or when the target device is "tv".
 */
package com.pridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanex.play2math.AppActivity;
import com.pridanex.push.JPushKit;
import com.pridanex.share.ShareKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginSettingsTest {

    @Test
    public void settingsSetWeChatStartPushAndTellTheCosVersion() throws Exception {
        AppActivity app = Shell.launch();
        AppHelper.initPluginSettings("{\"WX_APP_ID\":\"wx0123\",\"JPUSH_APP_ID\":\"jp-key\",\"CHANNEL\":\"store\"}");
        // Both scripts are awaited before the fields are read.
        Shell.await("window._pridanex_cos_version = 1;");
        Shell.await("window.JPushKit='{}'");
        assertEquals("wx0123", ShareKit.getInstance().wxappId);
        assertTrue(app.isPushEnabled);
        assertEquals("jp-key", JPushKit.app_key);
        assertEquals("store", JPushKit.channel);
        assertFalse(JPushKit.registrationID().isEmpty());
    }

    @Test
    public void pushStaysOffWithoutItsIdOrOnTv() throws Exception {
        AppActivity app = Shell.launch();
        AppHelper.initPluginSettings("{\"JPUSH_APP_ID\":\"\",\"CHANNEL\":\"store\"}");
        Shell.await("window._pridanex_cos_version = 1;");
        assertFalse(app.isPushEnabled);

        // target_device is static, so "tv" stays set for anything that runs later in this JVM.
        CocosBaseActivity.target_device = "tv";
        AppHelper.initPluginSettings("{\"JPUSH_APP_ID\":\"jp-key\",\"CHANNEL\":\"store\"}");
        Shell.idle();
        assertFalse(app.isPushEnabled);
        // The push script must never have reached the engine.
        assertFalse(Shell.scripts().contains("window.JPushKit='{}'"));
    }
}
