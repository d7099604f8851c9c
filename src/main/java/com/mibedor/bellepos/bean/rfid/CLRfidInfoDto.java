/*
 * Maps one row of a local ORMLite table. The columns declared here hold the goods matched to a tag
 * and who handled it, in addition to the columns inherited from the parent class. Each
 * @DatabaseField without a columnName uses the Java field name as its column, so renaming a field
 * renames the column.
 */
package com.mibedor.bellepos.bean.rfid;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseRfidInfoDto;

/**
 * 吊牌RFID维护(cl_rfid_info): the BaseRfidInfoDto columns plus the goods found for the tag.
 */
@DatabaseTable(tableName = CLRfidInfoDto.TABLE_NAME)
public class CLRfidInfoDto extends BaseRfidInfoDto {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "cl_rfid_info";

	@DatabaseField
	private String itemCode;
	@DatabaseField
	private String itemName;
	@DatabaseField
	private String brandName;
	@DatabaseField
	private String colorName;
	@DatabaseField
	private String styleNo;
	@DatabaseField
	private String skuId;
	@DatabaseField
	private String operatorUser;
	@DatabaseField
	private String operatorTime;

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public void setStyleNo(String styleNo) {
		this.styleNo = styleNo;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public void setOperatorUser(String operatorUser) {
		this.operatorUser = operatorUser;
	}

	public void setOperatorTime(String operatorTime) {
		this.operatorTime = operatorTime;
	}
}
