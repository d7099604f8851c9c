/*
 * Maps one arrival notice header both to the bill_asn table and to the server's reply. The bill
 * number is the primary key, so the table holds at most one header per bill. Most fields are
 * private with accessors. billNo, status, isupLoad, sendOutDate and sum are public and can also be
 * written directly, bypassing the setters, and sum has no setter at all. Fields such as
 * contractNo, invoiceNo, orderNo and sysNo have only getters, so only parsing or the ORM fills
 * them.
 */
package com.mibedor.bellepos.bean.asnreceipt;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

/**
 * ASN到货通知单(bill_asn). Gson 解析服务器单头, 字段名即 JSON 键; isupLoad 为本地上传标记.
 */
@DatabaseTable(tableName = BillAsn.TABLE_NAME)
public class BillAsn extends BaseBean {

    /**
     * A fixed value keeps Java serialization of this bean compatible across builds, as long as the
     * fields change compatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public so other code can name the table without repeating the string; the annotation above
     * uses the same constant.
     */
    public static final String TABLE_NAME = "bill_asn";

    /**
     * Primary key and reply key in one; two headers with the same number share a single row.
     */
    @DatabaseField(id = true)
    public String billNo;
    @DatabaseField
    private int billType;
    /**
     * Public and persisted; a change through setStatus or by direct assignment reaches the column
     * on the next save.
     */
    @DatabaseField
    public int status;
    @DatabaseField
    private int confirmFlag;
    /**
     * Stored with the header; a freshly parsed bill holds false here unless the reply carries this
     * key.
     */
    @DatabaseField
    public boolean isupLoad;
    @DatabaseField
    private String supplierNo;
    @DatabaseField
    private String supplierName;
    @DatabaseField
    private String storeNo;
    @DatabaseField
    private String storeName;
    @DatabaseField
    private String companyNo;
    @DatabaseField
    public String sendOutDate;
    @DatabaseField
    private String auditor;
    @DatabaseField
    private String auditTime;
    @DatabaseField
    private String updateTime;
    @DatabaseField
    private String createTime;
    @DatabaseField
    private String createUser;
    @DatabaseField
    private String orderUnitName;
    @DatabaseField
    private String orderUnitNo;
    @DatabaseField
    private String contractNo;
    @DatabaseField
    private String invoiceNo;
    @DatabaseField
    private String orderNo;
    @DatabaseField
    private String sysNo;
    /**
     * Integer, unlike the int billType, so an absent value stays null instead of becoming 0.
     */
    @DatabaseField
    private Integer bizType;
    /**
     * Public int with no setter; it is written directly or by parsing and read through getSum.
     */
    @DatabaseField
    public int sum;

    /**
     * Getter for isupLoad, named after the field rather than in the isIsupLoad form, so look for
     * isupLoad() when reading the flag.
     */
    public boolean isupLoad() {
        return isupLoad;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * confirmFlag has a setter but no getter in this class.
     */
    public void setConfirmFlag(int confirmFlag) {
        this.confirmFlag = confirmFlag;
    }

    public void setIsupLoad(boolean isupLoad) {
        this.isupLoad = isupLoad;
    }

    public String getSupplierNo() {
        return supplierNo;
    }

    public void setSupplierNo(String supplierNo) {
        this.supplierNo = supplierNo;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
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

    public String getCompanyNo() {
        return companyNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public String getSendOutDate() {
        return sendOutDate;
    }

    public void setSendOutDate(String sendOutDate) {
        this.sendOutDate = sendOutDate;
    }

    public String getAuditor() {
        return auditor;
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getOrderUnitName() {
        return orderUnitName;
    }

    public void setOrderUnitName(String orderUnitName) {
        this.orderUnitName = orderUnitName;
    }

    public String getOrderUnitNo() {
        return orderUnitNo;
    }

    public void setOrderUnitNo(String orderUnitNo) {
        this.orderUnitNo = orderUnitNo;
    }

    public String getContractNo() {
        return contractNo;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getSysNo() {
        return sysNo;
    }

    public Integer getBizType() {
        return bizType;
    }

    public int getSum() {
        return sum;
    }
}
