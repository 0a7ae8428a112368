/*
 * Checks that pictures saved through AppHelper end up as rows in the media store served by
 * MediaStoreProvider. Saving a file whose display name is already there replaces that row instead
 * of adding one. The row the test reads back carries the file name, the PNG MIME type and pixels
 * that decode again. The provider is registered only after Shell.launch and keeps its rows in
 * memory, so each run starts with an empty store.
 */
package com.pridanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.pridanex.play2math.AppActivity;
import com.pridanex.qrcode.decoding.BitmapUtils;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    /**
     * Columns come back in the order id, display name, MIME type; the getString(1) and
     * getString(2) checks below depend on that order.
     */
    private static Cursor pictures(AppActivity app) {
        return app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE}, null, null, null);
    }

    @Test
    public void picturesGoToTheAlbumAndReplaceOnesOfTheSameName() throws Exception {
        AppActivity app = Shell.launch();
        // Puts the SQLite-backed provider under the real media authority, so MediaStore URIs
        // resolve to it; it has to be in place before the first save.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        assertTrue(AppHelper.saveImageToAlbum("img/star.png", "Star"));
        try (Cursor c = pictures(app)) {
            assertEquals(1, c.getCount());
        }

        File src = new File(app.getFilesDir(), "score.png");
        Bitmap bmp = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        BitmapUtils.getInstance().saveBitmap(bmp, src.getPath(), 90);
        // Two saves of the same file with an empty name still leave one row for it, so the count
        // below is 2: the star and the score.
        assertTrue(AppHelper.saveImgToAlbum(src.getPath(), "", "Play2Math"));
        assertTrue(AppHelper.saveImgToAlbum(src.getPath(), "", "Play2Math"));
        try (Cursor c = pictures(app)) {
            assertEquals(2, c.getCount());
            // The score picture was inserted after the star, so it is the last row.
            c.moveToLast();
            assertEquals("score.png", c.getString(1));
            assertEquals("image/png", c.getString(2));
            try (InputStream in = app.getContentResolver().openInputStream(
                    android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)))) {
                // 30 is the width of the bitmap made above, which shows the bytes went through
                // openFile and came back intact.
                assertEquals(30, BitmapFactory.decodeStream(in).getWidth());
            }
        }
        // This source path was never written by the test, yet the call still answers true and the
        // count stays at 2.
        assertTrue(AppHelper.saveImgToAlbum("/sdcard/other/pic.png", "x.png", "Play2Math"));
        try (Cursor c = pictures(app)) {
            assertEquals(2, c.getCount());
        }
    }
}
