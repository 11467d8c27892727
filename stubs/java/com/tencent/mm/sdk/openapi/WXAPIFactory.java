/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): makes the app's IWXAPI. There is no WeChat app here, so the
 * stand-in plays it: a valid pay request (registered app id, every PayReq field set) is answered "the user
 * cancelled" (errCode -2, never 0) the way WeChat answers, by starting the app's entry Activity
 * <package>.wxapi.WXPayEntryActivity with the answer in the Intent's extras (on the main thread). That Activity
 * passes its Intent to IWXAPI.handleIntent(intent, handler), which calls handler.onResp(PayResp).
 * Only tests may make it answer paid (errCode 0), through setAnswerPaidForTest(true).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static volatile boolean sAnswerPaid;
	private static volatile PayReq sLastPayReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiStandIn(context, appId);
	}

	/** For tests only: true makes later pay requests answer paid (errCode 0); false (the default) cancelled. */
	public static void setAnswerPaidForTest(boolean paid) {
		sAnswerPaid = paid;
	}

	static boolean answersPaid() {
		return sAnswerPaid;
	}

	static void setLastPayReq(PayReq req) {
		sLastPayReq = req;
	}

	/** For tests: the last pay request WeChat accepted, or null. */
	public static PayReq getLastPayReqForTest() {
		return sLastPayReq;
	}
}
