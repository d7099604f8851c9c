/*
 * Carries one box's bill number, box sequence and box number with its transport and shipper
 * details; the fields are set directly during parsing, so only getters exist.
 */
package com.mibedor.bellepos.bean.notify;

/**
 * 通知单确认后后台返回的箱号/物流信息(billTransferNtDtlParamsDtos 的一项, Gson 按字段名解析).
 */
public class NotifyBoxDtlBean {
    private String billNo;
    /**
     * Integer, so a missing key gives null, and unboxing it throws NullPointerException.
     */
    private Integer boxSeq;
    private String boxNo;
    private String transportCompany;
    private String transportNo;
    private String shipperNo;
    private String shipperTypeName;
    private String shipperTypeNo;

    public String getBillNo() {
        return billNo;
    }

    public Integer getBoxSeq() {
        return boxSeq;
    }

    public String getBoxNo() {
        return boxNo;
    }

    public String getTransportCompany() {
        return transportCompany;
    }

    public String getTransportNo() {
        return transportNo;
    }

    public String getShipperNo() {
        return shipperNo;
    }

    public String getShipperTypeName() {
        return shipperTypeName;
    }

    public String getShipperTypeNo() {
        return shipperTypeNo;
    }
}
