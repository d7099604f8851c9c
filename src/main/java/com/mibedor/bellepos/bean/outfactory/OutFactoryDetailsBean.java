/*
 * Holds one goods line of an out-of-factory bill: item, size, brand, quantity, return reasons,
 * sale and return dates, remark and the matching GoodsSku. Dates are plain strings, so their
 * format is whatever the caller stores, and brandName has a getter only. Because the class is
 * Serializable, writing it with Java serialization also requires the attached GoodsSku to be
 * serializable.
 */
package com.mibedor.bellepos.bean.outfactory;

import com.mibedor.bellepos.bean.maindata.GoodsSku;

import java.io.Serializable;

/**
 * A goods line of an out-of-factory bill.
 */
public class OutFactoryDetailsBean implements Serializable {

	private String itemCode;
	private String sizeNo;
	private String brandNo;
	private String brandName;
	/**
	 * Primitive int, 0 until set.
	 */
	private int qty;
	private String returnReason; // reason codes, comma separated
	private String returnReasonStr; // reason names
	private String saleDate;
	private String returnDate;
	private String remark;
	/**
	 * Kept as the given reference, not copied; null until setGoodsSku runs.
	 */
	private GoodsSku goodsSku;

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getSizeNo() {
		return sizeNo;
	}

	public void setSizeNo(String sizeNo) {
		this.sizeNo = sizeNo;
	}

	public String getBrandNo() {
		return brandNo;
	}

	public void setBrandNo(String brandNo) {
		this.brandNo = brandNo;
	}

	public String getBrandName() {
		return brandName;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getReturnReason() {
		return returnReason;
	}

	/**
	 * Codes and names are set separately; nothing here keeps returnReasonStr in step with
	 * returnReason.
	 */
	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	public String getReturnReasonStr() {
		return returnReasonStr;
	}

	public void setReturnReasonStr(String returnReasonStr) {
		this.returnReasonStr = returnReasonStr;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public void setSaleDate(String saleDate) {
		this.saleDate = saleDate;
	}

	public String getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public GoodsSku getGoodsSku() {
		return goodsSku;
	}

	public void setGoodsSku(GoodsSku goodsSku) {
		this.goodsSku = goodsSku;
	}
}
