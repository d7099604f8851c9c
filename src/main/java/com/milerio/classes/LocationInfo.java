/*
 * Keeps one location fix as strings, including the latitude and longitude, as text like the
 * tb_location columns. Only the stored columns have getters; the id and the address parts can be
 * set but not read here.
 */
package com.milerio.classes;

/**
 * A location fix: the row kept in tb_location (id, device id, location text, latitude,
 * longitude) plus the address parts reported with the fix.
 */
public class LocationInfo {
	private int id;
	private String str_androidId;
	private String str_location;
	private String latitude;
	private String longitude;
	/**
	 * These address parts have no column in tb_location.
	 */
	private String placename;
	private String province;
	private String city;
	private String citycode;

	public void setId(int id) {
		this.id = id;
	}
	public String getStr_androidId() {
		return str_androidId;
	}
	public void setStr_androidId(String str_androidId) {
		this.str_androidId = str_androidId;
	}
	public String getStr_location() {
		return str_location;
	}
	public void setStr_location(String str_location) {
		this.str_location = str_location;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setPlacename(String placename) {
		this.placename = placename;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}
}
