/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): pays an order with Alipay. There is no Alipay here,
 * so pay() answers that the user cancelled: "resultStatus={6001};memo={...};result={}" (never 9000), or
 * "resultStatus={4000};..." when the order info is empty.
 * Like the real one it blocks, so callers run it on a worker thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
	private static volatile String sLastOrderInfo;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (TextUtils.isEmpty(orderInfo)) {
			return result("4000", "订单信息为空", "");
		}
		sLastOrderInfo = orderInfo;
		return result("6001", "用户取消", "");
	}

	private static String result(String status, String memo, String result) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}

	/** For tests: the order info of the last payment asked for, or null. */
	public static String getLastOrderInfoForTest() {
		return sLastOrderInfo;
	}
}
