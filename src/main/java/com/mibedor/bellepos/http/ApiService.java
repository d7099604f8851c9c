package com.mibedor.bellepos.http;

import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 描述：接口
 */

public interface ApiService {

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("mobile_pos/login2")
    Call<JSONObject> login(@FieldMap Map<String, Object> params);




    /**
     * 设备校验
     */
    @FormUrlEncoded
    @POST("mobile_pos/deviceInfo")
    Call<JSONObject> getDeviceMsg(@FieldMap Map<String, Object> params);

    /**
     * 获取收货下查询
     */
    @GET("mobile_pos/notice/list")
    Call<JSONObject> notifyList(@QueryMap Map<String, Object> params);

    /**
     * 获取调拨单查询
     */
    @GET("mobile_pos/bill_transfer/list")
    Call<JSONObject> billTransfer(@QueryMap Map<String, Object> params);

    /**
     * 获取调拨单详情单品
     */
    @GET("mobile_pos/bill_transfer/detail/billNo/list")
    Call<JSONObject> billTransferDetail(@QueryMap Map<String, Object> params);

    /**
     * 调拨单确认(单品)
     */
    @FormUrlEncoded
    @POST("mobile_pos/bill_transfer/modify_confirm/new")
    Call<JSONObject> confirmBillTransferDtl(@FieldMap Map<String, Object> params);

    /**
     * 调拨单确认(整箱)
     */
    @FormUrlEncoded
    @POST("mobile_pos/bill_transfer/modify_confirm_plus/new")
    Call<JSONObject> confirmBillTransferDtlBox(@FieldMap Map<String, Object> params);


    /**
     * 获取通知单明细
     */
    @GET("mobile_pos/notice/detail/list")
    Call<JSONObject> notifyDetail(@QueryMap Map<String, Object> params);

    /**
     * 获取预分货查询
     */
    @GET("mobile_pos/notice/preDistributionQuery")
    Call<JSONObject> notifyPreDistributionQuery(@QueryMap Map<String, Object> params);

    /**
     * 整箱新增
     */
    @FormUrlEncoded
    @POST("mobile_pos/bill_delivery/afterwards_confirm")
    Call<JSONObject> afterwardsConfirm(@FieldMap Map<String, Object> params);

    /**
     * 整箱编辑
     */
    @FormUrlEncoded
    @POST("mobile_pos/bill_delivery/edition_and_confirm")
    Call<JSONObject> editBillDeliveryDtl(@FieldMap Map<String, Object> params);

    /**
     * 通知单明细确认
     */
    @FormUrlEncoded
    @POST("mobile_pos/notice/confirm")
    Call<JSONObject> notifyConfirm(@FieldMap Map<String, Object> params);

    /**
     * 通知单明细确认(整箱)
     */
    @FormUrlEncoded
    @POST("mobile_pos/notice/confirm_plus")
    Call<JSONObject> notifyBoxConfirm(@FieldMap Map<String, Object> params);

    /**
     * 编辑扫描
     */
    @FormUrlEncoded
    @POST("mobile_pos/return/save_confirm")
    Call<JSONObject> returnConfirm(@FieldMap Map<String, Object> params);

    /**
     * 查询箱信息
     */
    @GET("mobile_pos/find_bill_delivery_dtl")
    Call<JSONObject> findBillDeliveryDtl(@QueryMap Map<String, Object> params);

    /**
     * 商品上传
     */
    @FormUrlEncoded
    @POST("mobile_pos/item_sync/item_by_barocde/list")
    Call<JSONObject> syncLocalBarcode(@FieldMap Map<String, Object> params);

    /**
     * 同步主档店铺
     */
    @GET("mobile_pos/item_sync/shop/list")
    Call<JSONObject> syncMainShop(@QueryMap Map<String, Object> params);

    /**
     * 同步主档商品
     */
    @GET("mobile_pos/item_sync/list")
    Call<JSONObject> syncMainGoods(@QueryMap Map<String, Object> params);

