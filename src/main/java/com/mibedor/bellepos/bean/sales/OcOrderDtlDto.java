/*
 * Persists one goods line of a locally kept sales order through ORMLite, with its pricing,
 * discount, promotion, score and sales-assistant data. A line refers to its order in two ways: by
 * the orderNo text and by a foreign column holding the parent OcOrderMainDto's generated id. The
 * wrapper fields (Integer, Short, BigDecimal) can be null, while the int and short flags read 0
 * when unset. Its fields mirror OcOrderDtlParamDto, which has no id, no parent link and no
 * isChange, so a conversion between the two can carry only the shared fields.
 */
package com.mibedor.bellepos.bean.sales;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A goods line of an offline sales order, linked to its order by orderNo.
 */
@DatabaseTable(tableName = "oc_order_dtl")
public class OcOrderDtlDto implements Serializable {

	/**
	 * With generatedId the database assigns the value when the row is created. A new line holds
	 * null here until ORMLite's create call returns and writes the id back.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	/**
	 * Only the parent order's id is stored in this table. Create the OcOrderMainDto first so that
	 * id exists before this line is written. A line read back gets a parent object with just its
	 * id filled, not its other columns.
	 */
	@DatabaseField(foreign = true)
	private OcOrderMainDto ocOrderMainDto;
	/**
	 * The order number is kept as plain text, separately from the foreign link; setting one does
	 * not update the other.
	 */
	@DatabaseField
	private String orderNo;
	@DatabaseField
	private String skuNo;
	@DatabaseField
	private String itemNo;
	@DatabaseField
	private String sizeNo;
	@DatabaseField
	private String itemCode;
	@DatabaseField
	private String itemName;
	@DatabaseField
	private String barcode;
	@DatabaseField
	private String brandNo;
	@DatabaseField
	private String brandName;
	/**
	 * itemFlag is a primitive short, so an unset value reads and stores as 0. The Short fields
	 * further down (virtualFlag, properties) can be null instead.
	 */
	@DatabaseField
	private short itemFlag;
	/**
	 * Prices are BigDecimal, so compare them with compareTo, not equals. equals also compares
	 * scale: 2.0 and 2.00 are unequal under equals, but compareTo returns 0. Any price is null
	 * until it is set.
	 */
	@DatabaseField
	private BigDecimal tagPrice;
	@DatabaseField
	private BigDecimal salePrice;
	@DatabaseField
	private BigDecimal discPrice;
	@DatabaseField
	private BigDecimal settlePrice;
	@DatabaseField
	private BigDecimal reducePrice;
	@DatabaseField
	private BigDecimal rebateAmount;
	@DatabaseField
	private String reducePriceReason;
	/**
	 * The column name is fixed as REASON_CODE, while the other columns follow their Java field
	 * names, so renaming this field keeps the same column.
	 */
	@DatabaseField(columnName = "REASON_CODE")
	private String reasonCode;
	@DatabaseField
	private String reasonClassNo;
	@DatabaseField
	private String reasonClassName;
	/**
	 * qty is an Integer rather than an int. A line with no quantity set holds null, and unboxing
	 * it for arithmetic throws NullPointerException.
	 */
	@DatabaseField
	private Integer qty;
	@DatabaseField
	private BigDecimal amount;
	@DatabaseField
	private BigDecimal prefPrice;
	@DatabaseField
	private String proNo;
	@DatabaseField
	private String proName;
	@DatabaseField
	private String colorNo;
	@DatabaseField
	private String colorName;
	@DatabaseField
	private String sizeKind;
	@DatabaseField
	private String categoryNo;
	/**
	 * These int fields default to 0 when unset, and nothing here limits their range.
	 */
	@DatabaseField
	private int returnExchangeNum;
	@DatabaseField
	private int acrossSaleFlag;
	@DatabaseField
	private int pickupStatus;
	@DatabaseField
	private int takeOffType;
	@DatabaseField
	private short specialSellFlag;
	@DatabaseField
	private String createUser;
	@DatabaseField
	private BigDecimal discount;
	@DatabaseField
	private String discountCode;
	@DatabaseField
	private String discountName;
	@DatabaseField
	private String discountType;
	@DatabaseField
	private String discountTypeName;
	@DatabaseField
	private String discountSourceId;
	@DatabaseField
	private BigDecimal itemDiscount;
	@DatabaseField
	private BigDecimal balanceBase;
	@DatabaseField
	private String billingCode;
	@DatabaseField
	private String proStartTime;
	@DatabaseField
	private String proEndTime;
	@DatabaseField
	private String launchType;
	@DatabaseField
	private String launchTypeName;
	@DatabaseField
	private String activityType;
	@DatabaseField
	private String activityTypeName;
	@DatabaseField
	private String strength;
	@DatabaseField
	private Short virtualFlag;
	@DatabaseField
	private Short properties;
	@DatabaseField
	private Integer baseScore;
	@DatabaseField
	private Integer proScore;
	@DatabaseField
	private Integer costScore;
	/**
	 * Times are Strings in whatever format the caller wrote, so sorting or comparing them works on
	 * the text, not on the time.
	 */
	@DatabaseField
	private String createTime;
	@DatabaseField
	private String updateTime;
	@DatabaseField
	private String assistant;
	@DatabaseField
	private String assistantId;
	@DatabaseField
	private String assistantNo;
	@DatabaseField
	private BigDecimal scoreAmount;
	/**
	 * The column is fixed as IS_CHANGE, and the value stays 0 until it is set.
	 */
	@DatabaseField(columnName = "IS_CHANGE")
	private int isChange; // 1 = settle price changed by hand

