/*
 * ORMLite row of the sale_payway table with a read-only code, name and card flag. cardId and money
 * carry no annotation, so they live in memory only and are null on each row read.
 */
package com.mibedor.bellepos.bean.sales;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A pay way of the shop (orderOffLine/payway). cardId and money hold what is entered at checkout.
 */
@DatabaseTable(tableName = "sale_payway")
public class SalePayWayDto implements Serializable {

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String payCode;
	@DatabaseField
	private String payName;
	/**
	 * Boxed, so it is null for an empty column, and unboxing it then throws.
	 */
	@DatabaseField
	private Byte cardFlag; // 1 = paid by card
	private String cardId;
	private BigDecimal money;

	public SalePayWayDto() {
	}

	public String getPayCode() {
		return payCode;
	}

	public String getPayName() {
		return payName;
	}

	public Byte getCardFlag() {
		return cardFlag;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public BigDecimal getMoney() {
		return money;
	}

	public void setMoney(BigDecimal money) {
		this.money = money;
	}
}
