/* Stand-in for the Tencent COS SDK (see com.tencent.cos.xml.CosXmlService). */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

public class HeadObjectRequest extends CosXmlRequest {
    public HeadObjectRequest(String bucket, String key) {
        super(bucket, key);
    }
}
