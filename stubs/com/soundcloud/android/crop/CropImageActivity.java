/*
 * Stand-in for the crop library's activity (see Crop): crops the source to the centre at the asked
 * aspect, scales it within the maximum size, writes a JPEG at the asked quality to the destination and
 * answers RESULT_OK, or RESULT_CANCELED when the source can't be read or the output can't be written.
 */
package com.soundcloud.android.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed write answers RESULT_CANCELED here, where the library answers Crop.RESULT_ERROR
        // and puts the exception in the result intent.
        setResult(crop() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean crop() {
        Bitmap src;
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            src = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return false;
        }
        if (src == null) return false;
        int ax = getIntent().getIntExtra(Crop.EXTRA_ASPECT_X, 0), ay = getIntent().getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
        int w = src.getWidth(), h = src.getHeight();
        if (ax > 0 && ay > 0) {
            if ((long) w * ay > (long) h * ax) w = (int) ((long) h * ax / ay);
            else h = (int) ((long) w * ay / ax);
        }
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, Math.max(w, 1), Math.max(h, 1));
        int mx = getIntent().getIntExtra(Crop.EXTRA_MAX_X, 0), my = getIntent().getIntExtra(Crop.EXTRA_MAX_Y, 0);
        if (mx > 0 && my > 0 && (cropped.getWidth() > mx || cropped.getHeight() > my)) {
            float scale = Math.min((float) mx / cropped.getWidth(), (float) my / cropped.getHeight());
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        Uri out = getIntent().getParcelableExtra("output");
        try (OutputStream os = getContentResolver().openOutputStream(out, "wt")) {
            return cropped.compress(Bitmap.CompressFormat.JPEG, getIntent().getIntExtra(Crop.EXTRA_QUALITY, 90), os);
        } catch (Exception e) {
            return false;
        }
    }
}
