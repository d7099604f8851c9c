/*
 * Maps one bill row, shared by return, outbound and delivery bills, onto the ORMLite table
 * billdeliveryreturn_wait_list. The string constants hold the column names, and most field
 * annotations reference them directly, so the constants also serve as column keys in queries. The
 * row is keyed by id, while billNo must be non-null and unique, so inserting a second row with an
 * existing billNo fails at the database. Alongside the bill data, the row keeps local flags for
 * checked, uploaded, uploading, handed-over and PC origin. ORMLite builds rows through a
 * no-argument constructor, which the class has implicitly because it declares none.
 */
package com.mibedor.bellepos.bean.retrurngoods;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

/**
 * 退货单、出库单、配送单单据对象(统一用下列属性)
 */
@DatabaseTable(tableName = BillDeliveryReturn.TABLENAME)
public class BillDeliveryReturn extends BaseBean {

	public static final long serialVersionUID = 5889196842713866428L;
	public static final String TABLENAME = "billdeliveryreturn_wait_list";

	public static final String _ID = "_id";
	/**
	 * Each constant below has the same value as a column name in the field annotations, so
	 * changing a value changes the database schema and every query that uses the constant.
	 */
	public static final String BILLNO = "billNo";// 单据号
	public static final String BILLTYPE = "billType";// 单据类型
	public static final String BILLTYPESTR = "billTypeStr";// 单据类型名称
	public static final String CREATETIME = "createTime";// 创建时间
	public static final String CREATEUSER = "createUser";// 创建者
	public static final String GRADETYPE = "gradeType";
	public static final String GRADETYPESTR = "gradeTypeStr";
	public static final String ID = "id";// 唯一单据id
	public static final String INAUDITOR = "inAuditor";// 入库审核人
	public static final String INAUDITTIME = "inAuditTime";// 入库审核时间
	public static final String MERCHANDISER = "merchandiser";
	public static final String ORDERUNITNAME = "orderUnitName";// 订货名称
	public static final String ORDERUNITNO = "orderUnitNo";// 订货编号
	public static final String OUTAUDITOR = "outAuditor";// 出库审核人
	public static final String OUTAUDITTIME = "outAuditTime";// 出库审核时间
	public static final String REFBILLNO = "refBillNo";// 参考单号
	public static final String REFBILLTYPE = "refBillType";// 参考单类型
	public static final String REMARK = "remark";// 备注
	public static final String SENDOUTDATE = "sendOutDate";// 发货日期
	/**
	 * The annotations for sendOutTotalQty, logisticsMode, isupLoad and logisticsModeStr repeat
	 * their column names as literals instead of these constants, so renaming only one side splits
	 * the field from its query key.
	 */
	public static final String SENDOUTTOTALQTY = "sendOutTotalQty";// 送货数量
	public static final String SHOPNAMEFROM = "shopNameFrom";// 来源店铺名
	public static final String SHOPNOFROM = "shopNoFrom";// 来源店铺号
	public static final String STATUS = "status";// 状态
	public static final String STATUSSTR = "statusStr";
	public static final String STOCKINDATE = "stockInDate";// 入库日期
	public static final String STORENAME = "storeName";// 目的店铺名称
	public static final String STORENAMEFROM = "storeNameFrom";// 来源店铺名称
	public static final String STORENO = "storeNo";// 目的店铺编码
	public static final String STORENOFROM = "storeNoFrom";// 来源店铺编码
	public static final String SYSNO = "sysNo";// 订单号
	public static final String TRANSPORTCOMPANY = "transportCompany";
	public static final String TRANSPORTNO = "transportNo";
	public static final String UPDATETIME = "updateTime";// 修改时间
	public static final String UPDATEUSER = "updateUser";// 修改人
	/**
	 * The checked state is a persisted column, not transient UI state, so a saved row keeps its
	 * selection when reloaded.
	 */
	public static final String CHECKED = "checked";// 复选按钮的选择状态
	public static final String ISUPLOAD = "isupLoad";// 是否已上传
	public static final String LOGISTICSMODE = "logisticsMode";// 物流方式
	public static final String LOGISTICSMODESTR = "logisticsModeStr";// 物流方式名称
	/**
	 * This column is named upLoading, while the field is uploading and its accessors are
	 * getIsUploading/setIsUploading.
	 */
	public static final String UP_LOADING = "upLoading";// 是否上传中
	public static final String IS_HANDOVER = "isHandover";//是否交接
	public static final String IS_FROM_PC = "isFromPc";
	

