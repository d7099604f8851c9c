/*
 * Describes one detail row of a pending transfer notice as an ORMLite entity. The class maps to
 * table billtransfer_wait_detail, and each annotated field maps to the column named by one of the
 * string constants. The String id column is the primary key. Rows carry item, colour, size, box
 * and brand identifiers, quantities, prices, and status and upload flags. Beyond plain getters and
 * setters there is no logic, and ORMLite reads and fills the fields by reflection.
 */
package com.mibedor.bellepos.bean.transfer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

/**
 * @Description:待调拨通知单明细表相关字段表
 */
@DatabaseTable(tableName = TransferDetailDtl.TABLENAME)
public class TransferDetailDtl extends BaseBean {
    
    public static final String TABLENAME = "billtransfer_wait_detail";
    public static final String _ID = "_id";
    /**
     * This is the column of the id field, which is the primary key; ORMLite's queryForId, update
     * and delete calls match rows on this value.
     */
    public static final String ID = "id";
    public static final String STATUS = "status";
    public static final String BILLNO = "billNo";
    public static final String ORDERNO = "orderNo";
    public static final String ITEMNO = "itemNo";
    public static final String ITEMNAME = "itemName";
    public static final String COLORNO = "colorNo";
    public static final String CATEGORYNO = "categoryNo";
    public static final String COLORNAME = "colorName";
    public static final String SIZEKIND = "sizeKind";
    public static final String SIZENO = "sizeNo";
    public static final String CREATETIME = "createTime";
    public static final String UPDATETIME = "updateTime";
    public static final String CREATEUSER = "createUser";
    public static final String UPDATEUSER = "updateUser";
    public static final String BILLTYPE = "billType";
    public static final String SKUNO = "skuNo";
    public static final String BILLTYPESTR = "billTypeStr";
    public static final String ITEMCODE = "itemCode";
    public static final String BOXNO = "boxNo";
    public static final String REMARK = "remark";
    public static final String TOTALQTY = "totalQty";
    public static final String SIZENOINQTYS = "sizeNoInQtys";
    public static final String SIZENOOUTQTYS = "sizeNoOutQtys";
    public static final String DIFFERQTY = "differQty";
    public static final String EDITABLE = "editable";
    public static final String QUOTEPRICE = "quoteprice";
    public static final String COST = "cost";
    public static final String DISCOUNT = "discount";
    public static final String SENDOUTQTY = "sendOutQty";
    public static final String SEQID = "seqId";
    public static final String BRANDNO = "brandNo";
    public static final String BRANDNAME = "brandName";
    public static final String RETURNREASON = "returnReason";
    public static final String STORENAMEFROM = "storeNameFrom";
    public static final String STOCKINQTY = "stockInQty";
    public static final String DETAILSTATUS = "detailstatus";
    public static final String NOTIFY_DETAIL_ID = "notifyDetailId";
    /**
     * The constant is named DIFF_REASON, but the column it names is notifyDiffReason, which
     * matches the field rather than the constant's name.
     */
    public static final String DIFF_REASON = "notifyDiffReason";
    public static final String PLATE_CODE = "plateCode";

    /**
     * These are int flag values 0 and 1. No setter here checks its argument against them, so any
     * int a caller passes is stored as is.
     */
    public static final int UN_LOAD = 0;
    public static final int IS_LOAD = 1;
    /**
     * This is the column name of the transferUpload field. That field is a primitive int, so a
     * newly built object holds 0 until a setter runs.
     */
    public static final String TRANSFER_UPLOAD = "transferUpLoad";//移库表提交哪张明细表的标志

    //盒号排序字段
    public static final String BOX_SEQ = "BOX_SEQ";

