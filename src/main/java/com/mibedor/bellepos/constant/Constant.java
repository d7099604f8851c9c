/*
 * Gathers app-wide constants in three groups: string keys for stored settings and session values;
 * integer codes for request/result pairs, print jobs, bill and notice statuses, logistics modes
 * and bill-number prefixes; and string action names. Of these, IS_HTTPS with its default
 * IS_OPEN_HTTPS is read by NetBroadcastReceiver through PreferenceUtils. Integer codes are unique
 * only within their own series, and values such as 0, 1 and 99 recur across groups, so a bare
 * number does not tell which group it came from.
 */
package com.mibedor.bellepos.constant;

public class Constant {

  //返回码
  public static interface ErrorCode {

    //成功
    public final static int SUCCESS = 0;
    //登录信息过期
    public final static int TOKEN_EXPIRED = 400001;
  }



  //按货号查库存每页条数
  public final static int PAGE_SIZE = 20;
  //按货号查库存页数
  public final static int PAGE_SIZE_LOAD = 100;


  // 返回码 查询成功
  public final static int DB_QUERY_SUCCESS = 100;
  //查询无数据
  public final static int DB_QUERY_FALSE = 101;

  // 上次更新时间
  public static final String LAST_UPDATE_TIME = "last_update_time";

  /**
   * Default for the IS_HTTPS preference; with false, a device that never stored the setting syncs
   * through SyncManager rather than SyncHttpsManager.
   */
  public static final boolean IS_OPEN_HTTPS = false;// 是否打开https模式
  /**
   * Preference key whose stored boolean decides the sync transport; the key string differs from
   * the field name, and changing the string orphans values already saved under it.
   */
  public static final String IS_HTTPS = "isHttpsss";// 存储是否使用https模式的变量

  /**
   * Request and result codes share the value 21 for the transfer barcode screen and 20 for the
   * take-delivery one, so each pair carries the same number on both sides of the exchange.
   */
  public static final int TRANSFERBARCODEACTIVITY_REQUESTCODE = 21;
  public static final int TRANSFERBARCODEACTIVITY_RESULTCODE = 21;

  public static final int TAKEDELIVERYBARCODEACTIVITY_REQUESTCODE = 20;
  public static final int TAKEDELIVERYBARCODEACTIVITY_RESULTCODE = 20;

  /**
   * Part of the 1000xx print-job series: 100008 sits between PRINT_SUPPLY_GOODS (100007) and
   * RETURN_BARCODE_BATCH_PRINT_TMS (100009).
   */
  public static final int BATCH_PRINT_SUPPLY_GOODS = 100008;// 100008打印排货单

  /**
   * Keys for two separately configured printers, A and B, each with its own model key;
   * PRINT_DEFAULT_IP is the key for the default IP.
   */
  public static final String PRINT_A = "printA";// 打印机标识A
  public static final String PRINT_B = "printB";// 打印机标识B
  public static final String PRINT_DEFAULT_IP = "printDefaultIP";// 默认值IP
  public static final String PRINT_A_MODEL = "printAModel";// 打印机A型号标识
  public static final String PRINT_B_MODEL = "printBModel";// 打印机B型号标识


  public static final String PRINT_BLUETOOTH_NAME = "printBluetoothDeviceName";// 蓝牙打印机名称
  public static final String REGION_NO = "region_no"; // 区域编号

  // 缓存device id的key值
  public static final String UNIQUEID = "UniqueID_New_2020";

  /**
   * Store-type codes 21 and 22 reuse the number 21 of the transfer barcode request code; the two
   * series are unrelated.
   */
  public static final int STORE_TYPE_SHOP = 21; // 门店
  public static final int STORE_TYPE_STORE = 22; // 仓库

