/*
 * Holds the current purchase for one activity. pay parses the JSON order string with fastjson,
 * keeps the whole object in payInfoObject for the pay kinds to read, and copies common fields into
 * the public fields that DDIAP.onPayResult reports. Subclasses pick a BasePay and may override
 * createPayByType for extra kinds; this base returns null for any type. resetPay drops the parsed
 * order and detaches the current pay kind once a result is sent.
 */
package com.pridanex.iap;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pridanex.CocosBaseActivity;

public class BaseIAP {
    protected CocosBaseActivity activity;

    protected JSONObject payInfoObject;

    public String productId = "";
    public String payType = "";
    public String ordId = "";
    public String price = "";
    /**
     * Starts at 1; pay overwrites it only when the order JSON has a total key.
     */
    public int total = 1;
    public String productName = "";

    protected BasePay basePay;

    public BasePay createPayByType(String payType) {
        return null;
    };

    public BaseIAP(CocosBaseActivity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void pay(String infoStr) {
        final JSONObject info = JSON.parseObject(infoStr);
        this.payInfoObject = info;
        this.productId = info.getString("productId");
        this.payType = info.getString("payType");
        this.ordId = info.getString("out_trade_no");
        this.price = info.getString("price");
        if(info.containsKey("total")) this.total = info.getInteger("total");
        if(info.containsKey("product_name")) this.productName = info.getString("product_name");

        Log.d("pridanex-android", "详细IAP购买;" + " productName:" + this.productName + " ordId:" + ordId + " productId: " + this.productId + " payType: " + this.payType + " ordId: " + this.ordId + " price: " + this.price);
    }

    /**
     * Called by DDIAP.onPayResult after the result is built. The order-id fields stay set, but
     * payInfoObject and the pay kind's link back are cleared.
     */
    public void resetPay(){
        this.payInfoObject = null;
        if(this.basePay != null) this.basePay.clean();
    }
}
