/*
 * Holds one goods line of an online inventory set: item, brand, size, SKU and an unQty count. Each
 * field has a getter and setter except id, which has a getter only and so cannot be assigned
 * through this class.
 */
package com.mibedor.bellepos.bean.onlineinventoryset;

import java.io.Serializable;

/**
 * A goods line of an online inventory set.
 */
public class OnlineInventoryBean implements Serializable {

	private String id;
	private String itemNo;
	private String itemCode;
	private String itemName;
	private String brandNo;
	private String brandName;
	private String sizeNo;
	private String skuNo;
	/**
	 * Primitive int, so it reads 0 until set and an unset count cannot be told apart from zero.
	 */
	private int unQty;

	public String getId() {
		return id;
	}

	public String getItemNo() {
		return itemNo;
	}

	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getBrandNo() {
		return brandNo;
	}

	public void setBrandNo(String brandNo) {
		this.brandNo = brandNo;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getSizeNo() {
		return sizeNo;
	}

	public void setSizeNo(String sizeNo) {
		this.sizeNo = sizeNo;
	}

	public String getSkuNo() {
		return skuNo;
	}

	public void setSkuNo(String skuNo) {
		this.skuNo = skuNo;
	}

	public int getUnQty() {
		return unQty;
	}

	public void setUnQty(int unQty) {
		this.unQty = unQty;
	}
}