	/** 单据号 */
	@DatabaseField(columnName = BILLNO, unique = true, index = true, canBeNull = false)
	private String billNo;

	/** 单据类型 */
	@DatabaseField(columnName = BILLTYPE)
	private int billType;

	/**
	 * Display text for billType, stored next to the code; nothing here derives one from the other,
	 * so both must be set together.
	 */
	@DatabaseField(columnName = BILLTYPESTR)
	private String billTypeStr;

	/** 创建时间 */
	@DatabaseField(columnName = CREATETIME)
	private Long createTime;

	/** 创建者 */
	@DatabaseField(columnName = CREATEUSER)
	private String createUser;

	/** 等级类型 */
	@DatabaseField(columnName = GRADETYPE)
	private String gradeType;

	/** 等级类型名称 */
	@DatabaseField(columnName = GRADETYPESTR)
	private String gradeTypeStr;

	/** 唯一单据id */
	@DatabaseField(columnName = ID, id = true)
	private String id;

	/** 入库审核时间 */
	@DatabaseField(columnName = INAUDITTIME)
	private String inAuditTime;

	/** 入库审核人 */
	@DatabaseField(columnName = INAUDITOR)
	private String inAuditor;

	/** 业务员 */
	@DatabaseField(columnName = MERCHANDISER)
	private String merchandiser;

	/** 订货名称 */
	@DatabaseField(columnName = ORDERUNITNAME)
	private String orderUnitName;
	/** 订货编号 */
	@DatabaseField(columnName = ORDERUNITNO)
	private String orderUnitNo;

	/** 出库审核时间 */
	@DatabaseField(columnName = OUTAUDITTIME)
	private String outAuditTime;

	/** 出库审核人 */
	@DatabaseField(columnName = OUTAUDITOR)
	private String outAuditor;

	/** 关联单号 */
	@DatabaseField(columnName = REFBILLNO)
	private String refBillNo;

	/** 关联单类型 */
	@DatabaseField(columnName = REFBILLTYPE)
	private String refBillType;

	/** 备注 */
	@DatabaseField(columnName = REMARK)
	private String remark;

	/** 发货日期 */
	@DatabaseField(columnName = SENDOUTDATE)
	private String sendOutDate;

	/** 来源店铺号 */
	@DatabaseField(columnName = SHOPNOFROM)
	private String shopNoFrom;

	/** 来源店铺名 */
	@DatabaseField(columnName = SHOPNAMEFROM)
	private String shopNameFrom;

	/** 状态 */
	@DatabaseField(columnName = STATUS)
	private int status;

	/**
	 * Display text for status, stored alongside the numeric code and set separately, in the same
	 * way as billTypeStr.
	 */
	@DatabaseField(columnName = STATUSSTR)
	private String statusStr;

	/** 入库日期 */
	@DatabaseField(columnName = STOCKINDATE)
	private String stockInDate;

	/** 目的店铺名称 */
	@DatabaseField(columnName = STORENAME)
	private String storeName;

	/** 来源店铺名称 */
	@DatabaseField(columnName = STORENAMEFROM)
	private String storeNameFrom;

	/** 目的店铺编码 */
	@DatabaseField(columnName = STORENO)
	private String storeNo;

	/** 来源店铺编码 */
	@DatabaseField(columnName = STORENOFROM)
	private String storeNoFrom;

	/** 订单号 */
	@DatabaseField(columnName = SYSNO)
	private String sysNo;

	/** 物流公司 */
	@DatabaseField(columnName = TRANSPORTCOMPANY)
	private String transportCompany;
	
	
	/** 物流号 */
	@DatabaseField(columnName = TRANSPORTNO)
	private String transportNo;

	/** 修改时间 */
	@DatabaseField(columnName = UPDATETIME)
	private String updateTime;

	/** 修改人 */
	@DatabaseField(columnName = UPDATEUSER)
	private String updateUser;

	/** 是否选中 */
	@DatabaseField(columnName = CHECKED)
	private boolean checked = false;

	/** 送货数量 */
	@DatabaseField(columnName = "sendOutTotalQty")
	private int sendOutTotalQty;

	/** 物流方式 */
	@DatabaseField(columnName = "logisticsMode")
	private int logisticsMode;

	/** 单据是否已上传 */
	@DatabaseField(columnName = "isupLoad")
	private boolean isupLoad = false;
	
	/**
	 * 是否交接
	 */
	@DatabaseField(columnName = IS_HANDOVER)
	private boolean isHandover = false;
	