  public static final String IMEI = "imei";// 国际移动设备识别标识
  public static final String SHOP_NO = "shopNo";// 用数据表存储
  public static final String SHOP_NAME = "shopName";// 用数据表存储
  public static final String SHOP_TEL = "shopTel";// 用数据表存储
  public static final String SHOP_ADDRESS = "shopAddress"; // 用数据表存储
  public static final String USR_ID = "userId";
  public static final String LOGIN_USER_NAME = "loginUserName"; // 登录用户名称
  public static final String ORGAN_TYPE_NO = "organTypeNo";
  /**
   * Unlike the keys around it, this holds a code value rather than a key name.
   */
  public static final String ORGAN_TYPE_NO_SPORTS = "U010102";
  public static final String COMPANY_NO = "companyNo";
  public static final String STORE_NO = "storeNo";
  public static final String COMPANY_NAME = "companyName";
  public static final String STORE_NAME = "storeShortName";

  public static final String SHOP_STORE = "shop_store"; // 用来存储用户所属门店类型

  public static final String CAN_USE_RFID = "can_use_rfid";
  public static final String CAN_USE_INITIAL_BUSINESS = "can_use_initial_business";

  public static final String SERVER_IP = "server_ip";

  public static final String SERVER_PORT = "server_port";

  public static final String LAST_SERVER_IP = "last_server_ip";

  public static final String DELETE_DATA_DAY = "delete_data_day";


  // 增货关键字
  public static final String RQ_REASON_LIST = "RQ_REASON_LIST";

  public static final String SHOP_SET_PARAMS = "shopSetParams"; // 店铺设置

  public static final String TO_TEMP_DB_VERSION = "to_temp_db_version"; // 切换模板数据库

  // 自动快递单参数
  public static final String AUTO_EXPRESS_INFO_LIST = "AUTO_EXPRESS_INFO_LIST";

  public static final String IS_DELETE_SQL = "is_delete_sql_new"; // 是否删除过期数据

  public static final String SHARDING_FLAG = "shardingFlag";

  public static final String IS_NEED_RENAME_DB_FILE = "is_need_rename_db_file";
  /**
   * A literal version value rather than a key name, unlike IS_NEED_RENAME_DB_FILE above it.
   */
  public static final String VERSION_MAIN_DB_INSIDE = "0.1.4";

  public static final String PRINT_TICKET_SIZE = "print_ticket_size"; // 打印筛选的小票大小
  public static final String PRINT_TICKET_REMARK = "print_ticket_remark";

  public static final String NUM_SALE_TICKET_PDA = "num_sale_ticket_pda";// 销售单打印张数，如果不带该字段为1，填啥打印几张

  public static final String IS_LOGOUT = "is_logout"; // 推出登录的标志



  public static final String ISSHOPEVACUATE = "isShopEvacuate";// 门店撤柜权限

  public static final String IS_OPEN_CHAOS_TAKEDELIVERY = "is_open_chaos_takedelivery";// 开启交接乱包功能
  public static final String IS_OPEN_DIFF_TAKEDELIVERY = "is_open_diff_takedelivery";// 开启交接单据不一致功能


  public static final String IS_SHOW_PLATECODE = "is_show_platecode"; // 销售开单是否显示盘点号
  public static final String IS_SHOW_BOXNO_PDA = "is_show_boxno_pda";

  public static final String IS_TICKET_DISPLAY_BRAND_LOGO = "is_ticket_display_brand_logo"; // 销售开单时石否显示品牌logo
  public static final String IS_TICKET_DISPLAY_BRAND_NO = "is_ticket_display_brand_no"; // 销售开单时石否显示品牌编号
  public static final String IS_TICKET_DISPLAY_COMPANY_NAME = "is_ticket_display_company_name"; // 销售开单时石否显示公司名称
  public static final String IS_TICKET_DISPLAY_SHOP_NAME = "is_ticket_display_shop_name"; // 销售开单时石否显示门店代码+名称
  public static final String IS_TICKET_DISPLAY_SHOP_ADDRESS = "is_ticket_display_shop_address"; // 销售开单时石否显示门店电话地址
  public static final String IS_TICKET_DISPLAY_VIP_INFO = "is_ticket_display_vip_info"; // 销售开单时石否显示收银员会员信息
  public static final String IS_TICKET_DISPLAY_DISCOUNT = "is_ticket_display_discount"; // 销售开单时是否显示折扣

