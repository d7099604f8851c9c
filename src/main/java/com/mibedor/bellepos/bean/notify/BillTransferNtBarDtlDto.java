/*
 * Stores, as an ORMLite entity, a copy of one notice detail line in the per-box table. A caller
 * assigns the row key, the source line id and the owning notice, copies the remaining columns
 * through the setters, then saves the object. When a row is read back, foreignAutoRefresh runs an
 * extra query to load the whole notice behind the billNo column. Every field has a setter, but
 * getters cover only these fields: the source id, order unit number, box, goods, size, colour,
 * brand, quantities, diff reason, status and plate code.
 */
package com.mibedor.bellepos.bean.notify;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

/**
 * 按条码(箱)的通知单扫描明细(notify_info_detail_bar). Each row copies a BillTransferNtDtlDto line;
 * ids holds the id of that source line, id is the row's own UUID.
 */
@DatabaseTable(tableName = BillTransferNtBarDtlDto.TABLE_NAME)
public class BillTransferNtBarDtlDto extends BaseBean {

    /**
     * Fixed version number, so Java serialization keeps accepting streams written by builds whose
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "notify_info_detail_bar";

    /**
     * Column name of boxSeq; it differs from the field name, so query-builder calls and raw SQL
     * must use this constant. It has the same value as BillTransferNtDtlDto.BOX_SEQ, so both
     * tables name the column alike.
     */
    public static final String BOX_SEQ = "BOX_SEQ";

    /**
     * Primary key assigned by the caller, not generated (id = true, not generatedId), so setId
     * must run before the row is created, and creating a second row with the same value fails.
     */
    @DatabaseField(id = true)
    private String id;

    /** 来源通知单明细的id */
    @DatabaseField
    private String ids;

    /** 所属通知单, 列 billNo */
    @DatabaseField(columnName = "billNo", foreign = true, foreignAutoRefresh = true)
    private NotifyBean notifyBean;

    /**
     * Integer rather than int, so the column can hold NULL and a missing value stays null instead
     * of 0.
     */
    @DatabaseField
    private Integer billType;
    @DatabaseField
    private String billTypeName;
    @DatabaseField
    private String shopNo;
    @DatabaseField
    private String shopName;
    /**
     * Each From column is stored separately from its unsuffixed counterpart; setting one never
     * fills the other.
     */
    @DatabaseField
    private String shopNoFrom;
    @DatabaseField
    private String shopNameFrom;
    @DatabaseField
    private String storeNo;
    @DatabaseField
    private String storeName;
    @DatabaseField
    private String storeNoFrom;
    @DatabaseField
    private String storeNameFrom;
    @DatabaseField
    private String orderUnitNo;
    @DatabaseField
    private String orderUnitName;
    @DatabaseField
    private String orderUnitNoFrom;
    @DatabaseField
    private String orderUnitNameFrom;
    @DatabaseField
    private String boxNo;
    /**
     * Stored under BOX_SEQ; being an Integer, it may come back null.
     */
    @DatabaseField(columnName = BOX_SEQ)
    private Integer boxSeq;
    @DatabaseField
    private String itemNo;
    @DatabaseField
    private String itemCode;
    @DatabaseField
    private String itemName;
    @DatabaseField
    private String sizeNo;
    @DatabaseField
    private String sizeKind;
    /**
     * Kept as free text; this class neither parses nor checks its content.
     */
    @DatabaseField
    private String sizeNoQtys;
    @DatabaseField
    private String skuNo;
    @DatabaseField
    private String colorNo;
    @DatabaseField
    private String colorName;
    @DatabaseField
    private String brandNo;
    @DatabaseField
    private String brandName;
    @DatabaseField
    private String categoryNo;
    /**
     * qty, sendQty and waitQty are Integer and may be null, so unboxing them in int arithmetic
     * throws NullPointerException.
     */
    @DatabaseField
    private Integer qty;
    @DatabaseField
    private Integer sendQty;
    @DatabaseField
    private Integer waitQty;
    /**
     * waitQtys and diffQty are primitive ints: they default to 0 and cannot store NULL, so an
     * unset value reads the same as zero.
     */
    @DatabaseField
    private int waitQtys;
    @DatabaseField
    private int diffQty;
    @DatabaseField
    private String diffReason;
    @DatabaseField
    private String reason;
    @DatabaseField
    private String remark;
    /**
     * Primitive int, 0 when never set; statusName is a separate column and is not derived from it.
     */
    @DatabaseField
    private int status;
    @DatabaseField
    private String statusName;
    /**
     * cost, discount and quotePrice are floats, so values like 0.1 are stored approximately and
     * sums of them carry rounding error.
     */
    @DatabaseField
    private float cost;
    @DatabaseField
    private float discount;
    @DatabaseField
    private float quotePrice;
    @DatabaseField
    private int invQty;
    @DatabaseField
    private int shortInvQty;
    @DatabaseField
    private int seqId;
    @DatabaseField
    private String plateCode;

