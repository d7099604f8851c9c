/*
 * Holds the relative endpoint paths of the mobile POS backend, grouped by business area, plus a
 * few absolute addresses. getUrl turns a relative path into a full address. It reads the server
 * host and the https flag from preferences on every call, so a host changed in settings takes
 * effect on the next request. Constants with the same path string resolve to the same endpoint.
 */
package com.mibedor.bellepos.constant;

import android.content.Context;
import android.text.TextUtils;

import com.mibedor.base.util.PreferenceUtils;

/**
 * Relative paths are kept without a leading slash because getUrl inserts the single '/' between
 * host and path. A leading slash here would put '//' into the built URL.
 */
public class UrlConstants {
    public static final String DEFAULT_SERVER_IP = "retail.pos.example/mpos";
    /**
     * Already absolute, so these two are used as they are. Passing them to getUrl would prepend a
     * second scheme. Release and test differ only in the project query parameter.
     */
    public static final String SA_SERVER_RELEASE_URL = "https://analytics.pos.example/sa?project=production";
    public static final String SA_SERVER_TEST_URL = "https://analytics.pos.example/sa?project=default";

    //更新apk
    public static final String checkVersionUrl = "mobile_pos/checkVersion";
    //登录接口
    public static final String LoginUrl = "mobile_pos/login";
    /**
     * A second login path beside LoginUrl. Both resolve under the same configured host through
     * getUrl.
     */
    public static final String LoginUrl2 = "mobile_pos/login2";

    /**
     * Return-bill list. Other return paths (bill_delivery_return, return_confirm and the rest) sit
     * under the same mobile_pos/return prefix further down.
     */
    public static final String MOBILE_POS_RETURN_LIST = "mobile_pos/return/list";

    //找货地图
    public static final String shop_point_location = "mobile_pos/item_sync/shop_point_location/list";

    /**库存查询*/
    public static final String goods_search_list = "mobile_pos/inventory/goods_search_list";
    /**
     * Logistics list. syncExpressUrl and getAutoExpressInfoList are separate paths under the same
     * mobile_pos/logistics prefix.
     */
    public static final String logisticsList = "mobile_pos/logistics/list";

    public static final String getInventoryPriceUrl = "mobile_pos/inventory/inventory_list";

    //同步周边货源
    public static final String syncCityStoreUrl = "mobile_pos/item_sync/store_for_brand_Unit/list";
    //获取物流信息
    public static final String syncExpressUrl = "mobile_pos/logistics/all/list";
    //校验货号
    public static final String goodsMatchUrl = "mobile_pos/itemskuQty";
    //查询会员卡信息
    public static final String memberSearchUrl = "mobile_pos/user_list";
    //查询支付方式
    public static final String getPayWayUrl = "mobile_pos/sales/orderOffLine/payway";
    //同步店减原因
    public static final String getReduceReasonUrl = "mobile_pos/sales/orderOffLine/reduce";
    //营业汇总查询
    public static final String saleDataUrl = "mobile_pos/sales/compass/sale_data";
    //通配码
    public static final String getSaleWildcardUrl = "mobile_pos/sales/orderOffLine/wildcard";
    //上传销售
    public static final String getSaleUploadUrl = "mobile_pos/sales/orderOffLine/syncOrder";

    //同步品牌款号
    public static final String syncStoreBrandOrderUrl = "mobile_pos/item_sync/store_for_brand_Unit_rel/list";

    //同步仓库库区
    public static final String syncStoreBrandUrl = "mobile_pos/item_sync/store/brand/list";

    //同步商品
    public static final String syncMainGoodsUrl = "mobile_pos/item_sync/list";
    //同步物流
    public static final String getTmsLocationMsg = "mobile_pos/bill_info/list";
    //订货商品
    public static final String syncShopBrandUrl = "mobile_pos/item_sync/shop/brand/list";



    //查询全部有库存的门店
    public static final String syncLocalBarcode = "mobile_pos/item_sync/item_by_barocde/list";

    //同步颜色
    public static final String syncMainColorsUrl = "mobile_pos/item_sync/color/list";
    //同步门店
    public static final String syncMainShopUrl = "mobile_pos/item_sync/shop/list";
    //同步仓库
    public static final String syncMainStoreUrl = "mobile_pos/item_sync/store/list";
    //同步原因
    public static final String syncMainReasonUrl = "mobile_pos/item_sync/reason/list";

