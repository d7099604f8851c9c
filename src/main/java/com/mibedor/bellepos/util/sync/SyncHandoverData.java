/*
 * Uploads locally saved handover bills to the server and marks each one as uploaded once the
 * server accepts it. A pass reads every header row whose flag is 0 and that header's detail rows,
 * then builds one request per header with the detail rows packed into a JSON array string. Each
 * request is posted back through the shared Handler and sent either over the HTTP client or
 * through HttpEngine, chosen by a stored preference. The per-bill listener then sets the header's
 * flag to 1 on success, or records the error in a per-bill error row, and reports each outcome
 * through SyncDataCallback.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.handover.BillHandOverDtlParamsDto;
import com.mibedor.bellepos.bean.handover.BillHandOverParamsDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds the two DAOs and one Handler; a sync pass can report through the callback
 * several times (once per bill response) or not at all when no bill is pending.
 */
public class SyncHandoverData {
    private static final String TAG = SyncHandoverData.class.getSimpleName();
    private Context context;
    /**
     * Receives every success and failure result from this class, always tagged with
     * SYNC_CODE_HANDOVER; on transport failures the bill number argument is null.
     */
    private SyncDataCallback syncDataCallback;
    /**
     * ORMLite DAO for handover headers, keyed by a String id; its "flag" column drives selection
     * (0 means pending, 1 means uploaded).
     */
    private Dao<BillHandOverParamsDto, String> billDao;
    private Dao<BillHandOverDtlParamsDto, String> detaildDao;
    /**
     * A Handler created with no arguments binds to the Looper of the thread that runs the
     * constructor, so this object must be built on a thread that has a Looper, and every request
     * is sent from that thread.
     */
    private Handler handler = new Handler();

    /**
     * Both DAOs come from DbManager here, so the database must be openable at construction time,
     * not just when sync runs.
     */
    public SyncHandoverData(Context context, SyncDataCallback syncDataCallback) {
        super();
        this.context = context;
        billDao = DbManager.getInstance(context).getDao(BillHandOverParamsDto.class);
        detaildDao = DbManager.getInstance(context).getDao(BillHandOverDtlParamsDto.class);
        this.syncDataCallback = syncDataCallback;
    }

    // 同步交接单
    public void sync() {
        // Only delegates to uploadData; both names start the same pass.
        uploadData();
    }


    // 上传数据
    public void uploadData() {
        // The stored boolean, which defaults to false when unset, picks the transport; both
        // branches send the same fields for each bill.
        boolean isHttps = PreferenceUtils.getPrefBoolean(
                context, "isHttpsss", false);
        if (isHttps) {
            uploadDataHttps();
        } else {
            uploadDataHttp();
        }
    }

