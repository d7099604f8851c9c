/*
 * Maps one ASN detail row to the bill_asn_detail table through ORMLite, and is also the Gson
 * target for detail rows from the server. It has no setters: both libraries write the private
 * fields by reflection, and callers can only read them back through the getters.
 */
package com.mibedor.bellepos.bean.asnreceipt;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

import java.math.BigDecimal;

/**
 * ASN到货通知单明细(bill_asn_detail), Gson 解析服务器明细.
 */
@DatabaseTable(tableName = BillAsnDetail.TABLE_NAME)
public class BillAsnDetail extends BaseBean {

    /**
     * Fixed so that Java serialization of a stored detail keeps the same version id when fields
     * are added.
     */
    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "bill_asn_detail";

    /**
     * Primary key: ORMLite's create fails on a duplicate id, while createOrUpdate overwrites the
     * existing row. It has no getter, so only the libraries set or read it.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String billNo;
    @DatabaseField
    private String boxNo;
    @DatabaseField
    private String skuNo;
    @DatabaseField
    private String itemNo;
    @DatabaseField
    private String itemCode;
    @DatabaseField
    private String itemName;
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
     * By default ORMLite keeps BigDecimal columns as text, so prices come back with the exact
     * value and scale they were saved with.
     */
    @DatabaseField
    private BigDecimal purchasePrice;
    @DatabaseField
    private BigDecimal cost;
    @DatabaseField
    private BigDecimal tagPrice;
    /**
     * Boxed, so a missing JSON field or a null column stays null, and unboxing it in arithmetic
     * throws NullPointerException.
     */
    @DatabaseField
    private Integer sendOutQty;
    @DatabaseField
    private Integer receiptQty;

    public String getBoxNo() {
        return boxNo;
    }

    public String getSkuNo() {
        return skuNo;
    }

    public String getItemNo() {
        return itemNo;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getColorNo() {
        return colorNo;
    }

    public String getColorName() {
        return colorName;
    }

    public String getBrandNo() {
        return brandNo;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCategoryNo() {
        return categoryNo;
    }

    public String getSizeNo() {
        return sizeNo;
    }

    public String getSizeKind() {
        return sizeKind;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public BigDecimal getTagPrice() {
        return tagPrice;
    }

    public Integer getSendOutQty() {
        return sendOutQty;
    }

    public Integer getReceiptQty() {
        return receiptQty;
    }
}
