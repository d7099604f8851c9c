package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

/**
 * ORMLite maps this class to table main_shop.
 */
@DatabaseTable(tableName = "main_shop")
public class Shop implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized Shop objects still deserialize after fields are
	 * added, as long as the types stay compatible.
	 */
	private static final long serialVersionUID = 3251024581119462688L;

	public static final String ID = "id";

	public static final String SHOP_NO = "shopNo";

	/**
	 * The column is named "code", not "shopCode". Queries must use this constant rather than the
	 * field name.
	 */
	public static final String SHOP_CODE = "code";

	public static final String STORE_NO = "storeNo";

	public static final String STORE_NAME = "storeName";

	public static final String COMPANY_NO = "companyNo";

	/**
	 * SHOP_LNAME is stored as "fullName" and SHOP_SNAME as "shortName". These are the same column
	 * names Store uses.
	 */
	public static final String SHOP_LNAME = "fullName";

	public static final String SHOP_SNAME = "shortName";

	public static final String ORGAN_NO = "organNo";

	public static final String BIZCITY_NO = "bizCityNo";

	public static final String SYS_NO = "sysNo";
	public static final String ADDRESS = "address";

	public static final String CUSTOMER_NO = "customerNo";

	/**
	 * With id = true the id must be supplied before insert, because the database does not generate
	 * it.
	 */
	@DatabaseField(columnName = ID, id = true)
	private Integer id;

	@DatabaseField(columnName = SHOP_NO)
	private String shopNo;

	@DatabaseField(columnName = SHOP_CODE)
	private String code;

	@DatabaseField(columnName = STORE_NO)
	private String storeNo;

	@DatabaseField(columnName = STORE_NAME)
	private String storeName;

	@DatabaseField(columnName = COMPANY_NO)
	private String companyNo;

	private String searchCode;

	@DatabaseField(columnName = SHOP_SNAME)
	private String shortName;

	@DatabaseField(columnName = SHOP_LNAME)
	private String fullName;

	@DatabaseField(columnName = ORGAN_NO)
	private String organNo;

	@DatabaseField(columnName = BIZCITY_NO)
	private String bizCityNo;

	@DatabaseField(columnName = SYS_NO)
	private String sysNo;
	/**
	 * status is not persisted either. After a load it is 0, the int default.
	 */
	private int status;
	@DatabaseField(columnName = ADDRESS)
	private String address;
	@DatabaseField(columnName = CUSTOMER_NO)
	private String customerNo;

	/**
	 * ORMLite fills this from ShopBrand rows that reference this Shop. Nothing for it is stored in
	 * main_shop.
	 */
	@ForeignCollectionField
	private Collection<ShopBrand> shopBrandSyncDtoList;

	/**
	 * 
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * 
	 * @return the shopNo
	 */
	public String getShopNo() {
		return shopNo;
	}

	/**
	 * @param shopNo
	 *            the shopNo to set
	 */
	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	/**
	 * 
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 
	 * @return the storeNo
	 */
	public String getStoreNo() {
		return storeNo;
	}

	/**
	 * @param storeNo
	 *            the storeNo to set
	 */
	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	/**
	 * @return the storeName
	 */
	public String getStoreName() {
		return storeName;
	}

	/**
	 * @param storeName
	 *            the storeName to set
	 */
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * @return the companyNo
	 */
	public String getCompanyNo() {
		return companyNo;
	}

	/**
	 * @param companyNo
	 *            the companyNo to set
	 */
	public void setCompanyNo(String companyNo) {
		this.companyNo = companyNo;
	}

	/**
	 * @Title: getSearchCode
	 * @return the searchCode
	 */
	public String getSearchCode() {
		return searchCode;
	}

	/**
	 * @param searchCode
	 */
	public void setSearchCode(String searchCode) {
		this.searchCode = searchCode;
	}

	/**
	 * 
	 * @return the shortName
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * @param shortName
	 *            the shortName to set
	 */
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * 
	 * @return the fullName
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * @param fullName
	 *            the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * 
	 * @return the organNo
	 */
	public String getOrganNo() {
		return organNo;
	}

	/**
	 * @param organNo
	 *            the organNo to set
	 */
	public void setOrganNo(String organNo) {
		this.organNo = organNo;
	}

	/**
	 * 
	 * @return the bizCityNo
	 */
	public String getBizCityNo() {
		return bizCityNo;
	}

	/**
	 * @param bizCityNo
	 *            the bizCityNo to set
	 */
	public void setBizCityNo(String bizCityNo) {
		this.bizCityNo = bizCityNo;
	}

	/**
	 * 
	 * @return the sysNo
	 */
	public String getSysNo() {
		return sysNo;
	}

	/**
	 * @param sysNo
	 *            the sysNo to set
	 */
	public void setSysNo(String sysNo) {
		this.sysNo = sysNo;
	}

	/**
	 * 
	 * @return the shopBrandSyncDtoList
	 */
	public Collection<ShopBrand> getShopBrandSyncDtoList() {
		return shopBrandSyncDtoList;
	}

	/**
	 * @param shopBrandSyncDtoList
	 *            the shopBrandSyncDtoList to set
	 */
	public void setShopBrandSyncDtoList(
			Collection<ShopBrand> shopBrandSyncDtoList) {
		this.shopBrandSyncDtoList = shopBrandSyncDtoList;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}


	
	public String getCustomerNo() {
		return customerNo;
	}

	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}

	/**
	 * status, address and customerNo are not included in this text.
	 */
	@Override
	public String toString() {
		return "Shop [id=" + id + ", shopNo=" + shopNo + ", code=" + code
				+ ", storeNo=" + storeNo + ", storeName=" + storeName
				+ ", companyNo=" + companyNo + ", searchCode=" + searchCode
				+ ", shortName=" + shortName + ", fullName=" + fullName
				+ ", organNo=" + organNo + ", bizCityNo=" + bizCityNo
				+ ", sysNo=" + sysNo + ", shopBrandSyncDtoList="
				+ shopBrandSyncDtoList + "]";
	}

}
