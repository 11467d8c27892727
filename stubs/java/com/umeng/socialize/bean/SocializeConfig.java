/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): a share service's configuration; an SSO handler
 * set here enables its platform for that service.
 */
package com.umeng.socialize.bean;

import java.util.HashMap;
import java.util.Map;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private final Map<SHARE_MEDIA, UMSsoHandler> mHandlers = new HashMap<SHARE_MEDIA, UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		if (handler != null) {
			synchronized (mHandlers) {
				mHandlers.put(handler.getTargetPlatform(), handler);
			}
		}
	}

	public UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
		synchronized (mHandlers) {
			return mHandlers.get(platform);
		}
	}
}
