/*
 * Drives the photo picker end to end under Robolectric. A JS-side start makes AppActivity launch
 * TakePhotoActivity for a result. The test builds that activity from the captured intent,
 * simulates an album pick and, when editing is on, a crop. Each result is copied back up the chain
 * until AppActivity runs the window.onPhotos script. That script's arguments are parsed as a
 * status and two lists of saved photo and thumbnail paths, and the files are decoded to check
 * their sizes.
 */
package com.pridanex.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.pridanex.Shell;
import com.pridanex.base.R;
import com.pridanex.play2math.AppActivity;
import com.pridanex.qrcode.decoding.BitmapUtils;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /**
     * Both fields are set by openPicker and read later by answer and jsResult, so openPicker must
     * run first in each test.
     */
    private AppActivity app;
    private ShadowActivity.IntentForResult pickerIntent;

    private TakePhotoActivity openPicker(String settings) {
        app = Shell.launch();
        PhotoPicker.start(settings, "window.onPhotos");
        pickerIntent = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(PhotoPicker.REQUEST_CODE, pickerIntent.requestCode);
        // Builds the picker from the exact intent AppActivity started, so the settings JSON
        // reaches it as in the app.
        return Robolectric.buildActivity(TakePhotoActivity.class, pickerIntent.intent).setup().get();
    }

    /**
     * Writes a solid-colour JPEG at quality 90 and returns a FileProvider content URI for it, the
     * kind of URI an album app hands back.
     */
    private Uri albumPicture(int w, int h) {
        File file = new File(app.getFilesDir(), "album/pic.jpg");
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff22aa44);
        BitmapUtils.getInstance().saveBitmap(bmp, file.getPath(), 90);
        return FileProvider.getUriForFile(app, "com.pridanex.play2math.fileProvider", file);
    }

    private void pickFromAlbum(TakePhotoActivity picker, int w, int h) {
        picker.findViewById(R.id.album_btn).performClick();
        ShadowActivity.IntentForResult album = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // Feeds the album's reply as RESULT_OK with the picture URI; idle then lets the picker's
        // posted work finish saving.
        shadowOf(picker).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(albumPicture(w, h)));
        Shell.idle();
    }

    /**
     * Passes the finished activity's result code and data to the activity that asked, as the
     * system would on return.
     */
    private static void answer(Activity from, Activity to, ShadowActivity.IntentForResult asked) {
        shadowOf(to).receiveResult(asked.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private JSONArray[] jsResult() throws Exception {
        String script = Shell.await("window.onPhotos(");
        // The greedy pattern drops everything up to the last "window.onPhotos(" and the closing
        // ")}", leaving the arguments. Wrapping them in brackets parses them as one array, e.g.
        // 0,["p.jpg"],["t.jpg"] becomes [0,["p.jpg"],["t.jpg"]].
        JSONArray all = JSON.parseArray("[" + script.replaceAll(".*window.onPhotos\\((.*)\\)}$", "$1") + "]");
        // A first argument of 0 is the expected status for every case here, including back.
        assertEquals(0, all.getIntValue(0));
        return new JSONArray[]{all.getJSONArray(1), all.getJSONArray(2)};
    }

    private static Bitmap decoded(Object path) {
        return BitmapFactory.decodeFile(path.toString());
    }

    @Test
    public void albumPictureIsSavedWithItsThumbnailAndReachesTheJs() throws Exception {
        TakePhotoActivity picker = openPicker("{\"jpgQuality\":85,\"thumbMaxWidth\":200,\"thumbMaxHeight\":200}");
        pickFromAlbum(picker, 4200, 2400);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        answer(picker, app, pickerIntent);
        JSONArray[] paths = jsResult();
        Bitmap photo = decoded(paths[0].get(0));
        // The test expects a 4200x2400 album picture to be saved at a quarter per side, 1050x600,
        // keeping the 7:4 aspect.
        assertEquals(1050, photo.getWidth());
        assertEquals(600, photo.getHeight());
        Bitmap thumb = decoded(paths[1].get(0));
        assertEquals(200, thumb.getWidth());
        // The thumbnail fits 200x200 by width: 200 * 2400 / 4200 = 114.28, kept as 114.
        assertEquals(114, thumb.getHeight());
        assertTrue(paths[0].getString(0).startsWith(new File(app.getFilesDir(), "photos").getPath()));
    }

    @Test
    public void editablePictureIsCroppedToTheConfiguredSize() throws Exception {
        TakePhotoActivity picker = openPicker("{\"editable\":true,\"maxWidth\":300,\"maxHeight\":300,\"thumbMaxWidth\":0}");
        pickFromAlbum(picker, 800, 600);
        ShadowActivity.IntentForResult cropAsked = shadowOf(picker).getNextStartedActivityForResult();
        // Building and setting up the crop activity from the picker's request lets it produce its
        // result, which is then handed back to the picker.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropAsked.intent).setup().get();
        answer(crop, picker, cropAsked);
        Shell.idle();
        answer(picker, app, pickerIntent);
        JSONArray[] paths = jsResult();
        Bitmap photo = decoded(paths[0].get(0));
        assertEquals(300, photo.getWidth());
        assertEquals(300, photo.getHeight());
        // the file ends at the crop's JPEG end marker (FF D9), with nothing of the whole picture after it
        byte[] bytes = java.nio.file.Files.readAllBytes(new File(paths[0].getString(0)).toPath());
        int end = 0;
        while (!(bytes[end] == (byte) 0xFF && bytes[end + 1] == (byte) 0xD9)) end++;
        assertEquals(bytes.length - 2, end);
        assertEquals(0, paths[1].size());
    }

    @Test
    public void aLargerMaxCountStillGivesOnePhotoAndNoThumbnailSizeNoThumbnail() throws Exception {
        // No thumbnail settings are given, so only the photo list is filled, and the 800-wide
        // picture stays unscaled.
        TakePhotoActivity picker = openPicker("{\"maxCount\":3}");
        pickFromAlbum(picker, 800, 600);
        answer(picker, app, pickerIntent);
        JSONArray[] paths = jsResult();
        assertEquals(1, paths[0].size());
        assertEquals(800, decoded(paths[0].get(0)).getWidth());
        assertEquals(0, paths[1].size());
    }

    @Test
    public void backGivesTheJsEmptyLists() throws Exception {
        TakePhotoActivity picker = openPicker("{}");
        picker.findViewById(R.id.back_btn).performClick();
        Shell.idle();
        assertTrue(picker.isFinishing());
        answer(picker, app, pickerIntent);
        JSONArray[] paths = jsResult();
        assertEquals(0, paths[0].size());
        assertEquals(0, paths[1].size());
    }

    @Test
    public void fileNamesComeFromTheCaptureDate() throws Exception {
        // The name is the capture time formatted as yyyyMMdd_HHmmss plus ".jpg", and thumbnails
        // add "_thumb".
        TakePhotoActivity picker = openPicker("{\"storeFolder\":\"/data/photos/\"}");
        java.util.Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2024-01-01 09:30:00");
        assertEquals("/data/photos/20240101_093000.jpg", picker.createPhotoPath(date, false));
        // Set without a trailing slash to check that the path gets exactly one separator either
        // way.
        PhotoPicker.storeFolder = "/data/photos";
        assertEquals("/data/photos/20240101_093000_thumb.jpg", picker.createPhotoPath(date, true));
    }
}
