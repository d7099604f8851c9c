package com.mibedor.bellepos.bean.takedelivery;

import com.mibedor.bellepos.bean.BaseBean;

/**
 * Carries a bill number, an address and an integer sum for one bill, with plain accessors and a
 * toString that prints all three.
 */
public class TakeDeliveryDisposeeBean extends BaseBean {
	private static final long serialVersionUID = -8354624378322824780L;
	private String billNo;
	private String address;
	/**
	 * Defaults to 0 until setSum is called, so an unset sum cannot be told apart from a real zero.
	 */
	private int sum;
	
	public String getBillNo() {
		return billNo;
	}
	public String getAddress() {
		return address;
	}
	public int getSum() {
		return sum;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setSum(int sum) {
		this.sum = sum;
	}
	@Override
	public String toString() {
		return "TakeDeliveryDisposeeBean [billNo=" + billNo + ", address="
				+ address + ", sum=" + sum + "]";
	}
}
