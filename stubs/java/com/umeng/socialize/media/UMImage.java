/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): an image to share, given as a resource id.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {
	private final Context mContext;
	private final int mResId;

	public UMImage(Context context, int resId) {
		mContext = context;
		mResId = resId;
	}

	public int getResId() {
		return mResId;
	}

	/** Decodes the image resource (null if it can't be decoded). */
	public Bitmap toBitmap() {
		return BitmapFactory.decodeResource(mContext.getResources(), mResId);
	}
}
