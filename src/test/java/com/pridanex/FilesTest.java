/*
 * Exercises AppHelper's file helpers against real files in Robolectric's sandbox. The app root dir
 * moves from the internal files dir to a folder on external storage once storage is marked
 * mounted. The tests also cover cache dirs, text read and write, and copying asset files, single
 * files and whole folders. They cover removal, and saving Base64 pictures whose format follows the
 * target file's suffix. Steps in the first test depend on files made by earlier steps, so their
 * order matters.
 */
package com.pridanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import com.pridanex.play2math.AppActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void filesAreWrittenReadCopiedAndRemoved() throws Exception {
        AppActivity app = Shell.launch();
        // Before storage is marked mounted, the root is the internal files dir. After that it is a
        // "game" folder under external storage, and it already exists as a directory.
        assertEquals(app.getFilesDir().getPath(), AppHelper.getAppRootDir("game"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File(AppHelper.getAppRootDir("game"));
        assertTrue(root.isDirectory());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "game"), root);
        assertEquals(app.getCacheDir().getPath(), AppHelper.getCacheDir(false));
        assertEquals(app.getExternalCacheDir().getPath(), AppHelper.getCacheDir(true));

        AppHelper.writeFileData(app, "save.json", "{\"level\":3}");
        assertEquals("{\"level\":3}", AppHelper.readFileData(app, "save.json"));
        // A missing file reads as an empty string.
        assertEquals("", AppHelper.readFileData(app, "missing.json"));

        File assets = new File(root, "assets");
        // Copies each file in the data asset folder; the test assets hold a.txt and b.txt with the
        // contents checked below.
        AppHelper.copyFilesFromAssets("data", assets.getPath());
        assertEquals("one\n", read(new File(assets, "a.txt")));
        assertEquals("two\n", read(new File(assets, "b.txt")));
        assertTrue(AppHelper.copyFileFromAssets("data/a.txt", new File(root, "a.txt").getPath()));
        // An asset that doesn't exist makes copyFileFromAssets answer false.
        assertFalse(AppHelper.copyFileFromAssets("data/none.txt", new File(root, "none.txt").getPath()));

        assertTrue(AppHelper.copyFile(new File(root, "a.txt").getPath(), new File(root, "c.txt").getPath()));
        // copyFile likewise answers false when its source is missing.
        assertFalse(AppHelper.copyFile(new File(root, "none.txt").getPath(), new File(root, "d.txt").getPath()));
        assertTrue(new File(assets, "sub").mkdir());
        // Moving c.txt into assets/sub gives copyFolder a nested folder, so the copy check below
        // covers sub/c.txt as well as the top level.
        assertTrue(new File(root, "c.txt").renameTo(new File(assets, "sub/c.txt")));
        File copy = new File(root, "copy");
        assertTrue(AppHelper.copyFolder(assets.getPath(), copy.getPath()));
        assertEquals("two\n", read(new File(copy, "b.txt")));
        assertEquals("one\n", read(new File(copy, "sub/c.txt")));
        // c.txt is made again at the root, because the move above took it away and the removal
        // below needs a plain file.
        assertTrue(AppHelper.copyFile(new File(root, "a.txt").getPath(), new File(root, "c.txt").getPath()));

        // A single file is already gone when the call returns. The folder below is polled instead:
        // up to 100 checks 20 ms apart, about two seconds.
        assertTrue(AppHelper.removeDirectoryInBackground(new File(root, "c.txt").getPath()));
        assertFalse(new File(root, "c.txt").exists());
        assertTrue(AppHelper.removeDirectoryInBackground(copy.getPath()));
        for (int i = 0; i < 100 && copy.exists(); i++) Thread.sleep(20);
        assertFalse(copy.exists());
    }

    @Test
    public void base64PicturesAreSavedByTheirSuffixAndReadBack() throws Exception {
        AppActivity app = Shell.launch();
        Bitmap bmp = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xffff8800);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);

        File asPng = new File(app.getFilesDir(), "shot.png");
        File asJpg = new File(app.getFilesDir(), "shot.jpg");
        // The same PNG data is saved under a .png name and a .jpg name, with quality passed as a
        // string. The suffix picks the output format, as the first bytes show: 0x89 starts a PNG,
        // 0xFF 0xD8 starts a JPEG.
        assertTrue(AppHelper.saveBase64StrToImg(base64, asPng.getPath(), "100"));
        assertTrue(AppHelper.saveBase64StrToImg(base64, asJpg.getPath(), "80"));
        byte[] pngBytes = Files.readAllBytes(asPng.toPath());
        byte[] jpgBytes = Files.readAllBytes(asJpg.toPath());
        assertEquals((byte) 0x89, pngBytes[0]);
        assertEquals((byte) 0xff, jpgBytes[0]);
        assertEquals((byte) 0xd8, jpgBytes[1]);
        // The re-encoded JPEG still decodes to the source's 20-pixel width.
        assertEquals(20, BitmapFactory.decodeFile(asJpg.getPath()).getWidth());

        // Reading the PNG back as Base64 yields exactly the file's bytes, and a missing file
        // yields "".
        assertArrayEquals(pngBytes, Base64.decode(AppHelper.getBase64StrFromFile(asPng.getPath()), Base64.DEFAULT));
        assertEquals("", AppHelper.getBase64StrFromFile(new File(app.getFilesDir(), "none.png").getPath()));
    }
}
