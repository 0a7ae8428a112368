/*
 * Static helpers that let the Cocos2d-x game side reach Android services: network state, storage
 * paths, file copying and deletion, APK update and install, permissions, sharing, push alias and
 * tags, text-to-speech, device identifiers and app-store links. Most methods get the current
 * activity or context from Cocos2dxHelper or Cocos2dxActivity, and work that touches views,
 * dialogs or activities is posted with runOnUiThread. Results that arrive later, such as push
 * registration, dialog buttons, share outcomes and OAID readiness, go back as JavaScript strings
 * evaluated on the GL thread through callJsFun or Cocos2dxJavascriptJavaBridge.evalString. Two
 * static fields carry state between calls: debugStr collects MAC-lookup trace text mirrored into
 * window.debug_str, and initOAIDInitedCallback holds a script callback name that
 * onUserConfirmedPrivacy sets and the first tellJsOAIDReady consumes.
 */
package com.pridanex;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pridanex.cos.CosKit;
import com.pridanex.debugger.DebuggerActivity;
import com.pridanex.oaid.OAIDHelper;
import com.pridanex.share.ShareKit;
import com.pridanex.tts.TTSTool;
import com.pridanex.utils.AppUpdateHelper;
import com.pridanex.utils.PermissionsUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppHelper
{
	/**
	 * Tag used by log() and most logging in this class; getSimOperator and the push callback write
	 * the same literal directly.
	 */
	public static String appTag = "pridanex";

    /**
     * Returned unchanged by getAPILevel; nothing else in this class reads it.
     */
    public static int pridanex_api_version = 21;

    /**
     * Grows by one entry plus ';' on each appendDebugInfo call and is not reset anywhere in this
     * class, so each call resends the whole history to window.debug_str.
     */
    public static String debugStr = "";

    /**
     * Name of a script function stored by onUserConfirmedPrivacy; tellJsOAIDReady calls it once
     * and resets it to empty, and the empty value is what marks it as already used.
     */
    public static String initOAIDInitedCallback = "";

	//网络是否可用
	public static boolean isNetAvailable()
	{
		// Stays false both when no network is active and when any lookup throws, so callers cannot
		// tell a failure from having no network.
		boolean netSatate = false;
		try
		{
			ConnectivityManager conn = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = conn.getActiveNetworkInfo();
			if (net != null)
			{
				netSatate = net.isAvailable();
			}
			Log.v(appTag, "isNetAvalible:" + netSatate);
		}
		catch (Exception e)
		{
		}

		return netSatate;
	}
	
	public static String getNetworkType()
	{
		// "none" comes back when nothing is active or an exception is thrown.
		String net="none";
		try
		{
			ConnectivityManager conn = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net_info = conn.getActiveNetworkInfo();
			if (net_info != null)
			{
                if (net_info.getType() == ConnectivityManager.TYPE_WIFI) {
                    net = "wifi";
                } else if (net_info.getType() == ConnectivityManager.TYPE_MOBILE)  {
                    net = "mobile";
                } else {
                    net = "wifi";
                }
			}
		}
		catch (Exception e)
		{
		}

		return net;
	}
	
	//	用于 app 输出 log
	public static void log(final String type,final String tag,final String info)
	{
		// The tag argument is not read; every level logs under appTag. Matching ignores case, "wt"
		// maps to Log.wtf, and any unrecognised type, including an empty one, falls through to
		// verbose.
		if(type.equalsIgnoreCase("e"))
		{
			Log.e(AppHelper.appTag, info);
		}
		else if(type.equalsIgnoreCase("w"))
		{
			Log.w(AppHelper.appTag, info);
		}
		else if(type.equalsIgnoreCase("d"))
		{
			Log.d(AppHelper.appTag, info);
		}
		else if(type.equalsIgnoreCase("i"))
		{
			Log.i(AppHelper.appTag, info);
		}
		else if(type.equalsIgnoreCase("wt"))
		{
			Log.wtf(AppHelper.appTag, info);
		}
		else
		{
			Log.v(AppHelper.appTag, info);
		}
	}
	
	//	下载 APK 文件到本地目录
	public static void updateAppDialog(final String downloadUrl,final String apkName,final String description,final boolean isForce){
		// The update helper is called on the UI thread with the current activity; this variant
		// also passes the description, which updateApp below does not.
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppUpdateHelper.getInstance(Cocos2dxHelper.getActivity()).updateDialog(downloadUrl, apkName, description, isForce);
			}
		});
	}

	public static void updateApp(final String downloadUrl,final String apkName,final boolean isForce){
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AppUpdateHelper.getInstance(Cocos2dxHelper.getActivity()).update(downloadUrl, apkName, isForce);
			}
		});
	}
 	//	判断是否需要安装
	public static boolean isNeedInstall(final String apkPath){
		// Compares the archive's versionCode with the installed one: an archive at 21 against an
		// installed 20 gives true, while an equal or lower code gives false. A missing or
		// unparseable archive (null PackageInfo) or a failed lookup of this app also gives false.
		Context mContext = Cocos2dxActivity.getContext();
		String versionName = "";
		int versionCode = 0;
		String pkgName = "";
		PackageManager pm = mContext.getPackageManager();
		//读取安装包的版本信息
		PackageInfo pi = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
		if (pi != null) {
			ApplicationInfo appInfo = pi.applicationInfo;
			versionCode = pi.versionCode;
			try {
				pkgName = mContext.getPackageName();
				PackageInfo pInfo = pm.getPackageInfo(pkgName, 0);
				versionName = pInfo.versionName;//当前版本名称
				int versionCodeNow = pInfo.versionCode;//当前版本号
				if (versionCodeNow >= versionCode) {
					return false;
				}else{
					return true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return false;
		}
		return false;
		
	}
	
	//	安装本地 APK 文件
	public static void installApk(final String apkPath)
	{
		// Kept for the package lookup inside the runnable.
		final Activity act=Cocos2dxHelper.getActivity();
		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
                Context mContext = Cocos2dxActivity.getContext();
				File file = new File(apkPath);
				// A missing file only logs and returns; nothing is reported back to the caller.
				if(!file.exists())
				{
					Log.d(AppHelper.appTag, "没有找到这个APK，无法安装:"+apkPath);
					return;
				}

				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri;
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				    // 7.0 ANDROID
                    String pkgname="";
					// Only packageName is taken from this lookup.
					try {
						PackageManager packageManager = act.getPackageManager();
						PackageInfo packageInfo = packageManager.getPackageInfo(act.getPackageName(), 0);
						String versionName = packageInfo.versionName;
						int versionCode = packageInfo.versionCode;
						pkgname = packageInfo.packageName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					String permissions[] = {
							Manifest.permission.REQUEST_INSTALL_PACKAGES
					};
					// If the install permission is missing, this call stops without installing and
					// only schedules a trip to the settings screen; nothing here resumes the
					// install afterwards.
					Boolean lacksFlag = PermissionsUtils.lacksPermissions(Cocos2dxHelper.getActivity(), permissions);
					if(lacksFlag){
						final String pkgName= pkgname;
						// Runs 500 ms later on the Timer's thread and acts only if
						// CocosBaseActivity.isForeground is true at that moment; otherwise nothing
						// happens.
						TimerTask task=new TimerTask()
						{
							@Override
							public void run()
							{
								if(CocosBaseActivity.isForeground)
								{
									// Android 8.0 (O) and later have a per-app "install unknown
									// apps" screen addressed by a package: URI; older versions
									// open the general app settings page instead.
									if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
									{
										// 判断是否允许安装应用，如果不允许去到设置里开启
										Uri uri = Uri.parse("package:"+pkgName);
										Intent intent=new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,uri);
										Cocos2dxHelper.getActivity().startActivityForResult(intent,10086);
									}
									else
									{
										PermissionsUtils.startAppSettings(Cocos2dxHelper.getActivity());
									}
								}
							}
						};
						Timer timer=new Timer();
						//此处延时500ms后执行代码
						timer.schedule(task, 500);
						return;
					}
					uri = FileProvider.getUriForFile(mContext, pkgname+".fileProvider",file);
					installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}else{
					uri =  Uri.parse("file://"+apkPath);
				}
				installIntent.setData(uri);
				// setDataAndType replaces the data set just above and adds the APK MIME type that
				// the package installer responds to.
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				mContext.startActivity(installIntent);
			}
		});
	}

	//	获取 sdcard 的应用目录
	public static String getAppRootDir(String subDir)
	{
		// Example: with storage mounted, subDir "game/cache" becomes "<external storage
		// root>/game/cache", created if absent; when storage is not mounted, subDir is ignored and
		// the internal files directory is returned.
		String path="";
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			File file = Environment.getExternalStorageDirectory();

			// indexOf("/") != 0 means the string doesn't start with a slash, so one is added; an
			// empty subDir becomes "/" and yields the storage root itself.
			if( subDir.indexOf("/") != 0 )
			{
				subDir = "/"+subDir;
			}

			String fileStr = file.getPath() + subDir;

			File dirFile = new File(fileStr);

			if( !dirFile.exists() )
			{
				dirFile.mkdirs();
			}

			path = dirFile.getPath();
		}
		else
		{
			File inFid = Cocos2dxActivity.getContext().getFilesDir();
			path = inFid.getPath();
		}

		return path;
	}

	/**
	 * 获取本地储存路径
	 *
	 * @param external 是否为SD卡路径
	 */
	public static String getCacheDir(boolean external) {
		Context context = Cocos2dxActivity.getContext();
		String path;

		// getExternalCacheDir is null when external storage is unavailable; the external path is
		// then null too.
		File exCache = context.getExternalCacheDir();
		String exDir = exCache == null ? null : exCache.getPath();
		String innetDir = context.getCacheDir().toString();


		Log.d("[Profile]", "getCacheDir external: " + external + " externalDir: " + exDir + " innerDir: " + innetDir);

		if (external)
		{
			path = exDir;
		}
		else
		{
			path = innetDir;
		}
		return path;
	}
	
	//	生成 UUID 值
	public static String getUUID()
	{
        // A new random (version 4) UUID on each call, unlike getDeviceId, which keeps a stored
        // one.
        String uid = UUID.randomUUID().toString();
        return uid;
	}

	/**
	 * imgPath is opened from the APK assets, not from the file system, and type becomes the image
	 * title in MediaStore with an empty description. Any exception, such as a missing asset, gives
	 * false.
	 */
	public static boolean saveImageToAlbum(String imgPath, String type)
    {
        Context context = Cocos2dxActivity.getContext();
        ContentResolver resolver = context.getContentResolver();

        try (InputStream in = context.getAssets().open(imgPath)) {
            Bitmap bm = BitmapFactory.decodeStream(in);
            MediaStore.Images.Media.insertImage(resolver, bm, type, "");

            return true;
        } catch (Exception e) {
            return false;
        }
    }
	
	//	打开 open_id 对应的界面
	public static boolean openIntent(String packageName,String openId){
		// openState becomes true only once startActivityForResult returns without throwing, so an
		// unknown package or class, or a context that is not an Activity, gives false.
		boolean openState = false;
		Intent intent=new Intent();
		try{
			ComponentName cn = new ComponentName(packageName, openId);//open_id为对应另外一个app包名+该app想要打开界面的类名 的id值
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cn);
	        ((Activity) Cocos2dxActivity.getContext()).startActivityForResult(intent, 0);
	        openState = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return openState;
	}
	
	public static void exitApp()
	{
		try
		{
            CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();
            // CocosBaseActivity decides whether exit is custom: if it isn't, the process ends at
            // once; if it is, doExit handles shutdown.
            if( !activity.isCustomExit() )
			{
                System.exit(0);
            }
			else
			{
                activity.doExit();
            }
		}
		catch(Exception e)
		{
			// Any exception, including a failed cast when the activity is not a CocosBaseActivity,
			// also ends the process.
			System.exit(0);
		}
	}

	public static int getAPILevel(){
		return AppHelper.pridanex_api_version;
	}
	
	public static String getSimOperator(){
        TelephonyManager telephonyManager = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(
                Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC+MNC digits; a few fixed codes map to carrier labels,
        // and any other code returns an empty label.
        String operator = telephonyManager.getSimOperator();
		String operatorType = "";
        if(operator == null)
        {
            return "";
        }
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007"))
        {
            //中国移动
            operatorType = "china_mobile";
        } else if (operator.equals("46001")) {
            //中国联通
            operatorType = "china_unicom";
        } else if (operator.equals("46003")) {
            //中国电信
            operatorType = "china_telecom";
        }
        Log.v("pridanex","运营商是:"+operator+"  /operatorType: "+operatorType);
        return operatorType;
	}
	
	
	public static void setPushAliasAndTags(String aliasStr,String tagsStr){
		final CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();
        
        Set<String> tags = new HashSet<String>();
        // tagsStr is a comma-separated list; duplicates collapse in the HashSet, and null or empty
        // gives an empty set.
        if( tagsStr!=null && !tagsStr.equals("") )
        {
	        String arr[] = tagsStr.split(",");
	        for(int i = 0;i < arr.length;i++)
	        {
	        	tags.add( arr[i] );
	        }
        }
        
        // The "".equals check comes first so a null alias doesn't throw; both empty and null reach
        // JPush as null.
        if( "".equals(aliasStr) || aliasStr==null )
        {
        	aliasStr = null;
        }
        
        TagAliasCallback myTagAliasCallback = new TagAliasCallback()
		{
            @Override
            public void gotResult(final int rescode, final String alias, final Set<String> tags)
			{
            	Log.v("pridanex", "gotResult rescode:"+rescode);
            	Log.v("pridanex", alias);
            	
                // The result is moved onto the GL thread with runOnGLThread before it reaches the
                // script bridge.
                activity.runOnGLThread(new Runnable()
				{
                    public void run()
					{
                    	// Set.toString gives "[a, b]"; stripping the brackets leaves "a, b", so
                    	// tags come back comma-plus-space separated, unlike the plain commas that
                    	// went in.
                    	String tagsStr = tags.toString().replace("[","").replace("]","");
                    	String msg= "{\"type\":\"setAliasAndTags\",\"code\":"+rescode+",\"alias\":\""+alias+"\",\"tags\":\""+tagsStr+"\"}";
                    	Log.v("pridanex", msg);
                    	// The JSON is Base64-encoded with NO_WRAP so it fits inside a
                    	// single-quoted JS literal with no line breaks; window.onPushCallBack
                    	// receives the encoded text and has to decode it.
                    	Cocos2dxJavascriptJavaBridge.evalString("if(window.onPushCallBack!=null){window.onPushCallBack('"+new String(Base64.encode(msg.getBytes(), Base64.NO_WRAP))+"')}");
                    }
                });
            }
        };
		JPushInterface.setAliasAndTags(activity, aliasStr, tags,myTagAliasCallback);
	}
	
	public static void writeFileData(Context context, String fileName, String message) { 
		try { 
			// MODE_PRIVATE writes to app-private internal storage and replaces any existing
			// content; errors are only printed.
			FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte [] bytes = message.getBytes();
			fout.write(bytes);
			fout.close(); 
		} 
		catch(Exception e){ 
			e.printStackTrace();
		}
	}

	public static String readFileData(Context context,String fileName){
		String res="";
		try{
			// The buffer is sized from available() and filled with one read, then decoded as
			// UTF-8; a missing or unreadable file leaves the result as "".
			FileInputStream fin = context.openFileInput(fileName);
			int length = fin.available();
			byte [] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	
	public static void toast(final String msg,final boolean isLong){
		final Activity act=Cocos2dxHelper.getActivity();
		act.runOnUiThread(new Runnable()
        {
            public void run()
            {
        		// isLong picks LENGTH_LONG, otherwise LENGTH_SHORT.
        		Toast.makeText(act, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        	}
        } );
	}


	/**
	 * Shows a modal dialog whose buttons report back by calling the script function named
	 * callbackName with callbackId and true for OK or false for cancel. setCancelable(false) keeps
	 * the back key from closing it without a callback.
	 */
	public static void showDialog(final String title,final String msg,final String okLabel,final String cancelLabel,final String callbackName,final String callbackId)
	{
		final Activity act=Cocos2dxHelper.getActivity();
		act.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	AlertDialog.Builder builder;
				// Lollipop (5.0) and newer use the Material light alert theme; older versions fall
				// back to the Holo light theme.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
				{
					builder = new AlertDialog.Builder(act, android.R.style.Theme_Material_Light_Dialog_Alert);
				}
				else
				{
					builder = new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT);
				}
            	builder.setMessage(msg);
				builder.setTitle(title);
				builder.setCancelable(false);
				builder.setPositiveButton(okLabel, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Example: callbackName "window.onDlg" and callbackId "7" produce
						// if(window.onDlg){window.onDlg("7",true)}.
						AppHelper.callJsFun("if("+callbackName+"){"+callbackName+"(\""+callbackId+"\",true)}");
					}
				});
				// An empty cancelLabel leaves the dialog with only the OK button.
				if( !cancelLabel.equals("") )
				{
					builder.setNegativeButton(cancelLabel, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							AppHelper.callJsFun("if("+callbackName+"){"+callbackName+"(\""+callbackId+"\",false)}");
						}
					});
				}
				builder.create().show();
	    	}
	    } );
	}
	
	
	
	//share API
	public static boolean isWXAppInstalled()
	{
		// Same check as isShareAvailable.
		return ShareKit.getInstance().isAvailable();
	}

    public static boolean isShareAvailable()
    {
        return ShareKit.getInstance().isAvailable();
    }

    public static void share(final String url,
                             final String title,
                             final String text,
                             final String imgPathOrUrl,
                             final boolean isTimeline,
                             final String snsType)
    {
        final Activity activity = Cocos2dxHelper.getActivity();

        Cocos2dxHelper.getActivity().runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        // The share form follows which arguments are set: a non-empty url sends a
                        // web page, otherwise a non-empty imgPathOrUrl sends an image, otherwise
                        // the text is sent. isTimeline is passed through in every case.
                        if( url!=null && !url.equals("") )
                        {
                            //web share
                            ShareKit.getInstance().sendWebToWeixin(url,title,text,imgPathOrUrl,isTimeline);
                        }
                        else
                        {
                            if( imgPathOrUrl!=null && !imgPathOrUrl.equals("") )
                            {
                                //image share
                                ShareKit.getInstance().sendImgToWeixin(imgPathOrUrl,isTimeline);
                            }
                            else
                            {
                                //text share
                                ShareKit.getInstance().sendTextToWeixin(text,isTimeline);
                            }
                        }
                    }
                }
        );
    }

    public static void sharePhoto(final String photoSavePath,
                                  final String photoSaveName,
                                  final String maskImgPathOrUrl,
                                  final boolean isTimeline,
                                  final String snsType)
    {
        Cocos2dxHelper.getActivity().runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        // Forwards to ShareKit on the UI thread with the save path, name and
                        // timeline flag.
                        ShareKit.getInstance().sendPhotoToWeixin(photoSavePath,photoSaveName,isTimeline);
                    }
                }
        );
    }

    public static void shareImage(final String imagePath,final boolean isTimeline,final String snsType)
    {
        Cocos2dxHelper.getActivity().runOnUiThread(
                new Runnable()
                {
                    public void run()
                    {
                        ShareKit.getInstance().sendImgToWeixin(imagePath,isTimeline);
                    }
                }
        );
    }
    
    public static void onShareResult(final String snsType,final boolean isSucceeded)
    {
    	CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();
        
        activity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                // snsType is inserted in single quotes and isSucceeded as the literal true or
                // false, e.g. if(window.onShareCallback!=null){window.onShareCallback('x',true)}.
                Cocos2dxJavascriptJavaBridge.evalString( "if(window.onShareCallback!=null){window.onShareCallback('"+snsType+"',"+isSucceeded+")}" );
            }
        });
    }

    public static boolean launchMiniProgram(final String targetWxId,final String targetPath,final String type)
    {
        return ShareKit.getInstance().launchMiniProgram(targetWxId,targetPath,type);
    }

    public static boolean checkAppInstalled(String targetAppPackageName)
    {
    	CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();
    	PackageInfo packageInfo = null;

    	try
		{
			// getPackageInfo throws NameNotFoundException for a package that isn't installed or
			// isn't visible to this app, which leaves packageInfo null and the result false.
			packageInfo = activity.getPackageManager().getPackageInfo(targetAppPackageName, 0);
		}
    	catch (Exception e){}

    	return packageInfo == null ? false : true;
	}

    public static void callJsFun(final String msg)
    {
        CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();

        // The shared path for sending script to the engine: msg is queued onto the GL thread,
        // where the script engine runs, and is evaluated later, not before this method returns.
        activity.runOnGLThread(new Runnable()
        {
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString( msg );
            }
        });
    }

    public static void setMultipleTouchEnabled(final boolean multipleTouchEnabled)
	{
		final CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				// Changed on the UI thread through the activity's GL surface view.
				activity.getGLSurfaceView().setMultipleTouchEnabled(multipleTouchEnabled);
			}
		});
	}

    public static void initPluginSettings(String configJsonStr)
    {

		CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();

		// configJsonStr is a JSON object: CHANNEL is read for JPush, WX_APP_ID initialises
		// ShareKit when the key is present, and JPUSH_APP_ID starts JPush only when it is present
		// and non-empty.
		JSONObject jsonObject = JSON.parseObject(configJsonStr);

		String channel = jsonObject.getString("CHANNEL");

		if( jsonObject.containsKey("WX_APP_ID") )
		{
			String wxAppID = jsonObject.getString("WX_APP_ID");

			ShareKit.getInstance().init(wxAppID);
		}

		if( jsonObject.containsKey("JPUSH_APP_ID") && !jsonObject.getString("JPUSH_APP_ID").equals("") )
		{
			String jpushAppId = jsonObject.getString("JPUSH_APP_ID");

			activity.initJPush(jpushAppId,channel);
		}

        // CosKit's environment is initialised on every call, whatever keys the config holds.
        CosKit.getInstance().init_environment();
    }

	public static void restartApp()
    {
        final CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Context context = Cocos2dxActivity.getContext();
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				// Starts a fresh task at the launcher activity with makeRestartActivityTask, then
				// ends the current process with exit(0), so the relaunched activity comes up in a
				// new process.
				context.startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
				Runtime.getRuntime().exit(0);
			}
		});
    }

    public static void TTS_speak(final String text) {
        Activity act = Cocos2dxHelper.getActivity();

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Speaking and initialising both run on the UI thread, while TTS_getStatus reads
                // the status directly on the calling thread.
                TTSTool.getInstance().speak(text);
            }
        });
    }

    public static void TTS_init(final String code,final String voice) {
        Activity act = Cocos2dxHelper.getActivity();

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTSTool.getInstance().init(code,voice);
            }
        });
    }

	public static int TTS_getStatus() {
		return TTSTool.getInstance().getTTSStatus();
	}

	//获取ROM版本的方法
	public static String getDeviceVersion() {

		// Vendor version keys are tried in this order; the first value that contains an x.y.z
		// pattern wins.
		String[] versionStrs = {
				"ro.build.version.incremental",
				"ro.build.version.emui",
				"ro.vivo.os.version",
				"ro.build.version.opporom",
				"ro.build.sense.version",
				"ro.rom.version",
				"ro.build.display.id",
				"ro.modversion"};

		Properties prop = new Properties();

		// build.prop is read from the system root directory; if it can't be opened or loaded, the
		// result is "unknown".
		try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
			prop.load(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "unknown";
		} catch (IOException e) {
			e.printStackTrace();
			return "unknown";
		}

		String regEx = ".*[^\\.](\\d+\\.\\d+\\.\\d).*"; //得到ROM厂商版本号：x.y.z
		Pattern pattern = Pattern.compile(regEx);

		for (int i = 0; i < versionStrs.length; i++) {
			String value = prop.getProperty(versionStrs[i]);

			if (value != null) {
				Matcher matcher = pattern.matcher(value);
				if (matcher.find()) {
					// Result format is "model(x.y.z)".
					return prop.getProperty("ro.product.model")
							+ "("
							+ matcher.group(1) + ")";
				}
			}
		}
		// With no matching key, the Android release string replaces the vendor version, e.g.
		// "model(10)".
		return prop.getProperty("ro.product.model")
				+ "(" + prop.getProperty("ro.build.version.release") + ")";
	}

	public static String getDeviceInfo(){

		JSONObject result = new JSONObject();

		// Concatenating with "" turns each Build field into a String, and a null field becomes
		// "null".
		result.put("product",""+Build.PRODUCT);
		result.put("cpu_abi",""+Build.CPU_ABI);
		// version_code is always the constant "1", and device_id and device_name carry Build.ID
		// and Build.USER.
		result.put("version_code","1");
		result.put("model",""+Build.MODEL);
		result.put("SDK",""+Build.VERSION.SDK_INT);
		result.put("version_release",""+Build.VERSION.RELEASE);
		result.put("device",""+Build.DEVICE);
		result.put("display",""+Build.DISPLAY);
		result.put("brand",""+Build.BRAND);
		result.put("fingerprint",""+Build.FINGERPRINT);
		result.put("device_id",""+Build.ID);
		result.put("manufacturer",""+Build.MANUFACTURER);
		result.put("device_name",""+Build.USER);

		ActivityManager am = (ActivityManager) Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		// Memory figures come from ActivityManager.MemoryInfo: total and available in bytes, plus
		// the system's low-memory flag, stored as number and boolean rather than strings.
		result.put("total_mem",mi.totalMem);
		result.put("avail_mem",mi.availMem);
		result.put("low_mem",mi.lowMemory);

		return result.toString();
	}

	public static String getIntentExtras(final boolean clean){
		CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();
		return activity.getIntentExtras(clean);
	}

    public static String getDeviceId()
    {
        // Prefers the OAID from OAIDHelper; an empty OAID falls back to the UUID stored by
        // _getDevUUID.
        String oaid = OAIDHelper.getInstance().getOAID();

        if ( !oaid.equals("") )
        {
            return oaid;
        }

        return _getDevUUID();
    }

	/**
	 * 读取本地保存的设备 UUID，没有则生成一个并保存
	 */
	private static String _getDevUUID() {
		CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();

		// Stored under key "udid_uuid" in the "pridanex" preferences file; the value survives
		// restarts but not clearing the app's data.
		SharedPreferences store = activity.getSharedPreferences("pridanex", Context.MODE_PRIVATE);

		String udid = "";

		if ( store != null )
        {
            udid = store.getString("udid_uuid", "");
        }

		if ( udid == null || udid.equals("") )
        {
            udid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = store.edit();
            editor.putString("udid_uuid", udid);
            // commit writes synchronously, so the new id is on disk before it is returned.
            editor.commit();
        }

		Log.d(AppHelper.appTag, "getDevUUID : " + udid);

		return udid;
	}

	public static void copyFilesFromAssets(String oldPath, String newPath)
	{
		try
		{
            CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();

			// AssetManager.list returns an empty array for a plain file, so a non-empty listing is
			// treated as a directory and each child is copied to the matching path under newPath.
			String[] fileNames = activity.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
			if (fileNames.length > 0) {//如果是目录
				File file = new File(newPath);
				file.mkdirs();//如果文件夹不存在，则递归
				for (String fileName : fileNames)
				{
					// Each recursive call has its own try, so a failed child is only printed and
					// its siblings are still copied; no result is reported to the caller.
					copyFilesFromAssets( oldPath + "/" + fileName, newPath + "/" + fileName );
				}
			}
			else
			{//如果是文件
				InputStream is = activity.getAssets().open(oldPath);
				FileOutputStream fos = new FileOutputStream(new File(newPath));
				byte[] buffer = new byte[1024];
				int byteCount = 0;
				while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
					fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
				}
				fos.flush();//刷新缓冲区
				is.close();
				fos.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static boolean copyFileFromAssets(String oldPath, String newPath)
    {
        try
        {
            CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();

            // Returns true only when open, copy and close all succeed; the parent directory of
            // newPath has to exist already.
            InputStream is = activity.getAssets().open(oldPath);

            FileOutputStream fos = new FileOutputStream(new File(newPath));

            byte[] buffer = new byte[1024];

            int byteCount = 0;

            while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节

                fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
            }

            fos.flush();//刷新缓冲区
            is.close();
            fos.close();

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

	//申请权限
	public static boolean lacksPermissions(final String permissions)
	{
		// permissions is a comma-separated list of permission names, e.g.
		// "android.permission.CAMERA,android.permission.RECORD_AUDIO". Below Android 6.0 (M)
		// permissions are granted at install, so the answer there is always false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		String[] allPermissions = permissions.split(",");
		return PermissionsUtils.lacksPermissions((CocosBaseActivity)Cocos2dxHelper.getActivity(),allPermissions);
	}

	public static void checkPermissions(final String allPermissions)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		String[] permissions = allPermissions.split(",");
		final CocosBaseActivity context = (CocosBaseActivity)Cocos2dxHelper.getActivity();

		// Requests the listed permissions, then 500 ms later opens the app settings screen on a
		// Timer thread, but only if CocosBaseActivity.isForeground is true at that moment.
		PermissionsUtils.checkPermissions(context,permissions);

		TimerTask task=new TimerTask()
		{
			@Override
			public void run()
			{
				if(CocosBaseActivity.isForeground) {
					PermissionsUtils.startAppSettings(context);
				}
			}
		};

		Timer timer=new Timer();

		timer.schedule(task, 500);
	}

	//返回启动native dialog 之前是否已经退到后台
	public static boolean isAppPaused()
	{
		return CocosBaseActivity.isForeground?false:true;
	}

	public static void startAppSettings()
	{
		PermissionsUtils.startAppSettings((CocosBaseActivity)Cocos2dxHelper.getActivity());
	}

	public static boolean saveBase64StrToImg(final String baseStr,final String imagePath,String quality)
	{
		byte[] base64Datas = null;

		// quality is a decimal string such as "80" that goes to Integer.parseInt; Bitmap.compress
		// takes 0 to 100, and PNG output is lossless, so it ignores the value.
		base64Datas = Base64.decode(baseStr,Base64.DEFAULT);

		Bitmap bitmap = BitmapFactory.decodeByteArray(base64Datas,0,base64Datas.length);

		int compressRate = Integer.parseInt(quality);

		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// indexOf(".png") > 0 needs ".png" somewhere after the first character: "a.png" is
			// saved as PNG and anything else as JPEG.
			if( imagePath.indexOf(".png")>0 )
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, compressRate, baos);
			}
			else
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, compressRate, baos);
			}

			// The bitmap is recycled once its encoded bytes are in baos, so it must not be used
			// after this.
			bitmap.recycle();

			File file = new File(imagePath);

			if(!file.exists())
			{
				file.createNewFile();
			}

			try (DataOutputStream dos = new DataOutputStream(new
					FileOutputStream(file))) {
				baos.writeTo(dos);

				baos.close();
				dos.close();
			}

			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	public static String getBase64StrFromFile(final String filePath)
	{
		String base64Str = "";
		File file = new File(filePath);
		// Returns "" when the file does not exist.
		if(!file.exists())
		{
			return "";
		}
		FileInputStream inputFile = null;
		try
		{
			inputFile = new FileInputStream(file);
			// The whole file is read with one read into a buffer sized by available(), and only
			// the bytes actually read are encoded; an empty file gives "". Base64.DEFAULT inserts
			// line breaks every 76 characters.
			byte[] buffer = new byte[inputFile.available()];
			int len = inputFile.read(buffer);
			base64Str = Base64.encodeToString(buffer, 0, len, Base64.DEFAULT);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(inputFile != null) {
					inputFile.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// A failed close throws away an already-encoded result and returns "".
				base64Str = "";
			}
		}
		return base64Str;
	}

	public static boolean removeDirectoryInBackground(final String directory)
	{
		try
		{
			File dir = new File(directory);

			// Directories are deleted on a new thread, and true then means only that the deletion
			// started. Any other path, a file or a missing one, is deleted synchronously and
			// returns true unless an exception escapes.
			if( dir.isDirectory() )
			{
				Runnable runnable=new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Log.d("[AppHelper]", "delete directory start: " + directory);

							recursionDeleteFile(new File(directory));

							Log.d("[AppHelper]", "delete directory complete: " + directory);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Log.d("[AppHelper]", "new Thread delete file failed " + e.toString());
						}
					}
				};

				new Thread(runnable).start();

				return true;
			}
			else
			{
				try
				{
					recursionDeleteFile(new File(directory));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return false;
				}

				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("[AppHelper]", "new Thread delete file failed " + e.toString());
		}

		return false;
	}

	public static void recursionDeleteFile(File file)
	{
		// Depth-first: children are removed before their directory so that delete() finds it
		// empty. delete() results are not checked, and a path that is neither a file nor a
		// directory, such as a missing one, is left alone.
		if(file.isFile())
		{
			file.delete();
			return;
		}
		if(file.isDirectory())
		{
			File[] fileArr = file.listFiles();
			if(fileArr == null || fileArr.length == 0)
			{
				file.delete();
				return;
			}
			for (File childFile : fileArr)
			{
				recursionDeleteFile(childFile);
			}
			file.delete();
		}
	}


	public static void appendDebugInfo(final String info){
		// Example: after appendDebugInfo("a") and appendDebugInfo("b"), the script runs
		// window.debug_str='a;b;';
		debugStr+=info+";";
		callJsFun("window.debug_str='"+debugStr+"';");
	}


    //--------------------MAC-------------------------
    /**获取设备MAC，按系统版本选择不同的获取方式
     @param context     可以用以getSystemService
     @return mac 结果
     */
    public static String getMac(Context context) {
        String strMac = null;
        if (context == null) {
            appendDebugInfo("no context");
            return "";
        } else {
            appendDebugInfo("has context");
        }
        // Below Android 6.0 the WifiManager connection info is used; on 6.0 the wlan0/eth0
        // interface is tried first, then the sysfs address files; above 6.0 the interface is tried
        // first, with WifiManager as the fallback. Each step appends trace text to debugStr.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            appendDebugInfo(" Build.VERSION.SDK_INT   < Build.VERSION_CODES.M");
            strMac = getMacBySystemInterface(context);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            appendDebugInfo(" Build.VERSION.SDK_INT   == Build.VERSION_CODES.M");
            strMac = getMacByJavaAPI();
            if (TextUtils.isEmpty(strMac)) {
                appendDebugInfo(" result is empty, get mac from shell");
                strMac = getMacShell();
            }
        } else {
            appendDebugInfo(" Build.VERSION.SDK_INT   > Build.VERSION_CODES.M");
            strMac = getMacByJavaAPI();
            if (TextUtils.isEmpty(strMac)) {
                appendDebugInfo(" result is empty, get mac from getMacBySystemInterface");
                strMac = getMacBySystemInterface(context);
            }
        }
        appendDebugInfo("return mac:" + strMac);
        return strMac;
    }

    /**使用系统接口获取
     @param context
     */
    private static String getMacBySystemInterface(Context context) {
        // The service comes from the application context; "" is returned only when it is
        // unavailable, otherwise whatever WifiInfo.getMacAddress gives.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            return wifi.getConnectionInfo().getMacAddress();
        }
        return "";
    }




    /**
     获取 wlan0 或 eth0 网卡的mac
     @return mac
     */
    public static String getMacByJavaAPI() {
        appendDebugInfo("getMacByJavaAPI---1");
        try {
            appendDebugInfo("getMacByJavaAPI---2");
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = netInterfaces.nextElement();
                appendDebugInfo("getMacByJavaAPI---4");
                // Stops at the first interface named wlan0 or eth0 in enumeration order, even when
                // it has no hardware address, in which case the result is null.
                if ("wlan0".equals(ni.getName()) || "eth0".equals(ni.getName())) {
                    byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes != null && macBytes.length > 0) {
                        StringBuilder macBuilder = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes two uppercase hex digits plus a colon, and the
                            // last colon is removed before lower-casing: bytes 0x0A, 0x1B give
                            // "0a:1b".
                            macBuilder.append(String.format("%02X:", b));
                        }

                        if (macBuilder.length() > 0) {
                            macBuilder.deleteCharAt(macBuilder.length() - 1);
                        }
                        String macAddress = macBuilder.toString();
                        appendDebugInfo("getMacByJavaAPI---5");
                        return macAddress.toLowerCase(Locale.getDefault());
                    } else {
                        appendDebugInfo("getMacByJavaAPI---6");
                        return null;
                    }
                }
            }
            appendDebugInfo("getMacByJavaAPI---3");
        } catch (Exception e) {
            appendDebugInfo("getMacByJavaAPI---7");
            return null;
        }
        return null;

    }

    /**
     依次读取网卡地址文件获取mac
     */
    public static String getMacShell() {

        appendDebugInfo("getMacShell---1");
        try {
                String[] macAddressPathes ={"/sys/class/net/wlan0/address",
                "/sys/class/net/eth0/address",
                "/sys/devices/virtual/net/wlan0/address"};
                appendDebugInfo("getMacShell---2");
                // Tries the three sysfs address files in order and returns the first non-null
                // line; reaMac catches its own errors and returns null, so a missing file just
                // moves on to the next path.
                for(int i=0;i<macAddressPathes.length;i++){
                    try {
                        String mac = reaMac(macAddressPathes[i]);
                        if (mac != null) {
                            appendDebugInfo("getMacShell---3");
                            return mac;
                        }
                    }catch (Exception e){
                        appendDebugInfo("getMacShell---4 e:"+e.toString());
                    }
                }

        } catch (Exception e) {
            appendDebugInfo("getMacShell---5 e:"+e.toString());
        }
        appendDebugInfo("getMacShell---6");
        return null;
    }

    /** 读取文件的第一行作为mac地址
     @param path
     */
    private static String reaMac(String path) {
        appendDebugInfo("reaMac---1");
        // Stays null when the file is missing, unreadable or empty, since readLine returns null at
        // end of file; a line that is read is returned exactly as it appears in the file.
        String macSerial = null;
        FileReader fr = null;
        BufferedReader in = null;
        try
        {
            appendDebugInfo("reaMac---2");
            fr = new FileReader(path);
            in = new BufferedReader(new FileReader(path), 1024);
            macSerial = in.readLine();
        }
        catch (Exception e)
        {
            appendDebugInfo("reaMac---3:"+e.toString());
        }finally
        {
            if(fr != null){
                appendDebugInfo("reaMac---4");
                try {
                    fr.close();
                } catch (Exception e) {
                    appendDebugInfo("reaMac---5:"+e.toString());
                }
            }
            if(in != null){
                try {
                    appendDebugInfo("reaMac---7");
                    in.close();
                } catch (Exception e) {
                    appendDebugInfo("reaMac---8:"+e.toString());
                }
            }
        }
        appendDebugInfo("reaMac---9:"+macSerial);
        return macSerial;
    }

    /**
     * Example: package "com.pridanex.xyz" gives "xyz"; if the lookup fails the package name stays
     * "" and so does the result.
     */
    public static String getAppName()
    {
        Activity activity = Cocos2dxHelper.getActivity();

        String appPackageName = "";

		try
		{
			appPackageName = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).packageName;
        }
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		String appNmae = "";

		// Strips "com.pridanex." from the package name. Names of 11 characters or fewer give "".
		if( appPackageName.length() > 11 )
		{
			appNmae = appPackageName.replace("com.pridanex.","");
		}

		Log.d("cocos2dx", "AppName:"+appNmae);

        return appNmae;
    }

    public static String getPackageName()
	{
		Activity activity = Cocos2dxHelper.getActivity();

		// Returns "" instead of throwing when no activity is set yet.
		if( activity != null )
		{
			return activity.getPackageName();
		}
		else
		{
			return "";
		}
	}

	//复制单个文件
	public static boolean copyFile(String oldPathFile, String newPathFile) {
		try {
			File oldFile = new File(oldPathFile);
			// Returns false with a log line when the source is missing, not a regular file or
			// unreadable; otherwise copies in 1 KB chunks into newPathFile, creating or truncating
			// it, and the parent directory has to exist already.
			if (!oldFile.exists()) {
				Log.e("--Method--", "copyFile:  oldFile not exist.");
				return false;
			} else if (!oldFile.isFile()) {
				Log.e("--Method--", "copyFile:  oldFile not file.");
				return false;
			} else if (!oldFile.canRead()) {
				Log.e("--Method--", "copyFile:  oldFile cannot read.");
				return false;
			}

			try (FileInputStream fileInputStream = new FileInputStream(oldPathFile);    //读入原文件
				 FileOutputStream fileOutputStream = new FileOutputStream(newPathFile)) {
				byte[] buffer = new byte[1024];
				int byteReadCount = 0;
				while ((byteReadCount = fileInputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, byteReadCount);
				}
				fileInputStream.close();
				fileOutputStream.flush();
				fileOutputStream.close();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	//复制文件夹到指定目录下
	public static boolean copyFolder(String src, String dest) {

		try {
			// 新建目标目录
			File dest_root_file = new File(dest);
			// dest is created, including its parents, when missing; false if that fails.
			if (!dest_root_file.exists()) {
				// 如果不存在改路径，则创建一个目录
				if (!dest_root_file.mkdirs()) {// 如果创建文件夹失败
					Log.e("--Method--", "copyFolder: cannot create directory.");
					return false;
				}
			}

			File src_root_file = new File(src);
			String src_path, dest_path;
			// 遍历文件/文件夹
			for (String file : src_root_file.list()) {

				// Avoids a doubled separator when src already ends with one: "a/" and "b" give
				// "a/b".
				if (src.endsWith(File.separator)) {
					src_path = src + file;
				} else {
					src_path = src + File.separator + file;
				}

				File fileFolder = new File(src_path);

				if (fileFolder.isDirectory()) {
					// Subdirectories are copied recursively to the same relative name under dest.
					copyFolder(src + "/" + file, dest + "/" + file);
				}else{
					//文件
					File oldFile = new File(src_path);
					if (!oldFile.exists()) {
						Log.e("--Method--", "copyFolder:  oldFile not exist.");
						return false;
					} else if (!oldFile.isFile()) {
						Log.e("--Method--", "copyFolder:  oldFile not file.");
						return false;
					} else if (!oldFile.canRead()) {
						Log.e("--Method--", "copyFolder:  oldFile cannot read.");
						return false;
					}

					FileInputStream fileInputStream = new FileInputStream(oldFile);    //读入原文件
					FileOutputStream fileOutputStream = new FileOutputStream(dest+"/"+oldFile.getName());
					byte[] buffer = new byte[1024];
					int byteReadCount = 0;
					while ((byteReadCount = fileInputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, byteReadCount);
					}
					fileInputStream.close();
					fileOutputStream.flush();
					fileOutputStream.close();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void openDebuggerSettings(){
		final Activity act=Cocos2dxHelper.getActivity();
		act.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Opens DebuggerActivity from the UI thread.
				Intent intent = new Intent(act,DebuggerActivity.class);
				act.startActivity(intent);
			}
		} );
	}

	public static boolean saveImgToAlbum(String srcImgPath,String dstFileName,String album) {
		String paths[] = srcImgPath.split("/");
		Activity activity = Cocos2dxHelper.getActivity();

        // Copies a decoded image into the shared Pictures/<album> collection through MediaStore.
        // Only a source path whose text matches the app's package name is processed; any other
        // path returns true without saving anything.
        if( !srcImgPath.matches(".*."+activity.getPackageName()+".*") )
		{
			return true;
		}

        ContentResolver contentResolver = activity.getContentResolver();
        // An empty dstFileName takes the last path segment of srcImgPath, e.g. "/data/x/shot.png"
        // gives "shot.png".
        if( dstFileName.equals("") ) {
            dstFileName = paths[paths.length - 1];
        }

        String type = "image/jpeg";
        boolean isPng = false;
        // The output format follows dstFileName, not the source: a name ending in "png" is saved
        // as PNG, anything else as JPEG.
        if( dstFileName.endsWith("png") )
		{
            type = "image/png";
            isPng = true;
        }

        String relativePath = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_PICTURES+"/"+album+"/"+dstFileName;
        // Android 10 (Q) and later address the target by RELATIVE_PATH "Pictures/<album>"; earlier
        // versions use the absolute DATA path under external storage.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
           relativePath = Environment.DIRECTORY_PICTURES+"/"+album;
        }

        //query first & delete first
        Cursor cursor;
        // An existing entry with the same display name is looked up and deleted first, so a
        // repeated save replaces the image instead of adding a second copy.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            cursor =  activity.getContentResolver().query(
       				 MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID },
                     MediaStore.Images.Media.RELATIVE_PATH + " LIKE ? and " + MediaStore.Images.Media.DISPLAY_NAME +" = ?",
                     new String[] { "%"+album+"%", dstFileName },
                    ""
            );
        }else{
            cursor = activity.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID },
                    MediaStore.Images.Media.DATA + " = ? and " + MediaStore.Images.Media.DISPLAY_NAME+" = ?",
                    new String[] { relativePath,dstFileName },
                    ""
            );
        }
        Uri filePathUri = null;

        if(cursor.getCount()>0){
            cursor.moveToFirst();
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            filePathUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

            int delNum;
            // The delete uses the same selection as the query, so it can remove more than the one
            // row whose id was read.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                delNum = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.RELATIVE_PATH+" LIKE ? and " + MediaStore.Images.Media.DISPLAY_NAME+" = ?",
                        new String[] { "%"+album+"%", dstFileName });
            }else{
                delNum = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA+" = ? and " + MediaStore.Images.Media.DISPLAY_NAME+" = ?",
                        new String[] { relativePath,dstFileName });
            }

            if(delNum<=0){
                Log.d(appTag,"failed to delete old file in picture ");
            }else{
                Log.d(appTag,"Delete old file in picture done!! ");
            }

            Log.d( "pridanex--uri path-> " + cursor.getCount(),filePathUri.getPath());
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, dstFileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, type);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        }else{
            // Below Q the album directory is created on disk and DATA is set to the full file
            // path, because MediaStore writes the bytes to that location.
            relativePath = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_PICTURES+"/"+album;
            File dirFile = new File(relativePath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            relativePath = Environment.getExternalStorageDirectory()+"/"+Environment.DIRECTORY_PICTURES+"/"+album+"/"+dstFileName;
            values.put(MediaStore.MediaColumns.DATA, relativePath);
        }

        //save new file.
        Bitmap bitmap = BitmapFactory.decodeFile(srcImgPath);
        OutputStream imageOs = null;
        try {
            // insert creates the row and the bitmap is written through openOutputStream at quality
            // 100; if anything throws, including a null bitmap from a failed decode, the new row
            // is deleted so no empty entry remains.
            filePathUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            imageOs = contentResolver.openOutputStream(filePathUri);
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, imageOs);
            imageOs.flush();
            imageOs.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        	if (filePathUri != null) {
	            contentResolver.delete(filePathUri, null, null);
			}

            if (imageOs != null) {
                try {
					imageOs.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return false;
	}

	public static void openAppMarket(String target_pkg_name){
		final Activity activity = Cocos2dxHelper.getActivity();

        // A null or empty target means this app's own package.
        if( target_pkg_name==null || target_pkg_name.equals("") ) {
            target_pkg_name = activity.getPackageName();
        }

        final String pkg_name = target_pkg_name;

		Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Activity act=Cocos2dxHelper.getActivity();
				String brand = android.os.Build.BRAND.toLowerCase();
				String url = "market://details?id="+pkg_name;

				//华为荣耀单独处理
				if(brand.equals("huawei") || brand.equals("honor")){
					Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
					intent.setPackage("com.huawei.appmarket");
					intent.putExtra("APP_PACKAGENAME", pkg_name);
					try{
						act.startActivity(intent);
						return;
					}catch (ActivityNotFoundException anfe){
						;
					}
				}

				String pckName = "";
				if(brand.equals("vivo")){
					pckName="com.bbk.appstore";
				}else if(brand.equals("huawei")){
					pckName="com.huawei.appmarket";
					url="appmarket://details?id="+pkg_name;
				}else if(brand.equals("xiaomi")){
					pckName="com.xiaomi.market";
				}else if(brand.equals("oppo") || brand.equals("oneplus") || brand.equals("realme")){
					// For these brands the store package depends on the Android version: one
					// package up to Q (10), another after it.
					if( Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q ) {
						pckName = "com.oppo.market";
					}else{
						pckName = "com.heytap.market";
					}
				}

				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				if( !pckName.equals("") ) {
					intent.setPackage(pckName);
				}

				//处理异常
				try {
					// Any failure to start the store is only logged.
					act.startActivity(intent);
				} catch (Exception e) {
					Log.d(appTag,"打开应用商店失败:"+e.toString());
				}
			}
		});
	}

	public static void onUserConfirmedPrivacy(final String initOAIDInitedCallback)
    {
        CocosBaseActivity activity = (CocosBaseActivity)Cocos2dxHelper.getActivity();
        // tellJsOAIDReady does nothing until this has stored a non-empty name, so the name is
        // stored before the MDID SDK is started through the activity.
        AppHelper.initOAIDInitedCallback = initOAIDInitedCallback;
        activity.initMdidSdk();
    }

    public static void tellJsOAIDReady() {
        // One-shot: an empty name means the callback already ran, or onUserConfirmedPrivacy never
        // stored one, so the call only logs.
        if( AppHelper.initOAIDInitedCallback.isEmpty() ) {
            Log.d(appTag, "tellJsOAIDReady more than one time.");
            return;
        }

        Log.d(AppHelper.appTag, "tellJsOAIDReady");

        final String initOAIDInitedCallback = AppHelper.initOAIDInitedCallback;
        // The field is cleared before the script is queued, so later calls stop at the check
        // above.
        AppHelper.initOAIDInitedCallback = "";

        // Example: name "window.onOAID" produces if(window.onOAID){window.onOAID()}.
        callJsFun("if("+initOAIDInitedCallback+"){"+initOAIDInitedCallback+"()}");
    }
}
