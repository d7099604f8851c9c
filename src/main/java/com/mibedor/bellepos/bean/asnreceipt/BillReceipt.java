/*
 * Holds one receipt header, persisted by ORMLite in bill_receipt and turned into JSON by Gson for
 * upload. Gson writes every non-transient field whatever its visibility, so the local isupLoad
 * flag and the fields that have only setters are part of the upload too. Four fields are public
 * and can be changed directly, skipping the setters. The rest are reached through accessors, and
 * many have only a setter because the libraries read them by reflection.
 */
package com.mibedor.bellepos.bean.asnreceipt;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

/**
 * 收货单(bill_receipt), refBillNo 为所收的ASN单号; 上传时整单 Gson 序列化.
 */
@DatabaseTable(tableName = BillReceipt.TABLE_NAME)
public class BillReceipt extends BaseBean {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "bill_receipt";

    /**
     * Primary key supplied by the caller through setId, since the field has no generation option.
     * Saving two headers with the same id through create fails, while createOrUpdate replaces the
     * row.
     */
    @DatabaseField(id = true)
    private String id;
    /**
     * Public, so code may set billNo and refBillNo directly or through their setters; both paths
     * write the same field.
     */
    @DatabaseField
    public String billNo;
    /**
     * Primitive int fields read 0 from a missing JSON field or a null column, so here 0 cannot be
     * told apart from an unset value.
     */
    @DatabaseField
    private int billType;
    @DatabaseField
    public String refBillNo;
    @DatabaseField
    private int refBillType;
    @DatabaseField
    private String refBillStatus;
    @DatabaseField
    private int status;
    @DatabaseField
    private String storeNo;
    @DatabaseField
    private String storeName;
    /**
     * Dates and times are kept as plain strings, so their format is whatever the caller stores,
     * and any ordering on them is textual.
     */
    @DatabaseField
    private String sendOutDate;
    @DatabaseField
    private String stockInDate;
    @DatabaseField
    private String createTime;
    @DatabaseField
    private String createUser;
    @DatabaseField
    private String auditor;
    @DatabaseField
    private String auditTime;
    @DatabaseField
    private String updateTime;
    @DatabaseField
    private String merchandiser;
    @DatabaseField
    private String contractNo;
    @DatabaseField
    private String invoiceNo;
    @DatabaseField
    private String orderNo;
    @DatabaseField
    private String sysNo;
    /**
     * bizType is a boxed Integer, unlike the int type codes above, so its setter accepts null.
     */
    @DatabaseField
    private Integer bizType;
    @DatabaseField
    private String orderUnitNo;
    @DatabaseField
    private String orderUnitName;
    @DatabaseField
    private String companyNo;
    @DatabaseField
    private String supplierNo;
    @DatabaseField
    private String supplierName;
    /**
     * Boxed Integer, unlike the int counters, so it may be null before a total is set; check it
     * before unboxing.
     */
    @DatabaseField
    private Integer sum;
    @DatabaseField
    public int confirmFlag;
    @DatabaseField
    private int partialOrOver;
    /**
     * A new object starts with false, and setIsupLoad and direct assignment both write this same
     * stored value.
     */
    @DatabaseField
    public boolean isupLoad;

    public void setId(String id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public String getRefBillNo() {
        return refBillNo;
    }

    public void setRefBillNo(String refBillNo) {
        this.refBillNo = refBillNo;
    }

    public void setRefBillType(int refBillType) {
        this.refBillType = refBillType;
    }

    public void setRefBillStatus(String refBillStatus) {
        this.refBillStatus = refBillStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getSendOutDate() {
        return sendOutDate;
    }

    public void setSendOutDate(String sendOutDate) {
        this.sendOutDate = sendOutDate;
    }

    public void setStockInDate(String stockInDate) {
        this.stockInDate = stockInDate;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setMerchandiser(String merchandiser) {
        this.merchandiser = merchandiser;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setSysNo(String sysNo) {
        this.sysNo = sysNo;
    }

    public void setBizType(Integer bizType) {
        this.bizType = bizType;
    }

    public void setOrderUnitNo(String orderUnitNo) {
        this.orderUnitNo = orderUnitNo;
    }

    public void setOrderUnitName(String orderUnitName) {
        this.orderUnitName = orderUnitName;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public void setSupplierNo(String supplierNo) {
        this.supplierNo = supplierNo;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public Integer getSum() {
        return sum;
    }

    public void setSum(Integer sum) {
        this.sum = sum;
    }

    public void setConfirmFlag(int confirmFlag) {
        this.confirmFlag = confirmFlag;
    }

    public void setPartialOrOver(int partialOrOver) {
        this.partialOrOver = partialOrOver;
    }

    public void setIsupLoad(boolean isupLoad) {
        this.isupLoad = isupLoad;
    }
}
