/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClient (no jar is served),
 * written from the calls in com.milerio. A plain no-op: start() requests nothing and no location is
 * ever delivered to the registered listener.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}

	public void stop() {
	}
}
