/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer to a pay request.
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public PayResp() {
	}

	public PayResp(Bundle bundle) {
		fromBundle(bundle);
	}
}
