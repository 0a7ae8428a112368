/* Stand-in for the Tencent COS SDK (see com.tencent.cos.xml.CosXmlService). */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class PutObjectResult extends CosXmlResult {
    public String eTag;
}
