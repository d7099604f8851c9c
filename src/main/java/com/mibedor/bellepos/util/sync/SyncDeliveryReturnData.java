/*
 * Keeps goods-return bills in step between the local database and the server for the shop number
 * stored in preferences. Downloading pages through the return list, it saves bills not yet stored
 * and pulls detail rows for those with a positive sent-out quantity. Uploading sends finished
 * local bills, together with their detail rows, for confirmation and marks each accepted bill as
 * uploaded. It can also fetch defective-goods rows and attach one order unit's group to a chosen
 * bill, and delete local bills the server reports with status 99. Each outcome is reported to the
 * SyncDataCallback given to the constructor, and database work is handed to ThreadUtils' worker
 * instead of running on the HTTP callback.
 */
package com.mibedor.bellepos.util.sync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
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
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDao;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDtlDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.ReturnGoodsRfidDbManager;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDeliveryReturnData {
    private static final String TAG = "SyncDeliveryReturnData";
    private Context context;
    private String orderUnit;//订货单位
    private String shopNoFrom;
    /**
     * One-based page index shared by successive list requests; the list handler advances it and
     * puts it back to 1 after the last page or a parse error.
     */
    private int pageNo = 1;
    /**
     * Filled by integer division of the server's total by the page size of 100.
     */
    private int totalPageNo; //总页数
    private BillDeliveryReturnDao billDeliveryReturnDao;
    private BillDeliveryReturnDtlDao billDeliveryReturnDtlDao;
    private String organTypeNo;
    private String shardingFlag;
    private int mZfPageNo = 1;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this object;
     * uploadReturnBill posts its HTTP calls through it so they are issued from that thread and not
     * from the worker.
     */
    private Handler handler = new Handler();
    private Dao<MobilePosUser, String> posUserDao;
    /**
     * Remembered status filter; the paging call passes it back in, so every page of one download
     * uses the same filter.
     */
    private String statusStr = "0";
    private SyncDataCallback syncDataCallback;
    private Dao<StoreBrandOrder, Integer> storeBrandOrderDao;

    public SyncDeliveryReturnData(Context context, SyncDataCallback syncDataCallback) {
        this.context = context;
        this.syncDataCallback = syncDataCallback;
        // May be null; the detail download then logs and sends nothing, and upload looks up the
        // user by a null shop number.
        shopNoFrom = PreferenceUtils.getPrefString(context, "shopNo", null);
        billDeliveryReturnDao = BillDeliveryReturnDao.getInstance(context);
        billDeliveryReturnDtlDao = BillDeliveryReturnDtlDao.getInstance(context);
        organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
        shardingFlag = PreferenceUtils.getPrefString(context.getApplicationContext(), "shardingFlag", "");
        posUserDao = DbManager.getInstance(context.getApplicationContext()).getDao(MobilePosUser.class);
        storeBrandOrderDao = DbManager.getInstance(context.getApplicationContext()).getDao(StoreBrandOrder.class);
    }

    /**
     * 下载退货列表
     */
    public void downLoadBillDeliverReturnList(String status) {
        // A null or empty status keeps the previous filter instead of clearing it.
        if (!TextUtils.isEmpty(status)) {
            statusStr = status;
        }
        RequestParams params = new RequestParams();
        params.put("shopNoFrom", shopNoFrom);
        params.put("pageNo", pageNo);
        // The page size must match the divisor of 100 used when the list handler works out the
        // page count.
        params.put("pageSize", 100);
        params.put("billStatusList", statusStr);
        // Without organTypeNo nothing is sent and the callback is never invoked; the problem only
        // appears in the log.
        if (TextUtils.isEmpty(organTypeNo)) {
            Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
        } else {
            params.put("organTypeNo", organTypeNo);
            params.put("shardingFlag", shardingFlag);
            AsyncHttpUtil.get(UrlConstants.getUrl(context,
                    "mobile_pos/return/findListByPage"), params, queryBillDeliverReturnJsonHttpHandler);
        }
    }

    /**
     * A single handler instance serves every page of the list download, so page state lives in the
     * outer fields and not here.
     */
    AsyncHttpUtil.JsonHttpHandler queryBillDeliverReturnJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
        public void start() {
        }

        @Override
        public void success(final JSONObject response) {
            try {
                // If the response has no "data" object, jsonObject is null and the next line
                // throws NullPointerException, which the catch below reports as a failure and
                // resets the page.
                final JSONObject jsonObject = response.optJSONObject("data");
                int total = jsonObject.optInt("total");
                final JSONArray array = jsonObject.getJSONArray("result");
                // Rows are stored on the worker while the paging logic below continues at once, so
                // the next page may be requested before this page has been written.
                ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                String data = array.optJSONObject(i).toString();
                                BillReturnListBean billDeliveryReturn = GsonImpl.get().toObject(array.optJSONObject(i).toString(), BillReturnListBean.class);
                                // Only bills with no local row for this bill number are inserted;
                                // a bill already stored keeps its local state and is not fetched
                                // again.
                                int size = billDeliveryReturnDao.getCountByBillNo(billDeliveryReturn.getBillNo());
                                if (size == 0) {
                                    billDeliveryReturn.setFromPc(true);//是否pc发出
                                    billDeliveryReturnDao.createOrUpdate(billDeliveryReturn);
                                    if (billDeliveryReturn.getSendOutTotalQty() > 0) {//有退的
                                        // Details are requested only for bills that actually sent
                                        // something out; a bill with zero quantity is stored as a
                                        // header alone.
                                        searchReturnDetail(billDeliveryReturn);
                                    }
                                }
                            }
                        }
                        // Success is reported once per page, even when the page held no rows.
                        syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_RETURN_LIST, null, context.getString(R.string.sync_Return_success));
                    }
                });

                // Example: total 250 gives 2; page 1 and page 2 both satisfy 2 >= pageNo and
                // request the next page, page 3 fails the test and resets, so pages 1 to 3 are
                // fetched. With total 0, 0 >= 1 fails and only page 1 is read.
                totalPageNo = total / 100;
                if (totalPageNo >= pageNo) {//返回数据多下次请求
                    pageNo++;
                    downLoadBillDeliverReturnList(statusStr);
                } else {
                    // Resetting here makes the next download start again from the first page.
                    pageNo = 1;
                }
                Logger.i(TAG, "集合", "----------------------");
            } catch (JSONException e) {
                e.printStackTrace();
                pageNo = 1;
                syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_RETURN_LIST, null, e.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
                pageNo = 1;
                syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_RETURN_LIST, null, e.toString());
            }

        }

        // With no network the bill stays stored without details; a later list download skips it
        // because the bill number then already exists locally.
        private void searchReturnDetail(BillReturnListBean returnBean){
            if (NetUtil.isNetworkAvailable(context)) {
                downBillDeliverDetailReturn(returnBean.getBillNo());
            }
        }

        @Override
        public void success(JSONArray response) {
        }

        public void finish() {}

        @Override
        public void fail(Throwable error) {
            // Only logs: pageNo keeps its value and the callback is not told, so the next download
            // resumes from the page that failed.
            Logger.i(TAG, "error", error.getMessage());
        }
    };

    /***
     * 下载退货单据明细
     */
    protected void downBillDeliverDetailReturn(String billNo) {
        // Each call sends one request per bill; responses come back through one shared handler,
        // which cannot tell which bill they belong to.
        Logger.i(TAG, "退残单详情", ">>>>>>>>>>>>>>>");
        Logger.i(TAG, "billNo", billNo);
        RequestParams params = new RequestParams();
        params.put("billNo", billNo);
        // Both shardingFlag and shopNoFrom are required; if either is empty the request is skipped
        // with only a log line and no callback.
        if (TextUtils.isEmpty(shardingFlag)) {
            Logger.e(TAG, context.getString(R.string.shardingFlagIsNull));
        } else {
            params.put("shardingFlag", shardingFlag);
            params.put("organTypeNo", organTypeNo);
            if (TextUtils.isEmpty(shopNoFrom)) {
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            } else {
                params.put("shopNoFrom", shopNoFrom);
                AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/return/findDeliveryReturnDtl"), params, queryBillDeliverDetailReturnJsonHttpHandler);
            }
        }
    }

    AsyncHttpUtil.JsonHttpHandler queryBillDeliverDetailReturnJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void success(JSONArray response) {
        }

        public void success(JSONObject response) {
            Logger.i(TAG, "response", response.toString());
            // A missing or empty "data" array saves nothing and invokes no callback.
            final JSONArray data = JsonUtil.getJSONArray(response, "data");
            if (data != null && data.length() > 0) {
                ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Auto-commit is switched off so the whole batch is committed
                            // together; a JSONException part way through rolls back the rows
                            // already written.
                            DbManager.setAutoCommit(billDeliveryReturnDtlDao.getRawDao(), false);
                            for (int i = 0; i < data.length(); i++) {
                                BillDeliveryReturnDtl billDeliveryReturnDtl = GsonImpl.get().toObject(data.get(i).toString(), BillDeliveryReturnDtl.class);
                                // Downloaded rows are locked for editing; detail status 4 is the
                                // value uploadReturnBill passes as the last filter when it
                                // collects rows to send.
                                billDeliveryReturnDtl.setEditable(false);
                                billDeliveryReturnDtl.setDetailstatus(4);
                                billDeliveryReturnDtlDao.createOrUpdate(billDeliveryReturnDtl);
                            }
                            DbManager.commit(billDeliveryReturnDtlDao.getRawDao(), null);
                            syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_RETURN_DETAIL, context.getString(R.string.sync_ReturnDetail_success));
                            Logger.i(TAG, "拉取退残单详情列表成功");
                        } catch (JSONException e) {
                            DbManager.rollBack(billDeliveryReturnDtlDao.getRawDao(), null);
                            // Failure is reported through SyncSuccess as well, differing only in
                            // the message text.
                            syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_RETURN_DETAIL, context.getString(R.string.sync_ReturnDetail_fail));
                            Logger.i(TAG, "拉取退残单详情列表失败");
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        public void start() {
        }

        public void finish() {
        }

        @Override
        public void fail(Throwable error) {
            // A network failure is reported the same way as a parse failure, through SyncSuccess
            // with the failure text.
            syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_RETURN_DETAIL, context.getString(R.string.sync_ReturnDetail_fail));
            Logger.i(TAG, "错误信息" + error.getMessage());
        }

    };

    public void uploadReturnBill() {
        // A null bill number makes the overload upload every pending bill instead of a single one.
        uploadReturnBill(null);
    }

    /**
     * The lock covers only queueing the Runnable; the database reads and request building happen
     * later on the worker, outside it.
     */
    public synchronized void uploadReturnBill(final String billNo) {
        if (NetUtil.isNetworkAvailable(context)) {
            ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                @Override
                public void run() {
                    List<BillReturnListBean> returnBeans;
                    if (TextUtils.isEmpty(billNo)) {
                        // Picks bills whose status is 1 and whose upload flag is still false, so
                        // bills already confirmed by the server are not sent again.
                        returnBeans = billDeliveryReturnDao.queryByStatusAndIsUpload(1, false);
                    } else {
                        returnBeans = billDeliveryReturnDao.queryByStatusAndIsUpload(billNo, 1, false);
                    }
                    if (!ListUtils.isEmpty(returnBeans)) {
                        MobilePosUser userInfo = null;
                        try {
                            // The first local user with this shop number supplies the operator
                            // name; a lookup error or a missing or blank name falls back to "-".
                            userInfo = posUserDao.queryBuilder().where().eq("shopNo", shopNoFrom).queryForFirst();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            Logger.e(TAG, "get userInfo from db error!");
                        }
                        String userName = "-";
                        if(userInfo != null && !TextUtils.isEmpty(userInfo.getUserName())){
                            userName = userInfo.getUserName();
                        }
                        // Re-read from preferences on each run, hiding the field of the same name,
                        // so a value changed after construction is still picked up.
                        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
                        final String assistantName = PreferenceUtils.getPrefString(context, "assistant_name", "");//获取前台的姓名
                        for (final BillReturnListBean returnBean : returnBeans) {
                            RequestParams params = new RequestParams();
                            params.put("operatorUser", userName);
                            // An empty shardingFlag returns from the whole Runnable, so the
                            // remaining bills in the list are not sent either.
                            if (TextUtils.isEmpty(shardingFlag)) {
                                Logger.e(TAG, context.getString(R.string.shardingFlagIsNull));
                                return;
                            } else {
                                params.put("shardingFlag", shardingFlag);
                                params.put("organTypeNo", organTypeNo);
                                // Only rows with status 1 and detail status 4 are sent; a bill
                                // with no such rows is skipped by the continue below and stays
                                // pending.
                                List<BillDeliveryReturnDtl> returnDtls = billDeliveryReturnDtlDao.queryByBillNoAndStatusAndDetailStatus(returnBean.getBillNo(), 1, 4);
                                if (!ListUtils.isEmpty(returnDtls)) {
                                    BillReturnCudParamsDto dto = new BillReturnCudParamsDto();
                                    dto.setBillNo(returnBean.getBillNo());
                                    dto.setBillType(returnBean.getBillType());
                                    dto.setStatus(returnBean.getStatus());
                                    dto.setRefBillNo(returnBean.getRefBillNo());
                                    dto.setRefBillType(returnBean.getRefBillType());
                                    dto.setOrderUnitNo(returnBean.getOrderUnitNo());
                                    dto.setOrderUnitName(returnBean.getOrderUnitName());
                                    dto.setOrderUnitNoFrom(returnBean.getOrderUnitNoFrom());
                                    dto.setOrderUnitNameFrom(returnBean.getOrderUnitNameFrom());
                                    dto.setGradeType(returnBean.getGradeType());
                                    dto.setStoreNo(returnBean.getStoreNo());
                                    dto.setStoreName(returnBean.getStoreName());
                                    dto.setShopNoFrom(returnBean.getShopNoFrom());
                                    dto.setShopNameFrom(returnBean.getShopNameFrom());
                                    dto.setStoreNoFrom(returnBean.getStoreNoFrom());
                                    dto.setStoreNameFrom(returnBean.getStoreNameFrom());
                                    dto.setSendOutDate(returnBean.getSendOutDate());
                                    dto.setTransportCompany(returnBean.getTransportCompany());
                                    dto.setTransportNo(returnBean.getTransportNo());
                                    dto.setLogisticsMode(returnBean.getLogisticsMode());
                                    // A bill with no merchandiser is sent with the assistant name
                                    // stored in preferences instead.
                                    if (TextUtils.isEmpty(returnBean.getMerchandiser())) {
                                        dto.setMerchandiser(assistantName);
                                    } else {
                                        dto.setMerchandiser(returnBean.getMerchandiser());
                                    }
                                    dto.setCreateUser(returnBean.getCreateUser());
                                    dto.setCreateTime(returnBean.getCreateTime());
                                    dto.setRemark(returnBean.getRemark());
                                    dto.setShardingFlag(returnBean.getShardingFlag());
                                    dto.setOrganTypeNo(returnBean.getOrganTypeNo());
                                    dto.setShipperNo(returnBean.getShipperNo());
                                    dto.setShipperTypeNo(returnBean.getShipperTypeNo());
                                    dto.setShipperTypeName(returnBean.getShipperTypeName());
                                    dto.setAccountType(returnBean.getAccountType());
                                    dto.setBackWarehouse(returnBean.getBackWarehouse());
                                    //云盘数据维护
                                    if (ShopUtil.IsOpenRfid(context) && RecordRfidDbManager.getInstance(context).queryNeedUploadData(returnBean.getBillNo()) > 0) {
                                        // The flag is 1 only when RFID is enabled and the record
                                        // store still has data waiting to upload for this bill;
                                        // otherwise 0.
                                        dto.setRfidFlag(1);
                                    } else {
                                        dto.setRfidFlag(0);
                                    }

                                    // A null suggestion flag is sent as 0, since the server always
                                    // receives a value.
                                    if (returnBean.getSuggestFlag() != null) {
                                        dto.setSuggestFlag(returnBean.getSuggestFlag());
                                    } else {
                                        dto.setSuggestFlag(0);
                                    }
                                    // Header and details travel as two JSON strings in form
                                    // fields, "returnDtoStr" and "returnDtlDtoStr".
                                    params.put("returnDtoStr", GsonImpl.get().toJson(dto));

                                    List<BillReturnDtlParamsDto> dtlDtos = new ArrayList<>();
                                    for (BillDeliveryReturnDtl dtl : returnDtls) {
                                        BillReturnDtlParamsDto dtlDto = new BillReturnDtlParamsDto();
                                        dtlDto.setBillNo(dtl.getBillNo());
                                        dtlDto.setSkuNo(dtl.getSkuNo());
                                        dtlDto.setItemNo(dtl.getItemNo());
                                        dtlDto.setItemCode(dtl.getItemCode());
                                        dtlDto.setItemName(dtl.getItemName());
                                        dtlDto.setColorNo(dtl.getColorNo());
                                        dtlDto.setColorName(dtl.getColorName());
                                        dtlDto.setSizeNo(dtl.getSizeNo());
                                        dtlDto.setSizeKind(dtl.getSizeKind());
                                        dtlDto.setBrandNo(dtl.getBrandNo());
                                        dtlDto.setBrandName(dtl.getBrandName());
                                        dtlDto.setCategoryNo(dtl.getCategoryNo());
                                        dtlDto.setSendOutQty(dtl.getSendOutQty());
                                        dtlDto.setBoxNo(dtl.getBoxNo());
                                        dtlDto.setOrderNo(dtl.getOrderNo());
                                        dtlDto.setRemark(dtl.getRemark());
                                        dtlDto.setReturnReason(dtl.getReturnReason());
                                        dtlDto.setCreateUser(dtl.getCreateUser());
                                        dtlDto.setCreateTime(dtl.getCreateTime());
                                        // The sharding flag comes from preferences for every row,
                                        // not from the stored detail.
                                        dtlDto.setShardingFlag(shardingFlag);
                                        dtlDto.setPlateCode(dtl.getPlateCode());
                                        dtlDtos.add(dtlDto);
                                    }
                                    params.put("returnDtlDtoStr", GsonImpl.get().toJson(dtlDtos));
                                } else {
                                    continue;
                                }

                                // Each bill gets its own UpLoadHandler holding that bill and the
                                // assistant name, so every response is matched to the bill it was
                                // sent for.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UpLoadHandler uploadHandler = new UpLoadHandler();
                                        uploadHandler.bean = returnBean;
                                        uploadHandler.assistantName = assistantName;
                                        AsyncHttpUtil.post(UrlConstants.getUrl(context, "mobile_pos/return/save_confirm"), params, uploadHandler);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Created once per uploaded bill; bean and assistantName must be set before the request is
     * posted, because both success and failure read them.
     */
    private class UpLoadHandler extends AsyncHttpUtil.JsonHttpHandler {
        public BillReturnListBean bean;
        public String assistantName;
        NetErrorMsgBean errorMsgBean = null;

        @Override
        public void start() {
        }

        @Override
        public void success(JSONObject response) {
            // The error code is read and discarded; the outcome is decided only by "data".
            JsonUtil.getInt(response, "errorCode");
            String error = JsonUtil.getString(response, "errorMessage");
            // For the locale MD5Util.isTW reports, the server message is converted with
            // JChineseConvertor before it is logged or shown.
            if (MD5Util.isTW(context)) {
                error = MD5Util.JChineseConvertor(error);
            }
            int data = JsonUtil.getInt(response, "data");

            // Only data == 1 counts as accepted: the bill is marked uploaded so later runs skip
            // it, the bill object is broadcast as "returnBroadcast" under BILL_NO, its RFID data
            // is confirmed, and callback code 13 reports success.
            if (data == 1) {
                Logger.i(TAG, "单明细确认==>同步成功");
                bean.setUpLoad(true);
                billDeliveryReturnDao.update(bean);
                Intent mIntent = new Intent("returnBroadcast");
                mIntent.putExtra("BILL_NO", bean);
                context.sendBroadcast(mIntent);
                makeRfidConfirm(bean.getBillNo());
                syncDataCallback.SyncResult(true, 13, bean.getBillNo(), context.getString(R.string.transfer_sure_detail_success));
            } else {
                // Any other value, including a missing "data", is stored as a network error for
                // this bill and reported as failure with the server message.
                saveErrorMsg(context.getString(R.string.ReturnUploadFail) + error);
                Logger.i(TAG, "单明细确认==>同步失败", error);
                syncDataCallback.SyncResult(false, 13, bean.getBillNo(), error);
            }
        }

        /**
         * Keeps one error record per bill number: the first failure inserts it with count 1 and
         * the same first and last message; each later failure replaces only the last message and
         * adds one, so after three failures the count is 3 and the first message still holds the
         * text from the first failure.
         */
        private void saveErrorMsg(String error) {
            errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext())
                    .getByBillNo(bean.getBillNo());
            long currentTime = System.currentTimeMillis();
            if (errorMsgBean == null) {
                errorMsgBean = new NetErrorMsgBean();
                errorMsgBean.setBillNo(bean.getBillNo());
                errorMsgBean.setMessageFirst(error);
                errorMsgBean.setMessageLast(error);
                errorMsgBean.setConnectCount(1);
                errorMsgBean.setCreateUser(assistantName);
                errorMsgBean.setCreateTime(currentTime);
                errorMsgBean.setModifiTime(currentTime);
                errorMsgBean.setModuleName(context.getString(R.string.ReturnGoods));
                NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);
            } else {
                errorMsgBean.setMessageLast(error);
                errorMsgBean.setModifiTime(currentTime);
                errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                errorMsgBean.setModifiUser(assistantName);
                NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
            }
        }

        @Override
        public void success(JSONArray response) {
        }

        public void finish() {
        }

        @Override
        public void fail(Throwable error) {
            // A transport failure is recorded in the same per-bill error record as a rejected
            // upload before the failure is reported.
            saveErrorMsg(context.getString(R.string.ReturnUploadFail) + error.getMessage());
            Logger.i(TAG, "error", error.getMessage());
            syncDataCallback.SyncResult(false, 13, bean.getBillNo(), error.getMessage());
        }
    }

    /**
     * 获取客残明细，按订货单位补入该退残单
     */
    public void getDefectiveData(BillReturnListBean bean) {
        // The request is filtered by shop and not by bill; the target bill rides along in the
        // handler so the returned rows can be attached to it.
        RequestParams params = new RequestParams();
        params.put("shopNoFrom", shopNoFrom);
        // With no sharding flag nothing is requested and the callback is not invoked.
        if (TextUtils.isEmpty(shardingFlag)) {
            Logger.e(TAG, context.getString(R.string.shardingFlagIsNull));
        } else {
            params.put("shardingFlag", shardingFlag);
            params.put("organTypeNo", organTypeNo);
            GetDefectiveHandler defectiveHandler = new GetDefectiveHandler();
            defectiveHandler.bean = bean;
            AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/return/findDefectiveDtl"), params, defectiveHandler);
        }
    }

    private class GetDefectiveHandler extends AsyncHttpUtil.JsonHttpHandler {
        public BillReturnListBean bean;

        @Override
        public void start() {
        }

        @Override
        public void finish() {
        }

        @Override
        public void success(JSONObject jsonObject) {
            final JSONArray data = JsonUtil.getJSONArray(jsonObject, "data");
            if (data != null && data.length() > 0) {
                try {
                    // Groups rows by order unit number. Example: rows for units A, A, B give {A: 2
                    // rows, B: 1 row} and a choice dialog; rows only for A are inserted straight
                    // away. HashMap order decides the order shown in the dialog.
                    HashMap<String, List<BillDeliveryReturnDtl>> dtlMap = new HashMap<>();
                    for (int i = 0; i < data.length(); i++) {
                        BillDeliveryReturnDtl billDeliveryReturnDtl = GsonImpl.get().toObject(data.get(i).toString(), BillDeliveryReturnDtl.class);
                        if (dtlMap != null) {
                            String orderUnitNo = billDeliveryReturnDtl.getOrderUnitNo();//订货单位编号
                            List<BillDeliveryReturnDtl> mapList = dtlMap.get(orderUnitNo);
                            if (mapList == null) {
                                mapList = new ArrayList<>();
                            }
                            mapList.add(billDeliveryReturnDtl);
                            dtlMap.put(orderUnitNo, mapList);
                        }
                    }
                    if (dtlMap != null && dtlMap.size() > 0) {
                        List<String> orderUnitNoList = new ArrayList<>();
                        Set<String> keySet = dtlMap.keySet();
                        for (String key : keySet) {
                            orderUnitNoList.add(key);
                        }
                        if (orderUnitNoList != null && orderUnitNoList.size() > 0) {
                            if (orderUnitNoList.size() == 1) {
                                List<BillDeliveryReturnDtl> dtlList = dtlMap.get(orderUnitNoList.get(0));
                                insertDtl(dtlList,bean);
                            } else {
                                String[] array = new String[orderUnitNoList.size()];
                                orderUnitNoList.toArray(array);
                                showDefectiveDialog(array, dtlMap,bean);
                            }
                        }
                    }
                } catch (JSONException e) {
                    DbManager.rollBack(billDeliveryReturnDtlDao.getRawDao(), null);
                    syncDataCallback.SyncResult(false,SyncDataCallback.SYNC_DEFECTIVE,null, context.getString(R.string.sync_Defective_fail));
                    Logger.i(TAG, "拉取客残销售单失败");
                    e.printStackTrace();
                }
            }else {
                // An empty or missing "data" is reported as failure, with the server error code
                // passed as a string in the third argument.
                int errorCode = JsonUtil.getInt(jsonObject, "errorCode");
                String errorMsg = JsonUtil.getString(jsonObject, "errorMessage");
                if (MD5Util.isTW(context)) {
                    errorMsg = MD5Util.JChineseConvertor(errorMsg);
                }
                syncDataCallback.SyncResult(false,SyncDataCallback.SYNC_DEFECTIVE,String.valueOf(errorCode), errorMsg);
            }
        }

        @Override
        public void success(JSONArray jsonArray) {
        }

        @Override
        public void fail(Throwable error) {
            syncDataCallback.SyncResult(false,SyncDataCallback.SYNC_DEFECTIVE,null, context.getString(R.string.sync_Defective_fail));
        }
    }

    private void showDefectiveDialog(String[] orderStr, HashMap<String, List<BillDeliveryReturnDtl>> dtlMap,final BillReturnListBean bean) {
        // Starts on the first entry, matching the checked index of 0 below, so pressing OK without
        // touching the list uses the first order unit.
        orderUnit = orderStr[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.showDefectiveDialog));
        builder.setSingleChoiceItems(orderStr, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only records the choice; rows are inserted when the positive button is pressed.
                orderUnit = orderStr[which];
            }
        });
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<BillDeliveryReturnDtl> dtlList = dtlMap.get(orderUnit);
                insertDtl(dtlList,bean);
            }
        });
        // Cancelling inserts nothing and reports nothing to the callback.
        builder.setNegativeButton(R.string.cannel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    private void insertDtl(List<BillDeliveryReturnDtl> dtlList, BillReturnListBean bean) {
        if(dtlList == null || dtlList.size()<1){
            syncDataCallback.SyncResult(false,SyncDataCallback.SYNC_DEFECTIVE,null,context.getString(R.string.notDetail));
        }
        DbManager.setAutoCommit(billDeliveryReturnDtlDao.getRawDao(), false);
        for (int i = 0; i < dtlList.size(); i++) {
            BillDeliveryReturnDtl billDeliveryReturnDtl = dtlList.get(i);
            // The first row decides the bill's order unit, and the same number and name are
            // written to both the to and the from fields before the bill is saved.
            if (i == 0) {
                bean.setOrderUnitNo(billDeliveryReturnDtl.getOrderUnitNo());
                bean.setOrderUnitName(billDeliveryReturnDtl.getOrderUnitName());
                bean.setOrderUnitNoFrom(billDeliveryReturnDtl.getOrderUnitNo());
                bean.setOrderUnitNameFrom(billDeliveryReturnDtl.getOrderUnitName());
                billDeliveryReturnDao.update(bean);
            }
            // Rows are moved onto this bill's number and given detail status 4, so
            // uploadReturnBill will send them with the bill.
            billDeliveryReturnDtl.setBillNo(bean.getBillNo());
            billDeliveryReturnDtl.setEditable(false);
            billDeliveryReturnDtl.setDetailstatus(4);
            billDeliveryReturnDtlDao.createOrUpdate(billDeliveryReturnDtl);
        }
        // All rows for the chosen unit are committed together and success is reported once.
        DbManager.commit(billDeliveryReturnDtlDao.getRawDao(), null);
        syncDataCallback.SyncResult(true,SyncDataCallback.SYNC_DEFECTIVE,null, context.getString(R.string.sync_Defective_success));
        Logger.i(TAG, "拉取客残销售单成功");
    }

    private AsyncHttpUtil.JsonHttpHandler checkStatusHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void start() {
        }

        @Override
        public void success(JSONArray jsonArray) {
        }

        @Override
        public void success(JSONObject jsonObject) {
            // The server's answer drives local deletion; an empty or missing "data" changes
            // nothing and invokes no callback.
            final JSONArray data = JsonUtil.getJSONArray(jsonObject, "data");
            ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
                @Override
                public void run() {
                    if (data != null && data.length() > 0) {
                        DbManager.setAutoCommit(billDeliveryReturnDao.getRawDao(), false);
                        for (int i = 0; i < data.length(); i++) {
                            String billNo = data.optJSONObject(i).optString("billNo");
                            // Only entries with status 99 are acted on: the local bill found by
                            // queryZdByBillNo is deleted with all its detail rows, and numbers
                            // with no local match are ignored.
                            if(data.optJSONObject(i).optInt("status") == 99){
                                BillReturnListBean bean = billDeliveryReturnDao.queryZdByBillNo(billNo);
                                if (bean != null) {
                                    billDeliveryReturnDao.delete(bean);
                                    billDeliveryReturnDtlDao.deleteDetailDtl(bean.getBillNo());
                                }
                            }
                        }
                        // Commits all deletions in one batch before reporting the check as done.
                        DbManager.commit(billDeliveryReturnDao.getRawDao(), null);
                        syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CHECK_STATUS, null, context.getString(R.string.CheckReturn));
                    }
                }
            });
        }

        @Override
        public void fail(Throwable error) {

        }

        @Override
        public void finish() {

        }
    };

    public void checkStatusListByBillNo(){
        // Sends the string from getAllZdBill as "billNos"; when it is empty no request is made,
        // and a missing sharding flag is only logged.
        RequestParams params = new RequestParams();
        if (TextUtils.isEmpty(shardingFlag)) {
            Logger.e(TAG, context.getString(R.string.shardingFlagIsNull));
        } else {
            params.put("shardingFlag", shardingFlag);
            String billNoStr = billDeliveryReturnDao.getAllZdBill();
            if(!TextUtils.isEmpty(billNoStr)){
                params.put("billNos", billNoStr);
                AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/return/findStatusListByBillNo"), params, checkStatusHandler);
            }
        }
    }


    /**
     * 开启RFID时，在后台确认单据的RFID数据
     */
    private void makeRfidConfirm(final String billNo){
        // Runs only when RFID is enabled; the two confirmations come first, and the record data is
        // uploaded again only after both have run for this bill.
        if(ShopUtil.IsOpenRfid(context)) {
            ThreadUtils.getInstance().execuse(new Task(context) {
                @Override
                public void doInBackground() {
                    ReturnGoodsRfidDbManager.getInstance(context).makeDtoToConfirm(billNo);
                    RecordRfidDbManager.getInstance(context).makeDtoToConfirm(billNo);
                    //确认后再次上传云盘数据
                    SyncManager.getInstance(context).syncRfidRecordData(billNo);
                }

                @Override
                public void doInUI(Object o, Integer integer) {

                }
            });
        }
    }
}
