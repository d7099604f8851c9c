/*
 * Maps one detail row of a return bill (box, item, colour, size and quantities) to the ORMLite
 * table billdeliveryreturn_wait_dtl. Each @DatabaseField takes its column name from a public
 * string constant, and DAO code can pass the same constants to queries. Apart from toString, every
 * method reads or writes a single field, so nothing keeps related fields consistent. That covers
 * sizeNo against the '&'-joined sizeNoQty, and the text-typed quantities against the int ones.
 * Callers must convert between text and numbers themselves.
 */
package com.mibedor.bellepos.bean.retrurngoods;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

/**
 * 退货数据明细
 */
@DatabaseTable(tableName = BillDeliveryReturnDtl.TABLENAME)
public class BillDeliveryReturnDtl extends BaseBean {
    private static final long serialVersionUID = -6058570743856565779L;
    /**
     * Column-name constants: each value is the exact column ORMLite writes. Renaming a value
     * changes the schema, which breaks databases that already hold rows and any query built with
     * the old name.
     */
    public static final String ID = "id";// 主键ID
    public static final String _ID = "_id";// 自增ID
    public static final String BRANDNAME = "brandName";// 品牌名称
    public static final String COLORNAME = "colorName";// 颜色名称
    public static final String BOXNO = "boxNo";// 箱号
    public static final String BRANDNO = "brandNo";// 品牌编码
    public static final String CATEGORYNO = "categoryNo";// 大类编码
    public static final String COLORNO = "colorNo";// 颜色编码
    public static final String CREATETIME = "createTime";// 创建时间
    public static final String CREATEUSER = "createUser";// 创建用户
    public static final String DIFFERQTY = "differQty";// 差异数量
    public static final String ITEMCODE = "itemCode";// 货号
    public static final String ITEMNAME = "itemName";// 商品名
    public static final String ITEMNO = "itemNo";// 商品代码
    public static final String ORDERNO = "orderNo";// 订单号--发货单号
    public static final String REMARK = "remark";// 备注
    public static final String RETURNREASON = "returnReason";// 退货原因
    public static final String SENDOUTQTY = "sendOutQty";// 发货数量
    public static final String SEQID = "seqId";// 序号ID
    public static final String SIZEKIND = "sizeKind";// 码段类型
    public static final String SIZENO = "sizeNo";// 尺码
    /**
     * Unlike the other constants this value is upper case. It is the real column behind the
     * sizeNoQty field, so it must keep this spelling for rows already stored.
     */
    public static final String SIZENOQTY = "SIZENOQTY";// 每个尺码真实的退货数量.
    public static final String SIZENOINQTYS = "sizeNoInQtys";// 每个箱号中每个尺码的入库数量
    public static final String SKUNO = "skuNo";// 条码
    public static final String STOCKINQTY = "stockInQty";// 已入库数
    public static final String TOTALQTY = "totalQty";// 总数量
    public static final String UPDATETIME = "updateTime";// 更新时间
    public static final String UPDATEUSER = "updateUser";// 更新用户
    public static final String BILLNO = "billNo";// 订单号
    public static final String BILLTYPE = "billType";// 单据类型
    public static final String BILLTYPESTR = "billTypeStr";// 单据类型名称
    /**
     * Backs a second reason column, kept apart from returnReason. This class never copies one into
     * the other, so each must be set on its own.
     */
    public static final String RETURNRESON = "returnReson";

    public static final String TABLENAME = "billdeliveryreturn_wait_dtl";// 表名
    public static final String EDITABLE = "editable";// 是否可编辑
    public static final String STATUS = "status";// 作业状态
    public static final String DETAILSTATUS = "detailstatus";// 箱内尺码状态
    public static final String STORENAMEFROM = "storeNameFrom";// 发出机构名称

    public static final String ORDER_UNIT_N0 = "orderUnitNo";
    public static final String ORDER_UNIT_NAME = "orderUnitName";

    public static final String PLATE_CODE = "plateCode";