  public static final String BRAND_LOGO_URL = "brand_logo_url";// 品牌LOGO图片URL地址
  public static final String TICKET_DISPLAY_STYLENO_ITEMCODE = "ticket_display_styleno_itemcode";// 小票上商品款色码？
  public static final String TICKET_PRINT_BRAND_NAME = "ticket_print_brand_name";// 小票上是否打印品牌名称
  public static final String TICKET_PRINT_WEIXIN_QRCODE = "ticket_print_weixin_qrcode";// 小票上否打印微信关注二维码
  public static final String TICKET_PRINT_WEIBO_QRCODE = "ticket_print_weibo_qrcode";// 小票上否打印微博二维码



  public static final String IS_PRINT_NOTIFY_TAG = "is_print_notify_tag";// 是否上传通知发货单二维码和条码

  public static final String IS_AUTO_PRINT_SALE_TICKET_PDA = "is_auto_print_sale_ticket_pda";// 销售开单后是否开启自动打印

  public static final String IS_ENABLE_PRE_PRINT = "is_enable_pre_print"; // 打印月戳控制
  public static final String Stamp_Page_Choice = "Stamp_Page_Choice";// 第正页反页


  public static final String IS_MORE_THAN_NOTICE_QTY = "is_more_than_notice_qty";// 是否允许多发

  public static final String IS_OPEN_RFID = "is_open_rfid";// 是否开启RFID功能
  /**
   * The key string is spelled rfidPraseType, unlike the field name, so look it up through the
   * constant.
   */
  public static final String RFID_PARSE_TYPE = "rfidPraseType";

  public static final String IS_OPEN_BOXBARCODE_MODE = "is_open_boxbarcode_mode";
  public static final String IS_MUST_BOXBARCODE = "is_must_boxbarcode";
  /** 申请组调拨时，是否回车调到单据列表界面 */
  public static final String IS_CAN_RECALL = "is_can_recall";

  public static final String IS_OPEN_SWATTER_MODE = "is_open_swatter_mode";

  public static final String SAVE_ALL_BRAND_ARRAY = "SAVE_ALL_BRAND_ARRAY";
  public static final String SAVE_BRAND_ARRAY = "SAVE_BRAND_ARRAY";
  public static final String IS_SHOW_VIP_INFO_BAROQUE = "is_show_vip_info_baroque";

  public static final String ASSISTANTID = "assistant_id";
  public static final String ASSISTANTNAME = "assistant_name";
  public static final String ASSISTANTTIME = "assistant_time";
  public static final String ASSISTANTNO = "assistant_no"; //店员号码



  public static final String HTTP_TOKEN = "HTTP_TOKEN";
  public static final String PASSWORD = "password";
  public static final String USERNAME = "username";
  public static final String PICTURE_SERVER_HOST = "pictureServerHost";//图片服务器地址
  public static final String SYNC_PRO_MAINPARAM_TIME = "SYNC_PRO_MAINPARAM_TIME";  //基础数据同步更新时间
  public static final String SYNC_INV_PRICE_TIME = "SYNC_INV_PRICE_TIME"; //库存及吊牌价同步更新时间
  public static final String SYNC_SALE_PAYWAY_TIME = "SYNC_SALE_PAYWAY_TIME"; //销售单支付方式同步更新时间
  public static final String SYNC_SALE_WILDCARD_TIME = "SYNC_SALE_WILDCARD_TIME";//销售单微信支付宝同步更新时间

  public static final String SET_DEFAULT_BRAND_CODE = "set_default_brand_code"; //品牌号code
  public static final String SSID = "ssid";//无线

  public static final String OPEN_CHECK_INVENTORY_RANGE = "open_check_inventory_range"; //盘点设置，是否启用系统设置盘点范围

