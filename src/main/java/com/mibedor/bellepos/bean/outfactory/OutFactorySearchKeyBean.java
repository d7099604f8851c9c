/*
 * Holds the list's search conditions as strings: an apply-date range, status, apply type, express
 * code and billNoBox, each null until set.
 */
package com.mibedor.bellepos.bean.outfactory;

import java.io.Serializable;

/**
 * Search conditions of the out-of-factory bill list.
 */
public class OutFactorySearchKeyBean implements Serializable {

	/**
	 * The range bounds are plain strings; neither their format nor whether start precedes end is
	 * checked here.
	 */
	private String applyDateStart;
	private String applyDateEnd;
	/**
	 * status is a String, so an empty string and null are different values to whatever reads it.
	 */
	private String status;
	private String applyType;
	private String expressCode;
	private String billNoBox;

	public String getApplyDateStart() {
		return applyDateStart;
	}

	public void setApplyDateStart(String applyDateStart) {
		this.applyDateStart = applyDateStart;
	}

	public String getApplyDateEnd() {
		return applyDateEnd;
	}

	public void setApplyDateEnd(String applyDateEnd) {
		this.applyDateEnd = applyDateEnd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getApplyType() {
		return applyType;
	}

	public void setApplyType(String applyType) {
		this.applyType = applyType;
	}

	public String getExpressCode() {
		return expressCode;
	}

	public void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
	}

	public String getBillNoBox() {
		return billNoBox;
	}

	public void setBillNoBox(String billNoBox) {
		this.billNoBox = billNoBox;
	}
}
