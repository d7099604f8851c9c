/*
 * Maps one row of the inv_order_record table through ORMLite annotations. Each row is a counted
 * item line: its bill link, item, colour, size and brand codes, three quantities, cost text and
 * location details. The string constants serve as the column names in the annotations, so queries
 * built from them match the table. Only annotated fields are persisted; a second group of plain
 * fields travels with the object in memory and through Java serialization. Quantity getters turn a
 * missing count into 0, while the fields and toString keep the raw null.
 */
package com.mibedor.bellepos.bean.inventory;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mibedor.base.BaseModel;

import java.io.Serializable;

/**
 * The table name here is written out separately from TABLE_NAME below, so the two must be changed
 * together. Otherwise code that uses the constant points at a different table than the one ORMLite
 * maps.
 */
@DatabaseTable(tableName="inv_order_record")
public class InventoryRecordDto implements BaseModel,Serializable{

/**
 * Kept at 1 so serialized copies stay readable while field changes remain compatible; changing it
 * makes older serialized instances fail to deserialize.
 */
private static final long serialVersionUID = 1L;
	public final static String TABLE_NAME = "inv_order_record";

	/**
	 * Each constant is both a column name in the annotations below and the name to use in query
	 * builders. Changing a value renames the column, so an existing table would no longer match.
	 */
	public final static String ID = "id";
	public final static String BILL_NO = "billNo";
	public final static String BILL_ID = "billId";
	public final static String CHECK_AGAIN_ID = "checkAgainId";
	public final static String SKU_NO = "skuNo";
	public final static String ITEM_NO = "itemNo";
	public final static String BRAND_NO = "brandNo";
	public final static String SIZE_NO = "sizeNo";
	public final static String IVENTORY_QTY = "inventoryQty";
	public final static String REAL_QTY = "realQty";
	public final static String DIFF_QTY = "diffQty";
	public final static String ITEM_CODE = "itemCode";
	public final static String ITEM_NAME = "itemName";
	public final static String COLOR_NO = "colorNo";
	public final static String COLOR_NAME = "colorName";
	public final static String BRAND_NAME = "brandName";
	/**
	 * The column is named barcode while the Java field is barcodes, so queries must use this
	 * constant rather than the field name.
	 */
	public final static String BARCODE = "barcode";
	public final static String COST = "cost";
	public final static String SIZE_KIND = "sizeKind";
	public final static String TOTAL_COST = "totalCost";
	public final static String LOCATION_NO = "locationNo";
	public final static String GROUP_NO = "groupNo";
	public final static String TERMINAL_NO = "terminalNo";
	public final static String MERCHANDISER = "merchandiser";
	public final static String CATEGORY_NO = "categoryNo";
	public final static String RECORD_TYPE = "recordType";
	
	
	
