/*
 * Stand-in for the SensorsData analytics SDK entry point: start, super properties and login are
 * no-ops; nothing is tracked or sent.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

public class SensorsDataAPI {

	private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

	public static void startWithConfigOptions(Context context, SAConfigOptions options) {
	}

	public static SensorsDataAPI sharedInstance() {
		return INSTANCE;
	}

	public void registerSuperProperties(JSONObject properties) {
	}

	public void login(String loginId) {
	}
}
