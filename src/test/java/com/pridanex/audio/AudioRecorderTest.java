/*
 * Tests AudioRecorder by feeding its AudioRecord a synthetic tone through ShadowAudioRecord and
 * reading the window.onRec scripts that Shell captures. withMicrophone fixes the order each test
 * relies on: launch, grant RECORD_AUDIO, install the source, register the callback and apply the
 * settings, all before any record call. A result script carries the mp3 path, a zero and a code: 0
 * when the file was written and 2 when the directory does not exist. Overlapping record calls are
 * checked as well, so that the recorder neither starts a second take nor drops a later one.
 */
package com.pridanex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.pridanex.Shell;
import com.pridanex.play2math.AppActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /** The microphone hears a 440 Hz tone. */
    private static void microphone() {
        // Samples are written little-endian, low byte first. t counts samples across reads so the
        // sine stays continuous, and at 16000 samples per second t=40 lands a little over one 440
        // Hz cycle (36.4 samples). A trailing odd byte is left untouched, but the full size is
        // still reported.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long t = 0;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, t++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 16000.0));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
    }

    @After
    public void silence() {
        // Clearing the source keeps the tone from leaking into other tests' recordings.
        ShadowAudioRecord.clearSource();
    }

    private static AppActivity withMicrophone() {
        AppActivity app = Shell.launch();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone();
        AudioRecorder.regCallback("window.onRec");
        // The rate of 16000 matches the divisor in the tone formula, so the recorder really hears
        // 440 Hz; mono at 16 bits matches the two-byte samples.
        AudioRecorder.setSettings(16000, 1, 16, 50);
        return app;
    }

    @Test
    public void recordingWritesAnMp3AndReportsVolumeAndResult() throws Exception {
        AppActivity app = withMicrophone();
        String dir = app.getFilesDir() + "/";
        AudioRecorder.record(dir, "take1");
        // A second record call while take1 runs must be ignored, so take2.mp3 must never appear.
        AudioRecorder.record(dir, "take2");
        String volume = Shell.await("'record_working',");
        // The regex takes the number after 'record_working', and a tone of amplitude 8000 must
        // report more than 60.
        assertTrue(Integer.parseInt(volume.replaceAll(".*'record_working',(\\d+).*", "$1")) > 60);
        Thread.sleep(300);
        AudioRecorder.stopRecord(true);
        AudioRecorder.record(dir, "take3"); // recorded again at once, before take1's result
        Shell.await("window.onRec('record_result','" + dir + "take1.mp3',0,0)");
        byte[] mp3 = Files.readAllBytes(new File(dir, "take1.mp3").toPath());
        assertTrue(mp3.length > 1000);
        // The file is accepted if it starts with an MPEG frame sync (0xFF, then a byte with its
        // top three bits set) or with an ID3 tag.
        assertTrue((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0 || new String(mp3, 0, 3).equals("ID3"));
        assertFalse(new File(dir, "take2.mp3").exists());

        Thread.sleep(300);
        // After a further 300 ms the size of take1.mp3 must be unchanged, which shows that take3
        // writes only to its own file.
        assertEquals(mp3.length, new File(dir, "take1.mp3").length());
        AudioRecorder.stopRecord(true);
        Shell.await("window.onRec('record_result','" + dir + "take3.mp3',0,0)");
        // Exactly two results are expected, for take1 and take3, and none for the ignored take2.
        assertEquals(2, Shell.scripts().stream().filter(script -> script.contains("record_result")).count());
    }

    @Test
    public void unwritablePathGivesCodeTwoAndNoPermissionTheSettingsDialog() throws Exception {
        AppActivity app = withMicrophone();
        AudioRecorder.record("/nonexistent/dir/", "x");
        Shell.await("window.onRec('record_result','/nonexistent/dir/x.mp3',0,2)");

        // Once the permission is denied, record shows a dialog instead of recording; the check
        // looks only for a key word in its message.
        shadowOf(app.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(AudioRecorder.isHasPermission());
        AudioRecorder.record(app.getFilesDir() + "/", "y");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("录音"));
    }
}
