/*
 * Supplies the payment object for the "dangbei" pay type and returns null for every other type.
 */
package com.pridanex.iap;

import com.pridanex.CocosBaseActivity;

public class DangbeiIAP extends PridaNexIAP {

	public DangbeiIAP(CocosBaseActivity $activity) {
		super($activity);
	}

	@Override
	public BasePay createPayByType(String $payType) {
		if($payType.equals("dangbei")){
			return new DangbeiPay(this);
		}
		return null;
	}

}
