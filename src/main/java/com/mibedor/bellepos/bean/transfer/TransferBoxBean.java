/*
 * Read-only box result; with no setters, the fields come only from parsing, and boxSeq stays null
 * when the reply lacks it.
 */
package com.mibedor.bellepos.bean.transfer;

/**
 * 调拨确认后后台返回的装箱结果(billTransferDtlCudParamsDtos 的一项, Gson 按字段名解析).
 */
public class TransferBoxBean {
    private String billNo;
    private Integer boxSeq;
    private String boxNo;

    public String getBillNo() {
        return billNo;
    }

    public Integer getBoxSeq() {
        return boxSeq;
    }

    public String getBoxNo() {
        return boxNo;
    }
}
