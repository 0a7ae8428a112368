/*
 * Tests video picking and ffmpeg compression in FFmpegKit, using real ffmpeg and ffprobe processes
 * both to make inputs and to inspect outputs. The size and duration that ffprobe reports are
 * loaded into ShadowMediaMetadataRetriever, so the app reads real metadata for the generated file.
 * Statuses reach JS as base64 JSON inside cosKit.nativeCall scripts: statuses decodes every one of
 * them, and awaitStatus waits for a given data.status. run, video and statuses are shared with
 * CosKitTest, and command reads the ffmpeg command line the kit logs in order to check which size
 * and bitrate it picks.
 */
package com.pridanex.cos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pridanex.Shell;
import com.pridanex.play2math.AppActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Merges stderr into stdout, fails with the output as the message when the process exits
     * non-zero, and returns the trimmed output.
     */
    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out.trim();
    }

    /** A video made by Debian's ffmpeg; its metadata, read by ffprobe, is what the retriever answers. */
    static File video(Activity app, String name, String source, int seconds, String bitRate) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // A lavfi source generates the frames. Setting the bitrate, minrate and maxrate to the
        // same value aims for a steady rate, so the file size is roughly seconds times bitrate.
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", source, "-t", String.valueOf(seconds), "-c:v", "libx264",
                "-b:v", bitRate, "-minrate", bitRate, "-maxrate", bitRate, "-bufsize", "1M", file.getPath());
        // With csv=p=0 the output is "width,height" on one line and the duration on the next, for
        // example "640,360" and "2.000000", so splitting on whitespace yields info[0] and info[1].
        String[] info = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height:format=duration",
                "-of", "csv=p=0", file.getPath()).split("\\s+");
        // The metadata is keyed by a data source built from the same path the app later reads, so
        // the retriever's answers are found.
        DataSource data = DataSource.toDataSource(app, Uri.parse(file.getPath()));
        ShadowMediaMetadataRetriever.addMetadata(data, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info[0].split(",")[0]);
        ShadowMediaMetadataRetriever.addMetadata(data, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info[0].split(",")[1]);
        // The duration is turned from seconds into truncated milliseconds, so 2.000000 becomes
        // 2000.
        ShadowMediaMetadataRetriever.addMetadata(data, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf((long) (Double.parseDouble(info[1]) * 1000)));
        return file;
    }

    /** Every status the JS received through cosKit.nativeCall. */
    static List<JSONObject> statuses() {
        List<JSONObject> out = new ArrayList<>();
        for (String s : Shell.scripts()) {
            // The prefix is 19 characters long. substring drops it along with the closing two
            // characters, which leaves the base64 payload written without line wraps.
            if (s.startsWith("cosKit.nativeCall(\"")) {
                out.add(JSON.parseObject(new String(Base64.decode(s.substring(19, s.length() - 2), Base64.NO_WRAP))));
            }
        }
        return out;
    }

    static JSONObject awaitStatus(int status) throws Exception {
        // Allows about 30 seconds (1500 rounds of 20 ms), enough for a real ffmpeg run to finish.
        for (int i = 0; i < 1500; i++) {
            Shell.idle();
            for (JSONObject s : statuses()) {
                if (s.getJSONObject("data") != null && s.getJSONObject("data").getIntValue("status") == status) return s;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no status " + status + " in " + statuses());
    }

    private static AppActivity pickVideo(File video) throws Exception {
        // Picks up the activity that was launched earlier through the engine helper, rather than
        // starting a new one.
        AppActivity app = (AppActivity) org.cocos2dx.lib.Cocos2dxHelper.getActivity();
        FFmpegKit.pick_video();
        // pick_video must first report exactly {"status":1,"type":"prepare"} and then start the
        // picker activity.
        assertEquals(JSON.parseObject("{\"status\":1,\"type\":\"prepare\"}"), awaitStatus(1).getJSONObject("data"));
        Intent picker = shadowOf(app).getNextStartedActivity();
        PickVideoActivity screen = Robolectric.buildActivity(PickVideoActivity.class, picker).setup().get();
        // PickVideoActivity opens a chooser for a result, and the test answers it with a file URI
        // as if the user had picked that file.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        return app;
    }

    private static AppActivity launchWithPermissions() {
        AppActivity app = Shell.launch();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Compression parameters are set through static calls, so resetting them keeps values set
        // by another test from carrying over.
        FFmpegKit.resetParams();
        return app;
    }

    @Test
    public void pickedVideoIsCompressedByFfmpegAtTheComputedSizeAndRate() throws Exception {
        AppActivity app = launchWithPermissions();
        // Noise at 8 Mbit/s for 2 s gives roughly 2 MB, which is large enough to be compressed
        // while the 640x360 size is kept.
        File in = video(app, "clip.mp4", "nullsrc=s=640x360,geq=random(1)*255:128:128", 2, "8M");
        pickVideo(in);
        JSONObject done = awaitStatus(4);
        String out = done.getJSONObject("data").getString("path");
        assertEquals(new File(FFmpegKit.getInstance().getTempDir(), "clip.mp4").getPath(), out);
        assertTrue(statuses().stream().anyMatch(VideoTest::hasPercent));
        assertEquals("640,360", run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", out));
        assertTrue(new File(out).length() < in.length());
    }

    @Test
    public void smallVideoNeedsNoCompressionAndWrongTypeIsRefused() throws Exception {
        AppActivity app = launchWithPermissions();
        // At 200 kbit/s for 1 s the file is small, so the original path is returned unchanged.
        File in = video(app, "small.mp4", "testsrc=s=320x240", 1, "200k");
        pickVideo(in);
        assertEquals(in.getPath(), awaitStatus(4).getJSONObject("data").getString("path"));

        ShadowLog.clear();
        File text = new File(app.getFilesDir(), "notes.txt");
        assertTrue(text.createNewFile());
        pickVideo(text);
        // A picked file that is not a video is refused with error -4.
        assertEquals(-4, awaitStatus(-4).getIntValue("error"));
    }

    @Test
    public void cancelDuringARunStopsFfmpeg() throws Exception {
        AppActivity app = launchWithPermissions();
        File in = video(app, "long.mp4", "nullsrc=s=320x240,geq=random(1)*255:128:128", 5, "4M");
        // The last argument adds ffmpeg options. ffmpeg's realtime filter holds encoding to
        // playback speed, so the 5 s clip gives the test time to cancel mid-run.
        FFmpegKit.setCompressParamsMaxSizeKb("150000", "1000", "1920", "1080", "800", "1080", "720", "-vf realtime -vcodec h264");
        pickVideo(in);
        // Waiting for the first progress status ensures ffmpeg is actually running before the
        // child-process check.
        for (int i = 0; i < 500 && statuses().stream().noneMatch(VideoTest::hasPercent); i++) {
            Shell.idle();
            Thread.sleep(20);
        }
        assertTrue(ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive));
        CosKit.cancel_task();
        assertEquals("cancel", awaitStatus(-1).getJSONObject("data").getString("type"));
        // The pause gives the cancelled child process time to end, and then no status 4 may have
        // been sent.
        Thread.sleep(1000);
        Shell.idle();
        assertTrue(ProcessHandle.current().children().noneMatch(ProcessHandle::isAlive));
        assertTrue(statuses().stream().noneMatch(s -> s.getJSONObject("data") != null && s.getJSONObject("data").getIntValue("status") == 4));
    }

    private static boolean hasPercent(JSONObject status) {
        return status.getJSONObject("data") != null && status.getJSONObject("data").containsKey("percent");
    }

    /**
     * Feeds fake video info for an empty file and reads the logged command line, returning the
     * options between the input path and "base64String". It returns null when no command is logged
     * within about two seconds (200 rounds of 10 ms).
     */
    private static String command(int seconds, int sizeKb, int w, int h) throws Exception {
        ShadowLog.clear();
        File fake = new File(org.cocos2dx.lib.Cocos2dxHelper.getActivity().getFilesDir(), "fake.mp4");
        fake.createNewFile();
        FFmpegKit kit = FFmpegKit.getInstance();
        kit.setVideoInfo(seconds, sizeKb, w, h);
        kit.compress(fake.getPath());
        for (int i = 0; i < 200; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FFmpegLog LOGCAT")) {
                if (item.msg.startsWith("FFmpeg 命令行 ")) return item.msg.replaceAll(".*-i \\S+ (.*) base64String.*", "$1");
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void compressionChoiceFollowsSizeDurationAndParams() throws Exception {
        launchWithPermissions();
        // With the defaults, a 60 s 4K video of 100000 KB becomes 1920x1080 at 5100k, and a
        // portrait input keeps its orientation as 1080x1920. A 300 s input drops to 1280x720 at
        // 3100k, while 1000 s gets no command at all and error -3.
        assertEquals("-s 1920x1080 -b 5100k -vcodec h264 -c:a copy -c:s copy", command(60, 100000, 3840, 2160));
        assertEquals(-8, awaitStatus(-8).getIntValue("error")); // ffmpeg can't read the empty fake.mp4
        assertEquals("-s 1080x1920 -b 5100k -vcodec h264 -c:a copy -c:s copy", command(60, 160000, 2160, 3840));
        assertEquals("-s 1280x720 -b 3100k -vcodec h264 -c:a copy -c:s copy", command(300, 160000, 1920, 1080));
        assertEquals(null, command(1000, 160000, 1920, 1080));
        assertEquals(-3, awaitStatus(-3).getIntValue("error"));

        // With a limit of 50000 KB, a 60000 KB input is compressed to the given 1280x720 at 2000k.
        FFmpegKit.setCompressParamsMaxSizeKb("50000", "2000", "1280", "720", "1000", "640", "360", "");
        assertEquals("-s 1280x720 -b 2000k -vcodec h264 -c:a copy -c:s copy", command(60, 60000, 1920, 1080));
        // A first argument that is not a number leaves the defaults in force, giving the same
        // command as the first default case.
        FFmpegKit.setCompressParamsMaxSizeKb("big", "2000", "1280", "720", "1000", "640", "360", "");
        assertEquals("-s 1920x1080 -b 5100k -vcodec h264 -c:a copy -c:s copy", command(60, 100000, 3840, 2160));
    }
}
