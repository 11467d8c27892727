/*
 * Stand-in for the JPush SDK (cn.jpush.android.api): a push service that keeps the device's
 * alias and tags in memory. setAliasAndTags follows the SDK's rule: null leaves a value as it
 * is, an empty alias or an empty tag set clears it. The callback gets code 0 on the main looper.
 * getAlias()/getTags() read the kept values back (for tests).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

	private static final String TAG = "JPush";

	private static boolean sDebug;
	private static Context sContext;
	private static String sAlias = "";
	private static final Set<String> sTags = new LinkedHashSet<String>();

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void init(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sDebug) {
			Log.d(TAG, "init " + sContext.getPackageName());
		}
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		synchronized (sTags) {
			if (alias != null) {
				sAlias = alias;
			}
			if (tags != null) {
				sTags.clear();
				sTags.addAll(tags);
			}
		}
		if (sDebug) {
			Log.d(TAG, "alias=" + getAlias() + " tags=" + getTags());
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
		}
	}

	/** Test hook: a new process starts with no alias and no tags. */
	public static void resetForTest() {
		synchronized (sTags) {
			sAlias = "";
			sTags.clear();
		}
	}

	/** The alias kept by the push service; "" when none is set. */
	public static String getAlias() {
		synchronized (sTags) {
			return sAlias;
		}
	}

	/** The tags kept by the push service. */
	public static Set<String> getTags() {
		synchronized (sTags) {
			return Collections.unmodifiableSet(new LinkedHashSet<String>(sTags));
		}
	}
}
