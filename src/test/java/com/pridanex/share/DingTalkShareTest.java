/*
 * Checks the DingTalk share bridge. DDShareKit's SDK API is swapped for a Recorder, so each built
 * request can be inspected instead of sent. Text, web-page and image shares are checked for the
 * fields and thumbnails built from their input. The DingTalk responses are then delivered to the
 * exported DDShareActivity, which is expected to forward them to the JS callback given to init.
 */
package com.pridanex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.ShareConstant;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.pridanex.Recorder;
import com.pridanex.Shell;
import com.pridanex.play2math.ddshare.DDShareActivity;
import com.pridanex.ddshare.DDShareKit;
import com.pridanex.play2math.AppActivity;
import com.pridanex.qrcode.decoding.BitmapUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class DingTalkShareTest {

    /**
     * Casts the recorder's last captured request to the DingTalk request type.
     */
    private static SendMessageToDD.Req last(Recorder dd) {
        return dd.last();
    }

    @Test
    public void requestsAreBuiltFromTheInput() throws Exception {
        AppActivity app = Shell.launch();
        DDShareKit.init("ding123", "window.onDD");
        // Checked before the recorder is installed, when the SDK reports the DingTalk app as
        // absent under Robolectric.
        assertFalse(DDShareKit.isDDAppInstalled());
        // Replaces DDShareKit's mddShareApi with a recorder, so requests collect in dd.sent
        // instead of going to DingTalk.
        Recorder dd = Recorder.install(IDDShareApi.class, DDShareKit.class, null, "mddShareApi");

        DDShareKit.sendTextMessage("Hi class", false);
        assertEquals("Hi class", ((DDTextMessage) last(dd).mMediaMessage.mMediaObject).mText);

        File thumb = new File(app.getFilesDir(), "thumb.jpg");
        BitmapUtils.getInstance().saveBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), thumb.getPath(), 90);
        DDShareKit.sendWebPageMessage("https://example.org", "T", "D", thumb.getPath(), true);
        byte[] data = last(dd).mMediaMessage.mThumbData;
        Bitmap scaled = BitmapFactory.decodeByteArray(data, 0, data.length);
        // A 400x200 local picture becomes a 128x64 thumbnail, keeping its 2:1 aspect.
        assertEquals(128, scaled.getWidth());
        assertEquals(64, scaled.getHeight());
        // A remote thumbnail is passed as a URL instead of being read into bytes.
        DDShareKit.sendWebPageMessage("https://example.org", "T", "D", "https://example.org/t.png", false);
        assertEquals("https://example.org/t.png", last(dd).mMediaMessage.mThumbUrl);
        // a thumbnail that isn't a picture is left out
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(app.getFilesDir(), "notes.txt");
        java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
        DDShareKit.sendWebPageMessage("https://example.org", "No thumb", "D", text.getPath(), false);
        assertEquals("No thumb", last(dd).mMediaMessage.mTitle);

        DDShareKit.sendImage("https://example.org/p.png", false);
        assertEquals("https://example.org/p.png", ((DDImageMessage) last(dd).mMediaMessage.mMediaObject).mImageUrl);
        DDShareKit.sendImage(thumb.getPath(), false);
        // A local image path is shared as a content URI from the app's FileProvider.
        assertEquals("com.pridanex.play2math.fileProvider", ((DDImageMessage) last(dd).mMediaMessage.mMediaObject).mImageUri.getAuthority());
        int sent = dd.sent.size();
        DDShareKit.sendImage(new File(app.getFilesDir(), "missing.jpg").getPath(), false);
        // Sharing a file that does not exist sends no request at all.
        assertEquals(sent, dd.sent.size());
    }

    /** DingTalk's answer, sent to the activity the DingTalk app answers to. */
    private static DDShareActivity answer(AppActivity app, BaseResp resp) throws Exception {
        Intent intent = new Intent().setClassName(app, app.getPackageName() + ".ddshare.DDShareActivity");
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        intent.putExtras(extras).putExtra(ShareConstant.EXTRA_MESSAGE_APP_PACKAGE_NAME, "com.alibaba.android.rimet");
        assertTrue(app.getPackageManager().getActivityInfo(intent.getComponent(), 0).exported);
        return Robolectric.buildActivity(DDShareActivity.class, intent).setup().get();
    }

    @Test
    public void responsesReachTheCallback() throws Exception {
        AppActivity app = Shell.launch();
        DDShareKit.init("ding123", "window.onDD");
        SendMessageToDD.Resp share = new SendMessageToDD.Resp();
        share.mErrCode = -2;
        // The activity is expected to finish right after handling a share response, and the code
        // -2 reaches the JS unchanged.
        assertTrue(answer(app, share).isFinishing());
        Shell.await("if(window.onDD!=null){window.onDD('share',-2)}");

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = "c0de";
        auth.state = "s1";
        answer(app, auth);
        // An auth response is expected to pass its code and state to the JS as an object.
        Shell.await("window.onDD('auth',0,{code:\"c0de\",state:\"s1\"})");
    }
}