    //同步订货单位
    public static final String syncMainOrderUnitUrl = "mobile_pos/item_sync/order/list";
    //保存上传交接
    public static final String saveHandoverUrl = "mobile_pos/bill_hand_over/save";
    //盘点需求
    public static final String checkStorage = "mobile_pos/check_storage_is_exist";
    //品牌分类查询
    public static final String GET_BRAND_CATEGORY = "mobile_pos/inventory/list/getBrandTree";
    //新增盘点的信息查询
    public static final String GET_ADD_INVENTORY_CATEGORY = "mobile_pos/inventory/list/queryCategoryTree";
    //新增盘点的日期查询
    public static final String GET_CLOSE_DATE = "mobile_pos/inventory/list/getStoreListDate";
    //新增盘点的接口
    public static final String ADD_INVENTORY = "mobile_pos/inventory/list/addBillCheckstk";
    //盘点同步物美码
    public static final String syncBuyoutItemUrl = "mobile_pos/inventory/list/syncBuyOutItemSetList";
    //同步退货单开单状态
    public static final String syncReturnBillStatus = "mobile_pos/return/findStatusListByBillNo";

    //扫码入仓
    public static final String bill_transfer = "mobile_pos/bill_transfer/list";
    /**
     * The transfer-receiving group: bill list, detail by bill number, whole-bill confirm, then the
     * two modify-confirm variants.
     */
    public static final String bill_transfer_detail = "mobile_pos/bill_transfer/detail/billNo/list";
    public static final String confirm_bill_transfer_list = "mobile_pos/bill_transfer/confirm";
    public static final String confirm_bill_transfer_dtl = "mobile_pos/bill_transfer/modify_confirm/new";
    /**
     * Differs from confirm_bill_transfer_dtl only by the "plus" segment. The _box suffix marks
     * this variant, and the notice group uses the same confirm_plus naming.
     */
    public static final String confirm_bill_transfer_dtl_box = "mobile_pos/bill_transfer/modify_confirm_plus/new";

    //调拨单
    public static final String find_bill_delivery_dtl = "mobile_pos/find_bill_delivery_dtl";
    /**
     * Delivery (transfer-out) group: query, detail, confirm, edit-and-confirm, and a later
     * afterwards_confirm step, all sharing the mobile_pos prefix.
     */
    public static final String querybilldeliverurl    = "mobile_pos/query_bill_deliver";
    public static final String confirm_bill_delivery = "mobile_pos/confirm_bill_delivery";
    public static final String edit_bill_delivery_dtl = "mobile_pos/bill_delivery/edition_and_confirm";
    public static final String afterwards_confirm = "mobile_pos/bill_delivery/afterwards_confirm";
    //不可调配的库存
    public static final String noDispatchStock = "mobile_pos/no_dispatch_stock/list";
    /**
     * saveOrUpdate and delete work on the same no_dispatch_stock resource listed by
     * noDispatchStock.
     */
    public static final String noDispatchStocksaveOrUpdate = "mobile_pos/no_dispatch_stock/saveOrUpdate";
    public static final String noDispatchStockDelete= "mobile_pos/no_dispatch_stock/delete";
    public static final String salesOrderUrl = "mobile_pos/sales/order";
    /**
     * salesOrderUrl, this constant and tmOrderUrl share the path mobile_pos/sales/order. The
     * latter two already carry a query string, so any parameter a caller appends must start with
     * '&', not '?'.
     */
    public static final String salesOrderFastUrl = "mobile_pos/sales/order?isFastBill=true";
    public static final String tmOrderUrl = "mobile_pos/sales/order?businessType=6";
    public static final String salesUnfinishedOrderUrl = "mobile_pos/sales/unfinished_order";
    public static final String salesRecordUrl = "mobile_pos/sales_record/list";
    public static final String shopMatchUrl = "mobile_pos/shop_count";

    //货品查询
    //查询调价信息
    public static final String salesPriceSearchUrl = "mobile_pos/sales/price_search/search";
    //查看门店库存
    public static final String shopPriceList = "mobile_pos/sales/price_search/shop_price_list";
    //查询商品
    public static final String salesGoodsSearchUrl = "mobile_pos/sales/goods_search/list";
    //查看调价申请记录
    public static final String salesPriceChangeSearchUrl = "mobile_pos/sales/price_change/search";

    //以旧换新
    public static final String salesReturnExchangeUrl = "mobile_pos/sales/return_exchange/index";

    public static final String getProMainUrl = "mobile_pos/sales/orderOffLine/findProMainByShopNo";

