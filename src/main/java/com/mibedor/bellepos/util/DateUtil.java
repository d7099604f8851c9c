/*
 * Formats, parses and shifts dates with java.text.SimpleDateFormat and java.util.Calendar, using
 * three patterns: full date-time, day only, and year-month. Each method builds its own formatter,
 * so no formatter instance is shared between calls. All results use the device's default time zone
 * and locale. Integer timestamps are read as seconds and long timestamps as milliseconds, and the
 * int overloads of date() convert to milliseconds before delegating to the long ones.
 */
package com.mibedor.bellepos.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间转换工具类
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {
	/**
	 * Full date-time pattern; dateToString falls back to it when given a null or empty pattern.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_FORMAT2 = "yyyy-MM-dd";
	public static final String DATE_FORMAT3 = "yyyy-MM";
	/**
	 * 获取当前日期的字符串，格式为yyyy-MM-dd
	 */
	public static String currentDate2StringByDay() {
		return dateToStringByDay(new Date());
	}
	/**
	 * 日期格式化为yyyy-MM-dd
	 */
	public static String dateToStringByDay(Date date) {
		return dateToString(date, DATE_FORMAT2);
	}
	/**
	 * 将日期转化为字符串
	 */
	@SuppressLint("SimpleDateFormat")
	public static String dateToString(Date date, String formatString) {
		// A null date gives null instead of throwing, so callers must handle a null string.
		if (date == null) {
			return null;
		}
		if (TextUtils.isEmpty(formatString)) {
			return new SimpleDateFormat(DATE_FORMAT).format(date);
		} else {
			return new SimpleDateFormat(formatString).format(date);
		}
	}
	/**
	 * 日期返回 String 类型
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrenttime(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}

	/**
	 * 获取系统时间前推七天
	 * @return String yyyy-MM-dd
	 */
	public static String getPreviousWeek() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT2);
		Calendar cl = Calendar.getInstance();
		cl.setTime(new Date());
		// Subtracting one week of year moves back exactly seven days, and Calendar carries the
		// change into month and year.
		cl.add(Calendar.WEEK_OF_YEAR, -1);// 当前时间前去一周
		Date dateFrom = cl.getTime();
		return sdf.format(dateFrom);
	}

	/**
	 * 获取系统时间前推n天
	 * @param n
	 * @return String yyyy-MM-dd
	 */
	public static String getPreviousMonth(int n) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT2);
		Calendar cl = Calendar.getInstance();
		cl.setTime(new Date());
		// Despite the name, this moves back n days, e.g. n = 30 gives the date thirty days ago; a
		// negative n moves forward.
		cl.add(Calendar.DAY_OF_YEAR, -n);// 当前时间前去n天
		Date dateFrom = cl.getTime();
		return sdf.format(dateFrom);
	}

	/**
	 * 获取系统时间前推七天
	 * @return Calendar cl
	 */
	public static Calendar getPreviousWeekDate() {
		Calendar cl = Calendar.getInstance();
		cl.setTime(new Date());
		cl.add(Calendar.WEEK_OF_YEAR, -1);// 当前时间前去一周
		// The returned Calendar keeps the current time of day; only the date is shifted.
		return cl;
	}

	/**
	 * 时间戳格式化
	 * @param timestamp
	 * @return
	 */
	public static final String date(int timestamp) {
		// An int timestamp is taken as seconds since the epoch.
		return date(DATE_FORMAT, timestamp);
	}

	/**
	 * 时间戳格式化
	 * @param timestamp
	 * @return
	 */
	public static final String date(long timestamp) {
		// A long timestamp is taken as milliseconds and formatted directly, unlike the int
		// overload.
		return date(DATE_FORMAT, timestamp);
	}

	/**
	 * 跟踪查询的时间戳转换为 yyy-MM-DD 年月日格式
	 * @param timestamp
	 * @return
	 */
	public static final String toDatebyDay(long timestamp) {
		// Zero or negative millisecond values give null instead of an epoch-based string.
		if (timestamp>0)
			return date(DATE_FORMAT2, timestamp);

		return null;
	}

	/**
	 * 时间戳转换为yyy-MM-dd HH:mm:ss格式
	 * @param timestamp
	 * @return
	 */
	public static final String toDatebyDayMMSS(long timestamp) {
		if (timestamp>0)
			return date(DATE_FORMAT, timestamp);

		return null;
	}

	/**
	 * 时间戳格式化
	 * @param format
	 * @param timestamp
	 * @return
	 */
	public static final String date(String format, int timestamp) {
		// Multiplying by 1000L makes the product a long; 1,700,000,000 seconds becomes
		// 1,700,000,000,000 ms, which would overflow an int.
		long nowMills = timestamp * 1000L;
		return date(format, nowMills);
	}

	/**
	 * 时间戳格式化
	 * @param format 格式化字符串
	 * @param timestamp
	 * @return
	 */
	public static final String date(String format, long timestamp) {
		return new SimpleDateFormat(format).format(new Date(timestamp));
	}

	/**
	 * 获取指定格式下的当前时间，精确到天
	 * @param value 为0则返回当前时间，1返回明天,-1返回昨天
	 * @return
	 */
	public static long getTimeInMillis(int value) {
		long curMills = 0;
		Calendar curCalendar = Calendar.getInstance();
		// Shifts by whole days first, so a value of 1 at 23:30 yields the next day's date before
		// the time is cleared.
		curCalendar.add(Calendar.DATE, value);
		int year = curCalendar.get(Calendar.YEAR);
		int month = curCalendar.get(Calendar.MONTH);
		int day = curCalendar.get(Calendar.DATE);
		// This set call zeroes hour, minute and second but leaves milliseconds, hence the next
		// line; the result is local midnight of the shifted day.
		curCalendar.set(year, month, day, 0, 0, 0);
		curCalendar.set(Calendar.MILLISECOND, 0);
		curMills = curCalendar.getTimeInMillis();
		return curMills;
	}

	/**
	 * 字符串 转为 指定格式的日期
	 * @param date
	 * @return 
	 */
	public static Date toDate(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date2 = null;
		// Null or empty input is replaced by today's date, so the result is today's local
		// midnight.
		if (date==null || date.equals("")) {
			date = DateUtil.currentDate2StringByDay();
		}
		// DateFormat.parse reads from the start and may ignore trailing text, so a full date-time
		// string yields its date part; unparseable input returns null.
		try {
			date2 = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date2;
	}

	/**
	 * 将 long类型的时间  转为 Date
	 * @param time
	 * @return
	 */
	public static Date longToDate(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The argument is milliseconds since the epoch.
		return new Date(time);
	}

	/**
	 *  将String类型的时间  转成 long类型
	 * @param date
	 * @return Long
	 */
	public static Long stingToLong(TextView date){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Long l = null;
		try {
			// Trimmed view text is parsed as a day, giving local midnight in milliseconds; on a
			// parse failure the method returns null, not a number.
			Date date1 = simpleDateFormat.parse(date.getText().toString()
					.trim());
			l = date1.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * 判断两个时间是否相差半小时
	 * @param time1
	 * @param time2
	 * @return 相差半小时及以上返回 true，否则返回false
	 */
	public static boolean checkDateTime(long time1,long time2){
		long diff=Math.abs(time1-time2);
		// The threshold is 30*60*1000 = 1,800,000 ms; an exact half-hour counts as true, and
		// argument order does not matter because of abs.
		if(30*60*1000<=diff){
			return true;
		}
		return false;
	}

	/**
	 * 去除时间yyyy-MM-dd  HH:mm:ss 中的 时间HH:mm:ss，只保留日期
	 * @param date
	 * @return yyyy-MM-dd
	 */
	public static final String dateWithoutTime(String date) {
		// The first ten characters are the yyyy-MM-dd part of DATE_FORMAT; null or shorter input
		// returns an empty string.
		return (TextUtils.isEmpty(date) || date.length() < 10) ? "" : date
				.substring(0, 10);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateTimeString() {
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);// 设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}

	@SuppressLint("SimpleDateFormat")
	public static String getShortCurrenttime(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}

	/**
	 * 获取当前时间的一个月内
	 * @return String yyyy-MM-dd
	 */
	public static String getMonthWeek() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT2);
		Calendar cl = Calendar.getInstance();
		cl.setTime(new Date());
		// Four weeks is 28 days, not a calendar month.
		cl.add(Calendar.WEEK_OF_YEAR, -4);// 当前时间前去四周
		Date dateFrom = cl.getTime();
		return sdf.format(dateFrom);
	}
}