	/**
	 * ORMLite builds objects from query rows through this no-argument constructor, so it has to
	 * remain even if other constructors are added.
	 */
	public OcOrderDtlDto() {
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Takes the parent object itself, but only its id is written to this row. It does not copy the
	 * parent's orderNo into this line, so set that separately.
	 */
	public void setOcOrderMainDto(OcOrderMainDto ocOrderMainDto) {
		this.ocOrderMainDto = ocOrderMainDto;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getSkuNo() {
		return skuNo;
	}

	public void setSkuNo(String skuNo) {
		this.skuNo = skuNo;
	}

	public String getItemNo() {
		return itemNo;
	}

	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	public String getSizeNo() {
		return sizeNo;
	}

	public void setSizeNo(String sizeNo) {
		this.sizeNo = sizeNo;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/**
	 * This class has no setter for barcode, so on a line built in code it stays null unless it is
	 * filled by reflection, as ORMLite does when reading a row.
	 */
	public String getBarcode() {
		return barcode;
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

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public short getItemFlag() {
		return itemFlag;
	}

	public void setItemFlag(short itemFlag) {
		this.itemFlag = itemFlag;
	}

	public BigDecimal getTagPrice() {
		return tagPrice;
	}

	public void setTagPrice(BigDecimal tagPrice) {
		this.tagPrice = tagPrice;
	}

	public BigDecimal getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(BigDecimal salePrice) {
		this.salePrice = salePrice;
	}

	public BigDecimal getDiscPrice() {
		return discPrice;
	}

	public void setDiscPrice(BigDecimal discPrice) {
		this.discPrice = discPrice;
	}

	public BigDecimal getSettlePrice() {
		return settlePrice;
	}

	public void setSettlePrice(BigDecimal settlePrice) {
		this.settlePrice = settlePrice;
	}

	/**
	 * Like barcode, reducePrice, rebateAmount, prefPrice, discountName, discountTypeName,
	 * discountSourceId, balanceBase and scoreAmount have getters here but no setters.
	 */
	public BigDecimal getReducePrice() {
		return reducePrice;
	}

	public BigDecimal getRebateAmount() {
		return rebateAmount;
	}

	public String getReducePriceReason() {
		return reducePriceReason;
	}

	public void setReducePriceReason(String reducePriceReason) {
		this.reducePriceReason = reducePriceReason;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getReasonClassNo() {
		return reasonClassNo;
	}

	public void setReasonClassNo(String reasonClassNo) {
		this.reasonClassNo = reasonClassNo;
	}

	public String getReasonClassName() {
		return reasonClassName;
	}

	public void setReasonClassName(String reasonClassName) {
		this.reasonClassName = reasonClassName;
	}

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getPrefPrice() {
		return prefPrice;
	}

	public String getProNo() {
		return proNo;
	}

	public void setProNo(String proNo) {
		this.proNo = proNo;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getColorNo() {
		return colorNo;
	}

	public void setColorNo(String colorNo) {
		this.colorNo = colorNo;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public String getSizeKind() {
		return sizeKind;
	}

	public void setSizeKind(String sizeKind) {
		this.sizeKind = sizeKind;
	}

	public String getCategoryNo() {
		return categoryNo;
	}

	public void setCategoryNo(String categoryNo) {
		this.categoryNo = categoryNo;
	}

	public int getReturnExchangeNum() {
		return returnExchangeNum;
	}

	public void setReturnExchangeNum(int returnExchangeNum) {
		this.returnExchangeNum = returnExchangeNum;
	}

	public int getAcrossSaleFlag() {
		return acrossSaleFlag;
	}

	public void setAcrossSaleFlag(int acrossSaleFlag) {
		this.acrossSaleFlag = acrossSaleFlag;
	}

	public int getPickupStatus() {
		return pickupStatus;
	}

	public void setPickupStatus(int pickupStatus) {
		this.pickupStatus = pickupStatus;
	}

	public int getTakeOffType() {
		return takeOffType;
	}

	public void setTakeOffType(int takeOffType) {
		this.takeOffType = takeOffType;
	}

	public short getSpecialSellFlag() {
		return specialSellFlag;
	}

	public void setSpecialSellFlag(short specialSellFlag) {
		this.specialSellFlag = specialSellFlag;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public String getDiscountCode() {
		return discountCode;
	}

	public void setDiscountCode(String discountCode) {
		this.discountCode = discountCode;
	}

	public String getDiscountName() {
		return discountName;
	}

	public String getDiscountType() {
		return discountType;
	}

	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public String getDiscountTypeName() {
		return discountTypeName;
	}

	public String getDiscountSourceId() {
		return discountSourceId;
	}

	/**
	 * itemDiscount can be set, and it is stored as a column, but this class has no getter for it.
	 */
	public void setItemDiscount(BigDecimal itemDiscount) {
		this.itemDiscount = itemDiscount;
	}

	public BigDecimal getBalanceBase() {
		return balanceBase;
	}

	public String getBillingCode() {
		return billingCode;
	}

	public void setBillingCode(String billingCode) {
		this.billingCode = billingCode;
	}

	public String getProStartTime() {
		return proStartTime;
	}

	public void setProStartTime(String proStartTime) {
		this.proStartTime = proStartTime;
	}

	public String getProEndTime() {
		return proEndTime;
	}

	public void setProEndTime(String proEndTime) {
		this.proEndTime = proEndTime;
	}

	public String getLaunchType() {
		return launchType;
	}

	public void setLaunchType(String launchType) {
		this.launchType = launchType;
	}

	public String getLaunchTypeName() {
		return launchTypeName;
	}

	public void setLaunchTypeName(String launchTypeName) {
		this.launchTypeName = launchTypeName;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getActivityTypeName() {
		return activityTypeName;
	}

	public void setActivityTypeName(String activityTypeName) {
		this.activityTypeName = activityTypeName;
	}

	public String getStrength() {
		return strength;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}

	/**
	 * virtualFlag is a Short wrapper, so null means no value was set, which is different from 0.
	 */
	public Short getVirtualFlag() {
		return virtualFlag;
	}

	public void setVirtualFlag(Short virtualFlag) {
		this.virtualFlag = virtualFlag;
	}

	public Short getProperties() {
		return properties;
	}

	public void setProperties(Short properties) {
		this.properties = properties;
	}

	/**
	 * The scores are nullable Integers, so adding them without a null check throws
	 * NullPointerException when one was never set.
	 */
	public Integer getBaseScore() {
		return baseScore;
	}

	public void setBaseScore(Integer baseScore) {
		this.baseScore = baseScore;
	}

	public Integer getProScore() {
		return proScore;
	}

	public void setProScore(Integer proScore) {
		this.proScore = proScore;
	}

	public Integer getCostScore() {
		return costScore;
	}

	public void setCostScore(Integer costScore) {
		this.costScore = costScore;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getAssistant() {
		return assistant;
	}

	public void setAssistant(String assistant) {
		this.assistant = assistant;
	}

	public String getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(String assistantId) {
		this.assistantId = assistantId;
	}

	public String getAssistantNo() {
		return assistantNo;
	}

	public void setAssistantNo(String assistantNo) {
		this.assistantNo = assistantNo;
	}

	public BigDecimal getScoreAmount() {
		return scoreAmount;
	}

	/**
	 * Returns 0 for a line whose flag was never set, because the field is a primitive int.
	 */
	public int getIsChange() {
		return isChange;
	}

	public void setIsChange(int isChange) {
		this.isChange = isChange;
	}
}
