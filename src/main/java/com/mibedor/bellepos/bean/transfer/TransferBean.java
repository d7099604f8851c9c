/*
 * Holds one transfer bill as a single row of the local ORMLite table billtransfer_wait_list, and
 * also as the object that JSON data is read into, where the bizType key is redirected to
 * transferType. Most fields are paired with a public column-name constant, so queries can name
 * columns without repeating string literals. The rows also keep device-side flags: checked,
 * isupLoad, uploading, isHandover and isFromPc. boxNums, brandNo, fromAddress and toAddress have
 * no column, so they live only in memory. Calls can come in any order, with one exception:
 * getTransferType writes 0 into a null transferType.
 */
package com.mibedor.bellepos.bean.transfer;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;
import com.mibedor.bellepos.util.OperTypeEnum;

/**
 * The table name here must stay equal to TABLENAME below. The annotation decides which table
 * ORMLite reads and writes, while the constant is only what other code uses to refer to that
 * table.
 */
@DatabaseTable(tableName = "billtransfer_wait_list")
public class TransferBean extends BaseBean {
    /**
     * A copy of the annotation's table name for code that builds queries or drops and recreates
     * the table. Editing only one of the two makes that code point at a different table.
     */
    public static final String TABLENAME = "billtransfer_wait_list";

    /**
     * 单据编号
     */
    public static final String BILLNO = "billNo";
    /**
     * billNo is the primary key. A bean with a null billNo cannot be saved, and two beans with the
     * same billNo refer to the same row, so saving the second one replaces or collides with the
     * first.
     */
    @DatabaseField(columnName = BILLNO, canBeNull = false, id = true, unique = true)
    private String billNo;

    /**
     * 单据类型
     */
    public static final String BILLTYPE = "billType";
    /**
     * A primitive int, so a bean whose bill type was never set stores 0. billTypeName below is
     * stored on its own and is not derived from this number.
     */
    @DatabaseField(columnName = BILLTYPE)
    private int billType;

    /**
     * 单据类型名称
     */
    public static final String BILLTYPENAME = "billTypeName";
    @DatabaseField(columnName = BILLTYPENAME)
    private String billTypeName;

    /**
     * Unlike most numeric columns here, suggestFlag is an Integer. That lets a stored null be told
     * apart from 0.
     */
    public static final String SUGGEST_FLAG = "suggestFlag";
    /**
     * Callers that unbox getSuggestFlag() into an int get a NullPointerException when the column
     * is null.
     */
    @DatabaseField(columnName = SUGGEST_FLAG)
    private Integer suggestFlag;

    public Integer getSuggestFlag() {
        return suggestFlag;
    }

    public void setSuggestFlag(Integer suggestFlag) {
        this.suggestFlag = suggestFlag;
    }

    /**
     * 箱数
     */
    private int boxNums;

    /**
     * 品牌编号
     */
    private String brandNo;

    /**
     * 店铺/仓库id
     */
    public static final String COMPANYNO = "companyNo";
    /**
     * The unsuffixed company, shop, store and order-unit fields describe one side of the transfer.
     * The matching fields ending in From describe the source side, as their own comments state.
     */
    @DatabaseField(columnName = COMPANYNO)
    private String companyNo;

    /**
     * 店铺/仓库id-来源仓库
     */
    public static final String COMPANYNOFROM = "companyNoFrom";
    @DatabaseField(columnName = COMPANYNOFROM)
    private String companyNoFrom;

    /**
     * 来源仓库地址
     */
    private String fromAddress;

    /**
     * 生成时间
     */
    public static final String CREATETIME = "createTime";
    /**
     * createTime is a nullable Long, while sendOutDate is a primitive long. So an unset creation
     * time reads back as null, but an unset send-out date reads back as 0.
     */
    @DatabaseField(columnName = CREATETIME)
    private Long createTime;

    /**
     * 制单人  即采购人
     */
    public static final String CREATEUSER = "createUser";
    @DatabaseField(columnName = CREATEUSER)
    private String createUser;

    /**
     * 交接完成时间
     */
    public static final String HANDOVERTIME = "handOverTime";
    /**
     * Several time values, including this one and the audit, confirm and stock-in times, are kept
     * as plain strings. No format is checked here, so any parsing is done by callers.
     */
    @DatabaseField(columnName = HANDOVERTIME)
    private String handOverTime;

