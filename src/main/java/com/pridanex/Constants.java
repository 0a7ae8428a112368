package com.pridanex;

/**
 * Shared log tag and the payment channel identifiers used to pick a billing path.
 */
public interface Constants {
	String LOG_TAG = "pridanex-android";

	String IAP_TYPE_ALIPAY = "alipay";
	String IAP_TYPE_WEIXIN = "weixin";
	String IAP_TYPE_CHINA_MOBILE = "china_mobile";
	String IAP_TYPE_CHINA_UNICOM = "china_unicom";
	String IAP_TYPE_CHINA_TELECOM = "china_telecom";
}
