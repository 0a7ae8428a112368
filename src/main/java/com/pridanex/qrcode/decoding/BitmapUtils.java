package com.pridanex.qrcode.decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
    /** The longest side getCompressedBitmap decodes at. */
    public static final int COMPRESSED_MAX_SIDE = 2048;
    private static volatile BitmapUtils instance;

    public static BitmapUtils getInstance() {
        if (instance == null) {
            instance = new BitmapUtils();
        }
        return instance;
    }

    /**
     * With keepRatio, the picture shrinks to fit within maxWidth x maxHeight and is never enlarged
     * (the same bitmap comes back when it fits); without, it is stretched to exactly that size.
     */
    public Bitmap scaleBitmap(Bitmap src, int maxWidth, int maxHeight, boolean keepRatio) {
        if (!keepRatio) {
            return Bitmap.createScaledBitmap(src, maxWidth, maxHeight, true);
        }
        // Example: 4000x3000 into 1280x1280 gives min(0.32, 0.43) = 0.32, so the result is
        // 1280x960. A bound of 0 gives scale 0, and each side then becomes 1.
        float scale = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
        if (scale >= 1f) {
            return src;
        }
        // Math.max keeps very thin pictures from rounding to a 0-pixel side, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
    }

    /**
     * A new bitmap turned clockwise by degrees (0, 90, 180 or 270).
     */
    public Bitmap adjustPhotoRotation(Bitmap src, int degrees) {
        boolean swap = degrees % 180 != 0;
        int w = swap ? src.getHeight() : src.getWidth();
        int h = swap ? src.getWidth() : src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        // Rotates about the source centre, then shifts by half the size change. Example: 400x300
        // turned 90 gives 300x400 and a shift of (-50, 50), which brings the picture to (0,0).
        m.postRotate(degrees, src.getWidth() / 2f, src.getHeight() / 2f);
        m.postTranslate((w - src.getWidth()) / 2f, (h - src.getHeight()) / 2f);
        new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /**
     * Writes the bitmap as a JPEG at quality, making the folder when needed.
     */
    public boolean saveBitmap(Bitmap bmp, String path, int quality) {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean scaleBitmapToFile(Bitmap src, int maxWidth, int maxHeight, boolean keepRatio, String path, int quality) {
        Bitmap scaled = scaleBitmap(src, maxWidth, maxHeight, keepRatio);
        boolean saved = saveBitmap(scaled, path, quality);
        // Only a bitmap made here is recycled; src stays the caller's to free.
        if (scaled != src) scaled.recycle();
        return saved;
    }

    /**
     * The picture at path, decoded at a power-of-two sample size that keeps it within
     * COMPRESSED_MAX_SIDE; null when it can't be read.
     */
    public static Bitmap getCompressedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that can't be decoded leaves the bounds unset, and the method returns null.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sample = 1;
        // Example: 5000x3000 tries 2 (2500, still over) and then 4, and decodes at 1250x750.
        while (options.outWidth / sample > COMPRESSED_MAX_SIDE || options.outHeight / sample > COMPRESSED_MAX_SIDE) {
            sample <<= 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
