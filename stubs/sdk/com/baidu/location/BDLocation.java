/*
 * Stand-in for the Baidu location SDK class com.baidu.location.BDLocation (no jar is served),
 * written from the calls in com.milerio: one fix, as a run or test sets it in SensedInput.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String province;
	private final String city;
	private final String cityCode;

	public BDLocation(double latitude, double longitude, String addrStr, String province, String city,
			String cityCode) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.province = province;
		this.city = city;
		this.cityCode = cityCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}
}
