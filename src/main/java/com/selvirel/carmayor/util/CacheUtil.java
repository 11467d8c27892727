/*
 * Measures and empties the app's cache directories. getCacheSize walks the internal cache tree
 * and, only while external storage is mounted, the external one, then formats the byte total. The
 * clean methods each empty one directory and keep the directory itself.
 */
package com.selvirel.carmayor.util;

import android.content.Context;
import android.os.Environment;

import com.selvirel.carmayor.App;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size and clearing of the app's cache directories (internal and external).
 */
public class CacheUtil {

	/**
	 * Total size of the internal and external cache directories, as text like "1.25MB".
	 */
	public static String getCacheSize() throws Exception {
		Context context = App.getInstance();
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir can return null; getFolderSize counts a null directory as 0
			// bytes.
			size += getFolderSize(context.getExternalCacheDir());
		}
		return formatSize(size);
	}

	public static void cleanInternalCache(Context context) {
		deleteFilesIn(context.getCacheDir());
	}

	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesIn(context.getExternalCacheDir());
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles gives null on an I/O error or without read access; such a folder then adds 0.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/**
	 * Deletes everything inside dir, keeping dir itself.
	 */
	private static void deleteFilesIn(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// The children are removed first because File.delete removes only empty
					// directories.
					deleteFilesIn(f);
				}
				f.delete();
			}
		}
	}

	private static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Units step by 1024; for example, 1310720 bytes / 1048576 = 1.25, giving "1.25MB". Below
		// 1024 the bare byte count is shown, with no decimals.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}
}
