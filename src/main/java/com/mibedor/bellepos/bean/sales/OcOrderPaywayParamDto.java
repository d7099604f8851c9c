/*
 * Write-only set of a payment's fields, without the local id and order reference, filled one
 * setter at a time. No getters exist, so the private fields can be read only by reflection.
 */
package com.mibedor.bellepos.bean.sales;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A payment of an offline order as uploaded (orderPaywayListstr of orderOffLine/syncOrder).
 */
public class OcOrderPaywayParamDto implements Serializable {

	/**
	 * The field names and types match OcOrderPaywayDto, so a row's values can be copied across one
	 * setter at a time.
	 */
	private String orderNo;
	private String outDate;
	private String payCode;
	private String payName;
	private BigDecimal amount;
	private String paywayNum;
	/**
	 * Boxed and null unless set, whereas orderType below is a primitive short that holds 0 when
	 * never set.
	 */
	private Short paywayFlag;
	private String paywayTicketNo;
	private String paywayDatetime;
	private short orderType;
	private String createUser;
	private String createTime;
	private String updateUser;
	private String updateTime;

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setPaywayNum(String paywayNum) {
		this.paywayNum = paywayNum;
	}

	public void setPaywayFlag(Short paywayFlag) {
		this.paywayFlag = paywayFlag;
	}

	public void setPaywayTicketNo(String paywayTicketNo) {
		this.paywayTicketNo = paywayTicketNo;
	}

	public void setPaywayDatetime(String paywayDatetime) {
		this.paywayDatetime = paywayDatetime;
	}

	public void setOrderType(short orderType) {
		this.orderType = orderType;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
