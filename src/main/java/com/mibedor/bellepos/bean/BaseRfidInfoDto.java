/*
 * Holds one RFID tag read together with its order, box, item, size, shop and brand numbers, plus
 * separate import and upload progress codes. The fields carry ORMLite column mappings, but the
 * class itself declares no table name. The no-argument constructor leaves both status ints at 0,
 * which is STATUS_UNIMPORT and STATUS_UNUPLOAD.
 */
package com.mibedor.bellepos.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 基础服务RFID数据
 * 
 */

public class BaseRfidInfoDto  implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Import status codes for importStatus; the upload codes below reuse the same integers, so a
	 * bare value means nothing unless you know which field it came from. These numbers differ from
	 * RfidInfoDto's, where import failure is 3 rather than -1 and 3 has no confirm meaning, so
	 * convert between the two classes by constant name, not by value.
	 */
	public static final int STATUS_IMPORT_FAIL = -1;
	public static final int STATUS_UNIMPORT = 0;
	public static final int STATUS_SAVE = 2;
	public static final int STATUS_UNSAVE =  1;
	public static final int STATUS_CONFIRM = 3;
	/**
	 * Upload status codes for uploadStatus: 0 not yet sent, 3 in progress, 1 succeeded and 2
	 * failed.
	 */
	public static final int STATUS_UNUPLOAD = 0;
	public static final int  STATUS_UPLOAD_FAIL=2;
	public static final int STATUS_UPLOAD_SUCCESS = 1;
	public static final int STATUS_UPLOADING =3;
	
	
	public static final String ID = "id";
	public static final String ORDER_NO = "orderNo";
	public static final String BOX_NO = "boxNo";
	public static final String EPC = "epc";
	public static final String PARSED_DETAIL = "parsedDetail";
	public static final String IMPORT_STATUS = "importStatus";
	public static final String CREATE_TIME = "createTime";
	public static final String MODIFY_TIME = "modifyTime";
	public static final String UPLOAD_STATUS = "uploadStatus";
	public static final String ITEM_NO = "itemNo";
	public static final String SIZE_NO = "sizeNo";
	public static final String TO_SHOP_NO = "shopNo";//店铺号
	public static final String BRAND_NO = "brandNo";
	

	/**
	 * Not annotated, so it is never persisted and reads back false from the database; its bean
	 * property name is inFail.
	 */
	private boolean  isInFail;
	/**
	 * The database generates this when a row is created, so pass null for new records; ORMLite
	 * sets the value on the object after the insert.
	 */
	@DatabaseField(columnName=ID, generatedId = true)
	private Long id;
	@DatabaseField(columnName=ORDER_NO)
	private String orderNo;
	@DatabaseField(columnName=BOX_NO)
	private String boxNo;
	@DatabaseField(columnName=EPC)
	private String epc;
	@DatabaseField(columnName=PARSED_DETAIL)
	private String parsedDetail;
	@DatabaseField(columnName=CREATE_TIME)
	private long createTime;
	@DatabaseField(columnName=MODIFY_TIME)
	private long modifyTime;
	@DatabaseField(columnName=IMPORT_STATUS)
	private int importStatus;
	@DatabaseField(columnName=UPLOAD_STATUS)
	private int uploadStatus;
	@DatabaseField(columnName=ITEM_NO)
	private String itemNo;
	@DatabaseField(columnName=SIZE_NO)
	private String sizeNo;
	@DatabaseField(columnName=TO_SHOP_NO)
	private String shopNo;
	@DatabaseField(columnName=BRAND_NO)
	private String brandNo;

	public BaseRfidInfoDto() {
	}

	/**
	 * Sets every mapped field except brandNo, which stays null, and isInFail, which stays false;
	 * call setBrandNo afterwards when a brand is known.
	 */
	public BaseRfidInfoDto(Long id,String orderNo, String boxNo,
			String epc, String parsedDetail, long createTime, long modifyTime,
			int importStatus, int uploadStatus,String itemNo,String sizeNo,String shopNo) {
		super();
		this.id = id;
		this.orderNo = orderNo;
		this.boxNo = boxNo;
		this.epc = epc;
		this.parsedDetail = parsedDetail;
		this.createTime = createTime;
		this.modifyTime = modifyTime;
		this.importStatus = importStatus;
		this.uploadStatus = uploadStatus;
		this.itemNo=itemNo;
		this.sizeNo=sizeNo;
		this.shopNo=shopNo;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getBoxNo() {
		return boxNo;
	}

	public void setBoxNo(String boxNo) {
		this.boxNo = boxNo;
	}

	public String getEpc() {
		return epc;
	}

	public void setEpc(String epc) {
		this.epc = epc;
	}

	public String getParsedDetail() {
		return parsedDetail;
	}

	public void setParsedDetail(String parsedDetail) {
		this.parsedDetail = parsedDetail;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public int getImportStatus() {
		return importStatus;
	}

	public void setImportStatus(int importStatus) {
		this.importStatus = importStatus;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public String getItemNo() {
		return itemNo;
	}

	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	public String getSizeNo() {
		return sizeNo;
	}

	public void setSizeNo(String sizeNo) {
		this.sizeNo = sizeNo;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public boolean isInFail() {
		return isInFail;
	}

	public void setInFail(boolean inFail) {
		isInFail = inFail;
	}

	public String getBrandNo() {
		return brandNo;
	}

	public void setBrandNo(String brandNo) {
		this.brandNo = brandNo;
	}
}
