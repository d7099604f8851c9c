/*
 * One detail line of a goods inspection upload: item, size, box, brand, colour and category codes,
 * the stocked and checked quantities and a defect message. It has only setters; the caller fills
 * it and Gson reads the private fields by reflection. Because each field name is the key that is
 * sent, renaming a field changes the uploaded parameter.
 */
package com.mibedor.bellepos.bean.takedelivery;

/**
 * 验货确认上传的明细行(strListBillDeliveryDtlParamsDto, Gson 序列化, 字段名即接口参数名).
 */
public class BillDeliveryDtlDto {
    /**
     * Under Gson's default settings, a field left null is dropped from the JSON, so only the
     * values that were set reach the server.
     */
    private String organTypeNo;
    private String id;
    private String billNo;
    private String itemNo;
    private String itemCode;
    private String itemName;
    private String skuNo;
    private String sizeNo;
    private String sizeKind;
    private String boxNo;
    private String brandName;
    private String brandNo;
    private String categoryNo;
    private String colorName;
    private String colorNo;
    /**
     * Boxed, so an unset quantity is left out of the output rather than sent as 0; to send a zero
     * count, set 0 explicitly.
     */
    private Integer stockInQty;
    private Integer checkQty;
    private String imperfectMsg;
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

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setSkuNo(String skuNo) {
        this.skuNo = skuNo;
    }

    public void setSizeNo(String sizeNo) {
        this.sizeNo = sizeNo;
    }

    public void setSizeKind(String sizeKind) {
        this.sizeKind = sizeKind;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setBrandNo(String brandNo) {
        this.brandNo = brandNo;
    }

    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setColorNo(String colorNo) {
        this.colorNo = colorNo;
    }

    public void setStockInQty(Integer stockInQty) {
        this.stockInQty = stockInQty;
    }

    public void setCheckQty(Integer checkQty) {
        this.checkQty = checkQty;
    }

    public void setImperfectMsg(String imperfectMsg) {
        this.imperfectMsg = imperfectMsg;
    }

    public void setPlateCode(String plateCode) {
        this.plateCode = plateCode;
    }
}
