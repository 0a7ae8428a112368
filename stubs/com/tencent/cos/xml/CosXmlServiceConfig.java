/* Stand-in for the Tencent COS SDK (see CosXmlService): there is no server to reach, so region and scheme are not kept. */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {

    public static class Builder {
        public Builder setRegion(String region) { return this; }
        public Builder isHttps(boolean https) { return this; }
        public CosXmlServiceConfig builder() { return new CosXmlServiceConfig(); }
    }
}
