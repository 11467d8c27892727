package com.selvirel.carmayor.log;

/**
 * App logger: writes an exception with its stack trace through android.util.Log.
 */
public class Log {

	public static void e(String tag, Throwable t) {
		android.util.Log.e(tag, t == null ? "" : String.valueOf(t.getMessage()), t);
	}

	public static void d(String tag, Throwable t) {
		android.util.Log.d(tag, t == null ? "" : String.valueOf(t.getMessage()), t);
	}
}
