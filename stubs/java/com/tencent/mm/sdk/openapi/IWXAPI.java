/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Reads WeChat's answer from the Intent that started the app's entry Activity and hands it to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
