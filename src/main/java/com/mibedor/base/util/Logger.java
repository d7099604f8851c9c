/*
 * Wraps android.util.Log. The one-argument forms use the fixed tag BellePos, and the other forms
 * take the caller's tag.
 */
package com.mibedor.base.util;

import android.util.Log;

/**
 * android.util.Log with a default tag; the three-argument form logs "key: value".
 */
public class Logger {

	private static final String TAG = "BellePos";

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null", so a null never reaches Log.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String tag, String key, String value) {
		// Builds the text by concatenation, so a null key or value also prints as "null".
		Log.i(tag, key + ": " + value);
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String key, String value) {
		Log.e(tag, key + ": " + value);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