    /**
     * 交接人工号
     */
    public static final String HANDOVERUSER = "handOverUser";
    @DatabaseField(columnName = HANDOVERUSER)
    private String handOverUser;

    /**
     * 入库审核时间 上传时间
     */
    public static final String INAUDITTIME = "inAuditTime";
    @DatabaseField(columnName = INAUDITTIME)
    private String inAuditTime;

    /**
     * 入库审核人工号
     */
    public static final String INAUDITOR = "inAuditor";
    @DatabaseField(columnName = INAUDITOR)
    private String inAuditor;

    /**
     * 物流方式
     * 返回选项：
     * 1.配送
     * 2.自提
     * 3.物流
     * 4.直送
     */
    public static final String LOGISTICSMODE = "logisticsMode";
    /**
     * The stored value is an int code. The comment above lists 1 to 4, and a bean whose mode was
     * never set holds 0, which is none of the listed options.
     */
    @DatabaseField(columnName = LOGISTICSMODE)
    private int logisticsMode;


    public static final String LOGISTICSMODENAME = "logisticsModeName";
    /**
     * The blank line after this annotation does not detach it. The annotation still applies to
     * logisticsModeName, which is stored in its own column and is not derived from logisticsMode.
     */
    @DatabaseField(columnName = LOGISTICSMODENAME)

    private String logisticsModeName;

    /**
     * 商品专员
     */
    public static final String MERCHANDISER = "merchandiser";
    @DatabaseField(columnName = MERCHANDISER)
    private String merchandiser;

    /**
     * 机构名称
     */
    public static final String ORDERUNITNAME = "orderUnitName";
    @DatabaseField(columnName = ORDERUNITNAME)
    private String orderUnitName;

    /**
     * 调出机构名称
     */
    public static final String ORDERUNITNAMEFROM = "orderUnitNameFrom";
    @DatabaseField(columnName = ORDERUNITNAMEFROM)
    private String orderUnitNameFrom;


    /**
     * 机构编号
     */
    public static final String ORDERUNITNO = "orderUnitNo";
    @DatabaseField(columnName = ORDERUNITNO)
    private String orderUnitNo;


    /**
     * 调出公司编号
     */
    public static final String ORDERUNITNOFROM = "orderUnitNoFrom";
    @DatabaseField(columnName = ORDERUNITNOFROM)
    private String orderUnitNoFrom;

    /**
     * 出库审核时间
     */
    public static final String OUTAUDITTIME = "outAuditTime";
    @DatabaseField(columnName = OUTAUDITTIME)
    private String outAuditTime;

    /**
     * 出库审核人工号
     */
    public static final String OUTAUDITOR = "outAuditor";
    @DatabaseField(columnName = OUTAUDITOR)
    private String outAuditor;

    /**
     * 外部类型编号
     */
    public static final String REFBILLNO = "refBillNo";
    @DatabaseField(columnName = REFBILLNO)
    private String refBillNo;

    /**
     * 外部类型
     */
    public static final String REFBILLTYPE = "refBillType";
    @DatabaseField(columnName = REFBILLTYPE)
    private String refBillType;

    /**
     * 操作类型
     */
    public static final String OPER_TYPE = "OPER_TYPE";
    /**
     * ENUM_INTEGER stores the enum's ordinal position, not its name. Reordering or inserting
     * constants in OperTypeEnum changes how existing rows read back. A null operTypeEnum is stored
     * as null.
     */
    @DatabaseField(columnName = OPER_TYPE, dataType = DataType.ENUM_INTEGER)
    private OperTypeEnum operTypeEnum;


    /**
     * 配送单位编码
     */
    public static final String SHIPPER_NO = "shipperNo";
    @DatabaseField(columnName = SHIPPER_NO)
    private String shipperNo;

    /**
     * 配送单位类型编码
     */
    public static final String SHIPPER_TYPE_NO = "shipperTypeNo";
    @DatabaseField(columnName = SHIPPER_TYPE_NO)
    private String shipperTypeNo;

    /**
     * 配送单位类型名称
     */
    public static final String SHIPPER_TYPE_NAME = "shipperTypeName";
    @DatabaseField(columnName = SHIPPER_TYPE_NAME)
    private String shipperTypeName;

    /**
     * 发货日期
     */
    public static final String SENDOUTDATE = "sendOutDate";
    /**
     * Because this is a primitive long, 0 means the send-out date was never set.
     */
    @DatabaseField(columnName = SENDOUTDATE)
    private long sendOutDate;

