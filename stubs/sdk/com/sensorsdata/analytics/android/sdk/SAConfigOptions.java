/*
 * Stand-in for the SensorsData analytics SDK start options: accepted and ignored, nothing is sent.
 */
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {

	public SAConfigOptions(String serverUrl) {
	}

	public SAConfigOptions setAutoTrackEventType(int autoTrackEventType) {
		return this;
	}
}
