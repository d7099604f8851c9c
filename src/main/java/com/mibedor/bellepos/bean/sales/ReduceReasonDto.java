/*
 * ORMLite row of the reduce_reason table: a reason code and name with the code and name of its
 * class, all read-only, plus an in-memory isCheck flag.
 */
package com.mibedor.bellepos.bean.sales;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A price reduction reason (orderOffLine/reduce).
 */
@DatabaseTable(tableName = "reduce_reason")
public class ReduceReasonDto implements Serializable {

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String reasonCode;
	@DatabaseField
	private String reasonName;
	@DatabaseField
	private String reasonClassNo;
	@DatabaseField
	private String reasonClassName;
	/**
	 * Not a column, so every freshly read reason starts unchecked.
	 */
	private boolean isCheck;

	public ReduceReasonDto() {
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public String getReasonName() {
		return reasonName;
	}

	public String getReasonClassNo() {
		return reasonClassNo;
	}

	public String getReasonClassName() {
		return reasonClassName;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
