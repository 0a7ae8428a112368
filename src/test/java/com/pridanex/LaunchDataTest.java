/*
 * Starts AppActivity with different intents and checks what AppHelper.getIntentExtras returns. For
 * a view URI in the pridanex or play2math scheme it returns the query. Otherwise it returns the
 * extras as Base64 JSON, while a base64_string extra is passed through as it is. Passing true
 * clears the data after it is read.
 */
package com.pridanex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pridanex.play2math.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchDataTest {

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Reverses the Base64 wrapping that getIntentExtras puts around the extras JSON, then parses
     * the JSON.
     */
    private static JSONObject decoded(String base64) {
        return JSON.parseObject(new String(Base64.decode(base64, Base64.NO_WRAP)));
    }

    @Test
    public void schemeQueryIsHandedOutOnceWithClean() {
        Shell.start(view("pridanex://open?a=1&b=2"));
        // false reads without clearing, so the same query comes back; true returns it once more
        // and leaves "" for the next read.
        assertEquals("a=1&b=2", AppHelper.getIntentExtras(false));
        assertEquals("a=1&b=2", AppHelper.getIntentExtras(true));
        assertEquals("", AppHelper.getIntentExtras(true));
    }

    @Test
    public void appNameSchemeMatchesAndOtherSchemesFallBackToExtras() {
        Shell.start(view("play2math://lesson?id=7"));
        assertEquals("id=7", AppHelper.getIntentExtras(true));

        // An https URI is neither of the schemes above, so the extras are used instead of its
        // query.
        Intent other = view("https://example.org/x?id=8").putExtra("from", "web");
        Shell.start(other);
        assertEquals("web", decoded(AppHelper.getIntentExtras(true)).getString("from"));
    }

    @Test
    public void extrasGiveBase64StringAsIsOrBase64JsonWithoutRejectedValues() {
        // When base64_string is present, it is returned as given and the other extra is left out.
        Shell.start(new Intent().putExtra("base64_string", "eyJhIjoxfQ==").putExtra("other", "x"));
        assertEquals("eyJhIjoxfQ==", AppHelper.getIntentExtras(true));

        Shell.start(new Intent().putExtra("lesson", "L3").putExtra("level", 2).putExtra("bad", Double.NaN));
        JSONObject json = decoded(AppHelper.getIntentExtras(true));
        assertEquals("L3", json.getString("lesson"));
        assertEquals(2, json.getIntValue("level"));
        // The NaN extra is dropped from the JSON, while the string and the int are kept.
        assertEquals(false, json.containsKey("bad"));
    }

    @Test
    public void newIntentWhileRunningReplacesTheData() {
        ActivityController<AppActivity> app = Shell.start(view("pridanex://a?first=1"));
        // newIntent arrives between pause and resume, as it does for a running activity, and the
        // later URI's query replaces the first one.
        app.pause().newIntent(view("pridanex://a?second=2")).resume();
        assertEquals("second=2", AppHelper.getIntentExtras(true));
    }
}
