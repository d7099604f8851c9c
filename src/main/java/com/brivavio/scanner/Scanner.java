/*
 * Base for the scan-engine classes. It holds the Context that subclasses use, declares
 * getAllParams, and owns the static paramArray that each subclass's static block fills, so all of
 * them write into one map. Its static helpers start the scan service by broadcast and stop it by
 * broadcasting a terminate action until ActivityManager no longer lists the service.
 */
package com.brivavio.scanner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;

import java.util.List;

public abstract class Scanner implements IScanner {
	public static final String ACTION_SEND_BARCODE = "com.android.server.scannerservice.broadcast";
	public static final String ACTION_SEND_KEY = "scannerdata";
	private static final String SERVICE_NAME = "com.brivavio.scanner.service.ScanService";
	public static final String ACTION_SEND_KEY_CODE_TYPE = "codetype";
	private static final String ACTION_SCANNER_SERVICE_TERMINATE = "com.android.scanner.TERMINATE";
	private final static String ACTION_START_SCAN_SERVICE = "com.brivavio.action.START_SCANSERVICE";
	protected static SparseIntArray paramArray = new SparseIntArray();

	Scanner(Context context) {
		mContext = context;
	}

	Context mContext;

	public abstract SparseIntArray getAllParams();

	public static void stopScanService(Context context) {
		// Sends one terminate broadcast on each pass until isRunning reports false, then waits 150
		// ms before returning.
		while (isRunning(context, SERVICE_NAME)) {
			context.sendBroadcast(new Intent(ACTION_SCANNER_SERVICE_TERMINATE));
		}
		try {
			Thread.sleep(150);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void startScanService(Context context) {
		context.sendBroadcast(new Intent(ACTION_START_SCAN_SERVICE));
	}

	private static boolean isRunning(Context context, String ServiceName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks only the first 100 running services that are reported, matching each by exact
		// class name.
		List<ActivityManager.RunningServiceInfo> lists = am
				.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo info : lists) {
			if (info.service.getClassName().equals(ServiceName)) {
				isRunning = true;
			}
		}
		return isRunning;
	}

}