	/**
	 * Primary key with no generated id, so the caller must assign a unique string before the row
	 * is created.
	 */
	@DatabaseField(columnName = ID,id = true,unique=true)
	private String id;	
	@DatabaseField(columnName = BILL_NO)
	private String billNo;
	/**
	 * Stored in the billId column as the linked bill's id. foreignAutoRefresh makes ORMLite load
	 * the full BillCheckstkDto when this record is read, which costs an extra lookup per row.
	 */
	@DatabaseField(columnName = BILL_ID,foreign = true, foreignAutoRefresh = true)
	private BillCheckstkDto billCheckstkDto;
	@DatabaseField(columnName = CHECK_AGAIN_ID)
	private String checkAgainId;
	/**
	 * Indexed, so lookups of record lines by SKU do not scan the whole table.
	 */
	@DatabaseField(columnName = SKU_NO,index=true)
	private String skuNo;
	@DatabaseField(columnName = ITEM_NO)
	private String itemNo;
	@DatabaseField(columnName = BRAND_NO)
	private String brandNo;
	@DatabaseField(columnName = SIZE_NO)
	private String sizeNo;
	/**
	 * Boxed so a count can be absent. The getters below read null as 0, but the null itself is
	 * what stays in the field and is written to the column.
	 */
	@DatabaseField(columnName = IVENTORY_QTY)
	private Integer inventoryQty;
	@DatabaseField(columnName = REAL_QTY)
	private Integer realQty;
	/**
	 * Stored as given: nothing in this class derives it from inventoryQty and realQty, so callers
	 * must keep the three in step.
	 */
	@DatabaseField(columnName = DIFF_QTY)
	private Integer diffQty;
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
	@DatabaseField(columnName = BARCODE)
	private String barcodes;
	/**
	 * Cost and total cost are kept as text, so any arithmetic on them needs parsing first, and the
	 * caller must handle a null or non-numeric value.
	 */
	@DatabaseField(columnName = COST)
	private String cost;
	@DatabaseField(columnName = TOTAL_COST)
	private String totalCost;
	@DatabaseField(columnName = CATEGORY_NO)
	private String categoryNo;
	@DatabaseField(columnName = SIZE_KIND)
	private String sizeKind;
	@DatabaseField(columnName = LOCATION_NO)
	private String locationNo;
	@DatabaseField(columnName = GROUP_NO)
	private String groupNo;
	@DatabaseField(columnName = TERMINAL_NO)
	private String terminalNo;
	@DatabaseField(columnName = MERCHANDISER)
	private String merchandiser;
	
	/**
	 * This field and the ones down to updateTime carry no DatabaseField annotation, so ORMLite
	 * neither stores nor loads them. They come back null on a record read from the table, though
	 * Java serialization still carries them.
	 */
	private Integer seqId;
	
	private String sizeNoInQtys; //记录一个商品所有录入的尺码
	private String orderUnitNo;
	private String orderUnitName; 
	private String createUser;
	private String updateUser;
	private Long createTime;
	private Long updateTime; 
	
	/**
	 * Mapped to the recordType column and false by default, so a new record stores false there
	 * unless setDel(true) is called first.
	 */
	@DatabaseField(columnName=RECORD_TYPE)
	private boolean isDel= false;
	
	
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
	/**
	 * Returns 0 when the count was never set, so callers can add or compare without a null check.
	 * For example, a fresh record gives 0 here while toString still prints inventoryQty=null.
	 */
	public Integer getInventoryQty() {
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
		return diffQty == null ? 0 : diffQty ;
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
		return groupNo;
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
	public boolean isDel() {
		return isDel;
	}
	public void setDel(boolean isDel) {
		this.isDel = isDel;
	}
	/**
	 * Labels itself BillCheckstkDtlDto and prints the raw quantity fields, so unset counts show as
	 * null rather than the 0 the getters return. The linked bill is printed through its own
	 * toString, and isDel appears under the recordType label.
	 */
	@Override
	public String toString() {
		return "BillCheckstkDtlDto [id=" + id + ", billCheckstkDto="
				+ billCheckstkDto + ", skuNo=" + skuNo + ", barcodes="
				+ barcodes + ", itemNo=" + itemNo + ", itemCode=" + itemCode
				+ ", itemName=" + itemName + ", colorNo=" + colorNo
				+ ", colorName=" + colorName + ", brandNo=" + brandNo
				+ ", brandName=" + brandName + ", sizeNo=" + sizeNo
				+ ", inventoryQty=" + inventoryQty + ", realQty=" + realQty
				+ ", diffQty=" + diffQty + ", cost=" + cost + ", totalCost="
				+ totalCost + ", locationNo=" + locationNo + ", groupNo="
				+ groupNo + ", terminalNo=" + terminalNo
				+ ", merchandiser=" + merchandiser + ", categoryNo="
				+ categoryNo + ", seqId=" + seqId + ", sizeNoInQtys="
				+ sizeNoInQtys + ", sizeKind=" + sizeKind
				+ ", orderUnitNo=" + orderUnitNo + ", orderUnitName="
				+ orderUnitName + ", createUser=" + createUser + ", createTime="
				+ createTime + ", updateUser=" + updateUser + ", updateTime="
				+ updateTime + ", fzName=, recordType=" + isDel + "]";

	}
	
}
