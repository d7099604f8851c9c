/*
 * Collects a return bill's header for upload: the caller sets each value, then Gson writes the
 * object as JSON keyed by field name. With no getters, the values leave the object through
 * serialization. With Gson's default settings, unset String, Integer and Long fields are omitted
 * from the JSON. The int fields billType, status, logisticsMode and rfidFlag are always written,
 * as 0 when never set.
 */
package com.mibedor.bellepos.bean.retrurngoods;

/**
 * 退货单确认上传的单头(returnDtoStr, Gson 序列化, 字段名即接口参数名).
 */
public class BillReturnCudParamsDto {
    private String billNo;
    /**
     * int, so it is always sent; leaving it unset sends 0.
     */
    private int billType;
    private int status;
    private String refBillNo;
    /**
     * Integer, so leaving it null drops the key from the default Gson output rather than sending
     * 0.
     */
    private Integer refBillType;
    private String orderUnitNo;
    private String orderUnitName;
    private String orderUnitNoFrom;
    private String orderUnitNameFrom;
    /**
     * Integer like refBillType: a null grade type is omitted, not sent as 0.
     */
    private Integer gradeType;
    private String storeNo;
    private String storeName;
    private String shopNoFrom;
    private String shopNameFrom;
    private String storeNoFrom;
    private String storeNameFrom;
    /**
     * A Long, so it goes out as a JSON number rather than a formatted date; the unit is whatever
     * the caller passes.
     */
    private Long sendOutDate;
    private String transportCompany;
    private String transportNo;
    /**
     * int, so logistics mode 0 is sent when the caller never sets it.
     */
    private int logisticsMode;
    private String merchandiser;
    private String createUser;
    /**
     * Same number encoding as sendOutDate.
     */
    private Long createTime;
    private String remark;
    private String shardingFlag;
    private String organTypeNo;
    private String shipperNo;
    private String shipperTypeNo;
    private String shipperTypeName;
    private String accountType;
    private String backWarehouse;
    /**
     * rfidFlag is an int and always sent, while suggestFlag is an Integer and dropped when null,
     * so absent and zero differ only for the latter.
     */
    private int rfidFlag;
    private Integer suggestFlag;

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRefBillNo(String refBillNo) {
        this.refBillNo = refBillNo;
    }

    public void setRefBillType(Integer refBillType) {
        this.refBillType = refBillType;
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

    public void setGradeType(Integer gradeType) {
        this.gradeType = gradeType;
    }

    public void setStoreNo(String storeNo) {
        this.storeNo = storeNo;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setShopNoFrom(String shopNoFrom) {
        this.shopNoFrom = shopNoFrom;
    }

    public void setShopNameFrom(String shopNameFrom) {
        this.shopNameFrom = shopNameFrom;
    }

    public void setStoreNoFrom(String storeNoFrom) {
        this.storeNoFrom = storeNoFrom;
    }

    public void setStoreNameFrom(String storeNameFrom) {
        this.storeNameFrom = storeNameFrom;
    }

    /**
     * Passing null removes the key from the default Gson output.
     */
    public void setSendOutDate(Long sendOutDate) {
        this.sendOutDate = sendOutDate;
    }

    public void setTransportCompany(String transportCompany) {
        this.transportCompany = transportCompany;
    }

    public void setTransportNo(String transportNo) {
        this.transportNo = transportNo;
    }

    public void setLogisticsMode(int logisticsMode) {
        this.logisticsMode = logisticsMode;
    }

    public void setMerchandiser(String merchandiser) {
        this.merchandiser = merchandiser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShardingFlag(String shardingFlag) {
        this.shardingFlag = shardingFlag;
    }

    public void setOrganTypeNo(String organTypeNo) {
        this.organTypeNo = organTypeNo;
    }

    public void setShipperNo(String shipperNo) {
        this.shipperNo = shipperNo;
    }

    public void setShipperTypeNo(String shipperTypeNo) {
        this.shipperTypeNo = shipperTypeNo;
    }

    public void setShipperTypeName(String shipperTypeName) {
        this.shipperTypeName = shipperTypeName;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setBackWarehouse(String backWarehouse) {
        this.backWarehouse = backWarehouse;
    }

    public void setRfidFlag(int rfidFlag) {
        this.rfidFlag = rfidFlag;
    }

    /**
     * null omits the flag; 0 sends it explicitly.
     */
    public void setSuggestFlag(Integer suggestFlag) {
        this.suggestFlag = suggestFlag;
    }
}