	/** 物流方式名称 */
	@DatabaseField(columnName = "logisticsModeStr")
	private String logisticsModeStr;

	/**
	 * Persisted boolean column IS_FROM_PC; it stays false unless setIsFromPc(true) is called
	 * before saving.
	 */
	@DatabaseField(columnName = IS_FROM_PC)
	private boolean isFromPc = false;

	/**
	 * Upload-in-progress flag, kept separately from isupLoad, which marks an upload already done;
	 * the two are not tied together, so callers must clear one and set the other themselves.
	 */
	@DatabaseField(columnName = UP_LOADING)
	private boolean uploading = false;

	/**
	 * The accessors read and write the fields directly; by default ORMLite reads and writes
	 * annotated fields by reflection, so these methods are not on the persistence path.
	 */
	public String getBillNo() {
		return billNo;
	}

	public int getBillType() {
		return billType;
	}

	/**
	 * The field is isHandover, but the accessors are isHandover/setHandover, so JavaBeans-based
	 * tools see a property named handover.
	 */
	public boolean isHandover() {
		return isHandover;
	}

	public void setHandover(boolean isHandover) {
		this.isHandover = isHandover;
	}

	public String getBillTypeStr() {
		return billTypeStr;
	}

	/**
	 * createTime is a nullable Long, unlike the other times, which are stored as strings, so
	 * unboxing the result into a long throws NullPointerException when it was never set.
	 */
	public Long getCreateTime() {
		return createTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getGradeType() {
		return gradeType;
	}

	public String getGradeTypeStr() {
		return gradeTypeStr;
	}

	public String getId() {
		return id;
	}

	public String getInAuditTime() {
		return inAuditTime;
	}

	public String getInAuditor() {
		return inAuditor;
	}

	public String getMerchandiser() {
		return merchandiser;
	}

	public String getOrderUnitName() {
		return orderUnitName;
	}

	public String getOrderUnitNo() {
		return orderUnitNo;
	}

	public String getOutAuditTime() {
		return outAuditTime;
	}

	public String getOutAuditor() {
		return outAuditor;
	}

	public String getRefBillNo() {
		return refBillNo;
	}

	/**
	 * refBillType is text here, whereas OutTreasuryDetailBean keeps the same concept as an int.
	 */
	public String getRefBillType() {
		return refBillType;
	}

	public String getRemark() {
		return remark;
	}

	public String getSendOutDate() {
		return sendOutDate;
	}

	public String getShopNameFrom() {
		return shopNameFrom;
	}

	public String getShopNoFrom() {
		return shopNoFrom;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public String getStockInDate() {
		return stockInDate;
	}

	public String getStoreName() {
		return storeName;
	}

	public String getStoreNameFrom() {
		return storeNameFrom;
	}

	public String getStoreNo() {
		return storeNo;
	}

	public String getStoreNoFrom() {
		return storeNoFrom;
	}

	public String getSysNo() {
		return sysNo;
	}

	public String getTransportCompany() {
		return transportCompany;
	}

	public String getTransportNo() {
		return transportNo;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	/**
	 * The column is declared unique and non-null, so a null or duplicate billNo is rejected only
	 * when the row is written, not here.
	 */
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public void setBillType(int billType) {
		this.billType = billType;
	}

	public void setBillTypeStr(String billTypeStr) {
		this.billTypeStr = billTypeStr;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setGradeType(String gradeType) {
		this.gradeType = gradeType;
	}

	public void setGradeTypeStr(String gradeTypeStr) {
		this.gradeTypeStr = gradeTypeStr;
	}

	/**
	 * id is the ORMLite primary key; DAO update, delete and queryForId find the row by it, so
	 * changing it on a loaded object points those calls at a different row.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setInAuditTime(String inAuditTime) {
		this.inAuditTime = inAuditTime;
	}

	public void setInAuditor(String inAuditor) {
		this.inAuditor = inAuditor;
	}

	public void setMerchandiser(String merchandiser) {
		this.merchandiser = merchandiser;
	}

	public void setOrderUnitName(String orderUnitName) {
		this.orderUnitName = orderUnitName;
	}

	public void setOrderUnitNo(String orderUnitNo) {
		this.orderUnitNo = orderUnitNo;
	}

	public void setOutAuditTime(String outAuditTime) {
		this.outAuditTime = outAuditTime;
	}

	public void setOutAuditor(String outAuditor) {
		this.outAuditor = outAuditor;
	}

	public void setRefBillNo(String refBillNo) {
		this.refBillNo = refBillNo;
	}

	public void setRefBillType(String refBillType) {
		this.refBillType = refBillType;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSendOutDate(String sendOutDate) {
		this.sendOutDate = sendOutDate;
	}

	public void setShopNameFrom(String shopNameFrom) {
		this.shopNameFrom = shopNameFrom;
	}

	public void setShopNoFrom(String shopNoFrom) {
		this.shopNoFrom = shopNoFrom;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public void setStockInDate(String stockInDate) {
		this.stockInDate = stockInDate;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setStoreNameFrom(String storeNameFrom) {
		this.storeNameFrom = storeNameFrom;
	}

	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	public void setStoreNoFrom(String storeNoFrom) {
		this.storeNoFrom = storeNoFrom;
	}

	public void setSysNo(String sysNo) {
		this.sysNo = sysNo;
	}

	public void setTransportCompany(String transportCompany) {
		this.transportCompany = transportCompany;
	}

	public void setTransportNo(String transportNo) {
		this.transportNo = transportNo;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * This changes only this object; the column is updated only when the row is saved through a
	 * DAO.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getSendOutTotalQty() {
		return sendOutTotalQty;
	}

	/**
	 * The quantity is a primitive int, so an unset total is stored as 0.
	 */
	public void setSendOutTotalQty(int sendOutTotalQty) {
		this.sendOutTotalQty = sendOutTotalQty;
	}

	public int getLogisticsMode() {
		return logisticsMode;
	}

	/**
	 * logisticsMode is an int code and logisticsModeStr its display text; the two are set
	 * independently.
	 */
	public void setLogisticsMode(int logisticsMode) {
		this.logisticsMode = logisticsMode;
	}

	/**
	 * Named isIsupLoad/setIsupLoad after the field isupLoad; it marks a finished upload, while
	 * getIsUploading covers one in progress.
	 */
	public boolean isIsupLoad() {
		return isupLoad;
	}

	/**
	 * Only flips the in-memory flag; persisting it requires saving the row, and the uploading flag
	 * is left unchanged.
	 */
	public void setIsupLoad(boolean isupLoad) {
		this.isupLoad = isupLoad;
	}

	public String getLogisticsModeStr() {
		return logisticsModeStr;
	}

	public void setLogisticsModeStr(String logisticsModeStr) {
		this.logisticsModeStr = logisticsModeStr;
	}
	
	public boolean getIsFromPc() {
		return isFromPc;
	}

	public void setIsFromPc(boolean isFromPc) {
		this.isFromPc = isFromPc;
	}

	public boolean getIsUploading() {
		return uploading;
	}

	public void setIsUploading(boolean isUpLoading) {
		this.uploading = isUpLoading;
	}

	@Override
	public String toString() {
		// Builds a one-line dump for logging. It prints logisticsModeStr under the label
		// logisticsModeName and leaves out the handover, PC-origin and uploading flags, so inspect
		// those through their getters.
		return "BillDeliveryReturn [billNo=" + billNo + ", billType="
				+ billType + ", billTypeStr=" + billTypeStr + ", createTime="
				+ createTime + ", createUser=" + createUser + ", gradeType="
				+ gradeType + ", gradeTypeStr=" + gradeTypeStr + ", id=" + id
				+ ", inAuditTime=" + inAuditTime + ", inAuditor=" + inAuditor
				+ ", merchandiser=" + merchandiser + ", orderUnitName="
				+ orderUnitName + ", orderUnitNo=" + orderUnitNo
				+ ", outAuditTime=" + outAuditTime + ", outAuditor="
				+ outAuditor + ", refBillNo=" + refBillNo + ", refBillType="
				+ refBillType + ", remark=" + remark + ", sendOutDate="
				+ sendOutDate + ", shopNameFrom=" + shopNameFrom
				+ ", shopNoFrom=" + shopNoFrom + ", status=" + status
				+ ", statusStr=" + statusStr + ", stockInDate=" + stockInDate
				+ ", storeName=" + storeName + ", storeNameFrom="
				+ storeNameFrom + ", storeNo=" + storeNo + ", storeNoFrom="
				+ storeNoFrom + ", sysNo=" + sysNo + ", transportCompany="
				+ transportCompany + ", transportNo=" + transportNo
				+ ", updateTime=" + updateTime + ", updateUser=" + updateUser
				+ ", sendOutTotalQty=" + sendOutTotalQty + ", logisticsMode="
				+ logisticsMode + ", logisticsModeName=" + logisticsModeStr
				+ ", checked=" + checked + ", isupLoad=" + isupLoad + "]";
	}

	
}
