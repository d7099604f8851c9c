package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite maps this class to table main_goods_sync. Besides the version and sync date, it keeps
 * the shop, brand and login values that go with them.
 */
@DatabaseTable(tableName="main_goods_sync")
public class GoodSyncBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String ID = "id";
	
	public static final String VERSION = "Version";
	
	public static final String SYNC_GOODS_DATE = "SyncGoodsDate";
	
	public static final String SHOP_NO = "ShopNo";
	
	public static final String BRAND_NO = "BrandNo";
	
	public static final String LOGIN_URL = "LoginUrl";
	public static final String LOGIN_USER = "LoginUser";
	
    /**
     * The database assigns this id on insert. It stays null until the row is created.
     */
    @DatabaseField(generatedId=true,columnName=ID)
	private Integer Id;
    
	@DatabaseField(columnName=VERSION)
	private String Version;
	
	@DatabaseField(columnName=SYNC_GOODS_DATE)
	private String SyncGoodsDate;
	
	@DatabaseField(columnName=SHOP_NO)
	private String ShopNo;
	
	@DatabaseField(columnName=BRAND_NO)
	private String BrandNo;
	
    @DatabaseField(columnName=LOGIN_URL)
	private String LoginUrl;
    
    @DatabaseField(columnName=LOGIN_USER)
	private String LoginUser;
	
	/**
	 * 同步版本 ：1为条形同步版本 ;2 初始为SKU同步版本
	 */
	public static final String VERSION_BARCODE = "1" ;
	/**
	 * Both codes are strings because Version is a String column, so "2" and " 2" are different
	 * values.
	 */
	public static final String VERSION_SKU = "2" ;
	
	/**
	 * 
	 * @return the id
	 */
	public Integer getId() {
		return Id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		Id = id;
	}

	/**
	 * 
	 * @return the version
	 */
	public String getVersion() {
		return Version;
	}
	
	public String getBrandNo() {
		return BrandNo;
	}
	/**
	 * The parameter has the same name as the field, so this. is required. Without it the parameter
	 * would be assigned to itself and the field would never change.
	 */
	public void setBrandNo(String BrandNo) {
		this.BrandNo = BrandNo;
	}
	
	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		Version = version;
	}
	/**
	 * 
	 * @return the syncGoodsDate
	 */
	public String getSyncGoodsDate() {
		return SyncGoodsDate;
	}
	/**
	 * @param syncGoodsDate the syncGoodsDate to set
	 */
	public void setSyncGoodsDate(String syncGoodsDate) {
		SyncGoodsDate = syncGoodsDate;
	}
	
	public String getShopNo() {
		return ShopNo;
	}
	public void setShopNo(String shopNo) {
		ShopNo = shopNo;
	}
	/**
	 * @return the loginUrl
	 */
	public String getLoginUrl() {
		return LoginUrl;
	}
	/**
	 * @param loginUrl the loginUrl to set
	 */
	public void setLoginUrl(String loginUrl) {
		LoginUrl = loginUrl;
	}
	/**
	 * @return the loginUser
	 */
	public String getLoginUser() {
		return LoginUser;
	}
	/**
	 * @param loginUser the loginUser to set
	 */
	public void setLoginUser(String loginUser) {
		LoginUser = loginUser;
	}

	
	
}