    /**
     * Java serialization reads this value when instances are serialized. Changing it makes data
     * written under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 3899448500912019221L;

    @DatabaseField(columnName = BILLNO)
    private String billNo;
    @DatabaseField(columnName = ITEMNO)
    private String itemNo;//货号       
    @DatabaseField(columnName = BRANDNAME)
    private String brandName;//品牌名称
    @DatabaseField(columnName = ITEMNAME)
    private String itemName;//商品名称;
    @DatabaseField(columnName = ITEMCODE)
    private String itemCode;//条码
    @DatabaseField(columnName = COLORNO)
    private String colorNo;//颜色编码 
    @DatabaseField(columnName = CATEGORYNO)
    private String categoryNo;//类别编码
    @DatabaseField(columnName = COLORNAME)
    private String colorName;//颜色名称
    /**
     * sendOutQty and stockInQty are primitive ints, while totalQty is text. Both start at 0 rather
     * than null, so a stored 0 cannot be told apart from a value that was never set.
     */
    @DatabaseField(columnName = SENDOUTQTY)
    private int sendOutQty;
    @DatabaseField(columnName = SKUNO)
    private String skuNo;//skuNo;
    @DatabaseField(columnName = CREATETIME)
    private String createTime;//单据创建日期
    @DatabaseField(columnName = UPDATETIME)
    private String updateTime;//单据最后更新日期/查询时间; 
    @DatabaseField(columnName = CREATEUSER)
    private String createUser;//创建者
    @DatabaseField(columnName = UPDATEUSER)
    private String updateUser;//最后更新者
    @DatabaseField(columnName = REMARK)
    private String remark;//备注
    /**
     * Because of id = true, this String is the primary key. An ORMLite create with an id already
     * present fails on the key, while createOrUpdate replaces the existing row instead.
     */
    @DatabaseField(columnName = ID, id = true)
    private String id;
    @DatabaseField(columnName = SEQID)
    private String seqId;
    @DatabaseField(columnName = SIZEKIND)
    private String sizeKind;//码类 
    @DatabaseField(columnName = SIZENO)
    private String sizeNo;//尺码编码 
    /**
     * The quantity is kept as text, so callers must parse it before doing arithmetic. A null or
     * non-numeric value is stored without complaint.
     */
    @DatabaseField(columnName = TOTALQTY)
    private String totalQty;
    /**
     * Per-size quantities are held as one String each for the in side and the out side. This class
     * defines no format for them and does no splitting or summing.
     */
    @DatabaseField(columnName = SIZENOINQTYS)
    private String sizeNoInQtys;
    @DatabaseField(columnName = STOCKINQTY)
    private int stockInQty;//调拨入库量
    /**
     * cost, discount and quoteprice are all Strings, so price maths must parse them. No rounding,
     * sign or range rule is enforced here.
     */
    @DatabaseField(columnName = COST)
    private String cost;//成本价
    @DatabaseField(columnName = DISCOUNT)
    private String discount;//折扣
    @DatabaseField(columnName = QUOTEPRICE)
    private String quoteprice;//吊牌价  
    @DatabaseField(columnName = BOXNO)
    private String boxNo;//箱号
    @DatabaseField(columnName = SIZENOOUTQTYS)
    private String sizeNoOutQtys;//各尺码的数量
    /**
     * status and detailstatus are separate int columns, with no constants here naming their
     * values. Both start at 0 on a new object.
     */
    @DatabaseField(columnName = STATUS)
    private int status;
    /**
     * This is a Boolean wrapper rather than boolean, so the column can hold null as well as true
     * and false.
     */
    @DatabaseField(columnName = EDITABLE)
    private Boolean editable;
    @DatabaseField(columnName = DETAILSTATUS)
    private int detailstatus;
    @DatabaseField(columnName = BRANDNO)
    private String brandNo;//品牌编号
    @DatabaseField(columnName = TRANSFER_UPLOAD)
    private int transferUpload;
    @DatabaseField(columnName = NOTIFY_DETAIL_ID)
    private String notifyDetailId;
    /**
     * This is an Integer wrapper, so rows that never set it store null rather than 0. Code that
     * unboxes it, for example while comparing box order, must check for null first.
     */
    @DatabaseField(columnName = BOX_SEQ)
    private Integer boxSeq;