  /**
   * Print-job codes form one numbering: transfer prints 0–3, sale prints 4–7, horizontal transfer
   * prints 8–9, these test and return prints 10–13, then the 100001–100010 series. No two print
   * constants share a value.
   */
  public static final int PRINT_BLUETOOTH_TAG = 12; //测试标签
  public static final int RETURN_DETAIL_PRINT = 13; //退货明细打印
  public static final int PRINT_TEST_DOC = 10; //测试打印单据
  public static final int PRINT_TEST_TAG = 11; //测试打印标签

  /**
   * Single and batch variants alternate: barcode single 0 and batch 1, document single 2 and batch
   * 3.
   */
  public static final int TRANSFER_BARCODE_SINGLE_PRINT = 0;
  public static final int TRANSFER_BARCODE_BATCH_PRINT = 1;
  public static final int TRANSFER_DOCUMENT_SINGLE_PRINT = 2;
  public static final int TRANSFER_DOCUMENT_BATCH_PRINT = 3;
  public static final int START_STORESTORAGE = 800;

  public static final int TRANSFER_DOCUMENT_SINGEL_HORIZONTAL_PRINT = 8; //调拨单单张打印
  public static final int TRANSFER_DOCUMENT_BATCH_HORIZONTAL_PRINT = 9; //调拨单批量打印
  public static final int TRANSFER_BARCODE_BATCH_PRINT_TMS = 100001; // 调拨物流标签批量打印
  public static final int TRANSFER_BARCODE_PRINT_TMS = 100002; // 调拨物流标签单张打印
  public static final int SALE_GOOD_TAG_PRINT = 100003; //单商品标签打印
  public static final int TRANSFER_BARCODE_BATCH_PRINT_BOX = 100004; // 调拨箱标签批量打印
  public static final int TRANSFER_BARCODE_PRINT_BOX = 100005; // 调拨箱标签单张打印
  public static final int GOOD_TAG_PRINT = 100006;// 商品标签单张打印
  public static final int PRINT_SUPPLY_GOODS = 100007;
  /**
   * Stands outside the print series despite its position and shares the value 0 with
   * TRANSFER_BARCODE_SINGLE_PRINT.
   */
  public static final int Bill_PREPARINGVOUCHER = 0;//备货通知
  public static final int RETURN_BARCODE_BATCH_PRINT_TMS = 100009;//退货标签打印
  public static final int PRINT_OUT_FACTORY_LABEL = 100010;//箱唛打印

    public static final int ADD_GOODS_UNCHECK = 0;
  public static final int ADD_GOODS_CHECK = 1;

  public static final int CHECK_AGAIN_ALL = 0;
  public static final int CHECK_AGAIN_GROUP = 1;
  public static final int CHECK_AGAIN_LOCATION = 2;
  public static final int CHECK_AGAIN_ITEMNO = 3;
  public static final int CHECK_AGAIN_CONTINUE = 4;

  // 物流方式（通知下载使用）
  public static final int LOGISTICS_EXPRESS = 1;
  /**
   * Logistics codes run from 1 to 8 but skip 7; no constant here uses 7.
   */
  public static final int LOGISTICS_TRANSFER = 2;
  public static final int LOGISTICS_TAKE = 3;
  public static final int LOGISTICS_LINE = 4;
  public static final int LOGISTICS_THREE = 5;
  public static final int LOGISTICS_BACK = 6;
  public static final int LOGISTICS_GIVE = 8;

  /**
   * 调拨单状态
   */
  public static final int BILL_TRANSFER_NOT_SURE = 0;
  /**
   * BILL_TRANSFER_ZF uses 99, the same number as NOTIFY_STATUS_VOIDED, and the three transfer
   * statuses 0, 99 and 999 are not consecutive.
   */
  public static final int BILL_TRANSFER_ZF = 99;
  public static final int BILL_TRANSFER_WAIT_DELIVER = 999;