    public static final String getDeliveryManUrl = "pos/authority_driver/list";

    //卖断信息
    public static final String getBarcodeListUrl = "mobile_pos/item_barcode_sku_sync/list";

    //商品条码
    public static final String getSkuListUrl = "mobile_pos/item_sku_sync/list";

    //盘点
    public static final String getInvOrderListUrl = "mobile_pos/find_check_stk_list";
    /**
     * Stocktake flow paths: list, detail, confirm and edit of check-stock bills. checkStorage and
     * checkTheInvRange are separate check endpoints elsewhere in this class.
     */
    public static final String getInvOrderDetailsUrl = "mobile_pos/find_check_stk_dtl";
    public static final String confirmInvOrderUrl = "mobile_pos/confirm_check_stk";
    public static final String editInvOrderUrl = "mobile_pos/edit_check_stk";

    //商品绑定功能
    public static final String getShopSetParamsUrl = "mobile_pos/shop_public_params";

    //库存类型转换
    public static final String change_sale_type_query_url = "mobile_pos/storageTransform/getTransformList";
    public static final String change_sale_type_upload_url = "mobile_pos/storageTransform/comfirmTransform";

    // RFID相关
    public static final String GET_RFID_BARCODE = "mobile_pos/rfid/getRfid";//获取RFID对应的GOODSID
    /**
     * Absolute address with its own host, plain http and an explicit port 9090. It ignores the
     * server_ip and isHttpsss preferences and must not be passed through getUrl.
     */
    public static final String GET_RFID_BARCODE_GMS = "http://rp.pos.example:9090/blsf-mesV1-web/tblastwriteinfo/getProduct.json";
    public static final String UPLOAD_RFID = "mobile_pos/rfid/batchInsert";//上传RFID对应的GOODSID

    // Rfid录单相关
    public static final String addRfidRecordList = "mobile_pos/rfid_record/batchAdd";

    //库存查询2.0
    /**补货单列表*/
    public static final String GET_SUPPLY_GOODS_LIST = "mobile_pos/sell_repair_goods/list";
    /**补货单详情*/
    public static final String GET_SUPPLY_GOODS_DETAIL = "mobile_pos/sell_repair_goods/detail/list";
    /**提交补货*/
    public static final String SUBMIT_SUPPLY_GOODS = "mobile_pos/sell_repair_goods/modify_confirm";
    /**搜索CU货*/
    public static final String SUPPLY_GOODS_CU_WEI_STOCK_LIST = "mobile_pos/inventory/goods_search_list";
    /**设备信息上传雷达*/
    public static final String DeviceInfo = "mobile_pos/deviceInfo";

    //白名单相关
    public static final String rfidWhiteList = "mobile_pos/rfid_white/search/list";
    /**
     * batchAdd, batchDel and clear all act on the whitelist read through rfidWhiteList.
     */
    public static final String addClrfidList = "mobile_pos/rfid_white/batchAdd";
    public static final String deleteClrfidList = "mobile_pos/rfid_white/batchDel";
    public static final String clearClrfidList = "mobile_pos/rfid_white/clear";

    //自动与手工物流配送获取信息
    public static final String getAutoExpressInfoList = "mobile_pos/logistics/online_list";
    //保存最后位置
    public static final String saveOrUpdate = "mobile_pos/good_storage/saveOrUpdate";
    //接口 会保存位置编码
    public static final String batch_update_good_storage_info = "mobile_pos/good_storage/batch_update_good_storage_info";
    //查商品位置
    public static final String get_location_info = "mobile_pos/good_storage/list";

