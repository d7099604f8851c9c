/*
 * Holds one notice bill as an ORMLite row in notify_list: its type and status, the target store
 * and shop, the source store and shop, notice/sent/difference quantity totals and transfer
 * details. The row is keyed by billNo, and its detail lines come from a foreign collection of
 * BillTransferNtDtlDto rows. Most accessors plainly read and write fields. getTransferType is the
 * exception: it replaces a null with 0 and keeps that value, which changes what a later save
 * writes. The public constants name the columns for the annotations and for callers' queries.
 */
package com.mibedor.bellepos.bean.notify;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

import java.util.Collection;

@DatabaseTable(tableName = NotifyBean.TABLENAME)
public class NotifyBean extends BaseBean {

    /**
     * Fixed serial ID, so serialized beans stay readable after compatible field changes.
     */
    private static final long serialVersionUID = -8163431781660791327L;

    public static final String TABLENAME = "notify_list";

    /* 配货通知按钮状态 是否已收货 0 未收货,1已收货 */
    public static final Integer STATUS_NO = 0;
    /**
     * These are boxed Integer constants, so compare them with a status using equals rather than
     * ==.
     */
    public static final Integer STATUS_YES = 1;

    public static final String ID = "id";

    /** 单据号 */
    public static final String BILLNO = "billNo";

    /** 单据类型 */
    public static final String BILLTYPE = "billType";

    /** 单据状态 1：新件 2：已收货 3：已取消 4：待审核 5：审核不通过 6：申请取消 7：部分收货 */
    public static final String STATUS = "status";

    /** 单据状态 */
    public static final String STATUSNAME = "statusName";

    /** 子批次号 */
    public static final String SYSNO = "sysNo";
    /** 到货日期 */
    public static final String NOTICEDATE = "noticeDate";
    /** 物流方式 */
    public static final String LOGISTICSMODE = "logisticsMode";
    /** 订货员 */
    public static final String MERCHANDISER = "merchandiser";
    /** 创建者 */
    public static final String CREATEUSER = "createUser";
    /** 创建时间 */
    public static final String CREATETIME = "createTime";
    /** 审核者 */
    public static final String AUDITOR = "auditor";
    /** 审核时间 */
    public static final String AUDITTIME = "auditTime";

    /** 备注 */
    public static final String REMARK = "remark";

    /** 仓库编码 */
    public static final String STORENO = "storeNo";

    /** 仓库名称 */
    public static final String STORENAME = "storeName";

    /** 店铺编号 */
    public static final String SHOPNO = "shopNo";

    /** 店铺名称 */
    public static final String SHOPNAME = "shopName";

    /** 调拨方仓库编号 */
    public static final String STORENOFROM = "storeNoFrom";

    /** 调出仓库 */
    public static final String STORENAMEFROM = "storeNameFrom";

    /** 调拨方店铺编码 */
    public static final String SHOPNOFROM = "shopNoFrom";

    /** 调出店铺 */
    public static final String SHOPNAMEFROM = "shopNameFrom";

    public static final String NOTICEQTYS = "noticeQtys";

    public static final String SENDQTYS = "sendQtys";

    public static final String DIFFQTYS = "diffQtys";

    public static final String TRANSFER_TYPE = "transferType";

    public static final String TRANSFER_TYPE_NAME = "transferTypeName";

    public static final String ITEM_ORDER_TYPE = "itemOrderType";

    public static final String BUYOUT_ITEM = "buyoutItem";

    public static final String RECALL_TARGET_BILLNO = "recallTargetBillNo";

    /**
     * The id column is not the primary key here: billNo is. Rows can share or leave out an id, and
     * lookups by key use billNo.
     */
    @DatabaseField(columnName = ID)
    private String id;

    /**
     * billNo is the primary key, so createOrUpdate on a bean with an existing billNo overwrites
     * that row instead of adding one.
     */
    @DatabaseField(columnName = BILLNO, id = true)
    private String billNo;

    @DatabaseField(columnName = BILLTYPE)
    private Integer billType;

    @DatabaseField(columnName = STATUS)
    private Integer status;

