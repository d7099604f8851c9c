/*
 * Holds one membership card entry: a brand name plus accumulated and remaining points. Its fields
 * match the objects inside the JSON text that SalePrintDto keeps in customerCards and
 * wildcardName.
 */
package com.mibedor.bellepos.bean.sales;

public class CustomerCards {
    /**
     * brandName : 2018世界杯会员卡（友谊时代）
     * accumulatedIntegral : 0
     * remainIntegral : 516
     */

    private String brandName;
    /**
     * These are primitive ints, so a missing points value reads as 0 rather than null.
     */
    private int accumulatedIntegral;
    private int remainIntegral;

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getAccumulatedIntegral() {
        return accumulatedIntegral;
    }

    public void setAccumulatedIntegral(int accumulatedIntegral) {
        this.accumulatedIntegral = accumulatedIntegral;
    }

    public int getRemainIntegral() {
        return remainIntegral;
    }

    public void setRemainIntegral(int remainIntegral) {
        this.remainIntegral = remainIntegral;
    }
}
