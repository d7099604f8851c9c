/*
 * Holds one sale-type change bill header for the bill_cst table through ORMLite. detailList is not
 * a database field, so saving or loading a header never touches the lines. The class has no setter
 * for the list, so it stays null unless reflection writes it.
 */
package com.mibedor.bellepos.bean.changesaletype;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A sale-type change bill. status 0 = waiting, 5 = uploaded.
 */
@DatabaseTable(tableName = "bill_cst")
public class ChangeSaleTypeBillBean implements Serializable {

	/**
	 * Primary key chosen by the caller through setId; it has no getter.
	 */
	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String billNo;
	@DatabaseField
	private String createTime;
	@DatabaseField
	private String createUser;
	@DatabaseField
	private String shopNo;
	@DatabaseField
	private String shopName;
	@DatabaseField
	private String storeNo;
	@DatabaseField
	private String storeName;
	/**
	 * A stored total kept apart from the lines; nothing here recomputes it from the adjustQty
	 * values of the details.
	 */
	@DatabaseField
	private int adjustQtyTotal;
	/**
	 * Has a setter but no getter, so outside code can change it but only reflection can read it
	 * back.
	 */
	@DatabaseField
	private int status;
	private List<ChangeSaleTypeDetailBean> detailList;

	public ChangeSaleTypeBillBean() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getStoreNo() {
		return storeNo;
	}

	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public int getAdjustQtyTotal() {
		return adjustQtyTotal;
	}

	public void setAdjustQtyTotal(int adjustQtyTotal) {
		this.adjustQtyTotal = adjustQtyTotal;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<ChangeSaleTypeDetailBean> getDetailList() {
		return detailList;
	}
}
