/*
 * Synchronizes delivery bills between the local database and the server. It downloads bill headers
 * page by page, fetches the detail rows of each bill not yet stored locally, and uploads confirmed
 * or amended bills back. Every public entry point picks a plain-HTTP path (AsyncHttpUtil with
 * RequestParams) or an HTTPS path (HttpEngine with a HashMap) from a flag read once in the
 * constructor; both paths build the same parameters and route into matching callbacks. List
 * responses all go through handleDownloadCrossBillDeliverSuccess, which requests missing details
 * and then the next page, switching from the ordinary or waiting list to the cross-area list once
 * the first is exhausted. Paging counters, phase flags and scratch fields live on the instance and
 * are shared by every callback, and each outcome is reported through SyncDataCallback.SyncResult
 * with a numeric code.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtlDto;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.synchttps.SyncHttpsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载配送单
 */
public class SyncDeliveryData {
    private static final String TAG = SyncDeliveryData.class.getSimpleName();
    /**
     * Used for preferences, string resources, DAO construction and the RFID and sync singletons,
     * and held for the whole life of the instance.
     */
    private Context context;
    /**
     * Receives every success and failure report. Some reports are sent from inside Runnables
     * handed to ThreadUtils, so an implementation should not assume it is called on the thread
     * that started the sync.
     */
    private SyncDataCallback syncDataCallback;
    /**
     * Turns the DTO lists into single JSON strings that travel as one form or map parameter each.
     */
    private Gson gson = new Gson();
    /**
     * One-based page of the ordinary or waiting list. It is only ever incremented, in the list
     * handler, and nothing in this class sets it back, so a fresh instance is needed to start
     * again from page 1.
     */
    private int pageNo = 1;
    /**
     * One-based page of the cross-area list. It only advances once isdownloadCrossDeliver is true,
     * and it is never reset either.
     */
    private int pageNo2 = 1;
    /**
     * Phase switch for the shared list handler: false while ordinary or waiting pages are being
     * read, set to true once that list is exhausted. From then on every list reply is paged
     * against pageNo2.
     */
    private boolean isdownloadCrossDeliver = false;
    /**
     * Remembers which first-phase query started the run, so that the handler asks for the next
     * page with the same filter: the waiting query when true, the ordinary one when false.
     */
    private boolean isdownloadWait = false;
    private BillDeliveryWaitListDao billDeliveryWaitListDao;
    /**
     * Scratch slot for the list entry the handler is currently processing. The detail-request
     * builders read billNo, billType and shardingFlag from it, and the JSONException report takes
     * its bill number. Upload methods use their own locals or loop variables with the same name
     * instead.
     */
    private BillDeliveryWaitList billDeliveryWaitList;
    private List<BillDeliveryWaitList> billDeliveryUploads;
    private BillDeliveryDtlDao billDeliveryDetailDao;
    /**
     * Scratch object that the detail-save Runnable reuses for every parsed row.
     */
    private BillDeliveryDtl billDeliveryDtl;
    /**
     * Holds the most recent detail array received by either detail callback. The array itself is
     * passed on as an argument, so the save works on the array from its own response.
     */
    private JSONArray data;
    /**
     * Read once, with null as the default. A missing shop number is only logged, and the null
     * value is still sent in every request that uses this field.
     */
    private String shopNo;
    /**
     * Number of full 100-row pages in the last list reply (total / 100, integer division),
     * recomputed on every reply.
     */
    private int totalpageNo;
    /**
     * Snapshot of the "isHttpsss" preference taken in the constructor. Changing the preference
     * later has no effect on an existing instance.
     */
    private boolean isHttps;

