/*
 * Describes one goods line of a return bill to be sent upward: the bill number, the goods identity
 * (sku, item, colour, size, brand, category), the shipped quantity, box and order references, and
 * audit fields. It has setters and no getters, so a caller fills it and the object is then handed
 * whole to serialization.
 */
package com.mibedor.bellepos.bean.retrurngoods;

/**
 * 退货单确认上传的明细行(returnDtlDtoStr, Gson 序列化, 字段名即接口参数名).
 */
public class BillReturnDtlParamsDto {
    /**
     * Each line gets its own bill number through setBillNo; nothing here copies it from a parent
     * object.
     */
    private String billNo;
    private String skuNo;
    private String itemNo;
    private String itemCode;
    private String itemName;
    private String colorNo;
    private String colorName;
    private String sizeNo;
    private String sizeKind;
    private String brandNo;
    private String brandName;
    private String categoryNo;
    /**
     * This is the only primitive field. If setSendOutQty is never called it holds 0 rather than
     * null, so a quantity that was never set still appears as 0 instead of being absent.
     */
    private int sendOutQty;
    private String boxNo;
    private String orderNo;
    private String remark;
    private String returnReason;
    private String createUser;
    /**
     * createTime is a String, so the caller chooses the date format; nothing here parses or checks
     * it.
     */
    private String createTime;
    private String shardingFlag;
    private String plateCode;

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setSkuNo(String skuNo) {
        this.skuNo = skuNo;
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

    public void setColorNo(String colorNo) {
        this.colorNo = colorNo;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setSizeNo(String sizeNo) {
        this.sizeNo = sizeNo;
    }

    public void setSizeKind(String sizeKind) {
        this.sizeKind = sizeKind;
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

    /**
     * There is no range check, so a negative or zero quantity is stored exactly as given.
     */
    public void setSendOutQty(int sendOutQty) {
        this.sendOutQty = sendOutQty;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setShardingFlag(String shardingFlag) {
        this.shardingFlag = shardingFlag;
    }

    public void setPlateCode(String plateCode) {
        this.plateCode = plateCode;
    }
}
