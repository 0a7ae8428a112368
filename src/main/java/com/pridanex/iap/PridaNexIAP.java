/*
 * Chooses the pay kind from the order's payType. "weixin" and "alipay" are built in; any other
 * type goes to createPayByType, and a null choice reports code 4. Once init succeeds, doPay runs
 * on a new thread when useSubTread is set, or otherwise on the calling thread, which DDIAP.pay
 * makes the UI thread.
 */
package com.pridanex.iap;

import com.pridanex.CocosBaseActivity;

public class PridaNexIAP extends BaseIAP {

    public PridaNexIAP(CocosBaseActivity activity) {
        super(activity);
    }

    public boolean useSubTread = true;

    @Override
    public void pay(String infoStr) {
        // Must come first so that payType and payInfoObject are set before the kind is chosen.
        super.pay(infoStr);
        if (this.payType.equals("weixin")) {
            this.basePay = new WXPay(this);
        } else if (this.payType.equals("alipay")) {
            this.basePay = new AliPay(this);
        } else {
            this.basePay = createPayByType(this.payType);
        }
        if (this.basePay == null) {
            DDIAP.onPayResult(4, "不支持这个支付类型");
        } else {
            // A pay kind that can't start (WeChat without an app id) fails here, before paying.
            if (!this.basePay.init()) {
                DDIAP.onPayResult(4, "支付失败");
                return;
            }
            // With the default true, AliPay ends up on two threads, since its doPay starts one
            // more for the SDK call.
            if (this.useSubTread) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PridaNexIAP.this.basePay.doPay();
                    }
                }).start();
            } else {
                this.basePay.doPay();
            }
        }
    }
}