    @DatabaseField(columnName = STATUSNAME)
    private String statusName;

    @DatabaseField(columnName = SYSNO)
    private String sysNo;

    /**
     * Primitive long, so a bill with no notice date holds 0, not null; the same applies to
     * auditTime below.
     */
    @DatabaseField(columnName = NOTICEDATE)
    private long noticeDate;

    /**
     * Primitive int, so an unset logistics mode reads as 0.
     */
    @DatabaseField(columnName = LOGISTICSMODE)
    private int logisticsMode;
    // 订货员
    @DatabaseField(columnName = MERCHANDISER)
    private String merchandiser;

    @DatabaseField(columnName = CREATEUSER)
    private String createUser;

    @DatabaseField(columnName = CREATETIME)
    private Long createTime;

    @DatabaseField(columnName = AUDITOR)
    private String auditor;

    @DatabaseField(columnName = AUDITTIME)
    private long auditTime;

    @DatabaseField(columnName = REMARK)
    private String remark;

    @DatabaseField(columnName = STORENO)
    private String storeNo;

    @DatabaseField(columnName = STORENAME)
    private String storeName;

    @DatabaseField(columnName = SHOPNO)
    private String shopNo;

    @DatabaseField(columnName = SHOPNAME)
    private String shopName;

    @DatabaseField(columnName = STORENOFROM)
    private String storeNoFrom;

    @DatabaseField(columnName = STORENAMEFROM)
    private String storeNameFrom;

    @DatabaseField(columnName = SHOPNOFROM)
    private String shopNoFrom;

    @DatabaseField(columnName = SHOPNAMEFROM)
    private String shopNameFrom;

    /**
     * These three totals are nullable and are not computed from each other here; whatever the
     * caller sets for sent and difference quantities is stored as given.
     */
    @DatabaseField(columnName = NOTICEQTYS)
    private Integer noticeQtys;

    @DatabaseField(columnName = SENDQTYS)
    private Integer sendQtys;

    @DatabaseField(columnName = DIFFQTYS)
    private Integer diffQtys;

    /** 调拨方式(与后台保持一致)(0-正常,2-紧急,3-总部调整,4-内部调整) 默认：0-正常 */
    @DatabaseField(columnName = TRANSFER_TYPE)
    private Integer transferType;

    @DatabaseField(columnName = TRANSFER_TYPE_NAME)
    private String transferTypeName;

    /** 下货单类型(0-正常下货单, 1-买断下货单,3-换货下货单) */
    @DatabaseField(columnName = ITEM_ORDER_TYPE)
    private int itemOrderType;

    /** 是否是买断货品(-1:表示不是买断货品，0：表示买断货品) */
    @DatabaseField(columnName = BUYOUT_ITEM)
    private int buyoutItem;

    /** 换货下货单的下货单号 */
    @DatabaseField(columnName = RECALL_TARGET_BILLNO)
    private String recallTargetBillNo;

    /**
     * ORMLite fills this with the BillTransferNtDtlDto rows whose foreign field points at this
     * bill. It is lazy by default, so iterating it runs a query through the DAO connection that
     * loaded this bean.
     */
    @ForeignCollectionField
    private Collection<BillTransferNtDtlDto> notifyInfoDetails;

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

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getSysNo() {
        return sysNo;
    }

    public void setSysNo(String sysNo) {
        this.sysNo = sysNo;
    }

    public long getNoticeDate() {
        return noticeDate;
    }

    public void setNoticeDate(long noticeDate) {
        this.noticeDate = noticeDate;
    }

    public int getLogisticsMode() {
        return logisticsMode;
    }