    @DatabaseField(columnName = DIFF_REASON)
    private String notifyDiffReason;

    @DatabaseField(columnName = PLATE_CODE)
    private String plateCode;


    /**
     * The accessors below only read or assign their field. They do no validation, trimming or
     * copying, and every reference-type setter accepts null.
     */
    public String getBillNo() {
        return billNo;
    }

    public String getBoxNo() {
        return boxNo;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCategoryNo() {
        return categoryNo;
    }

    public String getNotifyDetailId() {
        return notifyDetailId;
    }

    public void setNotifyDetailId(String notifyDetailId) {
        this.notifyDetailId = notifyDetailId;
    }

    public String getColorName() {
        return colorName;
    }

    public String getColorNo() {
        return colorNo;
    }

    public String getNotifyDiffReason() {
        return notifyDiffReason;
    }

    public void setNotifyDiffReason(String notifyDiffReason) {
        this.notifyDiffReason = notifyDiffReason;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getId() {
        return id;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemNo() {
        return itemNo;
    }

    public String getRemark() {
        return remark;
    }

    public int getSendOutQty() {
        return sendOutQty;
    }

    public String getSeqId() {
        return seqId;
    }

    public String getSizeKind() {
        return sizeKind;
    }

    public String getSizeNo() {
        return sizeNo;
    }

    public String getSizeNoInQtys() {
        return sizeNoInQtys;
    }

    public String getSkuNo() {
        return skuNo;
    }

    public int getStockInQty() {
        return stockInQty;
    }

    public String getTotalQty() {
        return totalQty;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public String getCost() {
        return cost;
    }

    public String getDiscount() {
        return discount;
    }

    public String getQuoteprice() {
        return quoteprice;
    }

    public String getSizeNoOutQtys() {
        return sizeNoOutQtys;
    }

    /**
     * A setter changes only this object. The stored row stays unchanged until a caller writes the
     * object back through an ORMLite DAO.
     */
    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setColorNo(String colorNo) {
        this.colorNo = colorNo;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSendOutQty(int sendOutQty) {
        this.sendOutQty = sendOutQty;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public void setSizeKind(String sizeKind) {
        this.sizeKind = sizeKind;
    }

    public void setSizeNo(String sizeNo) {
        this.sizeNo = sizeNo;
    }

    public void setSizeNoInQtys(String sizeNoInQtys) {
        this.sizeNoInQtys = sizeNoInQtys;
    }

    public void setSkuNo(String skuNo) {
        this.skuNo = skuNo;
    }

    public void setStockInQty(int stockInQty) {
        this.stockInQty = stockInQty;
    }

    public void setTotalQty(String totalQty) {
        this.totalQty = totalQty;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setQuoteprice(String quoteprice) {
        this.quoteprice = quoteprice;
    }

    public void setSizeNoOutQtys(String sizeNoOutQtys) {
        this.sizeNoOutQtys = sizeNoOutQtys;
    }

    /**
     * The wrapper is returned as is. A caller that uses it directly in a condition unboxes it and
     * gets a NullPointerException when it is null.
     */
    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * This getter reads a different column from getStatus, and nothing in this class keeps the two
     * values in step.
     */
    public int getDetailstatus() {
        return detailstatus;
    }

    public void setDetailstatus(int detailstatus) {
        this.detailstatus = detailstatus;
    }

    public String getBrandNo() {
        return brandNo;
    }

    public void setBrandNo(String brandNo) {
        this.brandNo = brandNo;
    }

    public int getTransferUpload() {
        return transferUpload;
    }

    public void setTransferUpload(int transferUpload) {
        this.transferUpload = transferUpload;
    }

    public Integer getBoxSeq() {
        return boxSeq;
    }

    public void setBoxSeq(Integer boxSeq) {
        this.boxSeq = boxSeq;
    }

    public String getPlateCode() {
        return plateCode;
    }

    public void setPlateCode(String plateCode) {
        this.plateCode = plateCode;
    }
}
