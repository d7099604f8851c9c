/*
 * ORMLite row of the oc_order_payway table, holding one payment of a sales order: pay way code and
 * name, amount, ticket and time data and audit fields. Besides the foreign reference, the row
 * repeats the order number in orderNo, so a query can also match payments on that plain column.
 */
package com.mibedor.bellepos.bean.sales;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A payment of an offline sales order, linked to its order by orderNo.
 */
@DatabaseTable(tableName = "oc_order_payway")
public class OcOrderPaywayDto implements Serializable {

	/**
	 * ORMLite assigns this when the row is created, so it is null on a new object until then.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	/**
	 * Only the main order's id is stored and read back here; without auto-refresh, ORMLite does
	 * not load the order's other fields when this row is read.
	 */
	@DatabaseField(foreign = true)
	private OcOrderMainDto ocOrderMainDto;
	@DatabaseField
	private String orderNo;
	@DatabaseField
	private String outDate;
	@DatabaseField
	private String payCode;
	@DatabaseField
	private String payName;
	@DatabaseField
	private BigDecimal amount;
	@DatabaseField
	private String paywayNum;
	/**
	 * Boxed, so an unset flag stays null; this class offers only a getter, so the value comes from
	 * the column when ORMLite reads a row.
	 */
	@DatabaseField
	private Short paywayFlag;
	@DatabaseField
	private String paywayTicketNo;
	@DatabaseField
	private String paywayDatetime;
	/**
	 * Primitive, so it is 0 unless set and never null, unlike paywayFlag.
	 */
	@DatabaseField
	private short orderType;
	@DatabaseField
	private String createUser;
	@DatabaseField
	private String createTime;
	@DatabaseField
	private String updateUser;
	@DatabaseField
	private String updateTime;

	public OcOrderPaywayDto() {
	}

	public void setOcOrderMainDto(OcOrderMainDto ocOrderMainDto) {
		this.ocOrderMainDto = ocOrderMainDto;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOutDate() {
		return outDate;
	}

	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getPaywayNum() {
		return paywayNum;
	}

	public void setPaywayNum(String paywayNum) {
		this.paywayNum = paywayNum;
	}

	public Short getPaywayFlag() {
		return paywayFlag;
	}

	/**
	 * Like paywayFlag and updateUser, this is read-only here: only ORMLite's reflection fills it
	 * from a stored row.
	 */
	public String getPaywayTicketNo() {
		return paywayTicketNo;
	}

	public String getPaywayDatetime() {
		return paywayDatetime;
	}

	public void setPaywayDatetime(String paywayDatetime) {
		this.paywayDatetime = paywayDatetime;
	}

	public short getOrderType() {
		return orderType;
	}

	public void setOrderType(short orderType) {
		this.orderType = orderType;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
