/*
 * Stores, for each shop, the time each category of master data was last synced, as one ORMLite row
 * in the sync_date table. Each column is a String stamp for one category, such as goods, colours,
 * units, return causes or shop locations. The public constants are the column names used by the
 * annotations below, and callers can use them when building queries. The class holds no logic:
 * callers read a stamp, run a sync, then set the new stamp and save the row through an ORMLite
 * DAO.
 */
package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = SyncDate.TABLE_NAME)
public class SyncDate implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "sync_date";
	/**
	 * Key for lookups: a caller finds a shop's sync record by querying this column for the shop
	 * code.
	 */
	public static final String SHOP_NO = "shopNo";
	
	public static final String SYNC_GOODS_DATE 		= "syncGoodsDate"; 		//货品基本信息最近更新时间
	public static final String SYNC_SHOP_DATE 		= "syncShopDate";		//按店铺货品最近更新时间
	public static final String SYNC_STORE_DATE 		= "syncStoreDate";		//按公司货品最近更新时间
	public static final String SYNC_COLOR_DATE 		= "syncColorDate";		//颜色编码最近更新时间
	public static final String SYNC_UNIT_DATE 		= "syncUnitDate";		//货品单位最近更新时间
	public static final String SYNC_RETURN_CAUSE_DATE 	= "syncReturnCauseDate";//退货原因最近更新时间
	public static final String SYNC_CITY_STORE_DATE 	= "syncCityStoreDate";  //城市出库仓库最近更新时间
	public static final String SYNC_STORE_BRAND_DATE 	= "syncStoreBrandDate";	//按公司货品最近更新时间
	public static final String SYNC_SHOP_BRAND_DATE 	= "syncShopBrandDate";	//手工下载时间
	public static final String SYNC_BUYOUT_ITEM_DATE 	= "syncBuyoutItemDate";	//按公司买断货品最近更新时间
	public static final String SYNC_SHOP_LOCATION_DATE = "syncShopLocationDate";//同步店铺标记位置信息时间
	
	/**
	 * ORMLite fills this in on create, so it stays null on a new object until that object has been
	 * inserted.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	
	/**
	 * The unique constraint allows at most one row per shop; a second create with the same shopNo
	 * is rejected by the database, so an existing record has to be updated rather than inserted
	 * again.
	 */
	@DatabaseField(columnName = SHOP_NO,unique = true)
	private String shopNo;
	
	/**
	 * Every stamp is kept as a String and never parsed here, so any ordering or comparison depends
	 * on the format the writer uses; a null means that category has not been recorded for this
	 * shop.
	 */
	@DatabaseField(columnName = SYNC_GOODS_DATE)
	private String syncGoodsDate;
	
	@DatabaseField(columnName = SYNC_SHOP_DATE)
	private String syncShopDate;
	
	@DatabaseField(columnName = SYNC_STORE_DATE)
	private String syncStoreDate;
	
	@DatabaseField(columnName = SYNC_COLOR_DATE)
	private String syncColorDate;
	
	@DatabaseField(columnName = SYNC_UNIT_DATE)
	private String syncUnitDate;
	
	@DatabaseField(columnName = SYNC_RETURN_CAUSE_DATE)
	private String syncReturnCauseDate;
	
	@DatabaseField(columnName = SYNC_CITY_STORE_DATE)
	private String syncCityStoreDate;
	
	/**
	 * Columns map by name, not declaration order, so this field's position relative to the
	 * store-brand field has no effect on the schema.
	 */
	@DatabaseField(columnName = SYNC_SHOP_BRAND_DATE)
	private String syncShopBrandDate;
	
	@DatabaseField(columnName = SYNC_STORE_BRAND_DATE)
	private String syncStoreBrandDate;
	
	@DatabaseField(columnName = SYNC_BUYOUT_ITEM_DATE)
	private String syncBuyoutItemDate;
	
	@DatabaseField(columnName = SYNC_SHOP_LOCATION_DATE)
	private String syncShopLocationDate;

	/**
	 * The accessors only change the object in memory; nothing reaches the table until the caller
	 * saves the row through its DAO.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getSyncGoodsDate() {
		return syncGoodsDate;
	}

	public void setSyncGoodsDate(String syncGoodsDate) {
		this.syncGoodsDate = syncGoodsDate;
	}

	public String getSyncShopDate() {
		return syncShopDate;
	}

	public void setSyncShopDate(String syncShopDate) {
		this.syncShopDate = syncShopDate;
	}

	public String getSyncStoreDate() {
		return syncStoreDate;
	}

	public void setSyncStoreDate(String syncStoreDate) {
		this.syncStoreDate = syncStoreDate;
	}

	public String getSyncColorDate() {
		return syncColorDate;
	}

	public void setSyncColorDate(String syncColorDate) {
		this.syncColorDate = syncColorDate;
	}

	public String getSyncUnitDate() {
		return syncUnitDate;
	}

	public void setSyncUnitDate(String syncUnitDate) {
		this.syncUnitDate = syncUnitDate;
	}

	public String getSyncReturnCauseDate() {
		return syncReturnCauseDate;
	}

	public void setSyncReturnCauseDate(String syncReturnCauseDate) {
		this.syncReturnCauseDate = syncReturnCauseDate;
	}

	public String getSyncCityStoreDate() {
		return syncCityStoreDate;
	}

	public void setSyncCityStoreDate(String syncCityStoreDate) {
		this.syncCityStoreDate = syncCityStoreDate;
	}

	public String getSyncShopBrandDate() {
		return syncShopBrandDate;
	}

	public void setSyncShopBrandDate(String syncShopBrandDate) {
		this.syncShopBrandDate = syncShopBrandDate;
	}

	public String getSyncStoreBrandDate() {
		return syncStoreBrandDate;
	}

	public void setSyncStoreBrandDate(String syncStoreBrandDate) {
		this.syncStoreBrandDate = syncStoreBrandDate;
	}

	public String getSyncBuyoutItemDate() {
		return syncBuyoutItemDate;
	}

	public void setSyncBuyoutItemDate(String syncBuyoutItemDate) {
		this.syncBuyoutItemDate = syncBuyoutItemDate;
	}

	public String getSyncShopLocationDate() {
		return syncShopLocationDate;
	}

	public void setSyncShopLocationDate(String syncShopLocationDate) {
		this.syncShopLocationDate = syncShopLocationDate;
	}

	
}
