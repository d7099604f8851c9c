/*
 * Maps the header of a return bill to the ORMLite table bill_return_list. The header holds its
 * ids, bill and reference numbers, sending and receiving organisations, logistics details, and
 * upload and handover flags. Every persisted field names its column through a public constant,
 * while boxNums and brandNo carry no @DatabaseField and exist only in memory. billNo must be
 * non-null and is the single uniqueCombo field, which makes it unique across rows. Codes and their
 * display texts (status/statusStr, logisticsMode/logisticsModeStr, gradeType/gradeTypeStr) are
 * separate fields that this class never derives from each other, so callers must set both.
 */
package com.mibedor.bellepos.bean.retrurngoods;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

/**
 * 退货单据主表
 */
@DatabaseTable(tableName = BillReturnListBean.TABLE_NAME)
public class BillReturnListBean extends BaseBean {

    public static final long serialVersionUID = 5889196842713866428L;
    /**
     * Column-name constants: each value is the actual column name in bill_return_list. Changing
     * one alters the schema and any query that uses the constant.
     */
    public static final String ID = "id";// id
    public static final String ACCOUNT_TYPE = "accountType";// 核算方式
    public static final String BACK_WAREHOUSE = "backWarehouse";// 退仓仓库
    public static final String BILL_NO = "billNo";// 单号
    public static final String BILL_TYPE = "billType";// 单据类型
    public static final String STATUS = "status";// 单据状态
    public static final String REF_BILL_NO = "refBillNo";// 关联订单号
    public static final String REF_BILL_TYPE = "refBillType";// 关联单据类型
    public static final String ORDER_UNIT_NO = "orderUnitNo";// 订货单位编号
    public static final String ORDER_UNIT_NAME = "orderUnitName";// 订货单位名称
    public static final String GRADE_TYPE = "gradeType";// 货品等级
    public static final String GRADE_TYPE_STR = "gradeTypeStr";//货品等级类型名称
    public static final String SYS_NO = "sysNo";// 系统
    public static final String STORE_NO = "storeNo";// 收货机构号
    public static final String STORE_NO_FROM = "storeNoFrom";
    public static final String SHOP_NO_FROM = "shopNoFrom";
    public static final String SHOP_NAME_FROM = "shopNameFrom";
    public static final String STORE_NAME = "storeName";
    public static final String STORE_NAME_FROM = "storeNameFrom";
    public static final String SUGGEST_FLAG = "suggestFlag";// 是否系统建议单0 不是,1是
    public static final String SEND_OUT_DATE = "sendOutDate";// 发货日期
    public static final String TRANSPORT_COMPANY = "transportCompany";// 运输公司
    public static final String TRANSPORT_NO = "transportNo";// 运单号
    public static final String LOGISTICS_MODE = "logisticsMode";// 物流方式
    public static final String MERCHANDISER = "merchandiser";// 业务员名称
    public static final String CREATE_TIME = "createTime";// 创建时间
    public static final String CREATE_USER = "createUser";// 创建人
    public static final String REMARK = "remark";// 备注
    public static final String SHARDING_FLAG = "shardingFlag";// 分库标识
    public static final String ORGAN_TYPE_NO = "organTypeNo";// 组织类型编号
    /**
     * Flag columns for upload state, origin and handover. The matching fields start false, so a
     * newly built bill counts as not uploaded, not from the PC side, not uploading and not handed
     * over until a setter changes it.
     */
    public static final String IS_UPLOAD = "isUpLoad";// 是否上传
    public static final String IS_FROM_PC = "isFromPc";// pc端发来的数据
    /**
     * The column is upLoading while the field is uploading and its accessors are
     * isUploading/setUploading. Queries must use this constant, not the field name.
     */
    public static final String UP_LOADING = "upLoading";// 是否在上传状态
    public static final String IS_HANDOVER = "isHandover";// 是否已交接
    public static final String SEND_OUT_TOTAL_QTY = "sendOutTotalQty";// 零售系统等级货品合计数量
    public static final String LOGISTICS_MODE_STR = "logisticsModeStr";// 物流方式名称
    public static final String STATUS_STR = "statusStr";// 单据状态名称
    /**
     * Selection state is stored as a real column, so a bill marked checked stays checked after it
     * is saved and loaded again.
     */
    public static final String IS_CHECKED = "isChecked";// 是否被选中
    
