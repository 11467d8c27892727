package com.selvirel.carmayor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Relative time labels for "yyyy-MM-dd HH:mm:ss" times.
 */
public class TimeUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * "刚刚" within a minute, then "N分钟前", "N小时前", "N天前" up to a month; older times (and
	 * times in the future) show as the date. Text that is no such time is given back as it is.
	 */
	public static String timeLogic(String time) {
		if (time == null) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date date;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			return time;
		}
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 0) {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		}
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
