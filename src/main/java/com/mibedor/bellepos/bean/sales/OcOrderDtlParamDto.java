/*
 * Builds the upload form of one order goods line. The caller fills it through setters, and with no
 * getters its values leave the object only through field-level serialization. Its fields match
 * OcOrderDtlDto's by name and type, minus id, the parent link and isChange, so a stored line's
 * values can be carried over by matching field names.
 */
package com.mibedor.bellepos.bean.sales;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A goods line of an offline order as uploaded (orderDtlsStr of orderOffLine/syncOrder).
 */
public class OcOrderDtlParamDto implements Serializable {

	private String orderNo;
	private String skuNo;
	private String itemNo;
	private String sizeNo;
	private String itemCode;
	private String itemName;
	private String barcode;
	private String brandNo;
	private String brandName;
	/**
	 * itemFlag is a primitive short, so if it is never set it is 0, not absent, and a default line
	 * still reports itemFlag 0.
	 */
	private short itemFlag;
	private BigDecimal tagPrice;
	private BigDecimal salePrice;
	private BigDecimal discPrice;
	private BigDecimal settlePrice;
	private BigDecimal reducePrice;
	private BigDecimal rebateAmount;
	private String reducePriceReason;
	/**
	 * The field here is named reasonCode, while the stored line keeps the same value in a column
	 * fixed as REASON_CODE, so the names differ only on the database side.
	 */
	private String reasonCode;
	private String reasonClassNo;
	private String reasonClassName;
	/**
	 * qty stays null until setQty is called, and nothing here checks that it is positive or that
	 * it matches amount.
	 */
	private Integer qty;
	private BigDecimal amount;
	private BigDecimal prefPrice;
	private String proNo;
	private String proName;
	private String colorNo;
	private String colorName;
	private String sizeKind;
	private String categoryNo;
	/**
	 * These four ints and specialSellFlag default to 0, so a line built without setting them sends
	 * 0 rather than no value.
	 */
	private int returnExchangeNum;
	private int acrossSaleFlag;
	private int pickupStatus;
	private int takeOffType;
	private short specialSellFlag;
	private String createUser;
	private BigDecimal discount;
	private String discountCode;
	private String discountName;
	private String discountType;
	private String discountTypeName;
	private String discountSourceId;
	private BigDecimal itemDiscount;
	private BigDecimal balanceBase;
	private String billingCode;
	private String proStartTime;
	private String proEndTime;
	private String launchType;
	private String launchTypeName;
	private String activityType;
	private String activityTypeName;
	private String strength;
	/**
	 * virtualFlag and properties are Short wrappers and stay null when not set, unlike the
	 * primitive flags above.
	 */
	private Short virtualFlag;
	private Short properties;
	private Integer baseScore;
	private Integer proScore;
	private Integer costScore;
	/**
	 * Times are Strings passed through as given, and no format is checked here.
	 */
	private String createTime;
	private String updateTime;
	private String assistant;
	private String assistantId;
	private String assistantNo;
	private BigDecimal scoreAmount;

