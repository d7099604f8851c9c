/*
 * Keeps the shop's transfer notify bills in step with the server, in both directions. The upload
 * side reads locally confirmed shipments from NotifyDao and builds one notifyConfirm request per
 * bill, with its detail lines packed into a JSON array string. An UploadHandler takes each reply:
 * it marks the bill uploaded, deletes the matching notify rows, records failures in the
 * error-message table and, when RFID is on, builds and syncs RFID confirm records. The download
 * side pages through the notify list twenty bills at a time, deletes local bills the server
 * reports as finished or voided, and fetches details for new open bills. HTTP calls are started
 * through the Handler on the constructing thread, parsing and upload assembly run on ThreadUtils
 * workers, and every outcome reaches SyncDataCallback under SYNC_CODE_NOTIFY.
 */
package com.mibedor.bellepos.util.synchttps;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.PagingDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.bean.notify.NotifyBoxDtlBean;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.db.impl.NotifyBeanDao;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.NotifyRfidDbManager;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步调拨通知单数据（目前用于发货确认的明细）
 */
public class SyncNotifyDataHttps {
    /**
     * Log tag shared by most Logger calls here; a few calls pass the same text as a literal
     * instead.
     */
    private static final String TAG = "SyncNotifyData";

    /**
     * Writes the notify headers: the download loop looks up, deletes and inserts through its raw
     * ORMLite dao.
     */
    private NotifyBeanDao notifyBeanDao; // 通知单dao
    /**
     * Writes the notify detail rows; DetailHandler inserts them in one batch together with their
     * header.
     */
    private NotifyInfoDetailDao detailDao; // 通知单明细dao
    /**
     * 回调函数
     */
    private SyncDataCallback syncDataCallback;
    /**
     * Used for preferences, string resources, network checks and every DAO or manager singleton,
     * so it must stay valid while requests are in flight.
     */
    private Context context;
    private NotifyBean notifyBean; // 通知单
    private int isprint;
    /**
     * 当前页数
     */
    private int pageNo = 1;
    /**
     * 总页数（用于判断是否继续下载下一页）
     */
    private int orderTotal = 0;
    /**
     * Read once in the constructor and sent with list and detail downloads; a later change to the
     * preference is not picked up by this instance.
     */
    private String organTypeNo;


    /**
     * The caller owns the callback, which may fire many times per sync: once per uploaded bill,
     * once per detail failure, and once when paging ends.
     */
    public SyncNotifyDataHttps(Context context,
                               SyncDataCallback syncDataCallback) {
        this.context = context;
        this.syncDataCallback = syncDataCallback;

        // A new NotifyBeanDao is built for each sync object, while the detail dao comes from a
        // shared instance.
        notifyBeanDao = new NotifyBeanDao(context);
        detailDao = NotifyInfoDetailDao.getInstance(context);
        // Falls back to an empty string when the preference is absent; requests then send the
        // empty value and only log an error.
        organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
    }

    /**
     * Neither step waits for the other. Upload assembly is handed to a worker thread and the list
     * download starts at once, so their callbacks can arrive interleaved.
     */
    public void sync() {
        uploadData();
        downLoadNotifyList();
    }

