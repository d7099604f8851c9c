/*
 * Maps one difference line to an ORMLite row in notify_delivery_detail. Each line links a delivery
 * bill row (NotifyDeliveryDto) and a notice detail row (BillTransferNtDtlDto), and records a
 * quantity and a reason for the gap. Both links are foreign fields that ORMLite reloads whenever
 * this row is read.
 */
package com.mibedor.bellepos.bean.notify;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = NotifyDeliveryDetailDto.TABLE_NAME)
public class NotifyDeliveryDetailDto implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "notify_delivery_detail";

    /** ID */
    public static final String ID = "id";

    /** 单据号(关联发货列表(notify_delivery_list)) */
    public static final String BILL_NO = "billNo";

    /** 已收数量 */
    public static final String WAITQTY = "waitQty";

    /** 差异原因 */
    public static final String REASON = "reason";

    /**
     * Generated surrogate key; the column named "id" is not this row's key but the link to a
     * notice detail.
     */
    @DatabaseField(generatedId = true)
    private Integer _id;

    /** 单据号(关联发货列表) */
    @DatabaseField(columnName = BILL_NO, foreign = true, foreignAutoRefresh = true)
    private NotifyDeliveryDto notifyDeliveryDto;

    /** 差异单据(关联通知明细表) */
    @DatabaseField(columnName = ID, foreign = true, foreignAutoRefresh = true)
    private BillTransferNtDtlDto notifyDetail;

    /** 差异数量 */
    @DatabaseField(columnName = WAITQTY)
    private Integer waitQty;

    /** 差异原因 */
    @DatabaseField(columnName = REASON)
    private String reason;

    public Integer get_id() {
        return _id;
    }

    public void set_id(Integer _id) {
        this._id = _id;
    }

    public NotifyDeliveryDto getNotifyDeliveryDto() {
        return notifyDeliveryDto;
    }

    public void setNotifyDeliveryDto(NotifyDeliveryDto notifyDeliveryDto) {
        this.notifyDeliveryDto = notifyDeliveryDto;
    }

    public BillTransferNtDtlDto getNotifyDetail() {
        return notifyDetail;
    }

    public void setNotifyDetail(BillTransferNtDtlDto notifyDetail) {
        this.notifyDetail = notifyDetail;
    }

    public Integer getWaitQty() {
        return waitQty;
    }

    public void setWaitQty(Integer waitQty) {
        this.waitQty = waitQty;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
