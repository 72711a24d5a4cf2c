package com.ixvitro.bossmailQNew.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting. Every time value is in milliseconds since the epoch.
 */
public class DateUtil {

	private static final long ONE_MINUTE = 60 * 1000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	private static Calendar calendar(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	/** yyyy-MM-dd */
	public static String DateToString(Date date) {
		return format("yyyy-MM-dd", date);
	}

	/** HH:mm */
	public static String DateToString2(Date date) {
		return format("HH:mm", date);
	}

	/** HH:mm:ss */
	public static String DateToString3(Date date) {
		return format("HH:mm:ss", date);
	}

	/** MM-dd */
	public static String DateToStringDay(Date date) {
		return format("MM-dd", date);
	}

	/** yyyy-MM-dd HH:mm */
	public static String formatDate2(Date date) {
		return format("yyyy-MM-dd HH:mm", date);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getLongTime(long time) {
		return format("yyyy-MM-dd HH:mm:ss", new Date(time));
	}

	/** yyyy-MM-dd HH:mm */
	public static String getRefreshLongTime(long time) {
		return formatDate2(new Date(time));
	}

	/** Today in the DateToString form. */
	public static String getNow() {
		return DateToString(new Date());
	}

	/** Yesterday in the DateToString form. */
	public static String getYesterday() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		return DateToString(c.getTime());
	}

	public static Date getNowDate() {
		return new Date();
	}

	/**
	 * Two digits, e.g. 7 gives "07" and 12 gives "12".
	 */
	public static String convertTimeToStr(int time) {
		return time < 10 ? "0" + time : String.valueOf(time);
	}

	/**
	 * "yyyy-MM-dd" to "MM月dd日".
	 */
	public static String getChineseDateStr2(String date) {
		String[] parts = date.split("-");
		return parts[1] + "月" + parts[2] + "日";
	}

	/**
	 * "yyyy-MM-dd" to "yyyy年MM月dd日".
	 */
	public static String getChineseDateStr3(String date) {
		String[] parts = date.split("-");
		return parts[0] + "年" + parts[1] + "月" + parts[2] + "日";
	}

	/**
	 * The date of the time as "yyyy年MM月dd日".
	 */
	public static String getChineseDateStr(long time) {
		return getChineseDateStr3(DateToString(new Date(time)));
	}

	public static String getDay(Date date) {
		return format("dd", date);
	}

	public static String getMonth(Date date) {
		return format("M", date);
	}

	public static String getYear(Date date) {
		return format("yyyy", date);
	}

	public static boolean isToday(long time) {
		return isTheSameDay(time, System.currentTimeMillis());
	}

	public static boolean isCurrentYear(long time) {
		return calendar(time).get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
	}

	public static boolean isTheSameDay(long time1, long time2) {
		Calendar c1 = calendar(time1);
		Calendar c2 = calendar(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * True when both dates fall in the same minute of the same day.
	 */
	public static boolean isSameMinute(Date date1, Date date2) {
		return format("yyyy-MM-dd HH:mm", date1).equals(format("yyyy-MM-dd HH:mm", date2));
	}

	/**
	 * The time thirty days before now.
	 */
	public static long getThirtyDaysBefore() {
		return System.currentTimeMillis() - 30 * ONE_DAY;
	}

	/**
	 * The duration from startTime to endTime as "mm:ss", or "HH:mm:ss" from one hour on.
	 */
	public static String converLongTimeToStr(long startTime, long endTime) {
		long seconds = (endTime - startTime) / 1000;
		if (seconds < 0) {
			seconds = 0;
		}
		long hours = seconds / 3600;
		String minSec = convertTimeToStr((int) (seconds % 3600 / 60)) + ":" + convertTimeToStr((int) (seconds % 60));
		return hours > 0 ? convertTimeToStr((int) hours) + ":" + minSec : minSec;
	}

	/**
	 * The duration of a finished call, in the converLongTimeToStr form.
	 */
	public static String converLongTimeToStrForCall(long startTime, long endTime) {
		return converLongTimeToStr(startTime, endTime);
	}

	/**
	 * The running time of the call in progress, in the converLongTimeToStr form.
	 */
	public static String converLongTimeToStrForInCall(long startTime, long endTime) {
		return converLongTimeToStr(startTime, endTime);
	}

	/**
	 * The time of a feed: "HH:mm" today, "MM-dd HH:mm" in the current year, otherwise
	 * "yyyy-MM-dd HH:mm".
	 */
	public static String getFeedUpdateTime(long updateTime) {
		Date date = new Date(updateTime);
		if (isToday(updateTime)) {
			return DateToString2(date);
		}
		if (isCurrentYear(updateTime)) {
			return format("MM-dd HH:mm", date);
		}
		return formatDate2(date);
	}

	/**
	 * The time of a feed relative to showTime, the time the feed list was shown: "刚刚" within a
	 * minute, minutes within an hour, hours within the same day, otherwise getFeedUpdateTime.
	 */
	public static String getFeedCurUpdateTime(long updateTime, long showTime) {
		long diff = showTime - updateTime;
		if (diff < ONE_MINUTE) {
			return "刚刚";
		}
		if (diff < ONE_HOUR) {
			return (diff / ONE_MINUTE) + "分钟前";
		}
		if (diff < ONE_DAY && isTheSameDay(updateTime, showTime)) {
			return (diff / ONE_HOUR) + "小时前";
		}
		return getFeedUpdateTime(updateTime);
	}
}
