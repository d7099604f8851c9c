/*
 * Maps one row of the bill_transfer_nt_yd table in ORMLite: a transfer bill with its bill number,
 * the source and destination shop codes and names, a reference bill number, a status code, print
 * counts, audit fields and a sharding flag. The primary key is a caller-supplied String id, not a
 * generated one. Each constant is both a column name and a public key for queries. The accessors
 * plainly read and write the fields. ORMLite reads and writes the fields directly by default, so
 * persistence does not depend on the lower-case accessor names.
 */
package com.mibedor.bellepos.bean.notify;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = BillTransferNtYdDto.TABLE_NAME)
public class BillTransferNtYdDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "bill_transfer_nt_yd";

	public static final String ID = "id";
	
	/** 单据号 */
	public static final String BILL_NO = "billNo";
	
	/** 盘点调出店换码 */
	public static final String SHOP_NO_FROM = "shopNoFrom";
	
	/** 换码后门店名称 */
	public static final String SHOP_NAME_FROM = "shopNameFrom";
	
	/** 门店换码 */
	public static final String SHOP_NO = "shopNo";
	
	/** 换码后门店名称 */
	public static final String SHOP_NAME = "shopName";
	
	/** 盘点调拨参考单号 */
	public static final String REF_BILL_NO = "refBillNo";
	
	/** 状态(0新建,1通知中,2已&部分收货(差异处理），3处理中） */
	public static final String STATUS = "status";
	
	/** 首次打印箱数 */
	public static final String PRINT_NUM = "printNum";
	
	/** 预打箱数基数 */
	public static final String PRE_PRINT_BASE = "prePrintBase";
	
	/** 创建时间 */
	public static final String CREATE_TIME = "createTime";
	
	/** 创建人 */
	public static final String CREATE_USER = "createUser";
	
	/** 更新时间 */
	public static final String UPDATE_TIME = "updateTime";
	
	/** 更新人 */
	public static final String UPDATE_USER = "updateUser";
	
	/** 分库分表标识 */
	public static final String SHARDING_FLAG = "shardingFlag";
	
	/** 备注 */
	public static final String REMARK = "remark";
	
	
	/**
	 * With id = true and no generation, the caller must assign id before create; createOrUpdate
	 * and queryForId match rows on this value.
	 */
	@DatabaseField(columnName = ID, id = true, unique = true)
	private String id;
	
	@DatabaseField(columnName = BILL_NO)
	private String billNo;
	
	@DatabaseField(columnName = SHOP_NO_FROM)
	private String shopNoFrom;
	
	@DatabaseField(columnName = SHOP_NAME_FROM)
	private String shopNameFrom;
	
	@DatabaseField(columnName = SHOP_NO)
	private String shopNo;
	
	@DatabaseField(columnName = SHOP_NAME)
	private String shopName;
	
	/**
	 * Links this bill to another bill by number only, as a plain string; ORMLite does not check
	 * that the referenced bill exists.
	 */
	@DatabaseField(columnName = REF_BILL_NO)
	private String refBillNo;
	
	/**
	 * Kept as a nullable Integer, so a row saved without a status reads back as null rather than
	 * 0; callers comparing codes need to handle null.
	 */
	@DatabaseField(columnName = STATUS)
	private Integer status; //state=0新建  state=1通知中  state=2已&部分收货(差异处理)  state=3处理中
	
	
	/**
	 * Nullable like the other Integer counts, so an unset count stays distinct from a count of 0.
	 */
	@DatabaseField(columnName = PRINT_NUM)
	private Integer printNum;
	
	@DatabaseField(columnName = PRE_PRINT_BASE)
	private Integer prePrintBase;
	
	/**
	 * Stored as a Long number, not a date type; the unit is whatever the writer supplies, and a
	 * null leaves the column empty.
	 */
	@DatabaseField(columnName = CREATE_TIME)
    private Long createTime;
	
	@DatabaseField(columnName = CREATE_USER)
    private String createUser;
    
    @DatabaseField(columnName = UPDATE_TIME)
    private Long updateTime;
    
    @DatabaseField(columnName = UPDATE_USER)
    private String updateUser;
    
    /**
     * Saved and read back unchanged; nothing in this class interprets it.
     */
    @DatabaseField(columnName = SHARDING_FLAG)
    private String shardingFlag;
    
    @DatabaseField(columnName = REMARK)
    private String remark;


	/**
	 * These accessors change only the in-memory object; callers persist changes by updating the
	 * row through its DAO.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getbillNo() {
		return billNo;
	}

	public void setbillNo(String billNo) {
		this.billNo = billNo;
	}
	
	/**盘点调拨和移动调拨都用到*/
	public String getshopNoForm() {
		// Returns the shopNoFrom field, which the setShopNoFrom-style setter below writes.
		return shopNoFrom;
	}
	
	public void setshopNoFrom(String shopNoFrom) {
		this.shopNoFrom = shopNoFrom;
	}
	
	public String getshopNameFrom() {
		return shopNameFrom;
	}
	
	public void setshopNameFrom(String shopNameFrom) {
		this.shopNameFrom = shopNameFrom;
	}
	
	public String getshopNo() {
		return shopNo;
	}
	
	public void setshopNo(String shopNo) {
		this.shopNo = shopNo;
	}
	
	public String getshopName() {
		return shopName;
	}
	
	public void setshopName(String shopName) {
		this.shopName = shopName;
	}
	
	/**盘点调拨和移动调拨都用到*/
	public String getrefBillNo() {
		return refBillNo;
	}
	
	public void setrefBillNo(String refBillNo) {
		this.refBillNo = refBillNo;
	}
	
	public Integer getstatus(){
		return status;
	}
	
	public void setstatus(Integer status){
		this.status = status;
	}
	
	public Integer getprintNum(){
		return printNum;
	}
	
	public void setprintNum(Integer printNum){
		this.printNum = printNum;
	}
	
	public Integer getprePrintBase(){
		return prePrintBase;
	}
	
	public void setprePrintBase(Integer prePrintBase){
		this.prePrintBase = prePrintBase;
	}
	
	public Long getcreateTime(){
		return createTime;
	}
	
	public void setcreateTime(Long createTime){
		this.createTime = createTime;
	}
	
	public String getcreateUser(){
		return createUser;
	}
	
	public void setcreateUser(String createUser){
		this.createUser = createUser;
	}
	
	public Long getupdateTime(){
		return updateTime;
	}
	
	public void setupdateTime(Long updateTime){
		this.updateTime = updateTime;
	}
	
	public String getupdateUser(){
		return updateUser;
	}
	
	public void setupdateUser(String updateUser){
		this.updateUser = updateUser;
	}
	
	public String getshardingFlag(){
		return shardingFlag;
	}
	
	public void setshardingFlag(String shardingFlag){
		this.shardingFlag = shardingFlag;
	}
	
	public String getremark(){
		return remark;
	}
	
	public void setremark(String remark){
		this.remark = remark;
	}

}
