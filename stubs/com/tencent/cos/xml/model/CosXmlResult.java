/* Stand-in for the Tencent COS SDK (see com.tencent.cos.xml.CosXmlService). */
package com.tencent.cos.xml.model;

import java.util.List;
import java.util.Map;

public abstract class CosXmlResult {
    public Map<String, List<String>> headers;

    public String printResult() {
        return String.valueOf(headers);
    }
}
