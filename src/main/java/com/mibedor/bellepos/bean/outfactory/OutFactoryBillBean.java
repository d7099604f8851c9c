/*
 * Carries one factory-return bill as a plain data object with no database mapping. Dates and times
 * are kept as strings, exactly as given. Some getters turn null or empty text into "", so callers
 * can display those values without null checks: shopliasionMan, remark, supplierName, deliverUser,
 * deliverTime, factoryZoneAddress, submitTime and submitUser. The other String getters return the
 * stored value unchanged, which may be null. The int fields read as 0 until set.
 */
package com.mibedor.bellepos.bean.outfactory;

import android.text.TextUtils;

import com.mibedor.bellepos.bean.BaseBean;

/**
 * 出厂单Bean
 */
public class OutFactoryBillBean extends BaseBean {

	/**
	 * status and statusStr are set separately. Nothing here keeps the code and its text in step.
	 */
	private int status;//订单状态
	/**
	 * These time strings are not parsed or checked here, so any format passes through unchanged.
	 */
	private String applyDate;//申请日期
	private String createUser;//创建人
	private String shardingFlag;
	private String submitUser;
	private String submitTime;
	private String auditor;
	private String auditTime;
	private String createTime;
	/**
	 * printerCount is only a stored number. Nothing in this class increments it.
	 */
	private int printerCount;//打印次数
	private String supplierNo;//供应商编号
	private String storeNo;//仓库编号
	private int returnFactoryType;//出厂类型
	private String factoryZoneAddress;//区域大仓名称
	private String deliverTime;//配货时间
	private String deliverUser;//配货人员
	private String supplierName;//供应商名称
	private String billNo;//申请单号 
	private int qtyTotal;//申请数量
	private String statusStr;//状态描述
	private String storeName;//仓库名称
	private String expressCode;
	private String orderUnitNo;//申请单位编号
	private String orderUnitName;//申请单位名称
	private String remark;//备注 
	private int applyType;//申请类型
	private String shopliasionMan;//申请导购

	/**
	 * isEmpty treats null and "" alike, so null gives "" and "A01" gives "A01". The setter stores
	 * its argument as given, so the field itself may still hold null.
	 */
	public String getShopliasionMan() {
		return TextUtils.isEmpty(shopliasionMan) ? "" : shopliasionMan;
	}

	public void setShopliasionMan(String shopliasionMan) {
		this.shopliasionMan = shopliasionMan;
	}

	public int getQtyTotal() {
		return qtyTotal;
	}

	public void setQtyTotal(int qtyTotal) {
		this.qtyTotal = qtyTotal;
	}

	public void setApplyType(int applyType) {
		this.applyType = applyType;
	}
	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}
	public void setOrderUnitName(String orderUnitName) {
		this.orderUnitName = orderUnitName;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setOrderUnitNo(String orderUnitNo) {
		this.orderUnitNo = orderUnitNo;
	}
	public void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	public void setDeliverUser(String deliverUser) {
		this.deliverUser = deliverUser;
	}
	public void setDeliverTime(String deliverTime) {
		this.deliverTime = deliverTime;
	}
	public void setFactoryZoneAddress(String factoryZoneAddress) {
		this.factoryZoneAddress = factoryZoneAddress;
	}
	public void setReturnFactoryType(int returnFactoryType) {
		this.returnFactoryType = returnFactoryType;
	}
	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}
	public void setSupplierNo(String supplierNo) {
		this.supplierNo = supplierNo;
	}
	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}
	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}
	public void setPrinterCount(int printerCount) {
		this.printerCount = printerCount;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setAuditTime(String auditTime) {
		this.auditTime = auditTime;
	}
	public void setSubmitUser(String submitUser) {
		this.submitUser = submitUser;
	}
	public void setShardingFlag(String shardingFlag) {
		this.shardingFlag = shardingFlag;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getApplyType() {
		return applyType;
	}
	public String getStatusStr() {
		return statusStr;
	}
	public String getOrderUnitName() {
		return orderUnitName;
	}
	public String getRemark() {
		// remark follows the same rule: null or empty becomes "".
		return TextUtils.isEmpty(remark) ? "" : remark;
	}
	public String getOrderUnitNo() {
		return orderUnitNo;
	}
	public String getExpressCode() {
		return expressCode;
	}
	public String getStoreName() {
		return storeName;
	}
	public String getBillNo() {
		return billNo;
	}
	public String getSupplierName() {
		return TextUtils.isEmpty(supplierName) ? "" : supplierName;
	}
	public String getDeliverUser() {
		return TextUtils.isEmpty(deliverUser) ? "" : deliverUser;
	}
	public String getDeliverTime() {
		return TextUtils.isEmpty(deliverTime) ? "" : deliverTime;
	}
	public String getFactoryZoneAddress() {
		return TextUtils.isEmpty(factoryZoneAddress) ? "" : factoryZoneAddress;
	}
	public int getReturnFactoryType() {
		return returnFactoryType;
	}
	public String getAuditor() {
		// auditor, supplierNo, storeNo, createTime, auditTime, shardingFlag, createUser,
		// applyDate, statusStr, orderUnitNo, orderUnitName, expressCode, storeName and billNo are
		// returned unchanged, so they can be null.
		return auditor;
	}
	public String getSupplierNo() {
		return supplierNo;
	}
	public String getStoreNo() {
		return storeNo;
	}
	public String getSubmitTime() {
		// submitTime is turned into "" when empty, but createTime and auditTime are not. Code that
		// formats all three must still handle null for those two.
		return TextUtils.isEmpty(submitTime) ? "" : submitTime;
	}
	public int getPrinterCount() {
		return printerCount;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getAuditTime() {
		return auditTime;
	}
	public String getSubmitUser() {
		return TextUtils.isEmpty(submitUser) ? "" : submitUser;
	}
	public String getShardingFlag() {
		return shardingFlag;
	}
	public String getCreateUser() {
		return createUser;
	}
	public String getApplyDate() {
		return applyDate;
	}
	public int getStatus() {
		return status;
	}
}