    public void setLogisticsMode(int logisticsMode) {
        this.logisticsMode = logisticsMode;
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

    public long getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(long auditTime) {
        this.auditTime = auditTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStoreNo() {
        return storeNo;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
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

    public String getStoreNoFrom() {
        return storeNoFrom;
    }

    public void setStoreNoFrom(String storeNoFrom) {
        this.storeNoFrom = storeNoFrom;
    }

    public String getStoreNameFrom() {
        return storeNameFrom;
    }

    public void setStoreNameFrom(String storeNameFrom) {
        this.storeNameFrom = storeNameFrom;
    }

    public String getShopNoFrom() {
        return shopNoFrom;
    }

    public void setShopNoFrom(String shopNoFrom) {
        this.shopNoFrom = shopNoFrom;
    }

    public String getShopNameFrom() {
        return shopNameFrom;
    }

    public void setShopNameFrom(String shopNameFrom) {
        this.shopNameFrom = shopNameFrom;
    }

    public Integer getNoticeQtys() {
        return noticeQtys;
    }

    public void setNoticeQtys(Integer noticeQtys) {
        this.noticeQtys = noticeQtys;
    }

    public Integer getSendQtys() {
        return sendQtys;
    }

    public void setSendQtys(Integer sendQtys) {
        this.sendQtys = sendQtys;
    }

    public Integer getDiffQtys() {
        return diffQtys;
    }

    public void setDiffQtys(Integer diffQtys) {
        this.diffQtys = diffQtys;
    }

    /**
     * Replaces a null transferType with 0 (normal) and stores it in the field. For example, a bean
     * loaded with a null column returns 0 here, and a later update then writes 0 to the column,
     * not null.
     */
    public Integer getTransferType() {
        if (this.transferType == null) {
            this.transferType = 0;
        }
        return transferType;
    }

    public void setTransferType(Integer transferType) {
        this.transferType = transferType;
    }

    public String getTransferTypeName() {
        return transferTypeName;
    }

    public void setTransferTypeName(String transferTypeName) {
        this.transferTypeName = transferTypeName;
    }

    public int getItemOrderType() {
        return itemOrderType;
    }

    public void setItemOrderType(int itemOrderType) {
        this.itemOrderType = itemOrderType;
    }

    public int getBuyoutItem() {
        return buyoutItem;
    }

    public void setBuyoutItem(int buyoutItem) {
        this.buyoutItem = buyoutItem;
    }

    public String getRecallTargetBillNo() {
        return recallTargetBillNo;
    }

    public void setRecallTargetBillNo(String recallTargetBillNo) {
        this.recallTargetBillNo = recallTargetBillNo;
    }

    /**
     * Returns the same collection instance the bean holds, so changes to it act on this bean's
     * details.
     */
    public Collection<BillTransferNtDtlDto> getNotifyInfoDetails() {
        return notifyInfoDetails;
    }

    /**
     * Replaces the collection reference only; ORMLite does not insert the elements of a collection
     * set here when the bean is created, so detail rows are saved through their own DAO.
     */
    public void setNotifyInfoDetails(Collection<BillTransferNtDtlDto> notifyInfoDetails) {
        this.notifyInfoDetails = notifyInfoDetails;
    }

    @Override
    public String toString() {
        // Reads transferType directly rather than through its getter, so an unset value prints as
        // null rather than 0. Leaves out itemOrderType, buyoutItem, recallTargetBillNo and the
        // detail collection.
        return "NotifyBean [id=" + id + ", billNo=" + billNo + ", billType=" + billType + ", status=" + status
            + ", statusName=" + statusName + ", sysNo=" + sysNo + ", noticeDate=" + noticeDate + ", logisticsMode="
            + logisticsMode + ", merchandiser=" + merchandiser + ", createUser=" + createUser + ", createTime="
            + createTime + ", auditor=" + auditor + ", auditTime=" + auditTime + ", remark=" + remark
            + ", storeNo=" + storeNo + ", storeName=" + storeName + ", shopNo=" + shopNo + ", shopName=" + shopName
            + ", storeNoFrom=" + storeNoFrom + ", storeNameFrom=" + storeNameFrom + ", shopNoFrom=" + shopNoFrom
            + ", shopNameFrom=" + shopNameFrom + ", noticeQtys=" + noticeQtys + ", sendQtys=" + sendQtys
            + ", diffQtys=" + diffQtys + ", transferType=" + transferType + ", transferTypeName=" + transferTypeName
            + "]";
    }

}
