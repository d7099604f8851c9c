/*
 * Holds one receipt line, stored by ORMLite in bill_receipt_detail, with the same item columns as
 * an ASN detail line plus four quantity counters. The counters are plain boxed fields and nothing
 * here derives one from another, so whatever code fills a line must set each one itself. Several
 * fields are public and may be written directly as well as through the setters.
 */
package com.mibedor.bellepos.bean.asnreceipt;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

import java.math.BigDecimal;

/**
 * 收货单明细(bill_receipt_detail): asnQty 发货数, stockInQty 本次收货数, receiptQty 已收数, willReceiptQty 差异数.
 */
@DatabaseTable(tableName = BillReceiptDetail.TABLE_NAME)
public class BillReceiptDetail extends BaseBean {

    /**
     * Fixed version id for Java serialization of a line.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "bill_receipt_detail";

    /**
     * Primary key set by the caller: createOrUpdate with an existing id overwrites that row, and
     * create fails.
     */
    @DatabaseField(id = true)
    public String id;
    /**
     * The only link to a header row. There is no ORMLite foreign field, so lines relate to a bill
     * only through equal billNo values.
     */
    @DatabaseField
    public String billNo;
    @DatabaseField
    private String boxNo;
    @DatabaseField
    private String skuNo;
    @DatabaseField
    private String itemNo;
    @DatabaseField
    public String itemCode;
    @DatabaseField
    public String itemName;
    @DatabaseField
    private String barcode;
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
    @DatabaseField
    private String sizeNo;
    @DatabaseField
    private String sizeKind;
    /**
     * Stored as text by ORMLite's default BigDecimal mapping, which keeps the exact decimal value.
     */
    @DatabaseField
    private BigDecimal purchasePrice;
    @DatabaseField
    private BigDecimal cost;
    @DatabaseField
    private BigDecimal tagPrice;
    /**
     * All four quantities are boxed Integer, so an unset one is null; adding or comparing them
     * without a null check throws NullPointerException on unboxing.
     */
    @DatabaseField
    public Integer asnQty;
    @DatabaseField
    public Integer stockInQty;
    @DatabaseField
    public Integer receiptQty;
    @DatabaseField
    public Integer willReceiptQty;

    public void setId(String id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBoxNo() {
        return boxNo;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public void setSkuNo(String skuNo) {
        this.skuNo = skuNo;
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

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setColorNo(String colorNo) {
        this.colorNo = colorNo;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setBrandNo(String brandNo) {
        this.brandNo = brandNo;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    public String getSizeNo() {
        return sizeNo;
    }

    public void setSizeNo(String sizeNo) {
        this.sizeNo = sizeNo;
    }

    public void setSizeKind(String sizeKind) {
        this.sizeKind = sizeKind;
    }

    public void setPurchasePrice(BigDecimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public void setTagPrice(BigDecimal tagPrice) {
        this.tagPrice = tagPrice;
    }

    public Integer getAsnQty() {
        return asnQty;
    }

    public void setAsnQty(Integer asnQty) {
        this.asnQty = asnQty;
    }

    public Integer getStockInQty() {
        return stockInQty;
    }

    public void setStockInQty(Integer stockInQty) {
        this.stockInQty = stockInQty;
    }

    public Integer getReceiptQty() {
        return receiptQty;
    }

    public void setReceiptQty(Integer receiptQty) {
        this.receiptQty = receiptQty;
    }

    public Integer getWillReceiptQty() {
        return willReceiptQty;
    }

    /**
     * Stores the value as given; no check ties it to asnQty or receiptQty.
     */
    public void setWillReceiptQty(Integer willReceiptQty) {
        this.willReceiptQty = willReceiptQty;
    }
}
