/*
 * Maps rows of the main_shop_location table through ORMLite and exposes only the area and unload
 * point names; with no setters, ORMLite fills the fields by reflection when rows are read.
 */
package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Logistics location of a shop (shop_point_location). status 1 = in use.
 */
@DatabaseTable(tableName = "main_shop_location")
public class ShopLocation implements Serializable {

	@DatabaseField(id = true)
	private Integer id;
	@DatabaseField
	private String shopNo;
	@DatabaseField
	private Integer status;
	@DatabaseField
	private String locateAreaName;
	@DatabaseField
	private String unloadPointName;

	public ShopLocation() {
	}

	public String getLocateAreaName() {
		return locateAreaName;
	}

	public String getUnloadPointName() {
		return unloadPointName;
	}
}
