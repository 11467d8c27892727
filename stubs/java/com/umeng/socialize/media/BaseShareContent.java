/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): what is shared to one platform (title, text,
 * image, target URL).
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
	private String mTitle;
	private String mShareContent;
	private UMImage mShareImage;
	private String mTargetUrl;

	/** The platform this content is meant for. */
	public abstract SHARE_MEDIA getTargetPlatform();

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public String getShareContent() {
		return mShareContent;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}

	public UMImage getShareImage() {
		return mShareImage;
	}

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}
}
