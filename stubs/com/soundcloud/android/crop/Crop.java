/*
 * Stand-in for the image-crop library fork (com.soundcloud.android.crop with withQualtiy), which no
 * registry serves: it starts CropImageActivity, which crops and writes the picture without showing a
 * crop frame.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Crop {
    static final String EXTRA_QUALITY = "quality", EXTRA_ASPECT_X = "aspect_x", EXTRA_ASPECT_Y = "aspect_y",
            EXTRA_MAX_X = "max_x", EXTRA_MAX_Y = "max_y";
    private final Intent intent = new Intent();

    private Crop(Uri source, Uri destination) {
        intent.setData(source);
        intent.putExtra("output", destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop withQualtiy(int quality) {
        intent.putExtra(EXTRA_QUALITY, quality);
        return this;
    }

    public Crop withAspect(int x, int y) {
        intent.putExtra(EXTRA_ASPECT_X, x);
        intent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_X, width);
        intent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        intent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