    /**
     * Only sets up DAOs and reads two preferences, with no I/O to the server. organTypeNo and the
     * assistant name are read again on each call instead of being cached here.
     */
    public SyncDeliveryData(Context context, SyncDataCallback syncDataCallback) {
        this.context = context;
        this.syncDataCallback = syncDataCallback;
        billDeliveryDetailDao = new BillDeliveryDtlDao(context);
        billDeliveryWaitListDao = new BillDeliveryWaitListDao(context);

        shopNo = PreferenceUtils.getPrefString(context, "shopNo", null);

        isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);//是否是https请求

    }

    // 上传配送列表单详情
    public synchronized void upDeliceryListDetail() {
        // The lock only covers building and queuing the requests. A bill stays selectable until
        // its reply marks it uploaded, so a second call made before that reply sends the same bill
        // again.
        if (isHttps)//是https请求
            upDeliceryListDetailHttps();
        else
            upDeliceryListDetailHttp();
    }

    void upDeliceryListDetailHttp() {
        // 上传需要更新的数据
        // Picks bills with status 9 that are not yet marked uploaded. A bill leaves this set only
        // through updateIsupLoadInDb, which runs on a "true" reply or on error code 210010.
        List<BillDeliveryWaitList> billDeliveryWaitLists = billDeliveryWaitListDao.queryByStatusAndisUpload(9, false);
        // Defaults to an empty string. Emptiness is logged below but the empty value is still
        // sent.
        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        // Used only as the create or modify user of the error-log rows written by saveErrorMsg.
        String assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");

        // Each selected bill gets its own request, and the loop does not wait for replies. The
        // enhanced-for variable is captured by the anonymous handler, so every callback reports
        // and marks its own bill, not the shared field.
        for (BillDeliveryWaitList billDeliveryWaitList : billDeliveryWaitLists) {
            RequestParams params = new RequestParams();
            // Loads the local rows of this bill. If none come back, no header parameter is ever
            // put and the DTO list stays empty, so nothing is sent and the bill is selected again
            // on the next call.
            List<BillDeliveryDtl> billDeliveryDtls = billDeliveryDetailDao.queryByBillNoAndStatus(billDeliveryWaitList.getBillNo());
            List<BillDeliveryDtlDto> strListBillDeliveryDtlDto = new ArrayList<BillDeliveryDtlDto>();
            List<BillDeliveryDtlDto> strDeletedListBillDeliveryDtlDto = new ArrayList<BillDeliveryDtlDto>();
            int imperfectFlag = 0;
            // Header parameters are put inside the row loop, so the same keys are overwritten with
            // the same values on every pass; the request carries them exactly once.
            for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {

                // The server id of the bill header, not of a row, is sent as "id".
                params.put("id", billDeliveryWaitList.getId());
                params.put("billNo", billDeliveryWaitList.getBillNo());
                params.put("billType", billDeliveryWaitList.getBillType());
                if (TextUtils.isEmpty(shopNo)) {
                    Logger.e(TAG,
                            context.getString(R.string.shopNoisNull));
                }
                params.put("shopNo", shopNo);
                if (billDeliveryWaitList.getStockInDate() == null)
                    params.put("stockInDate", "");
                else
                    params.put("stockInDate",
                            DateUtil.toDatebyDay(billDeliveryWaitList.getStockInDate()));
                // Every bill in this upload is sent with status "1", whatever its local status is.
                params.put("status", "1");
                // An empty source shop falls back to this device's own shop number.
                if (TextUtils.isEmpty(billDeliveryWaitList.getShopNoFrom()))
                    params.put("shopNoFrom", shopNo);
                else
                    params.put("shopNoFrom", billDeliveryWaitList.getShopNoFrom());
                params.put("storeNoFrom", billDeliveryWaitList.getStoreNoFrom());
                params.put("inAuditor", billDeliveryWaitList.getInAuditor());
                params.put("inAuditTime",
                        DateUtil.date(billDeliveryWaitList.getInAuditTime()));
                params.put("updateUser", billDeliveryWaitList.getUpdateUser());
                params.put("updateTime", DateUtil.date(billDeliveryWaitList.getUpdateTime()));
                if (TextUtils.isEmpty(organTypeNo))
                    Logger.e(TAG,
                            context.getString(R.string.organTypeNoIsNull));
                params.put("organTypeNo", organTypeNo);
                params.put("shardingFlag", billDeliveryWaitList.getShardingFlag());
                params.put("stockInRemark", billDeliveryWaitList.getStockInRemark());
                // This test runs before the deleted-row branch, so a reason on a status-5 row also
                // raises the flag. For example, rows with reasons "" and "broken" (the second
                // deleted) give imperfectFlag 1.
                if (!TextUtils.isEmpty(billDeliveryDtl.getYcReason()))
                    imperfectFlag = 1;

                BillDeliveryDtlDto billDeliveryDtlDto = new BillDeliveryDtlDto();
                // Both kept and deleted DTOs carry organTypeNo.
                billDeliveryDtlDto.setOrganTypeNo(organTypeNo);
                // 明细状态5为已删除
                if (billDeliveryDtl.getDetailstatus() != 5) {
                    // Kept rows carry full item, size, box, brand, quantity and reason data, plus
                    // the row id and the checked quantity counted on the device.
                    billDeliveryDtlDto.setBillNo(billDeliveryDtl.getBillNo());
                    billDeliveryDtlDto.setItemNo(billDeliveryDtl.getItemNo());
                    billDeliveryDtlDto.setSizeNo(billDeliveryDtl.getSizeNo());
                    billDeliveryDtlDto.setStockInQty(billDeliveryDtl.getStockInQty());
                    billDeliveryDtlDto.setBoxNo(billDeliveryDtl.getBoxNo());
                    billDeliveryDtlDto.setBrandName(billDeliveryDtl.getBrandName());
                    billDeliveryDtlDto.setBrandNo(billDeliveryDtl.getBrandNo());
                    billDeliveryDtlDto.setCategoryNo(billDeliveryDtl.getCategoryNo());
                    billDeliveryDtlDto.setColorName(billDeliveryDtl.getColorName());
                    billDeliveryDtlDto.setId(billDeliveryDtl.getId());
                    billDeliveryDtlDto.setItemName(billDeliveryDtl.getItemName());
                    billDeliveryDtlDto.setSizeKind(billDeliveryDtl.getSizeKind());
                    billDeliveryDtlDto.setItemCode(billDeliveryDtl.getItemCode());
                    billDeliveryDtlDto.setSizeNo(billDeliveryDtl.getSizeNo());
                    billDeliveryDtlDto.setSkuNo(billDeliveryDtl.getSkuNo());
                    billDeliveryDtlDto.setColorNo(billDeliveryDtl.getColorNo());
                    billDeliveryDtlDto.setSizeKind(billDeliveryDtl.getSizeKind());
                    billDeliveryDtlDto.setCheckQty(billDeliveryDtl.getCheckQty());
                    billDeliveryDtlDto.setImperfectMsg(billDeliveryDtl.getYcReason());
                    billDeliveryDtlDto.setPlateCode(billDeliveryDtl.getPlateCode());
                    strListBillDeliveryDtlDto.add(billDeliveryDtlDto);
                } else {
                    // Deleted rows carry only the keys needed to match them on the server (bill,
                    // item, size) plus stockInQty.
                    billDeliveryDtlDto.setBillNo(billDeliveryDtl.getBillNo());
                    billDeliveryDtlDto.setSizeNo(billDeliveryDtl.getSizeNo());
                    billDeliveryDtlDto.setItemNo(billDeliveryDtl.getItemNo());
                    billDeliveryDtlDto.setStockInQty(billDeliveryDtl.getStockInQty());
                    strDeletedListBillDeliveryDtlDto.add(billDeliveryDtlDto);
                }

            }
            // A request is sent only when at least one row is not deleted. A bill whose rows all
            // have status 5 is never sent and stays in the pending set.
            if (!ListUtils.isEmpty(strListBillDeliveryDtlDto)) {
                params.put("imperfectFlag", imperfectFlag);
                // rfidFlag is 1 only when RFID is enabled for the shop and the record manager
                // reports more than zero rows to upload for this bill; in every other case it is
                // 0.
                if (ShopUtil.IsOpenRfid(context)) {//开通了rfid
                    boolean hasNeedUploadRcords = RecordRfidDbManager.getInstance(context).queryNeedUploadData(billDeliveryWaitList.getBillNo()) > 0;
                    if (hasNeedUploadRcords) {
                        params.put("rfidFlag", 1);//单据已开始扫描rfid
                    } else {
                        params.put("rfidFlag", 0);
                    }
                } else {
                    params.put("rfidFlag", 0);//门店单据未开通rfid
                }
                // The kept rows travel as one JSON string under a single form key.
                params.put("strListBillDeliveryDtlParamsDto",
                        gson.toJson(strListBillDeliveryDtlDto));
                // The deleted-row key is left out entirely when there are no deleted rows, rather
                // than sent as an empty array.
                if(!ListUtils.isEmpty(strDeletedListBillDeliveryDtlDto)){
                    params.put("strDeletedListBillDeliveryDtlDto",
                            gson.toJson(strDeletedListBillDeliveryDtlDto));
                }
                // POST to edition_and_confirm. A new anonymous handler is created per bill, so its
                // errorMsgBean field and captured bill are not shared between requests.
                AsyncHttpUtil.post(UrlConstants.getUrl(context, "mobile_pos/bill_delivery/edition_and_confirm"),
                        params, new AsyncHttpUtil.JsonHttpHandler() {
                            // Reassigned on every saveErrorMsg call; only the latest lookup result
                            // is kept.
                            NetErrorMsgBean errorMsgBean = null;

                            // Keeps one error-log row per bill number. The first failure inserts
                            // it with messageFirst and messageLast equal, count 1 and a create
                            // user. Later failures keep messageFirst, replace messageLast, add the
                            // modify user and add 1 to the count, so three failures leave count 3
                            // and the first message intact.
                            private void saveErrorMsg(String errorMessage) {
                                errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(billDeliveryWaitList.getBillNo());
                                long currentTime = System.currentTimeMillis();
                                Logger.e(TAG, billDeliveryWaitList.getBillNo());

                                if (errorMsgBean == null) {
                                    errorMsgBean = new NetErrorMsgBean();
                                    errorMsgBean.setBillNo(billDeliveryWaitList.getBillNo());
                                    errorMsgBean.setMessageFirst(errorMessage);
                                    errorMsgBean.setMessageLast(errorMessage);
                                    errorMsgBean.setConnectCount(1);
                                    errorMsgBean.setCreateUser(assistantName);
                                    errorMsgBean.setCreateTime(currentTime);
                                    errorMsgBean.setModifiTime(currentTime);
                                    errorMsgBean.setModuleName(context.getString(R.string.Takedelivery));
                                    NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);
                                } else {
                                    errorMsgBean.setMessageLast(errorMessage);
                                    errorMsgBean.setModifiTime(currentTime);
                                    errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                                    errorMsgBean.setModifiUser(assistantName);
                                    NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
                                }
                            }

                            @Override
                            public void start() {
                            }

                            @Override
                            public void finish() {
                            }

                            @Override
                            public void fail(Throwable error) {
                                // Transport failures are logged with a resource prefix and
                                // reported with code 9. The raw exception text is not passed
                                // through the MD5Util conversion on this path.
                                saveErrorMsg(context
                                        .getString(R.string.TakedeliveryUploadFail)
                                        + error.getMessage());
                                syncDataCallback.SyncResult(false, 9, billDeliveryWaitList.getBillNo(), error
                                        .getMessage());
                            }

                            @Override
                            public void success(JSONArray response) {
                            }

                            @Override
                            public void success(JSONObject response) {
                                // Only the exact string "true" in "data" counts as success; any
                                // other value, including "false", goes to the error branch.
                                if ((JsonUtil.getString(response, "data")).equals("true")) {
                                    // The success report includes the whole server reply appended
                                    // to the resource text.
                                    syncDataCallback.SyncResult(true, 9, billDeliveryWaitList.getBillNo(), context
                                            .getString(R.string.TakedeliveryDetailConfirmSuccess) + response.toString());
                                    // Marking the bill uploaded removes it from the next upload
                                    // batch. The report above is sent before this database write.
                                    updateIsupLoadInDb(billDeliveryWaitList);
                                    // makeRfidConfirm checks the RFID setting itself, so it is
                                    // safe to call for shops without RFID.
                                    makeRfidConfirm(billDeliveryWaitList);//通知后台单据标识为已接收rfid

                                } else {

                                    String errorMessage = JsonUtil.getString(response, "errorMessage");
                                    // Read only to decide between codes 24 and 9 below, and for
                                    // the log line.
                                    int errorCode = JsonUtil.getInt(response, "errorCode");
                                    Logger.e(TAG, TAG + "::" + errorMessage + "----errorCode" + errorCode);
                                    // When MD5Util.isTW reports true, the server message is passed
                                    // through MD5Util.JChineseConvertor before it is stored and
                                    // reported.
                                    if (MD5Util.isTW(context)) {
                                        errorMessage = MD5Util.JChineseConvertor(errorMessage);
                                    }
                                    // The error-log row is written before the error code is
                                    // checked, so a 210010 reply is also counted there.
                                    saveErrorMsg(context.getString(R.string.TakedeliveryUploadFail) + errorMessage);
                                    // This code is the only failure that also marks the bill
                                    // uploaded, so it is not retried. It is reported with code 24
                                    // instead of 9.
                                    if (errorCode == 210010) {
                                        // 单据已被删除,更改状态
                                        updateIsupLoadInDb(billDeliveryWaitList);
                                        syncDataCallback.SyncResult(false, 24, billDeliveryWaitList.getBillNo(),
                                                errorMessage);
                                    } else {
                                        syncDataCallback.SyncResult(false, 9, billDeliveryWaitList.getBillNo(),
                                                errorMessage);
                                    }

                                }

                            }
                        });
            }
        }

    }

    /**
     * Follows the same selection, row split, flags and reply handling as the HTTP variant.
     * Parameters go into a HashMap and are sent through HttpEngine.editBillDeliveryDtl.
     */
    void upDeliceryListDetailHttps() {
        List<BillDeliveryWaitList> billDeliveryWaitLists = billDeliveryWaitListDao.queryByStatusAndisUpload(9, false);
        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        String assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");


        for (BillDeliveryWaitList billDeliveryWaitList : billDeliveryWaitLists) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            List<BillDeliveryDtl> billDeliveryDtls = billDeliveryDetailDao.queryByBillNoAndStatus(billDeliveryWaitList.getBillNo());
            List<BillDeliveryDtlDto> strListBillDeliveryDtlDto = new ArrayList<BillDeliveryDtlDto>();
            List<BillDeliveryDtlDto> strDeletedListBillDeliveryDtlDto = new ArrayList<BillDeliveryDtlDto>();
            int imperfectFlag = 0;
            // As in the HTTP variant, header keys are rewritten on every row pass, and a bill with
            // no rows produces no request.
            for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {

                params.put("id", billDeliveryWaitList.getId());
                params.put("billNo", billDeliveryWaitList.getBillNo());
                params.put("billType", billDeliveryWaitList.getBillType());
                if (TextUtils.isEmpty(shopNo)) {
                    Logger.e(TAG,
                            context.getString(R.string.shopNoisNull));
                }
                params.put("shopNo", shopNo);
                if (billDeliveryWaitList.getStockInDate() == null)
                    params.put("stockInDate", "");
                else
                    params.put("stockInDate",
                            DateUtil.toDatebyDay(billDeliveryWaitList.getStockInDate()));
                params.put("status", "1");
                if (TextUtils.isEmpty(billDeliveryWaitList.getShopNoFrom()))
                    params.put("shopNoFrom", shopNo);
                else
                    params.put("shopNoFrom", billDeliveryWaitList.getShopNoFrom());
                params.put("storeNoFrom", billDeliveryWaitList.getStoreNoFrom());
                params.put("inAuditor", billDeliveryWaitList.getInAuditor());
                params.put("inAuditTime",
                        DateUtil.date(billDeliveryWaitList.getInAuditTime()));
                params.put("updateUser", billDeliveryWaitList.getUpdateUser());
                params.put("updateTime", DateUtil.date(billDeliveryWaitList.getUpdateTime()));
                if (TextUtils.isEmpty(organTypeNo))
                    Logger.e(TAG,
                            context.getString(R.string.organTypeNoIsNull));
                params.put("organTypeNo", organTypeNo);
                params.put("shardingFlag", billDeliveryWaitList.getShardingFlag());
                params.put("stockInRemark", billDeliveryWaitList.getStockInRemark());
                // A reason on a deleted row also raises imperfectFlag, because this check precedes
                // the status-5 branch.
                if (!TextUtils.isEmpty(billDeliveryDtl.getYcReason()))
                    imperfectFlag = 1;

                BillDeliveryDtlDto billDeliveryDtlDto = new BillDeliveryDtlDto();
                billDeliveryDtlDto.setOrganTypeNo(organTypeNo);
                // 明细状态5为已删除
                if (billDeliveryDtl.getDetailstatus() != 5) {
                    billDeliveryDtlDto.setBillNo(billDeliveryDtl.getBillNo());
                    billDeliveryDtlDto.setItemNo(billDeliveryDtl.getItemNo());
                    billDeliveryDtlDto.setSizeNo(billDeliveryDtl.getSizeNo());
                    billDeliveryDtlDto.setStockInQty(billDeliveryDtl.getStockInQty());
                    billDeliveryDtlDto.setBoxNo(billDeliveryDtl.getBoxNo());
                    billDeliveryDtlDto.setBrandName(billDeliveryDtl.getBrandName());
                    billDeliveryDtlDto.setBrandNo(billDeliveryDtl.getBrandNo());
                    billDeliveryDtlDto.setCategoryNo(billDeliveryDtl.getCategoryNo());
                    billDeliveryDtlDto.setColorName(billDeliveryDtl.getColorName());
                    billDeliveryDtlDto.setId(billDeliveryDtl.getId());
                    billDeliveryDtlDto.setItemName(billDeliveryDtl.getItemName());
                    billDeliveryDtlDto.setSizeKind(billDeliveryDtl.getSizeKind());
                    billDeliveryDtlDto.setItemCode(billDeliveryDtl.getItemCode());
                    billDeliveryDtlDto.setSizeNo(billDeliveryDtl.getSizeNo());
                    billDeliveryDtlDto.setSkuNo(billDeliveryDtl.getSkuNo());
                    billDeliveryDtlDto.setColorNo(billDeliveryDtl.getColorNo());
                    billDeliveryDtlDto.setSizeKind(billDeliveryDtl.getSizeKind());
                    billDeliveryDtlDto.setCheckQty(billDeliveryDtl.getCheckQty());
                    billDeliveryDtlDto.setImperfectMsg(billDeliveryDtl.getYcReason());
                    billDeliveryDtlDto.setPlateCode(billDeliveryDtl.getPlateCode());
                    strListBillDeliveryDtlDto.add(billDeliveryDtlDto);
                } else {
                    // Deleted rows again carry only bill, item, size, stockInQty and organTypeNo.
                    billDeliveryDtlDto.setBillNo(billDeliveryDtl.getBillNo());
                    billDeliveryDtlDto.setItemNo(billDeliveryDtl.getItemNo());
                    billDeliveryDtlDto.setSizeNo(billDeliveryDtl.getSizeNo());
                    billDeliveryDtlDto.setStockInQty(billDeliveryDtl.getStockInQty());
                    strDeletedListBillDeliveryDtlDto.add(billDeliveryDtlDto);
                }

            }
            // Nothing is sent when every row is deleted, so the bill stays pending.
            if (!ListUtils.isEmpty(strListBillDeliveryDtlDto)) {
                params.put("imperfectFlag", imperfectFlag);
                if (ShopUtil.IsOpenRfid(context)) {//开通了rfid
                    boolean hasNeedUploadRcords = RecordRfidDbManager.getInstance(context).queryNeedUploadData(billDeliveryWaitList.getBillNo()) > 0;
                    if (hasNeedUploadRcords) {
                        params.put("rfidFlag", 1);//单据已开始扫描rfid
                    } else {
                        params.put("rfidFlag", 0);
                    }
                } else {
                    params.put("rfidFlag", 0);//门店单据未开通rfid
                }
                params.put("strListBillDeliveryDtlParamsDto",
                        gson.toJson(strListBillDeliveryDtlDto));
                if(!ListUtils.isEmpty(strDeletedListBillDeliveryDtlDto)){
                    params.put("strDeletedListBillDeliveryDtlDto",
                            gson.toJson(strDeletedListBillDeliveryDtlDto));
                }
                // The listener captures the loop variable, so each reply updates its own bill.
                HttpEngine.getInstance(context)
                        .editBillDeliveryDtl(params,
                                new HttpListener<JSONObject>() {
                                    NetErrorMsgBean errorMsgBean = null;

                                    private void saveErrorMsg(String errorMessage) {
                                        // One error-log row per bill: inserted with count 1 on the
                                        // first failure, then updated with a new last message and
                                        // count + 1.
                                        errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(billDeliveryWaitList.getBillNo());
                                        long currentTime = System.currentTimeMillis();
                                        Logger.e(TAG, billDeliveryWaitList.getBillNo());

                                        if (errorMsgBean == null) {
                                            errorMsgBean = new NetErrorMsgBean();
                                            errorMsgBean.setBillNo(billDeliveryWaitList.getBillNo());
                                            errorMsgBean.setMessageFirst(errorMessage);
                                            errorMsgBean.setMessageLast(errorMessage);
                                            errorMsgBean.setConnectCount(1);
                                            errorMsgBean.setCreateUser(assistantName);
                                            errorMsgBean.setCreateTime(currentTime);
                                            errorMsgBean.setModifiTime(currentTime);
                                            errorMsgBean.setModuleName(context.getString(R.string.Takedelivery));
                                            NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);
                                        } else {
                                            errorMsgBean.setMessageLast(errorMessage);
                                            errorMsgBean.setModifiTime(currentTime);
                                            errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                                            errorMsgBean.setModifiUser(assistantName);
                                            NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
                                        }
                                    }

                                    @Override
                                    public void fail(String error) {
                                        // Unlike the HTTP fail path, the HttpEngine error string
                                        // goes through MD5Util conversion when isTW is true,
                                        // before it is logged and reported with code 9.
                                        if (MD5Util.isTW(context)) {
                                            error = MD5Util.JChineseConvertor(error);
                                        }
                                        saveErrorMsg(context
                                                .getString(R.string.TakedeliveryUploadFail)
                                                + error);
                                        syncDataCallback
                                                .SyncResult(
                                                        false,
                                                        9,
                                                        billDeliveryWaitList
                                                                .getBillNo(),
                                                        error);
                                    }

                                    @Override
                                    public void success(JSONObject response) {
                                        // Success requires the literal "true" in "data"; the
                                        // server reply is appended to the success report.
                                        if ((JsonUtil
                                                .getString(response, "data"))
                                                .equals("true")) {
                                            syncDataCallback
                                                    .SyncResult(
                                                            true,
                                                            9,
                                                            billDeliveryWaitList
                                                                    .getBillNo(),
                                                            context
                                                                    .getString(R.string.TakedeliveryDetailConfirmSuccess)
                                                                    + response
                                                                    .toString());
                                            // The upload flag is written and the RFID confirmation
                                            // is started only after the success report has been
                                            // sent.
                                            updateIsupLoadInDb(billDeliveryWaitList);
                                            makeRfidConfirm(billDeliveryWaitList);//通知后台单据标识为已接收rfid
                                        } else {
                                            String errorMessage = JsonUtil.getString(response, "errorMessage");
                                            int errorCode = JsonUtil.getInt(response, "errorCode");
                                            Logger.e(TAG, TAG + "::" + errorMessage + "----errorCode" + errorCode);
                                            if (MD5Util.isTW(context)) {
                                                errorMessage = MD5Util.JChineseConvertor(errorMessage);
                                            }
                                            saveErrorMsg(context.getString(R.string.TakedeliveryUploadFail) + errorMessage);
                                            // 210010 marks the bill uploaded and reports code 24;
                                            // every other error leaves it pending and reports code
                                            // 9.
                                            if (errorCode == 210010) {
                                                // 单据已被删除,更改状态
                                                updateIsupLoadInDb(billDeliveryWaitList);
                                                syncDataCallback.SyncResult(false, 24, billDeliveryWaitList.getBillNo(),
                                                        errorMessage);
                                            } else {
                                                syncDataCallback.SyncResult(false, 9, billDeliveryWaitList.getBillNo(),
                                                        errorMessage);
                                            }

                                        }

                                    }

                                });
            }
        }

    }

    // 下载区域出库的单据
    public void downloadCrossBillDeliver() {
        // The shared list handler chooses the phase from isdownloadCrossDeliver, not from which
        // request was sent. If this is called directly while that flag is still false, its reply
        // is paged as if it were an ordinary list page.
        if (isHttps)
            downloadCrossBillDeliverHttps();
        else
            downloadCrossBillDeliverHttp();
    }

    public void downloadCrossBillDeliverHttp() {
        // With no network the method returns without any callback, so a paging chain stops
        // silently at this point.
        if (NetUtil.isNetworkAvailable(context)) {
            RequestParams params = new RequestParams();
            if (TextUtils.isEmpty(shopNo)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            params.put("shopNo", shopNo);
            // The cross-area list is paged with its own counter, independent of pageNo.
            params.put("pageNo", pageNo2);
            // The page size must stay 100, because the handler divides the reported total by 100
            // to count pages.
            params.put("pageSize", 100);
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            params.put("organTypeNo", organTypeNo);
            // This filter is the only thing that separates the cross-area query from the ordinary
            // one; both use the same endpoint and the same handler.
            params.put("areaSearch", "areaSearchOut");
            AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/query_bill_deliver"), params,
                    queryBillDeliverJsonHttpHandler);
        }
    }

    /**
     * Mirrors the HTTP variant with a HashMap sent through HttpEngine.queryBillDeliver. It also
     * does nothing when no network is available.
     */
    public void downloadCrossBillDeliverHttps() {
        if (NetUtil.isNetworkAvailable(context)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (TextUtils.isEmpty(shopNo)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            params.put("shopNo", shopNo);
            params.put("pageNo", pageNo2);
            params.put("pageSize", 100);
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            params.put("organTypeNo", organTypeNo);
            params.put("areaSearch", "areaSearchOut");
            HttpEngine
                    .getInstance(context)
                    .queryBillDeliver(params,
                            queryBillDeliverJsonListener);
        }
    }

    /**
     * One handler instance serves every plain-HTTP list request: ordinary, waiting and cross-area.
     * Its replies are told apart only by the instance's phase flags.
     */
    AsyncHttpUtil.JsonHttpHandler queryBillDeliverJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void start() {

        }

        @Override
        public void success(JSONArray response) {

        }

        // Synchronized on this handler object, so two HTTP list replies are never processed at
        // once. The HTTPS listener locks on a different object.
        @Override
        public synchronized void success(JSONObject response) {
            handleDownloadCrossBillDeliverSuccess(response);
        }

        @Override
        public void finish() {
        }

        // Only the exception message is forwarded; an empty message produces no report.
        @Override
        public void fail(Throwable error) {
            handleDownloadCrossBillDeliverFail(error.getMessage());
        }
    };



    /**
     * Counterpart of the HTTP handler for HttpEngine list requests, feeding the same success and
     * failure methods.
     */
    HttpListener queryBillDeliverJsonListener = new HttpListener<JSONObject>() {
        @Override
        public synchronized void success(JSONObject response) {
            handleDownloadCrossBillDeliverSuccess(response);
        }

        @Override
        public void fail(String error) {
            handleDownloadCrossBillDeliverFail(error);
        }
    };


    /**
     * Processes one list page, whichever query produced it. For each entry it reconciles the
     * server status with the local header, then requests the next page or moves to the next phase.
     * Any parse problem stops the chain, because the paging step is skipped.
     */
    void handleDownloadCrossBillDeliverSuccess(JSONObject response) {
        try {
            int total = 0;
            JSONArray result = new JSONArray();
            // A reply without a "data" object leaves total 0 and an empty result. No entry is
            // processed and paging then ends the current phase.
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                total = data.optInt("total");
                // If "data" exists but has no "result" array, getJSONArray throws, and the
                // JSONException branch reports the failure.
                result = data.getJSONArray("result");
            }

            for (int i = 0; i < result.length(); i++) {

                // optJSONObject returns null for a non-object entry. The resulting
                // NullPointerException is caught below and also stops paging.
                String billNo = result.optJSONObject(i).optString("billNo");
                String status = result.optJSONObject(i).optString("status");
                // The lookup result goes into the shared field, which the detail-request builders
                // read next.
                billDeliveryWaitList = billDeliveryWaitListDao.queryByBillNoAndStatus(billNo);
                // Status is compared as a string, so a numeric 9 in the JSON also matches after
                // optString.
                if ("9".equals(status)) {
                    if (billDeliveryWaitList != null) {
                        boolean b1 = billDeliveryWaitList.getStatus() == 1;
                        boolean isbatch = billDeliveryWaitList.isBatch();
                        // The local header is removed only when it has local status 1 and is not a
                        // batch bill; any other local copy of a status-9 bill is kept. Only the
                        // header DAO is touched here.
                        if (b1 && !isbatch) {//服务器上已审核，是被其他pos机验货的，于是删除本地单据
                            billDeliveryWaitListDao.deleteByBillNo(billNo);
                            Logger.d(TAG, billNo + ":已在其它终端验货，清除");
                        }
                    }
                } else {
                    // 本地不存在的单据，下载其明细
                    if (billDeliveryWaitList == null) {
                        // A bill with any status other than "9" that is not stored locally is
                        // built from the whole JSON entry. The header is not saved yet: it is
                        // written only after its detail rows commit.
                        billDeliveryWaitList = GsonImpl.get().toObject(
                                result.optJSONObject(i).toString(),
                                BillDeliveryWaitList.class);
                        billDeliveryWaitList.setChecked(false);

                        // The field was just set to this same object, which is what the detail
                        // builders rely on for billNo, billType and shardingFlag.
                        downloadBillDeliverDetails(billDeliveryWaitList);

                        // Code 3 success is reported as soon as the detail request is queued,
                        // before any detail arrives. A later detail failure arrives as a separate
                        // report.
                        syncDataCallback.SyncResult(true, 3, billDeliveryWaitList.getBillNo(), context
                                .getString(R.string.SyncTakedeliveryListSuccess));

                    }

                }

            }

            // 分页处理
            totalpageNo = total / 100;
            // Example with total 250: totalpageNo is 2. Page 1 gives 2 >= 1, so page 2 is
            // requested. Page 2 gives 2 >= 2, so page 3 is requested. Page 3 gives 2 >= 3 false,
            // so the cross-area phase starts. With total 99, totalpageNo is 0 and the phase ends
            // after one page.
            if (!isdownloadCrossDeliver) {//先下载所有的普通单据，再下载区域出库的单据
                if (totalpageNo >= pageNo) {
                    pageNo++;
                    // The same query kind is requested again; each of these methods re-sets
                    // isdownloadWait to its own value.
                    if (isdownloadWait)
                        downloadWaitBillDeliver();
                    else
                        downloadBillDeliver();
                } else {
                    // The flag is raised before the first cross-area request is sent, so that
                    // request's reply is already paged against pageNo2.
                    isdownloadCrossDeliver = true;
                    // 开始下载区域出库单据
                    downloadCrossBillDeliver();
                }
            } else {
                // Same page test against pageNo2. When it fails the run simply ends, with no final
                // report.
                if (totalpageNo >= pageNo2) {
                    pageNo2++;
                    downloadCrossBillDeliver();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The bill number comes from the shared field, so it can belong to an earlier entry or
            // an earlier page, or be null.
            syncDataCallback.SyncResult(false, 3, billDeliveryWaitList == null ? null : billDeliveryWaitList.getBillNo(),
                    context.getString(R.string.SyncTakedeliveryListJsonFail) + e.getMessage());
        } catch (NullPointerException e) {
            // Reported with no bill number. Entries already handled on this page stay handled.
            syncDataCallback.SyncResult(false, 3, null, context.getString(R.string.SyncTakedeliveryListFail));
            e.printStackTrace();

        }

    }

    /**
     * An empty or null error text produces no report at all.
     */
    void handleDownloadCrossBillDeliverFail(String error) {
        if (!TextUtils.isEmpty(error)) {
            syncDataCallback.SyncResult(false, 3, null, context
                    .getString(R.string.SyncTakedeliveryListFail)
                    + ":" + error);
        }
    }

    // 同步商品验证单列表
    public void downloadBillDeliver() {
        // Reset before the request so that the handler continues with ordinary pages.
        isdownloadWait = false;
        if (isHttps)
            downloadBillDeliverHttps();
        else
            downloadBillDeliverHttp();
    }

    /**
     * Ordinary list query: no status filter, special bill types excluded, paged by pageNo.
     */
    void downloadBillDeliverHttp() {
        if (NetUtil.isNetworkAvailable(context)) {
            RequestParams params = new RequestParams();
            if (TextUtils.isEmpty(shopNo)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            params.put("shopNo", shopNo);
            params.put("pageNo", pageNo);
            params.put("pageSize", 100);
            // organTypeNo is read fresh on every page request; if empty it is only logged and
            // still sent.
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            params.put("organTypeNo", organTypeNo);
            params.put("includeSpecialBillType", false);
            AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/query_bill_deliver"), params,
                    queryBillDeliverJsonHttpHandler);
        }
    }

    /**
     * Mirrors the HTTP ordinary query through HttpEngine.queryBillDeliver, with the same shared
     * listener.
     */
    void downloadBillDeliverHttps() {
        if (NetUtil.isNetworkAvailable(context)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (TextUtils.isEmpty(shopNo)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            params.put("shopNo", shopNo);
            params.put("pageNo", pageNo);
            params.put("pageSize", 100);
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            params.put("organTypeNo", organTypeNo);
            params.put("includeSpecialBillType", false);
            HttpEngine
                    .getInstance(context)
                    .queryBillDeliver(params,
                            queryBillDeliverJsonListener);
        }
    }

    // 同步待审核的商品验证单列表
    public void downloadWaitBillDeliver() {
        // Set before the request so that every later page of this run also uses the waiting query.
        isdownloadWait = true;
        if (isHttps)
            downloadWaitBillDeliverHttps();
        else
            downloadWaitBillDeliverHttp();
    }

    /**
     * Adds status "1" to the ordinary query but shares pageNo and the list handler. After its
     * first page, further pages are requested through downloadWaitBillDeliver, so the status
     * filter is kept.
     */
    void downloadWaitBillDeliverHttp() {
        if (NetUtil.isNetworkAvailable(context)) {
            RequestParams params = new RequestParams();
            params.put("status", "1");
            if (TextUtils.isEmpty(shopNo)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            params.put("shopNo", shopNo);
            params.put("pageNo", pageNo);
            params.put("pageSize", 100);
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            params.put("organTypeNo", organTypeNo);
            params.put("includeSpecialBillType", false);
            AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/query_bill_deliver"), params,
                    queryBillDeliverJsonHttpHandler);
        }
    }

    /**
     * HTTPS counterpart of the waiting query. It sends status "1" and shares pageNo and the list
     * listener.
     */
    void downloadWaitBillDeliverHttps() {
        if (NetUtil.isNetworkAvailable(context)) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("status", "1");
            if (TextUtils.isEmpty(shopNo)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            params.put("shopNo", shopNo);
            params.put("pageNo", pageNo);
            params.put("pageSize", 100);
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            params.put("organTypeNo", organTypeNo);
            params.put("includeSpecialBillType", false);
            HttpEngine
                    .getInstance(context)
                    .queryBillDeliver(params,
                            queryBillDeliverJsonListener);
        }

    }

    // 同步单据的验证单详情
    private void downloadBillDeliverDetails(BillDeliveryWaitList waitList) {
        // Only called from the list handler, after it has put the same bill into the shared field.
        if (isHttps)
            downloadBillDeliverDetailsHttps(waitList);
        else

            downloadBillDeliverDetailsHttp(waitList);
    }

    /**
     * Parameters are taken from the field billDeliveryWaitList, while waitList only travels to the
     * reply handler. Both must therefore be the same bill when this runs, as the list handler
     * ensures.
     */
    void downloadBillDeliverDetailsHttp(BillDeliveryWaitList waitList) {
        RequestParams params = new RequestParams();
        // add takes strings only, so billType is joined with "" to turn it into text.
        params.add("billNo", billDeliveryWaitList.getBillNo());
        params.add("billType", billDeliveryWaitList.getBillType() + "");
        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        if (TextUtils.isEmpty(organTypeNo)) {
            Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
        }
        params.put("organTypeNo", organTypeNo);
        // This local shadows the field and is read again with "" as the default, unlike the
        // constructor's null default.
        String shopNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "shopNo", "");
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }

        params.put("shopNo", shopNo);
        params.put("shardingFlag", billDeliveryWaitList.getShardingFlag());
        params.put("includeSpecialBillType", false);

        // The bill is attached to the handler so its header can be saved once its rows have been
        // stored.
        QueryBillDeliverDetailJsonHttpHandler detailJsonHttpHandler = new QueryBillDeliverDetailJsonHttpHandler();
        detailJsonHttpHandler.billDeliveryWaitList = waitList;
        AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/find_bill_delivery_dtl"), params,
                detailJsonHttpHandler);
    }

    void downloadBillDeliverDetailsHttps(BillDeliveryWaitList waitList) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // As in the HTTP variant, the request keys come from the shared field, not from waitList.
        params.put("billNo", billDeliveryWaitList.getBillNo());
        params.put("billType", billDeliveryWaitList.getBillType() + "");
        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        if (TextUtils.isEmpty(organTypeNo)) {
            Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
        }
        params.put("organTypeNo", organTypeNo);
        String shopNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "shopNo", "");
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }

        params.put("shopNo", shopNo);
        params.put("shardingFlag", billDeliveryWaitList.getShardingFlag());
        params.put("includeSpecialBillType", false);

        // The listener carries the bill through to the save step.
        QueryBillDeliverDetailJsonListener detailJsonHttpHandler = new QueryBillDeliverDetailJsonListener();
        detailJsonHttpHandler.billDeliveryWaitList = waitList;
        HttpEngine
                .getInstance(context)
                .findBillDeliveryDtl(params,
                        detailJsonHttpHandler);
    }

    /**
     * Reply handler for one bill's detail request. The bill is assigned after construction and
     * must be set before the request is sent.
     */
    private class QueryBillDeliverDetailJsonHttpHandler extends AsyncHttpUtil.JsonHttpHandler {
        public BillDeliveryWaitList billDeliveryWaitList = null;

        @Override
        public void start() {

        }

        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void success(JSONObject response) {
            // Writes the shared data field, but the array from this reply is what gets passed on.
            data = response.optJSONArray("data");
            // A missing or empty array is treated as a failure. The header is never saved, so the
            // bill still looks absent locally and is requested again on a later list download.
            if ((data != null) && data.length() > 0) {
                // 多线程插入数据
                save2DeliveryDetailDb(data, billDeliveryWaitList);
            } else {
                String error = response.optString("errorMessage");
                if (MD5Util.isTW(context)) {
                    error = MD5Util.JChineseConvertor(error);
                }
                // Reported with code 9 and no bill number, after the same MD5Util conversion
                // applied elsewhere.
                syncDataCallback.SyncResult(false, 9, null, context
                        .getString(R.string.SyncTakedeliveryDetailListFail)
                        + error);
            }
        }

        @Override
        public void finish() {
        }

        /**
         * Transport failures report code 3, not the 9 used for an empty reply. An empty exception
         * message produces no report.
         */
        @Override
        public void fail(Throwable error) {
            if (!TextUtils.isEmpty(error.getMessage())) {
                syncDataCallback.SyncResult(false, 3, null, context
                        .getString(R.string.SyncTakedeliveryDetailListFail)
                        + error.getMessage());
            }
        }
    }

    /**
     * HTTPS counterpart of the detail handler, with the same empty-array and failure rules.
     */
    private class QueryBillDeliverDetailJsonListener implements HttpListener<JSONObject> {
        public BillDeliveryWaitList billDeliveryWaitList = null;


        @Override
        public void fail(String error) {
            // Silent when the error text is empty; otherwise reported with code 3.
            if (!TextUtils.isEmpty(error)) {
                syncDataCallback.SyncResult(false, 3, null, context
                        .getString(R.string.SyncTakedeliveryDetailListFail)
                        + error);
            }
        }

        @Override
        public void success(JSONObject response) {
            // Same handling as the HTTP detail reply: non-empty rows are saved together with the
            // attached bill.
            data = response.optJSONArray("data");
            if ((data != null) && data.length() > 0) {
                // 多线程插入数据
                save2DeliveryDetailDb(data, billDeliveryWaitList);
            } else {
                String error = response.optString("errorMessage");
                if (MD5Util.isTW(context)) {
                    error = MD5Util.JChineseConvertor(error);
                }
                syncDataCallback.SyncResult(false, 9, null, context
                        .getString(R.string.SyncTakedeliveryDetailListFail)
                        + error);
            }
        }
    }

    // 插入验货单列表中的明细数据
    private void save2DeliveryDetailDb(final JSONArray detailArray) {
        // Passes no bill, so only detail rows are stored and no header save or list-level report
        // follows.
        save2DeliveryDetailDb(detailArray, null);
    }

    /**
     * The rows are written inside a Runnable handed to ThreadUtils.excuteSingleThread, so every
     * report below comes from inside that Runnable.
     */
    private void save2DeliveryDetailDb(final JSONArray detailArray, final BillDeliveryWaitList waitList) {

        ThreadUtils.getInstance().excuteSingleThread(new Runnable() {

            @Override
            public void run() {
                // Autocommit is switched off so that all rows of one reply go under a single
                // commit, or are rolled back together on a parse error.
                DbManager.setAutoCommit(billDeliveryDetailDao.getRawDao(), false);
                try {
                    for (int i = 0; i < detailArray.length(); i++) {
                        // Each element is turned back into text and parsed with Gson into the
                        // shared scratch row.
                        billDeliveryDtl = GsonImpl.get().toObject(detailArray.get(i).toString(),
                                BillDeliveryDtl.class);
                        // 第一次下载的，设置已验数量为送货数量
                        billDeliveryDtl.setCheckQty(billDeliveryDtl.getSendOutQty());
                        // Freshly downloaded rows get detail status 6, distinct from the 5 that
                        // marks a deleted row on upload.
                        billDeliveryDtl.setDetailstatus(6);
                        billDeliveryDetailDao.createOrUpdate(billDeliveryDtl);
                    }
                    // The header is saved only after this commit, so a bill header never appears
                    // locally before its rows do.
                    DbManager.commit(billDeliveryDetailDao.getRawDao(), null);
                    if (waitList != null)
                        save2DeliveryDb(waitList);
                    // This report is sent whether or not a header save was started; the header
                    // save reports on its own.
                    syncDataCallback.SyncResult(true, 9, null,
                            context.getString(R.string.SyncTakedeliveryDetailListSuccess));
                } catch (JsonSyntaxException e) {
                    DbManager.rollBack(billDeliveryDetailDao.getRawDao(), null);
                    syncDataCallback.SyncResult(false, 9, null,
                            context.getString(R.string.SyncTakedeliveryDetailListFail) + e.getMessage());

                    e.printStackTrace();
                } catch (JSONException e) {
                    DbManager.rollBack(billDeliveryDetailDao.getRawDao(), null);
                    syncDataCallback.SyncResult(false, 9, null,
                            context.getString(R.string.SyncTakedeliveryDetailListFail) + e.getMessage());
                    e.printStackTrace();
                }

            }

        });

    }

    // 插入验货单数据
    private void save2DeliveryDb(final BillDeliveryWaitList waitList) {
        // Runs in its own task through ThreadUtils.excute, separate from the single-thread detail
        // save.
        Logger.i(TAG, "save2DeliveryDb");
        ThreadUtils.getInstance().excute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Any exception from the batch write is turned into a code 3 failure report
                    // that carries the exception message.
                    billDeliveryWaitListDao.callBatchTasks(waitList);
                    syncDataCallback.SyncResult(true, 3, null,
                            context.getString(R.string.SyncTakedeliveryListSuccess));
                } catch (Exception e) {
                    syncDataCallback.SyncResult(false, 3, null,
                            context.getString(R.string.SyncTakedeliveryListFail) + e.getMessage());

                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Sets the flag on the same object the caller holds and writes it back. From then on the bill
     * no longer matches the pending-upload query.
     */
    private void updateIsupLoadInDb(BillDeliveryWaitList billDeliveryWaitList2) {
        billDeliveryWaitList2.setIsupLoad(true);
        billDeliveryWaitListDao.update(billDeliveryWaitList2);
    }

    /**
     * 开通rfid时，将该单据的rfid记录标记为已确认并同步到后台
     */
    private void makeRfidConfirm(final BillDeliveryWaitList billDeliveryWaitList) {
        // Does nothing when RFID is not enabled for the shop.
        if (ShopUtil.IsOpenRfid(context)) {
            // 在后台线程中处理
            ThreadUtils.getInstance().execuse(new Task(context) {
                @Override
                public void doInBackground() {
                    // Falls back to an empty order number when the bill or its number is missing,
                    // and still passes it on to both managers.
                    String orderNo = "";

                    if (null != billDeliveryWaitList && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
                        orderNo = billDeliveryWaitList.getBillNo();
                    }

                    // Both RFID stores mark their records for this order before the sync call is
                    // made in the same background task.
                    TakeDeliveryRfidDbManager.getInstance(SyncDeliveryData.this.context).makeDtoToConfirm(orderNo);
                    RecordRfidDbManager.getInstance(SyncDeliveryData.this.context).makeDtoToConfirm(orderNo);

                    // Uses the same transport flag as the rest of the class to pick the HTTPS or
                    // plain sync manager.
                    if (isHttps) {
                        SyncHttpsManager.getInstance(SyncDeliveryData.this.context).syncRfidRecordData(orderNo);
                    } else {
                        SyncManager.getInstance(SyncDeliveryData.this.context).syncRfidRecordData(orderNo);
                    }

                }

                @Override
                public void doInUI(Object obj, Integer what) {

                }
            });

        }
    }


    /**
     * Resends one already-received bill by number. The lock only covers queuing the request; the
     * reply arrives later.
     */
    public synchronized void upDeliceryYcDetail(String billNo) {
        if (isHttps)
            upDeliceryYcDetailHttps(billNo);
        else
            upDeliceryYcDetailHttp(billNo);
    }

    /**
     * Builds the header once, then sends every local row with no deleted-row split and no
     * rfidFlag, and does not touch the upload flag or the error log.
     */
    private void upDeliceryYcDetailHttp(String billNo) {
        // 上传需要更新的数据
        RequestParams params = new RequestParams();
        // The result is used without a null check, so the caller must pass the number of a bill
        // stored locally.
        BillDeliveryWaitList billDeliveryWaitList = billDeliveryWaitListDao.queryByBillNoAndStatus(billNo);
        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        int imperfectFlag = 0;

        params.put("id", billDeliveryWaitList.getId());
        params.put("billNo", billDeliveryWaitList.getBillNo());
        params.put("billType", billDeliveryWaitList.getBillType());
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        params.put("shopNo", shopNo);
        if (billDeliveryWaitList.getStockInDate() == null)
            params.put("stockInDate", "");
        else
            params.put("stockInDate",
                    DateUtil.toDatebyDay(billDeliveryWaitList.getStockInDate()));
        params.put("status", "1");
        if (TextUtils.isEmpty(billDeliveryWaitList.getShopNoFrom()))
            params.put("shopNoFrom", shopNo);
        else
            params.put("shopNoFrom", billDeliveryWaitList.getShopNoFrom());
        params.put("storeNoFrom", billDeliveryWaitList.getStoreNoFrom());
        params.put("inAuditor", billDeliveryWaitList.getInAuditor());
        params.put("inAuditTime",
                DateUtil.date(billDeliveryWaitList.getInAuditTime()));
        params.put("updateUser", billDeliveryWaitList.getUpdateUser());
        params.put("updateTime", DateUtil.date(billDeliveryWaitList.getUpdateTime()));
        if (TextUtils.isEmpty(organTypeNo))
            Logger.e(TAG,
                    context.getString(R.string.organTypeNoIsNull));
        params.put("organTypeNo", organTypeNo);
        params.put("shardingFlag", billDeliveryWaitList.getShardingFlag());
        params.put("stockInRemark", billDeliveryWaitList.getStockInRemark());

        // Every row returned here is sent as a full row; rows with detail status 5 are not
        // separated out on this path.
        List<BillDeliveryDtl> billDeliveryDtls = billDeliveryDetailDao.queryByBillNoAndStatus(billDeliveryWaitList.getBillNo());
        List<BillDeliveryDtlDto> strListBillDeliveryDtlDto = new ArrayList<BillDeliveryDtlDto>();
        for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
            // Any row with a reason sets the flag, e.g. rows with reasons "" and "scuffed" give 1.
            if (!TextUtils.isEmpty(billDeliveryDtl.getYcReason()))
                imperfectFlag = 1;
            BillDeliveryDtlDto billDeliveryDtlDto = new BillDeliveryDtlDto();
            billDeliveryDtlDto.setOrganTypeNo(organTypeNo);
            billDeliveryDtlDto.setBillNo(billDeliveryDtl.getBillNo());
            billDeliveryDtlDto.setItemNo(billDeliveryDtl.getItemNo());
            billDeliveryDtlDto.setSizeNo(billDeliveryDtl.getSizeNo());
            billDeliveryDtlDto.setStockInQty(billDeliveryDtl.getStockInQty());
            billDeliveryDtlDto.setBoxNo(billDeliveryDtl.getBoxNo());
            billDeliveryDtlDto.setBrandName(billDeliveryDtl.getBrandName());
            billDeliveryDtlDto.setBrandNo(billDeliveryDtl.getBrandNo());
            billDeliveryDtlDto.setCategoryNo(billDeliveryDtl.getCategoryNo());
            billDeliveryDtlDto.setColorName(billDeliveryDtl.getColorName());
            billDeliveryDtlDto.setId(billDeliveryDtl.getId());
            billDeliveryDtlDto.setItemName(billDeliveryDtl.getItemName());
            billDeliveryDtlDto.setSizeKind(billDeliveryDtl.getSizeKind());
            billDeliveryDtlDto.setItemCode(billDeliveryDtl.getItemCode());
            billDeliveryDtlDto.setSizeNo(billDeliveryDtl.getSizeNo());
            billDeliveryDtlDto.setSkuNo(billDeliveryDtl.getSkuNo());
            billDeliveryDtlDto.setColorNo(billDeliveryDtl.getColorNo());
            billDeliveryDtlDto.setSizeKind(billDeliveryDtl.getSizeKind());
            billDeliveryDtlDto.setCheckQty(billDeliveryDtl.getCheckQty());
            billDeliveryDtlDto.setImperfectMsg(billDeliveryDtl.getYcReason());
            strListBillDeliveryDtlDto.add(billDeliveryDtlDto);
        }
        // With no rows nothing is sent and no report is made.
        if (!ListUtils.isEmpty(strListBillDeliveryDtlDto)) {
            params.put("imperfectFlag", imperfectFlag);
            params.put("strListBillDeliveryDtlParamsDto",
                    gson.toJson(strListBillDeliveryDtlDto));
            // Posts to afterwards_confirm rather than the edition_and_confirm endpoint used for
            // first uploads.
            AsyncHttpUtil.post(UrlConstants.getUrl(context, "mobile_pos/bill_delivery/afterwards_confirm"), params,
                    new AsyncHttpUtil.JsonHttpHandler() {

                        @Override
                        public void start() {
                        }

                        @Override
                        public void finish() {
                        }

                        @Override
                        public void fail(Throwable error) {
                            // Reports the raw exception text with code 9, without MD5Util
                            // conversion and without writing an error-log row.
                            syncDataCallback.SyncResult(false, 9, billDeliveryWaitList.getBillNo(), error
                                    .getMessage());
                        }

                        @Override
                        public void success(JSONArray response) {
                        }

                        @Override
                        public void success(JSONObject response) {
                            // Success is reported only; the bill's upload flag and RFID records
                            // are left unchanged.
                            if ((JsonUtil.getString(response, "data")).equals("true")) {
                                syncDataCallback.SyncResult(true, 9, billDeliveryWaitList.getBillNo(), context
                                        .getString(R.string.upDeliceryYcDetailSuccess));

                            } else {
                                // Server error text is converted when isTW is true and then
                                // reported with code 9.
                                String errorMessage = JsonUtil.getString(response, "errorMessage");
                                if (MD5Util.isTW(context)) {
                                    errorMessage = MD5Util.JChineseConvertor(errorMessage);
                                }
                                syncDataCallback
                                        .SyncResult(false, 9, billDeliveryWaitList.getBillNo(), errorMessage);
                            }

                        }
                    });
        }

    }

    /**
     * HTTPS counterpart: same parameters, rows and reports, sent through
     * HttpEngine.afterwardsConfirm. Here the rows are loaded before the header parameters are put.
     */
    void upDeliceryYcDetailHttps(String billNo) {
        // 上传需要更新的数据
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Used without a null check, so the bill number must exist locally.
        BillDeliveryWaitList billDeliveryWaitList = billDeliveryWaitListDao.queryByBillNoAndStatus(billNo);
        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        int imperfectFlag = 0;

        List<BillDeliveryDtl> billDeliveryDtls = billDeliveryDetailDao.queryByBillNoAndStatus(billDeliveryWaitList.getBillNo());
        params.put("id", billDeliveryWaitList.getId());
        params.put("billNo", billDeliveryWaitList.getBillNo());
        params.put("billType", billDeliveryWaitList.getBillType());
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        params.put("shopNo", shopNo);
        if (billDeliveryWaitList.getStockInDate() == null)
            params.put("stockInDate", "");
        else
            params.put("stockInDate",
                    DateUtil.toDatebyDay(billDeliveryWaitList.getStockInDate()));
        params.put("status", "1");
        if (TextUtils.isEmpty(billDeliveryWaitList.getShopNoFrom()))
            params.put("shopNoFrom", shopNo);
        else
            params.put("shopNoFrom", billDeliveryWaitList.getShopNoFrom());
        params.put("storeNoFrom", billDeliveryWaitList.getStoreNoFrom());
        params.put("inAuditor", billDeliveryWaitList.getInAuditor());
        params.put("inAuditTime",
                DateUtil.date(billDeliveryWaitList.getInAuditTime()));
        params.put("updateUser", billDeliveryWaitList.getUpdateUser());
        params.put("updateTime", DateUtil.date(billDeliveryWaitList.getUpdateTime()));
        if (TextUtils.isEmpty(organTypeNo))
            Logger.e(TAG,
                    context.getString(R.string.organTypeNoIsNull));
        params.put("organTypeNo", organTypeNo);
        params.put("shardingFlag", billDeliveryWaitList.getShardingFlag());
        params.put("stockInRemark", billDeliveryWaitList.getStockInRemark());


        List<BillDeliveryDtlDto> strListBillDeliveryDtlDto = new ArrayList<BillDeliveryDtlDto>();
        // All rows are sent in full; the flag becomes 1 if any row has a non-empty reason.
        for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
            if (!TextUtils.isEmpty(billDeliveryDtl.getYcReason()))
                imperfectFlag = 1;
            BillDeliveryDtlDto billDeliveryDtlDto = new BillDeliveryDtlDto();
            billDeliveryDtlDto.setOrganTypeNo(organTypeNo);
            billDeliveryDtlDto.setBillNo(billDeliveryDtl.getBillNo());
            billDeliveryDtlDto.setItemNo(billDeliveryDtl.getItemNo());
            billDeliveryDtlDto.setSizeNo(billDeliveryDtl.getSizeNo());
            billDeliveryDtlDto.setStockInQty(billDeliveryDtl.getStockInQty());
            billDeliveryDtlDto.setBoxNo(billDeliveryDtl.getBoxNo());
            billDeliveryDtlDto.setBrandName(billDeliveryDtl.getBrandName());
            billDeliveryDtlDto.setBrandNo(billDeliveryDtl.getBrandNo());
            billDeliveryDtlDto.setCategoryNo(billDeliveryDtl.getCategoryNo());
            billDeliveryDtlDto.setColorName(billDeliveryDtl.getColorName());
            billDeliveryDtlDto.setId(billDeliveryDtl.getId());
            billDeliveryDtlDto.setItemName(billDeliveryDtl.getItemName());
            billDeliveryDtlDto.setSizeKind(billDeliveryDtl.getSizeKind());
            billDeliveryDtlDto.setItemCode(billDeliveryDtl.getItemCode());
            billDeliveryDtlDto.setSizeNo(billDeliveryDtl.getSizeNo());
            billDeliveryDtlDto.setSkuNo(billDeliveryDtl.getSkuNo());
            billDeliveryDtlDto.setColorNo(billDeliveryDtl.getColorNo());
            billDeliveryDtlDto.setSizeKind(billDeliveryDtl.getSizeKind());
            billDeliveryDtlDto.setCheckQty(billDeliveryDtl.getCheckQty());
            billDeliveryDtlDto.setImperfectMsg(billDeliveryDtl.getYcReason());
            strListBillDeliveryDtlDto.add(billDeliveryDtlDto);
        }
        // An empty row list means no request and no report.
        if (!ListUtils.isEmpty(strListBillDeliveryDtlDto)) {
            params.put("imperfectFlag", imperfectFlag);
            params.put("strListBillDeliveryDtlParamsDto",
                    gson.toJson(strListBillDeliveryDtlDto));

            HttpEngine
                    .getInstance(context)
                    .afterwardsConfirm(params,
                            new HttpListener<JSONObject>() {

                                @Override
                                public void fail(String error) {
                                    // Unlike the HTTP fail path, the HttpEngine error text is
                                    // converted when isTW is true before being reported with code
                                    // 9.
                                    if (MD5Util.isTW(context)) {
                                        error = MD5Util.JChineseConvertor(error);
                                    }
                                    syncDataCallback
                                            .SyncResult(
                                                    false,
                                                    9,
                                                    billDeliveryWaitList
                                                            .getBillNo(),
                                                    error);
                                }

                                @Override
                                public void success(JSONObject response) {
                                    // Only the literal "true" counts as success; the reply body is
                                    // not appended to this success report.
                                    if ((JsonUtil.getString(response, "data"))
                                            .equals("true")) {
                                        syncDataCallback
                                                .SyncResult(
                                                        true,
                                                        9,
                                                        billDeliveryWaitList
                                                                .getBillNo(),
                                                        context.getString(R.string.upDeliceryYcDetailSuccess));

                                    } else {
                                        String errorMessage = JsonUtil.getString(response, "errorMessage");
                                        if (MD5Util.isTW(context)) {
                                            errorMessage = MD5Util.JChineseConvertor(errorMessage);
                                        }
                                        syncDataCallback.SyncResult(false, 9, billDeliveryWaitList.getBillNo(),
                                                errorMessage);
                                    }

                                }
                            });
        }

    }
}