    /**
     * HTTP transport: the database reads and payload building run through ThreadUtils, and only
     * the actual post is handed back to the Handler thread.
     */
    void uploadDataHttp() {
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Only headers with flag 0 are sent; a bill stays at 0 after any failure, so
                    // it is retried on every later pass until the server accepts it.
                    List<BillHandOverParamsDto> bills = billDao.queryBuilder()
                            .where().eq("flag", 0).query();
                    if (bills != null && bills.size() > 0) {
                        List<BillHandOverDtlParamsDto> details;
                        // Read once per pass and reused for the header and every detail row; an
                        // empty value is only logged and is still sent.
                        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
                        // The loop variable is final so the posted runnable and the listener
                        // capture this exact bill, not the last one in the list.
                        for (final BillHandOverParamsDto bill : bills) {
                            // Details are matched on the header's billNo; a header with no details
                            // is skipped without a request or a callback, and it stays pending.
                            details = detaildDao.queryBuilder().where()
                                    .eq("billNo", bill.getBillNo()).query();
                            if (details != null && details.size() > 0) {
                                // Built fresh for each bill and captured by the posted runnable,
                                // so requests never share parameters.
                                final RequestParams params = new RequestParams();
                                params.put("billNo", bill.getBillNo());
                                params.put("allQty", bill.getAllQty());
                                params.put("billType", bill.getBillType());
                                // All date fields go through DateUtil.dateToString with a null
                                // pattern argument, which leaves the output format to DateUtil.
                                params.put("createTime",
                                        DateUtil.dateToString(
                                                bill.getCreateTime(), null));
                                params.put("createUser", bill.getCreateUser());
                                params.put("handOverBoxQty",
                                        bill.getHandOverBoxQty());
                                params.put("handOverInUser",
                                        bill.getHandOverInUser());
                                params.put("handOverOutUser",
                                        bill.getHandOverOutUser());
                                params.put("driverNo", bill.getDriverNo());
                                params.put("handOverQty", bill.getHandOverQty());
                                params.put("handOverTime", DateUtil
                                        .dateToString(bill.getHandOverTime(),
                                                null));
                                params.put("handOverType",
                                        bill.getHandOverType());
                                params.put("shopName", bill.getShopName());
                                // A missing shop number is only logged; the request is still built
                                // and sent with the empty value.
                                if (TextUtils.isEmpty(bill.getShopNo())) {
                                    Logger.e(TAG,
                                            context.getString(R.string.shopNoisNull));
                                }
                                params.put("shopNo", bill.getShopNo());
                                params.put("status", bill.getStatus());
                                params.put("storeName", bill.getStoreName());
                                params.put("storeNo", bill.getStoreNo());
                                params.put("updateTime",
                                        DateUtil.dateToString(
                                                bill.getUpdateTime(), null));
                                params.put("updateUser", bill.getUpdateUser());
                                if (TextUtils.isEmpty(organTypeNo)) {
                                    Logger.e(TAG,
                                            context.getString(R.string.organTypeNoIsNull));
                                }
                                params.put("organTypeNo", organTypeNo);
                                // Details are sent as one JSON array serialized into the single
                                // form field strBillDtlList rather than as separate form fields.
                                JSONArray jsonArray = new JSONArray();
                                for (BillHandOverDtlParamsDto dtl : details) {
                                    JSONObject jsonObject = new JSONObject();
                                    // The detail's billNo comes from the header object linked to
                                    // the detail row, not from the loop's bill, though the query
                                    // above matched them on the same value.
                                    jsonObject.put("billNo", dtl
                                            .getBillHandOver().getBillNo());
                                    jsonObject.put("actualQty",
                                            dtl.getActualQty());
                                    jsonObject.put("refBillNo",
                                            dtl.getRefBillNo());
                                    jsonObject.put("refBillType",
                                            dtl.getRefBillType());
                                    jsonObject.put("createTime",
                                            DateUtil.dateToString(
                                                    dtl.getCreateTime(), null));
                                    jsonObject.put("createUser",
                                            dtl.getCreateUser());
                                    jsonObject.put("handOverQty",
                                            dtl.getHandOverQty());
                                    jsonObject.put("id", dtl.getId());
                                    jsonObject.put("updateTime",
                                            DateUtil.dateToString(
                                                    dtl.getUpdateTime(), null));
                                    jsonObject.put("updateUser",
                                            dtl.getUpdateUser());
                                    jsonObject.put("boxNoStr", dtl.getBoxNoStr());
                                    jsonObject.put("bizType", dtl.getBizType());
                                    jsonObject.put("organTypeNo", organTypeNo);
                                    jsonArray.put(jsonObject);
                                }
                                params.put("strBillDtlList",
                                        jsonArray.toString());
                                // Posting queues the send on the Handler thread; each bill gets
                                // its own request and its own listener, so responses may come back
                                // in any order.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UpdateHandler updateHandler = new UpdateHandler(
                                                bill);
                                        AsyncHttpUtil
                                                .post(UrlConstants
                                                                .getUrl(context,
                                                                        "mobile_pos/bill_hand_over/save"),
                                                        params, updateHandler);
                                    }
                                });
                            }
                        }
                    }
                } catch (SQLException e) {
                    // A database or JSON error stops the loop, so later bills in this pass are not
                    // sent, while requests already posted still go out; the error is reported once
                    // with a null bill number.
                    syncDataCallback
                            .SyncResult(
                                    false,
                                    SyncDataCallback.SYNC_CODE_HANDOVER,
                                    null,
                                    context.getString(R.string.HandoverUploadFail) + ":sql error");
                    e.printStackTrace();
                } catch (JSONException e) {
                    syncDataCallback
                            .SyncResult(
                                    false,
                                    SyncDataCallback.SYNC_CODE_HANDOVER,
                                    null,
                                    context.getString(R.string.HandoverUploadFail) + ":json error");
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * HTTPS transport: it builds the same fields and detail array as the HTTP variant, but into a
     * HashMap that is handed to HttpEngine, so any field change must be made in both methods.
     */
    void uploadDataHttps() {
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                try {

                    // Same selection as the HTTP path: only headers whose flag is still 0 are
                    // picked up.
                    List<BillHandOverParamsDto> bills = billDao.queryBuilder()
                            .where().eq("flag", 0).query();
                    if (bills != null && bills.size() > 0) {
                        List<BillHandOverDtlParamsDto> details;
                        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
                        for (final BillHandOverParamsDto bill : bills) {
                            details = detaildDao.queryBuilder().where()
                                    .eq("billNo", bill.getBillNo()).query();
                            if (details != null && details.size() > 0) {
                                // A raw HashMap is used because HttpEngine.saveHandover takes the
                                // map directly; the values are mixed types as returned by the
                                // getters.
                                final HashMap params = new HashMap<>();
                                params.put("billNo", bill.getBillNo());
                                params.put("allQty", bill.getAllQty());
                                params.put("billType", bill.getBillType());
                                params.put("createTime",
                                        DateUtil.dateToString(
                                                bill.getCreateTime(), null));
                                params.put("createUser", bill.getCreateUser());
                                params.put("handOverBoxQty",
                                        bill.getHandOverBoxQty());
                                params.put("handOverInUser",
                                        bill.getHandOverInUser());
                                params.put("handOverOutUser",
                                        bill.getHandOverOutUser());
                                params.put("driverNo", bill.getDriverNo());
                                params.put("handOverQty", bill.getHandOverQty());
                                params.put("handOverTime", DateUtil
                                        .dateToString(bill.getHandOverTime(),
                                                null));
                                params.put("handOverType",
                                        bill.getHandOverType());
                                params.put("shopName", bill.getShopName());

                                if (TextUtils.isEmpty(bill.getShopNo())) {
                                    Logger.e(TAG,
                                            context.getString(R.string.shopNoisNull));
                                }
                                params.put("shopNo", bill.getShopNo());
                                params.put("status", bill.getStatus());
                                params.put("storeName", bill.getStoreName());
                                params.put("storeNo", bill.getStoreNo());
                                params.put("updateTime",
                                        DateUtil.dateToString(
                                                bill.getUpdateTime(), null));
                                params.put("updateUser", bill.getUpdateUser());
                                if (TextUtils.isEmpty(organTypeNo)) {
                                    Logger.e(TAG,
                                            context.getString(R.string.organTypeNoIsNull));
                                }
                                params.put("organTypeNo", organTypeNo);
                                JSONArray jsonArray = new JSONArray();
                                for (BillHandOverDtlParamsDto dtl : details) {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("billNo", dtl
                                            .getBillHandOver().getBillNo());
                                    jsonObject.put("actualQty",
                                            dtl.getActualQty());
                                    jsonObject.put("refBillNo",
                                            dtl.getRefBillNo());
                                    jsonObject.put("refBillType",
                                            dtl.getRefBillType());
                                    jsonObject.put("createTime",
                                            DateUtil.dateToString(
                                                    dtl.getCreateTime(), null));
                                    jsonObject.put("createUser",
                                            dtl.getCreateUser());
                                    jsonObject.put("handOverQty",
                                            dtl.getHandOverQty());
                                    jsonObject.put("id", dtl.getId());
                                    jsonObject.put("updateTime",
                                            DateUtil.dateToString(
                                                    dtl.getUpdateTime(), null));
                                    jsonObject.put("updateUser",
                                            dtl.getUpdateUser());
                                    jsonObject.put("boxNoStr",
                                            dtl.getBoxNoStr());
                                    jsonObject.put("bizType", dtl.getBizType());
                                    jsonObject.put("organTypeNo", organTypeNo);
                                    jsonArray.put(jsonObject);
                                }
                                params.put("strBillDtlList",
                                        jsonArray.toString());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // UpdateListener mirrors UpdateHandler but implements
                                        // HttpListener, whose fail callback receives a String
                                        // instead of a Throwable.
                                        UpdateListener updateHandler = new UpdateListener(
                                                bill);
                                        HttpEngine.getInstance(context).saveHandover(params, updateHandler);
                                    }
                                });
                            }
                        }
                    }
                } catch (SQLException e) {
                    // Error reporting is identical to the HTTP path, and the loop stops at the
                    // first exception in the same way.
                    syncDataCallback
                            .SyncResult(
                                    false,
                                    SyncDataCallback.SYNC_CODE_HANDOVER,
                                    null,
                                    context.getString(R.string.HandoverUploadFail) + ":sql error");
                    e.printStackTrace();
                } catch (JSONException e) {
                    syncDataCallback
                            .SyncResult(
                                    false,
                                    SyncDataCallback.SYNC_CODE_HANDOVER,
                                    null,
                                    context.getString(R.string.HandoverUploadFail) + ":json error");
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Response handler for one bill on the HTTP path: it parses the server's ResultVo<Boolean>,
     * flips the bill's flag on a true result, and otherwise logs the failure per bill and reports
     * it.
     */
    private class UpdateHandler extends AsyncHttpUtil.JsonHttpHandler {

        /**
         * The bill this request carries; saveErrorMsg and the flag update both key on its billNo.
         */
        private BillHandOverParamsDto bill;
        private NetErrorMsgBean errorMsgBean = null;
        /**
         * Read when the handler is created, which happens inside the posted runnable, so it
         * reflects the preference at send time.
         */
        private String assistantName = "";

        public UpdateHandler(BillHandOverParamsDto bill) {
            super();
            this.bill = bill;
            assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");
        }

        /**
         * Keeps one error row per billNo: the first failure inserts it with count 1 and the same
         * first and last message; each later failure only replaces the last message, the modify
         * time and user, and adds 1 to the count. For example, three failed uploads of one bill
         * leave one row with count 3 and the first message unchanged.
         */
        private void saveErrorMsg(String message) {
            if (bill != null) {
                // The row is looked up again on every call instead of reusing the field, so a row
                // written by an earlier listener for the same bill is found and updated rather
                // than duplicated.
                errorMsgBean = NetErrorMsgDao
                        .getInstance(context.getApplicationContext())
                        .getByBillNo(bill.getBillNo());
                long timeStamp = System.currentTimeMillis();
                if (errorMsgBean == null) {
                    errorMsgBean = new NetErrorMsgBean();
                    errorMsgBean.setBillNo(bill.getBillNo());
                    errorMsgBean.setMessageFirst(message);
                    errorMsgBean.setMessageLast(message);
                    errorMsgBean.setConnectCount(1);
                    errorMsgBean.setCreateUser(assistantName);
                    errorMsgBean.setCreateTime(timeStamp);
                    errorMsgBean.setModifiTime(timeStamp);
                    errorMsgBean.setModuleName(context
                            .getString(R.string.Handover2));
                    NetErrorMsgDao.getInstance(
                            context.getApplicationContext()).insert(errorMsgBean);
                } else {
                    errorMsgBean.setMessageLast(message);
                    errorMsgBean.setModifiTime(timeStamp);
                    errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                    errorMsgBean.setModifiUser(assistantName);
                    NetErrorMsgDao.getInstance(
                            context.getApplicationContext()).update(errorMsgBean);
                }
            }
        }

        /**
         * Transport-level failure: the flag stays 0 so the bill is retried later, and the callback
         * gets a null bill number and a generic message, while the stored error row keeps the
         * exception text.
         */
        @Override
        public void fail(Throwable error) {
            saveErrorMsg(context
                    .getString(R.string.HandoverUploadFail)
                    + "："
                    + error.getMessage());
            syncDataCallback.SyncResult(false,
                    SyncDataCallback.SYNC_CODE_HANDOVER, null,
                    context.getString(R.string.HandoverSyncFailError));
            Logger.e(TAG, "交接单同步失败:" + error.getMessage());
        }

        /**
         * start, finish and the array variant of success are required by the base handler but do
         * nothing; a JSON array response therefore produces no callback and leaves the bill
         * pending.
         */
        @Override
        public void finish() {

        }

        @Override
        public void start() {

        }

        @Override
        public void success(JSONArray response) {

        }

        /**
         * Three outcomes: data true marks the bill uploaded and returns; data false or null
         * records the server's error message and returns; a null parse result, or a database error
         * while marking, falls through to the generic failure at the end.
         */
        @Override
        public void success(JSONObject response) {
            Logger.i(TAG, response.toString());
            ResultVo<Boolean> result1 = new ResultVo<Boolean>();
            Gson gson = new Gson();
            // Gson turns the whole response object into ResultVo<Boolean>; the TypeToken keeps the
            // Boolean type argument that erasure would otherwise lose.
            result1 = gson.fromJson(response.toString(),
                    new TypeToken<ResultVo<Boolean>>() {
                    }.getType());
            if (result1 != null) {
                // The null check comes first because unboxing a null Boolean in the second test
                // would throw.
                if (result1.getData() != null && result1.getData()) {
                    try {
                        UpdateBuilder<BillHandOverParamsDto, String> updateBuilder = billDao
                                .updateBuilder();
                        // Only rows with this billNo are set to flag 1, so the next pass skips
                        // them; the error row is left as it is.
                        updateBuilder.updateColumnValue("flag", 1).where()
                                .eq("billNo", bill.getBillNo());
                        updateBuilder.update();
                        syncDataCallback
                                .SyncResult(
                                        true,
                                        SyncDataCallback.SYNC_CODE_HANDOVER,
                                        bill.getBillNo(),
                                        context.getString(R.string.HandoverSyncSuccess)
                                                + ":" + bill.getBillNo());
                        // Returning here keeps the generic failure callback at the end from also
                        // firing after a success.
                        return;
                    } catch (SQLException e) {
                        // When the flag update fails, the stack trace is printed and control
                        // reaches the final failure callback, so the bill is reported as failed
                        // and stays pending even though the server accepted it.
                        e.printStackTrace();
                    }
                } else {
                    // The server's own message is passed to the callback as is, except that it is
                    // run through MD5Util.JChineseConvertor when MD5Util.isTW returns true.
                    String errorMsg = result1.getErrorMessage();
                    if (MD5Util.isTW(context)) {
                        errorMsg = MD5Util.JChineseConvertor(errorMsg);
                    }
                    saveErrorMsg(context.getString(R.string.HandoverUploadFail) + "：" + errorMsg);
                    // Unlike the transport failure path, this callback carries the bill number, so
                    // callers can tell which bill the server rejected.
                    syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_HANDOVER, bill.getBillNo(), errorMsg);
                    Logger.e(TAG, "交接单同步失败:" + "bill=" + bill.getBillNo() + "===" +
                            errorMsg);
                    return;
                }
            }
            // Reached when the response parses to null or marking the bill failed; no error row is
            // written in this case.
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_HANDOVER, bill.getBillNo(),
                    context.getString(R.string.HandoverSyncFail) + ":" + bill.getBillNo());

        }

    }

    /**
     * Same handling as UpdateHandler for the HttpEngine path; the two classes differ only in their
     * callback signatures and in the text of the failure log line.
     */
    private class UpdateListener implements HttpListener<JSONObject> {

        private BillHandOverParamsDto bill;
        private NetErrorMsgBean errorMsgBean = null;
        private String assistantName = "";

        /**
         * Created on the Handler thread just before the request, so assistantName holds the value
         * at send time.
         */
        public UpdateListener(BillHandOverParamsDto bill) {
            super();
            this.bill = bill;
            assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");
        }

        /**
         * Same per-bill error row logic as in UpdateHandler: insert with count 1 on the first
         * failure, then update the last message and add 1 to the count on each later one.
         */
        private void saveErrorMsg(String message) {
            if (bill != null) {
                errorMsgBean = NetErrorMsgDao
                        .getInstance(context.getApplicationContext())
                        .getByBillNo(bill.getBillNo());
                long timeStamp = System.currentTimeMillis();
                if (errorMsgBean == null) {
                    errorMsgBean = new NetErrorMsgBean();
                    errorMsgBean.setBillNo(bill.getBillNo());
                    errorMsgBean.setMessageFirst(message);
                    errorMsgBean.setMessageLast(message);
                    errorMsgBean.setConnectCount(1);
                    errorMsgBean.setCreateUser(assistantName);
                    errorMsgBean.setCreateTime(timeStamp);
                    errorMsgBean.setModifiTime(timeStamp);
                    errorMsgBean.setModuleName(context
                            .getString(R.string.Handover2));
                    NetErrorMsgDao.getInstance(
                            context.getApplicationContext()).insert(errorMsgBean);
                } else {
                    errorMsgBean.setMessageLast(message);
                    errorMsgBean.setModifiTime(timeStamp);
                    errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                    errorMsgBean.setModifiUser(assistantName);
                    NetErrorMsgDao.getInstance(
                            context.getApplicationContext()).update(errorMsgBean);
                }
            }
        }

        /**
         * The error arrives as a String and is stored as is after the upload-failure prefix; the
         * callback gets a null bill number, the same as the HTTP path.
         */
        @Override
        public void fail(String error) {
            saveErrorMsg(context
                    .getString(R.string.HandoverUploadFail)
                    + "："
                    + error);
            syncDataCallback.SyncResult(false,
                    SyncDataCallback.SYNC_CODE_HANDOVER, null,
                    context.getString(R.string.HandoverSyncFailError));
            Logger.e(TAG, "交接单同步失败:" + error);
        }

        /**
         * Same three outcomes as UpdateHandler.success: mark and return, record the server error
         * and return, or fall through to the generic failure.
         */
        @Override
        public void success(JSONObject response) {
            Logger.i(TAG, response.toString());
            ResultVo<Boolean> result1 = new ResultVo<Boolean>();
            Gson gson = new Gson();
            result1 = gson.fromJson(response.toString(),
                    new TypeToken<ResultVo<Boolean>>() {
                    }.getType());
            // A null parse result skips both branches and goes straight to the generic failure
            // callback at the end.
            if (result1 != null) {
                if (result1.getData() != null && result1.getData()) {
                    try {
                        UpdateBuilder<BillHandOverParamsDto, String> updateBuilder = billDao
                                .updateBuilder();
                        updateBuilder.updateColumnValue("flag", 1).where()
                                .eq("billNo", bill.getBillNo());
                        updateBuilder.update();
                        syncDataCallback
                                .SyncResult(
                                        true,
                                        SyncDataCallback.SYNC_CODE_HANDOVER,
                                        bill.getBillNo(),
                                        context.getString(R.string.HandoverSyncSuccess)
                                                + ":" + bill.getBillNo());
                        // Without this return, a successful upload would also trigger the failure
                        // callback below.
                        return;
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    String errorMsg = result1.getErrorMessage();
                    if (MD5Util.isTW(context)) {
                        errorMsg = MD5Util.JChineseConvertor(errorMsg);
                    }
                    saveErrorMsg(context.getString(R.string.HandoverUploadFail) + "：" + errorMsg);
                    syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_HANDOVER, bill.getBillNo(), errorMsg);
                    Logger.e(TAG, context.getString(R.string.HandoverSyncFail) + ":" + "bill=" + bill.getBillNo() + "===" +
                            errorMsg);
                    return;
                }
            }
            // Covers a null parse result and a failed flag update; the bill keeps flag 0 and is
            // sent again on the next pass.
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_HANDOVER, bill.getBillNo(),
                    context.getString(R.string.HandoverSyncFail) + ":" + bill.getBillNo());

        }

    }
}