    public static final String SHIPPER_NO = "shipperNo";// 供货商号
    public static final String SHIPPER_TYPE_NO = "shipperTypeNo";// 供货商类型号
    public static final String SHIPPER_TYPE_NAME = "shipperTypeName";// 供货商类型名称
    public static final String ORDER_UNIT_NO_FROM = "orderUnitNoFrom";// 订货单位编号-发起
    public static final String ORDER_UNIT_NAME_FROM = "orderUnitNameFrom";// 订货单位名称-发起
    public static final String TABLE_NAME = "bill_return_list";// 表名

    /**
     * String primary key with no generated value. Callers assign it before create, and it is a
     * separate value from billNo.
     */
    @DatabaseField(columnName = ID, id = true)
    private String id;
    /**
     * billNo is the only field marked uniqueCombo, so the unique constraint covers billNo alone.
     * Inserting a second row with the same billNo, or a row with a null billNo, fails at the
     * database.
     */
    @DatabaseField(columnName = BILL_NO, canBeNull = false, uniqueCombo = true, index = true)
    private String billNo;
    /**
     * billType and status are ints and read 0 when never set. refBillType below is an Integer and
     * keeps null instead.
     */
    @DatabaseField(columnName = BILL_TYPE)
    private int billType;
    @DatabaseField(columnName = STATUS)
    private int status;
    @DatabaseField(columnName = REF_BILL_NO)
    private String refBillNo;
    /**
     * Boxed fields (refBillType, gradeType, suggestFlag, sendOutDate, createTime) keep a database
     * null as null. Unboxing them without a null check throws NullPointerException.
     */
    @DatabaseField(columnName = REF_BILL_TYPE)
    private Integer refBillType;
    @DatabaseField(columnName = ORDER_UNIT_NO)
    private String orderUnitNo;
    @DatabaseField(columnName = ORDER_UNIT_NAME)
    private String orderUnitName;
    @DatabaseField(columnName = GRADE_TYPE)
    private Integer gradeType;
    @DatabaseField(columnName = GRADE_TYPE_STR)
    private String gradeTypeStr;
    @DatabaseField(columnName = SYS_NO)
    private String sysNo;
    @DatabaseField(columnName = STORE_NO)
    private String storeNo;
    
    @DatabaseField(columnName = STORE_NO_FROM)
    private String storeNoFrom;
    @DatabaseField(columnName = SHOP_NO_FROM)
    private String shopNoFrom;
    @DatabaseField(columnName = SHOP_NAME_FROM)
    private String shopNameFrom;
    
    @DatabaseField(columnName = STORE_NAME)
    private String storeName;
    @DatabaseField(columnName = STORE_NAME_FROM)
    private String storeNameFrom;
    /**
     * Integer rather than int, so besides 0 and 1 the flag can also be null when the column is
     * empty.
     */
    @DatabaseField(columnName = SUGGEST_FLAG)
    private Integer suggestFlag;
    /**
     * sendOutDate and createTime are Long numbers, not text. This class performs no conversion or
     * formatting of them.
     */
    @DatabaseField(columnName = SEND_OUT_DATE)
    private Long sendOutDate;
    @DatabaseField(columnName = TRANSPORT_COMPANY)
    private String transportCompany;
    @DatabaseField(columnName = TRANSPORT_NO)
    private String transportNo;
    @DatabaseField(columnName = LOGISTICS_MODE)
    private int logisticsMode;
    @DatabaseField(columnName = MERCHANDISER)
    private String merchandiser;
    @DatabaseField(columnName = CREATE_TIME)
    private Long createTime;
    @DatabaseField(columnName = CREATE_USER)
    private String createUser;
    @DatabaseField(columnName = REMARK)
    private String remark;
    @DatabaseField(columnName = SHARDING_FLAG)
    private String shardingFlag;
    @DatabaseField(columnName = ORGAN_TYPE_NO)
    private String organTypeNo;
    @DatabaseField(columnName = IS_UPLOAD)
    private boolean isUpLoad = false;
    @DatabaseField(columnName = IS_FROM_PC)
    private boolean isFromPc = false;
    @DatabaseField(columnName = UP_LOADING)
    private boolean uploading = false;
    @DatabaseField(columnName = IS_HANDOVER)
    private boolean isHandover = false;
    @DatabaseField(columnName = SEND_OUT_TOTAL_QTY)
    private int sendOutTotalQty;
    @DatabaseField(columnName = LOGISTICS_MODE_STR)
    private String logisticsModeStr;// 物流方式名称
    @DatabaseField(columnName = STATUS_STR)
    private String statusStr;// 单据状态名称
    @DatabaseField(columnName = IS_CHECKED)
    private boolean isChecked;
    @DatabaseField(columnName = ORDER_UNIT_NO_FROM)
    private String orderUnitNoFrom;// 发起方
    @DatabaseField(columnName = ORDER_UNIT_NAME_FROM)
    private String orderUnitNameFrom;
    @DatabaseField(columnName = SHIPPER_NO)
    private String shipperNo;// 供货商号
    @DatabaseField(columnName = SHIPPER_TYPE_NO)
    private String shipperTypeNo;// 供货商类型号
    @DatabaseField(columnName = SHIPPER_TYPE_NAME)
    private String shipperTypeName;// 供货商类型名称
    @DatabaseField(columnName = ACCOUNT_TYPE)
    private String accountType;// 核算类型
    @DatabaseField(columnName = BACK_WAREHOUSE)
    private String backWarehouse;// 退仓仓库
    
