/*
 * Stand-in for the Tencent COS SDK (com.tencent.cos.xml, com.tencent.qcloud.core) and its server: no
 * registry here serves the SDK and the server can't be had, so this small replacement stands for both.
 * putObjectAsync asks the credential provider for credentials (a failure there is a client exception),
 * stores the file under cos/<bucket>/ in the app's files, reports progress over its bytes and answers
 * its ETag, the MD5 of the content; headObjectAsync answers the stored object's headers (etag quoted)
 * or a service exception for a missing key; cancelAll stops an upload. Listeners run on the SDK's
 * worker thread.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.object.HeadObjectRequest;
import com.tencent.cos.xml.model.object.HeadObjectResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CosXmlService {
    public static final int USER_CANCELLED = 10005;
    private final File root;
    private final BasicLifecycleCredentialProvider credentialProvider;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile int generation = 0;

    /**
     * The config is ignored here, unlike the SDK, whose service sends requests to the region the
     * config names; objects are kept as files under the app's files directory instead.
     */
    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.root = new File(context.getFilesDir(), "cos");
        this.credentialProvider = credentialProvider;
    }

    private File object(String bucket, String key) {
        return new File(new File(root, bucket), key);
    }

    static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** Asks the provider for credentials; a failure there answers the listener with a client exception. */
    private boolean signed(CosXmlRequest request, CosXmlResultListener listener) {
        try {
            credentialProvider.getCredentials();
            return true;
        } catch (QCloudClientException e) {
            listener.onFail(request, new CosXmlClientException(-1, e.getMessage()), null);
            return false;
        }
    }

    /**
     * Unlike the SDK, nothing is sent over the network: the file is copied to
     * files/cos/<bucket>/<key>, so a key containing slashes becomes nested folders.
     */
    public void putObjectAsync(final PutObjectRequest request, final CosXmlResultListener listener) {
        final int started = generation;
        worker.execute(() -> {
            if (!signed(request, listener)) return;
            File src = new File(request.srcPath);
            File dst = object(request.bucket, request.key);
            dst.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[64 * 1024];
                long done = 0, total = src.length();
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (generation != started) {
                        out.close();
                        dst.delete();
                        listener.onFail(request, new CosXmlClientException(USER_CANCELLED, "cancelled by user"), null);
                        return;
                    }
                    out.write(buf, 0, n);
                    md5.update(buf, 0, n);
                    done += n;
                    if (request.progressListener != null) request.progressListener.onProgress(done, total);
                }
                PutObjectResult result = new PutObjectResult();
                result.eTag = "\"" + hex(md5.digest()) + "\"";
                result.headers = Collections.singletonMap("etag", Collections.singletonList(result.eTag));
                listener.onSuccess(request, result);
            } catch (Exception e) {
                listener.onFail(request, new CosXmlClientException(-1, e.toString()), null);
            }
        });
    }

    public void headObjectAsync(final HeadObjectRequest request, final CosXmlResultListener listener) {
        worker.execute(() -> {
            if (!signed(request, listener)) return;
            File file = object(request.bucket, request.key);
            if (!file.isFile()) {
                listener.onFail(request, null, new CosXmlServiceException(404, "NoSuchKey", "The specified key does not exist."));
                return;
            }
            try (InputStream in = new FileInputStream(file)) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) md5.update(buf, 0, n);
                Map<String, List<String>> headers = new HashMap<>();
                headers.put("etag", new ArrayList<>(Collections.singletonList("\"" + hex(md5.digest()) + "\"")));
                headers.put("content-length", new ArrayList<>(Collections.singletonList(String.valueOf(file.length()))));
                HeadObjectResult result = new HeadObjectResult();
                result.headers = headers;
                listener.onSuccess(request, result);
            } catch (Exception e) {
                listener.onFail(request, new CosXmlClientException(-1, e.toString()), null);
            }
        });
    }

    public void cancelAll() {
        generation++;
    }
}
