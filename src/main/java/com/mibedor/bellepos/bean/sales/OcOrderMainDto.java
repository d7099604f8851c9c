/*
 * Persists the header of a locally kept sales order through ORMLite: shop, dates, order kind and
 * status codes, money totals, member, assistant, scores and a confirmation state. Its generated id
 * is the value OcOrderDtlDto's foreign column points to, and detail lines repeat its orderNo in
 * their own field. confirmFlag holds one of the four constants declared at the top, while isCheck
 * is an in-memory flag that is not stored in the table.
 */
package com.mibedor.bellepos.bean.sales;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An offline sales order. confirmFlag: CONFIRM_NOT (new), CONFIRM_YES (paid, not uploaded),
 * CONFIRM_YES_UPLOAD (uploaded), CONFIRM_CANCEL (void).
 */
@DatabaseTable(tableName = "oc_order_main")
public class OcOrderMainDto implements Serializable {

	/**
	 * These constants are Integer but confirmFlag is an int. Passing one to setConfirmFlag or
	 * comparing it with getConfirmFlag() unboxes it, so == compares values: getConfirmFlag() ==
	 * CONFIRM_YES is true when the stored value is 1.
	 */
	public static final Integer CONFIRM_NOT = 0;
	public static final Integer CONFIRM_YES = 1;
	public static final Integer CONFIRM_YES_UPLOAD = 2;
	public static final Integer CONFIRM_CANCEL = 3;

	/**
	 * The database assigns this id when the row is created, and ORMLite writes it back into the
	 * object. Detail lines created before it has a value are stored without a parent id.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	/**
	 * Detail lines repeat this value in their own orderNo, and nothing here keeps the two in step.
	 */
	@DatabaseField
	private String orderNo;
	@DatabaseField
	private String shopNo;
	@DatabaseField
	private String shopName;
	@DatabaseField
	private String outDate;
	/**
	 * orderType through logisticsMode are primitive shorts, so an order saved without setting them
	 * stores 0 for each.
	 */
	@DatabaseField
	private short orderType;
	@DatabaseField
	private short businessType;
	@DatabaseField
	private short orderSource;
	@DatabaseField
	private short status;
	@DatabaseField
	private short takeMode;
	@DatabaseField
	private short logisticsMode;
	@DatabaseField
	private String createUser;
	@DatabaseField
	private String createUserNo;
	@DatabaseField
	private String updateUser;
	@DatabaseField
	private String updateUserNo;
	/**
	 * Times and outDate are Strings, so ordering them works on the text. That matches time order
	 * only if every value uses the same fixed-width format.
	 */
	@DatabaseField
	private String createTime;
	@DatabaseField
	private String updateTime;
	@DatabaseField
	private String payTime;
	/**
	 * qty is an Integer and may be null, and unboxing a missing total throws NullPointerException.
	 */
	@DatabaseField
	private Integer qty;
	/**
	 * The totals are nullable BigDecimals set one at a time, and nothing here sums the detail
	 * lines into them, so they hold whatever the caller computed. Use compareTo for equality,
	 * since equals also compares scale (5.0 vs 5.00).
	 */
	@DatabaseField
	private BigDecimal tagPriceAmount;
	@DatabaseField
	private BigDecimal salePriceAmount;
	@DatabaseField
	private BigDecimal settleAmount;
	@DatabaseField
	private BigDecimal reduceAmount;
	@DatabaseField
	private BigDecimal discPriceAmount;
	@DatabaseField
	private BigDecimal totalRebateAmount;
	@DatabaseField
	private BigDecimal allAmount;
	@DatabaseField
	private BigDecimal amount;
	@DatabaseField
	private BigDecimal remainAmount;
	/**
	 * couponAmount and prefAmount have only getters in this class, so their values come from a
	 * stored row rather than from a setter call.
	 */
	@DatabaseField
	private BigDecimal couponAmount;
	@DatabaseField
	private BigDecimal prefAmount;
	@DatabaseField
	private String wildcardNo;
	@DatabaseField
	private String wildcardName;
	@DatabaseField
	private BigDecimal wildcardDiscount;
	@DatabaseField
	private String vipNo;
	@DatabaseField
	private String remark;
	@DatabaseField
	private String assistantId;
	@DatabaseField
	private String assistantName;
	@DatabaseField
	private String assistantNo;
	@DatabaseField
	private String marketTicketNo;
	/**
	 * These order-level scores are separate from the per-line scores in OcOrderDtlDto, and nothing
	 * here adds the line scores up.
	 */
	@DatabaseField
	private Integer baseScore;
	@DatabaseField
	private Integer proScore;
	@DatabaseField
	private Integer costScore;
	/**
	 * An order saved without calling setConfirmFlag stores 0, which equals CONFIRM_NOT. Values
	 * outside 0 to 3 are not rejected.
	 */
	@DatabaseField
	private int confirmFlag;
	private boolean isCheck;