	/**
	 * Each setter stores the reference as given, with no null check, trimming or validation. A
	 * BigDecimal argument is shared rather than copied, and since a BigDecimal cannot change after
	 * creation, sharing it does not affect this line.
	 */
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setSkuNo(String skuNo) {
		this.skuNo = skuNo;
	}

	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	public void setSizeNo(String sizeNo) {
		this.sizeNo = sizeNo;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setBrandNo(String brandNo) {
		this.brandNo = brandNo;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setItemFlag(short itemFlag) {
		this.itemFlag = itemFlag;
	}

	public void setTagPrice(BigDecimal tagPrice) {
		this.tagPrice = tagPrice;
	}

	public void setSalePrice(BigDecimal salePrice) {
		this.salePrice = salePrice;
	}

	public void setDiscPrice(BigDecimal discPrice) {
		this.discPrice = discPrice;
	}

	/**
	 * settlePrice, discPrice, salePrice and tagPrice are set independently. Nothing here derives
	 * one from another or recomputes amount, so any relation between them is up to the caller.
	 */
	public void setSettlePrice(BigDecimal settlePrice) {
		this.settlePrice = settlePrice;
	}

	public void setReducePrice(BigDecimal reducePrice) {
		this.reducePrice = reducePrice;
	}

	public void setRebateAmount(BigDecimal rebateAmount) {
		this.rebateAmount = rebateAmount;
	}

	public void setReducePriceReason(String reducePriceReason) {
		this.reducePriceReason = reducePriceReason;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setReasonClassNo(String reasonClassNo) {
		this.reasonClassNo = reasonClassNo;
	}

	public void setReasonClassName(String reasonClassName) {
		this.reasonClassName = reasonClassName;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setPrefPrice(BigDecimal prefPrice) {
		this.prefPrice = prefPrice;
	}

	public void setProNo(String proNo) {
		this.proNo = proNo;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public void setColorNo(String colorNo) {
		this.colorNo = colorNo;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public void setSizeKind(String sizeKind) {
		this.sizeKind = sizeKind;
	}

	public void setCategoryNo(String categoryNo) {
		this.categoryNo = categoryNo;
	}

	public void setReturnExchangeNum(int returnExchangeNum) {
		this.returnExchangeNum = returnExchangeNum;
	}

	public void setAcrossSaleFlag(int acrossSaleFlag) {
		this.acrossSaleFlag = acrossSaleFlag;
	}

	public void setPickupStatus(int pickupStatus) {
		this.pickupStatus = pickupStatus;
	}

	public void setTakeOffType(int takeOffType) {
		this.takeOffType = takeOffType;
	}

	public void setSpecialSellFlag(short specialSellFlag) {
		this.specialSellFlag = specialSellFlag;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public void setDiscountCode(String discountCode) {
		this.discountCode = discountCode;
	}

	public void setDiscountName(String discountName) {
		this.discountName = discountName;
	}

	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public void setDiscountTypeName(String discountTypeName) {
		this.discountTypeName = discountTypeName;
	}

	public void setDiscountSourceId(String discountSourceId) {
		this.discountSourceId = discountSourceId;
	}

	/**
	 * itemDiscount and discount are separate fields with separate setters, and setting one leaves
	 * the other untouched.
	 */
	public void setItemDiscount(BigDecimal itemDiscount) {
		this.itemDiscount = itemDiscount;
	}

	public void setBalanceBase(BigDecimal balanceBase) {
		this.balanceBase = balanceBase;
	}

	public void setBillingCode(String billingCode) {
		this.billingCode = billingCode;
	}

	public void setProStartTime(String proStartTime) {
		this.proStartTime = proStartTime;
	}

	public void setProEndTime(String proEndTime) {
		this.proEndTime = proEndTime;
	}

	public void setLaunchType(String launchType) {
		this.launchType = launchType;
	}

	public void setLaunchTypeName(String launchTypeName) {
		this.launchTypeName = launchTypeName;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public void setActivityTypeName(String activityTypeName) {
		this.activityTypeName = activityTypeName;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}

	public void setVirtualFlag(Short virtualFlag) {
		this.virtualFlag = virtualFlag;
	}

	public void setProperties(Short properties) {
		this.properties = properties;
	}

	public void setBaseScore(Integer baseScore) {
		this.baseScore = baseScore;
	}

	public void setProScore(Integer proScore) {
		this.proScore = proScore;
	}

	public void setCostScore(Integer costScore) {
		this.costScore = costScore;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setAssistant(String assistant) {
		this.assistant = assistant;
	}

	public void setAssistantId(String assistantId) {
		this.assistantId = assistantId;
	}

	public void setAssistantNo(String assistantNo) {
		this.assistantNo = assistantNo;
	}

	/**
	 * scoreAmount is a BigDecimal while the three score fields are Integers; each is set on its
	 * own and none is checked against the others.
	 */
	public void setScoreAmount(BigDecimal scoreAmount) {
		this.scoreAmount = scoreAmount;
	}
}