    /**
     * 同步主档品牌
     */
    @GET("mobile_pos/item_sync/shop/brand/list")
    Call<JSONObject> syncShopBrand(@QueryMap Map<String, Object> params);

    /**
     * 同步主档单位
     */
    @GET("mobile_pos/item_sync/store_for_brand_Unit/list")
    Call<JSONObject> syncCityStore(@QueryMap Map<String, Object> params);

    /**
     * 同步主档货位
     */
    @GET("mobile_pos/item_sync/shop_point_location/list")
    Call<JSONObject> syncShopLocation(@QueryMap Map<String, Object> params);


    /**
     * 同步主档单位品牌关系
     */
    @GET("mobile_pos/item_sync/store_for_brand_Unit_rel/list")
    Call<JSONObject> syncStoreBrand(@QueryMap Map<String, Object> params);
    /**
     * 检查版本
     */
    @FormUrlEncoded
    @POST("mobile_pos/checkVersion")
    Call<JSONObject> checkVersion(@FieldMap Map<String, Object> params);

    /**
     * 获取门店配置参数
     */
    @GET("mobile_pos/shop_public_params")
    Call<JSONObject> getShopSetParams(@QueryMap Map<String, Object> params);

    /**
     * 获取payway
     */
    @GET("mobile_pos/sales/orderOffLine/payway")
    Call<JSONObject> getPayWay(@QueryMap Map<String, Object> params);

    /**
     * rfid校验
     */
    @GET("mobile_pos/rfid/getRfid")
    Call<JSONObject> getRfidBarcode(@QueryMap Map<String, Object> params);

    /**
     * 获取内联下查询
     */
    @GET("mobile_pos/query_bill_deliver")
    Call<JSONObject> queryBillDeliver(@QueryMap Map<String, Object> params);

    /**
     * 保存箱信息
     */
    @FormUrlEncoded
    @POST("mobile_pos/bill_hand_over/save")
    Call<JSONObject> saveHandover(@FieldMap Map<String, Object> params);

    /**
     * 获取内联明细
     */
    @GET("mobile_pos/sales/bill/receipt/listReceiptByAsn.json")
    Call<JSONObject> getReceiptDtl(@QueryMap Map<String, Object> params);

    /**
     * 获取在线物流信息列表
     */
    @GET("mobile_pos/logistics/online_list")
    Call<JSONObject> getAutoExpressInfoList(@QueryMap Map<String, Object> params);


    /**
     * 获取配销单查询
     */
    @GET("mobile_pos/sales/bill/receipt/find")
    Call<JSONObject> billAsnList(@QueryMap Map<String, Object> params);

    /**
     * 获取收货单查询
     */
    @GET("mobile_pos/sales/bill/receipt/find")
    Call<JSONObject> billReceiptList(@QueryMap Map<String, Object> params);

    /**
     * 获取配销单详情包装
     */
    @GET("mobile_pos/sales/bill/receipt/find")
    Call<JSONObject> billAsnDetailList(@QueryMap Map<String, Object> params);

    /**
     * 获取内联/配销详情单品
     */
    @GET("mobile_pos/sales/bill/receipt/listForReceiptWork.json")
    Call<JSONObject> billReceiptDetailList(@QueryMap Map<String, Object> params);

    /**
     * 配销单确认/编辑
     */
    @FormUrlEncoded
    @POST("mobile_pos/sales/bill/receipt/uploadReceipt.json")
    Call<JSONObject> uploadBillReceipt(@FieldMap Map<String, Object> params);

    /**
     * 上传rfidList
     */
    @FormUrlEncoded
    @POST("mobile_pos/rfid/batchInsert")
    Call<JSONObject> uploadRfid(@FieldMap Map<String, Object> params);


    /**
     * 上传spu
     */
    @FormUrlEncoded
    @POST("mobile_pos/inventory/list/addBillCheckstk")
    Call<JSONObject> addInventory(@FieldMap Map<String, Object> params);
    /**
     * 得到spu品牌
     */
    @FormUrlEncoded
    @POST("mobile_pos/inventory/list/getBrandTree")
    Call<JSONObject> getBrandCategory(@FieldMap Map<String, Object> params);