    /**
     * 到货确认时间
     */
    public static final String SENDOUTCONFIRMDATE = "sendOutConfirmDate";
    @DatabaseField(columnName = SENDOUTCONFIRMDATE)
    private String sendOutConfirmDate;

    /**
     * 发货数量
     */
    public static final String SENDOUTQTYS = "sendOutQtys";
    /**
     * The sent quantity here and the received quantity in stockInQtys are stored independently.
     * Nothing in the bean checks or reconciles one against the other.
     */
    @DatabaseField(columnName = SENDOUTQTYS)
    private int sendOutQtys;


    /**
     * 发货备注
     */
    public static final String SENDOUTREMARK = "sendOutRemark";
    @DatabaseField(columnName = SENDOUTREMARK)
    private String sendOutRemark;

    /**
     * 店铺名称
     */
    public static final String SHOPNAME = "shopName";
    @DatabaseField(columnName = SHOPNAME)
    private String shopName;

    /**
     * 店铺名称-来源店铺
     */
    public static final String SHOPNAMEFROM = "shopNameFrom";
    @DatabaseField(columnName = SHOPNAMEFROM)
    private String shopNameFrom;


    /**
     * 店铺编号
     */
    public static final String SHOPNO = "shopNo";
    @DatabaseField(columnName = SHOPNO)
    private String shopNo;

    /**
     * 店铺编号-来源店铺
     */
    public static final String SHOPNOFROM = "shopNoFrom";
    @DatabaseField(columnName = SHOPNOFROM)
    private String shopNoFrom;

    /**
     * 状态编号
     */
    public static final String STATUS = "status";
    /**
     * The status code and statusName are set separately. Changing one does not update the other.
     */
    @DatabaseField(columnName = STATUS)
    private int status;


    /**
     * 状态
     */
    public static final String STATUSNAME = "statusName";
    @DatabaseField(columnName = STATUSNAME)
    private String statusName;

    /**
     * 收货日期
     */
    public static final String STOCKINDATE = "stockInDate";
    @DatabaseField(columnName = STOCKINDATE)
    private String stockInDate;

    /**
     * 收货数量
     */
    public static final String STOCKINQTYS = "stockInQtys";
    @DatabaseField(columnName = STOCKINQTYS)
    private int stockInQtys;


    /**
     * 仓库名称
     */
    public static final String STORENAME = "storeName";
    @DatabaseField(columnName = STORENAME)
    private String storeName;

    /**
     * 仓库名称-来源仓库
     */
    public static final String STORENAMEFROM = "storeNameFrom";
    @DatabaseField(columnName = STORENAMEFROM)
    private String storeNameFrom;


    /**
     * 仓库编号
     */
    public static final String STORENO = "storeNo";
    @DatabaseField(columnName = STORENO)
    private String storeNo;

    /**
     * 仓库编号-来源仓库
     */
    public static final String STORENOFROM = "storeNoFrom";
    @DatabaseField(columnName = STORENOFROM)
    private String storeNoFrom;

    /**
     * 系统单号
     */
    public static final String SYSNO = "sysNo";
    @DatabaseField(columnName = SYSNO)
    private String sysNo;

    /**
     * 运输公司编码
     */
    public static final String TRANSPORTCOMPANY = "transportCompany";
    @DatabaseField(columnName = TRANSPORTCOMPANY)
    private String transportCompany;

    /**
     * 运输单号
     */
    public static final String TRANSPORTNO = "transportNo";
    @DatabaseField(columnName = TRANSPORTNO)
    private String transportNo;

    /**
     * brandNo has no column. After a reload from the table this getter returns null unless
     * setBranNo is called again.
     */
    public String getBrandNo() {
        return brandNo;
    }

    /**
     * setBranNo writes brandNo, which the getBrandNo getter above reads. Neither touches the
     * database.
     */
    public void setBranNo(String brandNo) {
        this.brandNo = brandNo;
    }

    /**
     * boxNums has no column, so a bean reloaded from the table reports 0 until setBoxNums is
     * called again.
     */
    public int getBoxNums() {
        return boxNums;
    }

    public void setBoxNums(int boxNums) {
        this.boxNums = boxNums;
    }

    /**
     * 账号类型
     */
    public static final String ACCOUNT_TYPE = "accountType";
    /**
     * accountType is stored as free text. Nothing in this bean constrains its values.
     */
    @DatabaseField(columnName = ACCOUNT_TYPE)
    private String accountType;

