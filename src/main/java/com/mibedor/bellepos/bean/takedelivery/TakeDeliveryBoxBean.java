/*
 * Groups the delivery detail rows of one box with that box's expected, counted and difference
 * totals. Callers set the totals, and they are never recomputed from the rows.
 */
package com.mibedor.bellepos.bean.takedelivery;

import java.util.ArrayList;
import java.util.List;

public class TakeDeliveryBoxBean {
	public String box;
	public int sendOutQty;
	public int checkTotalQty;
	public int diffSum;
	/**
	 * Starts as an empty list, so getBillDeliveryDtls returns a list rather than null. The getter
	 * hands back this same list, and addBillDeliveryDtls appends without checking for duplicates
	 * or null.
	 */
	public List<BillDeliveryDtl> billDeliveryDtls = new ArrayList<BillDeliveryDtl>();
	
	public String getBox() {
		return box;
	}
	/**
	 * Named with a capital S, unlike setDiffSum, so a lookup of a setBox method by name will not
	 * match it. The same holds for SetSendOutQty and SetCheckTotalQty, and all the fields are
	 * public anyway.
	 */
	public void SetBox(String box) {
		this.box = box;
	}
	public int getSendOutQty() {
		return sendOutQty;
	}
	public void SetSendOutQty(int sendOutQty) {
		this.sendOutQty = sendOutQty;
	}
	public int getCheckTotalQty() {
		return checkTotalQty;
	}
	public void SetCheckTotalQty(int checkTotalQty) {
		this.checkTotalQty = checkTotalQty;
	}
	public int getDiffSum() {
		return diffSum;
	}
	public void setDiffSum(int diffSum) {
		this.diffSum = diffSum;
	}
	public List<BillDeliveryDtl> getBillDeliveryDtls() {
		return billDeliveryDtls;
	}
	public void addBillDeliveryDtls(BillDeliveryDtl deliveryDtl) {
		this.billDeliveryDtls.add(deliveryDtl);
	}
	
}
