/*
 * Wraps the WeChat open SDK behind one lazily created instance. Web, image, text, photo and
 * mini-program shares all build an SDK request and pass it through sendReq, which returns false
 * until init has created the API. Shares whose picture is an http(s) URL load and send on a new
 * thread, while local files are handled on the caller's thread. The camera path is split:
 * sendPhotoToWeixin records the target file and the timeline choice, and the activity result for
 * CAMERA_REQUEST_CODE finds the photo later through photoFile.
 */
package com.pridanex.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.pridanex.AppHelper;
import com.pridanex.qrcode.decoding.BitmapUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Shares to WeChat through its open SDK; init must run first with the app's WeChat id.
 */
public class ShareKit {
    public static final int CAMERA_REQUEST_CODE = 257;
    /** WeChat's limit for a thumbnail, in bytes. */
    public static final int THUMB_MAX_BYTES = 32 * 1024;
    public static final int THUMB_SIZE = 150;

    /**
     * Static so that it outlives the camera round trip and can be read when the result arrives.
     */
    public static boolean isTimeline = false;
    private static volatile ShareKit instance;

    public String wxappId = "";
    private IWXAPI api;
    /**
     * Package-private so that CameraUtil can find the photo after the camera returns.
     */
    File photoFile;

    public static ShareKit getInstance() {
        if (instance == null) {
            instance = new ShareKit();
        }
        return instance;
    }

    public void init(String wxAppId) {
        this.wxappId = wxAppId;
        api = WXAPIFactory.createWXAPI(Cocos2dxHelper.getActivity(), wxAppId, true);
        api.registerApp(wxAppId);
    }

    public boolean isAvailable() {
        return api != null && api.isWXAppInstalled();
    }

    private boolean send(WXMediaMessage msg, String type, boolean timeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The type prefix plus a timestamp makes each transaction name distinct.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return sendReq(req);
    }

    private boolean sendReq(BaseReq req) {
        // Logs the outcome in both cases; false means no API yet or a rejected request.
        boolean sent = api != null && api.sendReq(req);
        Log.d(AppHelper.appTag, "wx sendReq " + req.getClass().getSimpleName() + ": " + sent);
        return sent;
    }

    private static boolean isHttp(String pathOrUrl) {
        return pathOrUrl != null && pathOrUrl.matches("^(http|https)://.*");
    }

    /** A local file or a downloaded picture; null when neither can be read. */
    private static Bitmap loadBitmap(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.equals("")) return null;
        if (!isHttp(pathOrUrl)) return BitmapFactory.decodeFile(pathOrUrl);
        try (InputStream in = new URL(pathOrUrl).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.d(AppHelper.appTag, "wx share: can't load " + pathOrUrl + " " + e);
            return null;
        }
    }

    /** A JPEG within WeChat's thumbnail limit: at most THUMB_SIZE a side, lowering quality as needed. */
    static byte[] thumbData(Bitmap bmp) {
        Bitmap thumb = BitmapUtils.getInstance().scaleBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality steps down 90, 80, … 10 until the JPEG is at most 32 KB; a 40 KB result at 90
        // leads to a try at 80. After the try at 10, the last bytes are returned even if they are
        // still too large.
        int quality = 90;
        do {
            out.reset();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        } while (out.size() > THUMB_MAX_BYTES && quality > 0);
        return out.toByteArray();
    }

    /** Work that may download runs off the UI thread. */
    private static void run(String pathOrUrl, Runnable work) {
        // The whole lambda, including send, runs on that new thread, so a URL download never
        // blocks the caller.
        if (isHttp(pathOrUrl)) new Thread(work).start();
        else work.run();
    }

    public void sendWebToWeixin(final String url, final String title, final String text, final String imgPathOrUrl, final boolean isTimeline) {
        run(imgPathOrUrl, () -> {
            WXWebpageObject web = new WXWebpageObject();
            web.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(web);
            msg.title = title;
            msg.description = text;
            Bitmap bmp = loadBitmap(imgPathOrUrl);
            // A missing picture still sends the link, just without a thumbnail.
            if (bmp != null) msg.thumbData = thumbData(bmp);
            send(msg, "webpage", isTimeline);
        });
    }

    public void sendImgToWeixin(final String imgPathOrUrl, final boolean isTimeline) {
        run(imgPathOrUrl, () -> {
            Bitmap bmp = loadBitmap(imgPathOrUrl);
            if (bmp == null) {
                Log.d(AppHelper.appTag, "wx share: no image at " + imgPathOrUrl);
                // Without a bitmap nothing is sent, and the caller is not told.
                return;
            }
            WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
            msg.thumbData = thumbData(bmp);
            send(msg, "img", isTimeline);
        });
    }

    public void sendTextToWeixin(String text, boolean isTimeline) {
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage(textObject);
        msg.description = text;
        send(msg, "text", isTimeline);
    }

    /**
     * Opens the camera to take the photo into savePath/saveName; the activity's result for
     * CAMERA_REQUEST_CODE shares it.
     */
    public void sendPhotoToWeixin(String savePath, String saveName, boolean isTimeline) {
        ShareKit.isTimeline = isTimeline;
        Activity activity = Cocos2dxHelper.getActivity();
        File dir = new File(savePath);
        dir.mkdirs();
        photoFile = new File(dir, saveName);
        // FileProvider's URI with write permission lets the camera app write into this app's
        // folder.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * type is the mini program's kind: 0 release, 1 test, 2 preview.
     */
    public boolean launchMiniProgram(String targetWxId, String targetPath, String type) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = targetWxId;
        req.path = targetPath;
        try {
            req.miniprogramType = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            // A type that is not a number falls back to a release build.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }
        return sendReq(req);
    }
}