	/**
	 * ORMLite needs this no-argument constructor to build objects from query rows.
	 */
	public OcOrderMainDto() {
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getOutDate() {
		return outDate;
	}

	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}

	public short getOrderType() {
		return orderType;
	}

	public void setOrderType(short orderType) {
		this.orderType = orderType;
	}

	public short getBusinessType() {
		return businessType;
	}

	public void setBusinessType(short businessType) {
		this.businessType = businessType;
	}

	public short getOrderSource() {
		return orderSource;
	}

	public void setOrderSource(short orderSource) {
		this.orderSource = orderSource;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getTakeMode() {
		return takeMode;
	}

	public void setTakeMode(short takeMode) {
		this.takeMode = takeMode;
	}

	public short getLogisticsMode() {
		return logisticsMode;
	}

	public void setLogisticsMode(short logisticsMode) {
		this.logisticsMode = logisticsMode;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCreateUserNo() {
		return createUserNo;
	}

	public void setCreateUserNo(String createUserNo) {
		this.createUserNo = createUserNo;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getUpdateUserNo() {
		return updateUserNo;
	}

	public void setUpdateUserNo(String updateUserNo) {
		this.updateUserNo = updateUserNo;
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

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public BigDecimal getTagPriceAmount() {
		return tagPriceAmount;
	}

	public void setTagPriceAmount(BigDecimal tagPriceAmount) {
		this.tagPriceAmount = tagPriceAmount;
	}

	public BigDecimal getSalePriceAmount() {
		return salePriceAmount;
	}

	public void setSalePriceAmount(BigDecimal salePriceAmount) {
		this.salePriceAmount = salePriceAmount;
	}

	public BigDecimal getSettleAmount() {
		return settleAmount;
	}

	public void setSettleAmount(BigDecimal settleAmount) {
		this.settleAmount = settleAmount;
	}

	public BigDecimal getReduceAmount() {
		return reduceAmount;
	}

	public void setReduceAmount(BigDecimal reduceAmount) {
		this.reduceAmount = reduceAmount;
	}

	public BigDecimal getDiscPriceAmount() {
		return discPriceAmount;
	}

	public void setDiscPriceAmount(BigDecimal discPriceAmount) {
		this.discPriceAmount = discPriceAmount;
	}

	public BigDecimal getTotalRebateAmount() {
		return totalRebateAmount;
	}

	public void setTotalRebateAmount(BigDecimal totalRebateAmount) {
		this.totalRebateAmount = totalRebateAmount;
	}

	public BigDecimal getAllAmount() {
		return allAmount;
	}

	public void setAllAmount(BigDecimal allAmount) {
		this.allAmount = allAmount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getRemainAmount() {
		return remainAmount;
	}

	public void setRemainAmount(BigDecimal remainAmount) {
		this.remainAmount = remainAmount;
	}

	public BigDecimal getCouponAmount() {
		return couponAmount;
	}

	public BigDecimal getPrefAmount() {
		return prefAmount;
	}

	public String getWildcardNo() {
		return wildcardNo;
	}

	public void setWildcardNo(String wildcardNo) {
		this.wildcardNo = wildcardNo;
	}

	public String getWildcardName() {
		return wildcardName;
	}

	public void setWildcardName(String wildcardName) {
		this.wildcardName = wildcardName;
	}

	public BigDecimal getWildcardDiscount() {
		return wildcardDiscount;
	}

	public void setWildcardDiscount(BigDecimal wildcardDiscount) {
		this.wildcardDiscount = wildcardDiscount;
	}

	public String getVipNo() {
		return vipNo;
	}

	public void setVipNo(String vipNo) {
		this.vipNo = vipNo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(String assistantId) {
		this.assistantId = assistantId;
	}

	public String getAssistantName() {
		return assistantName;
	}

	public void setAssistantName(String assistantName) {
		this.assistantName = assistantName;
	}

	public String getAssistantNo() {
		return assistantNo;
	}

	public void setAssistantNo(String assistantNo) {
		this.assistantNo = assistantNo;
	}

	public String getMarketTicketNo() {
		return marketTicketNo;
	}

	public void setMarketTicketNo(String marketTicketNo) {
		this.marketTicketNo = marketTicketNo;
	}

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

	public int getConfirmFlag() {
		return confirmFlag;
	}

	public void setConfirmFlag(int confirmFlag) {
		this.confirmFlag = confirmFlag;
	}

	/**
	 * Because the value is not loaded from the table, it reflects only what setIsCheck set on this
	 * instance.
	 */
	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
