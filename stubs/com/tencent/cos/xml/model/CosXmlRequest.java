/* Stand-in for the Tencent COS SDK (see com.tencent.cos.xml.CosXmlService). */
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {
    public final String bucket;
    public final String key;

    protected CosXmlRequest(String bucket, String key) {
        this.bucket = bucket;
        this.key = key;
    }
}
