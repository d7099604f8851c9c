/*
 * Holds one delivery-notice header as an OrmLite entity stored in the notify_delivery table, keyed
 * by billNo, with its detail rows reachable through detailDtos. The string constants serve as the
 * column names in the field annotations, so queries that use them match the stored schema. Only
 * fields that carry a @DatabaseField annotation become columns. boxNo, the shipper fields,
 * accountType, backWarehouse, buyoutItem, itemOrderType and recallTargetBillNo have no annotation,
 * so they are not stored in the table and live only in the object. uploadFlag and isHandover
 * record sync and handover state, and both start as not done.
 */
package com.mibedor.bellepos.bean.notify;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = NotifyDeliveryDto.TABLE_NAME)
public class NotifyDeliveryDto implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final String TABLE_NAME = "notify_delivery";
	
	/**
	 * These are the two values used in uploadFlag. They are Integer while the field is int, so
	 * comparing them with the getter unboxes. The field's default of 0 equals UPLOAD_NO.
	 */
	public static final Integer UPLOAD_NO = 0;
	public static final Integer UPLOAD_YES = 1;

	public static final String ACCOUNT_TYPE = "accountType";

	public static final String RECALL_TARGET_BILLNO = "recallTargetBillNo";

	public static final String BACK_WAREHOUSE = "backWarehouse";
	/**
	 * BILL_NO is the primary-key column name.
	 */
	public static final String BILL_NO = "billNo";
	public static final String BUYOUT_ITEM = "buyoutItem";
	public static final String Box_NO = "boxNo";
	public static final String LOGISTICS_MODE = "logisticsMode";
	public static final String SENDOUT_DATE = "sendOutDate";
	public static final String OPERATOR_USER = "operatorUser";
	public static final String OUT_AUDITTIME = "outAuditTime";
	public static final String TRANSPORT_NO = "transportNo";
	public static final String TRANSPORT_COMP = "transportCompany";
	public static final String REMARK = "remark";
	public static final String ITEM_ORDER_TYPE = "itemOrderType";

	public static final String TRANSFER_TYPE = "transferType";

	public static final String SHIPPER_NO = "shipperNo";
	public static final String SHIPPER_TYPE_NO = "shipperTypeNo";
	public static final String SHIPPER_TYPE_NAME = "shipperTypeName";


	
	/**
	 * 系统单号
	 */
	public static final String SYS_NO = "sysNo";
	/**
	 * 商店名称
	 */
	public static final String SHOP_NAME = "shop_name";
	/**
	 * 仓库名称
	 */
	public static final String STORE_NAME = "store_name";
	/**
	 * 总件数
	 */
	public static final String TOTAL = "total";
	/**
	 * 出库单编号
	 */
	public final static String NOTIFY_BILL_NO = "notify_bill_no";

	public final static String UPLOAD_FLAG = "uploadFlag";
	/**
	 * sysNo is an ordinary nullable column with no uniqueness rule, unlike billNo.
	 */
	@DatabaseField(columnName = SYS_NO)
	private String sysNo;
	/**
	 * UPLOAD_FLAG 是否已上传服务器，0：否，1：已上传
	 */
	@DatabaseField(columnName = UPLOAD_FLAG)
	private int uploadFlag = 0;
	/**
	 * 是否已交接, true 已 , false 未
	 */
	public final static String IS_HANDOVER = "isHandover";
	/**
	 * A new header starts as not handed over. The accessors are named isHandover and setHandover,
	 * without "Is" in the setter.
	 */
	@DatabaseField(columnName = IS_HANDOVER)
	private boolean isHandover = false;

	public boolean isHandover() {
		return isHandover;
	}

	public void setHandover(boolean isHandover) {
		this.isHandover = isHandover;
	}

	public int getUploadFlag() {
		return uploadFlag;
	}

	public void setUploadFlag(int uploadFlag) {
		this.uploadFlag = uploadFlag;
	}

	/**
	 * 商店名称
	 */
	@DatabaseField(columnName = SHOP_NAME)
	private String shopName;
	/**
	 * 仓库名称
	 */
	@DatabaseField(columnName = STORE_NAME)
	private String storeName;
	/**
	 * 总件数
	 */
	@DatabaseField(columnName = TOTAL)
	private int total;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * 出库单编号
	 */
	@DatabaseField(columnName = NOTIFY_BILL_NO)
	private String notifyBillNo;

	public String getNotifyBillNo() {
		return notifyBillNo;
	}
	public void setNotifyBillNo(String notifyBillNo) {
		this.notifyBillNo = notifyBillNo;
	}
	/**
	 * id = true makes billNo the primary key that OrmLite's id-based lookups and updates use. Two
	 * headers therefore cannot share a bill number in the table, and a null bill number cannot act
	 * as a key.
	 */
	@DatabaseField(columnName = BILL_NO, id = true, unique = true)
	private String billNo;
	/**
	 * 子表明细dto集合
	 */
	@ForeignCollectionField
	private Collection<NotifyDeliveryDetailDto> detailDtos;

	public String getBillNo() {
		return billNo;
	}
	/**
	 * OrmLite fills this collection from detail rows whose foreign field points at this header. It
	 * is not a column of notify_delivery. Under the default non-eager setting it queries when
	 * iterated. On a header built in code it stays null until setDetailDtos is called.
	 */
	public Collection<NotifyDeliveryDetailDto> getDetailDtos() {
		return detailDtos;
	}
	public void setDetailDtos(Collection<NotifyDeliveryDetailDto> detailDtos) {
		this.detailDtos = detailDtos;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public String getSysNo() {
		return sysNo;
	}
	public void setSysNo(String sysNo) {
		this.sysNo = sysNo;
	}
	
	/**
	 * boxNo is not persisted. Its setter is spelled SetBoxNo with a capital S.
	 */
	private String boxNo;
	public String getBoxNo() {
		return boxNo;
	}
	public void SetBoxNo(String BoxNo) {
		this.boxNo = BoxNo;
	}
	/**
	 * logisticsMode is an Integer, so it reads back as null when the column is empty. Callers that
	 * unbox it must check for null first.
	 */
	@DatabaseField(columnName = LOGISTICS_MODE)
	/*  *  物流方式*/
	private Integer	logisticsMode;
	public Integer getLogisticsMode() {
		return logisticsMode;
	}
	public void setLogisticsMode(Integer logisticsMode) {
		this.logisticsMode = logisticsMode;
	}
	/*  *  调出日期*/
	@DatabaseField(columnName = SENDOUT_DATE)
	private Date sendOutDate;
	public Date getSendOutDate() {
		return sendOutDate;
	}
	public void setSendOutDate(Date sendOutDate) {
		this.sendOutDate = sendOutDate;
	}
	/*  *  操作人*/
	@DatabaseField(columnName = OPERATOR_USER)
	private String operatorUser;
	public String getOperatorUser() {
		return operatorUser;
	}
	public void setOperatorUser(String operatorUser) {
		this.operatorUser = operatorUser;
	}/**
	 * 出库审核时间
	 */
	@DatabaseField(columnName = OUT_AUDITTIME)
	private Date outAuditTime;
	public Date getOutAuditTime() {
		return outAuditTime;
	}
	public void setOutAuditTime(Date outAuditTime) {
		this.outAuditTime = outAuditTime;
	}
	/**
	 * 运输单号
	 */
	@DatabaseField(columnName = TRANSPORT_NO)
	private String transportNo;
	public String getTransportNo() {
		return transportNo;
	}
	public void setTransportNo(String transportNo) {
		this.transportNo = transportNo;
	}
	/*  *  物流公司名称*/	
	@DatabaseField(columnName = TRANSPORT_COMP)
	private String transportCompany;
	public String getTransportCompany() {
		return transportCompany;
	}
	public void setTransportCompany(String transportCompany) {
		this.transportCompany = transportCompany;
	}
	@DatabaseField(columnName = REMARK)
	private String remark;
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

    /*  * 出库类型，未设置时为 0*/
	@DatabaseField(columnName = TRANSFER_TYPE)
	private Integer transferType;

	/**
	 * A null transferType is replaced with 0 and written back into the field. For example, a row
	 * loaded with an empty column returns 0, and a later update then stores 0 rather than null.
	 */
	public Integer getTransferType() {
        if(this.transferType == null){
            this.transferType = 0;
        }
		return transferType;
	}

	/**
	 * Passing null is accepted. The next call to getTransferType turns it into 0.
	 */
	public void setTransferType(Integer transferType) {
		this.transferType = transferType;
	}

	/**
	 * The shipper fields are not mapped to columns, so they are lost when the header is saved and
	 * reloaded.
	 */
	private String shipperNo;
	private String shipperTypeNo;
	private String shipperTypeName;

	public String getShipperNo() {
		return shipperNo;
	}

	public void setShipperNo(String shipperNo) {
		this.shipperNo = shipperNo;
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
	
	private String accountType;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
    
    /**
     * These four fields are also unmapped. buyoutItem and itemOrderType are int, so they read as 0
     * until set and can never be null.
     */
    private String backWarehouse;
    
    private int buyoutItem;
    
    private int itemOrderType;
    
    private String recallTargetBillNo;

    public String getBackWarehouse() {
		return backWarehouse;
	}

	public void setBackWarehouse(String backWarehouse) {
		this.backWarehouse = backWarehouse;
	}

	public int getBuyoutItem() {
		return buyoutItem;
	}

	public void setBuyoutItem(int buyoutItem) {
		this.buyoutItem = buyoutItem;
	}

	public int getItemOrderType() {
		return itemOrderType;
	}

	public void setItemOrderType(int itemOrderType) {
		this.itemOrderType = itemOrderType;
	}

	public String getRecallTargetBillNo() {
		return recallTargetBillNo;
	}

	public void setRecallTargetBillNo(String recallTargetBillNo) {
		this.recallTargetBillNo = recallTargetBillNo;
	}
}
