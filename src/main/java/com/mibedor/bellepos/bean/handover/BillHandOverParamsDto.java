/*
 * Maps a handover bill header to an ORMLite row in table handover_list, keyed by billNo, with its
 * line items in the details collection. ORMLite fills that collection from handover_detail rows
 * whose billNo column holds this header's billNo. The flag field records the upload state through
 * the FLAG_ constants, and getParams builds a search-parameter map from the header fields once,
 * then keeps it.
 */
package com.mibedor.bellepos.bean.handover;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 大发货单
 */
@DatabaseTable(tableName = BillHandOverParamsDto.TABLE_NAME)
public class BillHandOverParamsDto implements Serializable {

	/**
	 * Values intended for handOverType: 0 for a delivery bill, 1 for an inbound bill.
	 */
	public static final int TYPE_DELIVERY = 0; // 发货调拨单
	public static final int TYPE_TRANSFER = 1; // 入库调拨单
	/**
	 * Values for flag; each new instance starts at FLAG_NOT_UPLOAD until a caller changes it.
	 */
	public static final int FLAG_NOT_UPLOAD = 0; // 没有上传
	public static final int FLAG_UPLOAD = 1; // 上传
	public static final int FLAG_SAVE = 2; // 保存
	private static final long serialVersionUID = 1L;
	/**
	 * Names the id column, which is an ordinary column here; the primary key is billNo.
	 */
	public static final String ID = "id";
	public static final String BILL_NO = "billNo";
	public static final String BILL_TYPE = "billType";
	public static final String STATUS = "status";
	public static final String HANDOVER_TYPE = "handOverType";
	public static final String HANDOVER_TIME = "handOverTime";
	public static final String TABLE_NAME = "handover_list";
	public static final String HANDOVER_IN_USER = "handOverInUser";
	public static final String HANDOVER_OUT_USER = "handOverOutUser";
	public static final String SHOP_NO = "shopNo";
	public static final String FLAG = "flag";
	public static final String SHOP_NAME = "shopName";
	public static final String STORE_NAME = "storeName";
	public static final String STORE_NO = "storeNo";
	public static final String ALL_QTY = "allQty";
	public static final String CREATE_USER = "createUser";
	public static final String CREATE_TIME = "createTime";
	public static final String UPDATE_USER = "updateUser";
	public static final String UPDATE_TIME = "updateTime";
	public static final String HANDOVER_QTY = "handOverQty";
	public static final String HANDOVER_BOX_QTY = "handOverBoxQty";
	public static final String DRIVER_NO = "driverNo";
	/**
	 * Stored but neither key nor index, so duplicate or null ids are allowed by this mapping.
	 */
	@DatabaseField(columnName = ID)
	private String id;

	@DatabaseField(columnName = "driverNo")
	private String driverNo;// 发货方司机

	@DatabaseField(columnName = FLAG)
	private int flag = FLAG_NOT_UPLOAD;// 是否上传

	/**
	 * Primary key and indexed; detail rows point here by copying this value into their own billNo
	 * column, so a header whose billNo changes after its details were saved no longer matches
	 * them.
	 */
	@DatabaseField(columnName = BILL_NO, id = true, index = true)
	private String billNo;// 单据单号

	/**
	 * ORMLite fills this only for headers it reads from the database, with detail rows whose
	 * foreign billNo equals this billNo; on a header built with new, it stays null until
	 * setDetails is called.
	 */
	@ForeignCollectionField
	private Collection<BillHandOverDtlParamsDto> details;// 对应单据详情

	/**
	 * New instances start at 1701; a row loaded from the database replaces it with the stored
	 * value.
	 */
	@DatabaseField(columnName = BILL_TYPE)
	private Integer billType = 1701;// 单据类型

	@DatabaseField(columnName = STATUS)
	private Integer status;// 单据状态

	@DatabaseField(columnName = HANDOVER_TYPE)
	private Integer handOverType;// 交接类型 0发货单 1入库单

	@DatabaseField(columnName = STORE_NO)
	private String storeNo;// 转出仓库

	@DatabaseField(columnName = STORE_NAME)
	private String storeName;// 转出仓库

	@DatabaseField(columnName = SHOP_NO)
	private String shopNo;// 转入仓库

	@DatabaseField(columnName = SHOP_NAME)
	private String shopName;// 转入仓库

	@DatabaseField(columnName = ALL_QTY)
	private Integer allQty;// 总数量

	@DatabaseField(columnName = HANDOVER_QTY)
	private Integer handOverQty;// 交接数量

	@DatabaseField(columnName = HANDOVER_BOX_QTY)
	private Integer handOverBoxQty;// 交接箱数

	@DatabaseField(columnName = HANDOVER_OUT_USER)
	private String handOverOutUser;// 交出人

