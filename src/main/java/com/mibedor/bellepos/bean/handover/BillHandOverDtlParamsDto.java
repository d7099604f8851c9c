/*
 * Maps one line of a handover or transfer bill to an ORMLite row in table handover_detail, linking
 * it to its BillHandOverParamsDto header through the billNo foreign-key column. The String
 * constants match the column names used in the annotations, so query code can name columns without
 * repeating literals. When a detail is read from the database, foreignAutoRefresh makes ORMLite
 * load its header as well. The addCount counter is not annotated, so it exists only in memory.
 */
package com.mibedor.bellepos.bean.handover;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * 交接单/调拨单详情
 */
@DatabaseTable(tableName = BillHandOverDtlParamsDto.TABLE_NAME)
public class BillHandOverDtlParamsDto implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * These constants must stay equal to the columnName values below, since queries built from
	 * them address those columns.
	 */
	static final public String ID = "id";
	static final public String BILL_NO = "billNo";
	static final public String TABLE_NAME = "handover_detail";
	static final public String BILL_NO_REF = "refBillNo";
	static final public String BILL_TYPE_REF = "refBillType";
	static final public String BILL_TYPE_REF_NAME = "refBillTypeStr";
	static final public String BIZ_TYPE = "bizType";
	static final public String BOXNO_STR = "boxNoStr";
	static final public String SHOP_NAME = "shopName";
	static final public String STORE_NAME = "storeName";
    static final public String ACTUAL_QTY = "actualQty";
    static final public String HANDOVER_QTY = "handOverQty";
    static final public String CREATE_USER = "createUser";
    static final public String CREATE_TIME = "createTime";
    static final public String UPDATE_USER = "updateUser";
    static final public String UPDATE_TIME = "updateTime";
	/**
	 * The column name is written as a literal that equals BOXNO_STR, so renaming one without the
	 * other splits them.
	 */
	@DatabaseField(columnName = "boxNoStr")
	private String boxNoStr;// 箱号

	public String getId() {
		return id;
	}

	public String getRefBillTypeStr() {
		return refBillTypeStr;
	}

	public void setRefBillTypeStr(String refBillTypeStr) {
		this.refBillTypeStr = refBillTypeStr;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BillHandOverParamsDto getBillHandOver() {
		return billHandOver;
	}

	/**
	 * Primary key supplied by the caller, because generatedId is not set; the detail must have its
	 * id set before it is created, and two details with the same id collide.
	 */
	@DatabaseField(columnName = ID, id = true)
	private String id;// 详情ID(uuid)

	@DatabaseField(columnName = "refBillType")
	private Integer refBillType;// 单据类型

    @DatabaseField(columnName = "refBillTypeStr")
    private String refBillTypeStr;// 单据类型

	@DatabaseField(columnName = "storeName")
	private String storeName;// 转出仓库

	@DatabaseField(columnName = "shopName")
	private String shopName;// 转入仓库

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setBillHandOver(BillHandOverParamsDto billHandOver) {
		this.billHandOver = billHandOver;
	}

	@DatabaseField(columnName = BILL_NO_REF)
	private String refBillNo;// 关联单号

	public String getRefBillNo() {
		return refBillNo;
	}

	private int addCount = 0;

	public int getAddCount() {
		return addCount;
	}

	public void setAddCount(int addCount) {
		this.addCount = addCount;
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

	/**
	 * Boxed, so a row saved without a value reads back as null rather than 0.
	 */
	@DatabaseField(columnName = ACTUAL_QTY)
    private Integer actualQty;// 实际数量

    @DatabaseField(columnName = HANDOVER_QTY)
    private Integer handOverQty;// 交接数量

    @DatabaseField(columnName = CREATE_USER)
    private String createUser;// 创建人

    @DatabaseField(columnName = CREATE_TIME)
    private Date createTime;// 创建时间

    @DatabaseField(columnName = UPDATE_USER)
    private String updateUser;//修改用户

    @DatabaseField(columnName = UPDATE_TIME)
    private Date updateTime;//修改时间

    /**
     * Only the header's key, its billNo, is written into this column; on each read of a detail,
     * foreignAutoRefresh issues a further query to fill the rest of the header.
     */
    @DatabaseField(columnName = BILL_NO, foreign = true, foreignAutoRefresh = true)
    private BillHandOverParamsDto billHandOver;

    /**
     * Primitive int, so an unset value is saved as 0, never null.
     */
    @DatabaseField(columnName = "bizType")
	private int bizType;

	public Integer getActualQty() {
		return actualQty;
	}

	public void setActualQty(Integer actualQty) {
		this.actualQty = actualQty;
	}

	public Integer getHandOverQty() {
		return handOverQty;
	}

	public void setHandOverQty(Integer handOverQty) {
		this.handOverQty = handOverQty;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public String getBoxNoStr() {
		return boxNoStr;
	}

	public void setBoxNoStr(String boxNoStr) {
		this.boxNoStr = boxNoStr;
	}

	public int getBizType() {
		return bizType;
	}

	public void setBizType(int bizType) {
		this.bizType = bizType;
	}
}
