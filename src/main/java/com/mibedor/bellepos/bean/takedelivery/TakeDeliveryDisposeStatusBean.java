/*
 * Maps one row of the billdelivery_dispose_list table through ORMLite. Each row holds a bill
 * number, a count, a time text and an id, and each value is stored in the column named by the
 * matching constant.
 */
package com.mibedor.bellepos.bean.takedelivery;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

@DatabaseTable(tableName = "billdelivery_dispose_list")
public class TakeDeliveryDisposeStatusBean extends BaseBean {

	private static final long serialVersionUID = -3184064238572738194L;
	private static final String TIME = "time";
	private static final String BILLNUM = "billnum";
	private static final String BILLNO = "billNo";
	/**
	 * The only public column constant, so other classes can build queries on the _id column by
	 * this name.
	 */
	public static final String _ID = "_id";
	/**
	 * Time is kept as plain text; whatever string the caller sets is stored as is, with no date
	 * parsing here.
	 */
	@DatabaseField(columnName = TIME)
	private String time;
	public String getTime() {
		return time;
	}
	public int getBillnum() {
		return billnum;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setBillnum(int billnum) {
		this.billnum = billnum;
	}
	public String getBillNo() {
		return billNo;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	@DatabaseField(columnName = BILLNUM)
	private int billnum;
	@DatabaseField(columnName = BILLNO)
	private String billNo;
	/**
	 * Mapped to _id as an ordinary column; no field in this class is marked as the ORMLite id.
	 */
	@DatabaseField(columnName = _ID)
	private String id;
	@Override
	public String toString() {
		return "TakeDeliveryDisposeStatusBean [id=" + id + ", time=" + time
				+ ", billnum=" + billnum + ", billNo=" + billNo + "]";
	}
	
}
