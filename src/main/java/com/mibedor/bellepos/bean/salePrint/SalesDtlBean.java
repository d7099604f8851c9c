/*
 * A read-only receipt line: the goods identity is held as Strings, and price, quantity and amount
 * are nullable wrappers exposed through getters only.
 */
package com.mibedor.bellepos.bean.salePrint;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A goods line of a receipt from the web page.
 */
public class SalesDtlBean implements Serializable {

	private String itemCode;
	private String styleNo;
	private String itemName;
	private String colorNo;
	private String colorName;
	private String sizeNo;
	private String brandNo;
	private BigDecimal tagPrice;
	private BigDecimal settlePrice;
	private Integer qty;
	private BigDecimal amount;

	public String getItemCode() {
		return itemCode;
	}

	public String getStyleNo() {
		return styleNo;
	}

	public String getItemName() {
		return itemName;
	}

	public String getColorNo() {
		return colorNo;
	}

	public String getColorName() {
		return colorName;
	}

	public String getSizeNo() {
		return sizeNo;
	}

	public String getBrandNo() {
		return brandNo;
	}

	public BigDecimal getTagPrice() {
		return tagPrice;
	}

	public BigDecimal getSettlePrice() {
		return settlePrice;
	}

	/**
	 * qty is an Integer, so unboxing it when no value was given throws NullPointerException; check
	 * for null before doing arithmetic.
	 */
	public Integer getQty() {
		return qty;
	}

	public BigDecimal getAmount() {
		return amount;
	}
}
