/*
 * Carries the text of one goods tag to print. Every field, prices included, is a String, so any
 * arithmetic on tagPrice or salePrice needs parsing first.
 */
package com.mibedor.bellepos.bean.salePrint;

import java.io.Serializable;

/**
 * A goods tag to print, from the web page item list.
 */
public class GoodTagBean implements Serializable {

	private String barcode;
	private String itemCode;
	private String itemName;
	private String sizeNo;
	private String tagPrice;
	private String salePrice;
	private String outDate;

	public String getBarcode() {
		return barcode;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public String getSizeNo() {
		return sizeNo;
	}

	public String getTagPrice() {
		return tagPrice;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public String getOutDate() {
		return outDate;
	}

	/**
	 * outDate is the one field with a setter, so it can be replaced after the other fields are
	 * filled.
	 */
	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}
}
