/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClient (no jar is served),
 * written from the calls in com.milerio. start() delivers the fix set in SensedInput to the
 * registered listeners on the main thread, then again every scan span of the options until stop();
 * with no fix set nothing is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private int scanSpan;
	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation fix = SensedInput.fix;
			if (fix != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
			if (scanSpan >= 1000) {
				handler.postDelayed(this, scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		scanSpan = option.scanSpan;
	}

	public void start() {
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}
}
