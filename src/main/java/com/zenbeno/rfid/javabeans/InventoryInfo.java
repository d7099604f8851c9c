/*
 * Stores one inventory-count record in a mutable bean with string keys for most fields. Overloaded
 * constructors set growing subsets of the fields, and plain getters and setters handle single
 * fields. Values are kept exactly as passed, without validation or conversion.
 */
package com.zenbeno.rfid.javabeans;

/**
 * 功能模块说明：
 * 盘库信息实体类
 */
public class InventoryInfo {
    /**
     * "_id" goes with the id field. pswDate is the one field without a key constant here.
     */
    public static final String ID= "_id";           //数据源id
    public static final String INVENTORYNUM= "inventoryNum";    //盘库单号
    public static final String GROUPNUM= "groupNum";            //组号
    public static final String STORAGESPACE= "storageSpace";    //仓位号
    public static final String UID = "uid";             //标签uid
    public static final String SKU= "sku";              //sku信息
    public static final String BRANDCODE = "brandCode"; //品牌商码
    public static final String INVENTORYTIME = "inventoryTime";  //盘库时间

    /**
     * id is never set by a constructor, so it is 0 until setId runs.
     */
    private int id;
    private String inventoryNum;
    /**
     * groupNum is 0 and storageSpace is null unless the eight-argument constructor or a setter
     * fills them.
     */
    private int groupNum;
    private String storageSpace;
    private String uid;
    /**
     * When a constructor skips pswDate it holds 0, the same value a real 0 would give.
     */
    private int pswDate;
    private String sku;
    private String brandCode;
    /**
     * inventoryTime is held as text, and no date format is enforced.
     */
    private String inventoryTime;

    public InventoryInfo() {

    }

    /**
     * Fills only inventoryNum, sku, brandCode and inventoryTime. uid is null, and the int fields
     * are 0.
     */
    public InventoryInfo(String inventoryNum, String sku, String brandCode, String inventoryTime) {
        this.inventoryNum = inventoryNum;
        this.sku = sku;
        this.brandCode = brandCode;
        this.inventoryTime = inventoryTime;
    }

    public InventoryInfo(String inventoryNum,String uid, String sku, String brandCode, String inventoryTime) {
        this.inventoryNum = inventoryNum;
        this.uid = uid;
        this.sku = sku;
        this.brandCode = brandCode;
        this.inventoryTime = inventoryTime;
    }

    /**
     * Extends the five-argument form with pswDate. groupNum remains 0 and storageSpace remains
     * null.
     */
    public InventoryInfo(String inventoryNum,String uid, int pswDate, String sku, String brandCode, String inventoryTime) {
        this.inventoryNum = inventoryNum;
        this.uid = uid;
        this.pswDate = pswDate;
        this.sku = sku;
        this.brandCode = brandCode;
        this.inventoryTime = inventoryTime;
    }

    /**
     * Fills everything but id. Because uid, sku, brandCode and inventoryTime are adjacent Strings,
     * swapped arguments compile silently and land in the wrong fields.
     */
    public InventoryInfo(String inventoryNum, int groupNum, String storageSpace, String uid, int pswDate, String sku, String brandCode, String inventoryTime) {
        this.inventoryNum = inventoryNum;
        this.groupNum = groupNum;
        this.storageSpace = storageSpace;
        this.uid = uid;
        this.pswDate = pswDate;
        this.sku = sku;
        this.brandCode = brandCode;
        this.inventoryTime = inventoryTime;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInventoryNum() {
        return inventoryNum;
    }

    public void setInventoryNum(String inventoryNum) {
        this.inventoryNum = inventoryNum;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public String getStorageSpace() {
        return storageSpace;
    }

    public void setStorageSpace(String storageSpace) {
        this.storageSpace = storageSpace;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getPswDate() {
        return pswDate;
    }

    public void setPswDate(int pswDate) {
        this.pswDate = pswDate;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public String getInventoryTime() {
        return inventoryTime;
    }

    public void setInventoryTime(String inventoryTime) {
        this.inventoryTime = inventoryTime;
    }
}
