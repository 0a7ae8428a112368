/*
 * Checks how the app gets its OAID and device ID from a certificate served over local HTTPS, and
 * how EasyHttp reports bodies, statuses and error codes. Before each test an HTTPS server starts
 * on a free localhost port. It uses a self-signed keystore that the JVM also uses as its trust
 * store. It records each request's path and body in `requests` and answers every path with `PEM`.
 * Tests launch the app with its cert URL pointed at that server, set ANDROID_ID, confirm privacy
 * and then assert on the recorded requests and the IDs that come out.
 */
package com.pridanex.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;

import com.bun.miitmdid.interfaces.IdSupplier;
import com.pridanex.AppHelper;
import com.pridanex.Shell;
import com.pridanex.net.EasyHttp;
import com.pridanex.net.RspData;
import com.pridanex.play2math.AppActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAIDTest {
    /**
     * Fixed body the server sends for every path; the gzip case decodes back to exactly this
     * string.
     */
    static final String PEM = "-----BEGIN CERTIFICATE-----\nTUlJQmNlcnRpZmljYXRl\n-----END CERTIFICATE-----\n";
    /**
     * Static, so the keystore is generated once per JVM and the trust-store system properties are
     * set only once; later tests reuse the file.
     */
    private static File store;
    private HttpsServer server;
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** A certificate server on localhost with a self-signed certificate that this JVM trusts (made once a run). */
    @Before
    public void startCertServer() throws Exception {
        // Clears the OAIDHelper singleton through reflection so each test starts with a fresh
        // helper rather than state left by an earlier test.
        java.lang.reflect.Field instance = OAIDHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.bun.miitmdid.core.MdidSdkHelper.InitCert(null, null);
        if (store == null) {
            store = File.createTempFile("cert", ".p12");
            // createTempFile leaves an empty file, which is deleted so keytool creates the
            // keystore itself instead of failing to read an empty one.
            store.delete();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "local",
                    "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret123").inheritIO().start();
            // A non-zero keytool exit fails the test here, before any TLS setup.
            assertEquals(0, keytool.waitFor());
            // Points the default trust store at the same keystore so TLS clients in this JVM
            // accept the server's self-signed certificate.
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret123");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new FileInputStream(store), "secret123".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret123".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source mean defaults; the server only needs the key
        // managers to present its certificate.
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 makes the system pick a free port, which url() reads back after start.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Recorded as path + "?" + body, so a POST of app_id=play2math to /oaid/cert becomes
            // "/oaid/cert?app_id=play2math".
            requests.add(exchange.getRequestURI().getPath() + "?" + body);
            byte[] out = PEM.getBytes(StandardCharsets.UTF_8);
            // Only "/fail" gets 500; every other path, including unknown ones, gets 200.
            int status = exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200;
            // For "/gzip" the body is compressed and flagged with Content-Encoding, so the client
            // must inflate it to get PEM back.
            if (exchange.getRequestURI().getPath().equals("/gzip")) {
                java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(out);
                }
                out = zipped.toByteArray();
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            // The length passed is that of the bytes actually written, which is the compressed
            // size for /gzip.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopCertServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "https://localhost:" + server.getAddress().getPort() + path;
    }

    /**
     * Puts the local cert URL into the app's OAID_CERT_URL meta-data and sets ANDROID_ID, so the
     * OAID flow reads both from this test's values.
     */
    private AppActivity launchWithCertServer(String androidId) {
        AppActivity app = Shell.launch();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("OAID_CERT_URL", url("/oaid/cert"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        return app;
    }

    /**
     * The expected ID is the name-based (MD5) UUID of "oaid:" plus the Android ID, so it is a
     * 36-character string that is the same for the same Android ID.
     */
    private static String expectedOaid(String androidId) {
        return UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    @Test
    public void certFromTheServerGivesTheOaidAndOneCallback() throws Exception {
        AppActivity app = launchWithCertServer("a1b2c3d4");
        AppHelper.onUserConfirmedPrivacy("window.oaidReady");
        Shell.await("if(window.oaidReady){window.oaidReady()}");
        // Exactly one certificate request, with the app id sent in the form body.
        assertEquals(Collections.singletonList("/oaid/cert?app_id=play2math"), requests);
        assertEquals(expectedOaid("a1b2c3d4"), AppHelper.getDeviceId());
        assertEquals(expectedOaid("a1b2c3d4"), OAIDHelper.getInstance().getCachedOAID(app));
        AppHelper.tellJsOAIDReady();
        Shell.idle();
        assertEquals(1, Shell.scripts().stream().filter(s -> s.contains("oaidReady()")).count());
    }

    @Test
    public void rejectedCachedCertIsFetchedAgainOnce() throws Exception {
        AppActivity app = launchWithCertServer("feed01");
        // Stores text that is not a certificate under the cert key, so the helper must reject it
        // and fetch the certificate once from the server.
        OAIDHelper.getInstance().saveData(app, "oaid_certstr", "not a certificate");
        AppHelper.onUserConfirmedPrivacy("window.oaidReady");
        Shell.await("window.oaidReady()");
        assertEquals(1, requests.size());
        assertEquals(expectedOaid("feed01"), AppHelper.getDeviceId());
    }

    @Test
    public void deviceWithoutIdsFallsBackToAKeptUuid() throws Exception {
        // An empty Android ID leaves no device ID to derive from, so the test expects a
        // UUID-length (36) ID that stays the same across calls.
        launchWithCertServer("");
        AppHelper.onUserConfirmedPrivacy("window.oaidReady");
        Shell.await("window.oaidReady()");
        String id = AppHelper.getDeviceId();
        assertEquals(36, id.length());
        assertEquals(id, AppHelper.getDeviceId());
    }

    @Test
    public void oaidOfZerosCountsAsMissing() {
        AppActivity app = Shell.launch();
        OAIDHelper helper = OAIDHelper.getInstance();
        // Registers no-op callbacks through initCert before feeding the supplier, since only the
        // cached value is checked here.
        helper.initCert(app, new OAIDHelper.AppIdsUpdater() {
            public void onIdsValid(String oaid) {
            }

            public void onCertInited(String cert) {
            }
        });
        helper.onSupport(new IdSupplier() {
            public boolean isSupported() { return true; }
            public boolean isLimited() { return false; }
            public String getOAID() { return "00000000-0000-0000-0000-000000000000"; }
            public String getVAID() { return ""; }
            public String getAAID() { return ""; }
        });
        assertEquals("", helper.getCachedOAID(app));
    }

    /**
     * The array is read as soon as request returns, so this relies on EasyHttp calling onResp
     * before returning; otherwise both slots stay null. The second slot wraps the body text in a
     * RspData so it can be read through errorTip().
     */
    private static RspData[] request(String url, java.util.Map<String, String> params) {
        RspData[] got = new RspData[2];
        EasyHttp.getInstance().request(url, params, new com.pridanex.net.ReqCallBack() {
            @Override
            public void onResp(RspData rsp, String text) {
                got[0] = rsp;
                got[1] = new RspData(0, text);
            }
        });
        return got;
    }

    @Test
    public void easyHttpAnswersBodiesStatusesAndErrorCodes() throws Exception {
        java.util.Map<String, String> params = Collections.singletonMap("app_id", "a b");
        RspData[] gzip = request(url("/gzip"), params);
        assertEquals(0, gzip[0].errorCode());
        assertEquals(PEM, gzip[1].errorTip());
        assertTrue(requests.contains("/gzip?app_id=a+b"));

        RspData[] failed = request(url("/fail"), params);
        assertEquals(500, failed[0].errorCode());
        // For an error status the tip holds the HTTP reason phrase, here the one for 500.
        assertEquals("Internal Server Error", failed[0].errorTip());
        // Empty params still send a request with an empty body, recorded as "/x?".
        assertEquals(0, request(url("/x"), Collections.emptyMap())[0].errorCode());
        assertTrue(requests.contains("/x?"));

        // With the server stopped the HTTPS call cannot connect and is expected to give code 3;
        // the plain-http URL to port 1 is expected to give code 1.
        server.stop(0);
        assertEquals(3, request(url("/gone"), params)[0].errorCode());
        assertEquals(1, request("http://localhost:1/plain", params)[0].errorCode());
    }
}
