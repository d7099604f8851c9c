/*
 * Holds one outbound bill header as a plain mutable bean. Public string keys give the snake_case
 * column names, for example BILL_NO holds bill_no, and the private fields hold the matching
 * camelCase values through getters and setters. Setters store whatever they receive, with no
 * checks or conversion. Send-out, audit, create and update times are kept as text, so any date
 * parsing is left to the caller. Type, status and quantity fields are primitive ints, so a value
 * that was never set reads 0 rather than null.
 */
package com.mibedor.bellepos.bean.outtreasury;

import com.mibedor.bellepos.bean.BaseBean;

/**
 * 出库单头bean
 */
public class OutTreasuryBean extends BaseBean {

	/** id = id */
	public static String ID = "id";

	/** bill_no=billNo 出库单号 */
	public static String BILL_NO = "bill_no";

	/** bill_type=billType 单据类型 */
	public static String BILL_TYPE = "bill_type";

	/** status=status 状态 */
	public static String STATUS = "status";

	/** ref_bill_no=refBillNo 关联出库单号 */
	public static String REF_BILL_NO = "ref_bill_no";

	/** shop_no=shopNo 店铺码 */
	public static String SHOP_NO = "shop_no";

	/** shop_name=shopName 店铺名称 */
	public static String SHOP_NAME = "shop_name";

	/** send_out_date=sendOutDate 发货时间 */
	public static String SEND_OUT_DATE = "send_out_date";

	/** out_auditor=outAuditor 出库审核人 */
	public static String OUT_AUDITOR = "out_auditor";

	/** out_audit_time=outAuditTime 出库审核时间 */
	public static String OUT_AUDIT_TIME = "out_audit_time";

	/** bill_qty=billQty 单据数量 */
	public static String BILL_QTY = "bill_qty";

	/** goods_qty=goodsQty 商品数量 */
	public static String GOODS_QTY = "goods_qty";

	/** box_qty=boxQty 箱数 */
	public static String BOX_QTY = "box_qty";

	/** package_qty=packageQty 包数 */
	public static String PACKAGE_QTY = "package_qty";

	/** bundle_qty=bundleQty 捆数 */
	public static String BUNDLE_QTY = "bundle_qty";

	/** other_qty=otherQty 其他数 */
	public static String OTHER_QTY = "other_qty";

	/** shop_out_status=shopOutStatus */
	public static String SHOP_OUT_STATUS = "shop_out_status";

	/** image_url=imageUrl 图片路径 */
	public static String IMAGE_URL = "image_url";

	/** send_out_remark=sendOutRemark 备注 */
	public static String SEND_OUT_REMARK = "send_out_remark";

	/** tel_phone=telPhone 电话 */
	public static String TEL_PHONE = "tel_phone";

	/** create_user=createUser 创建人 */
	public static String CREATE_USER = "create_user";

	/** create_time=createTime 创建时间 */
	public static String CREATE_TIME = "create_time";

	/** update_user=updateUser 修改人 */
	public static String UPDATE_USER = "update_user";

	/** update_time=updateTime 修改时间 */
	public static String UPDATE_TIME = "update_time";

	public static String SHARDING_FLAG = "sharding_flag";

	/**
	 * Bill identifier kept as text; nothing here generates or checks it, so it stays null until
	 * setId is called.
	 */
	private String id;

	private String billNo;

	/**
	 * Bill type as a numeric code, with no mapping to a name here; an unset value reads 0, which
	 * cannot be told apart from a real code 0.
	 */
	private int billType;

	/**
	 * Status code as an int; it defaults to 0 when never set.
	 */
	private int status;

	private String refBillNo;

	/**
	 * Send-out date held as a string exactly as supplied; no date type or format is enforced.
	 */
	private String sendOutDate;

	private String outAuditor;

	private String outAuditTime;

	/**
	 * billQty and the goods, box, package, bundle and other counts are independent ints; nothing
	 * here sums them or keeps them consistent, so setting boxQty to 3 and packageQty to 2 leaves
	 * goodsQty at whatever it was.
	 */
	private int billQty;

	private int goodsQty;

	private int boxQty;

	private int packageQty;

	private int bundleQty;

	private int otherQty;

	/**
	 * Shop-side outbound status, stored separately from status, with no link enforced between the
	 * two.
	 */
	private int shopOutStatus;

	private String imageUrl;

	private String sendOutRemark;

	private String telPhone;

	private String createUser;

	private String createTime;

	private String updateUser;

	private String updateTime;

	/**
	 * The accessors below are plain field reads and writes with no side effects, so calling them
	 * in any order gives the same bean state.
	 */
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

	public int getBillType() {
		return billType;
	}

	public void setBillType(int billType) {
		this.billType = billType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRefBillNo() {
		return refBillNo;
	}

	public void setRefBillNo(String refBillNo) {
		this.refBillNo = refBillNo;
	}

	public String getSendOutDate() {
		return sendOutDate;
	}

	public void setSendOutDate(String sendOutDate) {
		this.sendOutDate = sendOutDate;
	}

	public String getOutAuditor() {
		return outAuditor;
	}

	public void setOutAuditor(String outAuditor) {
		this.outAuditor = outAuditor;
	}

	public String getOutAuditTime() {
		return outAuditTime;
	}

	public void setOutAuditTime(String outAuditTime) {
		this.outAuditTime = outAuditTime;
	}

	public int getBillQty() {
		return billQty;
	}

	public void setBillQty(int billQty) {
		this.billQty = billQty;
	}

	public int getGoodsQty() {
		return goodsQty;
	}

	public void setGoodsQty(int goodsQty) {
		this.goodsQty = goodsQty;
	}

	public int getBoxQty() {
		return boxQty;
	}

	public void setBoxQty(int boxQty) {
		this.boxQty = boxQty;
	}

	public int getPackageQty() {
		return packageQty;
	}

	public void setPackageQty(int packageQty) {
		this.packageQty = packageQty;
	}

	public int getBundleQty() {
		return bundleQty;
	}

	public void setBundleQty(int bundleQty) {
		this.bundleQty = bundleQty;
	}

	public int getOtherQty() {
		return otherQty;
	}

	public void setOtherQty(int otherQty) {
		this.otherQty = otherQty;
	}

	public int getShopOutStatus() {
		return shopOutStatus;
	}

	public void setShopOutStatus(int shopOutStatus) {
		this.shopOutStatus = shopOutStatus;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSendOutRemark() {
		return sendOutRemark;
	}

	public void setSendOutRemark(String sendOutRemark) {
		this.sendOutRemark = sendOutRemark;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

}