  /**
   * 通知单状态
   */
  public static final int NOTIFY_NOT_SURE = 0;
  /**
   * NOTIFY_SURE and NOTIFY_STATUS_FINISH are both 1, so a notice with status 1 matches either
   * name, while 99 marks a voided notice.
   */
  public static final int NOTIFY_SURE = 1;
  public static final int NOTIFY_STATUS_FINISH = 1;
  public static final int NOTIFY_STATUS_VOIDED = 99;

  /**
   * BILL_DELIVERY_RETURN_SURE and BILL_DELIVERY_NOT_RECEIVER share 1: return confirmation uses the
   * scale 0/1, and receipt progress uses 1, 2, 3 and 9.
   */
  public static final int BILL_DELIVERY_RETURN_NOT_SURE = 0;
  public static final int BILL_DELIVERY_RETURN_SURE = 1;
  public static final int BILL_DELIVERY_NOT_RECEIVER = 1;
  public static final int BILL_DELIVERY_RECEIVERED = 2;
  public static final int BILL_DELIVERY_DOING = 3;
  public static final int BILL_DELIVERY_CHECKED = 9;

  /**
   * Detail-row change markers 4–6 fall in the gap between BILL_DELIVERY_DOING (3) and
   * BILL_DELIVERY_CHECKED (9), which keeps them apart from the delivery statuses above.
   */
  public static final int BILL_DELIVERY_DETAIL_STATUS_UPDATE = 4;
  public static final int BILL_DELIVERY_DETAIL_STATUS_DELETE = 5;
  public static final int BILL_DELIVERY_DETAIL_STATUS_UNCHANGE = 6;

  // 销售打印
  public static final int SALE_ONLINE_PRINT = 4; // 在线打印
  /**
   * Sale print modes pair online/local with manual/automatic: 4 and 6 are online, 5 and 7 are
   * local, and each automatic variant is two higher than its manual one.
   */
  public static final int SALE_LOCAL_PRINT = 5;
  public static final int SALE_ONLINE_PRINT_AUTO = 6; // 在线自动打印
  public static final int SALE_LOCAL_PRINT_AUTO = 7;



  public static final int HANDOVER_TYPE_DELIVERY = 0;
  public static final int HANDOVER_TYPE_TRANSFER = 1;

  /**
   * The stored key string is TRANSFER_SCOPE_NEW, not the field name, so code reading this setting
   * must go through the constant.
   */
  public static final String TRANSFER_SCOPE = "TRANSFER_SCOPE_NEW";
  public static final String TRANSFER_PRINT_TAG = "transfer_print_tag";


  /**
   * 从入库统计类传过来单号前缀编号
   *
   */
  public static final int Transfer_NORMAL = 0;
  /**
   * Prefix codes are sparse, 0–3 then 31, 32, 64, 73 and 76; Transfer_ZH (31) is lower than
   * Transfer_JH (32) though declared after it.
   */
  public static final int Transfer_GJ = 1;
  public static final int Transfer_YC = 2;
  public static final int Transfer_TM = 3;
  public static final int Transfer_JH = 32;
  public static final int Transfer_ZH = 31;
  public static final int Transfer_NG = 64;// 内购
  public static final int Transfer_AUTO_EXPRESS = 73;// 自动快递
  public static final int Transfer_DSDL = 76;// 买手独立调货

  public static final String ACTION_FROM_RFID_SEARCH_GOODS = "rfid_search_goods";
  public static final String ACTION_FROM_NOTIFYBARCODE = "notifyBarcode";
  public static final String ACTION_FROM_TRANSFERBARCODE = "transferBarcode";

  public static final String ACTION_FROM_OUT_FACTORY = "out_factory";


  /**
   * Fields declared in an interface are implicitly public static final, so these two intent extra
   * keys are constants reached as Constant.TransferIntentBean.INTENT_BILL_TYPE and
   * INTENT_BILL_NO_TO.
   */
  public interface TransferIntentBean {
    String INTENT_BILL_TYPE = "intent_bill_type";
    String INTENT_BILL_NO_TO = "intent_bill_no_to";
  }

}
