/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): an image to share, given as a resource id.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final int mResId;

	public UMImage(Context context, int resId) {
		mResId = resId;
	}

	public int getResId() {
		return mResId;
	}
}
