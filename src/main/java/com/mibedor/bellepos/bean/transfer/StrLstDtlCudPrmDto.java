/*
 * One detail line of a transfer bill confirmation upload: box number and sequence, item, size,
 * brand, colour and category codes, and the quantity sent out. Only setters exist; Gson reads the
 * private fields by reflection and uses each field name as the parameter key.
 */
package com.mibedor.bellepos.bean.transfer;

/**
 * 调拨单确认上传的明细行(strLstDtlCudPrmDto, Gson 序列化, 字段名即接口参数名).
 */
public class StrLstDtlCudPrmDto {
    /**
     * These are the same line fields as the inspection upload, except for the quantity, which is
     * sendOutQty here.
     */
    private String organTypeNo;
    private String id;
    private String billNo;
    private String boxNo;
    /**
     * Boxed: by default Gson leaves a null boxSeq out of its output, whereas sendOutQty below
     * always appears.
     */
    private Integer boxSeq;
    private String brandName;
    private String brandNo;
    private String colorName;
    private String colorNo;
    private String itemCode;
    private String itemName;
    private String itemNo;
    private String sizeKind;
    private String sizeNo;
    /**
     * Primitive int, so it is serialized even when never set; a line built without setSendOutQty
     * uploads a quantity of 0.
     */
    private int sendOutQty;
    private String skuNo;
    private String categoryNo;
    private String plateCode;

    public void setOrganTypeNo(String organTypeNo) {
        this.organTypeNo = organTypeNo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public void setBoxSeq(Integer boxSeq) {
        this.boxSeq = boxSeq;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setBrandNo(String brandNo) {
        this.brandNo = brandNo;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setColorNo(String colorNo) {
        this.colorNo = colorNo;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public void setSizeKind(String sizeKind) {
        this.sizeKind = sizeKind;
    }

    public void setSizeNo(String sizeNo) {
        this.sizeNo = sizeNo;
    }

    public void setSendOutQty(int sendOutQty) {
        this.sendOutQty = sendOutQty;
    }

    public void setSkuNo(String skuNo) {
        this.skuNo = skuNo;
    }

    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    public void setPlateCode(String plateCode) {
        this.plateCode = plateCode;
    }
}
