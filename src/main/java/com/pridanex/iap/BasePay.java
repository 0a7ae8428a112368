/*
 * Base for one payment method: a subclass prepares in init, runs in doPay and reports through
 * DDIAP, and clean detaches it from its BaseIAP.
 */
package com.pridanex.iap;

public class BasePay {
    protected BaseIAP baseIAP;

    public BasePay(BaseIAP bu) {
        this.baseIAP = bu;
    }

    public boolean init() {
        return false;
    }

    public void doPay() {

    }

    public void clean(){
        this.baseIAP = null;
    }
}
