/*
 * Plain holder for one sales order summary: order number, shop, assistant, member number, business
 * type, dates, money amounts and quantity. It shares most field names with SalePrintDto, but it
 * has no ORMLite annotations and does not extend BaseBean. Nothing here converts between the two
 * classes.
 */
package com.mibedor.bellepos.bean.salePrint;

import java.math.BigDecimal;

public class SalesListBean {

    /**
     * orderNo : MT15201810180008
     * outDate : 2018-10-18
     * businessTypeStr : 调整单
     * remainAmount : 73
     * createTime : 2018-10-18 17:47:22
     * allAmount : 0
     * amount : -73.00
     * qty : -2
     */

    private String orderNo;
    private String shopName;
    private String assistantName;
    private String outDate;
    private String vipNo;
    private String businessTypeStr;
    /**
     * Money fields use BigDecimal so that decimal amounts such as -73.00 keep their scale. Unlike
     * SalePrintDto.getRemainAmount, each money getter here returns null when unset, so callers
     * must check for null before doing arithmetic.
     */
    private BigDecimal remainAmount;
    private String createTime;
    private BigDecimal allAmount;
    private BigDecimal amount;
    /**
     * Integer rather than int, so an absent quantity is null, not 0. The sample shows that it can
     * be negative: -2 together with an amount of -73.00 on an adjustment.
     */
    private Integer qty;

    /**
     * Detail lines and payment methods are kept as plain strings, and this class does not parse
     * them.
     */
    private String salesDtlList;
    private String orderPayWay;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAssistantName() {
        return assistantName;
    }

    public void setAssistantName(String assistantName) {
        this.assistantName = assistantName;
    }

    public String getVipNo() {
        return vipNo;
    }

    public void setVipNo(String vipNo) {
        this.vipNo = vipNo;
    }

    public BigDecimal getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(BigDecimal remainAmount) {
        this.remainAmount = remainAmount;
    }

    public BigDecimal getAllAmount() {
        return allAmount;
    }

    public void setAllAmount(BigDecimal allAmount) {
        this.allAmount = allAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getSalesDtlList() {
        return salesDtlList;
    }

    public void setSalesDtlList(String salesDtlList) {
        this.salesDtlList = salesDtlList;
    }

    public String getOrderPayWay() {
        return orderPayWay;
    }

    public void setOrderPayWay(String orderPayWay) {
        this.orderPayWay = orderPayWay;
    }


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBusinessTypeStr() {
        return businessTypeStr;
    }

    public void setBusinessTypeStr(String businessTypeStr) {
        this.businessTypeStr = businessTypeStr;
    }

    public String getOutDate() {
        return outDate;
    }

    public void setOutDate(String outDate) {
        this.outDate = outDate;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }
}
