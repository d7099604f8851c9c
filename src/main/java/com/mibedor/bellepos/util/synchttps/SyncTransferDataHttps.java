/*
 * Keeps the shop's transfer-out bills in step between the local database and the server through
 * HttpEngine. Downloads run as paged chains. Status 1 bills page by page. Status 0 bills page by
 * page, then status 99 bills. Each bill not yet held locally triggers a detail download that
 * replaces its local detail rows, while status 99 bills delete matching local bills. Uploads go
 * the other way: upBillWaitTransferDetail sends a bill's unconfirmed detail rows in batches of at
 * most 1000, and UpLoadHandler marks the sent rows and then either finishes the bill or asks for
 * its next batch. Page counters, the last parsed bean and detail, and the header DTO are instance
 * fields shared by the HTTP callbacks and the worker tasks.
 */
package com.mibedor.bellepos.util.synchttps;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.transfer.BillTransferCudParamsDto;
import com.mibedor.bellepos.bean.transfer.StrLstDtlCudPrmDto;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步：待出品
 */

public class SyncTransferDataHttps {
    private static final String TAG = "SyncTransferData";
    //每次上传明细的最大条目数
    private static final int UPLOAD_SIZE = 1000;
    //1=第一次分页，2=最后一页，3=中间页，12=既是第一页也是最后一页
    private static final int LOAD_START = 1;
    private static final int LOAD_END = 2;
    private static final int LOAD_MID = 3;
    private static final int LOAD_ONLY = 12;
    /**
     * Used for preferences, string resources, network checks, database managers and the broadcasts
     * sent after an upload.
     */
    private Context context;
    private SyncDataCallback syncDataCallback;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that built
     * this object. Upload requests are built on a worker but issued through this handler.
     */
    private Handler handler = new Handler();
    /**
     * Read once in the constructor with a null default. Later preference changes are not seen by
     * the list downloads.
     */
    private String shopNoFrom;//店id
    /**
     * Bill table access. It is used for existence checks, inserts, status updates and the deletes
     * done for status 99 bills.
     */
    private TransferBeanDao transferDao;
    private TransferDetailDtlDao transferDetailDtlDao;
    /**
     * Holds the most recent bill parsed by a list-download worker. It is overwritten for every
     * array item.
     */
    private TransferBean transferBean;
    /**
     * Holds the most recent detail row parsed by a detail-download worker. It is overwritten for
     * every array item.
     */
    private TransferDetailDtl transferDetailDtl;
    /**
     * Page requested by downLoadBillWaitTransfer. It starts at 1 and is only ever incremented, so
     * a second run on the same instance continues from where the first one stopped.
     */
    private int pageNo = 1;
    /**
     * Page requested by downLoadBillWaitTransferZD. It follows the same rule as pageNo: it starts
     * at 1 and only grows.
     */
    private int mZdPageNo = 1;
    /**
     * Set by the list handlers to total / 100 using integer division, then compared with the
     * current page to decide whether to request another page.
     */
    private int totalpageNo;
    private String organTypeNo;
    /**
     * Bills chosen by the latest upload pass. Each call to upBillWaitTransferDetail replaces it.
     */
    private List<TransferBean> transferBeans;
    /**
     * Untyped raw DAO for detail rows. UpLoadHandler uses it to look rows up by id and set
     * transferUpload to 1.
     */
    private Dao transferDtlDao;
    /**
     * Used only to find the operator name sent as opUser. It is queried by shopNo.
     */
    Dao<MobilePosUser, String> posUserDao;

    /**
     * All preference values read here are fixed for the life of the instance. The upload path and
     * the detail requests re-read organTypeNo and shopNo themselves. isMustBoxBarcode defaults to
     * "0" when the preference is absent.
     */
    public SyncTransferDataHttps(Context context, SyncDataCallback syncDataCallback) {
        this.context = context;
        this.syncDataCallback = syncDataCallback;
        shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", null);
        transferDao = TransferBeanDao.getInstance(context);
        transferDetailDtlDao = new TransferDetailDtlDao(context);
        organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        transferDtlDao = DbManager.getInstance(context).getDao(TransferDetailDtl.class);
        posUserDao = DbManager.getInstance(context.getApplicationContext()).getDao(MobilePosUser.class);
        isMustBoxBarcode = PreferenceUtils.getPrefString(context.getApplicationContext(), "is_must_boxbarcode", "0");//是否必需箱码 1-必需；0-不必需
    }

