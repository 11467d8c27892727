/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): makes the app's IWXAPI. There is no WeChat app here, so the
 * stand-in plays it: a valid pay request (registered app id, every PayReq field set) is answered "the user
 * cancelled" (errCode -2, never 0) the way WeChat answers, by starting the app's entry Activity
 * <package>.wxapi.WXPayEntryActivity with the answer in the Intent's extras (on the main thread). That Activity
 * passes its Intent to IWXAPI.handleIntent(intent, handler), which calls handler.onResp(PayResp).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiStandIn(context, appId);
	}
}
