/*
 * Maps one RFID tag read to the ORMLite table rfid_info. Each row holds the order and box numbers,
 * the raw EPC, a parsed detail string, creation and change times, and separate import and upload
 * status codes. All nine fields are columns, and the no-argument constructor leaves both statuses
 * at 0, which is STATUS_UNIMPORT and STATUS_UNUPLOAD.
 */
package com.mibedor.bellepos.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * RFID数据
 * 
 */
@DatabaseTable(tableName = RfidInfoDto.TABLE_NAME)
public class RfidInfoDto  implements Serializable{

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "rfid_info";
	
	public static final String ID = "id";
	public static final String ORDER_NO = "orderNo";
	public static final String BOX_NO = "boxNo";
	public static final String EPC = "epc";
	public static final String PARSED_DETAIL = "parsedDetail";
	public static final String IMPORT_STATUS = "importStatus";
	public static final String CREATE_TIME = "createTime";
	public static final String MODIFY_TIME = "modifyTime";
	public static final String UPLOAD_STATUS = "uploadStatus";
	
	/**
	 * Import codes for importStatus, numbered 0 to 3 here with failure last. BaseRfidInfoDto uses
	 * -1 for failure and 3 for confirm, so map values by constant name when moving data between
	 * the two classes.
	 */
	public static final int STATUS_UNIMPORT = 0;
	public static final int STATUS_IMPORT_UNSAVE = 1;
	public static final int STATUS_IMPORT_SAVE = 2;
	public static final int STATUS_IMPORT_FAIL = 3;
	/**
	 * Upload codes for uploadStatus; they reuse 0 to 3, so a bare number only has meaning together
	 * with the field it came from.
	 */
	public static final int STATUS_UNUPLOAD = 0;
	public static final int STATUS_UPLOAD_SUCCESS = 1;
	public static final int STATUS_UPLOAD_FAIL=2;
	public static final int STATUS_UPLOADING =3;

	/**
	 * Generated on create; pass null to the constructor for a record that has not been saved yet.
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
	/**
	 * Primitive long, so a time that was never set is stored as 0 rather than null.
	 */
	@DatabaseField(columnName=CREATE_TIME)
	private long createTime;
	@DatabaseField(columnName=MODIFY_TIME)
	private long modifyTime;
	@DatabaseField(columnName=IMPORT_STATUS)
	private int importStatus;
	@DatabaseField(columnName=UPLOAD_STATUS)
	private int uploadStatus;

	public RfidInfoDto() {
	}

	/**
	 * Copies every argument straight into its field with no checks, so status values outside the
	 * constants above are accepted as given.
	 */
	public RfidInfoDto(Long id,String orderNo, String boxNo,
			String epc, String parsedDetail, long createTime, long modifyTime,
			int importStatus, int uploadStatus) {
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

}
