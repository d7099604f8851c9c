package com.mibedor.bellepos.bean;

import java.io.Serializable;

/**
 * Goods chosen for a count bill, sent as JSON (itemGroupDto.itemDtlsStr).
 */
public class GoodsBean implements Serializable {

	private String itemNo;
	private String itemCode;
	private String itemName;

	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
