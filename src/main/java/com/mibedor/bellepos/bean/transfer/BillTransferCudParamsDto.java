/*
 * Gathers the values of one transfer bill: its identity, the destination unit, store and shop, the
 * sending-side counterparts in the From fields, logistics and hand-over details, shipper data, and
 * the RFID and assistant fields. Most numeric fields are wrapper types, so null marks a value that
 * was never set, while createTime is read and written as a primitive long. The class only stores
 * values, and callers fill and read it field by field.
 */
package com.mibedor.bellepos.bean.transfer;

import com.mibedor.bellepos.bean.BaseBean;

import java.util.Date;

public class BillTransferCudParamsDto extends BaseBean{

	/**
	 * @Fields serialVersionUID : 序列化标识
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String billNo;
	/**
	 * billType and refBillType are Integer, so an unset type stays null instead of 0.
	 */
	private Integer billType;
	private String sysNo;
	private String orderUnitNo;
	private String storeNo;
	private String shopNo;
	/**
	 * Each From field has a same-named field without the suffix. The class keeps the two sets
	 * separate and copies nothing between them.
	 */
	private String storeNoFrom;
	private String shopNoFrom;
	private Integer logisticsMode;
	/**
	 * The send-out date is held as text while handOverTime is a Date, so the two are set and read
	 * in different forms.
	 */
	private String sendOutDate;
	private String refBillNo;
	private Integer refBillType;
	private String companyNoFrom;
	private String orderUnitNoFrom;
	private String orderUnitNameFrom;
	private String storeNameFrom;
	private String companyNo;
	private String orderUnitName;
	private String storeName;
	private String shopName;
	private String merchandiser;
	private String operatorUser;
	private String sendOutRemark;
	private String transportNo;
	private String transportCompany;
	private String handOverUser;
	private Date handOverTime;
	private Integer createType;
	private String orderNo;
	private Integer bizType;
	private String organTypeNo;
	/**
	 * Held as a Long so it can be null before the first set, but exposed only through long
	 * accessors.
	 */
	private Long createTime;
	private String shopNameFrom;
	private Integer expTransferQty;
	private Integer expTransferSendQty;
	/**
	 * shipperNo, shipperTypeNo, shipperTypeName, accountType and backWarehouse have the same names
	 * as fields of ShipperInfo, whose getters can fill them one to one.
	 */
	private String shipperNo;
	private String shipperTypeNo;
	private String shipperTypeName;
	private String accountType;
	private String backWarehouse;
	/**
	 * rfidFlag and suggestFlag are Integer codes with no values defined here; null means the flag
	 * was never set.
	 */
	private Integer rfidFlag;//是否全部为rfid出库
	private Integer suggestFlag;//是否允许串货
	/**
	 * Both assistant fields are single strings, and any splitting on commas is left to the code
	 * that reads them.
	 */
	private String assistantNo;//搬运工编号（多个号码以逗号分开）
	private String assistantName;//搬运工名称(多个名称以逗号分开)

	public String getAssistantNo() {
		return assistantNo;
	}

	public void setAssistantNo(String assistantNo) {
		this.assistantNo = assistantNo;
	}

	public String getAssistantName() {
		return assistantName;
	}

	public void setAssistantName(String assistantName) {
		this.assistantName = assistantName;
	}

	public Integer getSuggestFlag() {
		return suggestFlag;
	}

	public void setSuggestFlag(Integer suggestFlag) {
		this.suggestFlag = suggestFlag;
	}

