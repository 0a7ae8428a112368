/*
 * Sends a form-encoded POST over HTTPS and reports the result through a ReqCallBack, on the
 * calling thread, because request blocks until the whole response has been read. The request is
 * built first. The parameters are then written as the body. The response stream is chosen by
 * status code, unwrapped according to Content-Encoding and read fully as UTF-8 text. A failure
 * during setup, while encoding the parameters, or while opening or reading the response calls the
 * callback with error 1, 2 or 3 and an empty string. Otherwise the callback gets error 0 below
 * status 400, or else the status code and message, together with the body.
 */
package com.pridanex.net;

import android.util.Log;

import com.pridanex.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**http接口实例*/
public class EasyHttp {


    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static volatile EasyHttp instance;
    /**
     * Connect timeout in milliseconds, read on each request, so a change affects only later calls;
     * 6000 is six seconds.
     */
    public static  int connTime = 6000;
    /**
     * Read timeout in milliseconds for each read of the response; 60000 is one minute.
     */
    public static  int respTime = 60000;
    public static EasyHttp getInstance(){
        if(instance == null){
            instance = new EasyHttp();
        }

        return instance;
    }

    /**
     * Values are URL-encoded as UTF-8 but keys are appended as given; for example {"app_id":"a b"}
     * becomes the body app_id=a+b.
     */
    public void request(String urlStr, Map<String,String> param, ReqCallBack callBack){

        HttpsURLConnection conn = null;
        RspData rspData = new RspData();
        try {
            URL url = new URL(urlStr);
            // A URL that does not use https fails this cast, and the catch below reports it as
            // error 1.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(connTime);
            conn.setReadTimeout(respTime);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            // A fresh TLS context with the default key and trust managers; if that factory is
            // null, the setter throws and the request ends with error 1.
            conn.setSSLSocketFactory(getDefaultSSLSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
            rspData.setErrorCode(1);
            callBack.onResp(rspData,"");
            return;
        }
        StringBuffer paramsBuffer =new  StringBuffer();

        try {
            if(param != null && !param.isEmpty()){
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    paramsBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                }
                // Drops the trailing "&" left by the loop; no parameters send an empty body.
                paramsBuffer.deleteCharAt(  paramsBuffer.length() - 1 );
            }

            // After URL encoding the body is ASCII, so the platform charset used by getBytes gives
            // the same bytes as UTF-8.
            byte[] data = paramsBuffer.toString().getBytes();
            // An IOException while writing is only logged, and the code still goes on to read the
            // response.
            try (OutputStream outputStream = conn.getOutputStream()) {
                if(data != null){
                    outputStream.write(data);
                    outputStream.flush();
                }
                outputStream.close();
            }catch (IOException e){
                Log.e("URLConnection exception",e.toString());
            }
        }catch (Exception e){
            // Only failures from encoding the parameters reach this code, because write errors are
            // caught inside.
            rspData.setErrorCode(2);
            callBack.onResp(rspData,"");
            return;
        }

        InputStream inputStream = null;
        try {
            // Accept-Encoding was set by hand, so the body is decompressed here according to
            // Content-Encoding.
            // From status 400 on, the body comes from the error stream.
            InputStream body = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            // Only gzip and deflate are unwrapped, compared case-insensitively; any other value is
            // read as it is.
            String contentEncoding = conn.getContentEncoding();
            if(contentEncoding != null) {
                if (contentEncoding.equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(body);
                } else if (contentEncoding.equalsIgnoreCase("deflate")) {
                    inputStream = new InflaterInputStream(body);
                } else {
                    inputStream = body;
                }
            }else{
                inputStream = body;
            }
        } catch (IOException e) {
            rspData.setErrorCode(3);
            callBack.onResp(rspData,"");
            e.printStackTrace();
            return;
        }

        // Stays empty when the error stream is null, which HttpURLConnection returns for an error
        // without a body.
        String responseStr = "";
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if(inputStream != null){
                byte[] buf = new byte[1024];
                int len = 0;
                while((len = inputStream.read(buf)) != -1){
                    byteArrayOutputStream.write(buf,0,len);
                }
                inputStream.close();
                // Decoded as UTF-8 whatever charset the server declares.
                responseStr = new String(byteArrayOutputStream.toByteArray(),"UTF-8");
                Log.d(AppHelper.appTag,"get http resp:" + responseStr);
                byteArrayOutputStream.flush();
            }
        }catch (Exception e){
            rspData.setErrorCode(3);
            callBack.onResp(rspData, "");
            e.printStackTrace();
            return;
        }
        try {
            Log.d(AppHelper.appTag,conn.getResponseMessage());
            Log.d(AppHelper.appTag,conn.getResponseCode()+"");
            // Redirects are followed, so this is the final status. For example, 200 gives error 0,
            // while 404 gives error 404 with its reason phrase as the tip; both still pass the
            // body.
            if(conn.getResponseCode() < 400){
                rspData.setErrorCode(0);
                callBack.onResp(rspData, responseStr);
            }else{
                rspData.setErrorCode(conn.getResponseCode());
                rspData.setErrorTip(conn.getResponseMessage());
                callBack.onResp(rspData, responseStr);
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // Runs after the callback has returned, because every callback in this block is
            // synchronous.
            conn.disconnect();
        }


    }

    /**
     * Builds a new SSLContext on each call; passing null to init selects the default key managers,
     * trust managers and random source.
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
