/*
 * Collects one shipping box's data for display or checking: the box label, the sent quantity, the
 * checked quantity, a difference total and the barcode detail lines added one at a time. It is not
 * mapped to a table, and its counts are filled in by callers rather than computed from the detail
 * list.
 */
package com.mibedor.bellepos.bean.notify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *箱子详情
 */
public class NotifyBoxBean implements Serializable {

    /*箱子*/
    public String box;
    //发货数量
    public int sendOutQty;
    //已检验商品数
    public int checkTotalQty;
    /**
     * Holds whatever difference total the caller sets; it is not derived from sendOutQty and
     * checkTotalQty.
     */
    public int diffSum;
    public List<BillTransferNtBarDtlDto> billDeliveryDtls;

    public NotifyBoxBean() {
        // Starts with an empty list, so addBillDeliveryDtls can be called right away without a
        // null check.
        this.billDeliveryDtls = new ArrayList<BillTransferNtBarDtlDto>();
    }

    public String getBox() {
        return box;
    }

    public void SetBox(String box) {
        this.box = box;
    }

    public int getSendOutQty() {
        return sendOutQty;
    }

    public void SetSendOutQty(int sendOutQty) {
        this.sendOutQty = sendOutQty;
    }

    public int getCheckTotalQty() {
        return checkTotalQty;
    }

    public void SetCheckTotalQty(int checkTotalQty) {
        this.checkTotalQty = checkTotalQty;
    }


    public int getDiffSum() {
        return diffSum;
    }

    public void setDiffSum(int diffSum) {
        this.diffSum = diffSum;
    }

    /**
     * Returns the live list, so changes made through it change this box's details.
     */
    public List<BillTransferNtBarDtlDto> getBillDeliveryDtls() {
        return billDeliveryDtls;
    }

    public void addBillDeliveryDtls(BillTransferNtBarDtlDto billDeliveryDtl) {
        this.billDeliveryDtls.add(billDeliveryDtl);
    }
}
