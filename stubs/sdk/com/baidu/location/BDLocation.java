/*
 * Stand-in for the Baidu location SDK class com.baidu.location.BDLocation (no jar is served),
 * written from the calls in com.milerio: an empty fix (the LocationClient stand-in delivers none).
 */
package com.baidu.location;

public class BDLocation {

	public double getLatitude() {
		return 0;
	}

	public double getLongitude() {
		return 0;
	}

	public String getAddrStr() {
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getCityCode() {
		return null;
	}
}