    // 外场出仓单相关
    public static final String getOutFactoryReason = "mobile_pos/bill_shop/return/reason"; // 退件原因
    /**
     * The outbound-return group shares the mobile_pos/bill_shop/return prefix. Each trailing
     * comment names the action of its path.
     */
    public static final String getOutFactoryBillList = "mobile_pos/bill_shop/return/list"; // 单据列表
    public static final String saveAndSubmitOutFactoryBill = "mobile_pos/bill_shop/return/saveAndSubmit"; // 保存并提交
    public static final String deleteOutFactoryBill = "mobile_pos/bill_shop/return/delete"; // 删除
    public static final String findItemInPosOutFactoryBill = "mobile_pos/bill_shop/return/findItemInPos"; // POS扫码枪查询
    /**
     * Placed among the outbound-return paths, but its path is not under bill_shop/return.
     */
    public static final String checkTheInvRange = "mobile_pos/check_inventory_range";//盘亏盘盈
    public static final String commitOutFactoryBill = "mobile_pos/bill_shop/return/submit"; // 提交
    public static final String sendOutFactoryBill = "mobile_pos/bill_shop/return/send"; // 协储分发
    public static final String getOutFactoryPrintBill = "mobile_pos/bill_shop/return/printReceipt"; // 商务小票
    public static final String getOutFactoryBillInfo = "mobile_pos/bill_shop/return/detail"; // 单据详情
    public static final String checkShopRecallProcessOutFactoryBill = "mobile_pos/bill_shop/return/checkShopRecallProcess"; // 查询召回表流程
    /**
     * Paths for the defective-goods flow, all under mobile_pos/return. save_confirm stores the
     * list and modify_confirm stores a single item.
     */
    public static final String bill_delivery_return = "mobile_pos/return/findListByPage"; //获取不良数据列表
    public static final String bill_delivery_return_detail = "mobile_pos/return/findDeliveryReturnDtl";//获取不良数据商品列表
    public static final String return_confirm = "mobile_pos/return/save_confirm";//不良数据保存
    public static final String syncDefectiveUrl = "mobile_pos/return/findDefectiveDtl";//获取不良数据
    public static final String return_detail_confirm = "mobile_pos/return/modify_confirm";//不良数据单件保存

    //收货管理
    /**商品信息(采购单号查询)*/
    public static final String billReceiptListUrl = "mobile_pos/sales/bill/receipt/find";
    /**商品信息(采购单号查询)*/
    public static final String getReceiptDtlByAsnNo = "mobile_pos/sales/bill/receipt/listReceiptByAsn.json";
    /**商品信息(ASN单查询)*/
    public static final String billAsnListUrl = "mobile_pos/sales/bill/receipt/find";
    /**商品信息(ASN单号查询)*/
    public static final String billAsnDetailListUrl = "mobile_pos/sales/bill/receipt/find";
    /**上传ASN发货单*/
    public static final String uploadBillAsn = "mobile_pos/billAsn/uploadBillList.json";
    /**上传收货单*/
    public static final String uploadBillReceipt = "mobile_pos/sales/bill/receipt/uploadReceipt.json";
    /**调拨单排序*/
    public static final String billReceiptDetailListUrl = "mobile_pos/sales/bill/receipt/listForReceiptWork.json";

    //业务要货系统
    /** 业务要货系统——待发货通知单列表 */
    public static final String notify_list = "mobile_pos/notice/list";
    /** 业务要货系统—— 待发货通知单明细 */
    public static final String notify_detail = "mobile_pos/notice/detail/list";
    /** 业务要货系统——拣货确认  */
    public static final String notify_confirm = "mobile_pos/notice/confirm";

    /**
     * The three pickup paths share the bill_take_goods_nt prefix: bill list, then item detail,
     * then pickup confirm.
     */
    public static final String out_bill_take_goods_nt = "mobile_pos/bill_take_goods_nt/list";//外场发货界面的单据列表
    public static final String out_find_bill_info = "mobile_pos/bill_take_goods_nt/find_bill_info";//查找对应商品的详情
    public static final String out_take_goods_confirm = "mobile_pos/bill_take_goods_nt/take_goods_confirm";//取货确认

    /**
     * Box-level counterpart of notify_confirm, using confirm_plus as the transfer box confirm
     * does.
     */
    public static final String notify_box_confirm = "mobile_pos/notice/confirm_plus";//按箱取货确认
    public static final String notify_preDistributionQuery = "mobile_pos/notice/preDistributionQuery";//预分销
    /**
     * Builds scheme, host, '/' and subUrl from stored preferences. It returns null rather than an
     * empty string when the host or subUrl is empty, so callers must null-check before issuing a
     * request.
     */
    public static String getUrl(Context context, String subUrl) {

        // If the stored host string is empty, the emptiness check below makes the whole result
        // null.
        String ip = PreferenceUtils.getPrefString(context, "server_ip", UrlConstants.DEFAULT_SERVER_IP);

        String url = null;
        if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(subUrl)) {

            // The https choice is stored under the key isHttpsss and defaults to false, so without
            // that setting URLs are built with http.
            boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
            StringBuffer stringBuffer = new StringBuffer();
            if (isHttps){
                stringBuffer.append("https://");
            }else {
                stringBuffer.append("http://");
            }
            stringBuffer.append(ip).append("/").append(subUrl);

            url = stringBuffer.toString();
        }
        return url;
    }
}
