/*
 * Opens the Dangbei SDK payment screen and passes product and order details from the owning IAP
 * object as intent extras.
 */
package com.pridanex.iap;

import android.content.Intent;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;

public class DangbeiPay extends BasePay {

	public DangbeiPay(BaseIAP $baseIAP) {
		super($baseIAP);
	}

	@Override
	public void doPay() {
        Intent $intent = new Intent();
        $intent.setClass(baseIAP.activity, DangBeiPayActivity.class);
        $intent.putExtra("PID", baseIAP.productId);
        $intent.putExtra("Pname", baseIAP.productName);
        $intent.putExtra("Pprice", baseIAP.price);
        // The product name is sent a second time as the description.
        $intent.putExtra("Pdesc", baseIAP.productName);
        $intent.putExtra("Pchannel", baseIAP.payType);
        $intent.putExtra("order", baseIAP.ordId);
        // The order id goes out under both "order" and "extra".
        $intent.putExtra("extra", baseIAP.ordId);
        // With request code 0, the outcome returns through the activity's onActivityResult.
        baseIAP.activity.startActivityForResult($intent, 0);
	}

}