    /**
     * 下载:待转出
     */
    public void downLoadBillWaitTransfer() {
        // When the device is offline, no request is made and no callback fires. The caller gets no
        // signal at all.
        if (NetUtil.isNetworkAvailable(context)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("status", 1);
            // An empty shop number is only logged. The request is still sent with the null or
            // empty value.
            if (TextUtils.isEmpty(shopNoFrom)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            params.put("shopNoFrom", shopNoFrom);
            params.put("handoverStatus", 0);
            // The success handler increments pageNo and calls this method again, which produces
            // one request per page.
            params.put("pageNo", pageNo);
            params.put("pageSize", 100);
            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            params.put("organTypeNo", organTypeNo);
            // These filter values are sent as they are. The status 0 request also sends
            // excludeBizTypes, but it does not send includeSpecialBillType.
            params.put("excludeBizTypes", 62);
            params.put("includeSpecialBillType", true);
            // The response goes to billWaitTransferJsonHttpHandler, which stores new bills and
            // continues the paging.
            HttpEngine.getInstance(context).billTransfer(params, billWaitTransferJsonHttpHandler);
        }
    }

    /**
     * 下载:待转出 状态为0的单
     */
    public void downLoadBillWaitTransferZD() {
        // Same shape as downLoadBillWaitTransfer, but it asks for status 0 and pages with
        // mZdPageNo. When the last page is reached, its handler starts downLoadTransferZf.
        if (NetUtil.isNetworkAvailable(context)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("status", 0);
            if (TextUtils.isEmpty(shopNoFrom)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            params.put("shopNoFrom", shopNoFrom);
            params.put("handoverStatus", 0);
            params.put("pageNo", mZdPageNo);
            params.put("pageSize", 100);
            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            params.put("excludeBizTypes", 62);
            params.put("organTypeNo", organTypeNo);
            HttpEngine.getInstance(context).billTransfer(params, billWaitTransferZDJsonHttpHandler);
        }
    }

    /**
     * 下载:待转出 作废单
     */
    private void downLoadTransferZf() {
        // Asks for status 99 bills with their own page counter. This method is called only from
        // the status 0 handler after its last page and from its own handler for the next page.
        if (NetUtil.isNetworkAvailable(context)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("status", 99);
            if (TextUtils.isEmpty(shopNoFrom)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            params.put("shopNoFrom", shopNoFrom);
            params.put("handoverStatus", 0);
            params.put("pageNo", mZfPageNo);
            params.put("pageSize", 100);
            if (TextUtils.isEmpty(organTypeNo)) {
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            params.put("organTypeNo", organTypeNo);
            HttpEngine.getInstance(context).billTransfer(params, billWaitTransferZfJsonHttpHandler);
        }
    }

    /**
     * Passing null makes the worker select every status 1 bill that is not yet uploaded, rather
     * than a single bill.
     */
    public void upBillWaitTransferDetail() {
        upBillWaitTransferDetail(null);
    }

    /**
     * 上传:待转出明细确认
     */
    public synchronized void upBillWaitTransferDetail(String billNo) {
        // The method only queues a Runnable through ThreadUtils.excuteSingleThread and returns.
        // All database reads and request building happen later on that worker.
        if (NetUtil.isNetworkAvailable(context)) {
            ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                @Override
                public void run() {
                    // A bill number is passed by UpLoadHandler to fetch the next batch of one
                    // bill. In that case only that bill is selected, as long as it is still status
                    // 1 and not uploaded.
                    if (TextUtils.isEmpty(billNo)) {
                        transferBeans = transferDao.queryByStatusAndIsUpload(1, false);
                    } else {
                        transferBeans = transferDao.queryByStatusAndIsUpload(billNo, 1, false);
                    }
                    // Holds the ids of the rows in the batch being built. It is cleared for each
                    // bill, and a copy is handed to that bill's UpLoadHandler.
                    final List<String> transferDtlList = new ArrayList<>();
                    if (!ListUtils.isEmpty(transferBeans)) {
                        MobilePosUser userInfo = null;
                        String userName = "-";
                        try {
                            // The first MobilePosUser stored for this shop provides opUser. If
                            // there is none, the name is empty, or the query fails, "-" is sent
                            // instead.
                            userInfo = posUserDao.queryBuilder().where().eq("shopNo", shopNoFrom).queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            Logger.e(TAG, "get userInfo from db error!");
                        }

                        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserName())) {
                            userName = userInfo.getUserName();
                        }
                        // Re-read on every pass and shadows the field, so this upload uses the
                        // current preference value.
                        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
                        final String assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");
                        for (final TransferBean bean : transferBeans) {
                            List<BillTransferCudParamsDto> billTransferCudParamsDtos = new ArrayList<>();
                            List<StrLstDtlCudPrmDto> strLstDtlCudPrmDtos = new ArrayList<>();
                            HashMap<String, Object> params = new HashMap<>();
                            // Only the rows this query returns are candidates for the batch. A
                            // bill with no such rows sends nothing but still goes through the
                            // one-second pause below.
                            List<TransferDetailDtl> transferDetailDtls = transferDetailDtlDao.queryByBillNoAndStatusAndDetailStatus(bean.getBillNo(), 1, 4);
                            if (!ListUtils.isEmpty(transferDetailDtls)) {
                                // The bill is sent twice: as plain form fields here, and as a
                                // one-element JSON list of BillTransferCudParamsDto under
                                // strLstbTCudPrmsDto.
                                params.put("billNo", bean.getBillNo());
                                params.put("billType", bean.getBillType());
                                params.put("bizType", bean.getTransferType());
                                if (TextUtils.isEmpty(bean.getShopNo())) {
                                    Logger.e(TAG, context.getString(R.string.shopNoisNull));
                                }
                                params.put("shopNo", bean.getShopNo());
                                params.put("storeNo", bean.getStoreNo());
                                params.put("shopNoFrom", shopNoFrom);
                                if (TextUtils.isEmpty(organTypeNo)) {
                                    Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
                                }
                                params.put("organTypeNo", organTypeNo);
                                // The shared field gets a fresh DTO for each bill, so earlier
                                // bills' values do not carry over.
                                billTransferCudParamsDto = new BillTransferCudParamsDto();
                                billTransferCudParamsDto.setOrganTypeNo(organTypeNo);
                                billTransferCudParamsDto.setBillNo(bean.getBillNo());
                                billTransferCudParamsDto.setBillType(bean.getBillType());
                                billTransferCudParamsDto.setBizType(bean.getTransferType());
                                billTransferCudParamsDto.setCompanyNo(bean.getCompanyNo());
                                billTransferCudParamsDto.setCompanyNoFrom(bean.getCompanyNoFrom());
                                billTransferCudParamsDto.setCreateType(bean.getCreateType());
                                billTransferCudParamsDto.setLogisticsMode(bean.getLogisticsMode());
                                // A bill with no merchandiser takes the current assistant name
                                // read above.
                                if (TextUtils.isEmpty(bean.getMerchandiser())) {
                                    billTransferCudParamsDto.setMerchandiser(assistantName);
                                } else {
                                    billTransferCudParamsDto.setMerchandiser(bean.getMerchandiser());
                                }

                                billTransferCudParamsDto.setOrderUnitName(bean.getOrderUnitName());
                                billTransferCudParamsDto.setOrderUnitNameFrom(bean.getOrderUnitNameFrom());
                                billTransferCudParamsDto.setOrderUnitNo(bean.getOrderUnitNo());
                                billTransferCudParamsDto.setOrderUnitNoFrom(bean.getOrderUnitNoFrom());
                                billTransferCudParamsDto.setRefBillNo(bean.getRefBillNo());
                                // The send-out date is formatted as yyyy-MM-dd.
                                billTransferCudParamsDto.setSendOutDate(DateUtil.date("yyyy-MM-dd", bean.getSendOutDate()));
                                billTransferCudParamsDto.setSendOutRemark(bean.getSendOutRemark());
                                billTransferCudParamsDto.setShopName(bean.getShopName());
                                billTransferCudParamsDto.setShopNo(bean.getShopNo());
                                billTransferCudParamsDto.setShopNoFrom(bean.getShopNoFrom());
                                billTransferCudParamsDto.setShopNameFrom(bean.getShopNameFrom());
                                billTransferCudParamsDto.setStoreName(bean.getStoreName());
                                billTransferCudParamsDto.setStoreNameFrom(bean.getStoreNameFrom());
                                billTransferCudParamsDto.setStoreNo(bean.getStoreNo());
                                billTransferCudParamsDto.setStoreNoFrom(bean.getStoreNoFrom());
                                billTransferCudParamsDto.setSysNo(bean.getSysNo());
                                billTransferCudParamsDto.setTransportCompany(bean.getTransportCompany());
                                billTransferCudParamsDto.setTransportNo(bean.getTransportNo());
                                billTransferCudParamsDto.setCreateTime(bean.getCreateTime());
                                // This counts every row the query returned, including rows skipped
                                // below. A bill with 1500 rows reports 1500 in every batch, even
                                // though one request carries at most 1000.
                                billTransferCudParamsDto.setExpTransferQty(transferDetailDtls.size());
                                billTransferCudParamsDto.setExpTransferSendQty(bean.getSendOutQtys());
                                billTransferCudParamsDto.setBackWarehouse(bean.getBackWarehouse());//回仓库
                                billTransferCudParamsDto.setAccountType(bean.getAccountType());
                                billTransferCudParamsDto.setShipperTypeName(bean.getShipperTypeName());
                                billTransferCudParamsDto.setShipperTypeNo(bean.getShipperTypeNo());
                                billTransferCudParamsDto.setShipperNo(bean.getShipperNo());

                                // rfidFlag is 1 only when RFID is switched on for the shop and
                                // RecordRfidDbManager reports pending records for this bill.
                                // Otherwise it is 0.
                                if (ShopUtil.IsOpenRfid(context) && RecordRfidDbManager.getInstance(context).queryNeedUploadData(bean.getBillNo()) > 0) {
                                    billTransferCudParamsDto.setRfidFlag(1);
                                } else {
                                    billTransferCudParamsDto.setRfidFlag(0);
                                }
                                if (bean.getSuggestFlag() != null) {
                                    billTransferCudParamsDto.setSuggestFlag(bean.getSuggestFlag());
                                } else {
                                    billTransferCudParamsDto.setSuggestFlag(0);//固定给0
                                }
                                billTransferCudParamsDto.setAssistantNo(PreferenceUtils.getPrefString(context, "assistant_no", ""));
                                billTransferCudParamsDto.setAssistantName(PreferenceUtils.getPrefString(context, "assistant_name", ""));
                                billTransferCudParamsDtos.add(billTransferCudParamsDto);
                                // The list always holds exactly one DTO, the one built above.
                                params.put("strLstbTCudPrmsDto", GsonImpl.get().toJson(billTransferCudParamsDtos));
                                // isLastPage becomes false only when the batch fills up and a
                                // further sendable row exists. Together with isFirst and
                                // bean.isUploading(), it picks the pageFlag.
                                boolean isLastPage = true;
                                boolean isFirst = true;
                                //1=第一次,2=最后一页,3=中间页,12=即是第一页也是最后一页
                                transferDtlList.clear();
                                strLstDtlCudPrmDtos.clear();
                                // Worked example with 2500 sendable rows and none confirmed. The
                                // first pass sends rows 1 to 1000 and meets row 1001, which gives
                                // pageFlag 1. The next pass skips those 1000 now-confirmed rows,
                                // sends rows 1001 to 2000 and gets pageFlag 3. The last pass sends
                                // rows 2001 to 2500 with pageFlag 2.
                                for (int i = 0; i < transferDetailDtls.size(); i++) {
                                    TransferDetailDtl transferDetailDtl = transferDetailDtls.get(i);
                                    // Details already confirmed (transferUpload != 0) or with no
                                    // quantity are left out of every request. Only a confirmed
                                    // one clears isFirst, which pushes pageFlag to 2 or 3.
                                    if (transferDetailDtl.getTransferUpload() != 0 || transferDetailDtl.getSendOutQty() <= 0) {
                                        if (transferDetailDtl.getTransferUpload() != 0) {
                                            isFirst = false;
                                        }
                                        continue;
                                    }
                                    // Exactly 1000 sendable rows fill the batch without reaching
                                    // the else branch. The loop then ends with isLastPage still
                                    // true, so the flag is 12 (or 2 on a continuation).
                                    if (strLstDtlCudPrmDtos.size() < UPLOAD_SIZE) {
                                        StrLstDtlCudPrmDto strDtlCudPrmDto = new StrLstDtlCudPrmDto();
                                        strDtlCudPrmDto.setOrganTypeNo(organTypeNo);
                                        strDtlCudPrmDto.setBillNo(transferDetailDtl.getBillNo());

                                        //箱码做特殊处理：如果必需箱码而明细没箱码，则箱码用单号
                                        String boxNo = transferDetailDtl.getBoxNo();
                                        // Substitution happens only when the preference is exactly
                                        // "1". A detail's own box number is always kept when it
                                        // has one.
                                        if (TextUtils.isEmpty(boxNo) && !TextUtils.isEmpty(isMustBoxBarcode) && isMustBoxBarcode.equals("1")) {
                                            boxNo = bean.getBillNo();
                                        }
                                        // The id sent here is the same one added to
                                        // transferDtlList. UpLoadHandler later finds the row by
                                        // this id to mark it confirmed.
                                        strDtlCudPrmDto.setId(transferDetailDtl.getId());
                                        strDtlCudPrmDto.setBoxNo(boxNo);
                                        strDtlCudPrmDto.setBrandName(transferDetailDtl.getBrandName());
                                        strDtlCudPrmDto.setBrandNo(transferDetailDtl.getBrandNo());
                                        strDtlCudPrmDto.setColorName(transferDetailDtl.getColorName());
                                        strDtlCudPrmDto.setColorNo(transferDetailDtl.getColorNo());
                                        strDtlCudPrmDto.setItemCode(transferDetailDtl.getItemCode());
                                        strDtlCudPrmDto.setItemName(transferDetailDtl.getItemName());
                                        strDtlCudPrmDto.setItemNo(transferDetailDtl.getItemNo());
                                        strDtlCudPrmDto.setSizeKind(transferDetailDtl.getSizeKind());
                                        strDtlCudPrmDto.setSizeNo(transferDetailDtl.getSizeNo());
                                        strDtlCudPrmDto.setSendOutQty(transferDetailDtl.getSendOutQty());
                                        strDtlCudPrmDto.setSkuNo(transferDetailDtl.getSkuNo());
                                        strDtlCudPrmDto.setCategoryNo(transferDetailDtl.getCategoryNo());
                                        strDtlCudPrmDto.setPlateCode(transferDetailDtl.getPlateCode());
                                        strLstDtlCudPrmDtos.add(strDtlCudPrmDto);
                                        transferDtlList.add(transferDetailDtl.getId());
                                    } else {
                                        isLastPage = false;
                                        break;
                                    }
                                }//for
                                // When every row was skipped, no request is made for this bill.
                                // The continue also skips the pause below.
                                if (strLstDtlCudPrmDtos.size() > 0) {
                                    final int pageFlag;
                                    // bean.isUploading() is set by UpLoadHandler after a non-final
                                    // batch succeeds. Because of that, a bill resumed in a later
                                    // pass is treated as a continuation even when isFirst is still
                                    // true.
                                    if (!bean.isUploading() && isFirst) {
                                        if (isLastPage) {
                                            pageFlag = 12;
                                        } else {
                                            pageFlag = 1;
                                        }
                                    } else {
                                        if (isLastPage) {
                                            pageFlag = 2;
                                        } else {
                                            pageFlag = 3;
                                        }
                                    }
                                    // A final copy is needed because the posted Runnable captures
                                    // it.
                                    final boolean lastPage = isLastPage;
                                    params.put("pageFlag", String.valueOf(pageFlag));
                                    params.put("strLstDtlCudPrmDto", GsonImpl.get().toJson(strLstDtlCudPrmDtos));
                                    // The operator name found above is sent as opUser.
                                    params.put("opUser", userName);
                                    // 列表会被下一张单复用，这里保存一份本单的副本
                                    final List<String> sentDtlList = new ArrayList<>(transferDtlList);
                                    // Each bill gets its own UpLoadHandler, so when responses come
                                    // back each one updates the right bill and rows.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            UpLoadHandler uploadHandler = new UpLoadHandler();
                                            uploadHandler.bean = bean;
                                            uploadHandler.isLastPage = lastPage;
                                            uploadHandler.transferDtlList = sentDtlList;
                                            uploadHandler.assistantName = assistantName;
                                            uploadHandler.pageFlag = pageFlag;
                                            Logger.i(TAG, "bean = ", bean.toString());
                                            Logger.i(TAG, "网络请求--params", params.toString());
                                            HttpEngine.getInstance(context).confirmBillTransferDtl(params, uploadHandler);
                                        }
                                    });
                                } else {
                                    // Also skips the pause, so bills that produce no batch do not
                                    // slow the loop.
                                    continue;
                                }
                            }
                            // When several bills are queued, the worker waits one second after
                            // each one.
                            if (transferBeans.size() > 1) {
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }//for()
                    }
                }
            });
        }
    }

    /**
     * 更新上传状态
     *
     * @param bean
     */
    private void updateUpLoadStatus(TransferBean bean) {
        // Setting isupLoad to true removes the bill from later queryByStatusAndIsUpload(...,
        // false) selections. That is what ends the upload for this bill.
        if (bean != null) {
            bean.setIsupLoad(true);
            transferDao.update(bean);
        }
    }

    /**
     * 下载：待转出
     */
    private HttpListener billWaitTransferJsonHttpHandler = new HttpListener<JSONObject>() {
        // A failed page request reports failure for the list and stops the chain, so later pages
        // are not requested.
        @Override
        public void fail(String error) {
            Logger.i(TAG, "error", error);
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_transferlist_fail));
        }

        @Override
        public void success(final JSONObject response) {
            // If "data" is missing, jsonObject is null and the NullPointerException branch reports
            // failure. If "result" is missing, a JSONException does the same.
            try {
                JSONObject jsonObject = response.optJSONObject("data");
                int total = jsonObject.optInt("total");
                final JSONArray array = jsonObject.getJSONArray("result");
                // Rows are saved on the worker while the next page request goes out straight from
                // this callback. Saving and paging can therefore overlap.
                ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                array.optJSONObject(i).toString();
                                transferBean = GsonImpl.get().toObject(array.optJSONObject(i).toString(), TransferBean.class);
                                // Only a bill number with no local status 1 bill is stored,
                                // flagged as fromPc, and has its details fetched. Bills already
                                // held are left untouched.
                                int size = transferDao.getCountByBillNoAndStatus(transferBean.getBillNo(), 1);
                                if (size == 0) {
                                    transferBean.setFromPc(true);
                                    transferDao.createOrUpdate(transferBean);
                                    SerchTransferWaitBillDetail(transferBean);
                                }

                            }
                            // Success is reported once for each non-empty page. An empty page
                            // reports nothing.
                            syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_TRANSFER_LIST, context.getString(R.string.sync_transferlist_success));
                        }

                    }
                });
                // With total 250, totalpageNo is 2. Page 1 leads to a request for page 2, page 2
                // leads to a request for page 3, and at page 3 the test 2 >= 3 fails and paging
                // stops.
                totalpageNo = total / 100;
                if (totalpageNo >= pageNo) {
                    pageNo++;
                    downLoadBillWaitTransfer();
                }
                Logger.i(TAG, "集合", "----------------------");
            } catch (JSONException e) {
                e.printStackTrace();
                syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_transferlist_fail));
            } catch (NullPointerException e) {
                e.printStackTrace();
                syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_transferlist_fail));
            }
        }

        // Offline at this point means the bill stays stored without details until another sync
        // fetches them.
        private void SerchTransferWaitBillDetail(TransferBean transferBean) {
            if (NetUtil.isNetworkAvailable(context)) {
                downLoadBillWaitTransferDetail(transferBean);
            }
        }


    };


    /**
     * Requests all detail rows of one bill. The handler replaces the local rows of that bill with
     * the response.
     */
    private void downLoadBillWaitTransferDetail(TransferBean transferBean) {
        Logger.i(TAG, "---拉取待转出详情内容---单号为", transferBean.getBillNo());
        HashMap<String, Object> params = new HashMap<>();
        params.put("billNo", transferBean.getBillNo());
        if (TextUtils.isEmpty(organTypeNo)) {
            Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
        }
        params.put("organTypeNo", organTypeNo);
        // Read again with an empty-string default, unlike shopNoFrom, which was read once with a
        // null default.
        String shopNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "shopNo", "");
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        params.put("shopNo", shopNo);
        HttpEngine.getInstance(context).billTransferDetail(params, billTransferDetailJsonHttpHandler);
    }

    /**
     * 下载：待转出 详情
     */
    private HttpListener billTransferDetailJsonHttpHandler = new HttpListener<JSONObject>() {
        // A failed detail request is only logged. No callback tells the sync caller about it.
        @Override
        public void fail(String error) {
            Logger.i(TAG, "---拉取待转出详情内容---能够拿到response内容失败fail()" + error);
        }

        @Override
        public void success(final JSONObject response) {
            try {
                // A non-zero errorCode only logs errorMessage. An empty data array also returns
                // without any callback.
                int errorcode = response.getInt("errorCode");
                if (errorcode == 0) {
                    final JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Turning auto-commit off groups the delete and all inserts
                                    // into one commit below.
                                    DbManager.setAutoCommit(transferDetailDtlDao.getRawDao(), false);
                                    for (int i = 0; i < data.length(); i++) {
                                        transferDetailDtl = GsonImpl.get().toObject(data.get(i).toString(), TransferDetailDtl.class);
                                        transferDetailDtl.setEditable(false);
                                        // Downloaded rows are stored as not editable with status 1
                                        // and detailstatus 6.
                                        transferDetailDtl.setStatus(1);
                                        transferDetailDtl.setDetailstatus(6);
                                        // The delete runs only when the first row arrives and uses
                                        // that row's bill number. Because of this, an empty
                                        // response never clears a bill's existing rows.
                                        if (i == 0) {
                                            transferDetailDtlDao.deleteByBillNo(transferDetailDtl.getBillNo());
                                        }
                                        transferDetailDtlDao.createOrUpdate(transferDetailDtl);
                                    }
                                    DbManager.commit(transferDetailDtlDao.getRawDao(), null);
                                    syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_TRANSFER_DETAIL, context.getString(R.string.sync_transferdetail_success));
                                    Logger.i(TAG, "同步转货单详情列表成功");
                                } catch (JSONException e) {
                                    DbManager.rollBack(transferDetailDtlDao.getRawDao(), null);
                                    syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_TRANSFER_DETAIL, context.getString(R.string.sync_transferdetail_fail));
                                    Logger.i(TAG, "同步转货单详情列表失败" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    String errorMessage = response.getString("errorMessage");
                    Logger.i(TAG, "errorMessage", errorMessage);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 下载：待转出 状态为0的单
     */
    private HttpListener billWaitTransferZDJsonHttpHandler = new HttpListener<JSONObject>() {
        // Failure here ends both the status 0 chain and the status 99 chain that would follow it.
        @Override
        public void fail(String error) {
            Logger.i(TAG, "error", error);
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_transferlist_fail));
        }

        @Override
        public void success(final JSONObject response) {
            try {
                JSONObject jsonObject = response.optJSONObject("data");
                int total = jsonObject.optInt("total");
                final JSONArray array = jsonObject.getJSONArray("result");
                ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                array.optJSONObject(i).toString();
                                transferBean = GsonImpl.get().toObject(array.optJSONObject(i).toString(), TransferBean.class);
                                // Only bills for which queryZdByBillNo finds nothing are stored
                                // and have their status 0 details fetched.
                                TransferBean query = transferDao.queryZdByBillNo(transferBean.getBillNo());
                                if(query == null) {
                                    transferBean.setFromPc(true);
                                    transferDao.createOrUpdate(transferBean);
                                    SerchTransferWaitBillDetail(transferBean);
                                }
                            }
                        }
                    }
                });

                //还有下一页则继续下载，否则下载作废单
                totalpageNo = total / 100;
                // After the last page, the sync of void bills starts.
                if (totalpageNo >= mZdPageNo) {
                    // As in the status 1 handler, total 250 leads to requests for pages 2 and 3.
                    // The check at page 3 then goes to downLoadTransferZf.
                    mZdPageNo++;
                    downLoadBillWaitTransferZD();
                } else {
                    downLoadTransferZf();
                }

                // Reached after a page is handled and the next request is sent, whether that is
                // another status 0 page or the first status 99 page.
                Logger.i(TAG, "集合", "----------------------");
            } catch (JSONException e) {
                e.printStackTrace();
                syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_transferlist_fail));
            } catch (NullPointerException e) {
                e.printStackTrace();
                syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_transferlist_fail));
            }
        }

        // Status 0 bills use their own detail handler, which stores the rows with status 0 instead
        // of 1.
        private void SerchTransferWaitBillDetail(TransferBean transferBean) {
            if (NetUtil.isNetworkAvailable(context)) {
                downLoadBillWaitTransferDetailZD(transferBean);
            }
        }


    };

    /**
     * Same request as downLoadBillWaitTransferDetail, but the response goes to
     * billTransferDetailZDJsonHttpHandler.
     */
    private void downLoadBillWaitTransferDetailZD(TransferBean transferBean) {
        Logger.i(TAG, "---拉取待转出详情内容---单号为", transferBean.getBillNo());
        HashMap<String, Object> params = new HashMap<>();
        params.put("billNo", transferBean.getBillNo());
        if (TextUtils.isEmpty(organTypeNo)) {
            Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
        }
        params.put("organTypeNo", organTypeNo);
        String shopNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "shopNo", "");
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
        }
        params.put("shopNo", shopNo);
        // The response goes to billTransferDetailZDJsonHttpHandler, which stores the rows under
        // status 0.
        HttpEngine.getInstance(context).billTransferDetail(params, billTransferDetailZDJsonHttpHandler);
    }

    /**
     * 下载：待转出 状态为0的单 详情
     */
    private HttpListener billTransferDetailZDJsonHttpHandler = new HttpListener<JSONObject>() {
        // As with the status 1 details, a failure is only logged.
        @Override
        public void fail(String error) {
            Logger.i(TAG, "---拉取待转出详情内容---能够拿到response内容失败fail()" + error);
        }

        @Override
        public void success(final JSONObject response) {
            try {
                // As with the status 1 details, a non-zero errorCode or an empty array ends
                // without a callback.
                int errorcode = response.getInt("errorCode");
                if (errorcode == 0) {
                    final JSONArray data = response.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DbManager.setAutoCommit(transferDetailDtlDao.getRawDao(), false);
                                    for (int i = 0; i < data.length(); i++) {
                                        transferDetailDtl = GsonImpl.get().toObject(data.get(i).toString(), TransferDetailDtl.class);
                                        transferDetailDtl.setEditable(false);
                                        // Status 0 rows are stored like the status 1 ones except
                                        // for this value. This keeps them out of the upload query,
                                        // which asks for status 1.
                                        transferDetailDtl.setStatus(0);
                                        transferDetailDtl.setDetailstatus(6);
                                        if (i == 0) {
                                            transferDetailDtlDao.deleteByBillNo(transferDetailDtl.getBillNo());
                                        }
                                        transferDetailDtlDao.createOrUpdate(transferDetailDtl);
                                    }
                                    DbManager.commit(transferDetailDtlDao.getRawDao(), null);
                                    syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_TRANSFER_DETAIL, context.getString(R.string.sync_transferdetail_success));
                                    Logger.i(TAG, "同步转货单详情列表成功");
                                } catch (JSONException e) {
                                    DbManager.rollBack(transferDetailDtlDao.getRawDao(), null);
                                    syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_TRANSFER_DETAIL, context.getString(R.string.sync_transferdetail_fail));
                                    Logger.i(TAG, "同步转货单详情列表失败" + e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    String errorMessage = response.getString("errorMessage");
                    Logger.i(TAG, "errorMessage", errorMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing when RFID is off. Otherwise a background Task prepares the transfer and record
     * RFID data of the bill for confirmation, then starts syncing the records through
     * SyncHttpsManager.
     */
    private void makeRfidConfirm(final String orderNo) {
        if (ShopUtil.IsOpenRfid(context)) {
            ThreadUtils.getInstance().execuse(new Task(context) {
                @Override
                public void doInBackground() {
                    TransferRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo);
                    RecordRfidDbManager.getInstance(context).makeDtoToConfirm(orderNo);
                    SyncHttpsManager.getInstance(context).syncRfidRecordData(orderNo);
                }

                @Override
                public void doInUI(Object obj, Integer what) {

                }
            });
        }
    }

    /**
     * Rebuilt for each bill in the upload loop and added to that bill's one-element list.
     */
    private BillTransferCudParamsDto billTransferCudParamsDto;
    /**
     * Compared with "1" when building box numbers. Any other value, including the "0" default,
     * leaves empty box numbers empty.
     */
    private String isMustBoxBarcode;

    /**
     * Created for each upload request. The poster fills the bill, batch ids, last-page flag and
     * assistant name before the request is sent.
     */
    private class UpLoadHandler implements HttpListener<JSONObject> {
        NetErrorMsgBean errorMsgBean = null;
        public TransferBean bean;
        public boolean isLastPage;
        public List<String> transferDtlList;
        public String assistantName;
        public int pageFlag = 1;

        /**
         * Keeps one NetErrorMsgBean per bill number. The first failure inserts it with count 1 and
         * the same first and last message. Each later failure keeps messageFirst, replaces
         * messageLast, and raises the count; after three failures the count is 3.
         */
        private void saveErrorMsg(String errorMessage) {
            errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(bean.getBillNo());
            long currentTime = System.currentTimeMillis();
            if (null == errorMsgBean) {
                errorMsgBean = new NetErrorMsgBean();
                errorMsgBean.setBillNo(bean.getBillNo());
                errorMsgBean.setMessageFirst(errorMessage);
                errorMsgBean.setMessageLast(errorMessage);
                errorMsgBean.setConnectCount(1);
                errorMsgBean.setCreateUser(assistantName);
                errorMsgBean.setCreateTime(currentTime);
                errorMsgBean.setModifiTime(currentTime);
                errorMsgBean.setModuleName(context.getString(R.string.transfer_title));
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
            // When MD5Util.isTW reports true, the message is converted with JChineseConvertor
            // before it is stored and reported.
            if (MD5Util.isTW(context)) {
                error = MD5Util.JChineseConvertor(error);
            }
            saveErrorMsg(context.getString(R.string.transfer_uploadFail) + error);
            Logger.i(TAG, "error", error);
            // Code 11 reports the bill's failure. No rows were marked, so the next upload pass
            // sends the same batch again.
            syncDataCallback.SyncResult(false, 11, bean.getBillNo(), error);
        }

        @Override
        public void success(JSONObject response) {
            Logger.i(TAG, "==uptransferDetail==");
            JsonUtil.getInt(response, "errorCode");
            String errorMessage = JsonUtil.getString(response, "errorMessage");
            if (MD5Util.isTW(context)) {
                errorMessage = MD5Util.JChineseConvertor(errorMessage);
            }
            // Success is decided only by the boolean in "data". errorMessage is used only when
            // that value is false.
            Boolean uploadOk = JsonUtil.getBoolean(response, "data");
            if (!uploadOk) {
                saveErrorMsg(context.getString(R.string.transfer_uploadFail) + errorMessage);
                Logger.i(TAG, "单明细确认==>同步失败", errorMessage);
                syncDataCallback.SyncResult(false, 11, bean.getBillNo(), errorMessage);
            } else {
                TransferDetailDtl transferDetailDtl;
                try {
                    // Each sent row gets transferUpload set to 1 in a single commit. The next pass
                    // skips these rows, and that is how it moves on to the next batch.
                    DbManager.setAutoCommit(transferDtlDao, false);
                    for (int i = 0; i < transferDtlList.size(); i++) {
                        transferDetailDtl = (TransferDetailDtl) transferDtlDao.queryBuilder().where().eq("id", transferDtlList.get(i)).queryForFirst();
                        transferDetailDtl.setTransferUpload(1);
                        transferDtlDao.update(transferDetailDtl);
                    }
                    DbManager.commit(transferDtlDao,null);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // After the last batch, the bill is marked uploaded, broadcast on
                // transferBroadcast with the bean under BILL_NO, and its RFID records are
                // confirmed. Code 11 then reports success.
                if (isLastPage) {
                    Logger.i(TAG, "单明细确认==>同步成功");
                    updateUpLoadStatus(bean);
                    Intent mIntent = new Intent("transferBroadcast");
                    mIntent.putExtra("BILL_NO", bean);
                    context.sendBroadcast(mIntent);
                    //确认并同步rfid流转记录
                    makeRfidConfirm(bean.getBillNo());
                    syncDataCallback.SyncResult(true, 11, bean.getBillNo(), context.getString(R.string.transfer_sure_detail_success));
                } else {
                    // After the first non-final batch, the bill is marked uploading and persisted,
                    // so later passes send pageFlag 2 or 3. The change is broadcast once.
                    if (!bean.isUploading()) {
                        bean.setUploading(true);
                        transferDao.update(bean);
                        Intent mIntent = new Intent("transferBroadcast");
                        mIntent.putExtra("BILL_NO", bean);
                        context.sendBroadcast(mIntent);
                    }
                    final String billNo = bean.getBillNo();
                    // Queues the next batch for this bill only. Each success chains to the next
                    // until a batch ends with isLastPage true.
                    upBillWaitTransferDetail(billNo);
                    //确认并同步rfid流转记录
                    makeRfidConfirm(billNo);
                    // Code 18 reports a batch that succeeded while more rows remain. Code 11 is
                    // kept for the bill's final result.
                    syncDataCallback.SyncResult(true, 18, bean.getBillNo(), context.getString(R.string.transfer_sure_detail_success));
                }

            }

        }
    }
    /**
     * 下载：待转出 作废单
     */
    private int mZfPageNo = 1;
    /**
     * Handles status 99 pages. Bills that exist locally are deleted, and overall success is
     * reported once after the last page.
     */
    private HttpListener billWaitTransferZfJsonHttpHandler = new HttpListener<JSONObject>() {
        @Override
        public void fail(String error) {
            Logger.i(TAG, "error", error);
            // A failed status 99 page stops the chain, so later void pages are not fetched.
            syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_ZFtransferlist_fail));
        }

        @Override
        public void success(final JSONObject response) {
            try {
                JSONObject jsonObject = response.optJSONObject("data");
                int total = jsonObject.optInt("total");
                final JSONArray array = jsonObject.getJSONArray("result");
                ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                array.optJSONObject(i).toString();
                                transferBean = GsonImpl.get().toObject(array.optJSONObject(i).toString(), TransferBean.class);
                                TransferBean query = transferDao.queryZdByBillNo(transferBean.getBillNo());
                                // Nothing is stored for void bills. Only a bill that
                                // queryZdByBillNo finds locally is acted on.
                                if(query != null){
                                    Logger.d(TAG,"待转货：" + query.getBillNo() + " 是作废单");
                                    //同步下来的作废单如果在本地已存在，则将本地的订单删除
                                    try {
                                        // The delete removes every row of the bill table with this
                                        // bill number. This code does not delete detail rows.
                                        DeleteBuilder deleteBuilder = transferDao.getRawDao().deleteBuilder();
                                        deleteBuilder.where().eq("billNo", query.getBillNo());
                                        deleteBuilder.delete();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                    }
                });
                // This local variable shadows the field. Paging otherwise works as in the other
                // handlers.
                int totalpageNo = total / 100;
                if (totalpageNo >= mZfPageNo) {
                    mZfPageNo++;
                    downLoadTransferZf();
                } else {
                    // This is the only success callback of the status 0 and status 99 chain. It
                    // fires after the last status 99 page.
                    syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_ZFtransferlist_success));
                }
                Logger.i(TAG, "集合", "----------------------");
            } catch (JSONException e) {
                e.printStackTrace();
                syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_ZFtransferlist_fail));
            } catch (NullPointerException e) {
                e.printStackTrace();
                syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_TRANSFER_LIST, null, context.getString(R.string.sync_ZFtransferlist_fail));
            }
        }


    };

}
