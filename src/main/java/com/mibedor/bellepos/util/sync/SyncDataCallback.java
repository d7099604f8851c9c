/*
 * Defines the integer codes that name each kind of data synchronisation, plus a listener whose
 * three report methods a sync job calls with one of those codes. Every method body is empty, so a
 * subclass overrides only the notifications it needs and the rest are ignored.
 */
package com.mibedor.bellepos.util.sync;

/**
 * Declared abstract without abstract methods, so a caller must supply a subclass, usually
 * anonymous, even if it overrides nothing.
 */
public abstract class SyncDataCallback {
	/**
	 * The codes run from 0 to 39 with no repeats; a new code needs an unused value, because a
	 * listener tells jobs apart only by this number.
	 */
	public final static int SYNC_CODE_INVENTORY = 0; // 货品库存

	public final static int SYNC_CODE_MAIN_COLOR = 1; // 颜色尺码
	public final static int SYNC_CODE_MAIN_GOODS = 2; // 货品中心基础数据

	public final static int SYNC_CODE_DELIVERY = 3; // 配货单 基本信息
	public final static int SYNC_CODE_ORDER_UNIT = 4; // 订货单位
	public final static int SYNC_CODE_MAIN_SHOP = 5; // 店铺信息
	public final static int SYNC_CODE_MAIN_STORE = 6; // 仓库信息
	public final static int SYNC_CODE_MAIN_REASON = 7; // 原因信息 (单位数据
														// 配货单原因数据)
	public final static int SYNC_CODE_CONFIRMBILLDELIVERY = 8; // 确认配货单
																// 同步
	public final static int SYNC_CODE_DELIVERY_DETAIL = 9; // 配货单 详细信息
	public final static int SYNC_CODE_TRANSFER_LIST = 10; // 调拨单
	public final static int SYNC_CODE_TRANSFER_DETAIL = 11; // 调拨单 详细信息
	public final static int SYNC_CODE_RETURN_LIST = 12; // 退货单
	public final static int SYNC_CODE_RETURN_DETAIL = 13; // 退货单 详细信息
	
	public final static int SYNC_CODE_NOTIFY = 14; // 公告

	public final static int SYNC_CODE_HANDOVER = 15; // 交接班信息
	public final static int SYNC_CODE_ORDER_STORE = 16; // 订货单仓库
	
	public final static int SYNC_CODE_INVENTORY_LOADING = 17; // 同步盘点单
	
	public final static int SYNC_CODE_TRANSFER_LOADING = 18; // 同步验货单
	
	public final static int SYNC_CODE_INV_PRICE = 19;
	
	public final static int SYNC_CODE_SALE_ORDER = 20; // 最新单号
	
	public final static int SYNC_CODE_SALE_PAYWAY = 21; // 支付方式
	
	public final static int SYNC_CODE_SALE_WILDCARD = 22;

	/** 同步参数 */
	public final static int SYNC_CODE_PRO_MAINPARAM = 23;

	/** 配货签收 */
	public final static int SYNC_CODE_DELIVERY_FINISH = 24;
	
	/** 条码打印 */
	public final static int SYNC_CODE_BARCODE = 25;
	
	/** sku 货品的定时同步 */
	public final static int SYNC_CODE_SKU = 26;
	
	/** 本地数据的定时同步 */
	public final static int SYNC_CODE_LOCAL = 27;
	
	/** 专柜品牌下载 */
	public final static int SYNC_SHOP_BRAND = 28;
	
	/** 店铺品牌下载 */
	public final static int SYNC_STORE_BRAND = 29;
	
	/** 次品下载 */
	public final static int SYNC_DEFECTIVE = 30;
	
	/** 单据状态下载 */
	public final static int SYNC_CHECK_STATUS = 31;
	/** RFID下载 */
	public final static int SYNC_RFID=32;
	
	public final static int SYNC_CODE_ASN=33;
	
	public final static int SYNC_CODE_ASN_DETAIL=34;
	
	public final static int SYNC_CODE_ASN_RECEIPT=35;
	
	public final static int SYNC_CODE_ASN_RECEIPT_DETAIL=36;
	/** 补货单同步 */
	public final static int SYNC_SUPPLY_GOODS=37;
	
	/** 货架同步 */
	public final static int SYNC_SHOP_LOCATION=38;
	
	/** RFID操作信息同步 */
	public final static int SYNC_RFID_RECORD=39;
	
	/**
	 * Used for progress as well as completion: SyncGoodsData reports every stored page here with
	 * the same code, so only the message text separates an in-progress report from the final one.
	 */
	public void SyncSuccess(int syncCode, String msg) {
	}

	public void SyncFail(int syncCode, String msg) {
	}

	/**
	 * Takes the success flag, code, a return code and a message in one call; the base versions do
	 * not forward to one another.
	 */
	public void SyncResult(boolean success, int syncCode, String retCode,
			String msg) {
	}
	
}