	/**
	 * id and billNo are independent strings; nothing here generates or validates either of them.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBillNo() {
		return billNo;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public Integer getBillType() {
		return billType;
	}
	public void setBillType(Integer billType) {
		this.billType = billType;
	}
	public String getSysNo() {
		return sysNo;
	}
	public void setSysNo(String sysNo) {
		this.sysNo = sysNo;
	}
	public String getOrderUnitNo() {
		return orderUnitNo;
	}
	public void setOrderUnitNo(String orderUnitNo) {
		this.orderUnitNo = orderUnitNo;
	}
	public String getStoreNo() {
		return storeNo;
	}
	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}
	public String getShopNo() {
		return shopNo;
	}
	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}
	public String getStoreNoFrom() {
		return storeNoFrom;
	}
	public void setStoreNoFrom(String storeNoFrom) {
		this.storeNoFrom = storeNoFrom;
	}
	public String getShopNoFrom() {
		return shopNoFrom;
	}
	public void setShopNoFrom(String shopNoFrom) {
		this.shopNoFrom = shopNoFrom;
	}
	public Integer getLogisticsMode() {
		return logisticsMode;
	}
	public void setLogisticsMode(Integer logisticsMode) {
		this.logisticsMode = logisticsMode;
	}
	public String getSendOutDate() {
		return sendOutDate;
	}
	public void setSendOutDate(String sendOutDate) {
		this.sendOutDate = sendOutDate;
	}
	public String getRefBillNo() {
		return refBillNo;
	}
	public void setRefBillNo(String refBillNo) {
		this.refBillNo = refBillNo;
	}
	public Integer getRefBillType() {
		return refBillType;
	}
	public void setRefBillType(Integer refBillType) {
		this.refBillType = refBillType;
	}
	public String getCompanyNoFrom() {
		return companyNoFrom;
	}
	public void setCompanyNoFrom(String companyNoFrom) {
		this.companyNoFrom = companyNoFrom;
	}
	public String getOrderUnitNoFrom() {
		return orderUnitNoFrom;
	}
	public void setOrderUnitNoFrom(String orderUnitNoFrom) {
		this.orderUnitNoFrom = orderUnitNoFrom;
	}
	public String getOrderUnitNameFrom() {
		return orderUnitNameFrom;
	}
	public void setOrderUnitNameFrom(String orderUnitNameFrom) {
		this.orderUnitNameFrom = orderUnitNameFrom;
	}
	public String getStoreNameFrom() {
		return storeNameFrom;
	}
	public void setStoreNameFrom(String storeNameFrom) {
		this.storeNameFrom = storeNameFrom;
	}
	public String getShopNameFrom() {
		return shopNameFrom;
	}
	public void setShopNameFrom(String shopNameFrom) {
		this.shopNameFrom = shopNameFrom;
	}
	public String getCompanyNo() {
		return companyNo;
	}
	public void setCompanyNo(String companyNo) {
		this.companyNo = companyNo;
	}
	public String getOrderUnitName() {
		return orderUnitName;
	}
	public void setOrderUnitName(String orderUnitName) {
		this.orderUnitName = orderUnitName;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getMerchandiser() {
		return merchandiser;
	}

	public void setMerchandiser(String merchandiser) {
		this.merchandiser = merchandiser;
	}

	public String getOperatorUser() {
		return operatorUser;
	}

	public void setOperatorUser(String operatorUser) {
		this.operatorUser = operatorUser;
	}

	public String getSendOutRemark() {
		return sendOutRemark;
	}
	public void setSendOutRemark(String sendOutRemark) {
		this.sendOutRemark = sendOutRemark;
	}
	public String getTransportNo() {
		return transportNo;
	}
	public void setTransportNo(String transportNo) {
		this.transportNo = transportNo;
	}
	public String getTransportCompany() {
		return transportCompany;
	}
	public void setTransportCompany(String transportCompany) {
		this.transportCompany = transportCompany;
	}
	public String getHandOverUser() {
		return handOverUser;
	}
	public void setHandOverUser(String handOverUser) {
		this.handOverUser = handOverUser;
	}
	/**
	 * Returns the same Date object held here, and Date is mutable, so changing the returned value
	 * changes this bean's hand-over time too.
	 */
	public Date getHandOverTime() {
		return handOverTime;
	}
	public void setHandOverTime(Date handOverTime) {
		this.handOverTime = handOverTime;
	}
	
	public Integer getCreateType() {
		return createType;
	}
	public void setCreateType(Integer createType) {
		this.createType = createType;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	/**
	 * createType, bizType and logisticsMode are Integer codes whose meanings are not defined in
	 * this class.
	 */
	public Integer getBizType() {
		return bizType;
	}
	public void setBizType(Integer bizType) {
		this.bizType = bizType;
	}
	public String getOrganTypeNo() {
		return organTypeNo;
	}
	public void setOrganTypeNo(String organTypeNo) {
		this.organTypeNo = organTypeNo;
	}
	/**
	 * Returns 0 while createTime is null, that is until setCreateTime has been called.
	 */
	public long getCreateTime() {
		// Unboxing a null Long would throw NullPointerException, so the null check has to come
		// before the value is converted for return.
		return createTime == null ? 0L : createTime;
	}
	/**
	 * Takes a primitive, so the value is boxed when stored and createTime can never be reset to
	 * null once set. For example, setCreateTime(0) and never calling the setter both read back as
	 * 0.
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * The expected transfer and transfer-send quantities stay null until set, unlike
	 * getCreateTime, which substitutes 0.
	 */
	public Integer getExpTransferQty() {
		return expTransferQty;
	}

	public void setExpTransferQty(Integer expTransferQty) {
		this.expTransferQty = expTransferQty;
	}

	public Integer getExpTransferSendQty() {
		return expTransferSendQty;
	}

	public void setExpTransferSendQty(Integer expTransferSendQty) {
		this.expTransferSendQty = expTransferSendQty;
	}

	public String getShipperNo() {
		return shipperNo;
	}

	public void setShipperNo(String shipperNo) {
		this.shipperNo = shipperNo;
	}

	public String getShipperTypeNo() {
		return shipperTypeNo;
	}

	public void setShipperTypeNo(String shipperTypeNo) {
		this.shipperTypeNo = shipperTypeNo;
	}

	public String getShipperTypeName() {
		return shipperTypeName;
	}

	public void setShipperTypeName(String shipperTypeName) {
		this.shipperTypeName = shipperTypeName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	/**
	 * A plain string with no link to warehouse data here; ShipperInfo has a field of the same name
	 * that its table does not store.
	 */
	public String getBackWarehouse() {
		return backWarehouse;
	}

	public void setBackWarehouse(String backWarehouse) {
		this.backWarehouse = backWarehouse;
	}

	/**
	 * Returns the wrapper, so a caller comparing it with an int must handle null first or unboxing
	 * will throw.
	 */
	public Integer getRfidFlag() {
		return rfidFlag;
	}

	public void setRfidFlag(Integer rfidFlag) {
		this.rfidFlag = rfidFlag;
	}
}
