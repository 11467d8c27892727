/*
 * Stand-in for the Umeng update SDK (com.umeng.update): the update check. There is no update service to ask, so
 * a check finds no newer version than the installed one: the listener gets UpdateStatus.No (on the main thread),
 * with a response that carries the installed version name.
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void forceUpdate(Context context) {
		String version = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			// the installed version stays unknown
		}
		final UmengUpdateListener listener = sListener;
		final UpdateResponse response = new UpdateResponse(false, version);
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(UpdateStatus.No, response);
				}
			});
		}
	}
}
