/*
 * Synchronises return bills and their detail rows between the server and the local database.
 * downLoadBillDeliverReturnList pages through the server's bill list and stores only bills not yet
 * present locally; downBillDeliverDetailReturn then fetches their detail rows. uploadReturnBill
 * sends locally confirmed, not yet uploaded bills one request per bill, and UpLoadHandler marks
 * each as uploaded or records the failure. getDefectiveData pulls defective sales rows and
 * attaches one supplier group of them to a given bill, asking the user to choose when several
 * groups come back. checkStatusListByBillNo deletes local bills the server reports with status 99.
 * Every outcome is reported through the SyncDataCallback passed to the constructor.
 */
package com.mibedor.bellepos.util.synchttps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.maindata.StoreBrandOrder;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnCudParamsDto;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnDtlParamsDto;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDtlDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.ReturnGoodsRfidDbManager;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步退残单
 *
 */
public class SyncDeliveryReturnDataHttps {

    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = "SyncDeliveryReturnData";

    private Context context;

    private BillDeliveryReturnDao billDeliveryReturnDao;

    private BillDeliveryReturnDtlDao billDeliveryReturnDtlDao;

    private SyncDataCallback syncDataCallback;

    /**
     * Shop number read from preferences in the constructor; it can be null when the preference is
     * missing, and it is sent as-is in list and defective requests.
     */
    private String shopNoFrom;

    /**
     * Page to request next; advanced by the list response handler and reset to 1 once the last
     * page is reached or parsing fails.
     */
    private int pageNo = 1; //退残单分页参数

    private int mZfPageNo = 1;

    /**
     * Page count derived from the latest list response as total / 100, matching the fixed page
     * size of 100.
     */
    private int totalPageNo;

    /**
     * Supplier group currently picked in the defective-rows dialog; it starts at the first group
     * and is read when the user confirms.
     */
    private String orderUnit;//供应商编号

    /**
     * Created when this object is built, so runnables posted to it run on that thread's looper;
     * uploadReturnBill uses it to start HTTP requests from there rather than from the worker
     * thread.
     */
    private Handler handler = new Handler();

    //默认0
    private String statusStr = "0";

    /**
     * Organisation type and sharding values are read once from preferences; most requests are
     * skipped, with only a log line, when the needed one is empty.
     */
    private String organTypeNo;

    private String shardingFlag;

    /**
     * Used by uploadReturnBill to look up the operator name for the current shop.
     */
    private Dao<MobilePosUser, String> posUserDao;

    private Dao<StoreBrandOrder, Integer> storeBrandOrderDao; // 经营品牌门店订货标识

    /**
     * Reads the shop, organisation and sharding values once, so later preference changes reach
     * this object only through a new instance (uploadReturnBill re-reads organTypeNo itself).
     */
    public SyncDeliveryReturnDataHttps(Context context, SyncDataCallback syncDataCallback) {
        this.context = context;
        this.syncDataCallback = syncDataCallback;
        this.shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", null);
        this.billDeliveryReturnDao = BillDeliveryReturnDao.getInstance(context);
        this.billDeliveryReturnDtlDao = BillDeliveryReturnDtlDao.getInstance(context);
        this.organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        this.shardingFlag = PreferenceUtils.getPrefString(context.getApplicationContext(), "shardingFlag", "");

        posUserDao = DbManager.getInstance(context.getApplicationContext()).getDao(MobilePosUser.class);
        storeBrandOrderDao = DbManager.getInstance(context.getApplicationContext()).getDao(StoreBrandOrder.class);
    }

    /**
     * 下载退残单列表
     *
     * @param status 单据状态，为空时沿用上次的状态
     */
    public void downLoadBillDeliverReturnList(String status) {
        //状态非空时更新
        if (!TextUtils.isEmpty(status)) {
            // An empty status keeps the previous filter, which lets the paging loop call back in
            // with statusStr and stay on the same filter across pages.
            statusStr = status;
        }
        // Request for one page of 100 bills filtered by the stored status list.
        HashMap params = new HashMap<>();
        params.put("shopNoFrom", shopNoFrom);//售达方
        params.put("pageNo", pageNo);
        params.put("pageSize", 100);
        params.put("billStatusList", statusStr);
        // Without an organisation type no request is sent and no callback fires, so a caller
        // waiting on SyncResult gets no answer in that case.
        if (TextUtils.isEmpty(organTypeNo)) {
            Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
        } else {
            params.put("organTypeNo", organTypeNo);
            params.put("shardingFlag", shardingFlag);
            HttpEngine.getInstance(context).billDeliveryReturn(params, queryBillDeliverReturnJsonHttpHandler);
        }
    }

