/*
 * ORMLite row of the pro_main table that describes one promotion: names, remarks, validity window,
 * rate and type codes with their display texts, and flags. Every column is read-only here and is
 * filled when ORMLite reads a row; only the isCheck selection flag can be set.
 */
package com.mibedor.bellepos.bean.sales;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A promotion of the shop (orderOffLine/findProMainByShopNo).
 */
@DatabaseTable(tableName = "pro_main")
public class ProMainDto implements Serializable {

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String proNo;
	@DatabaseField
	private String proName;
	@DatabaseField
	private String proRemark;
	@DatabaseField
	private String proRuleRemark;
	/**
	 * Every part of this format has a fixed width, so compareTo on two such strings orders them by
	 * time.
	 */
	@DatabaseField
	private String startTime; // yyyy-MM-dd HH:mm:ss
	@DatabaseField
	private String endTime;
	@DatabaseField
	private BigDecimal rate;
	@DatabaseField
	private String rateCode;
	@DatabaseField
	private String rateType;
	@DatabaseField
	private String billingCode;
	@DatabaseField
	private String launchType;
	@DatabaseField
	private String launchTypeStr;
	@DatabaseField
	private String activityType;
	@DatabaseField
	private String activityTypeStr;
	@DatabaseField
	private String strength;
	/**
	 * virtualFlag, properties and priority are boxed and may be null for an empty column; unboxing
	 * one of them into an int then throws NullPointerException.
	 */
	@DatabaseField
	private Integer virtualFlag;
	@DatabaseField
	private Integer properties;
	@DatabaseField
	private Integer priority;
	/**
	 * Not annotated, so it is not a column: it is false on every row read, and a value set here is
	 * lost when the row is read again.
	 */
	private boolean isCheck;

	public ProMainDto() {
	}

	public String getProNo() {
		return proNo;
	}

	public String getProName() {
		return proName;
	}

	public String getProRemark() {
		return proRemark;
	}

	public String getProRuleRemark() {
		return proRuleRemark;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public String getRateCode() {
		return rateCode;
	}

	public String getRateType() {
		return rateType;
	}

	public String getBillingCode() {
		return billingCode;
	}

	public String getLaunchType() {
		return launchType;
	}

	public String getLaunchTypeStr() {
		return launchTypeStr;
	}

	public String getActivityType() {
		return activityType;
	}

	public String getActivityTypeStr() {
		return activityTypeStr;
	}

	public String getStrength() {
		return strength;
	}

	public Integer getVirtualFlag() {
		return virtualFlag;
	}

	public Integer getProperties() {
		return properties;
	}

	public Integer getPriority() {
		return priority;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
