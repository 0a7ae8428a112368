package com.pridanex.photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pridanex.AppHelper;
import com.pridanex.cos.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Settings and entry of the photo picker (TakePhotoActivity); the result reaches the JS callback.
 */
public class PhotoPicker {
    public static final int REQUEST_CODE = 10001;

    public static int maxCount = 1;
    public static boolean editable = false;
    public static int jpgQuality = 80;
    public static int maxWidth = 0;
    public static int maxHeight = 0;
    public static int thumbMaxWidth = 0;
    public static int thumbMaxHeight = 0;
    public static String storeFolder = "";
    /** A CameraSelector lens: 0 front, 1 back. */
    public static int defaultCameraIndex = 1;
    public static String callbackName = "";

    /**
     * Called by the JS: settingsJson may hold editable, jpgQuality, maxWidth, maxHeight,
     * thumbMaxWidth, thumbMaxHeight, storeFolder and defaultCameraIndex; missing ones take their
     * defaults (not editable, quality 80, no scaling or thumbnail, files/photos, back lens). A
     * maxCount stays at 1, because the picker takes one photo.
     */
    public static void start(String settingsJson, String jsCallbackName) {
        final Activity activity = Cocos2dxHelper.getActivity();
        // A null or empty settings string reads as {}, so every setting takes its default.
        JSONObject s = JSON.parseObject(settingsJson == null || settingsJson.equals("") ? "{}" : settingsJson);
        editable = s.getBooleanValue("editable");
        // containsKey keeps an explicit 0, whereas a missing key gives 80.
        jpgQuality = s.containsKey("jpgQuality") ? s.getIntValue("jpgQuality") : 80;
        // getIntValue gives 0 for a missing key, and 0 means no scaling or no thumbnail.
        maxWidth = s.getIntValue("maxWidth");
        maxHeight = s.getIntValue("maxHeight");
        thumbMaxWidth = s.getIntValue("thumbMaxWidth");
        thumbMaxHeight = s.getIntValue("thumbMaxHeight");
        // containsKey keeps an explicit 0 (front lens); only a missing key gives the back lens.
        defaultCameraIndex = s.containsKey("defaultCameraIndex") ? s.getIntValue("defaultCameraIndex") : 1;
        storeFolder = s.containsKey("storeFolder") ? s.getString("storeFolder") : new File(activity.getFilesDir(), "photos").getPath();
        // The folder exists before the picker opens, so the activity can write into it at once.
        new File(storeFolder).mkdirs();
        callbackName = jsCallbackName;
        // start may be called off the UI thread, so the activity is launched on the UI thread.
        activity.runOnUiThread(() -> activity.startActivityForResult(new Intent(activity, TakePhotoActivity.class), REQUEST_CODE));
    }

    /**
     * Hands the JS callback the code and the photo and thumbnail paths as arrays.
     */
    public static void onRecordEnd(int code, ArrayList<String> photoPaths, ArrayList<String> thumbPaths) {
        // The paths go in as JSON arrays, so their quotes and backslashes are escaped. Example:
        // code 0, ["/a.jpg"], [] gives if(cb){cb(0,["/a.jpg"],[])}.
        AppHelper.callJsFun("if(" + callbackName + "){" + callbackName + "(" + code + ","
                + new JSONArray(new ArrayList<Object>(photoPaths)).toJSONString() + ","
                + new JSONArray(new ArrayList<Object>(thumbPaths)).toJSONString() + ")}");
    }

    public static String getPath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }

    /**
     * The clockwise turn, in degrees, that the picture's EXIF orientation asks for.
     */
    public static int getExifRotation(File file) {
        try {
            // A missing tag reads as normal. Mirrored orientations and unreadable files also give
            // 0.
            int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
