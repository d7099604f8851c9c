/*
 * ORMLite entity for the record_rfid_info table. It adds bill, SKU, operation, operator, shop and
 * transfer columns to those inherited from BaseRfidInfoDto. Each column name is kept in a public
 * constant that its @DatabaseField uses, so query code can refer to the constant and stay in step
 * with the schema.
 */
package com.mibedor.bellepos.bean.rfid;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseRfidInfoDto;

/**
 * rfid  实体类
 */
@DatabaseTable(tableName = RfidRecordDto.TABLE_NAME)
public class RfidRecordDto extends BaseRfidInfoDto {
    public static final String TABLE_NAME = "record_rfid_info";


    /**
     * billType and operateFlag hold numeric codes as strings, so comparisons must use strings such
     * as "10", not ints.
     */
    public static final String BILL_TYPE = "billType";
    @DatabaseField(columnName = BILL_TYPE)
    private String billType;  //单据类型 (10:收货单  20：调拨单 30: 出库单)

    public static final String SKU_ID = "skuId";
    @DatabaseField(columnName = SKU_ID)
    private String skuId;  //商品id

    public static final String ITEM_CODE = "itemCode";
    @DatabaseField(columnName = ITEM_CODE)
    private String itemCode;  //商品编码

    public static final String OPERATE_FLAG = "operateFlag";
    @DatabaseField(columnName = OPERATE_FLAG)
    private String operateFlag; //操作标识 (10:收货 20：发货 30:盘点)

    /**
     * This column name is snake_case while the others are camelCase, so queries must use this
     * constant rather than the field name updateUser.
     */
    public static final String UPDATE_USER = "update_user";
    @DatabaseField(columnName = UPDATE_USER)
    private String updateUser; //操作人员


    public static final String SHOP_NAME = "shopName";
    /**
     * The constant name and its value differ: SHOP_NO maps to the notifyshopNo column, which is a
     * different column from SHOP_NAME.
     */
    public static final String SHOP_NO = "notifyshopNo";
    @DatabaseField(columnName = SHOP_NO)
    private String notifyshopNo; //返利指定门店
    public static final String TRANSFER_NO = "transferNo";
    @DatabaseField(columnName = TRANSFER_NO)
    private String transferNo; //调拨单号
    @DatabaseField(columnName = SHOP_NAME)
    private String shopName;

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getOperateFlag() {
        return operateFlag;
    }

    public void setOperateFlag(String operateFlag) {
        this.operateFlag = operateFlag;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    /**
     * The snake_case parameter name is only local; the value goes into updateUser, which is stored
     * in the update_user column.
     */
    public void setUpdateUser(String update_user) {
        this.updateUser = update_user;
    }

    public String getNotifyshopNo() {
        return notifyshopNo;
    }

    public void setNotifyshopNo(String notifyshopNo) {
        this.notifyshopNo = notifyshopNo;
    }

    public String getTransferNo() {
        return transferNo;
    }

    public void setTransferNo(String transferNo) {
        this.transferNo = transferNo;
    }
}