    /**
     * 得到spu品线
     */
    @FormUrlEncoded
    @POST("mobile_pos/inventory/list/queryCategoryTree")
    Call<JSONObject> getAddInventoryCategory(@FieldMap Map<String, Object> params);

    /**
     * 同步调货单
     */
    @GET("mobile_pos/return/findListByPage")
    Call<JSONObject> billDeliveryReturn(@QueryMap Map<String, Object> params);

    /**
     * 同步调货单详情
     */
    @GET("mobile_pos/return/findDeliveryReturnDtl")
    Call<JSONObject> billDeliveryReturnDetail(@QueryMap Map<String, Object> params);

    /**
     * 同步次品数据
     */
    @GET("mobile_pos/return/findDefectiveDtl")
    Call<JSONObject> syncDefective(@QueryMap Map<String, Object> params);

    /**
     * 同步退货单状态
     */
    @GET("mobile_pos/return/findStatusListByBillNo")
    Call<JSONObject> syncReturnBillStatus(@QueryMap Map<String, Object> params);

    /**
     * 商品列表N条
     */

    @GET("mobile_pos/item_sku_sync/list")
    Call<JSONObject> getSkuList(@QueryMap Map<String, Object> params);
    /**
     * 条码列表
     */

    @GET("mobile_pos/item_barcode_sku_sync/list")
    Call<JSONObject> getBarcodeList(@QueryMap Map<String, Object> params);

    /**
     * 关闭单据日期
     */
    @FormUrlEncoded
    @POST("mobile_pos/inventory/list/getStoreListDate")
    Call<JSONObject> getCloseDate(@FieldMap Map<String, Object> params);

    /**
     * 物流公司
     */
    @GET("mobile_pos/logistics/list")
    Call<JSONObject> logisticsList(@QueryMap Map<String, Object> params);

    //内联配送单提货

    /**
     * 查询明细
     */
    @POST("mobile_pos/bill_take_goods_nt/find_bill_info")
    Call<JSONObject> outFindBillInfo(@QueryMap Map<String, Object> params);

    /**
     * 查询待配送单清单
     */
    @POST("mobile_pos/bill_take_goods_nt/list")
    Call<JSONObject> outBillTakeGoodsNt(@QueryMap Map<String, Object> params);

    /**
     * 提货政策确认
     */
    @FormUrlEncoded
    @POST("mobile_pos/bill_take_goods_nt/take_goods_confirm")
    Call<JSONObject> outTakeGoodsConfirm(@FieldMap Map<String, Object> params);

    //销售

    /**
     * 获取减免原因
     */
    @GET("mobile_pos/sales/orderOffLine/reduce")
    Call<JSONObject> getReduceReason(@QueryMap Map<String, Object> params);


    /**
     * 销售上传
     */
    @GET("mobile_pos/sales/orderOffLine/syncOrder")
    Call<JSONObject> getSaleUpload(@QueryMap Map<String, Object> params);

    /**
     * 查询店铺档案
     */
    @GET("mobile_pos/sales/orderOffLine/findProMainByShopNo")
    Call<JSONObject> getProMain(@QueryMap Map<String, Object> params);

    /**
     * 模糊搜索商品
     */
    @GET("mobile_pos/inventory/goods_search_list")
    Call<JSONObject> getGoodsSearchList(@QueryMap Map<String, Object> params);

    /**
     * 查询货位
     */
    @GET("mobile_pos/good_storage/list")
    Call<JSONObject> getLocationInfo(@QueryMap Map<String, Object> params);

    /**
     * 更新货位
     */
    @FormUrlEncoded
    @POST("mobile_pos/good_storage/saveOrUpdate")
    Call<JSONObject> SaveOrUpdate(@FieldMap Map<String, Object> params);