    private int boxNums;
    private String brandNo;
    /**
     * @return the suggestFlag
     */
    public Integer getSuggestFlag() {
        return suggestFlag;
    }
    /**
     * @param suggestFlag the suggestFlag to set
     */
    public void setSuggestFlag(Integer suggestFlag) {
        this.suggestFlag = suggestFlag;
    }

    public int getBoxNums() {
        return boxNums;
    }

    public void setBoxNums(int boxNums) {
        this.boxNums = boxNums;
    }

    public String getBrandNo() {
        return brandNo;
    }

    /**
     * The setter for brandNo is named setBranNo, while its getter is getBrandNo.
     */
    public void setBranNo(String brandNo) {
        this.brandNo = brandNo;
    }

    /**
     * @return isChecked
     */
    public boolean isChecked() {
        // isChecked() and setChecked() read and write the persisted isChecked column, so a change
        // survives only once the bill is saved.
        return isChecked;
    }

    /**
     * @param isChecked 要设置的 isChecked
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRefBillNo(String refBillNo) {
        this.refBillNo = refBillNo;
    }

    public void setRefBillType(Integer refBillType) {
        this.refBillType = refBillType;
    }

    public void setOrderUnitNo(String orderUnitNo) {
        this.orderUnitNo = orderUnitNo;
    }

    public void setOrderUnitName(String orderUnitName) {
        this.orderUnitName = orderUnitName;
    }

    public void setGradeType(Integer gradeType) {
        this.gradeType = gradeType;
    }

    public void setSysNo(String sysNo) {
        this.sysNo = sysNo;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    
    public void setStoreNoFrom(String storeNoFrom) {
        this.storeNoFrom = storeNoFrom;
    }
    public void setShopNoFrom(String shopNoFrom) {
        this.shopNoFrom = shopNoFrom;
    }
    
    public void setShopNameFrom(String shopNameFrom) {
        this.shopNameFrom = shopNameFrom;
    }
    
    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStoreNameFrom(String storeNameFrom) {
        this.storeNameFrom = storeNameFrom;
    }
    public void setSendOutDate(Long sendOutDate) {
        this.sendOutDate = sendOutDate;
    }

    public void setTransportCompany(String transportCompany) {
        this.transportCompany = transportCompany;
    }

    public void setTransportNo(String transportNo) {
        this.transportNo = transportNo;
    }

    public void setLogisticsMode(int logisticsMode) {
        this.logisticsMode = logisticsMode;
    }

    public void setMerchandiser(String merchandiser) {
        this.merchandiser = merchandiser;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShardingFlag(String shardingFlag) {
        this.shardingFlag = shardingFlag;
    }

    public void setOrganTypeNo(String organTypeNo) {
        this.organTypeNo = organTypeNo;
    }

    /**
     * Flag accessors drop the field's "is" prefix: setUpLoad/isUpLoad, setFromPc/isFromPc and
     * setHandover/isHandover. None of them saves anything by itself.
     */
    public void setUpLoad(boolean isUpLoad) {
        this.isUpLoad = isUpLoad;
    }

