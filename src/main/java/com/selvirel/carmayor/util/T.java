/*
 * Shows toasts through one shared Toast reference, and each show call cancels the toast still on
 * screen before making a new one, so messages replace each other instead of queueing. The short
 * and long helpers drop empty text and place the toast at the bottom.
 */
package com.selvirel.carmayor.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

/**
* Toast统一管理类
*
* showShort 短时间显示Toast
* showLong 长时间显示Toast
*
*/
public final class T {
	/**
	 * Holds the last toast shown so cancel() can dismiss it; it is replaced but never cleared.
	 */
	private static Toast mToast;

	public static void cancel() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	public static void show(Context context, int message, int duration, int gravity) {
		cancel();
		if (context != null) {
			mToast = Toast.makeText(context, message, duration);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// The vertical offset is a tenth of the screen height, for example 192 px on a 1920 px
			// tall display.
			mToast.setGravity(gravity, 0, metrics.heightPixels / 10);
			mToast.show();
		}
	}

	public static void show(Context context, String message, int duration, int gravity) {
		cancel();
		if (context != null) {
			mToast = Toast.makeText(context, message, duration);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			mToast.setGravity(gravity, 0, metrics.heightPixels / 10);
			mToast.show();
		}
	}

	public static void showShort(Context context, final String message) {
		if (!TextUtils.isEmpty(message)) {
			show(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM);
		}
	}

	/**
	 * The resource id is resolved only to test for empty text, and this uses context before show
	 * reaches its null check.
	 */
	public static void showShort(Context context, final int message) {
		if (!TextUtils.isEmpty(context.getString(message))) {
			show(context, message, Toast.LENGTH_SHORT, Gravity.BOTTOM);
		}
	}

	public static void showLong(Context context, final String message) {
		if (!TextUtils.isEmpty(message)) {
			show(context, message, Toast.LENGTH_LONG, Gravity.BOTTOM);
		}
	}

	public static void showLong(Context context, final int message) {
		if (!TextUtils.isEmpty(context.getString(message))) {
			show(context, message, Toast.LENGTH_LONG, Gravity.BOTTOM);
		}
	}
}
