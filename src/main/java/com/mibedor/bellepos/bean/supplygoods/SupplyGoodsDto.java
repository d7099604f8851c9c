/*
 * Holds the header of one supply order as a row of supply_goods_list: its number, quantities,
 * creator, sender, remark and two separate state codes. status takes one of the STATUS_ constants,
 * while uploadStatus and uploadFailReason record an upload outcome using the UPLOAD_ constants.
 * The accessors read and write fields without enforcing any transitions.
 */
package com.mibedor.bellepos.bean.supplygoods;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

@DatabaseTable(tableName = "supply_goods_list")
public class SupplyGoodsDto extends BaseBean {
    public static final String TABLENAME = "supply_goods_list";

    public static final String ID = "id";
    public static final String SUPPLY_GOODS_NO = "supplyGoodsNo";
    public static final String AMOUNT = "amount";
    public static final String CREATE_TIME = "createTime";
    public static final String STATUS = "status";
    public static final String OPERATOR_USER = "operatorUser";
    public static final String OPERATOR_USER_NO = "operatorUserNo";
    public static final String SUPPLY_GOODS_USER = "supplyGoodsUser";
    public static final String SUPPLY_GOODS_USER_NO = "supplyGoodsUserNo";
    public static final String UPLOAD_STATUS = "uploadStatus";
    public static final String OPERATOR_USER_ID = "operatorUserId";
    public static final String SUPPLY_GOODS_USER_ID = "supplyGoodsUserId";
    public static final String UPLOAD_FAIL_REASON = "uploadFailReason";
    public static final String NOTIFY_AMOUNT = "notifyAmount";
    public static final String REMARK = "remark";
    /**
     * The two sets of codes overlap: STATUS_CREATE and UPLOAD_SUCCESS are both 0, and
     * STATUS_UPLOAD and UPLOAD_FAIL are both 1. Comparing a field against a constant from the
     * wrong set still compiles and can match.
     */
    public static final int STATUS_CREATE = 0;
    public static final int STATUS_UPLOAD = 1;
    public static final int STATUS_SUPPLY = 2;
    public static final int UPLOAD_SUCCESS = 0;
    public static final int UPLOAD_FAIL = 1;
    /**
     * The database assigns this key on insert, and it reads 0 before then. Unlike the detail
     * class, this field is not transient, so Gson would include it if it serialized this class.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private long id;
    /**
     * Non-null and unique, so inserting a second header with the same number fails with a
     * constraint error instead of replacing the first.
     */
    @DatabaseField(columnName = SUPPLY_GOODS_NO, canBeNull = false, unique = true)
    private String supplyGoodsNo;
    @DatabaseField(columnName = AMOUNT)
    private int amount;//发货数量
    @DatabaseField(columnName = NOTIFY_AMOUNT)
    private int notifyAmount;
    /**
     * This is a boxed Long, so the column may hold null. Unboxing a null getCreateTime() result
     * into a long throws NullPointerException.
     */
    @DatabaseField(columnName = CREATE_TIME)
    private Long createTime;
    @DatabaseField(columnName = STATUS)
    private int status;//0,已创建(保存成功)，未上传(客户端未上传服务器)，1,已上传，2,发货完成
    @DatabaseField(columnName = OPERATOR_USER)
    private String operatorUser;//创建人名字
    @DatabaseField(columnName = OPERATOR_USER_NO)
    private String operatorUserNo;//创建人工号
    @DatabaseField(columnName = OPERATOR_USER_ID)
    private String operatorUserId;//创建人id
    @DatabaseField(columnName = SUPPLY_GOODS_USER)
    private String supplyGoodsUser;//发货人名字
    @DatabaseField(columnName = SUPPLY_GOODS_USER_NO)
    private String supplyGoodsUserNo;//发货人工号
    @DatabaseField(columnName = SUPPLY_GOODS_USER_ID)
    private String supplyGoodsUserId;//发货人id
    /**
     * Defaults to 0, which equals UPLOAD_SUCCESS. A header whose uploadStatus was never set reads
     * as a success unless status is checked as well.
     */
    @DatabaseField(columnName = UPLOAD_STATUS)
    private int uploadStatus; //上传状态 ，成功或失败
    /**
     * Only meaningful alongside UPLOAD_FAIL, and nothing here clears it when uploadStatus is set
     * back to UPLOAD_SUCCESS.
     */
    @DatabaseField(columnName = UPLOAD_FAIL_REASON)
    private String uploadFailReason; //上传失败原因
    @DatabaseField(columnName = REMARK)
    private String remark; //备注

    /**
     * Not persisted, so every header loaded from the table starts as false.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getNotifyAmount() {
        return notifyAmount;
    }

    public void setNotifyAmount(int notifyAmount) {
        this.notifyAmount = notifyAmount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSupplyGoodsNo() {
        return supplyGoodsNo;
    }

    public void setSupplyGoodsNo(String supplyGoodsNo) {
        this.supplyGoodsNo = supplyGoodsNo;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Stores any int, so values outside 0 to 2 are accepted, and the order of status changes is
     * not checked.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getSupplyGoodsUser() {
        return supplyGoodsUser;
    }

    public void setSupplyGoodsUser(String supplyGoodsUser) {
        this.supplyGoodsUser = supplyGoodsUser;
    }

    public String getSupplyGoodsUserNo() {
        return supplyGoodsUserNo;
    }

    public void setSupplyGoodsUserNo(String supplyGoodsUserNo) {
        this.supplyGoodsUserNo = supplyGoodsUserNo;
    }

    public String getOperatorUser() {
        return operatorUser;
    }

    public void setOperatorUser(String operatorUser) {
        this.operatorUser = operatorUser;
    }

    public String getOperatorUserNo() {
        return operatorUserNo;
    }

    public void setOperatorUserNo(String operatorUserNo) {
        this.operatorUserNo = operatorUserNo;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUploadFailReason() {
        return uploadFailReason;
    }

    public void setUploadFailReason(String uploadFailReason) {
        this.uploadFailReason = uploadFailReason;
    }

    public String getSupplyGoodsUserId() {
        return supplyGoodsUserId;
    }

    public void setSupplyGoodsUserId(String supplyGoodsUserId) {
        this.supplyGoodsUserId = supplyGoodsUserId;
    }

    public String getOperatorUserId() {
        return operatorUserId;
    }

    public void setOperatorUserId(String operatorUserId) {
        this.operatorUserId = operatorUserId;
    }

}
