/*
 * Maps one row of the ORMLite table billdelivery_wait_detail, a single detail line of a delivery
 * bill: which item, size, colour and brand it covers, which box it sits in, and how many units
 * have been received, sent out or checked. Every column name is a public string constant, so the
 * annotations and any query code elsewhere use one spelling. ORMLite fills the private fields
 * directly when it reads a row. The getters for stockInQty, sendOutQty and checkQty turn a null
 * column into 0. The other quantities, totalQty and differQty, are stored as strings and returned
 * unchanged.
 */
package com.mibedor.bellepos.bean.takedelivery;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

/**
 * The table name comes from the TABLENAME constant, so renaming that constant changes which table
 * every DAO for this class reads and writes.
 */
@DatabaseTable(tableName = BillDeliveryDtl.TABLENAME)
public class BillDeliveryDtl extends BaseBean {
	/**
	 * No field uses the _ID constant; the primary key column is the one named by ID.
	 */
	public static final String _ID="_id";
	/**
	 * These constants are static final because annotation values must be compile-time constants.
	 * Each string is the exact column name stored on disk.
	 */
	public static final String ID="id";
	public static final String BILLNO="billNo";
	public static final String SKUNO="skuNo";
	public static final String ITEMNO="itemNo";
	public static final String ITEMCODE="itemCode";
	public static final String ITEMNAME="itemName";
	public static final String SEQID="seqId";
	public static final String SIZENO="sizeNo";
	public static final String SIZEKIND="sizeKind";
	public static final String COLORNO="colorNo";
	public static final String COLORNAME="colorName";
	public static final String BRANDNAME="brandName";
	public static final String BRANDNO="brandNo";
	public static final String STOCKINQTY="stockInQty";
	public static final String TOTALQTY="totalQty";
	public static final String STATUS="status";
	public static final String CREATETIME="createTime";
	public static final String CREATEUSER="createUser";
	public static final String UPDATETIME="updateTime";
	public static final String UPDATEUSER="updateUser";
	public static final String REMARK="remark";
	/**
	 * The value is all lower case, unlike the camelCase values around it, so a query must use this
	 * exact spelling to match the column.
	 */
	public static final String DETAILSTATUS="detailstatus";
	public static final String TABLENAME="billdelivery_wait_detail";
	public static final String SENDOUTQTY="sendOutQty";
	public static final String CATEGORYNO = "categoryNo";
	public static final String BILLTYPE = "billType";
	public static final String BOXNO="boxNo";
	public static final String DIFFERQTY="differQty";
	public static final String SIZENOINQTYS="sizeNoInQtys";
	public static final String STORENAMEFROM="storeNameFrom";
	public static final String BILLTYPESTR="billTypeStr";
	public static final String CHECKQTY="checkQty";
	public static final String HANDOVER_FLAG="handoverFlag";
	public static final String YC_REASON="ycReason";
	public static final String PLATE_CODE="plateCode";
	public static final String STORAGE="storage";
	/**
	 * Java serialization checks this value, so changing it stops instances serialized under the
	 * old value from being read back.
	 */
	private static final long serialVersionUID = 7761219964850475642L;
	@DatabaseField(columnName=BILLNO)
	private String billNo;
	@DatabaseField(columnName=SKUNO)
	private String skuNo;
	@DatabaseField(columnName=ITEMNO)
	private String itemNo;
	@DatabaseField(columnName=ITEMCODE)
	private String itemCode;
	@DatabaseField(columnName=ITEMNAME)
	private String itemName;
	/**
	 * This string is the table's primary key, and ORMLite uses it to find the row it updates or
	 * deletes. Two detail lines with the same id map to the same row.
	 */
	@DatabaseField(id=true,columnName=ID,index=true)
	private String id;
	@DatabaseField(columnName=SEQID)
	private String seqId;
	@DatabaseField(columnName=SIZENO)
	private String sizeNo;
	@DatabaseField(columnName=SIZEKIND)
	private String sizeKind;
	@DatabaseField(columnName=COLORNO)
	private String colorNo;
	@DatabaseField(columnName=COLORNAME)
	private String colorName;
	@DatabaseField(columnName=BRANDNAME)
	private String brandName;
	@DatabaseField(columnName=BRANDNO)
	private String brandNo;
	@DatabaseField(columnName=CREATETIME)
	private String createTime;
	@DatabaseField(columnName=CREATEUSER)
	private String createUser;
	@DatabaseField(columnName=UPDATETIME)
	private String updateTime;
	@DatabaseField(columnName=UPDATEUSER)
	private String updateUser;
	@DatabaseField(columnName=REMARK)
	private String remark;
	/**
	 * This is a nullable Integer so that a row with no value can be told apart from a row with 0;
	 * the getter hides that difference from callers.
	 */
	@DatabaseField(columnName = STOCKINQTY)
	private Integer stockInQty;//已入库数量
	@DatabaseField(columnName = SENDOUTQTY)
	private Integer sendOutQty;//已出库数量
	@DatabaseField(columnName = CATEGORYNO)
	private String categoryNo;//商品大类编号
	@DatabaseField(columnName = BILLTYPE)
	private String billType;//申请状态
	@DatabaseField(columnName = BOXNO)
	private String boxNo;//箱号
	/**
	 * The box quantity is kept as text, so callers must parse it before doing arithmetic with it.
	 */
	@DatabaseField(columnName = TOTALQTY)
	private String totalQty;//箱内商品数量
	/**
	 * Like totalQty, the difference quantity is a string and gets no null-to-zero default.
	 */
	@DatabaseField(columnName = DIFFERQTY)
	private String differQty;//差异数量
	@DatabaseField(columnName = SIZENOINQTYS)
	private String sizeNoInQtys;
	@DatabaseField(columnName = STORENAMEFROM)
	private String storeNameFrom;
	@DatabaseField(columnName = BILLTYPESTR)
	private String billTypeStr;
	/**
	 * This is a primitive int, so a new instance starts at 0 and can never hold null.
	 */
	@DatabaseField(columnName = DETAILSTATUS)
	private int detailstatus;
	@DatabaseField(columnName = CHECKQTY)
	private Integer checkQty;
	@DatabaseField(columnName = HANDOVER_FLAG)
	private Integer handoverFlag;//交接标识
	@DatabaseField(columnName = YC_REASON)
	private String ycReason;//异常原因
	@DatabaseField(columnName = PLATE_CODE)
	private String plateCode;  // 车牌号
	@DatabaseField(columnName = STORAGE)
	private String storage;
	/**
	 * A null column is returned as 0. For example, on a row read with stockInQty null,
	 * getStockInQty() + 1 gives 1 rather than throwing a NullPointerException when the value is
	 * unboxed.
	 */
	public Integer getStockInQty() {
		return stockInQty != null ? stockInQty : 0;
	}
	public Integer getSendOutQty() {
		return sendOutQty != null ? sendOutQty : 0;
	}
	/**
	 * This overload takes an int, and the one further down takes an Integer. A call with an int
	 * value binds here, while a call with null can only bind to the Integer overload.
	 */
	public void setSendOutQty(int sendOutQty) {
		this.sendOutQty = sendOutQty;
	}
	public String getBillNo() {
		return billNo;
	}
	public String getBillType() {
		return billType;
	}
	public String getBillTypeStr() {
		return billTypeStr;
	}
	public String getBoxNo() {
		return boxNo;
	}
	public String getBrandName() {
		return brandName;
	}
	public String getBrandNo() {
		return brandNo;
	}
	public String getCategoryNo() {
		return categoryNo;
	}
	public String getColorName() {
		return colorName;
	}
	public String getColorNo() {
		return colorNo;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getCreateUser() {
		return createUser;
	}
	public String getDifferQty() {
		return differQty;
	}
	public String getId() {
		return id;
	}
	public String getItemCode() {
		return itemCode;
	}
	public String getItemName() {
		return itemName;
	}
	public String getItemNo() {
		return itemNo;
	}
	public String getRemark() {
		return remark;
	}
	public String getSeqId() {
		return seqId;
	}
	public String getSizeKind() {
		return sizeKind;
	}
	public String getSizeNo() {
		return sizeNo;
	}
	public String getSizeNoInQtys() {
		return sizeNoInQtys;
	}
	public String getSkuNo() {
		return skuNo;
	}
	public String getStoreNameFrom() {
		return storeNameFrom;
	}
	
	public String getTotalQty() {
		return totalQty;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public String getUpdateUser() {
		return updateUser;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public void setBillType(String billType) {
		this.billType = billType;
	}
	public void setBillTypeStr(String billTypeStr) {
		this.billTypeStr = billTypeStr;
	}
	public void setBoxNo(String boxNo) {
		this.boxNo = boxNo;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public void setBrandNo(String brandNo) {
		this.brandNo = brandNo;
	}
	public void setCategoryNo(String categoryNo) {
		this.categoryNo = categoryNo;
	}
	public void setColorName(String colorName) {
		this.colorName = colorName;
	}
	public void setColorNo(String colorNo) {
		this.colorNo = colorNo;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public void setDifferQty(String differQty) {
		this.differQty = differQty;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}
	public void setSizeKind(String sizeKind) {
		this.sizeKind = sizeKind;
	}
	public void setSizeNo(String sizeNo) {
		this.sizeNo = sizeNo;
	}
	public void setSizeNoInQtys(String sizeNoInQtys) {
		this.sizeNoInQtys = sizeNoInQtys;
	}
	public void setSkuNo(String skuNo) {
		this.skuNo = skuNo;
	}
	public void setStoreNameFrom(String storeNameFrom) {
		this.storeNameFrom = storeNameFrom;
	}
	public void setTotalQty(String totalQty) {
		this.totalQty = totalQty;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}
	
	public int getDetailstatus() {
		return detailstatus;
	}
	public void setDetailstatus(int detailstatus) {
		this.detailstatus = detailstatus;
	}
	/**
	 * Passing null here stores null, and getSendOutQty then reports it as 0.
	 */
	public void setSendOutQty(Integer sendOutQty) {
		this.sendOutQty = sendOutQty;
	}
	public void setStockInQty(Integer stockInQty) {
		this.stockInQty = stockInQty;
	}
	/**
	 * This uses the same null-to-zero rule as the stock-in and send-out getters, so code that sums
	 * checked quantities never sees null.
	 */
	public Integer getCheckQty() {
		return checkQty != null ? checkQty : 0;
	}
	public void setCheckQty(Integer checkQty) {
		this.checkQty = checkQty;
	}
	/**
	 * Unlike the quantity getters, this returns the raw value, which may be null. Callers that
	 * compare it to an int must check for null first.
	 */
	public Integer getHandoverFlag() {
		return handoverFlag;
	}
	public void setHandoverFlag(Integer handoverFlag) {
		this.handoverFlag = handoverFlag;
	}
	public String getYcReason() {
		return ycReason;
	}
	public void setYcReason(String ycReason) {
		this.ycReason = ycReason;
	}
	public String getPlateCode() {
		return plateCode;
	}
	public void setPlateCode(String plateCode) {
		this.plateCode = plateCode;
	}
	public String getStorage() {
		return storage;
	}
	public void setStorage(String storage) {
		this.storage = storage;
	}


	/**
	 * The result prints the raw fields, so a null quantity shows as "null" rather than the 0 its
	 * getter returns. The handover flag, exception reason, plate code and storage fields are left
	 * out of it.
	 */
	@Override
	public String toString() {
		return "BillDeliveryDtl [billNo=" + billNo + ", billType=" + billType + ", billTypeStr=" + billTypeStr + ", boxNo=" + boxNo + ", brandName=" + brandName + ", brandNo=" + brandNo + ", categoryNo=" + categoryNo + ", colorName=" + colorName + ", colorNo=" + colorNo + ", createTime=" + createTime + ", createUser=" + createUser + ", differQty=" + differQty + ", id=" + id + ", itemCode=" + itemCode + ", itemName=" + itemName + ", itemNo=" + itemNo + ", remark=" + remark + ", sendOutQty=" + sendOutQty + ", seqId=" + seqId + ", sizeKind=" + sizeKind + ", sizeNo=" + sizeNo + ", sizeNoInQtys=" + sizeNoInQtys + ", skuNo=" + skuNo + ", stockInQty=" + stockInQty + ", storeNameFrom=" + storeNameFrom + ", totalQty=" + totalQty + ", updateTime=" + updateTime + ", updateUser=" + updateUser + ", detailstatus=" + detailstatus + ", checkQty=" + checkQty + "]";
	}

}
