/*
 * Runs a WeChat payment. init reads the app id from ShareKit and creates the WeChat API object,
 * failing when the id is null or empty. doPay copies the server's signed order fields into a
 * PayReq and sends it to the WeChat app. Missing fields report code 4 and a refused send reports
 * code 2.
 */
package com.pridanex.iap;

import com.pridanex.share.ShareKit;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxHelper;

public class WXPay extends BasePay {
    private IWXAPI weixinApi = null;
    public String wxappId = "";

    public WXPay(BaseIAP bu) {
        super(bu);
    }

    @Override
    public boolean init() {
        this.wxappId = ShareKit.getInstance().wxappId;
        if(wxappId == null || wxappId.equals("")) return false;
        this.weixinApi = WXAPIFactory.createWXAPI(Cocos2dxHelper.getActivity(), this.wxappId, true);
        return true;
    }

    @Override
    public void doPay() {
        PayReq req = new PayReq();

        // All six fields must be present, or the payment ends with code 4 before anything is sent.
        if (!this.baseIAP.payInfoObject.containsKey("partnerid") ||
                !this.baseIAP.payInfoObject.containsKey("prepayid") ||
                !this.baseIAP.payInfoObject.containsKey("noncestr") ||
                !this.baseIAP.payInfoObject.containsKey("timestamp") ||
                !this.baseIAP.payInfoObject.containsKey("package") ||
                !this.baseIAP.payInfoObject.containsKey("sign")

        ) {
            DDIAP.onPayResult(4, "支付失败");
            return;
        }
        req.appId = this.baseIAP.payInfoObject.getString("appid");
        req.partnerId = this.baseIAP.payInfoObject.getString("partnerid");
        req.prepayId = this.baseIAP.payInfoObject.getString("prepayid");
        req.nonceStr = this.baseIAP.payInfoObject.getString("noncestr");
        req.timeStamp = this.baseIAP.payInfoObject.getString("timestamp");
        req.packageValue = this.baseIAP.payInfoObject.getString("package");
        req.sign = this.baseIAP.payInfoObject.getString("sign");
        // Sends the order id from BaseIAP along with the request.
        req.extData = this.baseIAP.ordId; // optional
        // A false return reports code 2 at once. On true, this method reports nothing.
        if (!weixinApi.sendReq(req)) {
            DDIAP.onPayResult(2, "支付失败");
        }
    }
}
