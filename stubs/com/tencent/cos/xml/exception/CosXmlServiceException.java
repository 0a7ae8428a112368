/* Stand-in for the Tencent COS SDK (see com.tencent.cos.xml.CosXmlService): an error answered by the server. */
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public final int statusCode;
    public final String errorCode;

    public CosXmlServiceException(int statusCode, String errorCode, String message) {
        super(errorCode + ": " + message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
    }
}
