/*
 * Holds one sales overview snapshot as boxed numbers, so any figure can be null when the source
 * did not fill it in; the class only stores values through getters and setters and renders them in
 * toString.
 */
package com.mibedor.bellepos.bean;

/**
 * 销售概览数据bean
 */
public class SaleDataBean extends BaseBean {
    /**
     * Fixed at 1 so Java serialization treats instances written by earlier builds of this class as
     * compatible while the field layout matches.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Kept as a plain String, so no date parsing or format check happens here; the text is
     * whatever the caller set.
     */
    private String outDate; // 出单时间
    /**
     * All counts and amounts are boxed, so null means the value was never set, and unboxing a null
     * getter result into int or float throws NullPointerException.
     */
    private Integer saleNumber; // 销售单数
    private Integer saleCount; // 销售件数
    /**
     * Amounts are Float, so a value such as 0.1 is stored with float rounding; summing many of
     * them can drift by small fractions.
     */
    private Float saleAmount; // 销售金额
    private Integer unpaySaleNumber; //未付款
    private Integer returnNumber; // 退货单数
    private Integer returnCount; // 退货件数
    private Float returnAmount; // 退货金额
    private Integer undeliverNumber; // 未发货
    private Integer undeliverCount; // 未发货件数
    private Integer multiNumber; // 联营单数
    private Float guestBillAmount; // 客户账款
    /**
     * Held as Float like guestBillAmount rather than Integer like the other counts, so callers
     * needing a whole number must convert it, for example with intValue().
     */
    private Float guestBillCount; // 客户账款单数


    public String getOutDate() {
        return outDate;
    }

    public void setOutDate(String outDate) {
        this.outDate = outDate;
    }

    public Integer getSaleNumber() {
        return saleNumber;
    }

    public void setSaleNumber(Integer saleNumber) {
        this.saleNumber = saleNumber;
    }

    public Integer getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(Integer saleCount) {
        this.saleCount = saleCount;
    }

    public Float getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(Float saleAmount) {
        this.saleAmount = saleAmount;
    }

    public Integer getUnpaySaleNumber() {
        return unpaySaleNumber;
    }

    public void setUnpaySaleNumber(Integer unpaySaleNumber) {
        this.unpaySaleNumber = unpaySaleNumber;
    }

    public Integer getReturnNumber() {
        return returnNumber;
    }

    public void setReturnNumber(Integer returnNumber) {
        this.returnNumber = returnNumber;
    }

    public Integer getReturnCount() {
        return returnCount;
    }

    public void setReturnCount(Integer returnCount) {
        this.returnCount = returnCount;
    }

    public Float getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(Float returnAmount) {
        this.returnAmount = returnAmount;
    }

    public Integer getUndeliverNumber() {
        return undeliverNumber;
    }

    public void setUndeliverNumber(Integer undeliverNumber) {
        this.undeliverNumber = undeliverNumber;
    }

    public Integer getUndeliverCount() {
        return undeliverCount;
    }

    public void setUndeliverCount(Integer undeliverCount) {
        this.undeliverCount = undeliverCount;
    }

    public Integer getMultiNumber() {
        return multiNumber;
    }

    public void setMultiNumber(Integer multiNumber) {
        this.multiNumber = multiNumber;
    }

    public Float getGuestBillAmount() {
        return guestBillAmount;
    }

    public void setGuestBillAmount(Float guestBillAmount) {
        this.guestBillAmount = guestBillAmount;
    }

    public Float getGuestBillCount() {
        return guestBillCount;
    }

    public void setGuestBillCount(Float guestBillCount) {
        this.guestBillCount = guestBillCount;
    }

    @Override
    public String toString() {
        // Lists every field except outDate, and null fields print as the text "null".
        return "SaleDataBean [saleNumber=" + saleNumber + ", saleCount=" + saleCount + ", saleAmount=" + saleAmount + ", unpaySaleNumber=" + unpaySaleNumber + ", returnNumber="
                + returnNumber + ", returnCount=" + returnCount + ", returnAmount=" + returnAmount + ", undeliverNumber=" + undeliverNumber + ", undeliverCount=" + undeliverCount
                + ", multiNumber=" + multiNumber + ", guestBillAmount=" + guestBillAmount + ", guestBillCount=" + guestBillCount + "]";
    }

}
