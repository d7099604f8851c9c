/*
 * Keeps the shop's goods-receipt bills in step with the server in both directions. Downloading
 * calls `downloadBill` to fetch pages of bill headers. It fetches paged detail lines for each bill
 * not yet stored locally, then saves the details and the header to the local DAO. Uploading fills
 * `tempBillLists` with confirmed, not-yet-uploaded bills and sends the head over HTTP or HTTPS.
 * Each response handler removes the head and sends the next bill. The instance fields are shared
 * by all these callbacks: the `iscomplte` busy flag, the `pageNo` and `listLength` counters, and
 * the upload queue. Every outcome is reported through `SyncDataCallback.SyncResult` with code 34.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.asnreceipt.BillReceipt;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.constant.BillStatusEnums;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillAsnDao;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SyncBillReceiptData {

    private static final String TAG = SyncBillReceiptData.class.getSimpleName();

    /**
     * Busy flag for downloads. `downloadBill(true)` sets it to false and refuses to start while it
     * is false. It goes back to true on errors, failures, an empty server result, or when the bill
     * counter reaches the run's total.
     */
    private boolean iscomplte = true;

    private BillReceipt bill;
    /**
     * `pageNo` is the bill-list page being requested, with 100 bills per page and starting at 1.
     * `totalpageNo` is recomputed as total/100 after each page arrives.
     */
    private int pageNo = 1,totalpageNo;
    /**
     * Bills finished in the current download run. This counts bills already stored locally plus
     * bills whose details were handled. It is compared with the total to decide when to report
     * success and free the busy flag. It is reset only by `downloadBill(true)`, so it keeps
     * growing across pages of one run.
     */
    private int listLength = 0;
    /**
     * Bills from the most recently received page that were not yet in the local DAO. It is rebuilt
     * as a new list for every page.
     */
    private ArrayList<BillReceipt> billList;

    private BillReceiptDao dao;
    private BillAsnDao asnDao;
    private Context context;
    private SyncDataCallback syncDataCallback;
    /**
     * Shared scratch fields that the detail-response runnable writes before reading them back.
     */
    private JSONObject data;
    private Gson gson = new Gson();
    private JSONArray arrayData;
    private BillReceiptDetail billDetail;
    private String shopNo;
    private int type;
    /**
     * Upload queue. Its head is the bill whose upload is in flight. Every upload response, success
     * or failure, removes index 0, and an empty queue after a success means the whole upload run
     * is finished.
     */
    private List<BillReceipt> tempBillLists;
    /**
     * Created with the no-argument `Handler` constructor, so it binds to the Looper of the thread
     * that builds this object. Every request posted through it is started on that thread.
     */
    private Handler handler = new Handler();
    private Handler boxHandler = new Handler();
    private int upLoadType = 0;

    public SyncBillReceiptData(Context context, SyncDataCallback syncDataCallback) {
        this.context = context;
        this.syncDataCallback = syncDataCallback;
        this.dao = BillReceiptDao.getInstance(context);
        this.asnDao = BillAsnDao.getInstance(context);
        // The shop number is read once here. A later change to the `shopNo` preference is not seen
        // by this instance.
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
    }

    public int getUpLoadType() {
        return upLoadType;
    }

    public void setUpLoadType(int upLoadType) {
        this.upLoadType = upLoadType;
    }

    public ArrayList<BillReceipt> getBillList() {
        return billList;
    }

    public void setBillList(ArrayList<BillReceipt> billList) {
        this.billList = billList;
    }

    /**
     * Requests one page of bill headers. With `isInit` true it starts a new run: it returns at
     * once if a run is busy, then resets the page to 1 and the counter to 0. With `isInit` false
     * it asks for the current `pageNo` and keeps the counters. Without a network it returns
     * silently and leaves the busy flag as it was.
     */
    public void downloadBill(boolean isInit) {
        if (!NetUtil.isNetworkAvailable(context)) return;
        if (isInit) {
            if (!iscomplte) {
                return;
            }
            iscomplte = false;
            pageNo = 1;
            listLength = 0;
        }

        RequestParams params = new RequestParams();
        params.put("entity", "billReceipt");
        params.put("storeNo", shopNo);
        params.put("pageNo", pageNo);
        params.put("refBillStatus", 50);
        // The page size of 100 must match the divisor used for `totalpageNo` in the response
        // handler.
        params.put("pageSize", 100);
        params.put("shardingFlag", PreferenceUtils.getPrefString(context, "shardingFlag", ""));
        // Every page response goes to the same shared handler object, `queryBillJsonHttpHandler`.
        AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/sales/bill/receipt/find"), params, queryBillJsonHttpHandler);
    }

    /**
     * Requests one page of detail lines for a single bill. `length` is the run's bill total,
     * `index` is the bill's position within its header page, and `pageNo` is the detail page. All
     * of them travel with the response handler so it can continue paging or count the bill when
     * done.
     */
    private void downloadDetails(final BillReceipt bill, final int length, final int index, final int pageNo) {
        if (!NetUtil.isNetworkAvailable(context)) {
            iscomplte = true;
            // With no network the bill is neither saved nor counted. The busy flag is freed so a
            // new run can start, and the failure is reported with the bill number.
            syncDataCallback.SyncResult(false, 34, bill.getBillNo(), context.getString(R.string.AlreadyAsnSyncFail));
            return;
        }
        RequestParams params = new RequestParams();
        params.add("billNo", bill.getBillNo());
        params.add("refBillNo", bill.refBillNo);
        params.put("shardingFlag", PreferenceUtils.getPrefString(context, "shardingFlag", ""));
        params.add("pageNo", "" + pageNo);
        // The page size of 800 must match the 800-line test in `DownLoadDetailHandler`, which
        // decides whether another detail page is requested.
        params.add("pageSize", "800");
        // The request is posted to the handler so that it is started on the handler's thread
        // rather than on the background runnable that usually calls this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownLoadDetailHandler handler = new DownLoadDetailHandler();
                handler.bill = bill;
                handler.length = length;
                handler.index = index;
                handler.pageNo = pageNo;
                AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/sales/bill/receipt/listForReceiptWork.json"), params, handler);
            }
        });

    }

    /**
     * 缓存单据信息数据
     */
    private void saveBill(BillReceipt bill) {
        // Uses `createOrUpdate`, so saving a bill whose number is already stored replaces it
        // rather than duplicating it. Any exception is logged and swallowed.
        Logger.i(TAG, "saveBill:" + bill.getBillNo());
        try {
            dao.createOrUpdate(bill);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Decides whether the run is finished once the counter has moved. The result comes only from
     * the return statements. For a total up to 20, success is reported and true is returned when
     * the counter equals the total; otherwise false. For larger totals, success is reported at
     * exactly 20 but false is returned, and true is returned silently when the counter reaches the
     * total. Example: total 25 gives a success message at 20 and returns true at 25.
     */
    private boolean syncComplte(int total, int listLength) {
        boolean isalready = true;
        if (total <= 20) {
            if (listLength == total) {
                isalready = true;
                syncDataCallback.SyncResult(true, 34, null, context.getString(R.string.AsnBillSyncSuccess));
                return isalready;
            }
        } else {
            if (listLength == 20) {
                isalready = true;
                syncDataCallback.SyncResult(true, 34, null, context.getString(R.string.AsnBillSyncSuccess));
            } else if (listLength == total) {
                isalready = true;
                return isalready;
            } else {
                isalready = false;
            }
        }
        return false;
    }

    /**
     * 缓存单据详细信息数据
     */
    private void saveDetail(JSONArray array, int length, int index, int pageNo) {
        // Parses and stores every element of one detail page.
        for (int i = 0; i < array.length(); i++) {
            try {
                billDetail = GsonImpl.get().toObject(array.get(i).toString(), BillReceiptDetail.class);

                //入库数量取接收数量，接收数量取原入库数量与接收数量之差
                int stockInQtyTemp = (billDetail.getReceiptQty() == null ? 0 : billDetail.getReceiptQty());
                int receiptQtyTemp = (billDetail.getStockInQty() == null ? 0 : billDetail.getStockInQty()) - stockInQtyTemp;

                // The two counts are swapped into a difference. Example: the server sends
                // `receiptQty` 3 and `stockInQty` 10, so the row is stored with `stockInQty` 3 and
                // `receiptQty` 7. A null count is treated as 0.
                billDetail.setStockInQty(stockInQtyTemp);
                billDetail.setReceiptQty(receiptQtyTemp);

                dao.createOrUpdateDetail(billDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 通过Https 还是http
     */
    private void uploadDetail(final BillReceipt bill, final int index, final int length) throws SQLException {
        // The transport comes from the boolean preference `isHttpsss`, which defaults to plain
        // HTTP. The choice is made again for the first bill of every upload run.
        boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        if (isHttps) {
            //如果标志判断是Https
            uploadDetailsHttps(bill, index, length);
        } else {
            //http模式
            uploadDetails(bill, index, length);
        }
    }

    /**
     * 上传到货单
     */
    private void uploadDetails(final BillReceipt bill, final int index, final int length) throws SQLException {
        // Reads the bill's detail lines from the DAO on the calling thread before posting. A
        // database error therefore surfaces to the caller as `SQLException` instead of reaching
        // the response handler.
        RequestParams params = new RequestParams();
        List<BillReceiptDetail> details = dao.getDetailList(bill);
        params.put("bean", "billReceipt");
        // The bill header and its detail list are each sent as one JSON string built by Gson,
        // alongside fixed entity names.
        params.put("billStr", gson.toJson(bill));
        params.put("detail", "BillReceiptDtl");
        String content = gson.toJson(details);
        params.put("dataStr", content);
        handler.post(new Runnable() {
            @Override
            public void run() {
                UpLoadHandler handler = new UpLoadHandler();
                handler.data = bill;
                handler.index = index;
                handler.length = length;
                AsyncHttpUtil.post(UrlConstants.getUrl(context, "mobile_pos/sales/bill/receipt/uploadReceipt.json"), params, handler);
            }
        });
    }

    //上传到货单的Https模式
    private void uploadDetailsHttps(final BillReceipt bill, final int index, final int length) throws SQLException {
        // Sends the same four fields as `uploadDetails`, but in a map passed to `HttpEngine`, with
        // the reply handled by `UpLoadHandlerHttps`.
        HashMap<String, Object> hashMapParams = new HashMap<>();
        List<BillReceiptDetail> details = dao.getDetailList(bill);
        hashMapParams.put("bean", "billReceipt");
        hashMapParams.put("billStr", gson.toJson(bill));
        hashMapParams.put("detail", "BillReceiptDtl");
        String content = gson.toJson(details);
        hashMapParams.put("dataStr", content);
        handler.post(new Runnable() {
            @Override
            public void run() {
                UpLoadHandlerHttps handler = new UpLoadHandlerHttps();
                handler.data = bill;
                handler.index = index;
                handler.length = length;
                HttpEngine.getInstance(context).uploadBillReceipt(hashMapParams, handler);
            }
        });
    }

    /**
     * Marks the ASN of an uploaded receipt as uploaded once no queued receipt still refers to it.
     */
    private void markAsnUploaded(BillReceipt done) throws Exception {
        // The handlers remove the finished bill from the queue before calling this, so any match
        // found here is a bill still waiting. Example: the queue holds R2 with ASN A while R1 with
        // ASN A finishes, so nothing changes. When R2 later finishes, the queue is empty and ASN A
        // is loaded and saved with `isupLoad` true. A missing ASN is ignored.
        for (BillReceipt queued : tempBillLists) {
            if (TextUtils.equals(queued.getRefBillNo(), done.getRefBillNo())) {
                return;
            }
        }
        BillAsn billasn = asnDao.getBill(done.getRefBillNo());
        if (billasn != null) {
            billasn.setIsupLoad(true);
            asnDao.createOrUpdate(billasn);
        }
    }

    /**
     * 初始化上传的集合内容
     */
    private void initBillList() {
        // The same list object is reused, so handlers reading the field always see the current
        // queue. Clearing it discards any bills left over from an earlier upload run that stopped
        // on an error.
        if (tempBillLists != null) {
            tempBillLists.clear();
        } else {
            tempBillLists = new ArrayList<BillReceipt>();
        }
    }

    /**
     * 上传单个收货单
     */
    public synchronized void uploadReceipt(BillReceipt bill) {
        if (bill != null) {
            try {
                initBillList();
                // The bill is queued before sending so the response handler finds it at the head
                // and sees an empty queue afterwards.
                tempBillLists.add(bill);
                uploadDetail(bill, 1, 1);
            } catch (SQLException e) {
                Logger.e(TAG, "已收货到货单上传失败：" + e.getMessage());
                syncDataCallback.SyncResult(false, 34, null, "sql error");
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据入库到货单上传
     */
    public synchronized void uploadReceipt(final BillAsn billAsn) {
        if (billAsn != null) {
            ThreadUtils.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    initBillList();
                    List<BillReceipt> billLists = dao.queryNotUploadByBillAsnNo(billAsn.billNo, BillStatusEnums.CONFIRM
                            .getStatus(), false, 1);
                    tempBillLists.addAll(billLists);

                    if (billLists == null || billLists.size() == 0) {
                        Logger.e(TAG, "查询到的数据为空");
                        // An empty query result is reported as a failure carrying the `uploadNull`
                        // string.
                        syncDataCallback.SyncResult(false, 34, null, context
                                .getString(R.string.uploadNull));
                        return;
                    }
                    try {
                        BillReceipt bill = billLists.get(0);
                        uploadDetail(bill, 1, billLists.size());
                    } catch (SQLException e) {
                        // On a database error the first bill is removed from the local query
                        // result and the failure is reported. No further bill is sent in this run.
                        if (tempBillLists != null && tempBillLists.size() > 0) {
                            billLists.remove(0);
                            syncDataCallback.SyncResult(false, 34, null, "sql error");
                        }
                    }
                }
            });
        }
    }

    /**
     * 上传所有收货单
     */
    public synchronized void uploadReceipt() {

        // Queues every confirmed receipt that is not yet uploaded and sends only the first. The
        // whole queue is handled by chained calls from the response handler, one request at a
        // time.
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                initBillList();
                List<BillReceipt> billLists = dao.queryByStatusAndisUpload(BillStatusEnums.CONFIRM.getStatus(), false, 1);
                if (billLists == null || billLists.size() == 0) {
                    Logger.e(TAG, "查询到的数据为空");
                    syncDataCallback.SyncResult(false, 34, null, context
                            .getString(R.string.uploadNull));
                    return;
                } else {
                    tempBillLists.addAll(billLists);
                }
                try {
                    BillReceipt bill = billLists.get(0);
                    uploadDetail(bill, 1, billLists.size());
                } catch (SQLException e) {
                    if (tempBillLists != null && tempBillLists.size() > 0) {
                        // On a database error the head of the queue is dropped and the failure is
                        // reported. The remaining bills stay queued, but nothing sends them.
                        tempBillLists.remove(0);
                        syncDataCallback.SyncResult(false, 34, null, "sql error");
                    }
                }
            }
        });
    }

    /**
     * Handles the reply to one plain-HTTP upload. On success it marks the bill uploaded and sends
     * the next queued bill over HTTP. On a rejection or failure it records the error and stops the
     * chain.
     */
    private class UpLoadHandler extends AsyncHttpUtil.JsonHttpHandler {

        public BillReceipt data;
        /**
         * `index` and `length` are only passed on unchanged to the next upload in the chain.
         */
        public int index = 0;
        public int length = 0;
        NetErrorMsgBean errorMsgBean = null;

        @Override
        public void success(JSONObject response) {
            try {
                Log.e(TAG, "UpLoadHandler:" + response.toString());
                String error = response.optString("errorMessage");
                // When `MD5Util.isTW` is true, the server's error text is run through
                // `JChineseConvertor` before it is reported or stored.
                if (MD5Util.isTW(context)) {
                    error = MD5Util.JChineseConvertor(error);
                }
                // The boolean `data` field of the response is the success flag. A missing or
                // non-boolean field counts as failure.
                boolean isSuccess = response.optBoolean("data", false);
                String billNo = data.getBillNo();
                // The head is removed on both outcomes, which assumes the head is this bill. After
                // removal, an empty queue on success means the run is complete.
                if (tempBillLists != null && tempBillLists.size() > 0) {
                    tempBillLists.remove(0);
                }
                if (isSuccess) {
                    Logger.e(TAG, "收货上传成功:billNo=" + billNo);
                    data.isupLoad = true;
                    // The bill is saved as uploaded before the ASN check, so later queries for
                    // not-uploaded confirmed bills no longer return it.
                    data.confirmFlag = 2;
                    dao.createOrUpdate(data);
                    // The ASN is looked up through this bill's refBillNo and marked once no
                    // queued bill still shares that reference.
                    markAsnUploaded(data);
                    if (tempBillLists.size() == 0) {//全部上传完后标记对应到货单为已上传
                        // The success callback fires only after the last queued bill. Example:
                        // with three bills queued, only the third reply reports success.
                        syncDataCallback.SyncResult(true, 34, billNo, context
                                .getString(R.string.AlreadyAsnUploadSuccess) + ":billNo=" + billNo);
                    } else {
                        // The next bill goes out over plain HTTP regardless of the current
                        // preference, so a run stays on the transport it started with.
                        uploadDetails(tempBillLists.get(0), index, length);
                    }
                } else {
                    // A rejection is saved to the error table and reported. The bills still queued
                    // are not sent; they wait until the next `initBillList` clears them.
                    saveErrorMsg(error);
                    Logger.e(TAG, "收货上传失败:billNo=" + billNo);
                    syncDataCallback.SyncResult(false, 34, billNo, error);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while handling the reply, including database errors and ASN
                // updates, is reported as "sql error" with this bill's number.
                syncDataCallback.SyncResult(false, 34, data.getBillNo(), "sql error");
            }
        }

        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void fail(Throwable err) {
            // A transport failure drops the head of the queue and reports the message. The error
            // is stored and the rest of the queue is not sent.
            if (tempBillLists != null && tempBillLists.size() > 0) {
                tempBillLists.remove(0);
            }
            Logger.e(TAG, "到货单上传失败:" + err.getMessage());
            syncDataCallback.SyncResult(false, 34, null, context
                    .getString(R.string.AlreadyAsnBillSyncFail) + err.getMessage());
            saveErrorMsg(err.getMessage());
        }

        /**
         * Keeps one error row per bill number. The first failure inserts a row with a count of 1
         * and the same first and last message. Each later failure updates the last message, the
         * modify time and user, and adds 1 to the count. Example: a third failure leaves the count
         * at 3 and `messageFirst` still holding the first failure's text.
         */
        private void saveErrorMsg(String msg) {
            errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(data.getBillNo());
            long modiftime = System.currentTimeMillis();

            if (errorMsgBean == null) {
                errorMsgBean = new NetErrorMsgBean();
                errorMsgBean.setBillNo(data.getBillNo());
                errorMsgBean.setMessageFirst(msg);
                errorMsgBean.setMessageLast(msg);
                errorMsgBean.setConnectCount(1);
                errorMsgBean.setCreateUser(data.getCreateUser());
                errorMsgBean.setCreateTime(modiftime);
                errorMsgBean.setModifiTime(modiftime);
                errorMsgBean.setModuleName(context.getString(R.string.receipt));

                NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);

            } else {
                errorMsgBean.setMessageLast(msg);
                errorMsgBean.setModifiTime(modiftime);
                errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                errorMsgBean.setModifiUser(data.getCreateUser());

                NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
            }

        }
    }

    //Https模式上传单个收货单
    private class UpLoadHandlerHttps implements HttpListener<JSONObject> {

        /**
         * Same role as in `UpLoadHandler`, for the `HttpEngine` path. Its success branch continues
         * the chain with `uploadDetailsHttps`.
         */
        public BillReceipt data;
        public int index = 0;
        public int length = 0;
        NetErrorMsgBean errorMsgBean = null;

        @Override
        public void success(JSONObject response) {

            try {
                Log.e(TAG, "UpLoadHandler:" + response.toString());
                String error = response.optString("errorMessage");
                if (MD5Util.isTW(context)) {
                    error = MD5Util.JChineseConvertor(error);
                }
                boolean isSuccess = response.optBoolean("data", false);
                String billNo = data.getBillNo();
                if (tempBillLists != null && tempBillLists.size() > 0) {
                    tempBillLists.remove(0);
                }
                if (isSuccess) {
                    Logger.e(TAG, "收货上传成功:billNo=" + billNo);
                    data.isupLoad = true;
                    data.confirmFlag = 2;
                    dao.createOrUpdate(data);
                    markAsnUploaded(data);
                    if (tempBillLists.size() == 0) {//全部上传完后标记对应到货单为已上传
                        syncDataCallback.SyncResult(true, 34, billNo, context
                                .getString(R.string.AlreadyAsnUploadSuccess) + ":billNo=" + billNo);
                    } else {
                        // The next bill stays on the HTTPS path.
                        uploadDetailsHttps(tempBillLists.get(0), index, length);
                    }
                } else {
                    saveErrorMsg(error);
                    Logger.e(TAG, "收货上传失败:billNo=" + billNo);
                    syncDataCallback.SyncResult(false, 34, billNo, error);
                }

            } catch (Exception e) {
                e.printStackTrace();
                syncDataCallback.SyncResult(false, 34, data.getBillNo(), "sql error");
            }


        }


        @Override
        public void fail(String msg) {
            if (tempBillLists != null && tempBillLists.size() > 0) {
                tempBillLists.remove(0);
            }
            Logger.e(TAG, "到货单上传失败:" + msg);
            syncDataCallback.SyncResult(false, 34, null, context
                    .getString(R.string.AlreadyAsnBillSyncFail) + msg);
            saveErrorMsg(msg);

        }


        /**
         * Same one-row-per-bill error bookkeeping as in `UpLoadHandler`.
         */
        private void saveErrorMsg(String msg) {
            errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(data.getBillNo());
            long modiftime = System.currentTimeMillis();

            if (errorMsgBean == null) {
                errorMsgBean = new NetErrorMsgBean();
                errorMsgBean.setBillNo(data.getBillNo());
                errorMsgBean.setMessageFirst(msg);
                errorMsgBean.setMessageLast(msg);
                errorMsgBean.setConnectCount(1);
                errorMsgBean.setCreateUser(data.getCreateUser());
                errorMsgBean.setCreateTime(modiftime);
                errorMsgBean.setModifiTime(modiftime);
                errorMsgBean.setModuleName(context.getString(R.string.receipt));

                NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);

            } else {
                errorMsgBean.setMessageLast(msg);
                errorMsgBean.setModifiTime(modiftime);
                errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                errorMsgBean.setModifiUser(data.getCreateUser());

                NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
            }

        }


    }

    /**
     * 更新单据的上传状态
     */
    private void updateIsupLoadInDb(BillReceipt billReceipt) {
        // Sets the uploaded flag on the given bill and saves it with `createOrUpdate`.
        billReceipt.isupLoad = true;
        dao.createOrUpdate(billReceipt);
    }

    /**
     * 更新单据的上传状态
     */
    protected void updateIsupLoadInDb(List<BillReceipt> billReceiptList) {
        // Marks each bill in order and saves it through the single-bill overload. The first bill
        // that fails to save ends the loop.
        for (int i = 0; i < billReceiptList.size(); i++) {
            billReceiptList.get(i).isupLoad = true;
            updateIsupLoadInDb(billReceiptList.get(i));
        }
    }

    /**
     * One handler shared by every bill-list page request of every run. It reads and writes the
     * outer class's counters and busy flag.
     */
    AsyncHttpUtil.JsonHttpHandler queryBillJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void success(final JSONObject response) {
            try {
                int errorCode = response.optInt("errorCode");
                String errorMessage = response.optString("errorMessage");
                // Only a nonzero `errorCode` together with a non-empty message is treated as a
                // server error. A nonzero code with an empty message falls through to parsing.
                if (errorCode != 0 && !TextUtils.isEmpty(errorMessage)) {
                    iscomplte = true;
                    syncDataCallback.SyncResult(false, 34, null, errorMessage);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Parsing, DAO lookups and follow-up requests run in a `ThreadUtils` runnable.
            ThreadUtils.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = response.optJSONObject("data");
                        if (json == null) {
                            iscomplte = true;
                            syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.ServerError));
                            return;
                        }
                        int total = json.optInt("total");

                        // A zero or missing total ends the run as a failure with the
                        // `SyncReceiptNumZero` message.
                        if (total == 0) {
                            iscomplte = true;
                            syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.SyncReceiptNumZero));
                            return;
                        }
                        billList = new ArrayList<BillReceipt>();
                        JSONArray listOfBill = json.optJSONArray("result");
                        // A missing result array throws `NullPointerException` here, which is
                        // caught below and reported as `noDataReturn`.
                        for (int i = 0; i < listOfBill.length(); i++) {

                            String billNo = listOfBill.optJSONObject(i).optString("billNo");

                            // The shared `bill` field is overwritten on each pass. Each detail
                            // request therefore gets the bill as its own parameter.
                            bill = dao.getBill(billNo);
                            if (bill == null) {
                                bill = GsonImpl.get().toObject(listOfBill.optJSONObject(i)
                                        .toString(), BillReceipt.class);

                                billList.add(bill);

                                // The run total goes in as `length`, and the position within this
                                // page goes in as `index`. Details always start at page 1.
                                downloadDetails(bill, total, i + 1, 1);
                            } else {
                                Logger.i(TAG, "本地已收货存在该单据");
                                // A bill already stored locally is counted without fetching its
                                // details, and the counter may end the run.
                                listLength += 1;
                                iscomplte = syncComplte(total, listLength);
                            }
                        }

                        // Integer division. Example: total 250 gives 2, so pages 2 and 3 follow
                        // page 1 and then paging stops. Total 200 also gives 2, so page 3 is
                        // requested too. Total 99 gives 0, so only page 1 is fetched.
                        totalpageNo = total / 100;

                        if (totalpageNo >= pageNo) {
                            pageNo = pageNo + 1;

                            // The next page is requested while detail requests for this page may
                            // still be running. `listLength` keeps counting across pages because
                            // `isInit` is false.
                            downloadBill(false);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        iscomplte = true;
                        syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.noDataReturn));
                    } catch (Exception e) {
                        e.printStackTrace();
                        iscomplte = true;
                        syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.dataErry));
                    }


                }
            });
        }

        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        // Frees the busy flag so the next downloadBill(true) can start, and reports the failure.
        @Override
        public void fail(Throwable err) {
            iscomplte = true;
            syncDataCallback.SyncResult(false, 34, null, err.getMessage());
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            iscomplte = true;
        }
    };

    /**
     * 下载单据详情信息
     */
    private class DownLoadDetailHandler extends AsyncHttpUtil.JsonHttpHandler {

        /**
         * `bill` is the header whose details are being fetched. `index` is its position within its
         * header page, `length` is the run's bill total, and `pageNo` is the detail page just
         * requested.
         */
        public BillReceipt bill;
        public int index, length, pageNo;

        @Override
        public void success(final JSONObject response) {
            try {
                int errorCode = response.optInt("errorCode");
                String errorMessage = response.optString("errorMessage");
                if (MD5Util.isTW(context)) {
                    errorMessage = MD5Util.JChineseConvertor(errorMessage);
                }
                // A server error here is reported without freeing the busy flag or counting the
                // bill.
                if (errorCode != 0 && !TextUtils.isEmpty(errorMessage)) {
                    syncDataCallback.SyncResult(false, 34, null, errorMessage);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ThreadUtils.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, "单据详情信息", response.toString());
                    // The response body is kept in the outer `data` field, which the lines below
                    // read back.
                    data = response.optJSONObject("data");
                    if (data == null) {
                        iscomplte = true;
                        syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.ServerError));
                        return;
                    }
                    int total = data.optInt("total");

                    // A bill with no detail lines is still stored and counted. When the count
                    // matches length, the run ends with the zero-detail message.
                    if (total == 0) {
                        // The counter moves before the header is saved, and the bill is counted
                        // even if saving fails.
                        listLength += 1;
                        if (bill != null) {
                            saveBill(bill);
                        }
                        if (listLength == length) {
                            iscomplte = true;
                            syncDataCallback.SyncResult(false, 34, null, context.getString(R.string.SyncAsnNumZero));
                        }
                        return;
                    }
                    arrayData = data.optJSONArray("result");
                    //判断数据的长度是否大于等于pagesize-----800
                    if (arrayData != null && arrayData.length() >= 800) {
                        saveDetail(arrayData, length, index, pageNo);
                        downloadDetails(bill, length, index, pageNo + 1);
                        //判断数据大于0，而且小于pagesize
                    } else if (arrayData != null && arrayData.length() > 0) {
                        // Detail lines are stored before the bill header.
                        saveDetail(arrayData, length, index, pageNo);
                        listLength += 1;
                        if (bill != null) {
                            saveBill(bill);
                        }
                        // Same thresholds as `syncComplte`. Example: with a run total of 30,
                        // success is reported when the 20th bill finishes, and the busy flag is
                        // freed at the 30th without a further callback.
                        if (length <= 20) {
                            if (listLength == length) {
                                iscomplte = true;
                                syncDataCallback.SyncResult(true, 34, bill.getBillNo(), context
                                        .getString(R.string.AsnBillSyncSuccess));
                            }
                        } else {
                            if (listLength == 20) {
                                syncDataCallback.SyncResult(true, 34, bill.getBillNo(), context
                                        .getString(R.string.AsnBillSyncSuccess));
                            } else if (listLength == length) {
                                iscomplte = true;
                            }
                        }
                        Logger.i(TAG, "缓存单据详情信息数据成功");
                        // Stores the current page's list of new bills back into the same field, so
                        // `getBillList` returns it.
                        setBillList(billList);
                    } else {
                        // No result lines: the header is saved only when the response's
                        // `errorCode` is 0 or absent, but the bill is counted either way.
                        int errorCode = data.optInt("errorCode");
                        if (errorCode == 0 && bill != null) {
                            saveBill(bill);
                        }
                        Logger.e("单据" + bill.getBillNo() + "的详情信息为空。");
                        listLength += 1;
                        // The empty-details message is sent only when this bill is the last one of
                        // the run.
                        if (listLength == length) {
                            iscomplte = true;
                            syncDataCallback.SyncResult(false, 34, bill.getBillNo(), context.getString(R.string.AsnBillDetailNull));
                        }
                        return;
                    }
                }
            });

        }

        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {
        }

        /**
         * A failed detail request is reported with its bill number. It is neither counted nor
         * saved, and the busy flag is freed.
         */
        @Override
        public void fail(Throwable err) {
            iscomplte = true;
            Logger.e(TAG, "收货上传失败:" + err.getMessage());
            syncDataCallback.SyncResult(false, 34, bill.getBillNo(), context.getString(R.string.AlreadyAsnSyncFail) + err.getMessage());

        }

    }
}
