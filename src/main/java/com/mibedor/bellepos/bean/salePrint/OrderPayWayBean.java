package com.mibedor.bellepos.bean.salePrint;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A pay way line of a receipt from the web page.
 */
public class OrderPayWayBean implements Serializable {

	private String payName;
	private BigDecimal amount;

	public String getPayName() {
		return payName;
	}

	public BigDecimal getAmount() {
		return amount;
	}
}