    /**
     * String primary key marked id=true, so ORMLite does not generate it. Callers must set it
     * before create, and creating a second row with the same id fails on the key constraint.
     */
    @DatabaseField(columnName = ID, id = true, index = true)
    private String id;// 主键
    /**
     * 品牌名称
     */
    @DatabaseField(columnName = BRANDNAME)
    private String brandName;
    /**
     * 箱号
     */
    @DatabaseField(columnName = BOXNO)
    private String boxNo;
    /**
     * 品牌编号
     */
    @DatabaseField(columnName = BRANDNO)
    private String brandNo;
    /**
     * 大类编号
     */
    @DatabaseField(columnName = CATEGORYNO)
    private String categoryNo;
    /**
     * 颜色名称
     */
    @DatabaseField(columnName = COLORNAME)
    private String colorName;
    /**
     * 颜色编号
     */
    @DatabaseField(columnName = COLORNO)
    private String colorNo;
    /**
     * 创建时间
     */
    @DatabaseField(columnName = CREATETIME)
    private String createTime;
    /**
     * 创建人
     */
    @DatabaseField(columnName = CREATEUSER)
    private String createUser;
    /**
     * 差异数量
     */
    @DatabaseField(columnName =DIFFERQTY)
    private String differQty;
    /**
     * 货号
     */
    @DatabaseField(columnName = ITEMCODE)
    private String itemCode;
    /**
     * 商品名称
     */
    @DatabaseField(columnName =ITEMNAME)
    private String itemName;
    /**
     * 商品代码
     */
    @DatabaseField(columnName = ITEMNO)
    private String itemNo;
    /**
     * 订单号
     */
    @DatabaseField(columnName = ORDERNO)
    private String orderNo;
    /**
     * 备注
     */
    @DatabaseField(columnName = REMARK)
    private String remark;
    /**
     * 退货原因
     */
    @DatabaseField(columnName = RETURNREASON)
    private String returnReason;
    /**
     * 发货数量
     */
    @DatabaseField(columnName = SENDOUTQTY)
    private int sendOutQty;
    /**
     * 序号ID
     */
    @DatabaseField(columnName = SEQID)
    private String seqId;
    /**
     * 码段类型
     */
    @DatabaseField(columnName = SIZEKIND)
    private String sizeKind;
    /**
     * 尺寸
     */
    @DatabaseField(columnName = SIZENO)
    private String sizeNo;

    /**
     * 每个箱号每个尺码的退货数量,以&隔开
     */
    @DatabaseField(columnName = SIZENOQTY)
    private String sizeNoQty;

    /**
     * sku
     */
    @DatabaseField(columnName = SKUNO)
    private String skuNo;
    /**
     * 已入库数量
     */
    @DatabaseField(columnName = STOCKINQTY)
    private int stockInQty;
    /**
     * 总数量
     */
    @DatabaseField(columnName = TOTALQTY)
    private String totalQty;

    /**
     * 退货原因
     */
    @DatabaseField(columnName = RETURNRESON)
    private String returnReson;

    /**
     * 更新时间
     */
    @DatabaseField(columnName = UPDATETIME)
    private String updateTime;
    /**
     * 更新人
     */
    @DatabaseField(columnName = UPDATEUSER)
    private String updateUser;

    /**
     * 单据编号
     */
    @DatabaseField(columnName = BILLNO)
    private String billNo;
    /**
     * 是否可编辑
     */
    @DatabaseField(columnName = EDITABLE)
    private Boolean editable;

    /**
     * 状态
     */
    @DatabaseField(columnName = STATUS)
    private int status;
    /**
     * 箱内尺码状态
     */
    @DatabaseField(columnName = DETAILSTATUS)
    private int detailstatus;

    /**
     * orderUnitNo, orderUnitName and plateCode are persisted like the other fields but do not
     * appear in the toString output.
     */
    @DatabaseField(columnName = ORDER_UNIT_N0)
    private String orderUnitNo;
    @DatabaseField(columnName = ORDER_UNIT_NAME)
    private String orderUnitName;

    @DatabaseField(columnName = PLATE_CODE)
    private String plateCode;// 板码

