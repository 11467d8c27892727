/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): base of the platform handlers. addToSocialSDK()
 * registers the handler for its platform with the SDK (process-wide), which makes that platform available to
 * postShare.
 */
package com.umeng.socialize.sso;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class UMSsoHandler {
	private static final Map<SHARE_MEDIA, UMSsoHandler> sRegistered = new HashMap<SHARE_MEDIA, UMSsoHandler>();

	/** The platform this handler serves (may depend on the handler's settings at the time of the call). */
	public abstract SHARE_MEDIA getTargetPlatform();

	public void addToSocialSDK() {
		synchronized (sRegistered) {
			sRegistered.put(getTargetPlatform(), this);
		}
	}

	/** The handler that addToSocialSDK() registered for the platform, or null. */
	public static UMSsoHandler getRegistered(SHARE_MEDIA platform) {
		synchronized (sRegistered) {
			return sRegistered.get(platform);
		}
	}
}
