/*
 * Holds one bill's expected, received and difference figures as plain strings, with getters,
 * setters and a toString that prints every field; no field is checked or computed here.
 */
package com.mibedor.bellepos.bean.takedelivery;

import com.mibedor.bellepos.bean.BaseBean;

public class ImitateDateBean extends BaseBean {
	private static final long serialVersionUID = 4203149041834280673L;
	private String billNo;// 单据号
	private String shouldReceiver;// 应收货
	private String realReceiver;// 实收货
	/**
	 * Stored exactly as passed to setDiff; nothing here derives it from shouldReceiver and
	 * realReceiver, so callers must keep the three values consistent.
	 */
	private String diff;// 差异
	public String getBillNo() {
		return billNo;
	}
	public String getShouldReceiver() {
		return shouldReceiver;
	}
	public String getRealReceiver() {
		return realReceiver;
	}
	public String getDiff() {
		return diff;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public void setShouldReceiver(String shouldReceiver) {
		this.shouldReceiver = shouldReceiver;
	}
	public void setRealReceiver(String realReceiver) {
		this.realReceiver = realReceiver;
	}
	public void setDiff(String diff) {
		this.diff = diff;
	}
	@Override
	public String toString() {
		return "ImitateDateBean [billNo=" + billNo + ", shouldReceiver="
				+ shouldReceiver + ", realReceiver=" + realReceiver + ", diff="
				+ diff + "]";
	}
	
	
}
