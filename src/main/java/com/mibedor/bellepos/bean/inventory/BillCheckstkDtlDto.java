/*
 * Maps one line of a stock-count bill to a row of the ORMLite table inv_order_detail, carrying
 * item, brand, colour, size, quantities and cost. Each row points to its BillCheckstkDto header
 * through the billId column, and that header's foreign collection lists the rows back. The string
 * constants are the column names used in the field annotations. Fields without @DatabaseField
 * (seqId, sizeNoInQtys, the create and update times and users) are kept only in memory or in Java
 * serialization, never in the table. The quantity getters and getGroupNo return 0 or an empty
 * string in place of null.
 */
package com.mibedor.bellepos.bean.inventory;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.base.BaseModel;

import java.io.Serializable;

/**
 * 盘点单详情 数据传输实体类
 */
@DatabaseTable(tableName = BillCheckstkDtlDto.TABLE_NAME)
public class BillCheckstkDtlDto implements BaseModel, Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized objects readable after fields are added or
	 * removed.
	 */
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "inv_order_detail";
	public static final String ID = "id";
	/**
	 * Column for the foreign key; ORMLite writes only the parent's id here, not the parent's other
	 * fields.
	 */
	public static final String BILL_ID = "billId";
	public static final String BILL_NO = "billNo";
	public static final String SKU_NO = "skuNo";
	public static final String BARCODE = "barcode";
	public static final String ITEM_CODE = "itemCode";
	public static final String ITEM_NAME = "itemName";
	public static final String COLOR_NO = "colorNo";
	public static final String COLOR_NAME = "colorName";
	public static final String BRAND_NO = "brandNo";
	public static final String BRAND_NAME = "brandName";
	public static final String ITEM_NO = "itemNo";
	public static final String SIZE_NO = "sizeNo";
	/**
	 * The constant's name is spelled this way, but the column it names is "inventoryQty".
	 */
	public static final String IVENTORY_QTY = "inventoryQty";
	public static final String REAL_QTY = "realQty";
	public static final String DIFF_QTY = "diffQty";
	public static final String COST = "cost";
	public static final String TOTAL_COST = "totalCost";
	public static final String ORDER_UNIT_NO = "orderUnitNo";
	public static final String ORDER_UNIT_NAME = "orderUnitName";
	public static final String LOCATION_NO = "locationNo";
	public static final String GROUP_NO = "groupNo";
	public static final String TERMINAL_NO = "terminalNo";
	public static final String MERCHANDISER = "merchandiser";
	public static final String CATEGORY_NO = "categoryNo";
	public static final String PLATE_CODE = "plateCode";
	public static final String SIZE_KIND = "sizeKind";
	public static final String CHECK_AGAIN_ID = "checkAgainId";
	public static final String IS_UPLOAD = "isUpload";

	/**
	 * Primary key with no generatedId, so the caller must set the id before the row is created.
	 */
	@DatabaseField(columnName = ID, id = true, unique = true)
	private String id;
	/**
	 * foreign=true stores the header's id in billId, and foreignAutoRefresh makes ORMLite load the
	 * full header row whenever a detail is read, so each detail read costs an extra query.
	 */
	@DatabaseField(columnName = BILL_ID, foreign = true, foreignAutoRefresh = true)
	private BillCheckstkDto billCheckstkDto;
	/**
	 * Indexed so that lookups by skuNo within the detail table avoid a full scan.
	 */
	@DatabaseField(columnName = SKU_NO, index = true)
	private String skuNo;
	/**
	 * The field is named barcodes but maps to the column "barcode"; queries must use the column
	 * name.
	 */
	@DatabaseField(columnName = BARCODE)
	private String barcodes;
	@DatabaseField(columnName = ITEM_NO)
	private String itemNo;
	@DatabaseField(columnName = BRAND_NO)
	private String brandNo;
	@DatabaseField(columnName = SIZE_NO)
	private String sizeNo;
	/**
	 * The three quantities are nullable Integers in storage, but their getters hide null by
	 * returning 0.
	 */
	@DatabaseField(columnName = IVENTORY_QTY)
	private Integer inventoryQty;
	@DatabaseField(columnName = REAL_QTY)
	private Integer realQty;
	/**
	 * diffQty is stored as given; nothing in this class derives it from inventoryQty and realQty,
	 * so callers must keep the three consistent.
	 */
	@DatabaseField(columnName = DIFF_QTY)
	private Integer diffQty;
	/**
	 * cost and totalCost are held as text, so any arithmetic on them needs parsing first.
	 */
	@DatabaseField(columnName = COST)
	private String cost;
	@DatabaseField(columnName = TOTAL_COST)
	private String totalCost;
	@DatabaseField(columnName = ORDER_UNIT_NO)
	private String orderUnitNo;
	@DatabaseField(columnName = ORDER_UNIT_NAME)
	private String orderUnitName;
	@DatabaseField(columnName = LOCATION_NO)
	private String locationNo;
	@DatabaseField(columnName = GROUP_NO)
	private String groupNo;
	@DatabaseField(columnName = TERMINAL_NO)
	private String terminalNo;
	@DatabaseField(columnName = MERCHANDISER)
	private String merchandiser;
	@DatabaseField(columnName = CATEGORY_NO)
	private String categoryNo;
	@DatabaseField(columnName = BILL_NO)
	private String billNo;
	@DatabaseField(columnName = ITEM_CODE)
	private String itemCode;
	@DatabaseField(columnName = ITEM_NAME)
	private String itemName;
	@DatabaseField(columnName = COLOR_NO)
	private String colorNo;
	@DatabaseField(columnName = COLOR_NAME)
	private String colorName;
	@DatabaseField(columnName = BRAND_NAME)
	private String brandName;
	
	/**
	 * Not annotated, so it is neither stored nor reloaded by ORMLite.
	 */
	private Integer seqId;
	
	
	/**
	 * Not persisted; it exists only on the object while the object is in memory.
	 */
	private String sizeNoInQtys; //款尺码商品数量所在的串
	@DatabaseField(columnName = SIZE_KIND)
	private String sizeKind;//款尺码种类
	/**
	 * The audit times and users have no column and are lost once the row is saved and read back.
	 */
	private Long createTime;
	private Long updateTime;
	private String createUser;
	private String updateUser;
	@DatabaseField(columnName = PLATE_CODE)
	private String plateCode; // 款码+尺码
	/**
	 * No default value is declared, so a row saved without setting this flag reads back null.
	 */
	@DatabaseField(columnName = IS_UPLOAD)
	private Integer isUpload;//是否已上传完整性校验[0 表示未上传；1表示已上传]
	@DatabaseField(columnName = CHECK_AGAIN_ID)
	private String checkAgainId;//复盘线的ID
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public BillCheckstkDto getBillCheckstkDto() {
		return billCheckstkDto;
	}

	public void setBillCheckstkDto(BillCheckstkDto billCheckstkDto) {
		this.billCheckstkDto = billCheckstkDto;
	}
	
	public String getCheckAgainId() {
		return checkAgainId;
	}

	public void setCheckAgainId(String checkAgainId) {
		this.checkAgainId = checkAgainId;
	}

	public String getSkuNo() {
		return skuNo;
	}

	public void setSkuNo(String skuNo) {
		this.skuNo = skuNo;
	}

	public Integer getSeqId() {
		return seqId;
	}

	public void setSeqId(Integer seqId) {
		this.seqId = seqId;
	}

	public String getItemNo() {
		return itemNo;
	}

	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	public String getBrandNo() {
		return brandNo;
	}

	public void setBrandNo(String brandNo) {
		this.brandNo = brandNo;
	}

	public String getSizeNo() {
		return sizeNo;
	}

	public void setSizeNo(String sizeNo) {
		this.sizeNo = sizeNo;
	}

	public Integer getInventoryQty() {
		// Returning 0 for null lets callers unbox safely, but a stored null and a stored 0 then
		// look the same.
		return inventoryQty == null ? 0 : inventoryQty;
	}

	public void setInventoryQty(Integer inventoryQty) {
		this.inventoryQty = inventoryQty;
	}

	public Integer getRealQty() {
		return realQty == null ? 0 : realQty;
	}

	public void setRealQty(Integer realQty) {
		this.realQty = realQty;
	}

	public Integer getDiffQty() {
		// Same null-to-0 rule as the other two quantity getters; the raw field is still null in
		// storage.
		return diffQty == null ? 0 : diffQty;
	}

	public void setDiffQty(Integer diffQty) {
		this.diffQty = diffQty;
	}

	public String getSizeNoInQtys() {
		return sizeNoInQtys;
	}

	public void setSizeNoInQtys(String sizeNoInQtys) {
		this.sizeNoInQtys = sizeNoInQtys;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getColorNo() {
		return colorNo;
	}

	public void setColorNo(String colorNo) {
		this.colorNo = colorNo;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBarcodes() {
		return barcodes;
	}

	public void setBarcodes(String barcodes) {
		this.barcodes = barcodes;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}

	public String getCategoryNo() {
		return categoryNo;
	}

	public void setCategoryNo(String categoryNo) {
		this.categoryNo = categoryNo;
	}

	public String getSizeKind() {
		return sizeKind;
	}

	public void setSizeKind(String sizeKind) {
		this.sizeKind = sizeKind;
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

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public String getLocationNo() {
		return locationNo;
	}

	public void setLocationNo(String locationNo) {
		this.locationNo = locationNo;
	}

	public String getGroupNo() {
		// An unset group number comes back as "", so string comparisons on it do not fail on null.
		return groupNo == null ? "" : groupNo;
	}

	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}

	public String getTerminalNo() {
		return terminalNo;
	}

	public void setTerminalNo(String terminalNo) {
		this.terminalNo = terminalNo;
	}

	public String getMerchandiser() {
		return merchandiser;
	}

	public void setMerchandiser(String merchandiser) {
		this.merchandiser = merchandiser;
	}

	public Integer getIsUpload() {
		// Unlike the quantity getters, this returns the raw value, which may be null.
		return isUpload;
	}

	public void setIsUpload(Integer isUpload) {
		this.isUpload = isUpload;
	}
	
	public String getPlateCode() {
		return plateCode;
	}

	public void setPlateCode(String plateCode) {
		this.plateCode = plateCode;
	}

	@Override
	public String toString() {
		// The header is printed through Object.toString, because BillCheckstkDto does not override
		// it, so its detail collection is never walked. The values are printed raw, so null
		// quantities appear as null here rather than 0.
		return "BillCheckstkDtlDto [id=" + id + ", billCheckstkDto="
				+ billCheckstkDto + ", skuNo=" + skuNo + ", barcodes="
				+ barcodes + ", itemNo=" + itemNo + ", itemCode=" + itemCode
				+ ", itemName=" + itemName + ", colorNo=" + colorNo
				+ ", colorName=" + colorName + ", brandNo=" + brandNo
				+ ", brandName=" + brandName + ", sizeNo=" + sizeNo
				+ ", inventoryQty=" + inventoryQty + ", realQty=" + realQty
				+ ", diffQty=" + diffQty + ", cost=" + cost + ", totalCost="
				+ totalCost + ", locationNo=" + locationNo + ", groupNo="
				+ groupNo + ", terminalNo=" + terminalNo + ", merchandiser="
				+ merchandiser + ", categoryNo=" + categoryNo + ", seqId="
				+ seqId + ", sizeNoInQtys=" + sizeNoInQtys + ", sizeKind="
				+ sizeKind + ", orderUnitNo=" + orderUnitNo
				+ ", orderUnitName=" + orderUnitName + ", createUser="
				+ createUser + ", createTime=" + createTime + ", updateUser="
				+ updateUser + ", updateTime=" + updateTime + "]";
	}

}