	@DatabaseField(columnName = HANDOVER_IN_USER)
	private String handOverInUser;// 交入人

	@DatabaseField(columnName = HANDOVER_TIME)
	private Date handOverTime;// 交接时间

	@DatabaseField(columnName = CREATE_USER)
	private String createUser;// 创建人

	@DatabaseField(columnName = CREATE_TIME)
	private Date createTime;// 创建时间

	@DatabaseField(columnName = UPDATE_USER)
	private String updateUser;//修改用户

	@DatabaseField(columnName = UPDATE_TIME)
	private Date updateTime;//修改时间

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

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

	public Integer getBillType() {
		return billType;
	}

	public void setBillType(Integer billType) {
		this.billType = billType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getHandOverType() {
		return handOverType;
	}

	public void setHandOverType(Integer handOverType) {
		this.handOverType = handOverType;
	}

	public String getStoreNo() {
		return storeNo;
	}

	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getShopNo() {
		return shopNo;
	}

	public void setShopNo(String shopNo) {
		this.shopNo = shopNo;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public Integer getAllQty() {
		return allQty;
	}

	public void setAllQty(Integer allQty) {
		this.allQty = allQty;
	}

	public Integer getHandOverQty() {
		return handOverQty;
	}

	public void setHandOverQty(Integer handOverQty) {
		this.handOverQty = handOverQty;
	}

	public Integer getHandOverBoxQty() {
		return handOverBoxQty;
	}

	public void setHandOverBoxQty(Integer handOverBoxQty) {
		this.handOverBoxQty = handOverBoxQty;
	}

	public String getHandOverOutUser() {
		return handOverOutUser;
	}

	public void setHandOverOutUser(String handOverOutUser) {
		this.handOverOutUser = handOverOutUser;
	}

	public String getHandOverInUser() {
		return handOverInUser;
	}

	public void setHandOverInUser(String handOverInUser) {
		this.handOverInUser = handOverInUser;
	}

	public Date getHandOverTime() {
		return handOverTime;
	}

	public void setHandOverTime(Date handOverTime) {
		this.handOverTime = handOverTime;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Not annotated, so never saved; it caches the map returned by getParams.
	 */
	private Map<String, Object> params;

	/**
	 * Replaces the cached map; passing null makes the next getParams call build a fresh map from
	 * the current fields.
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public Collection<BillHandOverDtlParamsDto> getDetails() {
		return details;
	}

	public void setDetails(Collection<BillHandOverDtlParamsDto> details) {
		this.details = details;
	}

	public String getDriverNo() {
		return driverNo;
	}

	public void setDriverNo(String driverNo) {
		this.driverNo = driverNo;
	}

	/**
	 * Builds the map on the first call only and returns that same map afterward, so later field
	 * changes do not reach it: after setBillNo("A"), getParams(), setBillNo("B"), the map still
	 * holds billNoSearch = "A".
	 */
	public Map<String, Object> getParams() {
		if (this.params != null) {
			return this.params;
		}
		// HashMap accepts null values, so unset fields appear as keys that map to null rather than
		// being left out.
		this.params = new HashMap<String, Object>();
		this.params.put("billNoSearch", billNo);
		this.params.put("statusSearch", status);
		this.params.put("billTypeSearch", billType);
		this.params.put("handOverTimeSearch", handOverTime);
		this.params.put("handOverTypeSearch", handOverType);
		this.params.put("handOverInUserSearch", handOverInUser);
		this.params.put("handOverOutUserSearch", handOverOutUser);
		this.params.put("shopNoSearch", shopNo);
		this.params.put("shopNameSearch", shopName);
		this.params.put("storeNoSearch", storeNo);
		this.params.put("storeNameSearch", storeName);
		return this.params;
	}

	@Override
	public String toString() {
		// The flag value is printed under the label isUpload, and params prints as null until
		// getParams or setParams has set it.
		return "BillHandOverParamsDto [params=" + params + ", id=" + id + ", billNo=" + billNo + ", isUpload=" + flag
				+ ", details=" + details + ", billType=" + billType + ", status=" + status + ", handOverType="
				+ handOverType + ", storeNo=" + storeNo + ", storeName=" + storeName + ", shopNo=" + shopNo
				+ ", shopName=" + shopName + ", allQty=" + allQty + ", handOverQty=" + handOverQty + ", handOverBoxQty="
				+ handOverBoxQty + ", handOverOutUser=" + handOverOutUser + ", handOverInUser=" + handOverInUser
				+ ", handOverTime=" + handOverTime + ", createUser=" + createUser + ", createTime=" + createTime
				+ ", updateUser=" + updateUser + ", updateTime=" + updateTime + "]";
	}
}
