/*
 * Plain bean for one supply bill, not an ORMLite entity: bill number, user fields, creation time,
 * a status and two counts. Each field has a getter and a setter except id, which can only be set.
 */
package com.mibedor.bellepos.bean.supplygoods;

import java.io.Serializable;

/**
 * A supply bill of the server list (sell_repair_goods).
 */
public class SupplyGoods implements Serializable {

	/**
	 * Only written; no getter returns it.
	 */
	private String id;
	private String billNo;
	private String operatorUse;
	private String createUser;
	private String createTime;
	/**
	 * status, amount and notifyAmount are primitive ints, so they read 0 when never set and can
	 * never be null.
	 */
	private int status;
	private int amount;
	private int notifyAmount;

	public void setId(String id) {
		this.id = id;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getOperatorUse() {
		return operatorUse;
	}

	public void setOperatorUse(String operatorUse) {
		this.operatorUse = operatorUse;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getNotifyAmount() {
		return notifyAmount;
	}

	public void setNotifyAmount(int notifyAmount) {
		this.notifyAmount = notifyAmount;
	}
}
