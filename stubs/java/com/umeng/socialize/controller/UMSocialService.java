/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the share service. It keeps the content set for
 * each platform; postShare() "shares" it: the platform must have a handler (UMSsoHandler.addToSocialSDK() or
 * getConfig().setSsoHandler()) and content; then the share is recorded (tests read it back through
 * getLastPostedShare()) and the listener gets onStart() and then onComplete(platform, 200, entity), both on the
 * main thread. Without handler or content the listener gets a non-200 code and nothing is recorded.
 */
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMSocialService {
	/** The share went out. */
	private static final int ST_CODE_SUCCESSED = 200;
	/** No handler was registered for the platform. */
	private static final int ST_CODE_PLATFORM_NOT_CONFIGURED = -101;
	/** No content was set for the platform. */
	private static final int ST_CODE_NO_CONTENT = -104;

	/** One share that went out, as a test reads it back. */
	public static class PostedShare {
		public final SHARE_MEDIA platform;
		public final String title;
		public final String content;
		/** Resource id of the shared image, 0 when there was none. */
		public final int imageResId;
		public final String targetUrl;

		PostedShare(SHARE_MEDIA platform, BaseShareContent media) {
			this.platform = platform;
			this.title = media.getTitle();
			this.content = media.getShareContent();
			UMImage image = media.getShareImage();
			this.imageResId = image == null ? 0 : image.getResId();
			this.targetUrl = media.getTargetUrl();
		}
	}

	private static final List<PostedShare> sPosted = new ArrayList<PostedShare>();

	private final SocializeEntity mEntity;
	private final SocializeConfig mConfig = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> mShareMedia = new HashMap<SHARE_MEDIA, BaseShareContent>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	UMSocialService() {
		mEntity = new SocializeEntity();
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	/** Sets the content shared to the content's platform. */
	public void setShareMedia(BaseShareContent media) {
		if (media != null) {
			synchronized (mShareMedia) {
				mShareMedia.put(media.getTargetPlatform(), media);
			}
		}
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
				}
			});
		}
		UMSsoHandler handler = UMSsoHandler.getRegistered(platform);
		if (handler == null) {
			handler = mConfig.getSsoHandler(platform);
		}
		BaseShareContent media;
		synchronized (mShareMedia) {
			media = mShareMedia.get(platform);
		}
		final int code;
		if (handler == null) {
			code = ST_CODE_PLATFORM_NOT_CONFIGURED;
		} else if (media == null) {
			code = ST_CODE_NO_CONTENT;
		} else {
			synchronized (sPosted) {
				sPosted.add(new PostedShare(platform, media));
			}
			code = ST_CODE_SUCCESSED;
		}
		if (listener != null) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onComplete(platform, code, mEntity);
				}
			});
		}
	}

	/** The latest share that went out (any service), or null. */
	public static PostedShare getLastPostedShare() {
		synchronized (sPosted) {
			return sPosted.isEmpty() ? null : sPosted.get(sPosted.size() - 1);
		}
	}

	/** For tests: forget the recorded shares. */
	public static void clearPostedSharesForTest() {
		synchronized (sPosted) {
			sPosted.clear();
		}
	}
}
