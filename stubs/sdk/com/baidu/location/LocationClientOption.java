/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption (no jar is
 * served), written from the calls in com.milerio: the options are accepted and ignored.
 */
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int millis) {
	}
}