    /**
     * 退货出库单的退货仓库id
     */
    public static final String BACK_WAREHOUSE = "backWarehouse";
    @DatabaseField(columnName = BACK_WAREHOUSE)
    private String backWarehouse;

    /**
     * 是否一口价商品
     */
    public static final String BUYOUT_ITEM = "buyoutItem";
    /**
     * buyoutItem is a plain int column. The bean attaches no meaning to particular values.
     */
    @DatabaseField(columnName = BUYOUT_ITEM)
    private int buyoutItem;

    /**
     * 排序类型字段
     */
    public static final String ITEM_ORDER_TYPE = "itemOrderType";
    /**
     * Per the inline note, 0 marks a flat-size order and 1 a colour-size order. Unset beans store
     * 0.
     */
    @DatabaseField(columnName = ITEM_ORDER_TYPE)
    private int itemOrderType;//0 平码订单 1 色码订单

    /**
     * 创建类型字段
     * 0：为iPad单据
     * 1：为PC导入单据
     */
    public final static String CREATE_TYPE = "CREATE_TYPE";
    /**
     * Per the comment above, 0 marks an iPad bill and 1 a PC import. The separate isFromPc flag is
     * not kept in step with this value anywhere in the bean.
     */
    @DatabaseField(columnName = CREATE_TYPE)
    private int createType;

    /**
     * 是否被扫码
     */
    public static final String CHECKED = "checked";
    /**
     * The flags in this block start as false for newly built beans. When ORMLite loads a row, it
     * overwrites them with the stored column values.
     */
    @DatabaseField(columnName = CHECKED)
    private boolean checked = false;

    /**
     * 是否上传状态
     */
    public static final String ISUPLOAD = "isupLoad";
    /**
     * The column name comes from the constant isupLoad. Only the getter isIsupLoad and the setter
     * setIsupLoad touch the field.
     */
    @DatabaseField(columnName = ISUPLOAD)
    private boolean isupLoad = false;
    /**
     * 是否正在上传
     */
    public static final String UP_LOADING = "upLoading";
    /**
     * The column is named upLoading, which differs from the field name uploading. Queries must use
     * UP_LOADING. This in-progress flag and isupLoad are set independently, so neither one changes
     * the other.
     */
    @DatabaseField(columnName = UP_LOADING)
    private boolean uploading = false;

    /**
     * 是否交接过
     */
    public static final String IS_HANDOVER = "isHandover";
    /**
     * The field isHandover is exposed through isHandover() and setHandover(). The column name
     * comes from IS_HANDOVER.
     */
    @DatabaseField(columnName = IS_HANDOVER)
    private boolean isHandover = false;

    /**
     * 是否是PC单据
     */
    public static final String IS_FROM_PC = "isFromPc";
    @DatabaseField(columnName = IS_FROM_PC)
    private boolean isFromPc = false;


    /**
     * 调拨类型
     */
    public static final String TRANSFER_TYPE = "transferType";
    /**
     * 调拨类型在接口数据中的字段名
     */
    public static final String BIZ_TYPE = "bizType";
    /**
     * Gson fills this field from the JSON key bizType, while ORMLite stores it in the column
     * transferType. That is why there are two constants, TRANSFER_TYPE for the database and
     * BIZ_TYPE for the JSON data.
     */
    @SerializedName("bizType")
    @DatabaseField(columnName = TRANSFER_TYPE)
    private Integer transferType;

    /**
     * toAddress has no column, like fromAddress, boxNums and brandNo. A bean reloaded from the
     * table has it as null.
     */
    private String toAddress;

    /**
     * 撤回（CHEL）目标单号
     */
    public static final String RECALL_TARGET_BILLNO = "recallTargetBillNo";
    /**
     * recallTargetBillNo is stored as an ordinary nullable string column. It has no link to billNo
     * that the database enforces.
     */
    @DatabaseField(columnName = RECALL_TARGET_BILLNO)
    private String recallTargetBillNo;

    public String getBillNo() {
        return billNo;
    }

    public int getBillType() {
        return billType;
    }

    public String getBillTypeName() {
        return billTypeName;
    }

    public String getCompanyNo() {
        return companyNo;
    }

    public String getCompanyNoFrom() {
        return companyNoFrom;
    }

