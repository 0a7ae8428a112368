/*
 * Tests the app's update flow under Robolectric. Setup builds a minimal APK with aapt at version
 * code 40 and serves it from an HTTP server on localhost. The tests then call AppHelper's update
 * methods, confirm the dialogs they show, and wait for the activities they start. The first test
 * covers a download, a repeat call for a file already saved, a forced-update dialog that stays
 * open while the installer starts, and a download that fails. The second covers the version check
 * and the permission to install unknown apps.
 */
package com.pridanex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.pridanex.AppHelper;
import com.pridanex.Shell;
import com.pridanex.play2math.AppActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * Started on a free port before each test and stopped after it, so each test gets its own
     * server.
     */
    private HttpServer server;
    /**
     * The bytes the server returns for any path ending in .apk; a downloaded file must match them
     * exactly.
     */
    private byte[] apk;
    private AppActivity app;

    /** An APK of this package at version code 40, made by aapt, served by a server on localhost. */
    @Before
    public void serveApk() throws Exception {
        // The launched activity is the context used below for AppUpdateHelper, the files directory
        // and the awaited activity starts.
        app = Shell.launch();
        File dir = Files.createTempDirectory("apk").toFile();
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" "
                + "package=\"com.pridanex.play2math\" android:versionCode=\"40\" android:versionName=\"2.0\"/>").getBytes());
        // aapt must be on the PATH and the framework resources must exist at this path; a non-zero
        // exit fails setup at the next assertion.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", new File(dir, "AndroidManifest.xml").getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", new File(dir, "new.apk").getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
        apk = Files.readAllBytes(new File(dir, "new.apk").toPath());
        // Port 0 lets the system pick a free port, which url() reads back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Only the path's ending is checked, so any .apk name gets the same bytes, while
            // "gone.bin" gets a 404.
            boolean found = exchange.getRequestURI().getPath().endsWith(".apk");
            // A length of -1 tells HttpServer that the 404 response has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            // Closing the body stream ends the exchange, so it is closed for the 404 too, even
            // though nothing is written.
            try (OutputStream os = exchange.getResponseBody()) {
                if (found) os.write(apk);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    private String url(String name) {
        return "http://localhost:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * Polls up to 300 times, idling the main looper so posted UI work runs, then sleeping 20 ms,
     * which gives about 6 s plus idle time. Only the latest dialog is checked, so a dialog hidden
     * behind a newer one is never found. String.valueOf turns a null message into "null", so that
     * case fails the match instead of throwing.
     */
    private static AlertDialog awaitDialog(String message) throws Exception {
        for (int i = 0; i < 300; i++) {
            Shell.idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()))) return d;
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog " + message);
    }

    @Test
    public void downloadedApkIsOfferedForInstallAndAForcedUpdateCannotBePassed() throws Exception {
        AppHelper.updateApp(url("p2m.apk"), "p2m.apk", false);
        awaitDialog("下载完成, 点击确认后将安装更新!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved copy must equal the served bytes byte for byte, which shows the whole body was
        // written.
        File saved = new File(AppUpdateHelper.getInstance(app).getDownloadDir(), "p2m.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = Shell.awaitStarted(app, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider authority, not a raw file
        // path.
        assertEquals("com.pridanex.play2math.fileProvider", install.getData().getAuthority());

        // This second call for the same name confirms no dialog before waiting for the installer.
        AppHelper.updateApp(url("p2m.apk"), "p2m.apk", false);
        assertEquals("application/vnd.android.package-archive", Shell.awaitStarted(app, Intent.ACTION_VIEW).getType());

        // a forced update whose APK is already here: the installer opens, the dialog stays in front
        AppHelper.updateAppDialog(url("p2m.apk"), "p2m.apk", "Version 2.0 is required", true);
        AlertDialog forced = awaitDialog("Version 2.0 is required");
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("application/vnd.android.package-archive", Shell.awaitStarted(app, Intent.ACTION_VIEW).getType());
        // Idling once more lets any pending dismissal run before the test checks that the forced
        // dialog is still showing.
        Shell.idle();
        assertTrue(forced.isShowing());

        // The URL ends in .bin, so the server answers 404 even though the local name is gone.apk,
        // and confirming must lead to the failure dialog.
        AppHelper.updateAppDialog(url("gone.bin"), "gone.apk", "Version 2.0", false);
        awaitDialog("Version 2.0").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(awaitDialog("下载更新文件失败, 请重试!").getButton(DialogInterface.BUTTON_POSITIVE).isShown());
    }

    @Test
    public void installNeedsAHigherVersionAndThePermission() throws Exception {
        // A real version-40 APK and three bytes that cannot be parsed as an APK; only the first
        // counts as needing install.
        File newer = new File(app.getFilesDir(), "new.apk");
        Files.write(newer.toPath(), apk);
        File garbage = new File(app.getFilesDir(), "bad.apk");
        Files.write(garbage.toPath(), new byte[]{1, 2, 3});
        assertTrue(AppHelper.isNeedInstall(newer.getPath()));
        assertFalse(AppHelper.isNeedInstall(garbage.getPath()));

        // Without permission to request package installs, installApk opens the unknown-sources
        // settings screen for this package instead of the installer.
        AppHelper.installApk(newer.getPath());
        Intent settings = Shell.awaitStarted(app, Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        assertEquals("package:com.pridanex.play2math", settings.getDataString());

        // Once the permission is granted, the same call starts the installer and grants it read
        // access to the content URI.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        AppHelper.installApk(newer.getPath());
        Intent install = Shell.awaitStarted(app, Intent.ACTION_VIEW);
        assertEquals("com.pridanex.play2math.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
