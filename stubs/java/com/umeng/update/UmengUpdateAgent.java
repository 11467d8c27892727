/*
 * Stand-in for the Umeng update SDK (com.umeng.update): the update check. There is no update service to ask, so
 * a check finds no newer version than the installed one: the listener gets UpdateStatus.No (on the main
 * thread).
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = sListener;
		final UpdateResponse response = new UpdateResponse();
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
