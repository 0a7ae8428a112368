/*
 * Gets the device OAID from the MdidSdkHelper SDK, which needs a certificate first, and keeps both
 * the certificate and the OAID in the app's SharedPreferences. initCert looks for a certificate in
 * the stored preferences, then in the asset at certLocalPath, then by a POST to certUrl through
 * EasyHttp, and hands the first one found to AppIdsUpdater.onCertInited. getDeviceIds takes such a
 * certificate and initialises the SDK. onSupport is then called, either by the SDK or directly for
 * unsupported results; it filters the OAID, stores it and reports it through onIdsValid. When the
 * SDK rejects a certificate that did not come from the server, one fresh certificate is fetched
 * and tried.
 */
package com.pridanex.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;
import com.pridanex.AppHelper;
import com.pridanex.CocosBaseActivity;
import com.pridanex.net.EasyHttp;
import com.pridanex.net.ReqCallBack;
import com.pridanex.net.RspData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.cocos2dx.lib.Cocos2dxHelper;

/**移动安全联盟 SDK 封装oaid接口*/
public class OAIDHelper implements IIdentifierListener {

    /**
     * Becomes true once MdidSdkHelper.InitCert succeeds. After that, getDeviceIds skips InitCert,
     * and initCert reports an empty certificate straight away.
     */
    private boolean isCertInit = false;
    private static volatile OAIDHelper  instance;
    /**
     * The listener from the latest initCert call. onSupport reports only to this field, even when
     * ids come from the retry started in getDeviceIds.
     */
    private AppIdsUpdater appIdsUpdater;
    /**
     * Compared with the SDK's version code in the constructor; a mismatch only logs a warning.
     */
    final public static int HELPER_VERSION_CODE = 20220420;
    final public static String TAG = "OAIDHelper";
    /**
     * Passed to InitSdk as its logging flag.
     */
    public boolean isSDKLogOn = true;

    public String cachedCertFileName = "oaid.cert.pem";
    /**
     * Set to "cache", "assets" or "server" by the step that supplied the certificate; getDeviceIds
     * reads it to decide whether a rejected certificate gets a server retry.
     */
    public String certFromType = "";

    /** 证书的本地文件路径 */
    private String certLocalPath = "";
    /** 以http請求获取证书的路径*/
    private String certUrl = "";
    /** 获取证书的app_id*/
    private String app_id = "";

    /**SDK返回的oaid*/
    private String OAID = "";
    /**
     * VAID and AAID are written only by onSupport.
     */
    private String VAID = "";
    private String AAID = "";

    public OAIDHelper(){

        if(MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE ){
            Log.w(TAG ,"SDK version not match.");
        }
        try {
            // Catching Error rather than Exception keeps a linkage failure in the SDK from ending
            // construction; the timeout is in milliseconds.
            MdidSdkHelper.setGlobalTimeout(5000);
        }catch (Error error){
            error.printStackTrace();
        }
    }

    /**
     * Created lazily on the first call and shared after that.
     */
    public static OAIDHelper getInstance(){
        if(instance == null) {
            instance = new OAIDHelper();
        }
        return instance;
    }

    /**
     * 设置OAID客户端服务器
     * @param certLocalPath 证书的本地文件路径
     * @param certUrl 以http請求获取证书的路径
     * @param app_id 获取证书的app_id
     * */
    public void setConfig(String certLocalPath,String certUrl,String app_id){
        // The asset path and server URL are read by initCert and by the retry in getDeviceIds, so
        // they must be set before either runs.
        this.certLocalPath = certLocalPath;
        this.certUrl = certUrl;
        this.app_id = app_id;
    }

