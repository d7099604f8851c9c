/*
 * Stand-in for the Baidu location SDK class com.baidu.location.LocationClientOption (no jar is
 * served), written from the calls in com.milerio: the scan span is kept for LocationClient, the rest is
 * accepted and ignored.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setAddrType(String addrType) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int millis) {
		scanSpan = millis;
	}
}
