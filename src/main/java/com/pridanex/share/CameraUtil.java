package com.pridanex.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.pridanex.cos.FileUtils;
import com.pridanex.qrcode.decoding.BitmapUtils;

import java.io.File;

public class CameraUtil {

    /**
     * Where the camera's photo is: the returned URI, else the file the camera was asked to write,
     * else the returned preview saved into dir. Null when there is no photo.
     */
    public static String getResultPhotoPath(Context context, Intent data, String dir) {
        // The returned URI wins. The requested output file comes next, and the preview bitmap
        // last.
        if (data != null && data.getData() != null) {
            String path = FileUtils.getPath(context, data.getData());
            if (path != null) return path;
        }
        File shot = ShareKit.getInstance().photoFile;
        // isFile requires that the camera actually wrote the file that sendPhotoToWeixin named.
        if (shot != null && shot.isFile()) return shot.getPath();
        // Some cameras return only a small preview in the "data" extra. It is saved at quality 100
        // into dir.
        if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            String path = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getPath();
            if (BitmapUtils.getInstance().saveBitmap((Bitmap) data.getExtras().get("data"), path, 100)) return path;
        }
        return null;
    }
}
