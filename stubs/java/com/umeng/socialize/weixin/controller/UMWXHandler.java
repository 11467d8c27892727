/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the WeChat platform handler. It serves WeChat
 * friends, or WeChat Moments (the "circle") when setToCircle(true) was called before addToSocialSDK().
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private boolean mToCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return mToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}
}
