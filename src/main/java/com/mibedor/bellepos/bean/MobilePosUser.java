/*
 * Saves the logged-in shop and user to pos_user with shopNo as primary key, so the table holds at
 * most one row per shop. Most columns have no accessor here; the getters cover the names, region,
 * sharding flag and user.
 */
package com.mibedor.bellepos.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The logged-in shop and user (login reply data.authorityUser); one row.
 */
@DatabaseTable(tableName = "pos_user")
public class MobilePosUser implements Serializable {

	@DatabaseField(id = true)
	private String shopNo;
	@DatabaseField
	private String storeNo;
	@DatabaseField
	private String shopName;
	@DatabaseField
	private String storeShortName;
	@DatabaseField
	private String organTypeNo;
	@DatabaseField
	private String regionNo;
	@DatabaseField
	private String shopAddress;
	@DatabaseField
	private String shopTel;
	@DatabaseField
	private String companyName;
	@DatabaseField
	private String companyNo;
	@DatabaseField
	private String shardingFlag;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String userName;
	/**
	 * Not a column, so it is lost when the row is reloaded; it can be set only through
	 * setShopEvacuate.
	 */
	private boolean isShopEvacuate;

	public MobilePosUser() {
	}

	public String getShopName() {
		return shopName;
	}

	public String getStoreShortName() {
		return storeShortName;
	}

	public String getRegionNo() {
		return regionNo;
	}

	/**
	 * The getter name keeps the lower-case s, so callers must use getshardingFlag exactly as
	 * spelled.
	 */
	public String getshardingFlag() {
		return shardingFlag;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setShopEvacuate(boolean isShopEvacuate) {
		this.isShopEvacuate = isShopEvacuate;
	}
}
