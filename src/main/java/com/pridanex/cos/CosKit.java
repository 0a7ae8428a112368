/*
 * Bridges a Cocos2d-x game's JavaScript layer to a cloud object storage SDK so it can upload local
 * files and check uploaded objects. Static JS hook methods delegate to a lazily created singleton.
 * initTmpKey stores temporary credentials and builds the service, and the service later calls
 * ServerCredentialProvider to read those same credentials back from the singleton. Uploads and
 * queries run asynchronously in the SDK, and every outcome returns to JavaScript through
 * onCallback as a Base64-encoded JSON payload passed to cosKit.nativeCall. A shared status flag
 * marks an upload as running, and cancel clears it so that late progress and success events are
 * dropped.
 */
package com.pridanex.cos;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.pridanex.AppHelper;
import com.pridanex.CocosBaseActivity;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class CosKit {
    private static final String TAG = "TENCENT_COS";
    /**
     * Single shared instance, created on the first getInstance call. ServerCredentialProvider also
     * reaches the credentials through it.
     */
    private static volatile CosKit _instance;

    /**
     * Upload state, always one of the UploadingStatus values. Calls from JavaScript and SDK
     * callbacks write it, and the upload listeners read it to drop events after a cancel or
     * failure.
     */
    private int mStatus = 0;

    /**
     * Constants for mStatus; only these two states are used.
     */
    public class UploadingStatus{
        public static final int STATUS_IDLE = 0;
        public static final int STATUS_UPLOADING = 1;
    }

    private int GetStatus(){
        return mStatus;
    }   // GetStatus

    private void SetStatus(int status){
        mStatus = status;
    }   // SetStatus



    /**
     * Temporary credential set plus region. setTmpKeyInfo or getTempKey fill it, and initService
     * and ServerCredentialProvider read it. Fields stay null or zero until one of those runs.
     */
    public class TmpKeyInfo{
        public String tmpSecretId;
        public String tmpSecretKey;
        public String sessionToken;
        public long startTime;
        public long expiredTime;
        public String region;
    }   // TmpKeyInfo

    private Context context;
    private CosXmlService cosXmlService;
    private TmpKeyInfo tmpKeyInfo;

    /**
     * Only keeps the context and an empty credential holder; the storage service is not created
     * until initService.
     */
    public CosKit(Context cxt){
        this.context = cxt;
        this.tmpKeyInfo = new TmpKeyInfo();
    }   // CosKit init

    /**
     * Builds the instance from the current Cocos2d-x activity, which must be a CocosBaseActivity
     * or the cast throws ClassCastException. FileUtils.initProvider runs once, alongside the first
     * creation.
     */
    public static CosKit getInstance(){
        if(_instance == null){
            CocosBaseActivity activity = (CocosBaseActivity) Cocos2dxHelper.getActivity();
            _instance = new CosKit(activity);

            FileUtils.initProvider();
        }   // if
        return _instance;
    }   // getInstance

    /**
     * Sets a global flag in the JavaScript context so scripts can detect this native bridge; a
     * failure is only logged.
     */
    public void init_environment(){
        try {
            String strJs = "window._pridanex_cos_version = 1;";
            AppHelper.callJsFun(strJs);
        }catch (Exception e){
            Log.e(TAG, "CosKit init_environment error: "+e.toString());
        }
    }   // init_environment

    /**
     * Sole channel back to JavaScript. Any positive error code also resets the status to idle. The
     * JSON is Base64-encoded without line wrapping, so quotes or newlines in the message cannot
     * break the string literal in the generated script. msg and data are left out when null or
     * empty; for example, error 0 with data {"type":"uploading","percent":25} sends
     * {"error":0,"data":{...}}.
     */
    public void onCallback(int error, final String msg, JSONObject data){
        if(error > 0){
            SetStatus(UploadingStatus.STATUS_IDLE);
        }   // if

        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error", error);
            if(msg != null && msg.length() > 0) {
                jsonObject.put("msg", msg);
            }
            if(data != null && data.length() > 0) {
                jsonObject.put("data", data);
            }
            String strEncData = new String(Base64.encode(jsonObject.toString().getBytes(), Base64.NO_WRAP));
            String strJs = "cosKit.nativeCall(\"" + strEncData + "\")";
            AppHelper.callJsFun(strJs);
        }catch (Exception e){
            Log.e(TAG, "CosKit onCallback error: "+e.toString());
        }
    }   // onCallback
    ///////////////////////////////////////////////////////////////////////////
    // External Interface
    ///////////////////////////////////////////////////////////////////////////
    public void setTmpKeyInfo(final String tmpSecretId, final String tmpSecretKey,
                              final String sessionToken, final String startTime,
                              final String expiredTime, final String region){
        this.tmpKeyInfo.tmpSecretId = tmpSecretId;
        this.tmpKeyInfo.tmpSecretKey = tmpSecretKey;
        this.tmpKeyInfo.sessionToken = sessionToken;
        // Long.parseLong throws NumberFormatException on null or non-numeric text. The id, key and
        // token above are already stored by then, and initTmpKey stops before initService.
        this.tmpKeyInfo.startTime = Long.parseLong(startTime);
        this.tmpKeyInfo.expiredTime = Long.parseLong(expiredTime);
        this.tmpKeyInfo.region = region;
    }   // setTmpKeyInfo

    public TmpKeyInfo getTmpKeyInfo(){
        return this.tmpKeyInfo;
    }   // getTmpKeyInfo

    // 上传本地文件至服务器
    public void uploadFile(final String filePath, final String filename, final String bucket){
        // Requires initService to have created cosXmlService; otherwise putObjectAsync throws and
        // the catch below reports a network error. A missing local file is reported before the
        // status is touched.
        File file = new File(filePath);
        Log.v(TAG, "CosKit uploadFile fileExist: "+file.exists()+" path: "+file.getPath());
        if(!file.exists()) {
            onCallback(1, "文件不存在！", null);
            return;
        }   // if

        try {
            // The status is set before the request is built, so the listeners see an active upload
            // from the first event on.
            SetStatus(UploadingStatus.STATUS_UPLOADING);

            // Uploads the local file at filePath as the object key filename in bucket.
            PutObjectRequest putObjectRequest = new PutObjectRequest(bucket, filename, filePath);
            putObjectRequest.setProgressListener(new CosXmlProgressListener() {
                @Override
                public void onProgress(long progress, long max) {
                    // Ignores progress once cancel or a failure has reset the status to idle.
                    if(GetStatus() != UploadingStatus.STATUS_UPLOADING){
                        return;
                    }   // if

                    Log.v(TAG, "CosKit uploadFile onProgress: " + progress + "/" + max);
                    try{
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "uploading");
                        // The percentage uses long arithmetic before the cast; for example, 512 of
                        // 2048 bytes gives 51200/2048 = 25. A max of 0 makes the division throw,
                        // and the catch then reports failure.
                        jsonObject.put("percent", (int)(progress * 100 / max));
                        onCallback(0, null, jsonObject);
                    }catch(Exception e){
                        Log.w(TAG, "CosKit uploadFile error: "+e.toString());
                        onCallback(1, "网络异常！", null);
                    }
                }   // onProgress
            });

            cosXmlService.putObjectAsync(putObjectRequest, new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    PutObjectResult putObjectResult = (PutObjectResult)result;
                    // A success that arrives after cancel is dropped without any callback.
                    if(GetStatus() != UploadingStatus.STATUS_UPLOADING){
                        return;
                    }   // if

                    // 成功
                    Log.v(TAG, "CosKit uploadFile result: " + putObjectResult.eTag);

                    // The status goes back to idle before reporting, so any later progress event
                    // for this request is ignored.
                    SetStatus(UploadingStatus.STATUS_IDLE);

                    try{
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "complete");
                        jsonObject.put("percent", 100);
                        onCallback(0, null, jsonObject);
                    }catch(Exception e){
                        Log.w(TAG, "CosKit uploadFile error: "+e.toString());
                        onCallback(1, "网络异常！", null);
                    }
                }   // onSuccess

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                    // Every failure resets the status and reports the same generic message to
                    // JavaScript, whether the SDK raised a client or a service exception.
                    SetStatus(UploadingStatus.STATUS_IDLE);
                    if(exception != null){
                        exception.printStackTrace();
                        onCallback(1, "网络异常！", null);
                    }else {
                        serviceException.printStackTrace();
                        onCallback(1, "网络异常！", null);
                    }
                }   // onFail
            });
        }catch (Exception e){
            e.printStackTrace();
            onCallback(1, "网络异常！", null);
        }
    }   // uploadFile

    /**
     * Fetches temporary credentials with an HTTP GET on a new thread and writes them into
     * tmpKeyInfo. It returns at once, sends nothing to JavaScript and does not rebuild the
     * service, so the new region applies only after another initService call. Errors are only
     * printed, and fields written before the error keep their new values.
     */
    public void getTempKey() {
        Log.v(TAG, "CosKit getTempKey: start");
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;

                try {
                    URL url = new URL("https://203.0.113.10:3000/sts");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // The connect step and the read step each give up after 5000 ms, so an
                    // unreachable host ends the thread instead of blocking it indefinitely.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }   // while
                    Log.v(TAG, "CosKit getTempKey: response received");
                    // 解析数据
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONObject jsonCredentials = jsonObject.getJSONObject("credentials");
                    tmpKeyInfo.startTime = jsonObject.getInt("startTime");
                    tmpKeyInfo.expiredTime = jsonObject.getInt("expiredTime");
                    tmpKeyInfo.sessionToken = jsonCredentials.getString("sessionToken");
                    tmpKeyInfo.tmpSecretId = jsonCredentials.getString("tmpSecretId");
                    tmpKeyInfo.tmpSecretKey = jsonCredentials.getString("tmpSecretKey");
                    // The region is fixed here instead of being read from the response.
                    tmpKeyInfo.region = "ap-shanghai";
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the reader and the connection on every path, including after a parse
                    // failure.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }   // if
                    if (connection != null) {
                        connection.disconnect();
                    }   // if
                }   // try..catch..finally
            }   // run
        });
        thread.start();
    }   // getTempKey

    /**
     * Builds the HTTPS service for the region stored at call time. The credential provider is
     * handed over instead of the keys, so keys can change later without a rebuild, but a new
     * region needs another initService call.
     */
    public void initService(){
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(tmpKeyInfo.region)
                .isHttps(true)
                .builder();

        Log.v(TAG, "CosKit initService tmpSecretId: "+tmpKeyInfo.tmpSecretId+" region: "+tmpKeyInfo.region);
        // Replaces the context passed to the constructor with the current Cocos2d-x context.
        this.context = Cocos2dxActivity.getContext();
        this.cosXmlService = new CosXmlService(this.context, serviceConfig, new ServerCredentialProvider());
    }

    /**
     * Sends a HEAD request, so only metadata comes back, and reports the object's ETag.
     * initService must have run first.
     */
    public void queryFile(final String filename, final String bucket){
        HeadObjectRequest headObjectRequest = new HeadObjectRequest(bucket, filename);

        this.cosXmlService.headObjectAsync(headObjectRequest, new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest cosXmlRequest, CosXmlResult cosXmlResult) {
                HeadObjectResult headObjectResult = (HeadObjectResult) cosXmlResult;
                // header中包含文件的基础信息
                Log.v(TAG, "CosKit queryFile result: "+cosXmlResult.printResult() + " " + headObjectResult.headers.get("etag")+" " + headObjectResult.headers.toString());

                try{
                    // ETag header values are quoted; for example, "\"abc123\"" becomes abc123. A
                    // missing etag header throws, and the catch reports it as a network error.
                    String etag = headObjectResult.headers.get("etag").get(0).replace("\"", "");

                    JSONObject jsonData = new JSONObject();
                    jsonData.put("type", "complete");
                    jsonData.put("msg", "query file success! etag: "+ etag);
                    jsonData.put("etag", etag);
                    onCallback(0, null, jsonData);
                }catch(Exception e){
                    Log.w(TAG, "CosKit queryFile error: "+e.toString());
                    onCallback(1, "网络异常！", null);
                }
            }   // onSuccess

            @Override
            public void onFail(CosXmlRequest cosXmlRequest, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                // Both exception kinds produce the same message. The error code 1 passed to
                // onCallback also resets the upload status to idle, even though this is a query.
                if (clientException != null) {
                    Log.v(TAG, "CosKit queryFile failed clientException errorCode: "+clientException.errorCode+" msg: "+clientException.toString());
                    clientException.printStackTrace();
                    onCallback(1, "网络异常！", null);
                } else {
                    Log.v(TAG, "CosKit queryFile failed serviceException errorCode: "+serviceException.getMessage());
                    serviceException.printStackTrace();
                    onCallback(1, "网络异常！", null);
                }
            }   // onFail
        });
    }   // queryFile

    /**
     * Idle is set first, so progress and success events of the requests being cancelled are
     * ignored. cancelAll then stops the service's pending requests, both uploads and queries.
     * Before initService, the null check leaves only the status change.
     */
    public void cancel() {
        Log.d(TAG, "CosKit.cancel");
        try{
            this.SetStatus(UploadingStatus.STATUS_IDLE);
            if(this.cosXmlService != null) {
                this.cosXmlService.cancelAll();
            }   // if
        }catch (Exception e){
            e.printStackTrace();
            onCallback(1, "未知错误", null);
        }   // try
    }   // cancel

    ///////////////////////////////////////////////////////////////////////////
    // JS Hook Interface
    ///////////////////////////////////////////////////////////////////////////
    public static void initTmpKey(final String tmpSecretId, final String tmpSecretKey,
                                  final String sessionToken, final String startTime,
                                  final String expiredTime, final String region){
        // JavaScript entry point. It stores the keys first and then builds the service, because
        // initService reads the region from the stored keys.
        Log.v(TAG, "CosKit initTmpKey tmpSecretId: "+tmpSecretId+" startTime: "+startTime);
        getInstance().setTmpKeyInfo(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime, region);
        getInstance().initService();
    }   // initTmpKey

    /**
     * The region argument is unused; the service region comes from initTmpKey.
     */
    public static void uploadFile(final String filePath, final String filename, final String bucket, final String region){
        getInstance().uploadFile(filePath, filename, bucket);
    }   // uploadFile

    /**
     * The region argument is unused here as well.
     */
    public static void queryFile(final String filename, final String bucket, final String region){
        getInstance().queryFile(filename, bucket);
    }   // queryFile

    /**
     * Cancels FFmpegKit work as well as every storage request.
     */
    public static void cancel_task() {
        Log.d(TAG, "CosKit cancel_task");

        FFmpegKit.getInstance().cancel();
        getInstance().cancel();
    }   // cancel_task

    /**
     * Delegates entirely to FFmpegKit.
     */
    public static void initCacheConfig(boolean use_default_dir){
        FFmpegKit.getInstance().initCacheConfig(use_default_dir);
    }   // initCacheConfig

    /**
     * The SDK calls this whenever it needs credentials. It reads the singleton's current
     * tmpKeyInfo on each call, so values set later by setTmpKeyInfo or getTempKey are used on the
     * next fetch.
     */
    public static class ServerCredentialProvider extends BasicLifecycleCredentialProvider {
        // 返回已设置的临时密钥
        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            TmpKeyInfo tmpKeyInfo = CosKit.getInstance().getTmpKeyInfo();
            Log.v(TAG, "CosKit SessionQCloudCredentials tmpSecretId: "+tmpKeyInfo.tmpSecretId);
            return new SessionQCloudCredentials(tmpKeyInfo.tmpSecretId,
                    tmpKeyInfo.tmpSecretKey,
                    tmpKeyInfo.sessionToken,
                    tmpKeyInfo.startTime,
                    tmpKeyInfo.expiredTime
            );
        }
    }   // ServerCredentialProvider
}   // CosKit
