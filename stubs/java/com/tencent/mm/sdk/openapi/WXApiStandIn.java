/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the IWXAPI that WXAPIFactory makes; see WXAPIFactory for
 * how it answers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiStandIn implements IWXAPI {
	private static final String TAG = "WXApiStandIn";
	static final String ENTRY_ACTIVITY = ".wxapi.WXPayEntryActivity";

	private final Context mContext;
	private String mAppId;

	WXApiStandIn(Context context, String appId) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mAppId = appId;
	}

	@Override
	public boolean registerApp(String appId) {
		// This stub only remembers a non-empty id, while the WeChat SDK also checks that WeChat is
		// installed.
		if (TextUtils.isEmpty(appId)) {
			return false;
		}
		mAppId = appId;
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (req == null || !req.checkArgs() || TextUtils.isEmpty(mAppId)) {
			Log.w(TAG, "sendReq refused: not registered or request incomplete");
			return false;
		}
		if (!(req instanceof PayReq)) {
			Log.w(TAG, "sendReq refused: not a pay request");
			return false;
		}
		PayReq payReq = (PayReq) req;
		PayResp resp = new PayResp();
		if (!mAppId.equals(payReq.appId)) {
			resp.errCode = BaseResp.ErrCode.ERR_COMM;
		} else {
			resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		}

		Bundle extras = new Bundle();
		resp.toBundle(extras);
		String pkg = mContext.getPackageName();
		final Intent intent = new Intent();
		intent.setClassName(pkg, pkg + ENTRY_ACTIVITY);
		intent.putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					Log.w(TAG, "no entry Activity to answer to: " + intent.getComponent(), e);
				}
			}
		});
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null) {
			return false;
		}
		Bundle extras = intent.getExtras();
		if (extras == null || !extras.containsKey("_wxapi_baseresp_errcode")) {
			return false;
		}
		// In this stub, any Intent with the errcode key yields a PayResp, while the WeChat SDK
		// picks the response type from the command type in the extras.
		handler.onResp(new PayResp(extras));
		return true;
	}
}
