/*
 * Tests CosKit's upload and query with temporary keys, reading the outcomes from the
 * cosKit.nativeCall statuses that VideoTest.statuses decodes. ShadowLog.clear between phases stops
 * an earlier "complete" or error from matching the next await. The etag a query returns is
 * compared with an MD5 of the uploaded bytes.
 */
package com.pridanex.cos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.pridanex.Shell;
import com.pridanex.play2math.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CosKitTest {

    /**
     * Polls for up to 500 rounds of 20 ms. A status matches when the field equals the value either
     * at its top level or inside its data object.
     */
    private static JSONObject await(String field, String value) throws Exception {
        for (int i = 0; i < 500; i++) {
            Shell.idle();
            for (JSONObject s : VideoTest.statuses()) {
                if (value.equals(s.getString(field)) || s.getJSONObject("data") != null && value.equals(s.getJSONObject("data").getString(field))) return s;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + field + "=" + value + " in " + VideoTest.statuses());
    }

    /**
     * The key became valid ten seconds ago and expires expiresIn seconds from now, so key(3600)
     * lasts an hour and key(-60) expired a minute ago.
     */
    private static void key(long expiresIn) {
        long now = System.currentTimeMillis() / 1000;
        CosKit.initTmpKey("AKIDtmp", "secret", "token", String.valueOf(now - 10), String.valueOf(now + expiresIn), "ap-shanghai");
    }

    @Test
    public void uploadReportsProgressAndQueryAnswersTheEtag() throws Exception {
        AppActivity app = Shell.launch();
        // 300 KiB of random bytes from the fixed seed 7, so the content and its MD5 are the same
        // on every run.
        byte[] content = new byte[300 * 1024];
        new Random(7).nextBytes(content);
        File file = new File(app.getFilesDir(), "answer.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        key(3600);
        CosKit.uploadFile(file.getPath(), "kids/answer.mp4", "homework-1250000000", "ap-shanghai");
        assertEquals(100, await("type", "complete").getJSONObject("data").getIntValue("percent"));
        // At least one progress status below 100 percent must come before completion.
        assertTrue(VideoTest.statuses().stream().anyMatch(s -> "uploading".equals(s.getJSONObject("data").getString("type"))
                && s.getJSONObject("data").getIntValue("percent") < 100));

        ShadowLog.clear();
        CosKit.queryFile("kids/answer.mp4", "homework-1250000000", "ap-shanghai");
        // The etag must equal the hex MD5 of the whole content; %032x keeps leading zeros that
        // BigInteger would drop.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        assertEquals(md5, await("type", "complete").getJSONObject("data").getString("etag"));
    }

    @Test
    public void missingFileKeyOrObjectGiveTheErrorScript() throws Exception {
        AppActivity app = Shell.launch();
        key(3600);
        CosKit.uploadFile(new File(app.getFilesDir(), "none.mp4").getPath(), "x.mp4", "b-1", "ap-shanghai");
        // A local file that does not exist gives error 1 with the file-missing message.
        assertEquals(1, await("msg", "文件不存在！").getIntValue("error"));

        ShadowLog.clear();
        CosKit.queryFile("never-uploaded.mp4", "b-1", "ap-shanghai");
        // Querying an object that was never uploaded gives error 1 with the network message.
        assertEquals(1, await("msg", "网络异常！").getIntValue("error"));

        ShadowLog.clear();
        File file = new File(app.getFilesDir(), "a.mp4");
        assertTrue(file.createNewFile());
        // With an expired key, uploading an existing empty file fails with the same network error.
        key(-60);
        CosKit.uploadFile(file.getPath(), "a.mp4", "b-1", "ap-shanghai");
        assertEquals(1, await("msg", "网络异常！").getIntValue("error"));
    }
}