    /**
     * Handles one list page: hands parsing and storage to the single-thread executor, then
     * immediately decides whether to request the next page.
     */
    HttpListener queryBillDeliverReturnJsonHttpHandler = new HttpListener<JSONObject>() {

        @Override
        public void success(JSONObject response) {
            try {
                // A missing "data" object makes json null and the next line throws
                // NullPointerException, which the second catch turns into a failed SyncResult with
                // the page reset.
                JSONObject json = response.optJSONObject("data");
                int total = json.optInt("total");
                JSONArray array = json.getJSONArray("result");
                //返回数组，放入线程去解析数据
                final JSONArray finalArray = array;
                // Pages are stored on the single worker thread in request order while the next
                // page is already being fetched on the network side.
                ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page stores nothing but still reports success below, so
                        // SYNC_CODE_RETURN_LIST success fires once per page received.
                        if (finalArray != null && finalArray.length() > 0) {
                            for (int i = 0; i < finalArray.length(); i++) {
                                finalArray.optJSONObject(i).toString();
                                BillReturnListBean billDeliveryReturn = GsonImpl.get().toObject(finalArray.optJSONObject(i).toString(),
                                        BillReturnListBean.class);
                                int count = billDeliveryReturnDao.getCountByBillNo(billDeliveryReturn.getBillNo());
                                // Only bills with no local row are created; a bill already stored
                                // is left untouched, so local edits are not overwritten by a later
                                // download.
                                if (count == 0) {
                                    //表示此数据是PC端发过来的数据
                                    billDeliveryReturn.setFromPc(true);
                                    billDeliveryReturnDao.createOrUpdate(billDeliveryReturn);
                                    //发出数量为0的单据不查详情
                                    if (billDeliveryReturn.getSendOutTotalQty() > 0) {
                                        searchReturnDetail(billDeliveryReturn);
                                    }
                                }
                            }
                        }
                        // Reported after each page's bills have been processed, not once for the
                        // whole paging run.
                        syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_RETURN_LIST, null, context.getString(R.string.sync_Return_success));
                    }
                });
                // Example: total 250 gives totalPageNo 2; after page 1 (2 >= 1) page 2 is
                // requested, after page 2 (2 >= 2) page 3, and after page 3 (2 >= 3 fails) pageNo
                // returns to 1.
                totalPageNo = total / 100;
                // The next request reuses statusStr, so every page in one run uses the same status
                // filter.
                if (totalPageNo >= pageNo) {
                    pageNo++;
                    downLoadBillDeliverReturnList(statusStr);
                } else {
                    // Resetting here makes the next call to downLoadBillDeliverReturnList start
                    // again from the first page.
                    pageNo = 1;
                }
                Logger.i(TAG, "集合", "----------------------");
            } catch (JSONException e) {
                e.printStackTrace();
                // Any parse failure also resets paging so the next run begins at page 1.
                pageNo = 1;
                syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_RETURN_LIST, null, e.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
                pageNo = 1;
                syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_RETURN_LIST, null, e.toString());
            }
        }

        // Detail download happens only when the network is available at that moment; otherwise the
        // bill stays stored without detail rows until something requests them again.
        private void searchReturnDetail(BillReturnListBean returnBean) {
            //判断网络
            if (NetUtil.isNetworkAvailable(context)) {
                //如果有网络去网络获取
                downBillDeliverDetailReturn(returnBean.getBillNo());
            }
        }

        // A failed list request is only logged; no callback fires and pageNo is left where it was.
        @Override
        public void fail(String error) {
            Logger.i(TAG, "error", error);
        }
    };


    /**
     * 下载退残单详情
     *
     * @param billNo
     */
    protected void downBillDeliverDetailReturn(String billNo) {
        // Requests the detail rows of one bill; it needs both the sharding flag and the shop
        // number, and it only logs when either is missing.
        Logger.i(TAG, "退残单详情", ">>>>>>>>>>>>>>>");
        Logger.i(TAG, "billNo", billNo);
        HashMap params = new HashMap<>();
        params.put("billNo", billNo);
        // The sharding flag is checked first, then the shop number; each missing value stops the
        // request with a log line and no callback.
        if (TextUtils.isEmpty(shardingFlag)) {
            Logger.e(TAG, context.getString(R.string.shardingFlagIsNull));
        } else {
            params.put("shardingFlag", shardingFlag);
            params.put("organTypeNo", organTypeNo);
            if (TextUtils.isEmpty(shopNoFrom)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            } else {
                params.put("shopNoFrom", shopNoFrom);
                HttpEngine.getInstance(context).billDeliveryReturnDetail(params, queryBillDeliverDetailReturnJsonHttpHandler);
            }
        }
    }

    /**
     * Stores a bill's detail rows in one transaction on the worker thread and reports through
     * SyncSuccess for both the success and the failure message.
     */
    HttpListener queryBillDeliverDetailReturnJsonHttpHandler = new HttpListener<JSONObject>() {

        @Override
        public void success(JSONObject response) {
            Logger.i(TAG, "response", response.toString());
            // An empty or missing "data" array stores nothing and fires no callback.
            final JSONArray data = JsonUtil.getJSONArray(response, "data");
            if (data != null && data.length() > 0) {
                ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Autocommit is turned off so all rows of one response are committed
                            // together below, or rolled back together on a parse error.
                            DbManager.setAutoCommit(billDeliveryReturnDtlDao.getRawDao(), false);
                            for (int i = 0; i < data.length(); i++) {
                                BillDeliveryReturnDtl billDeliveryReturnDtl = GsonImpl.get().toObject(data.get(i).toString(),
                                        BillDeliveryReturnDtl.class);
                                // Downloaded rows are locked from editing and given detail status
                                // 4, the status uploadReturnBill later queries when building the
                                // upload.
                                billDeliveryReturnDtl.setEditable(false);
                                billDeliveryReturnDtl.setDetailstatus(4);
                                billDeliveryReturnDtlDao.createOrUpdate(billDeliveryReturnDtl);
                            }
                            // The commit follows the loop so that a JSONException part way through
                            // rolls back every row already written from this response.
                            DbManager.commit(billDeliveryReturnDtlDao.getRawDao(), null);
                            syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_RETURN_DETAIL, context.getString(R.string.sync_ReturnDetail_success));
                            Logger.i(TAG, "拉取退残单详情列表成功");
                        } catch (JSONException e) {
                            // The failure is still reported through SyncSuccess, with the fail
                            // message as the text; callers must tell the outcomes apart by that
                            // message.
                            DbManager.rollBack(billDeliveryReturnDtlDao.getRawDao(), null);
                            syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_RETURN_DETAIL, context.getString(R.string.sync_ReturnDetail_fail));
                            Logger.i(TAG, "拉取退残单详情列表失败");
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        // A failed detail request is reported the same way as a parse failure, through SyncSuccess
        // with the fail message.
        @Override
        public void fail(String error) {
            syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_RETURN_DETAIL, context.getString(R.string.sync_ReturnDetail_fail));
            Logger.i(TAG, "错误信息" + error);
        }
    };


    /**
     * 退残单确认
     */
    public void uploadReturnBill() {
       // Null bill number means every confirmed, not yet uploaded bill is sent.
       uploadReturnBill(null);
    }

    /**
     * 退残单确认
     */
    public synchronized void uploadReturnBill(final String billNo) {
        // Without a network nothing is queued and no callback fires. The method is synchronized,
        // but it only queues work, so the lock covers just that step.
        if (NetUtil.isNetworkAvailable(context)) {
            // Database reads and JSON building run on the single worker thread; only the HTTP call
            // is posted back through handler.
            ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                @Override
                public void run() {
                    List<BillReturnListBean> storeLists;
                    // Bills with status 1 and the upload flag false are selected, either all of
                    // them or only the one with the given number.
                    if (TextUtils.isEmpty(billNo)) {
                        storeLists = billDeliveryReturnDao.queryByStatusAndIsUpload(1, false);
                    } else {
                        storeLists = billDeliveryReturnDao.queryByStatusAndIsUpload(billNo, 1, false);
                    }
                    if (ListUtils.isEmpty(storeLists)) return;

                    // "-" is sent as the operator when no user row for this shop exists, when the
                    // query fails, or when the stored name is empty.
                    String userName = "-";
                    MobilePosUser userInfo = null;
                    try {
                        // Takes the first MobilePosUser whose shopNo matches; an SQLException is
                        // logged and the default name kept.
                        userInfo = posUserDao.queryBuilder().where().eq("shopNo", shopNoFrom).queryForFirst();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Logger.e("SyncDeliveryReturnData", "get userInfo from db error!");
                    }

                    if (null != userInfo && !TextUtils.isEmpty(userInfo.getUserName())) {
                        userName = userInfo.getUserName();
                    }
                    // Re-read here instead of using the field, so an organisation type saved after
                    // construction is still used for uploads.
                    final String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
                    /* 上传使用店员姓名 */
                    final String assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");
                    // One request is built and posted per bill; each bill's result is handled by
                    // its own UpLoadHandler.
                    for (final BillReturnListBean returnBean : storeLists) {
                        final HashMap params = new HashMap<>();
                        params.put("operatorUser", userName);
                        if (TextUtils.isEmpty(shardingFlag)) {
                            Logger.e(TAG, context.getString(R.string.shardingFlagIsNull));
                            // An empty sharding flag stops the whole loop, so no bill in this run
                            // is uploaded, not just the current one.
                            return;
                        } else {
                            params.put("shardingFlag", shardingFlag);
                            params.put("organTypeNo", organTypeNo);
                        }
                        // Only detail rows with status 1 and detail status 4 are sent; a bill with
                        // none of them is skipped by the continue below.
                        List<BillDeliveryReturnDtl> returnDtls = billDeliveryReturnDtlDao.queryByBillNoAndStatusAndDetailStatus(
                                returnBean.getBillNo(), 1, 4);
                        // The whole bill header and all qualifying detail rows are sent in each
                        // request, not only changes.
                        if (!ListUtils.isEmpty(returnDtls)) {
                            //全量上传
                            BillReturnCudParamsDto paramsDto = new BillReturnCudParamsDto();
                            paramsDto.setBillNo(returnBean.getBillNo());
                            paramsDto.setBillType(returnBean.getBillType());
                            paramsDto.setStatus(returnBean.getStatus());
                            paramsDto.setRefBillNo(returnBean.getRefBillNo());
                            paramsDto.setRefBillType(returnBean.getRefBillType());
                            paramsDto.setOrderUnitNo(returnBean.getOrderUnitNo());
                            paramsDto.setOrderUnitName(returnBean.getOrderUnitName());
                            paramsDto.setOrderUnitNoFrom(returnBean.getOrderUnitNoFrom());
                            paramsDto.setOrderUnitNameFrom(returnBean.getOrderUnitNameFrom());
                            paramsDto.setGradeType(returnBean.getGradeType());
                            paramsDto.setStoreNo(returnBean.getStoreNo());
                            paramsDto.setStoreName(returnBean.getStoreName());
                            paramsDto.setShopNoFrom(returnBean.getShopNoFrom());
                            paramsDto.setShopNameFrom(returnBean.getShopNameFrom());
                            paramsDto.setStoreNoFrom(returnBean.getStoreNoFrom());
                            paramsDto.setStoreNameFrom(returnBean.getStoreNameFrom());
                            paramsDto.setSendOutDate(returnBean.getSendOutDate());
                            paramsDto.setTransportCompany(returnBean.getTransportCompany());
                            paramsDto.setTransportNo(returnBean.getTransportNo());
                            paramsDto.setLogisticsMode(returnBean.getLogisticsMode());
                            // An empty merchandiser on the bill falls back to the assistant name
                            // from preferences.
                            if (TextUtils.isEmpty(returnBean.getMerchandiser())) {
                                paramsDto.setMerchandiser(assistantName);
                            } else {
                                paramsDto.setMerchandiser(returnBean.getMerchandiser());
                            }

                            paramsDto.setCreateUser(returnBean.getCreateUser());
                            paramsDto.setCreateTime(returnBean.getCreateTime());
                            paramsDto.setRemark(returnBean.getRemark());
                            paramsDto.setShardingFlag(returnBean.getShardingFlag());
                            paramsDto.setOrganTypeNo(returnBean.getOrganTypeNo());
                            paramsDto.setShipperNo(returnBean.getShipperNo());
                            paramsDto.setShipperTypeNo(returnBean.getShipperTypeNo());
                            paramsDto.setShipperTypeName(returnBean.getShipperTypeName());
                            paramsDto.setAccountType(returnBean.getAccountType());
                            paramsDto.setBackWarehouse(returnBean.getBackWarehouse());

                            //设置rfid上传标识
                            if (ShopUtil.IsOpenRfid(context) &&
                                    RecordRfidDbManager.getInstance(context).queryNeedUploadData(returnBean.getBillNo()) > 0) {
                                // RFID flag is 1 only when RFID is enabled for the shop and
                                // RecordRfidDbManager reports records still to upload for this
                                // bill; otherwise 0.
                                paramsDto.setRfidFlag(1);
                            } else {
                                paramsDto.setRfidFlag(0);
                            }

                            // A missing suggest flag is sent as 0 so the field is always present
                            // in the JSON.
                            if(null != returnBean.getSuggestFlag()){
                                paramsDto.setSuggestFlag(returnBean.getSuggestFlag());
                            }else{
                                paramsDto.setSuggestFlag(0);
                            }

                            // Header and detail lists are sent as JSON strings under their own
                            // keys rather than as nested objects.
                            params.put("returnDtoStr", GsonImpl.get().toJson(paramsDto));

                            List<BillReturnDtlParamsDto> returnDtlParamsDtos = new ArrayList<>();
                            for (BillDeliveryReturnDtl billDtl : returnDtls) {
                                BillReturnDtlParamsDto dtlParamsDto = new BillReturnDtlParamsDto();
                                dtlParamsDto.setBillNo(billDtl.getBillNo());
                                dtlParamsDto.setSkuNo(billDtl.getSkuNo());
                                dtlParamsDto.setItemNo(billDtl.getItemNo());
                                dtlParamsDto.setItemCode(billDtl.getItemCode());
                                dtlParamsDto.setItemName(billDtl.getItemName());
                                dtlParamsDto.setColorNo(billDtl.getColorNo());
                                dtlParamsDto.setColorName(billDtl.getColorName());
                                dtlParamsDto.setSizeNo(billDtl.getSizeNo());
                                dtlParamsDto.setSizeKind(billDtl.getSizeKind());
                                dtlParamsDto.setBrandNo(billDtl.getBrandNo());
                                dtlParamsDto.setBrandName(billDtl.getBrandName());
                                dtlParamsDto.setCategoryNo(billDtl.getCategoryNo());
                                dtlParamsDto.setSendOutQty(billDtl.getSendOutQty());
                                dtlParamsDto.setBoxNo(billDtl.getBoxNo());
                                dtlParamsDto.setOrderNo(billDtl.getOrderNo());
                                dtlParamsDto.setRemark(billDtl.getRemark());
                                dtlParamsDto.setReturnReason(billDtl.getReturnReason());
                                dtlParamsDto.setCreateUser(billDtl.getCreateUser());
                                dtlParamsDto.setCreateTime(billDtl.getCreateTime());
                                // Each detail row carries the sharding flag from preferences, not
                                // the value stored on the row.
                                dtlParamsDto.setShardingFlag(shardingFlag);
                                dtlParamsDto.setPlateCode(billDtl.getPlateCode());
                                returnDtlParamsDtos.add(dtlParamsDto);
                            }
                            params.put("returnDtlDtoStr", GsonImpl.get().toJson(returnDtlParamsDtos));
                        } else {
                            // Bills without matching detail rows send no request and so get
                            // neither a callback nor an error record.
                            continue;
                        }
                        // Each bill's request starts on the handler's thread; params and
                        // returnBean are final so the runnable can use the values built for this
                        // loop pass.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A new handler per request keeps each response tied to its own
                                // bill and assistant name.
                                UpLoadHandler uploadHandler = new UpLoadHandler();
                                uploadHandler.bean = returnBean;
                                uploadHandler.assistantName = assistantName;
                                HttpEngine.getInstance(context).returnConfirm(params, uploadHandler);
                            }
                        });

                    }

                }
            });
        }
    }

    /**
     * 拉取客残销售单数据
     *
     * @param bean
     */
    public void getDefectiveData(final BillReturnListBean bean) {
        // Requests defective sales rows for the shop and hands them to a GetDefectiveHandler
        // carrying the target bill; with no sharding flag it only logs.
        HashMap params = new HashMap<>();
        params.put("shopNoFrom", shopNoFrom);
        if (TextUtils.isEmpty(shardingFlag)) {
            Logger.e(TAG, context.getString(R.string.shardingFlagIsNull));
        } else {
            params.put("shardingFlag", shardingFlag);
            params.put("organTypeNo", organTypeNo);
            GetDefectiveHandler defectiveHandler = new GetDefectiveHandler();
            defectiveHandler.bean = bean;
            HttpEngine.getInstance(context).syncDefective(params, defectiveHandler);
        }
    }

    /**
     * Holds the bill the fetched rows will be attached to; groups the response rows by order unit
     * number before inserting or asking the user.
     */
    private class GetDefectiveHandler implements HttpListener<JSONObject> {
        public BillReturnListBean bean;

        @Override
        public void success(JSONObject jsonObject) {
            // Rows are parsed on the callback's own thread, not on the worker thread used by the
            // other handlers.
            final JSONArray data = JsonUtil.getJSONArray(jsonObject, "data");
            if (data != null && data.length() > 0) {
                try {
                    // Key is each row's order unit number; rows with the same number share one
                    // list, and a null number forms its own group.
                    HashMap<String, List<BillDeliveryReturnDtl>> map = new HashMap<>();
                    for (int i = 0; i < data.length(); i++) {
                        BillDeliveryReturnDtl billDeliveryReturnDtl = GsonImpl.get().toObject(data.get(i).toString(),
                                BillDeliveryReturnDtl.class);
                        if (map != null) {
                            String orderUnitNo = billDeliveryReturnDtl.getOrderUnitNo();
                            List<BillDeliveryReturnDtl> mapList = map.get(orderUnitNo);
                            if (mapList == null) {
                                mapList = new ArrayList<>();
                            }
                            mapList.add(billDeliveryReturnDtl);
                            map.put(orderUnitNo, mapList);
                        }
                    }
                    // Example: rows with order units A, A, B make two keys, so the dialog is
                    // shown; rows all with A make one key and are inserted at once.
                    if (map != null && map.size() > 0) {
                        List<String> orderUnitNoList = new ArrayList<>();
                        Set<String> orderUnitNoSet = map.keySet();
                        for (String orderUnitNo : orderUnitNoSet) {
                            orderUnitNoList.add(orderUnitNo);
                        }
                        if (orderUnitNoList != null && orderUnitNoList.size() > 0) {
                            if (orderUnitNoList.size() == 1) {
                                List<BillDeliveryReturnDtl> dtlList = map.get(orderUnitNoList.get(0));
                                insertDtl(dtlList, bean);
                            } else {
                                // The key array keeps the HashMap's iteration order, which is the
                                // order the dialog lists the groups in.
                                String[] orderStr = new String[orderUnitNoList.size()];
                                orderUnitNoList.toArray(orderStr);
                                showDefectiveDialog(orderStr, map, bean);
                            }
                        }
                    }
                } catch (JSONException e) {
                    DbManager.rollBack(billDeliveryReturnDtlDao.getRawDao(), null);
                    syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_DEFECTIVE, null, context.getString(R.string.sync_Defective_fail));
                    Logger.i(TAG, "拉取客残销售单失败");
                    e.printStackTrace();
                }
            } else {
                // No rows in the response is treated as a server error, and its errorCode and
                // errorMessage are passed to the callback.
                int errorCode = JsonUtil.getInt(jsonObject, "errorCode");
                String errorMsg = JsonUtil.getString(jsonObject, "errorMessage");
                // When MD5Util.isTW returns true, the server message is passed through
                // MD5Util.JChineseConvertor before it is reported.
                if(MD5Util.isTW(context)){
                    errorMsg = MD5Util.JChineseConvertor(errorMsg);
                }
                syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_DEFECTIVE, String.valueOf(errorCode), errorMsg);
            }
        }

        /**
         * A failed request reports the generic defective-sync failure text with no error code.
         */
        @Override
        public void fail(String error) {
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_DEFECTIVE, null, context.getString(R.string.sync_Defective_fail));
        }
    }

    /**
     * 弹出客残销售单的列表
     *
     * @param orderStr
     * @param map
     * @param bean
     */
    private void showDefectiveDialog(final String[] orderStr, final HashMap<String, List<BillDeliveryReturnDtl>> map, final BillReturnListBean bean) {
        // Preselects the first group so that confirming without tapping an item inserts the group
        // shown as checked (index 0).
        orderUnit = orderStr[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.showDefectiveDialog));
        // Selecting an item only records the choice; nothing is stored until the positive button
        // is pressed.
        builder.setSingleChoiceItems(orderStr, 0, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                orderUnit = orderStr[which];
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        // Confirm stores the rows of the chosen group through insertDtl, which also reports the
        // result.
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // orderUnit is a field, so the latest selection made in this dialog decides which
                // list is read here.
                List<BillDeliveryReturnDtl> dtlList = map.get(orderUnit);
                insertDtl(dtlList, bean);
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        // Cancel stores nothing and fires no SyncResult.
        builder.setNegativeButton(R.string.cannel, new DialogInterface.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(DialogInterface dialog,int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    /**
     * 将客残销售单插入数据库
     *
     * @param dtlList
     */
    private void insertDtl(List<BillDeliveryReturnDtl> dtlList, BillReturnListBean bean) {
        // Null or empty lists report a failure with the no-detail message and write nothing.
        if (dtlList == null || dtlList.size() < 1) {
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_DEFECTIVE, null, context.getString(R.string.notDetail));
            return;
        }
        // Rows are written in one transaction and committed together after the loop.
        DbManager.setAutoCommit(billDeliveryReturnDtlDao.getRawDao(), false);
        for (int i = 0; i < dtlList.size(); i++) {
            BillDeliveryReturnDtl billDeliveryReturnDtl = dtlList.get(i);
            // The first row's order unit number and name are copied into both the to and from
            // fields of the bill header, which is then updated.
            if (i == 0) {
                bean.setOrderUnitNo(billDeliveryReturnDtl.getOrderUnitNo());
                bean.setOrderUnitName(billDeliveryReturnDtl.getOrderUnitName());
                bean.setOrderUnitNoFrom(billDeliveryReturnDtl.getOrderUnitNo());
                bean.setOrderUnitNameFrom(billDeliveryReturnDtl.getOrderUnitName());
                billDeliveryReturnDao.update(bean);
            }
            // Each row is re-pointed to the target bill's number and gets detail status 4, the
            // value uploadReturnBill looks for.
            billDeliveryReturnDtl.setBillNo(bean.getBillNo());
            billDeliveryReturnDtl.setEditable(false);
            billDeliveryReturnDtl.setDetailstatus(4);
            billDeliveryReturnDtlDao.createOrUpdate(billDeliveryReturnDtl);
        }
        // Success is reported only after the commit.
        DbManager.commit(billDeliveryReturnDtlDao.getRawDao(), null);
        syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_DEFECTIVE, null, context.getString(R.string.sync_Defective_success));
        Logger.i(TAG, "拉取客残销售单成功");
    }

    /**
     * Handles the result of one bill's upload; bean and assistantName are set by uploadReturnBill
     * before the request is sent.
     */
    private class UpLoadHandler implements HttpListener<JSONObject> {
        public BillReturnListBean bean;
        public String assistantName;
        /**
         * Holds the error record most recently loaded or created by saveErrorMsg for this bill.
         */
        NetErrorMsgBean errorMsgBean = null;

        @Override
        public void success(JSONObject response) {
            // Message and code are read before the outcome is known; only data == 1 counts as
            // success, anything else is a failure using errorMessage.
            int errorCode = JsonUtil.getInt(response, "errorCode");
            String errorMessage = JsonUtil.getString(response, "errorMessage");
            if(MD5Util.isTW(context)){
                errorMessage = MD5Util.JChineseConvertor(errorMessage);
            }
            int data = JsonUtil.getInt(response, "data");
            if (data == 1) {
                Logger.i(TAG, "单明细确认==>同步成功");
                // The upload flag is stored so queryByStatusAndIsUpload(…, false) no longer
                // returns this bill on later uploads.
                bean.setUpLoad(true);
                billDeliveryReturnDao.update(bean);
                // Broadcasts the uploaded bill under extra "BILL_NO" on action "returnBroadcast"
                // so receivers can refresh.
                Intent mIntent = new Intent("returnBroadcast");
                mIntent.putExtra("BILL_NO", bean);
                context.sendBroadcast(mIntent);
                // RFID records are confirmed and uploaded only after the bill itself succeeds.
                makeRfidConfirm(bean.getBillNo());
                syncDataCallback.SyncResult(true, 13,bean.getBillNo() , context.getString(R.string.transfer_sure_detail_success));
            } else {
                // Server-side failures are kept in the error table with the upload-fail prefix,
                // then reported with the raw message.
                saveErrorMsg(context.getString(R.string.ReturnUploadFail) + errorMessage);
                Logger.i(TAG, "单明细确认==>同步失败", errorMessage);
                syncDataCallback.SyncResult(false, 13,bean.getBillNo() , errorMessage);
            }
        }

        /**
         * Transport failures are recorded and reported the same way as server-side failures, with
         * the error text.
         */
        @Override
        public void fail(String error) {
            saveErrorMsg(context.getString(R.string.ReturnUploadFail) + error);
            Logger.i(TAG, "error", error);
            syncDataCallback.SyncResult(false, 13,bean.getBillNo() , error);
        }

        /**
         * Keeps one error record per bill number. Example: on the third failure the record has
         * connectCount 3, the first failure's text in messageFirst and the newest in messageLast.
         */
        private void saveErrorMsg(String msg) {
            // Looks up any earlier record for this bill, so repeated failures update one row
            // instead of adding new ones.
            errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(bean.getBillNo());
            long time = System.currentTimeMillis();
            // First failure creates the record with count 1, the same text as first and last
            // message, and equal create and modify times.
            if (null == errorMsgBean) {
                errorMsgBean = new NetErrorMsgBean();
                errorMsgBean.setBillNo(bean.getBillNo());
                errorMsgBean.setMessageFirst(msg);
                errorMsgBean.setMessageLast(msg);
                errorMsgBean.setConnectCount(1);
                errorMsgBean.setCreateUser(assistantName);
                errorMsgBean.setCreateTime(time);
                errorMsgBean.setModifiTime(time);
                errorMsgBean.setModuleName(context.getString(R.string.ReturnGoods));
                NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);
            } else {
                // Later failures keep the first message and creator, overwrite the last message
                // and modify time and user, and add one to the count.
                errorMsgBean.setMessageLast(msg);
                errorMsgBean.setModifiTime(time);
                errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                errorMsgBean.setModifiUser(assistantName);
                NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
            }
        }
    }

    /**
     * Asks the server for the status of the locally stored bills returned by getAllZdBill; it
     * skips the request when the sharding flag or that list is empty.
     */
    public void checkStatusListByBillNo(){
        HashMap params = new HashMap<>();
        if (TextUtils.isEmpty(shardingFlag)) {
            Logger.e(TAG, context.getString(R.string.shardingFlagIsNull));
        } else {
            params.put("shardingFlag", shardingFlag);
            // getAllZdBill supplies the bill numbers already joined into the single string the
            // request expects.
            String billNoStr = billDeliveryReturnDao.getAllZdBill();
            if(!TextUtils.isEmpty(billNoStr)) {
                params.put("billNos", billNoStr);
                HttpEngine.getInstance(context).syncReturnBillStatus(params, checkStatusHandler);
            }
        }

    }

    /**
     * Deletes local bills the server reports with status 99, together with their detail rows,
     * inside one transaction on the worker thread.
     */
    private HttpListener checkStatusHandler = new HttpListener<JSONObject>() {

        @Override
        public void success(JSONObject response) {
            final JSONArray data = JsonUtil.getJSONArray(response, "data");
            ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                @Override
                public void run() {
                    // An empty or missing "data" array changes nothing and fires no callback.
                    if (data != null && data.length() > 0) {
                        // Autocommit is turned off on the header DAO, and the commit below follows
                        // the loop so all deletions of this response are committed together.
                        DbManager.setAutoCommit(billDeliveryReturnDao.getRawDao(), false);
                        for (int i = 0; i < data.length(); i++) {
                            String billNo = data.optJSONObject(i).optString("billNo");
                            int status= data.optJSONObject(i).optInt("status");
                            // Only status 99 leads to a deletion; any other status leaves the
                            // local bill as it is.
                            if(status == 99){
                                BillReturnListBean bean = billDeliveryReturnDao.queryZdByBillNo(billNo);
                                if (bean != null) {
                                    // The header is deleted first, then every detail row with the
                                    // same bill number.
                                    billDeliveryReturnDao.delete(bean);
                                    billDeliveryReturnDtlDao.deleteDetailDtl(bean.getBillNo());
                                }
                            }
                        }
                        // Reports success once per response, after the deletions are committed.
                        DbManager.commit(billDeliveryReturnDao.getRawDao(), null);
                        syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CHECK_STATUS,null, context.getString(R.string.CheckReturn));
                    }
                }
            });

        }

        // A failed status request is ignored: nothing is logged and no callback fires.
        @Override
        public void fail(String error) {

        }
    };

    /**
     * Runs only when RFID is enabled for the shop; the work is done in a background Task and
     * nothing is done on the UI side.
     */
    private void makeRfidConfirm(final String billNo) {
        if(ShopUtil.IsOpenRfid(context)){
            ThreadUtils.getInstance().execuse(new Task(context) {
                @Override
                public void doInBackground() {
                    // Both RFID stores prepare their confirm data for the bill before
                    // syncRfidRecordData uploads the latest record data, so that upload includes
                    // what was just prepared.
                    ReturnGoodsRfidDbManager.getInstance(context).makeDtoToConfirm(billNo);

                    RecordRfidDbManager.getInstance(context).makeDtoToConfirm(billNo);

                    SyncHttpsManager.getInstance(context).syncRfidRecordData(billNo);  //上传rfid记录表最新数据

                }
                @Override
                public void doInUI(Object param, Integer what) {

                }
            });
        }
    }
}
