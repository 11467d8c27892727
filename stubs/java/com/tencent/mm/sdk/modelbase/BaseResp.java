/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): base of WeChat's answer to a request. toBundle/fromBundle
 * carry it through an Intent (the errcode under "_wxapi_baseresp_errcode").
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
	}
}
