/*
 * Holds one flat transfer line: item number, name and code, brand, box, size kind and size, an int
 * send-out quantity and a free-form sizeData string. It has no ORMLite annotations, so it lives
 * only in memory and maps to no table. equals and hashCode compare the same eight fields with
 * null-safe checks, so equal lines collapse to one entry in hash-based sets and maps. itemCode is
 * stored and exposed, but it plays no part in equality, hashing or toString.
 */
package com.mibedor.bellepos.bean.transfer;

import com.mibedor.bellepos.bean.BaseBean;

public class TransferHorizontalPrintBean extends BaseBean {

    /**
     * These String keys spell the property names, for example SENDOUTQTYNUMS matches
     * sendOutQtyNums. They are tied to no database column, since the class carries no mapping
     * annotations.
     */
    public static final String ITEMNO = "itemNo";
    public static final String ITEMNAME = "itemName";
    public static final String ITEMCODE = "itemCode";
    public static final String BRANDNAME = "brandName";
    public static final String BOXNO = "boxNo";
    public static final String SIZEKIND = "sizeKind";
    public static final String SIZENO = "sizeNo";
    public static final String SENDOUTQTYNUMS = "sendOutQtyNums";

    private String itemNo;//货号       
    private String brandName;//品牌名称
    private String itemName;//商品名称;
    private String itemCode;//条码
    private String boxNo;//箱号
    /**
     * The field is spelled SizeKind with a capital S, while its accessors are getSizeKind and
     * setSizeKind. Bean introspection therefore reports the property as sizeKind, but code that
     * reads fields by reflection sees SizeKind.
     */
    private String SizeKind;//码类
    private String sizeNo;//尺码编码
    private int sendOutQtyNums;//调拨数量
    /**
     * No constant names this field, and this class sets no format for its content. It still counts
     * toward equals and hashCode.
     */
    private String sizeData;

    @Override
    public String toString() {
        // itemCode is left out, so two beans that differ only in item code print identically.
        return "TransferHorizontalPrintBean [itemNo=" + itemNo + ", itemName=" + itemName + ", brandName=" + brandName
                + ", boxNo=" + boxNo + ", SizeKind=" + SizeKind + ", sizeNo=" + sizeNo + ", sendOutQtyNums="
                + sendOutQtyNums + ", sizeData=" + sizeData + "]";
    }

    @Override
    public int hashCode() {
        // Folds the eight fields in a fixed order with multiplier 31, counting null as 0. int
        // overflow wraps silently. With every String null and sendOutQtyNums 0, the result is 31^8
        // = 852891037441 truncated to int, which is -1807454463.
        int PRIME = 31;
        int result = 1;
        result = PRIME * result + (this.SizeKind == null ? 0 : this.SizeKind.hashCode());
        result = PRIME * result + (this.boxNo == null ? 0 : this.boxNo.hashCode());
        result = PRIME * result + (this.brandName == null ? 0 : this.brandName.hashCode());
        result = PRIME * result + (this.itemName == null ? 0 : this.itemName.hashCode());
        result = PRIME * result + (this.itemNo == null ? 0 : this.itemNo.hashCode());
        result = PRIME * result + this.sendOutQtyNums;
        result = PRIME * result + (this.sizeData == null ? 0 : this.sizeData.hashCode());
        result = PRIME * result + (this.sizeNo == null ? 0 : this.sizeNo.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Checks the same fields as hashCode, so equal beans always hash alike. The getClass
        // comparison means a subclass instance never equals an instance of this class, even when
        // all fields match.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TransferHorizontalPrintBean other = (TransferHorizontalPrintBean) obj;
        if (this.SizeKind == null) {
            if (other.SizeKind != null)
                return false;
        } else if (!this.SizeKind.equals(other.SizeKind))
            return false;
        if (this.boxNo == null) {
            if (other.boxNo != null)
                return false;
        } else if (!this.boxNo.equals(other.boxNo))
            return false;
        if (this.brandName == null) {
            if (other.brandName != null)
                return false;
        } else if (!this.brandName.equals(other.brandName))
            return false;
        if (this.itemName == null) {
            if (other.itemName != null)
                return false;
        } else if (!this.itemName.equals(other.itemName))
            return false;
        if (this.itemNo == null) {
            if (other.itemNo != null)
                return false;
        } else if (!this.itemNo.equals(other.itemNo))
            return false;
        // The quantity is compared by value, so lines matching on every String field but differing
        // in count are unequal.
        if (this.sendOutQtyNums != other.sendOutQtyNums)
            return false;
        if (this.sizeData == null) {
            if (other.sizeData != null)
                return false;
        } else if (!this.sizeData.equals(other.sizeData))
            return false;
        if (this.sizeNo == null) {
            if (other.sizeNo != null)
                return false;
        } else if (!this.sizeNo.equals(other.sizeNo))
            return false;
        return true;
    }

    public String getSizeData() {
        return this.sizeData;
    }

    public void setSizeData(String sizeData) {
        this.sizeData = sizeData;
    }

    public String getItemNo() {
        return this.itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getBrandName() {
        return this.brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBoxNo() {
        return this.boxNo;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public String getSizeKind() {
        return this.SizeKind;
    }

    public void setSizeKind(String sizeKind) {
        this.SizeKind = sizeKind;
    }

    public String getSizeNo() {
        return this.sizeNo;
    }

    public void setSizeNo(String sizeNo) {
        this.sizeNo = sizeNo;
    }

    public int getSendOutQtyNums() {
        return this.sendOutQtyNums;
    }

    public void setSendOutQtyNums(int sendOutQtyNums) {
        this.sendOutQtyNums = sendOutQtyNums;
    }

    /**
     * Because itemCode is outside equals and hashCode, beans differing only here count as
     * duplicates, and a HashSet keeps just one of them.
     */
    public String getItemCode() {
        return this.itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
}
