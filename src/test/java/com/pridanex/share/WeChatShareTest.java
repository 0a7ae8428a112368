/*
 * Checks WeChat sharing. ShareKit's `api` is replaced by a Recorder after setting a WX app id, so
 * built requests can be inspected. Web, image, text and mini-program requests are checked against
 * the share input, and a camera-then-share flow is driven through a faked camera result. A
 * response delivered to WXEntryActivity is expected to become a window.onShareCallback call.
 */
package com.pridanex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.pridanex.AppHelper;
import com.pridanex.Recorder;
import com.pridanex.Shell;
import com.pridanex.play2math.AppActivity;
import com.pridanex.play2math.wxapi.WXEntryActivity;
import com.pridanex.qrcode.decoding.BitmapUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    /**
     * Saves a solid-colour JPEG of the given size under the files dir and returns its path.
     */
    private static String picture(Activity app, String name, int w, int h) {
        String path = new File(app.getFilesDir(), name).getPath();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        BitmapUtils.getInstance().saveBitmap(bmp, path, 90);
        return path;
    }

    /**
     * The app id must be set first, then the instance's `api` field is replaced so requests
     * collect in `sent`.
     */
    private static Recorder weChat() throws Exception {
        AppHelper.initPluginSettings("{\"WX_APP_ID\":\"wx0123\"}");
        return Recorder.install(IWXAPI.class, ShareKit.class, ShareKit.getInstance(), "api");
    }

    @Test
    public void shareBuildsWebImageOrTextRequestsFromTheInput() throws Exception {
        AppActivity app = Shell.launch();
        // Checked before the recorder is installed, when WeChat is reported absent under
        // Robolectric.
        assertFalse(AppHelper.isWXAppInstalled());
        Recorder wx = weChat();
        String img = picture(app, "big.jpg", 1200, 800);

        // With a URL the share is a web page; the true flag selects the timeline scene, and even a
        // 1200x800 picture must give a thumbnail within THUMB_MAX_BYTES.
        AppHelper.share("https://example.org/l/5", "Lesson 5", "Fractions", img, true, "wx");
        SendMessageToWX.Req web = wx.last();
        assertEquals("https://example.org/l/5", ((WXWebpageObject) web.message.mediaObject).webpageUrl);
        assertEquals("Lesson 5", web.message.title);
        assertEquals("Fractions", web.message.description);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, web.scene);
        assertTrue(web.message.thumbData.length <= ShareKit.THUMB_MAX_BYTES);

        // Without a URL but with a picture, the share is an image, and false selects the chat
        // scene.
        AppHelper.share("", "", "", img, false, "wx");
        SendMessageToWX.Req image = wx.last();
        assertTrue(image.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneSession, image.scene);

        AppHelper.share("", "", "Hello", "", false, "wx");
        assertEquals("Hello", ((WXTextObject) ((SendMessageToWX.Req) wx.last()).message.mediaObject).text);

        // The mini-program type is passed as a string and expected back as the int 2.
        assertTrue(AppHelper.launchMiniProgram("gh_123", "pages/index", "2"));
        WXLaunchMiniProgram.Req mini = wx.last();
        assertEquals("gh_123", mini.userName);
        assertEquals(2, mini.miniprogramType);
    }

    @Test
    public void cameraPhotoIsSharedWhenTheCameraAnswers() throws Exception {
        AppActivity app = Shell.launch();
        Recorder wx = weChat();
        String dir = app.getFilesDir() + "/shots";
        AppHelper.sharePhoto(dir, "shot.jpg", "", true, "wx");
        // The share first asks the camera for a picture, with an output URI from the app's
        // FileProvider.
        Intent camera = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.pridanex.play2math.fileProvider", out.getAuthority());
        // Writes the file where the camera would have saved it before reporting RESULT_OK.
        picture(app, "shots/shot.jpg", 640, 480);
        shadowOf(app).receiveResult(camera, Activity.RESULT_OK, null);
        SendMessageToWX.Req req = wx.last();
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        // a cancelled camera shares nothing, though the last photo is still there
        AppHelper.sharePhoto(dir, "shot.jpg", "", true, "wx");
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Only the first photo's request was sent, so a cancelled capture adds nothing.
        assertEquals(1, wx.sent.size());
    }

    @Test
    public void weChatResponseGoesToTheJsAndTheEntryCloses() throws Exception {
        Shell.launch();
        WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
        // The entry activity is expected to finish as soon as it is set up.
        assertTrue(entry.isFinishing());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        // onResp is called directly; code 0 is expected to report true and -2 to report false.
        entry.onResp(resp);
        Shell.await("window.onShareCallback('weixin',true)");
        resp.errCode = -2;
        entry.onResp(resp);
        Shell.await("window.onShareCallback('weixin',false)");
    }
}
