/*
 * Holds one item's storage-location data as a plain bean: zone, item, colour, size and brand
 * codes, shop, current and target storage, audit fields and a scan counter. It carries no ORMLite
 * annotations. Its only methods are getters and setters, listed in an order unrelated to the field
 * order.
 */
package com.mibedor.bellepos.bean.location;

import com.mibedor.bellepos.bean.BaseBean;

public class GoodStorageBean extends BaseBean {
	
	private String id;
	/**
	 * zoneName and zoneCode are set independently, so keeping the name in line with the code is up
	 * to the caller.
	 */
	private String zoneName;
	private String zoneCode;
	private String itemCode;
	private String itemName;
	/**
	 * storage and targetStorage are independent strings; nothing here compares them or checks
	 * either against the zone fields.
	 */
	private String storage;
	private String brandCode;
	private String brandName;
	private String colorName;
	private String colorNo;
	private String sizeKind;
	private String sizeNo;
	private String targetStorage;
	private String shopNo;
	private String shopName;
	private String createUser;
	/**
	 * Primitive long, so an unset create or update time reads as 0, not null as with the Long
	 * times in InventoryRecordDto, and callers must treat 0 as missing.
	 */
	private long createTime;
	private String updateUser;
	private long updateTime;
	private String categoryNo;	
	private String brandUnitCode;
	private String brandUnitName;
	private String styleNo;
	/**
	 * itemNo, itemCode and styleNo are separate strings; nothing here derives one from another.
	 */
	private String itemNo;
	
	/**
	 * Starts at 0, and setScanCount replaces the value rather than adding to it, so counting
	 * another scan means reading it, adding one and writing it back.
	 */
	private int scanCount;//存放扫码数量

	/**
	 * Both flags are free-form strings with no default and no checks in this class.
	 */
	private String groupFlag;
	private String shardingFlag;

    public int getScanCount() {
		return scanCount;
	}

	/**
	 * Accepts any int, including negatives, since nothing here bounds the count.
	 */
	public void setScanCount(int scanCount) {
		this.scanCount = scanCount;
	}

	public void setColorName(String colorName){
		this.colorName = colorName;
	}
	public void setSizeKind(String sizeKind){
		this.sizeKind = sizeKind;
	}
	public void setItemCode(String itemCode){
		this.itemCode = itemCode;
	}
	public void setShopName(String shopName){
		this.shopName = shopName;
	}
	public void setStorage(String storage){
		this.storage = storage;
	}
	public void setItemNo(String itemNo){
		this.itemNo = itemNo;
	}
	public void setBrandUnitName(String brandUnitName){
		this.brandUnitName = brandUnitName;
	}
	public void setItemName(String itemName){
		this.itemName = itemName;
	}
	public void setCategoryNo(String categoryNo){
		this.categoryNo = categoryNo;
	}
	public void setId(String id){
		this.id = id;
	}
	public void setZoneName(String zoneName){
		this.zoneName = zoneName;
	}
	public void setColorNo(String colorNo){
		this.colorNo = colorNo;
	}
	public void setGroupFlag(String groupFlag){
		this.groupFlag = groupFlag;
	}
	public void setBrandCode(String brandCode){
		this.brandCode = brandCode;
	}
	public void setSizeNo(String sizeNo){
		this.sizeNo = sizeNo;
	}
	public void setBrandName(String brandName){
		this.brandName = brandName;
	}
	public void setStyleNo(String styleNo){
		this.styleNo = styleNo;
	}
	public void setTargetStorage(String targetStorage){
		this.targetStorage = targetStorage;
	}
	public void setUpdateUser(String updateUser){
		this.updateUser = updateUser;
	}
	public void setUpdateTime(long updateTime){
		this.updateTime = updateTime;
	}
	public void setBrandUnitCode(String brandUnitCode){
		this.brandUnitCode = brandUnitCode;
	}
	public void setCreateTime(long createTime){
		this.createTime = createTime;
	}
	public void setShardingFlag(String shardingFlag){
		this.shardingFlag = shardingFlag;
	}
	public void setCreateUser(String createUser){
		this.createUser = createUser;
	}
	public void setShopNo(String shopNo){
		this.shopNo = shopNo;
	}
	public void setZoneCode(String zoneCode){
		this.zoneCode = zoneCode;
	}
	public String getColorName(){
		return colorName;
	}
	public String getSizeKind(){
		return sizeKind;
	}
	public String getItemCode(){
		return itemCode;
	}
	public String getShopName(){
		return shopName;
	}
	public String getStorage(){
		return storage;
	}
	public String getItemNo(){
		return itemNo;
	}
	public String getBrandUnitName(){
		return brandUnitName;
	}
	public String getItemName(){ return itemName;}
	public String getCategoryNo() {
		return categoryNo;
	}
	public String getId(){
		return id;
	}
	public String getZoneName(){
		return zoneName;
	}
	public String getColorNo(){
		return colorNo;
	}
	public String getGroupFlag(){
		return groupFlag;
	}
	public String getBrandCode(){
		return brandCode;
	}
	public String getSizeNo(){
		return sizeNo;
	}
	public String getBrandName(){
		return brandName;
	}
	public String getStyleNo(){
		return styleNo;
	}
	public String getTargetStorage(){
		return targetStorage;
	}
	public String getUpdateUser(){
		return updateUser;
	}
	public long getUpdateTime(){
		return updateTime;
	}
	public String getBrandUnitCode(){
		return brandUnitCode;
	}
	public long getCreateTime(){
		return createTime;
	}
	public String getShardingFlag() {
		return shardingFlag;
	}
	public String getCreateUser(){
		return createUser;
	}
	public String getShopNo(){
		return shopNo;
	}
	public String getZoneCode(){
		return zoneCode;
	}

}
