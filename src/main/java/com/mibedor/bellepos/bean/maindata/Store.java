package com.mibedor.bellepos.bean.maindata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

/**
 * ORMLite maps this class to table main_store. Store has no toString, so printing one shows only
 * the class name and hash.
 */
@DatabaseTable(tableName = "main_store")
public class Store implements Serializable {
	/**
	 * This is the same value StoreBrandOrder declares. A serialVersionUID is checked only against
	 * the same class, so the two never clash.
	 */
	private static final long serialVersionUID = -8789190129220209792L;

	public static final String ID = "id";

	public static final String STORE_NO = "storeNo";

	public static final String STORE_TYPE = "storeType";

	public static final String STORE_CODE = "storeCode";

	/**
	 * These constants use the column names "shortName" and "fullName", the same names Shop uses
	 * for its own table.
	 */
	public static final String SNAME = "shortName";

	public static final String FNAME = "fullName";

	public static final String ORGAN_NO = "organNo";

	public static final String SYS_NO = "sysNo";

	public static final String STORAGE_TYPE = "storageType";

	public static final String PARENT_NO = "parentNo";

	public static final String ADDRESS = "address";

	/**
	 * With id = true the id comes from the data, not the database, and must be set before insert.
	 */
	@DatabaseField(columnName = ID, id = true)
	private Integer id;

	@DatabaseField(columnName = STORE_NO)
	private String storeNo;

	@DatabaseField(columnName = STORE_TYPE)
	private Integer storeType;

	@DatabaseField(columnName = PARENT_NO)
	private String parentNo;

	@DatabaseField(columnName = STORE_CODE)
	private String storeCode;

	@DatabaseField(columnName = SNAME)
	private String shortName;

	@DatabaseField(columnName = FNAME)
	private String fullName;

	@DatabaseField(columnName = ORGAN_NO)
	private String organNo;

	@DatabaseField(columnName = SYS_NO)
	private String sysNo;

	@DatabaseField(columnName = ADDRESS)
	private String address;

	@DatabaseField(columnName = STORAGE_TYPE)
	private String storageType;

	/**
	 * ORMLite fills both collections from child rows that point back to this Store.
	 * StoreBrandOrder links through its store field, which holds Store.ID.
	 */
	@ForeignCollectionField
	private Collection<StoreBrand> storeBrandSyncDtoList;

	@ForeignCollectionField
	private Collection<StoreBrandOrder> orderBrandStoreRelDtoList;

	private int status;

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
	 * 
	 * @return the storeType
	 */
	public Integer getStoreType() {
		return storeType;
	}

	/**
	 * @param storeType
	 *            the storeType to set
	 */
	public void setStoreType(Integer storeType) {
		this.storeType = storeType;
	}

	/**
	 * 
	 * @return the parentNo
	 */
	public String getParentNo() {
		return parentNo;
	}

	/**
	 * @param parentNo
	 *            the parentNo to set
	 */
	public void setParentNo(String parentNo) {
		this.parentNo = parentNo;
	}

	/**
	 * 
	 * @return the storeCode
	 */
	public String getStoreCode() {
		return storeCode;
	}

	/**
	 * 
	 * @return the orderBrandStoreRelDtoList
	 */
	public Collection<StoreBrandOrder> getOrderBrandStoreRelDtoList() {
		return orderBrandStoreRelDtoList;
	}

	/**
	 * @param orderBrandStoreRelDtoList
	 *            the orderBrandStoreRelDtoList to set
	 */
	public void setOrderBrandStoreRelDtoList(
			Collection<StoreBrandOrder> orderBrandStoreRelDtoList) {
		this.orderBrandStoreRelDtoList = orderBrandStoreRelDtoList;
	}

	/**
	 * @param storeCode
	 *            the storeCode to set
	 */
	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}

	/**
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
	 * @return the storeBrandSyncDtoList
	 */
	public Collection<StoreBrand> getStoreBrandSyncDtoList() {
		return storeBrandSyncDtoList;
	}

	/**
	 * @param storeBrandSyncDtoList
	 *            the storeBrandSyncDtoList to set
	 */
	public void setStoreBrandSyncDtoList(
			Collection<StoreBrand> storeBrandSyncDtoList) {
		this.storeBrandSyncDtoList = storeBrandSyncDtoList;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the storageType
	 */
	public String getStorageType() {
		return storageType;
	}

	/**
	 * @param storageType
	 *            the storageType to set
	 */
	public void setStorageType(String storageType) {
		this.storageType = storageType;
	}

}
