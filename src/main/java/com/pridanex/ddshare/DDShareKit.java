/*
 * Static wrapper around one IDDShareApi for the Cocos2d-x game. init stores the app id and the
 * script callback name and creates the API on the Cocos2dxHelper activity. It must run before the
 * query and send methods, which all call through mddShareApi. Each send method wraps text, a web
 * page or an image in a DDMediaMessage inside a SendMessageToDD.Req, then sends it with either
 * sendReqToDing or sendReq. Responses return through BaseDDShareActivity to onResp, which reports
 * them to script.
 */
package com.pridanex.ddshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.ShareConstant;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.android.dingtalk.share.ddsharemodule.plugin.SignatureCheck;
import com.pridanex.AppHelper;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

/**
 * 在需要使用分享功能时，调用init 方法进行初始化
 */
public class DDShareKit {
    public static final String LOG_FLAG = "DDShareKit";
    private static IDDShareApi mddShareApi;
    /**
     * APP_ID is read by BaseDDShareActivity when it builds its own API and by
     * checkShareToDingDingValid. CALL_BACK_FUNC is the name of the global script function that
     * onResp invokes.
     */
    public static String APP_ID = "";
    public static String CALL_BACK_FUNC = "";

    public static void init(final String appid, final String callBackFunc) {
        APP_ID = appid;
        CALL_BACK_FUNC = callBackFunc;
        mddShareApi = DDShareApiFactory.createDDShareApi(Cocos2dxHelper.getActivity(), appid, true);
    }

    public static boolean isDDAppInstalled() {
        return mddShareApi.isDDAppInstalled();
    }

    public static boolean isDDSupportAPI() {
        return mddShareApi.isDDSupportAPI();
    }

    public static boolean isDDSupportDingAPI() {
        return mddShareApi.isDDSupportDingAPI();
    }

    public static int getDDSupportAPI() {
        return mddShareApi.getDDSupportAPI();
    }

    public static boolean registerApp(final String appid) {
        return mddShareApi.registerApp(appid);
    }

    public static void unregisterApp() {
        mddShareApi.unregisterApp();
    }

    public static boolean openDDApp() {
        return mddShareApi.openDDApp();
    }

    public static void sendTextMessage(final String theText, final boolean sendToDDServer) {
        //初始化一个DDTextMessage
        DDTextMessage textObject = new DDTextMessage();
        //发送内容
        textObject.mText = theText;
        //构造一个mMediaObject对象
        DDMediaMessage msg = new DDMediaMessage();
        msg.mMediaObject = textObject;
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = msg;
        // sendToDDServer picks sendReqToDing over sendReq, and the same choice ends every send
        // method.
        if (sendToDDServer) {
            mddShareApi.sendReqToDing(req);
        } else {
            mddShareApi.sendReq(req);
        }
    }