    /**
     * status and detailstatus are plain ints, so a new object reads 0. This class attaches no
     * meaning to any particular code.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDetailstatus() {
        return detailstatus;
    }

    public void setDetailstatus(int detailstatus) {
        this.detailstatus = detailstatus;
    }

    public String getBoxNo() {
        return boxNo;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandNo() {
        return brandNo;
    }

    public String getCategoryNo() {
        return categoryNo;
    }

    public String getColorName() {
        return colorName;
    }

    public String getColorNo() {
        return colorNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    /**
     * differQty is stored and returned as text, not a number. Callers parse it, and a null or
     * non-numeric value is not checked here.
     */
    public String getDifferQty() {
        return differQty;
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

    public String getOrderNo() {
        return orderNo;
    }

    public String getRemark() {
        return remark;
    }

    public String getReturnReason() {
        return returnReason;
    }

    /**
     * sendOutQty and stockInQty are ints that default to 0, unlike the text-typed differQty and
     * totalQty. Arithmetic that mixes them needs a conversion on the caller's side.
     */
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

    /**
     * 每个箱号每个尺码的退货数量,以&隔开
     * 
     * @return
     */
    public String getSizeNoQty() {
        // Returns the raw joined string. No splitting, counting or validation happens in this
        // class, so nothing ties the number of '&'-separated parts to any other field.
        return sizeNoQty;
    }

    public String getSkuNo() {
        return skuNo;
    }

    public int getStockInQty() {
        return stockInQty;
    }

    /**
     * totalQty is text as well. It is not computed from sendOutQty, stockInQty or sizeNoQty, so it
     * holds whatever was last set or loaded.
     */
    public String getTotalQty() {
        return totalQty;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setBoxNo(String boxNo) {
        this.boxNo = boxNo;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setBrandNo(String brandNo) {
        this.brandNo = brandNo;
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

    public void setDifferQty(String differQty) {
        this.differQty = differQty;
    }

    /**
     * Changes the primary key. An ORMLite update issued afterwards locates its row by this new id,
     * not by the one the object was loaded with.
     */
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

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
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

    /**
     * 每个箱号每个尺码的退货数量,以&隔开
     * 
     * @param sizeNoQty
     */
    public void setSizeNoQty(String sizeNoQty) {
        // Replaces the whole joined string. Changing one size's quantity means rebuilding and
        // setting the full value.
        this.sizeNoQty = sizeNoQty;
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

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /**
     * Returns a boxed Boolean, which is null until set or when the column holds null. Unboxing it
     * directly, as in if (getEditable()), throws NullPointerException in that case.
     */
    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public String getOrderUnitNo() {
        return orderUnitNo;
    }

    public void setOrderUnitNo(String orderUnitNo) {
        this.orderUnitNo = orderUnitNo;
    }

    public String getOrderUnitName() {
        return orderUnitName;
    }

    public void setOrderUnitName(String orderUnitName) {
        this.orderUnitName = orderUnitName;
    }

    public String getPlateCode() {
        return plateCode;
    }

    public void setPlateCode(String plateCode) {
        this.plateCode = plateCode;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, so unset references print as null. It includes
        // returnReson, editable, status and detailstatus, but leaves out orderUnitNo,
        // orderUnitName and plateCode.
        return "BillDeliveryReturnDtl [billNo=" + billNo + ", boxNo=" + boxNo + ", brandName=" + brandName
                + ", brandNo=" + brandNo + ", categoryNo=" + categoryNo + ", colorName=" + colorName + ", colorNo="
                + colorNo + ", createTime=" + createTime + ", createUser=" + createUser + ", differQty=" + differQty
                + ", id=" + id + ", itemCode=" + itemCode + ", itemName=" + itemName + ", itemNo=" + itemNo
                + ", orderNo=" + orderNo + ", remark=" + remark + ", returnReason=" + returnReason + ", sendOutQty="
                + sendOutQty + ", seqId=" + seqId + ", sizeKind=" + sizeKind + ", sizeNo=" + sizeNo + ", sizeNoQty="
                + sizeNoQty + ", skuNo=" + skuNo + ", stockInQty=" + stockInQty + ", totalQty=" + totalQty
                + ", updateTime=" + updateTime + ", updateUser=" + updateUser + ", returnReson=" + returnReson
                + ", editable=" + editable + ", status=" + status + ", detailstatus=" + detailstatus + "]";
    }
}