    public String getOAID(){
        // With nothing in memory, reloads the cached value through Cocos2dxHelper's activity; this
        // gives "" when nothing has been stored.
        if(OAID.isEmpty()){
            getCachedOAID(Cocos2dxHelper.getActivity());
        }
        return OAID;
    }

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
        void onCertInited(String oaidcert);
    }


    /**
     * 初始化证书
     */
    public void initCert(Context cxt, AppIdsUpdater appIdsUpdater){

        // Stored before the early returns, so a later onSupport reports to this listener.
        this.appIdsUpdater = appIdsUpdater;

        if(this.isCertInit){
            this.appIdsUpdater.onCertInited("");
            return;
        }

        /**1.本地储存证书*/
        String certStr = getDataFromShare(cxt, "oaid_certstr");
        // getDataFromShare returns "" for a missing key, so an empty value means no cached
        // certificate.
        if (!certStr.equals("")) {
            certFromType = "cache";
            this.appIdsUpdater.onCertInited(certStr);
            return;
        }

        /**2.apk资源证书*/
        certStr = loadPemFromAssetFile(cxt, this.certLocalPath);
        if (!certStr.equals("")) {
            certFromType = "assets";
            this.appIdsUpdater.onCertInited(certStr);
            return;
        }

        /**3.服务器获取证书*/
        this.fetchPemFromServer(cxt, this.certUrl, app_id, appIdsUpdater);


    }

    /**
     * 获取设备ID
     * */
    public void getDeviceIds(Context cxt,String certStr,final boolean isGoidBack,final boolean isGetVaid,final boolean isGetAaid){
        /**1.初始化证书*/
        if(!this.isCertInit){
            try {
                // A false result leaves isCertInit false, so the next call tries InitCert again.
                this.isCertInit = MdidSdkHelper.InitCert(cxt, certStr);
            }catch (Error error){
                error.printStackTrace();
            }
            if(!this.isCertInit){
                Log.w(TAG,"getDeviceIds: cert init failed");
            }
        }
        /**2.完成初始化并被执行*/
        int code = 0;
        Log.d(AppHelper.appTag,"start init sdk>>>>");
        try {
            // If InitSdk throws an Error, code stays 0 and reaches the unknown-code branch, which
            // only notifies JS.
            code= MdidSdkHelper.InitSdk(cxt,isSDKLogOn,isGoidBack,isGetVaid,isGetAaid,this);
        }catch (Error error){
            error.printStackTrace();
        }
        Log.d(AppHelper.appTag,"start init sdk done >>>>code:"+code);

        /**3.异常检测*/
        final IdSupplierImpl unsupportedIdSupplier = new IdSupplierImpl();
        // A certificate from the server is not retried. Any other source triggers a fetch, and the
        // callback either reports unsupported for an empty certificate or calls getDeviceIds again
        // with the new one. Because certFromType is now "server", a second rejection stops there.
        if (code == 1008616) {
            Log.w(TAG,"cert not init or check not pass");
            if(this.certFromType.equals("server")){
                this.onSupport(unsupportedIdSupplier);
            }else{
                fetchPemFromServer(cxt, this.certUrl, app_id, new AppIdsUpdater(){

                    public void onIdsValid(String oaid){
                        AppHelper.tellJsOAIDReady();
                    }
                    public void onCertInited(String certStr){
                        if(certStr.equals("")){
                            onSupport(unsupportedIdSupplier);
                        }else{
                            getDeviceIds(cxt,certStr,isGoidBack,isGetVaid,isGetAaid);
                        }
                    }
                });
            }

        } else if (code == 1008612) {
            Log.w(TAG,"device not supported");
            this.onSupport(unsupportedIdSupplier);
        }else if (code == 1008613) {
            Log.w(TAG,"failed to load config file");
            this.onSupport(unsupportedIdSupplier);
        }else if (code == 1008611) {
            Log.w(TAG,"manufacturer not supported");
            this.onSupport(unsupportedIdSupplier);
        }else if (code == 1008614) {
            // Neither the delayed nor the synchronous result calls onSupport here; both rely on
            // the SDK calling this registered listener.
            Log.i(TAG,"result delay (async)");
        } else if (code == 1008615) {
            Log.w(TAG,"sdk call error");
            this.onSupport(unsupportedIdSupplier);
        } else if (code == 1008610) {
            Log.i(TAG,"result ok (sync)");
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + code);
            // Unlike the logged failure codes, an unknown code only notifies JS and does not call
            // onSupport.
            AppHelper.tellJsOAIDReady();
        }
    }


    @Override //实现 IIdentifierListener 接口，获取回调，然后根据返回的数据来判断需要进行的使用
    public void onSupport(IdSupplier idSupplier){
        String oaid = "";

        // A null supplier or listener only notifies JS and leaves the stored OAID unchanged.
        if (idSupplier == null) {
            AppHelper.tellJsOAIDReady();
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }
        if (appIdsUpdater == null) {
            AppHelper.tellJsOAIDReady();
            Log.w(TAG, "onSupport: appIdsUpdater callbackListener is null");
            return; // we really need this callback
        }

        boolean isSupported = idSupplier.isSupported();
        boolean isLimited = idSupplier.isLimited();
        // Logged only; whether it is used depends on isSupported below.
        String oaidTmp = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();
        String supplierInfo = "";
        supplierInfo += "support: " + (isSupported ? "true" : "false") + "\n";
        supplierInfo += "limit: " + (isLimited ? "true" : "false") + "\n";
        supplierInfo += "OAID: " + oaidTmp + "\n";
        supplierInfo += "VAID: " + vaid + "\n";
        supplierInfo += "AAID: " + aaid + "\n";
        Log.d(TAG, "onSupport: ids: \n" + supplierInfo);

        Log.d(AppHelper.appTag,"oaid regex -------------------");
        if (!isSupported) {
            oaid = "";
        }else{
            oaid = oaidTmp;
        }
        if (isSupported && isLimited) {
            Log.d(AppHelper.appTag,"User maybe closed oaid at system settings.");
        }
        // Strips every 0, _, -, : and * character, so a placeholder such as
        // 00000000-0000-0000-0000-000000000000 becomes empty and is cleared, while any other
        // character keeps the value.
        if (oaid.replaceAll("0|_|-|:|\\*", "").equals("")) {
            Log.d(AppHelper.appTag,"oaid is invalid string:"+ oaid +" reset oaid to empty string.");
            oaid = "";
        }
        // The OAID is stored in memory and in preferences even when it is empty, so a later
        // getOAID can read an empty cached value.
        this.OAID = oaid;
        this.VAID = vaid;
        this.AAID = aaid;
        // Uses CocosBaseActivity's context rather than the context passed to getDeviceIds.
        saveData(CocosBaseActivity.getContext(), "oaid_cached_oaid", oaid);
        appIdsUpdater.onIdsValid(oaid);
    }
    /**
     * 获取本地缓存的oaid
     */
    public String getCachedOAID(Context context){
        // Overwrites the in-memory OAID with the stored value, or with "" when none is stored.
        this.OAID = getDataFromShare(context, "oaid_cached_oaid");
        return this.OAID;
    }

    /**
     * 本地文加载证书
     */
    public static String loadPemFromAssetFile(Context context, String assetsFileName) {
        // Lines are joined with '\n', so the result ends with a newline and CRLF endings become
        // LF. A missing asset or a read error gives "".
        try (InputStream is = context.getAssets().open(assetsFileName)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder resultBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                resultBuilder.append(line).append('\n');
            }
            return resultBuilder.toString();
        }catch (IOException e){
            Log.e(TAG , "loadPemFromAssetFile failed");
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 网络获取证书
     */
    public void fetchPemFromServer(final Context context, String url, String app_id, final AppIdsUpdater appCertUpdater){
        // Set before the request, so even a failed fetch counts as a server certificate for
        // getDeviceIds.
        this.certFromType = "server";
        Map<String,String> param = new HashMap<>();
        param.put("app_id",app_id );
        Log.d(AppHelper.appTag,"从服务端获得证书来帮助获得OAID");
        EasyHttp.getInstance().request(url, param, new ReqCallBack() {
            @Override
            public void onResp(RspData rspData, String rspStrData) {
                Log.d(AppHelper.appTag,"get cert from server:");
                Log.d(AppHelper.appTag,rspStrData);
                // errorCode above 0 covers EasyHttp's setup, encoding and read failures (1 to 3)
                // and any status from 400 up. On success the raw body is stored as the certificate
                // without parsing.
                if(rspData.errorCode() > 0 ){
                    appCertUpdater.onCertInited("");
                }else{
                    saveData(context, "oaid_certstr", rspStrData);
                    appCertUpdater.onCertInited(rspStrData);
                }
            }
        });
    }


    /**
     * 保存数据到SharedPreferences
     */
    public void saveData(Context context, String key, String value) {

        context.getPackageManager();
        // Both saveData and getDataFromShare use one private preferences file named after the
        // package; apply writes it in the background.
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).apply();

    }

    /**
     * 获取SharedPreferences中储存的数据
     */
    public String getDataFromShare(Context context, String key) {
        context.getPackageManager();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Sends the same form POST as EasyHttp with a fixed app_id, without following redirects and
     * with 10-second timeouts. The response is only logged: it is not returned or stored.
     */
    public void fetchPemFromServer1(Context context,  String url){
        Map<String,String> param = new HashMap<>();
        param.put("app_id","YOUR_APP_ID" );
        HttpsURLConnection conn = null;
        try {
            URL uurl = new URL(url);
            conn = (HttpsURLConnection) uurl.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setSSLSocketFactory(getDefaultSSLSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        StringBuffer paramsBuffer =new  StringBuffer();
        try {
            if(!param.isEmpty()){
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    paramsBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                }
            }
        }catch (Exception e){
        }
        // param always holds one entry here, so this removes the trailing "&" left by the loop.
        paramsBuffer.deleteCharAt(  paramsBuffer.length() - 1 );
        byte[] data = paramsBuffer.toString().getBytes();
        OutputStream outputStream = null;
        try {
            outputStream = conn.getOutputStream();
            if(data != null){
                outputStream.write(data);
                outputStream.flush();
            }
            outputStream.close();
        }catch (IOException e){
            Log.e("URLConnection exception",e.toString());
        }
        InputStream inputStream = null;
        try {
            // The response is always read from getInputStream, which throws for a status of 400 or
            // above, so such responses end at this catch.
            String contentEncoding = conn.getContentEncoding();
            if(contentEncoding != null) {
                if (contentEncoding.equalsIgnoreCase("gzip")){
                    inputStream = new GZIPInputStream(conn.getInputStream());
                }else if(contentEncoding.equalsIgnoreCase("deflate")){
                    inputStream = new InflaterInputStream(conn.getInputStream());
                }else{
                    inputStream = conn.getInputStream();
                }
            }else{
                inputStream = conn.getInputStream();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        String responseStr = "";
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if(inputStream != null){
                byte[] buf = new byte[1024];
                int len = 0;
                while((len = inputStream.read(buf)) != -1){
                    byteArrayOutputStream.write(buf,0,len);
                }
                responseStr = new String(byteArrayOutputStream.toByteArray(),"UTF-8");
                Log.d(AppHelper.appTag,"get http resp:" + responseStr);
                byteArrayOutputStream.flush();
                inputStream.close();
            }
        }catch (Exception e){
            return;
        } finally {
            conn.disconnect();
        }

    }

    /**
     * Same as EasyHttp's factory: a new TLS context on each call, using the default managers.
     */
    private synchronized SSLSocketFactory getDefaultSSLSocketFactory() {
        SSLContext context = null;
        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