    /**
     * 上传通知单发货确认
     */
    public void uploadData() {
        // Without a network the callback gets a single noNetwork failure and nothing is queued.
        if (NetUtil.isNetworkAvailable(context)) {
            ThreadUtils.getInstance().excute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Only bills returned by getNotifyTransferList are sent; the UploadHandler
                        // marks a bill as uploaded only after the server accepts it.
                        List<TransferBean> NotifyTransferList = NotifyDao.getInstance(context).getNotifyTransferList();

                        // For an empty or null list, control skips the loop and the early return,
                        // and falls through to the NotUploadData callback below.
                        if (NotifyTransferList != null && NotifyTransferList.size() > 0) {

                            /* 组装发货确认参数 */
                            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
                            // Each bill becomes its own request with its own UploadHandler, so one
                            // bill failing does not stop the others.
                            int size = NotifyTransferList.size();
                            for (int i = 0; i < size; i++) {
                                // 单个发货确认数据
                                final TransferBean transferBean = NotifyTransferList.get(i);
                                final HashMap<String, Object> params = new HashMap<String, Object>();
                                // The server's billNo takes the local refBillNo, and its refBillNo
                                // takes the local billNo; keep this pairing when adding fields.
                                params.put("billNo", transferBean.getRefBillNo());
                                params.put("refBillNo", transferBean.getBillNo());
                                params.put("logisticsMode", transferBean.getLogisticsMode()); // 物流方式
                                params.put("operatorUser", transferBean.getCreateUser());
                                // outAuditTime and sendOutDate are both filled from the same local
                                // send-out date.
                                params.put("outAuditTime", DateUtil.date(transferBean.getSendOutDate()));
                                params.put("sendOutDate", DateUtil.date(transferBean.getSendOutDate()));
                                // An empty sysNo is sent as "00" rather than as an empty string or
                                // null.
                                if (TextUtils.isEmpty(transferBean.getSysNo())) {
                                    params.put("sysNo", "00");
                                } else {
                                    params.put("sysNo", transferBean.getSysNo());
                                }
                                params.put("transportCompany", transferBean.getTransportCompany());
                                params.put("transportNo", transferBean.getTransportNo());
                                params.put("remark", transferBean.getSendOutRemark()); //通知单的备注 (传输到后台)
                                params.put("transferType", transferBean.getTransferType()); // 调拨订单的类型

                                params.put("shipperNo", transferBean.getShipperNo()); // 发货人信息
                                params.put("shipperTypeNo", transferBean.getShipperTypeNo()); // 发货人信息
                                params.put("shipperTypeName", transferBean.getShipperTypeName()); // 发货人信息
                                params.put("accountType", transferBean.getAccountType()); // 账套类型
                                params.put("backWarehouse", transferBean.getBackWarehouse()); // 是否回仓
                                params.put("buyoutItem", transferBean.getBuyoutItem()); // 是否买断商品
                                params.put("itemOrderType", transferBean.getItemOrderType()); // 商品订货类型

                                // A missing organization type or shop number is only logged; the
                                // request is still sent with that value.
                                if (TextUtils.isEmpty(organTypeNo)) {
                                    Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
                                }

                                params.put("organTypeNo", organTypeNo);
                                if (TextUtils.isEmpty(transferBean.getShopNo())) {
                                    Logger.e(TAG, context.getString(R.string.shopNoisNull));
                                }
                                params.put("shopNo", transferBean.getShopNo());
                                params.put("storeNo", transferBean.getStoreNo());
                                // 发货门店
                                params.put("shopNoFrom", PreferenceUtils.getPrefString(context, "shopNo", ""));
                                // 判断是否需要调用rfid上传扫描数据
                                if (ShopUtil.IsOpenRfid(context)) {
                                    //条码与rfid切换，需要判断rfid扫描表是否有数据，判断条件有单据号
                                    long countNum = RecordRfidDbManager.getInstance(context).queryNeedUploadData(transferBean.getRefBillNo());
                                    // rfidFlag is 1 only when RFID is enabled and at least one
                                    // scan row for this refBillNo is waiting to upload. For
                                    // example, a count of 3 sends 1, and a count of 0 sends 0.
                                    if (countNum > 0) {
                                        params.put("rfidFlag", 1);
                                    } else {
                                        params.put("rfidFlag", 0);
                                    }
                                } else {
                                    // 不需要上传，给一个不上传标记
                                    params.put("rfidFlag", 0);
                                }
                                params.put("recallTargetBillNo", transferBean.getRecallTargetBillNo());

                                // 组装发货确认明细
                                List<TransferDetailDtl> detailDaos = NotifyDao.getInstance(context).getNotifyTransferDetail(transferBean.getBillNo());
                                // A bill with no detail lines is skipped without any callback, so
                                // it stays pending and is read again on the next upload.
                                if (detailDaos == null || detailDaos.size() <= 0) {
                                    continue;
                                }
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject;
                                // Each detail line repeats the header's store and shop fields,
                                // both sending and receiving sides, so every line carries its full
                                // routing.
                                for (TransferDetailDtl transferDetail : detailDaos) {
                                    // 通知单明细 + 明细单明细
                                    jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("id", transferDetail.getNotifyDetailId()); // 通知单明细id
                                        // 等待数量
                                        jsonObject.put("waitQty", transferDetail.getSendOutQty());
                                        jsonObject.put("reason", transferDetail.getNotifyDiffReason());
                                        jsonObject.put("billType", transferBean.getBillType()); // 订单的类型

                                        jsonObject.put("skuNo", transferDetail.getSkuNo());
                                        jsonObject.put("itemNo", transferDetail.getItemNo());
                                        jsonObject.put("itemCode", transferDetail.getItemCode());
                                        jsonObject.put("itemName", transferDetail.getItemName());
                                        jsonObject.put("brandNo", transferDetail.getBrandNo());
                                        jsonObject.put("brandName", transferDetail.getBrandName());
                                        jsonObject.put("sizeNo", transferDetail.getSizeNo());
                                        jsonObject.put("sizeKind", transferDetail.getSizeKind());
                                        jsonObject.put("sendQty", transferDetail.getSendOutQty());
                                        jsonObject.put("colorNo", transferDetail.getColorNo());
                                        jsonObject.put("colorName", transferDetail.getColorName());
                                        jsonObject.put("categoryNo", transferDetail.getCategoryNo());

                                        jsonObject.put("storeNo", transferBean.getStoreNo());
                                        jsonObject.put("storeName", transferBean.getStoreName());
                                        jsonObject.put("shopNo", transferBean.getShopNo());
                                        jsonObject.put("shopName", transferBean.getShopName());

                                        jsonObject.put("storeNoFrom", transferBean.getStoreNoFrom());
                                        jsonObject.put("storeNameFrom", transferBean.getStoreNameFrom());
                                        jsonObject.put("shopNoFrom", transferBean.getShopNoFrom());
                                        jsonObject.put("shopNameFrom", transferBean.getShopNameFrom());

                                        jsonObject.put("boxNo", transferDetail.getBoxNo());
                                        jsonObject.put("plateCode", transferDetail.getPlateCode());
                                        jsonObject.put("organTypeNo", organTypeNo);

                                        jsonArray.put(jsonObject);
                                    } catch (JSONException e) {
                                        Logger.e(TAG,
                                                "确认收货组装json失败：" + e.getMessage());
                                        e.printStackTrace();
                                    }

                                }

                                // 添加通知单明细
                                params.put("strLstDtlParamsDtos", jsonArray.toString());

                                // The request itself is posted to the Handler thread; params and
                                // transferBean are final so the posted Runnable can capture them.
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        UploadHandler uploadHandler = new UploadHandler(transferBean);
                                        HttpEngine.getInstance(context).notifyConfirm(params, uploadHandler);
                                    }
                                });

                            }
                            // Returning here keeps the NotUploadData callback below from firing
                            // once any bill has been dispatched, including when every bill was
                            // skipped for lacking details.
                            return;
                        }
                    } catch (SQLException e) {
                        // A query failure is only printed and then reported as NotUploadData
                        // below, the same as having nothing to upload.
                        e.printStackTrace();
                    }

                    // 没有需要上传的数据或查询失败
                    syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY,
                            null, context.getString(R.string.NotUploadData));

                }
            });

        } else {
            // Reported on the calling thread, because no worker was started.
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null,
                    context.getString(R.string.noNetwork));
        }
    }

    /**
     * 下载通知单列表
     */
    public void downLoadNotifyList() {
        if (NetUtil.isNetworkAvailable(context)) {
            // 组装下载参数
            HashMap<String, Object> params = new HashMap<String, Object>();
            // pageNo is changed only by parseResult, which increments it, so its value carries
            // over between calls on the same instance.
            params.put("pageNo", pageNo);
            // This page size must match the divisor of 20 in parseResult, which turns the server
            // total into a page count.
            params.put("pageSize", 20);

            // 状态查询条件：0，以及已完结或作废的 1、99
            params.put("statusStr", "0,99,1");

            String property;
            property = PreferenceUtils.getPrefString(context, "shopNo", "");
            if (TextUtils.isEmpty(property)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            params.put("shopNoFrom", property);

            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            params.put("organTypeNo", organTypeNo);

            // getPrefString is given a non-null default, so storeNoFrom is normally sent, possibly
            // as an empty string.
            property = PreferenceUtils.getPrefString(context, "storeNo", "");
            if (property != null) {
                params.put("storeNoFrom", property);
            }
            HttpEngine.getInstance(context).notifyList(params,
                    notifyListJsonHttpHandler);
        } else {
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null,
                    context.getString(R.string.noNetwork));
        }
    }

    /**
     * A Handler created with no arguments binds to the Looper of the thread that builds this
     * object, so the constructor must run on a thread that has one, normally the main thread.
     * Upload and detail requests are posted here from worker threads.
     */
    private Handler handler = new Handler();

    /**
     * 发货确认--上传
     */
    private class UploadHandler implements HttpListener<JSONObject> {
        /**
         * Filled by saveErrorMsg with the existing or newly created error row for this bill.
         */
        NetErrorMsgBean errorMsgBean = null;
        /**
         * The bill this request confirms. Success updates and deletes by its numbers, and failure
         * keys the error row on its billNo.
         */
        TransferBean transferBean;

        public UploadHandler(TransferBean transferBean) {
            this.transferBean = transferBean;
        }

        /**
         * 保存错误消息
         */
        private void saveErrorMsg(String message) {
            // Failures are grouped per bill number: the first failure inserts a row with both
            // messages set and a count of 1. Later failures replace only the last message and add
            // one to the count, so a third failure leaves the count at 3.
            if (transferBean != null) {
                String assistantName = PreferenceUtils.getPrefString(context,
                        "assistant_name", "");
                errorMsgBean = NetErrorMsgDao.getInstance(
                        context.getApplicationContext()).getByBillNo(
                        transferBean.getBillNo());
                long currentTime = System.currentTimeMillis();
                Logger.e("SyncNotifyData", transferBean.getBillNo());

                if (errorMsgBean == null) {
                    errorMsgBean = new NetErrorMsgBean();
                    errorMsgBean.setBillNo(transferBean.getBillNo());
                    errorMsgBean.setMessageFirst(message);
                    errorMsgBean.setMessageLast(message);
                    errorMsgBean.setConnectCount(1);
                    errorMsgBean.setCreateUser(assistantName);
                    errorMsgBean.setCreateTime(currentTime);
                    errorMsgBean.setModifiTime(currentTime);
                    errorMsgBean.setModuleName(context
                            .getString(R.string.NotifyTitle));

                    NetErrorMsgDao.getInstance(
                            context.getApplicationContext()).insert(errorMsgBean);

                } else {
                    errorMsgBean.setMessageLast(message);
                    errorMsgBean.setModifiTime(currentTime);
                    errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                    errorMsgBean.setModifiUser(assistantName);
                    NetErrorMsgDao.getInstance(
                            context.getApplicationContext()).update(errorMsgBean);
                }
            }
        }

        @Override
        public void fail(String message) {
            Logger.i("SyncNotifyData", "error", message);
            // The message is converted to traditional Chinese first when MD5Util.isTW says so; the
            // callback still reports the generic networkError string.
            saveErrorMsg(MD5Util.isTW(context) ? MD5Util
                    .JChineseConvertor(message) : message);
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY,
                    transferBean.getBillNo(),
                    context.getString(R.string.networkError));
        }

        @Override
        public void success(JSONObject response) {
            // data 为布尔值时是旧接口，为对象时是新接口
            int apiVersion = 2;
            // The response format is chosen from the type of data. A Boolean, any other non-object
            // value, or a missing key (get throws) selects the older flag format (1). Only a
            // JSONObject keeps the newer format (2).
            try {
                Object o = response.get("data");
                if (null != o) {
                    if (o instanceof Boolean) {
                        apiVersion = 1;
                        Logger.i(TAG, "dataTemp instanceof Boolean");
                    } else if (o instanceof JSONObject) {
                        Logger.i(TAG, "dataTemp instanceof JSONObject");
                        apiVersion = 2;
                    } else {
                        apiVersion = 1;
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                apiVersion = 1;
            }
            if (1 == apiVersion) {
                // In the older format, data itself is the success flag; a missing or non-boolean
                // value counts as failure.
                boolean isSuccess = response.optBoolean("data", false);
                String errorMessage = response.optString("errorMessage", "");
                if (MD5Util.isTW(context)) {
                    errorMessage = MD5Util.JChineseConvertor(errorMessage);
                }
                if (isSuccess) {
                    try {
                        // The uploaded flag is saved before the notify rows are deleted, and the
                        // two steps are not wrapped in a transaction.
                        Dao<TransferBean, String> dao = DbManager.getInstance(
                                context).getDao(TransferBean.class);

                        transferBean.setIsupLoad(true);
                        dao.update(transferBean);
                        syncDataCallback.SyncResult(
                                true,
                                SyncDataCallback.SYNC_CODE_NOTIFY,
                                transferBean.getBillNo(),
                                context.getString(R.string.NotifySyncSuccess)
                                        + ":billNo="
                                        + transferBean.getBillNo());
                        Logger.e(TAG,
                                "通知单发货确认成功:billNo=" + transferBean.getBillNo());

                        // 上传成功后按关联单号删除通知单数据
                        if (!TextUtils.isEmpty(transferBean.getRefBillNo())) {
                            // Notify rows are deleted by the reference number together with the
                            // local bill number, so rows for other confirmations of the same
                            // notify bill are not matched.
                            NotifyDao.getInstance(context).deleteBillTransferNtYdDtoByrefBillNo(transferBean.getRefBillNo(), transferBean.getBillNo());
                        }

                        // 开启rfid时生成发货确认记录并同步
                        makeRfidConfirm(transferBean);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.e(TAG, "通知单发货确认失败:billNo=" + transferBean.getBillNo());
                    // Server rejections are recorded in the same per-bill error row as network
                    // failures, using the server's errorMessage.
                    saveErrorMsg(errorMessage);
                    syncDataCallback.SyncResult(false,
                            SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(),
                            errorMessage);
                }
            } else {
                Dao<TransferBean, String> dao = DbManager.getInstance(context)
                        .getDao(TransferBean.class);
                try {
                    String errorMessage = response.optString("errorMessage", "");
                    // data is known to be a JSONObject here because the version check above saw
                    // one.
                    JSONObject data = response.getJSONObject("data");
                    if (MD5Util.isTW(context)) {
                        errorMessage = MD5Util.JChineseConvertor(errorMessage);
                    }
                    if (null != data && data.length() >= 0) {
                        // getBoolean throws if flag is missing; the general catch below only
                        // prints the error, so no result reaches the callback in that case.
                        boolean success = data.getBoolean("flag");
                        if (success) {
                            // Autocommit is turned off so the uploaded flag, the notify-row delete
                            // and the transport fields are committed together, or rolled back
                            // together on SQLException.
                            DbManager.setAutoCommit(dao, false);
                            transferBean.setIsupLoad(true);
                            if (!TextUtils.isEmpty(transferBean.getRefBillNo())) {
                                NotifyDao.getInstance(context)
                                        .deleteBillTransferNtYdDtoByrefBillNo(
                                                transferBean.getRefBillNo(),
                                                transferBean.getBillNo());
                            }
                            if (!data.isNull("billTransferNtDtlParamsDtos")) {
                                JSONArray billTransferNtDtlParamsDtos = data.getJSONArray("billTransferNtDtlParamsDtos");
                                if (null != billTransferNtDtlParamsDtos && billTransferNtDtlParamsDtos.length() > 0) {
                                    // Only the first returned detail is read, and only for
                                    // transfer type 73 does it overwrite the bill's transport
                                    // company, transport number and shipper fields.
                                    JSONObject jsonObject = billTransferNtDtlParamsDtos.optJSONObject(0);
                                    NotifyBoxDtlBean boxDtlBean = GsonImpl.get().toObject(jsonObject.toString(), NotifyBoxDtlBean.class);
                                    if (null != boxDtlBean) {
                                        if (transferBean.getTransferType() == 73) {
                                            transferBean.setTransportCompany(boxDtlBean.getTransportCompany());
                                            transferBean.setTransportNo(boxDtlBean.getTransportNo());
                                            transferBean.setShipperNo(boxDtlBean.getShipperNo());
                                            transferBean.setShipperTypeName(boxDtlBean.getShipperTypeName());
                                            transferBean.setShipperTypeNo(boxDtlBean.getShipperTypeNo());
                                        }
                                    }
                                }

                            }
                            dao.update(transferBean);
                            DbManager.commit(dao, null);
                            String msg = context.getString(R.string.NotifySyncSuccess) + ":billNo=" + transferBean.getBillNo();
                            // For type 73, the success message lists the carrier and tracking
                            // number that the server just returned, instead of the plain
                            // bill-number message.
                            if (transferBean.getTransferType() == 73) {
                                msg = context.getString(R.string.NotifySyncSuccess) + "\n单号：" + transferBean.getBillNo()
                                                + "\n快递公司：" + transferBean.getTransportCompany()
                                                + "\n快递单号：" + transferBean.getTransportNo();
                            }
                            syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_NOTIFY,
                                    transferBean.getBillNo(), msg);
                            Logger.e(TAG, "通知单发货确认成功:billNo=" + transferBean.getBillNo());
                            // 开启rfid时生成发货确认记录并同步
                            makeRfidConfirm(transferBean);
                        } else {
                            Logger.e(TAG, "通知单发货确认失败:billNo=" + transferBean.getBillNo());
                            saveErrorMsg(errorMessage);
                            syncDataCallback.SyncResult(false,
                                    SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(),
                                    errorMessage);
                        }
                    } else {
                        boolean isSuccess = response.optBoolean("data", false);
                        if (isSuccess) {
                            transferBean.setIsupLoad(true);
                            dao.update(transferBean);
                            syncDataCallback.SyncResult(
                                    true,
                                    SyncDataCallback.SYNC_CODE_NOTIFY,
                                    transferBean.getBillNo(),
                                    context.getString(R.string.NotifySyncSuccess)
                                            + ":billNo=" + transferBean.getBillNo());
                            Logger.e(TAG, "通知单发货确认成功:billNo=" + transferBean.getBillNo());

                            // 上传成功后按关联单号删除通知单数据
                            if (!TextUtils.isEmpty(transferBean.getRefBillNo())) {
                                NotifyDao.getInstance(context).deleteBillTransferNtYdDtoByrefBillNo(transferBean.getRefBillNo(), transferBean.getBillNo());
                            }
                            // 开启rfid时生成发货确认记录并同步
                            makeRfidConfirm(transferBean);
                        } else {
                            Logger.e(TAG, "通知单发货确认失败:billNo=" + transferBean.getBillNo());
                            saveErrorMsg(errorMessage);
                            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, transferBean.getBillNo(),
                                    errorMessage);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Rollback undoes the uploaded flag and the delete from this transaction; the
                    // callback is not called on this path.
                    DbManager.rollBack(dao, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * 通知单列表--下载
     */
    private HttpListener<JSONObject> notifyListJsonHttpHandler = new HttpListener<JSONObject>() {

        // A failed list page ends paging for this sync: pageNo stays where it is, and the callback
        // gets a networkError failure.
        public void fail(String message) {
            Logger.i("SyncNotifyData", "网络异常");
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY, null,
                    context.getString(R.string.networkError));
        }

        public void success(JSONObject response) {
            Logger.i("SyncNotifyData", response.toString());
            // Parsing and database work are moved off the HTTP callback thread onto a ThreadUtils
            // worker.
            ThreadUtils.getInstance().excute(new Runnable() {

                @Override
                public void run() {
                    parseResult(response);
                }

            });

        }

        // Parses one page and updates local headers in a single transaction. It then either asks
        // for the next page or reports SyncEnd, so pages are fetched one after another and never
        // in parallel.
        private void parseResult(JSONObject response) {
            ResultVo<PagingDto<NotifyBean>> resultVo = new ResultVo<PagingDto<NotifyBean>>();
            Gson gson = new Gson();

            resultVo = gson.fromJson(
                    response.toString(),
                    new TypeToken<ResultVo<PagingDto<NotifyBean>>>() {
                    }.getType());

            List<NotifyBean> nList = null;
            PagingDto<NotifyBean> pagingDto = resultVo.getData();
            if (pagingDto != null) {
                nList = pagingDto.getList();
                // The page count is the integer part of total divided by 20. For example, a total
                // of 45 gives 2, so pages 1, 2 and 3 are fetched before the check below ends
                // paging.
                orderTotal = pagingDto.getTotal() / 20;
            }

            if (nList != null && nList.size() > 0) {
                try {

                    DbManager.setAutoCommit(notifyBeanDao.getRawDao(), false);
                    // Bills already stored locally and still open are left as they are; nothing on
                    // this page updates them.
                    for (final NotifyBean notifyBean : nList) {
                        NotifyBean notifyBeanT = null;
                        try {
                            notifyBeanT = notifyBeanDao
                                    .getRawDao()
                                    .queryBuilder()
                                    .where()
                                    .eq("billNo",
                                            notifyBean.getBillNo())
                                    .queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // New bills are not inserted here. The header is stored only after its
                        // details arrive in DetailHandler, so a bill whose detail request failed
                        // is still unknown locally and is requested again on a later sync.
                        if (notifyBeanT == null) {
                            // 完结或作废就不走后面了
                            if (notifyBean.getStatus() == 1
                                    || notifyBean.getStatus() == 99) {
                                // A finished or voided bill that was never stored locally has
                                // nothing to delete and needs no details.
                                continue;
                            }
                            // The detail request is posted to the Handler thread; its result is
                            // stored later, outside this page's transaction.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    HashMap<String, Object> params = new HashMap<String, Object>();
                                    params.put("billNo", notifyBean.getBillNo());
                                    params.put("shopNoFrom", PreferenceUtils.getPrefString(context, "shopNo", ""));
                                    if (TextUtils.isEmpty(organTypeNo)) {
                                        Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
                                    }

                                    params.put("organTypeNo", organTypeNo);

                                    DetailHandler handler = new DetailHandler();
                                    handler.notifyBean = notifyBean;
                                    HttpEngine.getInstance(context).notifyDetail(params, handler);
                                }
                            });
                        } else if (notifyBeanT.getStatus() == 0
                                && (notifyBean.getStatus() == 1 || notifyBean.getStatus() == 99)) { // 删除已完结或作废的通知单
                            // Only a local bill that is still open (status 0) is deleted when the
                            // server reports it as finished or voided; other local statuses are
                            // kept.
                            Logger.d(TAG, "通知单：" + notifyBeanT.getBillNo() + " 已完结或作废");
                            DeleteBuilder deleteBuilder = notifyBeanDao
                                    .getRawDao().deleteBuilder();
                            deleteBuilder.where().eq("billNo",
                                    notifyBean.getBillNo());
                            // This delete builder matches header rows by billNo only.
                            deleteBuilder.delete();
                        }
                    }
                    DbManager.commit(notifyBeanDao.getRawDao(), null);
                } catch (SQLException e) {
                	Logger.e(TAG, "通知单查询过滤失败。");
                    DbManager.rollBack(notifyBeanDao.getRawDao(), null);
                    syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_NOTIFY,
                            null, context.getString(R.string.NotifyQueryFail));
                    e.printStackTrace();
                }
            }


            // 如果还有下一页，则继续下载
            if (orderTotal >= pageNo) {
                pageNo++;
                // Each next page goes through the same network check and request, and its own
                // success handler calls back here.
                downLoadNotifyList();
            } else {
                syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_NOTIFY, null,
                        context.getString(R.string.SyncEnd));
            }
        }

    };

    /**
     * 下载通知单明细
     */
    private class DetailHandler implements HttpListener<JSONObject> {
        /**
         * Set by the code that creates the handler, before the request starts. fail and
         * parseDetailResult read its billNo and store it as the header.
         */
        public NotifyBean notifyBean = null;

        public DetailHandler() {
        }

        @Override
        public void fail(String message) {
           // Reports a per-bill failure; nothing is stored, so the bill is still new locally on
           // the next list download.
           Logger.e(TAG, "同步明细失败:billNo=" + notifyBean.getBillNo());
            syncDataCallback.SyncResult(
                    false,
                    SyncDataCallback.SYNC_CODE_NOTIFY,
                    notifyBean.getBillNo(),
                    context.getString(R.string.GetNotifyDetailFail) + ":billNo="
                            + notifyBean.getBillNo());
        }

        @Override
        public void success(final JSONObject response) {
            ThreadUtils.getInstance().excute(new Runnable() {

                @Override
                public void run() {
                    parseDetailResult(response);
                }

            });
        }

        @SuppressWarnings("unchecked")
        private void parseDetailResult(JSONObject response) {
            ResultVo<List<BillTransferNtDtlDto>> resultVo = new ResultVo<List<BillTransferNtDtlDto>>();
            Gson gson = new Gson();
            resultVo = gson.fromJson(
                    response.toString(),
                    new TypeToken<ResultVo<List<BillTransferNtDtlDto>>>() {
                    }.getType());

            List<BillTransferNtDtlDto> bDtlDtos = resultVo.getData();

            if (bDtlDtos != null && bDtlDtos.size() > 0) {

                try {
                    detailDao
                            .getRawDao().callBatchTasks(new Callable<Void>() {
                                // Reused by each loop step to hold the detail being linked and
                                // inserted.
                                private BillTransferNtDtlDto billTransferNtDtlDto;

                                @Override
                                public Void call() {
                                    try {

                                        // 添加通知单主表
                                        notifyBeanDao.getRawDao()
                                                .createIfNotExists(notifyBean);

                                        // 添加通知单明细
                                        for (int j = 0; j < bDtlDtos.size(); j++) {
                                            billTransferNtDtlDto = bDtlDtos
                                                    .get(j);
                                            // Each detail is linked to its header before insert,
                                            // so the stored row refers to this notify bill.
                                            billTransferNtDtlDto
                                                    .setNotifyBean(notifyBean);
                                            // createIfNotExists skips details that already exist,
                                            // so running the same bill twice does not duplicate
                                            // them.
                                            detailDao
                                                    .getRawDao()
                                                    .createIfNotExists(
                                                            billTransferNtDtlDto);
                                        }
                                    } catch (SQLException e) {
                                        // The SQL error is logged and rethrown, so callBatchTasks
                                        // rolls the bill back and it is fetched again.
                                        Logger.e(TAG, "同步明细失败:billNo=" + notifyBean.getBillNo());
                                        e.printStackTrace();
                                        throw new RuntimeException(e);
                                    }
                                    return null;
                                }
                            });

                } catch (Exception e) {
                    // Failures from the batch, including the rethrown SQL error, are printed here;
                    // no callback is sent.
                    e.printStackTrace();
                }
            } else {
                Logger.e("通知单无对应明细，billNo=" + notifyBean.getBillNo());
                // A header with no details is still stored, so later list downloads treat the bill
                // as known and do not request its details again.
                notifyBeanDao.createOrUpdate(notifyBean);
            }
        }

    }

    /**
     * 开启rfid时生成发货确认记录并同步rfid扫描数据
     */
    private void makeRfidConfirm(TransferBean transferBean) {

        // Does nothing when RFID is off; the upload callback has already been sent before this
        // runs.
        if (ShopUtil.IsOpenRfid(context)) {

            ThreadUtils.getInstance().execuse(new Task(context) {
                @Override
                public void doInBackground() {

                    // An empty refBillId is passed on when the bill has no reference number.
                    String refBillId = "";
                    if (transferBean != null
                            && !TextUtils.isEmpty(transferBean.getRefBillNo())) {
                        refBillId = transferBean.getRefBillNo();
                    }

                    // 没有门店编码时使用仓库编码
                    if (TextUtils.isEmpty(transferBean.getShopNo())) {
                        // Both managers build their confirm records first, so the RFID sync below
                        // can find the new records for this reference number.
                        NotifyRfidDbManager.getInstance(context)
                                .makeDtoToConfirm(refBillId, transferBean.getStoreNo());
                        RecordRfidDbManager.getInstance(context)
                                .makeDtoToConfirm(refBillId, transferBean.getStoreNo(),
                                        transferBean.getBillNo());
                    } else {
                        NotifyRfidDbManager.getInstance(context)
                                .makeDtoToConfirm(refBillId,
                                        transferBean.getShopNo());
                        RecordRfidDbManager.getInstance(context)
                                .makeDtoToConfirm(refBillId,
                                        transferBean.getShopNo(), transferBean.getBillNo());
                    }

                    // The RFID scan upload is then run for this reference number, on the same
                    // background task.
                    SyncHttpsManager.getInstance(context)
                            .syncRfidRecordData(refBillId);

                }

                // No UI work is done when the task finishes.
                @Override
                public void doInUI(Object t, Integer what) {
                }
            });
        }
    }
}
