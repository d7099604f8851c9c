/*
 * Maps the header of a stock-count bill to the ORMLite table inv_order_list, holding its shop,
 * store, date, mode, type, status, upload flag and brand. Its detail lines come through a foreign
 * collection that ORMLite fills with the BillCheckstkDtlDto rows whose billId equals this header's
 * id. billNo and checkAgainId together form a unique pair, so one bill number can be stored once
 * for each re-count id. The integer constants are the codes expected in confirmFlag, status and
 * checkMode; the setters accept any value. Fields without @DatabaseField, such as sysNo, billType,
 * the source-bill fields, operatorUser, auditor and printcount, live only in memory or in
 * serialized form.
 */
package com.mibedor.bellepos.bean.inventory;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.base.BaseModel;

import java.io.Serializable;
import java.util.Collection;

/**
 * 盘点单据 数据传输实体类
 */
@DatabaseTable(tableName = BillCheckstkDto.TABLE_NAME)
public class BillCheckstkDto implements BaseModel, Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized headers readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "inv_order_list";
	public static final String ID = "id";
	public static final String BILL_NO = "billNo";
	public static final String BILL_SHOP_NO = "shopNo";
	public static final String BILL_SHOP_NAME = "shopName";
	public static final String BILL_STORE_NO = "storeNo";
	public static final String BILL_STORE_NAME = "storeName";
	public static final String BILL_CHECK_DATE = "checkDate";
	/**
	 * The constant is named as a remark, but it names the column "checkItemGroupno", which holds
	 * the checkItemGroupno field.
	 */
	public static final String BILL_CHECK_REMARK = "checkItemGroupno";
	public static final String BILL_CHECK_MODE = "checkMode";
	public static final String BILL_CHECK_TYPE = "checkType";
	public static final String BILL_CHECK_TYPE_NAME = "checkTypeName";
	public static final String BILL_MERCHANDISER = "merchandiser";
	public static final String BILL_STATUS = "status";
	public static final String BILL_STATUS_NAME = "statusName";
	public static final String BILL_REMARK = "remark";
	public static final String BILL_CREATEUSER = "createUser";
	public static final String BILL_CREATETIME = "createTime";
	public static final String BILL_OPERATORUSER = "operatorUser";
	/**
	 * Names the column "realTotalQtys", which holds the realTotalQtys field.
	 */
	public static final String BILL_TOTAL_QTY = "realTotalQtys";
	public static final String BILL_CONFIRM_FLAG = "confirmFlag";
	public static final String BRAND_NO = "brandNo";
	public static final String BRAND_NAME = "brandName";
	public static final String CHECK_AGAIN ="checkAgain";//复盘区间间标识，1复盘  0否则
	public static final String CHECK_AGAIN_ID ="checkAgainId";//复盘ID
	
	
	/** 盘点单据-未上传 */
	public static final Integer CONFIRM_NOT = 0;
	/** 盘点单据-确认上传* */
	public static final Integer CONFIRM_YES = 1;
	/** 盘点单据-上传中* */
	public static final Integer CONFIRM_YES_UPLOAD = 2;
	/** 盘点单据-上传结果加载中* */
	public static final Integer CONFIRM_YES_LOADING = 3;
	/** 盘点单据-重新上传* */
	public static final Integer CONFIRM_YES_RELOAD = 4;
	/** 盘点单-未审核（表头status）* */
	public static final Integer STATUS_NO = 0;
	/** 盘点单-已审核（表头status）* */
	public static final Integer STATUS_YES = 5;
	/** 盘点单-已作废（表头status）* */
	public static final Integer STATUS_EXCLUDE = 99;

	/** 盘点方式：手工 */
	public static final Integer CHECK_MODE_HANDWORK = 1;
	/** 盘点方式：机器 */
	public static final Integer CHECK_MODE_MACHINE = 2;
	
	
	/**
	 * Primary key supplied by the caller; detail rows store this value in their billId column.
	 */
	@DatabaseField(columnName = ID, id = true)
	private String id;
	/**
	 * uniqueCombo together with checkAgainId makes the pair unique rather than each column alone,
	 * so creating a second row with the same billNo and the same checkAgainId is rejected.
	 */
	@DatabaseField(columnName = BILL_NO, uniqueCombo = true, index = true)
	private String billNo;
	@DatabaseField(columnName = CHECK_AGAIN_ID,uniqueCombo = true)
	private String checkAgainId;//复盘线的ID
	/**
	 * Not annotated, so it is not stored and is null after the row is reloaded.
	 */
	private String sysNo; // 上位系统盘点单号 server
	private Integer billType; // 单据类型
	/**
	 * Expected to hold STATUS_NO, STATUS_YES or STATUS_EXCLUDE; these codes are 0, 5 and 99 and
	 * are not contiguous.
	 */
	@DatabaseField(columnName = BILL_STATUS)
	private Integer status;// server
	@DatabaseField(columnName = BILL_STATUS_NAME)
	private String statusName;
	@DatabaseField(columnName = BILL_CHECK_DATE)
	private Long checkDate;// server
	
	private Integer refBillType;//源单据类型
	private String refBillNo;//源单据号

	@DatabaseField(columnName = BILL_SHOP_NO)
	private String shopNo;// server
	@DatabaseField(columnName = BILL_SHOP_NAME)
	private String shopName;// server
	@DatabaseField(columnName = BILL_STORE_NO)
	private String storeNo;// server
	@DatabaseField(columnName = BILL_STORE_NAME)
	private String storeName;// server
	/**
	 * Stored under the column named by BILL_CHECK_REMARK.
	 */
	@DatabaseField(columnName = BILL_CHECK_REMARK)
	private String checkItemGroupno;// server
	@DatabaseField(columnName = BILL_CHECK_MODE)
	private Integer checkMode;// server
	/**
	 * Held as a Short, unlike checkMode and status, which are Integers.
	 */
	@DatabaseField(columnName = BILL_CHECK_TYPE)
	private Short checkType;// server
	@DatabaseField(columnName = BILL_CHECK_TYPE_NAME)
	private String checkTypeName;
	@DatabaseField(columnName = BILL_REMARK)
	private String remark;
	@DatabaseField(columnName = BILL_MERCHANDISER)
	private String merchandiser;
	private String operatorUser; // 盘点人
	/**
	 * Stored as given; nothing here sums the detail quantities to check it.
	 */
	@DatabaseField(columnName = BILL_TOTAL_QTY)
	private Integer realTotalQtys; // 商品总数量
	@DatabaseField(columnName = BILL_CREATETIME)
	private Long createTime;// server
	@DatabaseField(columnName = BILL_CREATEUSER)
	private String createUser;// server
	/**
	 * Declares a default of 0 for the column, which is the value of CONFIRM_NOT.
	 */
	@DatabaseField(columnName = BILL_CONFIRM_FLAG, defaultValue = "0")
	private Integer confirmFlag; // 上传标识
	@DatabaseField(columnName = BRAND_NO)
	private String brandNo;// server
	@DatabaseField(columnName = BRAND_NAME)
	private String brandName;// server
	
	private Integer invSnapshootType;
	
	/**
	 * Filled by ORMLite from inv_order_detail by matching billId. Without eager=true the
	 * collection is lazy, so reading it runs queries through the DAO rather than returning data
	 * held in memory.
	 */
	@ForeignCollectionField
	private Collection<BillCheckstkDtlDto> billCheckstkDtlDtos;

	private Integer printcount;
	private String updateUser;
	private Long updateTime;
	/**
	 * A primitive that defaults to false and is not persisted.
	 */
	private boolean checkFlag;
	private String auditor;
	private Long auditTime;
	private Long invSnapshootDate;
	private String supervisor;

	/**
	 * 复盘标识  0，默认   1复盘
	 */
	@DatabaseField(columnName = CHECK_AGAIN)
	private int checkAgain=0;

	/**
	 * Forms the unique key together with billNo.
	 */
	public String getCheckAgainId() {
		return checkAgainId;
	}

	public void setCheckAgainId(String checkAgainId) {
		this.checkAgainId = checkAgainId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Integer getBillType() {
		return billType;
	}

	public void setBillType(Integer billType) {
		this.billType = billType;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Any integer is accepted; nothing here checks it against the STATUS_* codes.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	public Long getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(Long checkDate) {
		this.checkDate = checkDate;
	}

	public String getShopNo() {
		return shopNo;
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

	/**
	 * The value exists only on the object and is false again after a reload.
	 */
	public boolean isCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public String getOperatorUser() {
		return operatorUser;
	}

	public void setOperatorUser(String operatorUser) {
		this.operatorUser = operatorUser;
	}

	public String getStoreNo() {
		return storeNo;
	}

	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	public Short getCheckType() {
		return checkType;
	}

	public void setCheckType(Short checkType) {
		this.checkType = checkType;
	}

	public String getMerchandiser() {
		return merchandiser;
	}

	public void setMerchandiser(String merchandiser) {
		this.merchandiser = merchandiser;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public Long getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(Long auditTime) {
		this.auditTime = auditTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getPrintcount() {
		return printcount;
	}

	public void setPrintcount(Integer printcount) {
		this.printcount = printcount;
	}

	public String getCheckTypeName() {
		return checkTypeName;
	}

	public void setCheckTypeName(String checkTypeName) {
		this.checkTypeName = checkTypeName;
	}

	public String getSysNo() {
		return sysNo;
	}

	public void setSysNo(String sysNo) {
		this.sysNo = sysNo;
	}

	public Integer getConfirmFlag() {
		return confirmFlag;
	}

	/**
	 * The value is not checked against the CONFIRM_* codes 0 to 4.
	 */
	public void setConfirmFlag(Integer confirmFlag) {
		this.confirmFlag = confirmFlag;
	}

	public Collection<BillCheckstkDtlDto> getBillCheckstkDtlDtos() {
		return billCheckstkDtlDtos;
	}

	/**
	 * Assigning a plain collection does not link the details; each detail must have its own
	 * billCheckstkDto set to this header for its billId column to be written.
	 */
	public void setBillCheckstkDtlDtos(Collection<BillCheckstkDtlDto> billCheckstkDtlDtos) {
		this.billCheckstkDtlDtos = billCheckstkDtlDtos;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getCheckItemGroupno() {
		return checkItemGroupno;
	}

	public void setCheckItemGroupno(String checkItemGroupno) {
		this.checkItemGroupno = checkItemGroupno;
	}

	public Integer getCheckMode() {
		return checkMode;
	}

	public void setCheckMode(Integer checkMode) {
		this.checkMode = checkMode;
	}

	public Integer getRealTotalQtys() {
		// Hides null by returning 0, so callers may unbox the result safely.
		return realTotalQtys == null ? 0 : realTotalQtys;
	}

	public void setRealTotalQtys(Integer realTotalQtys) {
		this.realTotalQtys = realTotalQtys;
	}

	public String getRefBillNo() {
		return refBillNo;
	}

	public void setRefBillNo(String refBillNo) {
		this.refBillNo = refBillNo;
	}

	public Integer getRefBillType() {
		return refBillType;
	}

	public void setRefBillType(Integer refBillType) {
		this.refBillType = refBillType;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Integer getInvSnapshootType() {
		return invSnapshootType;
	}

	public void setInvSnapshootType(Integer invSnapshootType) {
		this.invSnapshootType = invSnapshootType;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public Long getInvSnapshootDate() {
		return invSnapshootDate;
	}

	public void setInvSnapshootDate(Long invSnapshootDate) {
		this.invSnapshootDate = invSnapshootDate;
	}

	public String getSupervisor() {
		return supervisor;
	}

	public void setSupervisor(String supervisor) {
		this.supervisor = supervisor;
	}

	/**
	 * A primitive int that starts at 0 and is persisted, so it is never null on reload.
	 */
	public int getCheckAgain() {
		return checkAgain;
	}

	public void setCheckAgain(int checkAgain) {
		this.checkAgain = checkAgain;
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
	
	
}