    public static void sendWebPageMessage(final String url, final String title, final String description, final String thumbPathOrUri, final boolean sendToDDServer) {
        DDWebpageMessage webpageObject = new DDWebpageMessage();
        //设置跳转的网页地址
        webpageObject.mUrl = url;
        DDMediaMessage msg = new DDMediaMessage();
        msg.mMediaObject = webpageObject;
        //标题
        msg.mTitle = title;
        //描述
        msg.mContent = description;
        String regex="^(http|https|ftp|rtsp|mms)?://.*";
        boolean isHttp = thumbPathOrUri != null && thumbPathOrUri.matches(regex);
        // 缩略图
        if (thumbPathOrUri != null && thumbPathOrUri.replaceAll(" ", "").length() != 0) {
            // uri 或http字符串
            if (isHttp) {
                msg.mThumbUrl = thumbPathOrUri;
            } else {// 本地路径
                Bitmap bmp = BitmapFactory.decodeFile(thumbPathOrUri);
                // A thumbnail that can't be read is left out; the page is shared without it.
                if (bmp != null) {
                    int originWidth = bmp.getWidth();
                    int originHeight = bmp.getHeight();
                    if (originWidth <= 128 && originHeight <= 128) {
                        msg.setThumbImage(bmp);
                    } else {
                        // Scales the longer side down to 128 and keeps the aspect ratio. For
                        // example, 512x256 gives a scale of 0.25 and a 128x64 thumbnail; images of
                        // 128x128 or less are used as they are.
                        int max = originWidth > originHeight ? originWidth : originHeight;
                        float scale = ((float) 128) / max;
                        int width = (int) (scale * originWidth);
                        int height = (int) (scale * originHeight);
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, width, height, true);
                        msg.setThumbImage(thumbBmp);
                        thumbBmp.recycle();
                    }
                    bmp.recycle();
                }
            }
        }

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = msg;
        if (sendToDDServer) {
            mddShareApi.sendReqToDing(req);
        } else {
            mddShareApi.sendReq(req);
        }

    }

    public static void sendImage(final String imagePathOrUri, final boolean sendToDDServer) {

        //初始化一个DDImageMessage
        DDImageMessage dd_image = null;
        String regex="^(http|https|ftp|rtsp|mms)?://.*";
        // A remote image is sent by URL. A local path must exist as a file; otherwise the method
        // logs and returns without sending anything.
        boolean isHttp = imagePathOrUri.matches(regex);

        if (isHttp) {// 网络图片
            dd_image = new DDImageMessage();
            dd_image.mImageUrl = imagePathOrUri;
        } else {
            File file = new File(imagePathOrUri);
            if (!file.exists()) {
                Log.d(LOG_FLAG, "没有找到要分享的文件");
                return;
            }
            dd_image = new DDImageMessage();
            // 通过FileProvider创建一个content类型的Uri
            // The authority is the package name plus ".fileProvider" and must match the provider
            // declared for this package.
            dd_image.mImageUri = FileProvider.getUriForFile(Cocos2dxHelper.getActivity(), Cocos2dxHelper.getActivity().getPackageName() + ".fileProvider", file);
        }

        //构造一个mMediaObject对象
        DDMediaMessage msg = new DDMediaMessage();
        msg.mMediaObject = dd_image;

        //构造一个Req
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = msg;

        if (sendToDDServer) {
            mddShareApi.sendReqToDing(req);
        } else {
            mddShareApi.sendReq(req);
        }
    }

    /**
     * Runs three checks in order and returns false at the first mismatch, logging it: the package
     * name against a fixed name, APP_ID against a fixed id, then the MD5 signature from
     * SignatureCheck against a fixed value. It never touches mddShareApi, but it reads the APP_ID
     * set by init.
     */
    public static boolean checkShareToDingDingValid() {
        Activity activity = Cocos2dxHelper.getActivity();
        String app_id = "com.pridanex.ddschool";
        if (!TextUtils.equals(app_id, activity.getPackageName())) {
            Log.d(LOG_FLAG, "PP_ID 包名与线上申请的不匹配:" + APP_ID);
            return false;
        }

        String genAppID = "YOUR_DD_APP_ID";
        if (!TextUtils.equals(genAppID, APP_ID)) {
            Log.d(LOG_FLAG, "PP_ID 与生成的不匹配:" + APP_ID);
            return false;
        }

        String md5Str = SignatureCheck.getMD5Signature(activity, activity.getPackageName());
        if (!TextUtils.equals("YOUR_APP_SIGNATURE_MD5", md5Str)) {
            Log.d(LOG_FLAG, "签名与线上生成的不符:" + md5Str);
            return false;
        }

        return true;
    }

    public static void onResp(final BaseResp resp) {
        int errorCode = resp.mErrCode;
        Log.d("lzc", "errorCode==========>" + errorCode);
        Log.d("lzc", "errMsg==========>" + resp.mErrStr);

        // 授权登录响应
        if (resp.getType() == ShareConstant.COMMAND_SENDAUTH_V2 && resp instanceof SendAuth.Resp) {
            SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
            AppHelper.callJsFun("if(" + CALL_BACK_FUNC + "!=null){" + CALL_BACK_FUNC + "('auth'," + errorCode + ",{code:" + JSONObject.quote(sendAuthResp.code) + ",state:" + JSONObject.quote(sendAuthResp.state) + "})}");
        } else {
            // Every other response, including share results, passes only 'share' and the error
            // code. With CALL_BACK_FUNC "onDD" and error 0, the script run is
            // if(onDD!=null){onDD('share',0)}.
            AppHelper.callJsFun("if(" + CALL_BACK_FUNC + "!=null){" + CALL_BACK_FUNC + "('share'," + errorCode + ")}");
        }
    }
}