    public void setId(String id) {
        this.id = id;
    }

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    /**
     * Saving this row writes only the notice's id into billNo and does not save the notice itself;
     * the read-side refresh fills the notice's other fields only if that id exists in its table.
     */
    public void setNotifyBean(NotifyBean notifyBean) {
        this.notifyBean = notifyBean;
    }

    public void setBillType(Integer billType) {
        this.billType = billType;
    }

    public void setBillTypeName(String billTypeName) {
        this.billTypeName = billTypeName;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setShopNoFrom(String shopNoFrom) {
        this.shopNoFrom = shopNoFrom;
    }

    public void setShopNameFrom(String shopNameFrom) {
        this.shopNameFrom = shopNameFrom;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStoreNoFrom(String storeNoFrom) {
        this.storeNoFrom = storeNoFrom;
    }

    public void setStoreNameFrom(String storeNameFrom) {
        this.storeNameFrom = storeNameFrom;
    }

    public String getOrderUnitNo() {
        return orderUnitNo;
    }

    public void setOrderUnitNo(String orderUnitNo) {
        this.orderUnitNo = orderUnitNo;
    }

    public void setOrderUnitName(String orderUnitName) {
        this.orderUnitName = orderUnitName;
    }

    public void setOrderUnitNoFrom(String orderUnitNoFrom) {
        this.orderUnitNoFrom = orderUnitNoFrom;
    }

    public void setOrderUnitNameFrom(String orderUnitNameFrom) {
        this.orderUnitNameFrom = orderUnitNameFrom;
    }

    public String getBoxNo() {
        return boxNo;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    /**
     * May return null for a row saved without a box sequence.
     */
    public Integer getBoxSeq() {
        return boxSeq;
    }

    public void setBoxSeq(Integer boxSeq) {
        this.boxSeq = boxSeq;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getSizeNo() {
        return sizeNo;
    }

    public void setSizeNo(String sizeNo) {
        this.sizeNo = sizeNo;
    }

    public String getSizeKind() {
        return sizeKind;
    }

    public void setSizeKind(String sizeKind) {
        this.sizeKind = sizeKind;
    }

    public void setSizeNoQtys(String sizeNoQtys) {
        this.sizeNoQtys = sizeNoQtys;
    }

    public String getSkuNo() {
        return skuNo;
    }

    public void setSkuNo(String skuNo) {
        this.skuNo = skuNo;
    }

    public String getColorNo() {
        return colorNo;
    }

    public void setColorNo(String colorNo) {
        this.colorNo = colorNo;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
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

    public String getCategoryNo() {
        return categoryNo;
    }

    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    /**
     * Returns null when no quantity was set; check before unboxing.
     */
    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public Integer getSendQty() {
        return sendQty;
    }

    public void setSendQty(Integer sendQty) {
        this.sendQty = sendQty;
    }

    public Integer getWaitQty() {
        return waitQty;
    }

    public void setWaitQty(Integer waitQty) {
        this.waitQty = waitQty;
    }

    public void setWaitQtys(int waitQtys) {
        this.waitQtys = waitQtys;
    }

    public void setDiffQty(int diffQty) {
        this.diffQty = diffQty;
    }

    public String getDiffReason() {
        return diffReason;
    }

    public void setDiffReason(String diffReason) {
        this.diffReason = diffReason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Returns 0 for a row whose status was never set.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public void setQuotePrice(float quotePrice) {
        this.quotePrice = quotePrice;
    }

    public void setInvQty(int invQty) {
        this.invQty = invQty;
    }

    public void setShortInvQty(int shortInvQty) {
        this.shortInvQty = shortInvQty;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public String getPlateCode() {
        return plateCode;
    }

    public void setPlateCode(String plateCode) {
        this.plateCode = plateCode;
    }
}
