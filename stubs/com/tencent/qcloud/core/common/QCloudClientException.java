/* Stand-in for the Tencent COS SDK (see com.tencent.cos.xml.CosXmlService): an error on the client side. */
package com.tencent.qcloud.core.common;

public class QCloudClientException extends Exception {
    public QCloudClientException(String message) {
        super(message);
    }
}