    /**
     * 批量更新货位
     */
    @POST("mobile_pos/good_storage/batch_update_good_storage_info")
    Call<JSONObject> batchUpdateGoodStorageInfo(@QueryMap Map<String, Object> params);

    /**
     * 销售短信获取
     */
    @GET("mobile_pos/sales/orderOffLine/wildcard")
    Call<JSONObject> getSaleWildcard(@QueryMap Map<String, Object> params);

    /**
     * 获取当天销售数据
     */
    @GET("mobile_pos/sales/compass/sale_data")
    Call<JSONObject> saleData(@QueryMap Map<String, Object> params);

    /**
     * 获取联动店铺数
     */
    @GET("mobile_pos/shop_count")
    Call<JSONObject> getShopMatch(@QueryMap Map<String, Object> params);

    /**
     * 获取联动商品
     */
    @GET("mobile_pos/itemskuQty")
    Call<JSONObject> getGoodsMatch(@QueryMap Map<String, Object> params);

    /**
     * 获取要货单列表
     */
    @GET("mobile_pos/sell_repair_goods/list")
    Call<JSONObject> getSupplyGoodsList(@QueryMap Map<String, Object> params);

    /**
     * 获取要货单详情
     */
    @GET("mobile_pos/sell_repair_goods/detail/list")
    Call<JSONObject> getSupplyGoodsDetail(@QueryMap Map<String, Object> params);

    /**
     * 要货单确认
     */
    @GET("mobile_pos/sell_repair_goods/modify_confirm")
    Call<JSONObject> submitSupplyGoods(@QueryMap Map<String, Object> params);

    /**
     * 要货单货位库存查询
     */
    @GET("mobile_pos/inventory/goods_search_list")
    Call<JSONObject> getSupplyGoodsCuWeiStockList(@QueryMap Map<String, Object> params);

    /**
     * 同步买断商品设置
     */
    @GET("mobile_pos/inventory/list/syncBuyOutItemSetList")
    Call<JSONObject> syncBuyoutItem(@QueryMap Map<String, Object> params);

    /**
     * 获取物流信息
     */
    @GET("mobile_pos/bill_info/list")
    Call<JSONObject> getTmsLocationMsg(@QueryMap Map<String, Object> params);

    /**
     * 货位转化
     */
    @GET("mobile_pos/storageTransform/getTransformList")
    Call<JSONObject> query_cst(@QueryMap Map<String, Object> params);

    /**
     * 货位转化确认
     */
    @FormUrlEncoded
    @POST("mobile_pos/storageTransform/comfirmTransform")
    Call<JSONObject> upload_cst(@FieldMap Map<String, Object> params);

    /**
     * 获取配送员
     */
    @FormUrlEncoded
    @POST("pos/authority_driver/list")
    Call<JSONObject> getDeliveryMan(@FieldMap Map<String, Object> params);

    /**
     * 获取次品原因
     */
    @GET("mobile_pos/bill_shop/return/reason")
    Call<JSONObject> getOutFactoryReason(@QueryMap Map<String, Object> params);

    /**
     * 获取次品明细
     */
    @GET("mobile_pos/bill_shop/return/detail")
    Call<JSONObject> getOutFactoryBillInfo(@QueryMap Map<String, Object> params);

    /**
     * 获取次品单列表
     */
    @GET("mobile_pos/bill_shop/return/list")
    Call<JSONObject> getOutFactoryBillList(@QueryMap Map<String, Object> params);

    /**
     * 编辑次品
     */
    @FormUrlEncoded
    @POST("mobile_pos/bill_shop/return/saveAndSubmit")
    Call<JSONObject> saveAndSubmitOutFactoryBill(@FieldMap Map<String, Object> params);

    /**
     * 提交次品单
     */
    @FormUrlEncoded
    @POST("mobile_pos/bill_shop/return/submit")
    Call<JSONObject> commitOutFactoryBill(@FieldMap Map<String, Object> params);

