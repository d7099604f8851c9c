/*
 * Formats epoch milliseconds as yyyy-MM-dd in the device time zone. A new SimpleDateFormat is made
 * for each call because that class is not thread-safe.
 */
package com.mibedor.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class TimeUtil {

	/**
	 * Milliseconds as "yyyy-MM-dd".
	 */
	public static String getData(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
	}
}
