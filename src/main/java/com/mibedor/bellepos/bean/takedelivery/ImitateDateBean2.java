/*
 * Holds one bill line's colour, size and quantity as plain strings, with getters, setters and a
 * toString that lists every field.
 */
package com.mibedor.bellepos.bean.takedelivery;

import com.mibedor.bellepos.bean.BaseBean;

public class ImitateDateBean2 extends BaseBean {
	private static final long serialVersionUID = 4203149041834280673L;
	private String billNo;// 单据号
	private String color;// 颜色
	private String size;// 尺码
	/**
	 * Kept as text, so any arithmetic on the quantity needs the caller to parse it first; a null
	 * value prints as "null" in toString.
	 */
	private String sum;// 数量
	public String getBillNo() {
		return billNo;
	}
	public String getColor() {
		return color;
	}
	public String getSize() {
		return size;
	}
	public String getSum() {
		return sum;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public void setSum(String sum) {
		this.sum = sum;
	}
	
	@Override
	public String toString() {
		return "ImitateDateBean2 [billNo=" + billNo + ", color=" + color
				+ ", size=" + size + ", sum=" + sum + "]";
	}
	
}