    /**
     * isHandover() and setHandover() both work on the isHandover column.
     */
    public boolean isHandover() {
        return isHandover;
    }

    public void setHandover(boolean isHandover) {
        this.isHandover = isHandover;
    }

    /**
     * Returns null when no creation time was stored, so callers should check before unboxing.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getHandOverTime() {
        return handOverTime;
    }

    public String getHandOverUser() {
        return handOverUser;
    }

    public String getInAuditTime() {
        return inAuditTime;
    }

    public String getInAuditor() {
        return inAuditor;
    }

    public int getLogisticsMode() {
        return logisticsMode;
    }

    public String getLogisticsModeName() {
        return logisticsModeName;
    }

    public String getMerchandiser() {
        return merchandiser;
    }

    public String getOrderUnitName() {
        return orderUnitName;
    }

    public String getOrderUnitNameFrom() {
        return orderUnitNameFrom;
    }

    public String getOrderUnitNo() {
        return orderUnitNo;
    }

    public String getOrderUnitNoFrom() {
        return orderUnitNoFrom;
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

    public String getRefBillType() {
        return refBillType;
    }

    /**
     * Returns 0 when the send-out date was never set.
     */
    public long getSendOutDate() {
        return sendOutDate;
    }

    public int getSendOutQtys() {
        return sendOutQtys;
    }

    public String getSendOutConfirmDate() {
        return sendOutConfirmDate;
    }

