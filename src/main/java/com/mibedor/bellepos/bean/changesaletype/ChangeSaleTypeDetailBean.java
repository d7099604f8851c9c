/*
 * Holds one line of a sale-type change bill, stored by ORMLite in bill_cst_detail with its own
 * string primary key and the item's SKU, size, colour and brand columns. There is no foreign
 * field, so the line is tied to its bill only by the billNo value, and nothing here checks that
 * value. All fields are private and the caller fills them through setters, but only some of them
 * can be read back.
 */
package com.mibedor.bellepos.bean.changesaletype;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A line of a sale-type change bill. adjustType -1 or 1 tells the direction of the change.
 */
@DatabaseTable(tableName = "bill_cst_detail")
public class ChangeSaleTypeDetailBean implements Serializable {

	@DatabaseField(id = true)
	private String id;
	@DatabaseField
	private String billNo;
	/**
	 * Creation and update stamps are plain strings with no fixed format, filled by whichever
	 * caller builds the line.
	 */
	@DatabaseField
	private String createTime;
	@DatabaseField
	private String updateTime;
	@DatabaseField
	private String createUser;
	@DatabaseField
	private String updateUser;
	/**
	 * Primitive int, so a line built without setAdjustQty stores 0.
	 */
	@DatabaseField
	private int adjustQty;
	/**
	 * Kept as given: the setter does not restrict it to any set of values, and a fresh object
	 * holds 0.
	 */
	@DatabaseField
	private int adjustType;
	@DatabaseField
	private String barcode;
	@DatabaseField
	private String brandNo;
	@DatabaseField
	private String brandName;
	@DatabaseField
	private String categoryNo;
	@DatabaseField
	private String colorNo;
	@DatabaseField
	private String colorName;
	@DatabaseField
	private String itemCode;
	@DatabaseField
	private String itemName;
	@DatabaseField
	private String itemNo;
	@DatabaseField
	private String sizeKind;
	@DatabaseField
	private String sizeNo;
	@DatabaseField
	private String skuNo;
	/**
	 * Free text with a setter only; a null value is stored as a null column.
	 */
	@DatabaseField
	private String remark;

	/**
	 * ORMLite needs a no-argument constructor to build the rows it reads back.
	 */
	public ChangeSaleTypeDetailBean() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public int getAdjustQty() {
		return adjustQty;
	}

	public void setAdjustQty(int adjustQty) {
		this.adjustQty = adjustQty;
	}

	public int getAdjustType() {
		return adjustType;
	}

	public void setAdjustType(int adjustType) {
		this.adjustType = adjustType;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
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

	public void setCategoryNo(String categoryNo) {
		this.categoryNo = categoryNo;
	}

	public void setColorNo(String colorNo) {
		this.colorNo = colorNo;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	public void setSizeKind(String sizeKind) {
		this.sizeKind = sizeKind;
	}

	public String getSizeNo() {
		return sizeNo;
	}

	public void setSizeNo(String sizeNo) {
		this.sizeNo = sizeNo;
	}

	public void setSkuNo(String skuNo) {
		this.skuNo = skuNo;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
