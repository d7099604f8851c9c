/*
 * Maps one row of the shipper_info table through ORMLite: shipper number and name, type number and
 * name, account type, and province number and name, keyed by id. Each persisted field takes its
 * column name from a public constant whose text is the same as the field name. backWarehouse sits
 * beside them as an in-memory value only.
 */
package com.mibedor.bellepos.bean.transfer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.bellepos.bean.BaseBean;

/**
 * @name:ShipperInfo
 * @describe:物流商信息数据
 */
@DatabaseTable(tableName = ShipperInfo.TABLE_NAME)
public class ShipperInfo extends BaseBean {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "shipper_info";

    //ID
    public static final String ID = "id";
    /**
     * id = true makes this the table's ID field, so ORMLite DAO lookups, updates and deletes by id
     * go through this value.
     */
    @DatabaseField(columnName = ShipperInfo.ID, id = true)
    private String id;
    //供应商编号
    public static final String SHIPPER_NO = "shipperNo";
    /**
     * The column constants are public, so query code can name shipperNo and the other columns by
     * constant. Changing a constant's text renames the column, and it will no longer match tables
     * created with the old name.
     */
    @DatabaseField(columnName = ShipperInfo.SHIPPER_NO)
    private String shipperNo;
    //供应商名称
    public static final String SHIPPER_NAME = "shipperName";
    @DatabaseField(columnName = ShipperInfo.SHIPPER_NAME)
    private String shipperName;
    //供应商类型编号
    public static final String SHIPPER_TYPE_NO = "shipperTypeNo";
    @DatabaseField(columnName = ShipperInfo.SHIPPER_TYPE_NO)
    private String shipperTypeNo;
    //供应商类型名字
    public static final String SHIPPER_TYPE_NAME = "shipperTypeName";
    @DatabaseField(columnName = ShipperInfo.SHIPPER_TYPE_NAME)
    private String shipperTypeName;
    //账号类型
    public static final String ACCOUNT_TYPE = "accountType";
    @DatabaseField(columnName = ShipperInfo.ACCOUNT_TYPE)
    private String accountType;
    //省份编号
    public static final String PROVINCE_NO = "provinceNo";
    @DatabaseField(columnName = ShipperInfo.PROVINCE_NO)
    private String provinceNo;
    //省份名称
    public static final String PROVINCE_NAME = "provinceName";
    /**
     * provinceNo and provinceName are stored side by side; nothing here checks that they describe
     * the same province.
     */
    @DatabaseField(columnName = ShipperInfo.PROVINCE_NAME)
    private String provinceName;
    //不入库的字段
    private String backWarehouse;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShipperNo() {
        return shipperNo;
    }

    public void setShipperNo(String shipperNo) {
        this.shipperNo = shipperNo;
    }

    public String getShipperName() {
        return shipperName;
    }

    public void setShipperName(String shipperName) {
        this.shipperName = shipperName;
    }

    public String getShipperTypeNo() {
        return shipperTypeNo;
    }

    public void setShipperTypeNo(String shipperTypeNo) {
        this.shipperTypeNo = shipperTypeNo;
    }

    public String getShipperTypeName() {
        return shipperTypeName;
    }

    public void setShipperTypeName(String shipperTypeName) {
        this.shipperTypeName = shipperTypeName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getProvinceNo() {
        return provinceNo;
    }

    public void setProvinceNo(String provinceNo) {
        this.provinceNo = provinceNo;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * backWarehouse has no DatabaseField annotation, so ORMLite neither writes nor reads it. Rows
     * loaded from the table leave it null until setBackWarehouse is called.
     */
    public String getBackWarehouse() {
        return backWarehouse;
    }

    public void setBackWarehouse(String backWarehouse) {
        this.backWarehouse = backWarehouse;
    }
}
