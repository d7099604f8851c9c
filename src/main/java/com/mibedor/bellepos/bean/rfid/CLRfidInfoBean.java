/*
 * Exposes the goods and last-update details of one tag entry through getters only. With private
 * fields, no setters and no constructor, its values can only arrive by reflection-based filling.
 */
package com.mibedor.bellepos.bean.rfid;

import com.mibedor.bellepos.bean.BaseBean;

/**
 * 吊牌RFID维护记录(服务器返回, Gson 按字段名解析).
 */
public class CLRfidInfoBean extends BaseBean {
	/**
	 * The fixed serialVersionUID keeps Java-serialized instances readable after fields are added
	 * or removed.
	 */
	private static final long serialVersionUID = 1L;

	private String itemCode;
	private String itemName;
	private String brandName;
	private String styleNo;
	private String sizeNo;
	private String colorName;
	private String billTypeName;
	private String updateUser;
	private String updateTime;

	public String getItemCode() {
		return itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getStyleNo() {
		return styleNo;
	}

	public String getSizeNo() {
		return sizeNo;
	}

	public String getColorName() {
		return colorName;
	}

	public String getBillTypeName() {
		return billTypeName;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public String getUpdateTime() {
		return updateTime;
	}
}
