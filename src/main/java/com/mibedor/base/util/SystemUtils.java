/*
 * Reads the app's version name and the device id, and hides the soft keyboard. The two readers
 * return "" instead of throwing when the value is unavailable.
 */
package com.mibedor.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Device and app facts.
 */
public class SystemUtils {

	public static String getVersionName(Context context) {
		try {
			// Flags 0 asks only for basic package info; a package name that cannot be found gives
			// "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The device id, or "" when the system does not give it.
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the phone-state permission; without it the SecurityException is
			// caught below, and a null id also becomes "".
			String imei = manager.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void hideKeyBoard(Activity activity, View view) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window for the keyboard
		// to close.
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