    /**
     * 删除次品单
     */
    @FormUrlEncoded
    @POST("mobile_pos/bill_shop/return/delete")
    Call<JSONObject> deleteOutFactoryBill(@FieldMap Map<String, Object> params);

    /**
     * 再次查品自动发货
     */
    @FormUrlEncoded
    @POST("mobile_pos/bill_shop/return/send")
    Call<JSONObject> sendOutFactoryBill(@FieldMap Map<String, Object> params);

    /**
     * 次品单/再次查品确认入库
     */
    @FormUrlEncoded
    @POST("mobile_pos/bill_shop/return/findItemInPos")
    Call<JSONObject> findItemInPosOutFactoryBill(@FieldMap Map<String, Object> params);

    /**
     * 判断再次查品流程
     */
    @GET("mobile_pos/bill_shop/return/checkShopRecallProcess")
    Call<JSONObject> checkShopRecallProcessOutFactoryBill(@QueryMap Map<String, Object> params);

    /**
     * 次品单打印回执
     */
    @GET("mobile_pos/bill_shop/return/printReceipt")
    Call<JSONObject> getOutFactoryPrintBill(@QueryMap Map<String, Object> params);

    /**
     * 校验货位编码
     */
    @POST("mobile_pos/check_storage_is_exist")
    Call<JSONObject> checkStorage(@QueryMap Map<String, Object> params);

    /**
     * 检查期初范围库存
     */
    @GET("mobile_pos/check_inventory_range")
    Call<JSONObject> checkTheInvRange(@QueryMap Map<String, Object> params);

    /**
     * 查看旧盘点单
     */
    @GET("mobile_pos/find_check_stk_list")
    Call<JSONObject> getInvOrderList(@QueryMap Map<String, Object> params);

    /**
     * 编辑盘点单
     */
    @GET("mobile_pos/find_check_stk_dtl")
    Call<JSONObject> getInvOrderDetails(@QueryMap Map<String, Object> params);

    /**
     * 编辑当前盘点单
     */
    @FormUrlEncoded
    @POST("mobile_pos/edit_check_stk")
    Call<JSONObject> editInvOrder(@FieldMap Map<String, Object> params);

    /**
     * 查看店铺盘点结果
     */
    @GET("mobile_pos/inventory/inventory_list")
    Call<JSONObject> getInventoryPrice(@QueryMap Map<String, Object> params);

    /**
     * 不分货
     */
    @POST("mobile_pos/no_dispatch_stock/list")
    Call<JSONObject> noDispatchStock(@QueryMap Map<String, Object> params);

    /**
     * 不分货编辑
     */
    @FormUrlEncoded
    @POST("mobile_pos/no_dispatch_stock/saveOrUpdate")
    Call<JSONObject> noDispatchStocksaveOrUpdate(@FieldMap Map<String, Object> params);

    /**
     * 不分货删除
     */
    @POST("mobile_pos/no_dispatch_stock/delete")
    Call<JSONObject> noDispatchStockDelete(@QueryMap Map<String, Object> params);

    /**
     *获取rfid名单列表
     */
    @GET("mobile_pos/rfid_white/search/list")
    Call<JSONObject> rfidWhiteList(@QueryMap Map<String, Object> params);

    /**
     *上传rfid记录列表
     */
    @FormUrlEncoded
    @POST("mobile_pos/rfid_record/batchAdd")
    Call<JSONObject> addRfidRecordList(@FieldMap Map<String, Object> params);

    /**
     *批量添加rfid名单
     */
    @FormUrlEncoded
    @POST("mobile_pos/rfid_white/batchAdd")
    Call<JSONObject> addClrfidList(@FieldMap Map<String, Object> params);

    /**
     *批量删除rfid名单
     */
    @POST("mobile_pos/rfid_white/batchDel")
    Call<JSONObject> deleteClrfidList(@QueryMap Map<String, Object> params);

    /**
     *清空
     */
    @GET("mobile_pos/rfid_white/clear")
    Call<JSONObject> clearClrfidList(@QueryMap Map<String, Object> params);
}