    public void setFromPc(boolean isFromPc) {
        this.isFromPc = isFromPc;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public void setHandover(boolean isHandover) {
        this.isHandover = isHandover;
    }

    public void setSendOutTotalQty(int sendOutTotalQty) {
        this.sendOutTotalQty = sendOutTotalQty;
    }

    /**
     * Stores only the text; it is not derived from logisticsMode, so the two can disagree unless
     * the caller sets both.
     */
    public void setLogisticsModeStr(String logisticsModeStr) {
        this.logisticsModeStr = logisticsModeStr;
    }

    public String getBillNo() {
        return billNo;
    }

    public int getBillType() {
        return billType;
    }

    /**
     * Returns the numeric code only. The matching label lives in statusStr, which is set
     * separately.
     */
    public int getStatus() {
        return status;
    }

    public String getRefBillNo() {
        return refBillNo;
    }

    /**
     * May return null when no reference type was stored, since the field is a boxed Integer.
     */
    public Integer getRefBillType() {
        return refBillType;
    }

    public String getOrderUnitNo() {
        return orderUnitNo;
    }

    public String getOrderUnitName() {
        return orderUnitName;
    }

    public Integer getGradeType() {
        return gradeType;
    }

    public String getSysNo() {
        return sysNo;
    }

    public String getStoreNo() {
        return storeNo;
    }

    
    public String getStoreNoFrom() {
        return storeNoFrom;
    }
    public String getShopNoFrom() {
        return shopNoFrom;
    }
    public String getShopNameFrom() {
        return shopNameFrom;
    }
    
    public String getStoreName() {
        return storeName;
    }

    public String getStoreNameFrom() {
        return storeNameFrom;
    }

    /**
     * May return null, since the field is a boxed Long and the column can be empty.
     */
    public Long getSendOutDate() {
        return sendOutDate;
    }

    public String getTransportCompany() {
        return transportCompany;
    }

    public String getTransportNo() {
        return transportNo;
    }

    public int getLogisticsMode() {
        return logisticsMode;
    }

    public String getMerchandiser() {
        return merchandiser;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getRemark() {
        return remark;
    }

    public String getShardingFlag() {
        return shardingFlag;
    }

    public String getOrganTypeNo() {
        return organTypeNo;
    }

    public boolean isUpLoad() {
        return isUpLoad;
    }

    public boolean isFromPc() {
        return isFromPc;
    }

    public boolean isUploading() {
        return uploading;
    }

    public boolean isHandover() {
        return isHandover;
    }

    public int getSendOutTotalQty() {
        return sendOutTotalQty;
    }

    public String getLogisticsModeStr() {
        return logisticsModeStr;
    }

    /**
     * @return the gradeTypeStr
     */
    public String getGradeTypeStr() {
        // Holds the grade label as stored. It is never looked up from gradeType, so a change to
        // one leaves the other untouched.
        return gradeTypeStr;
    }

    /**
     * @param gradeTypeStr
     *            the gradeTypeStr to set
     */
    public void setGradeTypeStr(String gradeTypeStr) {
        this.gradeTypeStr = gradeTypeStr;
    }

    public String getOrderUnitNameFrom() {
        return orderUnitNameFrom;
    }

    public void setOrderUnitNameFrom(String orderUnitNameFrom) {
        this.orderUnitNameFrom = orderUnitNameFrom;
    }

    public String getOrderUnitNoFrom() {
        return orderUnitNoFrom;
    }

    public void setOrderUnitNoFrom(String orderUnitNoFrom) {
        this.orderUnitNoFrom = orderUnitNoFrom;
    }

    public String getStatusStr() {
        return statusStr;
    }

    /**
     * Setting the label does not touch status, so a caller changing the code also needs to set
     * this text to keep them in step.
     */
    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getShipperNo() {
        return shipperNo;
    }

    public void setShipperNo(String shipperNo) {
        this.shipperNo = shipperNo;
    }

    public String getShipperTypeNo() {
        return shipperTypeNo;
    }

    public void setShipperTypeNo(String shipperTypeNo) {
        this.shipperTypeNo = shipperTypeNo;
    }

    public String getShipperTypeName() {
        return shipperTypeName;
    }

    public void setShipperTypeName(String shipperTypeName) {
        this.shipperTypeName = shipperTypeName;
    }

    /**
     * accountType is free text here. No check ties it to any fixed set of values.
     */
    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getBackWarehouse() {
        return backWarehouse;
    }

    public void setBackWarehouse(String backWarehouse) {
        this.backWarehouse = backWarehouse;
    }

}