    public String getSendOutRemark() {
        return sendOutRemark;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopNameFrom() {
        return shopNameFrom;
    }

    public String getShopNo() {
        return shopNo;
    }

    public String getShopNoFrom() {
        return shopNoFrom;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getStockInDate() {
        return stockInDate;
    }

    public int getStockInQtys() {
        return stockInQtys;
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


    /**
     * billNo is the row id. Changing it on a bean loaded from the table makes a later update
     * address the row with the new id, not rename the old row.
     */
    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public void setBillTypeName(String billTypeName) {
        this.billTypeName = billTypeName;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public void setCompanyNoFrom(String companyNoFrom) {
        this.companyNoFrom = companyNoFrom;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setHandOverTime(String handOverTime) {
        this.handOverTime = handOverTime;
    }

    public void setHandOverUser(String handOverUser) {
        this.handOverUser = handOverUser;
    }

    public void setInAuditTime(String inAuditTime) {
        this.inAuditTime = inAuditTime;
    }

    public void setInAuditor(String inAuditor) {
        this.inAuditor = inAuditor;
    }

    public void setLogisticsMode(int logisticsMode) {
        this.logisticsMode = logisticsMode;
    }

    public void setLogisticsModeName(String logisticsModeName) {
        this.logisticsModeName = logisticsModeName;
    }

    public void setMerchandiser(String merchandiser) {
        this.merchandiser = merchandiser;
    }

    public void setOrderUnitName(String orderUnitName) {
        this.orderUnitName = orderUnitName;
    }

    public void setOrderUnitNameFrom(String orderUnitNameFrom) {
        this.orderUnitNameFrom = orderUnitNameFrom;
    }


    public void setOrderUnitNo(String orderUnitNo) {
        this.orderUnitNo = orderUnitNo;
    }

    public void setOrderUnitNoFrom(String orderUnitNoFrom) {
        this.orderUnitNoFrom = orderUnitNoFrom;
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

    public void setSendOutDate(long sendOutDate) {
        this.sendOutDate = sendOutDate;
    }

    public void setSendOutConfirmDate(String sendOutConfirmDate) {
        this.sendOutConfirmDate = sendOutConfirmDate;
    }

    public void setSendOutQtys(int sendOutQtys) {
        this.sendOutQtys = sendOutQtys;
    }

    public void setSendOutRemark(String sendOutRemark) {
        this.sendOutRemark = sendOutRemark;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopNameFrom(String shopNameFrom) {
        this.shopNameFrom = shopNameFrom;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public void setShopNoFrom(String shopNoFrom) {
        this.shopNoFrom = shopNoFrom;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setStockInDate(String stockInDate) {
        this.stockInDate = stockInDate;
    }

    public void setStockInQtys(int stockInQtys) {
        this.stockInQtys = stockInQtys;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * isIsupLoad() and setIsupLoad() are the only accessors for the uploaded flag.
     */
    public boolean isIsupLoad() {
        return isupLoad;
    }

    public void setIsupLoad(boolean isupLoad) {
        this.isupLoad = isupLoad;
    }


    /**
     * Java serialization compares this value when reading an instance back. Changing it makes
     * previously serialized copies of the bean unreadable.
     */
    public static final long serialVersionUID = 2288369185228753818L;


    public boolean isFromPc() {
        return isFromPc;
    }

    public void setFromPc(boolean isFromPc) {
        this.isFromPc = isFromPc;
    }

    /**
     * Lazily replaces a null transferType with 0 and stores it. For example, JSON without a
     * bizType key leaves the field null; the first call returns 0, and from then on the field
     * holds 0. A later save therefore writes 0 instead of null.
     */
    public Integer getTransferType() {
        if (null == transferType) {
            transferType = 0;
        }
        return transferType;
    }

    /**
     * setTransferType accepts null. The next call to getTransferType turns that null into 0.
     */
    public void setTransferType(Integer transferType) {
        this.transferType = transferType;
    }

    public int getCreateType() {
        return createType;
    }

    public void setCreateType(int createType) {
        this.createType = createType;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * Returns null when the OPER_TYPE column is null or was never set.
     */
    public OperTypeEnum getOperTypeEnum() {
        return operTypeEnum;
    }

    public void setOperTypeEnum(OperTypeEnum operTypeEnum) {
        this.operTypeEnum = operTypeEnum;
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

    public int getBuyoutItem() {
        return buyoutItem;
    }

    public void setBuyoutItem(int buyoutItem) {
        this.buyoutItem = buyoutItem;
    }

    public int getItemOrderType() {
        return itemOrderType;
    }

    public void setItemOrderType(int itemOrderType) {
        this.itemOrderType = itemOrderType;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getRecallTargetBillNo() {
        return recallTargetBillNo;
    }

    public void setRecallTargetBillNo(String recallTargetBillNo) {
        this.recallTargetBillNo = recallTargetBillNo;
    }


    /**
     * toString builds the text by plain string concatenation.
     */
    @Override
    public String toString() {
        // The output reads transferType straight from the field, so it shows null until
        // getTransferType has been called. It leaves out suggestFlag, boxNums, brandNo,
        // operTypeEnum, the shipper fields, accountType, backWarehouse, buyoutItem, itemOrderType,
        // isFromPc, recallTargetBillNo and the addresses.
        return "TransferBean [billNo=" + billNo + ", billType=" + billType
                + ", billTypeName=" + billTypeName + ", companyNo=" + companyNo
                + ", companyNoFrom=" + companyNoFrom + ", createTime="
                + createTime + ", createUser=" + createUser
                + ", handOverTime=" + handOverTime + ", handOverUser="
                + handOverUser + ", inAuditTime=" + inAuditTime
                + ", inAuditor=" + inAuditor + ", logisticsMode="
                + logisticsMode + ", logisticsModeName=" + logisticsModeName
                + ", merchandiser=" + merchandiser + ", orderUnitName="
                + orderUnitName + ", orderUnitNameFrom=" + orderUnitNameFrom
                + ", orderUnitNo=" + orderUnitNo + ", orderUnitNoFrom="
                + orderUnitNoFrom + ", outAuditTime=" + outAuditTime
                + ", outAuditor=" + outAuditor + ", refBillNo=" + refBillNo
                + ", refBillType=" + refBillType + ", sendOutDate="
                + sendOutDate + ", sendOutConfirmDate" + sendOutConfirmDate
                + ", sendOutQtys=" + sendOutQtys + ", sendOutRemark="
                + sendOutRemark + ", shopName=" + shopName + ", shopNameFrom="
                + shopNameFrom + ", shopNo=" + shopNo + ", shopNoFrom="
                + shopNoFrom + ", status=" + status + ", statusName="
                + statusName + ", stockInDate=" + stockInDate
                + ", stockInQtys=" + stockInQtys + ", storeName=" + storeName
                + ", storeNameFrom=" + storeNameFrom + ", storeNo=" + storeNo
                + ", storeNoFrom=" + storeNoFrom + ", sysNo=" + sysNo
                + ", transportCompany=" + transportCompany + ", transportNo="
                + transportNo + ", checked=" + checked + ", isupLoad="
                + isupLoad + ", isHandover=" + isHandover + ", transferType="
                + transferType + ", uploading=" + uploading
                + ",createType = " + createType + "]" ;
    }

}
