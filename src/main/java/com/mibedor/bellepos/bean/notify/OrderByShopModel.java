/*
 * Bundles one group of notice detail lines with the receiving shop and store names and their
 * quantity totals. The caller computes and sets the totals; nothing here recalculates them from
 * detailList, so they match the lines only if set from the same list.
 */
package com.mibedor.bellepos.bean.notify;

import java.util.List;

/**
 * 通知单明细按收货门店/仓库汇总的一组.
 */
public class OrderByShopModel {
    private String billNo;
    private String shopName;
    private String storeName;
    private int notifyQty;
    private int sendQty;
    private int waitQty;
    private int diffQty;
    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show here; null
     * until setDetailList runs.
     */
    private List<BillTransferNtDtlDto> detailList;

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setNotifyQty(int notifyQty) {
        this.notifyQty = notifyQty;
    }

    public void setSendQty(int sendQty) {
        this.sendQty = sendQty;
    }

    public void setWaitQty(int waitQty) {
        this.waitQty = waitQty;
    }

    public void setDiffQty(int diffQty) {
        this.diffQty = diffQty;
    }

    public void setDetailList(List<BillTransferNtDtlDto> detailList) {
        this.detailList = detailList;
    }

    public String getShopName() {
        return shopName;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getNotifyQty() {
        return notifyQty;
    }

    public int getSendQty() {
        return sendQty;
    }

    public int getWaitQty() {
        return waitQty;
    }

    public List<BillTransferNtDtlDto> getDetailList() {
        return detailList;
    }
}
