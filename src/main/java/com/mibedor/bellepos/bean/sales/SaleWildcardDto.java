/*
 * ORMLite row of the sale_wildcard table: a discount's number, name, rate and validity bounds.
 * Number, name and rate can also be set in code; the bounds can only be read back from a stored
 * row.
 */
package com.mibedor.bellepos.bean.sales;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An order-wide discount of the shop (orderOffLine/wildcard). normalDiscount is a percentage.
 */
@DatabaseTable(tableName = "sale_wildcard")
public class SaleWildcardDto implements Serializable {

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String wildcardNo;
	@DatabaseField
	private String wildcardName;
	@DatabaseField
	private BigDecimal normalDiscount;
	/**
	 * Primitive longs, so they are 0 when never set and never null.
	 */
	@DatabaseField
	private long startDate;
	@DatabaseField
	private long endDate;
	/**
	 * In memory only; false on each row read.
	 */
	private boolean isCheck;

	public SaleWildcardDto() {
	}

	public String getWildcardNo() {
		return wildcardNo;
	}

	public void setWildcardNo(String wildcardNo) {
		this.wildcardNo = wildcardNo;
	}

	public String getWildcardName() {
		return wildcardName;
	}

	public void setWildcardName(String wildcardName) {
		this.wildcardName = wildcardName;
	}

	public BigDecimal getNormalDiscount() {
		return normalDiscount;
	}

	public void setNormalDiscount(BigDecimal normalDiscount) {
		this.normalDiscount = normalDiscount;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
