/*
 * Keeps stock-count bills in the local ORMLite database in step with the server, in both
 * directions. sync() schedules the upload of confirmed bills on a worker and at once starts the
 * paged download. Pending bills are inserted page by page, then bills in the excluded status are
 * deleted page by page, and the SyncDataCallback reports success only after the last excluded
 * page. uploadData, reloadData and reloadInventoryData each build a batch of detail rows on a
 * worker, post the editInvOrder request through the instance's Handler, and give the bill and the
 * sent row ids to a listener. The listener marks those rows uploaded, moves the bill's confirmFlag
 * on, broadcasts, and after a full batch calls the matching upload method again for the next one.
 * Page counters, the two DAOs and the Handler are shared instance state.
 */
package com.mibedor.bellepos.util.synchttps;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.PagingDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.InventoryDao;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncInventoryDataHttps {

    private final static String TAG = SyncInventoryDataHttps.class
            .getSimpleName();

    /**
     * Raw DAO for bill headers, so every query result is cast to BillCheckstkDto; the listeners
     * update the bill's confirmFlag through it.
     */
    private Dao orderDao;// 单头 BillCheckstkDtoDao
    /**
     * Raw DAO for detail rows; the upload listeners use it to set isUpload to 1 on each row id
     * they sent.
     */
    private Dao billDao;// 单身 BillCheckstkDtlDtoDao

    /**
     * 1-based page of pending bills requested next; the response listener increments it, and
     * nothing in this class sets it back to 1, so a later downloadData on the same instance starts
     * from the page where the last run stopped.
     */
    private int pageNo = 1;
    /**
     * Server total divided by the page size of 100, used by the pending-list listener as the last
     * page number it may still step past.
     */
    private int orderTotal = 0;
    private Context context;
    private SyncDataCallback syncDataCallback;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction has to happen on a thread with a Looper; the upload methods post their HTTP
     * calls to that thread.
     */
    private Handler handler = new Handler();
    /**
     * Largest number of not-yet-uploaded detail rows sent in one request; re-check bills are not
     * capped by it, and the listeners compare the sent count with it to decide whether another
     * batch is needed.
     */
    private final static int LOAD_SIZE = 400;

    /**
     * Same page bookkeeping as orderTotal and pageNo, kept separately for the excluded-status list
     * so the two downloads do not disturb each other's counters.
     */
    private int mZfOrderTotal = 0;
    private int mZfPageNo = 1;

    /**
     * Looks up both DAOs once from the DbManager singleton; the callback receives every success
     * and failure that the sync, upload and listener code reports.
     */
    public SyncInventoryDataHttps(Context context,
                                  SyncDataCallback syncDataCallback) {
        super();
        this.context = context;
        orderDao = DbManager.getInstance(context).getDao(
                BillCheckstkDto.class);

        billDao = DbManager.getInstance(context).getDao(
                BillCheckstkDtlDto.class);
        this.syncDataCallback = syncDataCallback;
    }

    /**
     * uploadData returns at once because its work runs on the ThreadUtils executor, so the
     * download starts without waiting for the upload to finish and the two run side by side.
     */
    public void sync() {

        // 上传数据
        uploadData(null);

        // 下载数据
        downloadData();

    }

    /**
     * 下载盘点详情数据
     */
    public void downloadData() {
        // Without a network no request is made and the chain ends with a single failure callback
        // carrying the no-network message.
        if (NetUtil.isNetworkAvailable(context)) {

            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("pageNo", pageNo);
            // This page size of 100 must match the divisor the listener uses when it turns the
            // server's total into a page count.
            parameters.put("pageSize", 100);
            parameters.put("status", BillCheckstkDto.STATUS_NO);
            parameters
                    .put("checkMode", BillCheckstkDto.CHECK_MODE_MACHINE);
            // An empty shop number or organization type is only logged; the request is still sent
            // with the empty string.
            String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
            if (TextUtils.isEmpty(shopNo)){
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            parameters.put("shopNo", shopNo);
            parameters.put("storeNo", PreferenceUtils.getPrefString(context, "storeNo", ""));
            //组织类型
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)){
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            parameters.put("organTypeNo", organTypeNo);

            // The response arrives in getOrderListHandler, which stores the page, then calls this
            // method again for the next page or moves on to downloadZFData.
            HttpEngine.getInstance(context).getInvOrderList(parameters, getOrderListHandler);
        } else {
            // Reaching this branch in a later page also ends the chain, so the excluded-status
            // pass and the final success callback do not happen.
            syncDataCallback.SyncResult(false, 0, null, context.getString(R.string.noNetwork));
        }

    }

    /**
     * Second stage of the download: asks for bills in the excluded status with the same shop,
     * store and organization filters, page by page, so that local copies of those bills can be
     * removed.
     */
    private void downloadZFData() {
        if (NetUtil.isNetworkAvailable(context)) {

            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("pageNo", mZfPageNo);
            parameters.put("pageSize", 100);
            parameters.put("status", BillCheckstkDto.STATUS_EXCLUDE);//废单和审核不通过
            parameters
                    .put("checkMode", BillCheckstkDto.CHECK_MODE_MACHINE);
            String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
            if (TextUtils.isEmpty(shopNo)){
                Logger.e(TAG, context.getString(R.string.shopNoisNull));
            }
            parameters.put("shopNo", shopNo);
            parameters.put("storeNo", PreferenceUtils.getPrefString(context, "storeNo", ""));
            //组织类型
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (TextUtils.isEmpty(organTypeNo)){
                Logger.e(TAG, context.getString(R.string.organTypeNoIsNull));
            }
            parameters.put("organTypeNo", organTypeNo);

            // Answered by getZFOrderListHandler, which deletes matching local bills and either
            // recurses with the next page or sends the final success callback.
            HttpEngine.getInstance(context).getInvOrderList(parameters, getZFOrderListHandler);
        } else {
            syncDataCallback.SyncResult(false, 0, null, context.getString(R.string.noNetwork));
        }

    }

    /**
     * 同步待盘点数据
     */
    private HttpListener getOrderListHandler = new HttpListener<JSONObject>() {

        // A failed page stops the whole download chain here; neither later pages nor the
        // excluded-status stage are requested.
        @Override
        public void fail(String error) {

            Logger.e(TAG, "同步盘点单列表失败" + error);
            syncDataCallback.SyncResult(false, 0, null, context.getString(R.string.syncInventoryListFail) + error);

        }

        @Override
        public void success(final JSONObject response) {
            Logger.i(TAG, response.toString());

            // The parsing and the database writes are moved onto the executor, off the thread that
            // delivered the response.
            ThreadUtils.getInstance().excute(new Runnable() {

                @Override
                public void run() {

                    List<BillCheckstkDto> billCheckstkDtos = null;
                    ResultVo<PagingDto<BillCheckstkDto>> rspVo = new ResultVo<PagingDto<BillCheckstkDto>>();

                    Gson gson = new Gson();
                    // The JSON is parsed again by Gson into a typed ResultVo; when data is
                    // missing, p is null and the list stays null, so no rows are touched.
                    rspVo = gson.fromJson(response.toString(),
                            new TypeToken<ResultVo<PagingDto<BillCheckstkDto>>>() {
                            }.getType());
                    PagingDto<BillCheckstkDto> p = rspVo.getData();
                    if (p != null) {
                        billCheckstkDtos = p.getList();

                        // Integer division of the server total by the page size: a total of 250
                        // gives 2, so pages 1, 2 and 3 are fetched (page 3 holds rows 201 to 250)
                        // before the loop stops. When p is null the previous value is kept, which
                        // on a first call is 0 and ends paging after page 1.
                        orderTotal = p.getTotal() / 100;
                    }

                    if (billCheckstkDtos != null && billCheckstkDtos.size() > 0) {
                        for (BillCheckstkDto billCheckstkDto : billCheckstkDtos) {

                            BillCheckstkDto entity = null;
                            // A lookup failure is only printed and leaves entity null, which sends
                            // that bill down the insert path below.
                            try {
                                entity = (BillCheckstkDto) orderDao
                                        .queryBuilder().where()
                                        .eq("billNo", billCheckstkDto.getBillNo())
                                        .queryForFirst();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            // Each new bill is written in its own transaction, so a failure rolls
                            // back only that bill and the loop goes on with the rest of the page.
                            if (entity == null) {
                                DbManager.setAutoCommit(orderDao, false);
                                try {
                                    // A freshly downloaded bill starts with a counted total of 0
                                    // before it is stored.
                                    billCheckstkDto.setRealTotalQtys(0);
                                    orderDao.createIfNotExists(billCheckstkDto);
                                    DbManager.commit(orderDao, null);
                                } catch (SQLException e) {
                                    Logger.e("写入盘点单数据到数据库失败");
                                    DbManager.rollBack(orderDao, null);
                                    // The failure is reported through the callback, but paging
                                    // still continues afterwards, so the same run can later report
                                    // success as well.
                                    syncDataCallback.SyncResult(false, 0, null,
                                            "待盘点单写入数据库失败:billNo="
                                                    + billCheckstkDto.getBillNo());
                                    e.printStackTrace();
                                }
                            } else {
                                // 本地单据缺少品牌时用线上品牌补全
                                String brandOnline = billCheckstkDto.getBrandNo();
                                // Only a local bill with no brand is changed, and only when the
                                // server supplies one; a local brand is never overwritten, and all
                                // other fields of an existing bill are left as they are.
                                if (brandOnline != null && entity.getBrandNo() == null) {
                                    try {
                                        entity.setBrandNo(brandOnline);
                                        entity.setBrandName(billCheckstkDto
                                                .getBrandName());
                                        orderDao.update(entity);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }

                    // Requests the next page while pageNo has not passed orderTotal: with
                    // orderTotal 2 this runs for pageNo 1 and 2, and at 3 the else branch runs.
                    // The recursive call runs on this executor thread, and its response comes back
                    // through this same listener.
                    if (orderTotal >= pageNo) {
                        pageNo++;
                        downloadData();
                    } else {

                        try {
                            // Waits half a second on the worker before the excluded-status stage
                            // starts; an interruption is only printed and the stage still starts.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        downloadZFData();
                    }
                }
            });

        }

    };


    /**
     * Handles one page of excluded-status bills by deleting any local bill with the same bill
     * number, then continues paging or finishes the whole download.
     */
    private HttpListener getZFOrderListHandler = new HttpListener<JSONObject>() {

        @Override
        public void fail(String error) {
            // As in the pending-list listener, a failed page ends the chain without the final
            // success callback.
            Logger.e(TAG, "同步盘点单列表失败" + error);
            syncDataCallback.SyncResult(false, 0, null, "同步待盘点单列表失败:"+error);
        }

        @Override
        public void success(final JSONObject json) {


            ThreadUtils.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    List<BillCheckstkDto> billCheckstkDtos = null;
                    ResultVo<PagingDto<BillCheckstkDto>> rspVo = new ResultVo<PagingDto<BillCheckstkDto>>();

                    Gson gson = new Gson();
                    rspVo = gson.fromJson(json.toString(),
                            new TypeToken<ResultVo<PagingDto<BillCheckstkDto>>>() {
                            }.getType());
                    PagingDto<BillCheckstkDto> p = rspVo.getData();
                    if (p != null) {
                        billCheckstkDtos = p.getList();

                        // Same page arithmetic as orderTotal: a total of 130 gives 1, so pages 1
                        // and 2 are requested.
                        mZfOrderTotal = p.getTotal() / 100;
                    }

                    if (billCheckstkDtos != null && billCheckstkDtos.size() > 0) {
                        // All deletes of one page share a single transaction, unlike the per-bill
                        // inserts of the pending list.
                        DbManager.setAutoCommit(orderDao, false);
                        try {
                            for (BillCheckstkDto billCheckstkDto : billCheckstkDtos) {

                                //根据单号查询本地待盘点单
                                BillCheckstkDto entity = null;
                                // A failed lookup leaves entity null, so that bill is skipped
                                // rather than aborting the page.
                                try {
                                    entity = (BillCheckstkDto) orderDao
                                            .queryBuilder().where()
                                            .eq("billNo", billCheckstkDto.getBillNo())
                                            .queryForFirst();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                                // Only bills already stored locally are deleted; server bills
                                // unknown to the device are ignored.
                                if (entity != null) {
                                    //说明待盘点单已经被作废了 查询list接口显示废单的状况
                                    Logger.d(TAG, "待盘点列表：" + entity.getBillNo() + " 是作废单");
                                    // Deletes by bill number rather than by entity, so every local
                                    // header row with that number goes, not just the first one the
                                    // lookup returned.
                                    DeleteBuilder<BillCheckstkDto, String> deleteBuilder = orderDao.deleteBuilder();
                                    deleteBuilder.where()
                                            .eq("billNo", entity.getBillNo());
                                    deleteBuilder.delete();


                                }


                            }
                            DbManager.commit(orderDao, null);
                        } catch (SQLException e) {
                            // A delete failure rolls back the whole page and reports failure, yet
                            // paging below still goes on and the final success callback can still
                            // follow.
                            e.printStackTrace();
                            DbManager.rollBack(orderDao, null);
                            syncDataCallback.SyncResult(false, 0, null, "待盘点单列表过滤作废单写入数据库失败");
                        }
                    }

                    // Requests the next excluded page while the counter has not passed
                    // mZfOrderTotal; otherwise the download is complete.
                    if (mZfOrderTotal >= mZfPageNo) {
                        mZfPageNo++;
                        downloadZFData();
                    } else {

                        try {
                            // Waits two seconds on the worker before reporting the end of the
                            // download; an interruption is only printed.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The only success callback of the download chain, reached after the last
                        // excluded page has been handled.
                        syncDataCallback.SyncResult(true, 0, null, "同步待盘点单结束");

                    }
                }
            });



        }
    };

    /**
     * 上传数量 通过billId
     *
     * @param id
     */
    public void uploadData(final String id) {

        // All querying and JSON building run on the executor; only the HTTP call is posted back to
        // the Handler's thread.
        ThreadUtils.getInstance().excute(new Runnable() {

            @Override
            public void run() {
                try {

                    // Selects bills whose confirmFlag is CONFIRM_YES or CONFIRM_YES_LOADING, so
                    // bills that have already sent some batches are picked up again for the next
                    // one.
                    Where<BillCheckstkDto, String> plus = orderDao.queryBuilder().where();
                    plus.eq("confirmFlag", BillCheckstkDto.CONFIRM_YES);
                    plus.or().eq("confirmFlag", BillCheckstkDto.CONFIRM_YES_LOADING);

                    List<BillCheckstkDto> DtoList = null;
                    // With an id, the query is narrowed to that one bill (used by the listeners to
                    // fetch the next batch); with null or empty, every matching bill is processed,
                    // each with its own request.
                    if (!TextUtils.isEmpty(id)) {
                        DtoList = plus.and().eq("id", id).query();
                    } else {

                        DtoList = plus.query();
                    }
                    // An empty result sends no callback at all.
                    if (DtoList != null && DtoList.size() > 0) {


                        //组织类型
                        String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
                        for (final BillCheckstkDto billCheckstkDto : DtoList) {

                            // A bill whose detail list is null or empty is skipped with no request
                            // and no flag change.
                            List<BillCheckstkDtlDto> dtlList = InventoryDao
                                    .getInstance(context)
                                    .getCheckDetailList(billCheckstkDto);
                            if (dtlList != null && dtlList.size() > 0) {

                                int checkAgainId = billCheckstkDto.getCheckAgain();
                                // A re-check bill (checkAgain 1, 2 or 3) sends every detail row in
                                // one request, whatever its isUpload value and without the
                                // LOAD_SIZE cap.
                                boolean isCheckAgain = isCheckAgain(checkAgainId);

                                JSONArray jsonArray = new JSONArray();
                                int count = 0;

                                try {
                                    List<String> billArray = new ArrayList<String>();
                                    for (int i = 0; i < dtlList.size(); i++) {

                                        JSONObject jsonObject = new JSONObject();
                                        BillCheckstkDtlDto dto = dtlList.get(i);

                                        // A null isUpload is treated as 0, so such rows count as
                                        // not yet uploaded; the change is made on the in-memory
                                        // row only and is not written back here.
                                        if (dto.getIsUpload() == null)
                                            dto.setIsUpload(0);
                                        int isUpload = dto.getIsUpload();
                                        // Each sent row is copied field by field into a JSON
                                        // object, and its id is kept so the listener can mark
                                        // exactly these rows uploaded after a successful reply.
                                        if (isCheckAgain || isUpload == 0) {
                                            jsonObject.put("billNo", dto
                                                    .getBillCheckstkDto()
                                                    .getBillNo());
                                            jsonObject.put("itemNo", dto.getItemNo());
                                            jsonObject.put("itemName", dto.getItemName());
                                            jsonObject.put("sizeNo", dto.getSizeNo());
                                            jsonObject.put("realQty", dto.getRealQty());
                                            jsonObject.put("itemCode", dto.getItemCode());
                                            jsonObject.put("locationNo",
                                                    dto.getLocationNo());
                                            jsonObject.put("groupNo", dto.getGroupNo());
                                            jsonObject.put("terminalNo", dto.getTerminalNo());
                                            jsonObject.put("merchandiser", dto.getMerchandiser());
                                            jsonObject.put("colorNo", dto.getColorNo());
                                            jsonObject.put("colorName", dto.getColorName());
                                            jsonObject.put("brandNo", dto.getBrandNo());
                                            jsonObject.put("brandName", dto.getBrandName());
                                            jsonObject.put("sizeKind", dto.getSizeKind());
                                            jsonObject.put("categoryNo", dto.getCategoryNo());
                                            //盘点顺序 组织类型
                                            jsonObject.put("organTypeNo", organTypeNo);
                                            jsonObject.put("id", dto.getId());
                                            jsonObject.put("skuNo", dto.getSkuNo());
                                            //盘点顺序 单位
                                            jsonObject.put("orderUnitName", dto.getOrderUnitName());
                                            jsonObject.put("orderUnitNo", dto.getOrderUnitNo());
                                            //盘点顺序 唯一码
                                            jsonObject.put("plateCode", dto.getPlateCode());

                                            jsonArray.put(jsonObject);
                                            billArray.add(dto.getId());
                                            count++;
                                        }
                                        // Checked after every row, so a normal bill's batch holds
                                        // at most 400 rows: with 950 unsent rows, runs send 400,
                                        // 400 and then 150, and the last batch, being smaller than
                                        // LOAD_SIZE, finishes the bill.
                                        if (!isCheckAgain && count >= LOAD_SIZE) {
                                            break;

                                        }

                                    }

                                    // A normal bill with nothing left to send is finished locally
                                    // without a request: with exactly 800 rows, two full batches
                                    // are sent and the third run lands here, setting
                                    // CONFIRM_YES_UPLOAD and broadcasting.
                                    if (!isCheckAgain && (null != billArray && billArray.size() <= 0)) {

                                        billCheckstkDto
                                                .setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);

                                        orderDao.update(billCheckstkDto);

                                        // Receivers of the "sendBroadcast" action get the whole
                                        // bill object under the key BILL_NO.
                                        Intent mIntent = new Intent("sendBroadcast");
                                        mIntent.putExtra("BILL_NO", billCheckstkDto);
                                        // 发送特定action的广播
                                        context.sendBroadcast(mIntent);

                                    } else {
                                        // merchandiser and operatorUser both carry the stored
                                        // assistant name, and operatorUserNo the stored assistant
                                        // number.
                                        final HashMap<String, Object> parameters = new HashMap<String, Object>();
                                        parameters.put("billNo", billCheckstkDto.getBillNo());
                                        parameters.put("merchandiser", PreferenceUtils.getPrefString(
                                                context, "assistant_name", ""));
                                        parameters.put("operatorUser", PreferenceUtils.getPrefString(
                                                context, "assistant_name", ""));
                                        parameters.put("checkAgain", billCheckstkDto.getCheckAgain());
                                        parameters.put("organTypeNo", organTypeNo);
                                        // rfidFlag is 1 when RecordRfidDbManager holds any RFID
                                        // record for this bill number, otherwise 0.
                                        boolean flag = RecordRfidDbManager.getInstance(context).queryBillHaveRfidData(billCheckstkDto.getBillNo()) > 0;//单据是否有rfid
                                        if (flag) {
                                            parameters.put("rfidFlag", 1);
                                        }else {
                                            parameters.put("rfidFlag", 0);
                                        }
                                        // strLstCheckAgain is filled from InventoryDao's distinct
                                        // re-check keys for the bill's details, separate from the
                                        // per-row JSON array.
                                        parameters.put("operatorUserNo", PreferenceUtils.getPrefString(
                                                context, "assistant_no", ""));
                                        // 明细中去重后的复盘标识
                                        parameters
                                                .put("strLstCheckAgain",
                                                        InventoryDao.getInstance(context)
                                                                .getDistinctCheckAgainKeys(billCheckstkDto));

                                        // The detail rows go to the server as one JSON array
                                        // string inside the parameter map, not as nested objects.
                                        parameters.put("strLstBillCheckstkDtlParamsDto",
                                                jsonArray.toString());
                                        // Final copies let the posted Runnable hand this batch's
                                        // bill, row ids and re-check state to the listener after
                                        // the loop has moved on.
                                        final List<String> array = billArray;
                                        final boolean finalIsCheckAgain = isCheckAgain;
                                        final BillCheckstkDto finalEntity = billCheckstkDto;
                                        // The request is made on the Handler's thread; its reply
                                        // goes to a fresh UpLoadHandler whose isReload stays
                                        // false, so a full batch leads back into uploadData.
                                        handler.post(new Runnable() {

                                            @Override
                                            public void run() {

                                                UpLoadHandler upLoadHandler = new UpLoadHandler();
                                                upLoadHandler.billCheckstkDto = finalEntity;
                                                upLoadHandler.billArray = array;
                                                upLoadHandler.isCheckAgain = finalIsCheckAgain;
                                                HttpEngine.getInstance(context)
                                                        .editInvOrder(parameters, upLoadHandler);

                                            }
                                        });
                                    }

                                } catch (JSONException e) {
                                    // A JSON error affects only the current bill; the loop goes on
                                    // with the next bill in the list.
                                    Logger.e(TAG, "json组装出错");
                                    syncDataCallback.SyncResult(false, 0, null, "json error");
                                    e.printStackTrace();
                                }
                            }

                        }
                    }

                } catch (SQLException e) {
                    // A query failure ends the whole upload run and is reported once as "sql
                    // error".
                    Logger.e(TAG, "查询本地已确认盘点数据失败：" + e.getMessage());
                    syncDataCallback.SyncResult(false, 0, null, "sql error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-sends the details of one bill marked CONFIRM_YES_RELOAD, matched by bill number; null or
     * empty input does nothing. The listener calls it again per batch until the bill's flag leaves
     * CONFIRM_YES_RELOAD, after which the query finds nothing and the chain stops.
     */
    public void reloadData(final String id) {

        if (!TextUtils.isEmpty(id)) {

            ThreadUtils.getInstance().excute(new Runnable() {

                @Override
                public void run() {
                    try {

                        // The id argument is compared with billNo, not with the row id that
                        // uploadData uses.
                        QueryBuilder<BillCheckstkDto, String> qb = orderDao.queryBuilder();

                        qb.where().eq("confirmFlag", BillCheckstkDto.CONFIRM_YES_RELOAD)
                                .and().eq("billNo", id);

                        BillCheckstkDto billCheckstkDto = qb.queryForFirst();

                        if (billCheckstkDto != null) {
                            //组织类型
                            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
                            // Uses getCheckDetailIDList instead of the getCheckDetailList used by
                            // uploadData; the result is used without a null check.
                            List<BillCheckstkDtlDto> dtlList = InventoryDao
                                    .getInstance(context)
                                    .getCheckDetailIDList(billCheckstkDto);

                            int checkAgainId = billCheckstkDto.getCheckAgain();
                            boolean isCheckAgain = isCheckAgain(checkAgainId);

                            JSONArray jsonArray = new JSONArray();
                            int count = 0;

                            try {
                                List<String> billArray = new ArrayList<String>();
                                for (int i = 0; i < dtlList.size(); i++) {
                                    JSONObject jsonObject = new JSONObject();
                                    BillCheckstkDtlDto dto = dtlList.get(i);

                                    // Only an isUpload of exactly 1 counts as uploaded; null or
                                    // any other value is sent again.
                                    boolean isUpload = (dto.getIsUpload() != null && dto
                                            .getIsUpload() == 1);

                                    if (isCheckAgain || !isUpload) {
                                        jsonObject.put("billNo", dto.getBillCheckstkDto()
                                                .getBillNo());
                                        jsonObject.put("itemNo", dto.getItemNo());
                                        jsonObject.put("itemName", dto.getItemName());
                                        jsonObject.put("sizeNo", dto.getSizeNo());
                                        jsonObject.put("realQty", dto.getRealQty());
                                        jsonObject.put("itemCode", dto.getItemCode());
                                        jsonObject.put("locationNo", dto.getLocationNo());
                                        jsonObject.put("groupNo", dto.getGroupNo());
                                        jsonObject.put("terminalNo", dto.getTerminalNo());
                                        jsonObject.put("merchandiser", dto.getMerchandiser());
                                        jsonObject.put("colorNo", dto.getColorNo());
                                        jsonObject.put("colorName", dto.getColorName());
                                        jsonObject.put("brandNo", dto.getBrandNo());
                                        jsonObject.put("brandName", dto.getBrandName());
                                        jsonObject.put("sizeKind", dto.getSizeKind());
                                        jsonObject.put("categoryNo", dto.getCategoryNo());
                                        //盘点顺序 组织类型
                                        jsonObject.put("organTypeNo", organTypeNo);
                                        jsonObject.put("id", dto.getId());
                                        jsonObject.put("skuNo", dto.getSkuNo());
                                        //盘点顺序 单位
                                        jsonObject.put("orderUnitName", dto.getOrderUnitName());
                                        jsonObject.put("orderUnitNo", dto.getOrderUnitNo());
                                        //盘点顺序 唯一码
                                        jsonObject.put("plateCode", dto.getPlateCode());

                                        jsonArray.put(jsonObject);
                                        billArray.add(dto.getId());
                                        count++;
                                    }
                                    // Same 400-row cap as uploadData for bills that are not
                                    // re-checks.
                                    if (!isCheckAgain && count >= LOAD_SIZE) {
                                        break;

                                    }

                                }

                                // With nothing left, the bill is set to CONFIRM_YES_UPLOAD and
                                // reloadData is called once more; that call's query needs
                                // CONFIRM_YES_RELOAD, so it finds no bill and ends without a
                                // request.
                                if (!isCheckAgain && (null != billArray && billArray.size() <= 0)) {

                                    billCheckstkDto.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);

                                    orderDao.update(billCheckstkDto);
                                    reloadData(billCheckstkDto.getBillNo());
                                    // The third argument here is the fixed text "isFromThread"
                                    // instead of the bill key the listeners pass.
                                    syncDataCallback.SyncResult(true, 0, "isFromThread",
                                            "没有未上传明细:billNo=" + billCheckstkDto.getBillNo());

                                } else {
                                    final HashMap<String, Object> parameters = new HashMap<String, Object>();
                                    parameters.put("billNo", billCheckstkDto.getBillNo());
                                    parameters.put("merchandiser", PreferenceUtils.getPrefString(
                                            context, "assistant_name", ""));
                                    parameters.put("operatorUser", PreferenceUtils.getPrefString(
                                            context, "assistant_name", ""));
                                    parameters.put("checkAgain", billCheckstkDto.getCheckAgain());
                                    parameters.put("organTypeNo", organTypeNo);
                                    boolean isRfid = RecordRfidDbManager.getInstance(context).queryBillHaveRfidData(billCheckstkDto.getBillNo()) > 0;//单据是否有rfid
                                    if (isRfid) {
                                        parameters.put("rfidFlag", 1);
                                    }else {
                                        parameters.put("rfidFlag", 0);
                                    }
                                    parameters.put("operatorUserNo", PreferenceUtils.getPrefString(
                                            context, "assistant_no", ""));
                                    parameters
                                            .put("strLstCheckAgain",
                                                    InventoryDao.getInstance(context)
                                                            .getDistinctCheckAgainKeys(billCheckstkDto));

                                    parameters.put("strLstBillCheckstkDtlParamsDto",
                                            jsonArray.toString());
                                    final List<String> array = billArray;

                                    final boolean finalIsCheckAgain = isCheckAgain;
                                    final BillCheckstkDto dto = billCheckstkDto;

                                    // The request goes through UpLoadHandler with isReload set, so
                                    // a full batch leads back into reloadData instead of
                                    // uploadData.
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            UpLoadHandler upLoadHandler = new UpLoadHandler();
                                            upLoadHandler.billCheckstkDto = dto;
                                            upLoadHandler.billArray = array;
                                            upLoadHandler.isCheckAgain = finalIsCheckAgain;

                                            upLoadHandler.isReload = true;

                                            HttpEngine.getInstance(context).editInvOrder(parameters,
                                                    upLoadHandler);

                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                Logger.e(TAG, "json组装出错");
                                syncDataCallback.SyncResult(false, 0, null, "json error");
                                e.printStackTrace();
                            }

                        }

                    } catch (SQLException e) {
                        Logger.e(TAG, "查询本地重传盘点数据失败：" + e.getMessage());
                        syncDataCallback.SyncResult(false, 0, null, "sql error");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * True for checkAgain 1, 2 and 3 and false for every other value, including 0 and negatives;
     * the upload code uses it to send all rows in one uncapped batch.
     */
    public static boolean isCheckAgain(int checkAgainId) {

        return checkAgainId == 1 ||
                checkAgainId == 2 ||
                checkAgainId == 3;

    }

    /**
     * Re-sends the details of one bill by bill number, for bills flagged CONFIRM_YES or
     * CONFIRM_YES_LOADING, and uses reloadInventoryHandler so that RFID confirmation is part of
     * the final step. Null or empty input does nothing.
     */
    public void reloadInventoryData(final String id) {


        if (!TextUtils.isEmpty(id)) {

            ThreadUtils.getInstance().excute(new Runnable() {

                @Override
                public void run() {
                    try {

                        QueryBuilder<BillCheckstkDto, String> qb = orderDao.queryBuilder();

                        // Matches the same two flags as uploadData, but by bill number and for a
                        // single bill only.
                        qb.where().in("confirmFlag", BillCheckstkDto.CONFIRM_YES, BillCheckstkDto.CONFIRM_YES_LOADING)
                                .and().eq("billNo", id);

                        BillCheckstkDto billCheckstkDto = qb.queryForFirst();

                        if (billCheckstkDto != null) {
                            //组织类型
                            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
                            List<BillCheckstkDtlDto> dtlList = InventoryDao
                                    .getInstance(context)
                                    .getCheckDetailIDList(billCheckstkDto);

                            int checkAgainId = billCheckstkDto.getCheckAgain();
                            boolean isCheckAgain = isCheckAgain(checkAgainId);

                            JSONArray jsonArray = new JSONArray();
                            int count = 0;

                            try {
                                List<String> billArray = new ArrayList<String>();
                                for (int i = 0; i < dtlList.size(); i++) {
                                    JSONObject jsonObject = new JSONObject();
                                    BillCheckstkDtlDto dto = dtlList.get(i);

                                    // As in uploadData, a null isUpload is read as 0 in memory, so
                                    // those rows are sent.
                                    if (dto.getIsUpload() == null)
                                        dto.setIsUpload(0);
                                    int isUpload = dto.getIsUpload();
                                    if (isCheckAgain || isUpload == 0) {
                                        jsonObject.put("billNo", dto.getBillCheckstkDto()
                                                .getBillNo());
                                        jsonObject.put("itemNo", dto.getItemNo());
                                        jsonObject.put("itemName", dto.getItemName());
                                        jsonObject.put("sizeNo", dto.getSizeNo());
                                        jsonObject.put("realQty", dto.getRealQty());
                                        jsonObject.put("itemCode", dto.getItemCode());
                                        jsonObject.put("locationNo", dto.getLocationNo());
                                        jsonObject.put("groupNo", dto.getGroupNo());
                                        jsonObject.put("terminalNo", dto.getTerminalNo());
                                        jsonObject.put("merchandiser", dto.getMerchandiser());
                                        jsonObject.put("colorNo", dto.getColorNo());
                                        jsonObject.put("colorName", dto.getColorName());
                                        jsonObject.put("brandNo", dto.getBrandNo());
                                        jsonObject.put("brandName", dto.getBrandName());
                                        jsonObject.put("sizeKind", dto.getSizeKind());
                                        jsonObject.put("categoryNo", dto.getCategoryNo());
                                        //盘点顺序 组织类型
                                        jsonObject.put("organTypeNo", organTypeNo);
                                        jsonObject.put("id", dto.getId());
                                        jsonObject.put("skuNo", dto.getSkuNo());
                                        //盘点顺序 单位
                                        jsonObject.put("orderUnitName", dto.getOrderUnitName());
                                        jsonObject.put("orderUnitNo", dto.getOrderUnitNo());
                                        //盘点顺序 唯一码
                                        jsonObject.put("plateCode", dto.getPlateCode());

                                        jsonArray.put(jsonObject);
                                        billArray.add(dto.getId());
                                        count++;
                                    }
                                    if (!isCheckAgain && count >= LOAD_SIZE) {
                                        break;

                                    }

                                }

                                // With nothing left the bill becomes CONFIRM_YES_UPLOAD, and the
                                // recursive call below no longer matches CONFIRM_YES or
                                // CONFIRM_YES_LOADING, so it ends without a request.
                                if (!isCheckAgain && (null != billArray && billArray.size() <= 0)) {

                                    billCheckstkDto.setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);

                                    orderDao.update(billCheckstkDto);
                                    reloadInventoryData(billCheckstkDto.getBillNo());
                                    // Success is reported with the fixed text "isFromThread" in
                                    // the key position.
                                    syncDataCallback.SyncResult(true, 0, "isFromThread",
                                            "没有未上传明细:billNo=" + billCheckstkDto.getBillNo());

                                } else {
                                    final HashMap<String, Object> parameters = new HashMap<String, Object>();
                                    parameters.put("billNo", billCheckstkDto.getBillNo());
                                    parameters.put("merchandiser", PreferenceUtils.getPrefString(
                                            context, "assistant_name", ""));
                                    parameters.put("operatorUser", PreferenceUtils.getPrefString(
                                            context, "assistant_name", ""));
                                    parameters.put("checkAgain", billCheckstkDto.getCheckAgain());
                                    parameters.put("organTypeNo", organTypeNo);
                                    boolean isRfid = RecordRfidDbManager.getInstance(context).queryBillHaveRfidData(billCheckstkDto.getBillNo()) > 0;//单据是否有rfid
                                    if (isRfid) {
                                        parameters.put("rfidFlag", 1);
                                    }else {
                                        parameters.put("rfidFlag", 0);
                                    }
                                    parameters.put("operatorUserNo", PreferenceUtils.getPrefString(
                                            context, "assistant_no", ""));
                                    parameters
                                            .put("strLstCheckAgain",
                                                    InventoryDao.getInstance(context)
                                                            .getDistinctCheckAgainKeys(billCheckstkDto));

                                    parameters.put("strLstBillCheckstkDtlParamsDto",
                                            jsonArray.toString());
                                    final List<String> array = billArray;

                                    final boolean finalIsCheckAgain = isCheckAgain;
                                    final BillCheckstkDto dto = billCheckstkDto;

                                    // The reply goes to reloadInventoryHandler with isReload set,
                                    // which calls reloadInventoryData again after a full batch of
                                    // a normal bill.
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            reloadInventoryHandler upLoadHandler = new reloadInventoryHandler();
                                            upLoadHandler.billCheckstkDto = dto;
                                            upLoadHandler.billArray = array;
                                            upLoadHandler.isCheckAgain = finalIsCheckAgain;

                                            upLoadHandler.isReload = true;

                                            HttpEngine.getInstance(context).editInvOrder(parameters,
                                                    upLoadHandler);

                                        }
                                    });
                                }

                            } catch (JSONException e) {
                                Logger.e(TAG, "json组装出错");
                                syncDataCallback.SyncResult(false, 0, null, "json error");
                                e.printStackTrace();
                            }

                        }

                    } catch (SQLException e) {
                        Logger.e(TAG, "查询本地重传盘点数据失败：" + e.getMessage());
                        syncDataCallback.SyncResult(false, 0, null, "sql error");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Upload listener for reloadInventoryData: on success it marks the sent rows uploaded and
     * either finishes the bill or asks reloadInventoryData for the next batch; failures are stored
     * in the network error table and reported.
     */
    private class reloadInventoryHandler implements HttpListener<JSONObject> {

        // 回调参数
        public BillCheckstkDto billCheckstkDto;
        /**
         * Ids of the detail rows sent in this request; null makes a successful reply be reported
         * as a failure.
         */
        public List<String> billArray;
        public boolean isReload;
        public boolean isCheckAgain;

        /**
         * Holds the error record most recently read or created by saveErrorMsg; it is replaced on
         * every call.
         */
        NetErrorMsgBean errorMsgBean = null;

        /**
         * Keeps one error record per bill number: the first failure inserts it with a count of 1
         * and the same first and last message, each later failure raises the count by one and
         * replaces only the last message and modifier.
         */
        private void saveErrorMsg(String errorMsg) {


            if (billCheckstkDto != null) {

                String assistant_name = PreferenceUtils.getPrefString(context, "assistant_name", "");
                // The error table is reached through the application context, not the context
                // given to the constructor.
                errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(billCheckstkDto.getBillNo());
                long time = System.currentTimeMillis();
                Logger.e(TAG, billCheckstkDto.getBillNo());
                if (errorMsgBean == null) {
                    errorMsgBean = new NetErrorMsgBean();
                    errorMsgBean.setBillNo(billCheckstkDto.getBillNo());
                    errorMsgBean.setMessageFirst(errorMsg);
                    errorMsgBean.setMessageLast(errorMsg);
                    errorMsgBean.setConnectCount(1);
                    errorMsgBean.setCreateUser(assistant_name);
                    errorMsgBean.setCreateTime(time);
                    errorMsgBean.setModifiTime(time);

                    errorMsgBean.setModuleName(context.getString(R.string.shopInventory));
                    NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);

                } else {

                    errorMsgBean.setMessageLast(errorMsg);
                    errorMsgBean.setModifiTime(time);
                    errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                    errorMsgBean.setModifiUser(assistant_name);
                    NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
                }

            }

        }

        /**
         * Transport failures are recorded before the callback, which reports the bill number
         * joined with its checkAgainId as the key.
         */
        @Override
        public void fail(String error) {
            Logger.e(TAG, "盘点确认失败:" + error);
            saveErrorMsg(context.getString(R.string.sureInventoryFail) + error);
            syncDataCallback.SyncResult(false, 0,
                    billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                    context.getString(R.string.sureInventoryFail_inerror));

        }

        @Override
        public void success(JSONObject response) {
            Logger.i(TAG, "UpLoadHandler:" + response.toString());
            // The server's "data" field decides success; a missing or non-boolean value counts as
            // false and goes to the error branch.
            boolean isSuccess = response.optBoolean("data", false);

            if (isSuccess) {
                if (billArray == null) {
                    syncDataCallback.SyncResult(false, 0,
                            billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                            context.getString(R.string.sureInventoryFail_error));

                } else {
                    try {

                        // All sent rows are set to isUpload 1 in one transaction; on a
                        // SQLException it is rolled back, and the code below still runs.
                        DbManager.setAutoCommit(billDao, false);
                        for (int i = 0; i < billArray.size(); i++) {

                            BillCheckstkDtlDto billCheckDto = (BillCheckstkDtlDto) billDao
                                    .queryBuilder().where()
                                    .eq("id", billArray.get(i)).queryForFirst();

                            // Rows are looked up again by id so that the stored row, not the
                            // in-memory copy, is updated.
                            billCheckDto.setIsUpload(1);

                            billDao.update(billCheckDto);
                        }
                        DbManager.commit(billDao, null);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        DbManager.rollBack(billDao, null);
                    }

                    // A re-check batch, or a normal batch under 400 rows, is the last one: 150
                    // rows finishes the bill, while exactly 400 rows leads to another round even
                    // when nothing is left, and that round then finds an empty batch.
                    if (isCheckAgain || billArray.size() < LOAD_SIZE) {

                        Logger.e(TAG, "盘点确认成功:billNo=" + billCheckstkDto.getBillNo());

                        //重传 刷下list 新数据
                        try {

                            // CONFIRM_YES_UPLOAD takes the bill out of the CONFIRM_YES and
                            // CONFIRM_YES_LOADING set, so the reloadInventoryData call below finds
                            // nothing.
                            billCheckstkDto
                                    .setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);

                            orderDao.update(billCheckstkDto);

                            if (isReload) {

                                reloadInventoryData(billCheckstkDto.getBillNo());


                            }
                            Intent mIntent = new Intent("sendBroadcast");
                            mIntent.putExtra("BILL_NO", billCheckstkDto);
                            // 发送特定action的广播
                            context.sendBroadcast(mIntent);

                            // Runs after the bill's flag is stored; it starts RFID confirmation
                            // only when RFID is enabled and the bill has no pending detail ids
                            // left.
                            makeRfidConfirm(billCheckstkDto);

                            // The success text is the success message with the bill number
                            // appended, keyed by bill number plus checkAgainId.
                            syncDataCallback.SyncResult(true, 0,
                                    billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                                    context.getString(R.string.sureInventorySuccess) + billCheckstkDto.getBillNo());

                        } catch (SQLException e) {

                            e.printStackTrace();
                        }
                    } else {


                        // A full batch outside reload mode only falls through here with no further
                        // call; in reload mode success is reported for the batch and the next one
                        // is requested, with the flag left as is so the query still matches.
                        if (isReload) {

                            //重传方式

                            syncDataCallback.SyncResult(true, 0,
                                    billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                                    context.getString(R.string.sureInventorySuccess) + billCheckstkDto.getBillNo());

                            reloadInventoryData(billCheckstkDto.getBillNo());
                        }




                    }

                }
            } else {
                // On a refused reply the server's errorMessage is stored in the error table and
                // passed to the callback as its message.
                String errorMessage = response.optString("errorMessage");
                Logger.e(TAG, "盘点确认失败:billNo=" + billCheckstkDto.getBillNo()
                        + "; errorMsg:" + errorMessage);
                saveErrorMsg(context.getString(R.string.sureInventoryFail) + "billNo=" + billCheckstkDto.getBillNo() + "; errorMsg:" + errorMessage);
                syncDataCallback.SyncResult(false, 0,
                        billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                        response.optString("errorMessage"));

            }
        }
    }


    /**
     * Same batch handling as UpLoadHandler, but with fixed Chinese messages, a fixed module name
     * in the error record, and no RFID confirmation step.
     */
    private class UpLoadHttpListener implements HttpListener<JSONObject> {

        // 回调参数
        public BillCheckstkDto billCheckstkDto;
        public List<String> billArray;
        public boolean isReload;
        public boolean isCheckAgain;

        NetErrorMsgBean errorMsgBean = null;

        /**
         * Insert-or-increment of the per-bill error record; unlike the other listeners it stores
         * the module name as a literal rather than a string resource.
         */
        private void saveErrorMsg(String errorMsg) {


            if (billCheckstkDto != null) {

                String assistant_name = PreferenceUtils.getPrefString(context, "assistant_name", "");
                errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(billCheckstkDto.getBillNo());

                long time = System.currentTimeMillis();
                Logger.e(TAG, billCheckstkDto.getBillNo());
                if (errorMsgBean == null) {
                    errorMsgBean = new NetErrorMsgBean();
                    errorMsgBean.setBillNo(billCheckstkDto.getBillNo());
                    errorMsgBean.setMessageFirst(errorMsg);
                    errorMsgBean.setMessageLast(errorMsg);
                    errorMsgBean.setConnectCount(1);
                    errorMsgBean.setCreateUser(assistant_name);
                    errorMsgBean.setCreateTime(time);
                    errorMsgBean.setModifiTime(time);

                    errorMsgBean.setModuleName("店盘点");
                    NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);

                } else {

                    errorMsgBean.setMessageLast(errorMsg);
                    errorMsgBean.setModifiTime(time);
                    errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                    errorMsgBean.setModifiUser(assistant_name);
                    NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
                }

            }
        }

        /**
         * A transport failure is stored with its message and reported to the callback with a fixed
         * network-error text.
         */
        @Override
        public void fail(String error) {
            Logger.e(TAG, "盘点确认失败:" + error);
            saveErrorMsg("盘点确认失败:" + error);
            syncDataCallback.SyncResult(false, 0,
                    billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                    "确认盘点单同步失败:网络异常");

        }

        /**
         * A "data" value of true leads to the batch bookkeeping; a null billArray in that case is
         * simply ignored and no callback is sent.
         */
        @Override
        public void success(JSONObject response) {
            Logger.i(TAG, "UpLoadHandler:" + response.toString());
            boolean isSuccess = response.optBoolean("data", false);

            if (isSuccess) {
                if (billArray != null) {
                    try {

                        // The sent rows are marked in one transaction, rolled back on a
                        // SQLException, and the batch decision below runs either way.
                        DbManager.setAutoCommit(billDao, false);
                        for (int i = 0; i < billArray.size(); i++) {

                            BillCheckstkDtlDto billCheckDto = (BillCheckstkDtlDto) billDao
                                    .queryBuilder().where()
                                    .eq("id", billArray.get(i)).queryForFirst();

                            billCheckDto.setIsUpload(1);

                            billDao.update(billCheckDto);
                        }
                        DbManager.commit(billDao, null);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        DbManager.rollBack(billDao, null);
                    }

                    // The final-batch test is the same as in the other listeners: a re-check batch
                    // or fewer than 400 rows.
                    if (isCheckAgain || billArray.size() < LOAD_SIZE) {

                        Logger.e(TAG, "盘点确认成功:billNo=" + billCheckstkDto.getBillNo());

                        try {

                            billCheckstkDto
                                    .setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);

                            orderDao.update(billCheckstkDto);

                            // In reload mode this call to reloadData finds nothing because the
                            // flag was just set to CONFIRM_YES_UPLOAD.
                            if (isReload) {

                                reloadData(billCheckstkDto.getBillNo());


                            }
                            Intent mIntent = new Intent("sendBroadcast");
                            mIntent.putExtra("BILL_NO", billCheckstkDto);
                            // 发送特定action的广播
                            context.sendBroadcast(mIntent);
                            syncDataCallback.SyncResult(true, 0,
                                    billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                                    "确认盘点单同步成功:billNo=" + billCheckstkDto.getBillNo());

                        } catch (SQLException e) {

                            e.printStackTrace();
                        }
                    } else {


                        // Reload mode asks reloadData for the next batch of the same bill; the
                        // normal mode asks uploadData by the bill's row id.
                        if (isReload) {

                            reloadData(billCheckstkDto.getBillNo());
                        } else {
                            // uploadData runs on the executor, so its query may run before or
                            // after the flag update below; both CONFIRM_YES and
                            // CONFIRM_YES_LOADING are accepted there, so the next batch is found
                            // either way.
                            uploadData(billCheckstkDto.getId());

                            // Broadcasts only while the bill is still CONFIRM_YES, which is the
                            // case after its first full batch; after the flag becomes
                            // CONFIRM_YES_LOADING, later batches do not broadcast here.
                            if (billCheckstkDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES) {

                                Intent mIntent = new Intent("sendBroadcast");
                                mIntent.putExtra("BILL_NO", billCheckstkDto);
                                // 发送特定action的广播
                                context.sendBroadcast(mIntent);
                            }

                            try {

                                // CONFIRM_YES_LOADING marks a bill whose upload is part-way
                                // through its batches.
                                billCheckstkDto
                                        .setConfirmFlag(BillCheckstkDto.CONFIRM_YES_LOADING);

                                orderDao.update(billCheckstkDto);

                                // Progress is reported as a success with a code of 17 instead of
                                // 0.
                                syncDataCallback.SyncResult(true, 17,
                                        billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                                        "确认盘点单同步成功:billNo=" + billCheckstkDto.getBillNo());

                            } catch (SQLException e) {

                                e.printStackTrace();
                            }
                        }

                    }

                }
            } else {
                // On a refused reply the server's errorMessage is stored in the error table and
                // forwarded to the callback.
                String errorMessage = response.optString("errorMessage");
                Logger.e(TAG, "盘点确认失败:billNo=" + billCheckstkDto.getBillNo()
                        + "; errorMsg:" + errorMessage);
                saveErrorMsg("盘点确认失败:billNo=" + billCheckstkDto.getBillNo() + "; errorMsg:" + errorMessage);
                syncDataCallback.SyncResult(false, 0,
                        billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                        response.optString("errorMessage"));

            }
        }
    }

    /**
     * 盘点明细上传回调
     */
    private class UpLoadHandler implements HttpListener<JSONObject> {

        // 回调参数
        public BillCheckstkDto billCheckstkDto;
        /**
         * Ids of the detail rows sent in this request; null on a successful reply is reported as a
         * failure.
         */
        public List<String> billArray;
        public boolean isReload;
        public boolean isCheckAgain;

        NetErrorMsgBean errorMsgBean = null;

        /**
         * Same insert-or-increment error record as the other listeners, with the module name taken
         * from the shopInventory string resource.
         */
        private void saveErrorMsg(String errorMsg) {


            if (billCheckstkDto != null) {

                String assistant_name = PreferenceUtils.getPrefString(context, "assistant_name", "");
                errorMsgBean = NetErrorMsgDao.getInstance(context.getApplicationContext()).getByBillNo(billCheckstkDto.getBillNo());

                long time = System.currentTimeMillis();
                Logger.e(TAG, billCheckstkDto.getBillNo());
                if (errorMsgBean == null) {
                    errorMsgBean = new NetErrorMsgBean();
                    errorMsgBean.setBillNo(billCheckstkDto.getBillNo());
                    errorMsgBean.setMessageFirst(errorMsg);
                    errorMsgBean.setMessageLast(errorMsg);
                    errorMsgBean.setConnectCount(1);
                    errorMsgBean.setCreateUser(assistant_name);
                    errorMsgBean.setCreateTime(time);
                    errorMsgBean.setModifiTime(time);

                    errorMsgBean.setModuleName(context.getString(R.string.shopInventory));
                    NetErrorMsgDao.getInstance(context.getApplicationContext()).insert(errorMsgBean);

                } else {

                    errorMsgBean.setMessageLast(errorMsg);
                    errorMsgBean.setModifiTime(time);
                    errorMsgBean.setConnectCount(errorMsgBean.getConnectCount() + 1);
                    errorMsgBean.setModifiUser(assistant_name);
                    NetErrorMsgDao.getInstance(context.getApplicationContext()).update(errorMsgBean);
                }

            }
        }

        /**
         * A transport failure is stored through saveErrorMsg and reported with the
         * sureInventoryFail_inerror text.
         */
        @Override
        public void fail(String error) {
            Logger.e(TAG, "盘点确认失败:" + error);
            saveErrorMsg(context.getString(R.string.sureInventoryFail) + error);

            syncDataCallback.SyncResult(false, 0,
                    billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                    context.getString(R.string.sureInventoryFail_inerror));

        }

        /**
         * Used by both uploadData and reloadData; isReload picks which of the two asks for the
         * next batch.
         */
        @Override
        public void success(JSONObject response) {
            Logger.i(TAG, "UpLoadHandler:" + response.toString());
            boolean isSuccess = response.optBoolean("data", false);

            if (isSuccess) {
                // A successful reply with no row ids is reported as a failure, and no rows or
                // flags change.
                if (billArray == null) {
                    syncDataCallback.SyncResult(false, 0,
                            billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                            context.getString(R.string.sureInventoryFail_error));

                } else {
                    try {

                        // The sent rows are marked uploaded in one transaction; after a rollback
                        // they stay unsent, so a later run sends them again.
                        DbManager.setAutoCommit(billDao, false);
                        for (int i = 0; i < billArray.size(); i++) {

                            BillCheckstkDtlDto billCheckDto = (BillCheckstkDtlDto) billDao
                                    .queryBuilder().where()
                                    .eq("id", billArray.get(i)).queryForFirst();

                            billCheckDto.setIsUpload(1);

                            billDao.update(billCheckDto);
                        }
                        DbManager.commit(billDao, null);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        DbManager.rollBack(billDao, null);
                    }

                    // Example: a normal bill with 950 rows gets replies for 400, 400 and 150 rows;
                    // only the 150-row reply takes this branch.
                    if (isCheckAgain || billArray.size() < LOAD_SIZE) {

                        Logger.e(TAG, "盘点确认成功:billNo=" + billCheckstkDto.getBillNo());

                        try {

                            billCheckstkDto
                                    .setConfirmFlag(BillCheckstkDto.CONFIRM_YES_UPLOAD);

                            orderDao.update(billCheckstkDto);

                            // After the flag change the reloadData query, which needs
                            // CONFIRM_YES_RELOAD, finds nothing, so no further request follows.
                            if (isReload) {

                                reloadData(billCheckstkDto.getBillNo());


                            }
                            Intent mIntent = new Intent("sendBroadcast");
                            mIntent.putExtra("BILL_NO", billCheckstkDto);
                            // 发送特定action的广播
                            context.sendBroadcast(mIntent);

                            // Called after the flag is stored and the broadcast is sent; it acts
                            // only when RFID is enabled and no detail ids are pending.
                            makeRfidConfirm(billCheckstkDto);

                            syncDataCallback.SyncResult(true, 0,
                                    billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                                    context.getString(R.string.sureInventoryFail_error)
                                            + billCheckstkDto.getBillNo());

                        } catch (SQLException e) {

                            e.printStackTrace();
                        }
                    } else {


                        // In reload mode the flag stays CONFIRM_YES_RELOAD, so reloadData finds
                        // the bill again and sends the next batch.
                        if (isReload) {

                            reloadData(billCheckstkDto.getBillNo());

                            syncDataCallback.SyncResult(true, 0,
                                    billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                                    context.getString(R.string.sureInventoryFail_error)
                                            + billCheckstkDto.getBillNo());
                        } else {
                            // The next batch is fetched by the bill's row id; the query accepts
                            // CONFIRM_YES and CONFIRM_YES_LOADING, so the flag update below may
                            // happen before or after it.
                            uploadData(billCheckstkDto.getId());

                            // Broadcasts only on the first full batch, while the flag is still
                            // CONFIRM_YES.
                            if (billCheckstkDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES) {

                                Intent mIntent = new Intent("sendBroadcast");
                                mIntent.putExtra("BILL_NO", billCheckstkDto);
                                // 发送特定action的广播
                                context.sendBroadcast(mIntent);
                            }

                            try {

                                // The flag moves to CONFIRM_YES_LOADING, a state uploadData's
                                // query still accepts.
                                billCheckstkDto
                                        .setConfirmFlag(BillCheckstkDto.CONFIRM_YES_LOADING);

                                orderDao.update(billCheckstkDto);

                                //明细已全部上传时确认RFID记录
                                makeRfidConfirm(billCheckstkDto);

                                // Progress is reported as a success with code 17.
                                syncDataCallback.SyncResult(true, 17,
                                        billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                                        context.getString(R.string.sureInventoryFail_error)
                                                + billCheckstkDto.getBillNo());

                            } catch (SQLException e) {

                                e.printStackTrace();
                            }
                        }

                    }

                }
            } else {
                // On a refused reply the server's errorMessage is stored with the bill number and
                // forwarded to the callback.
                String errorMessage = response.optString("errorMessage");
                Logger.e(TAG, "盘点确认失败:billNo=" + billCheckstkDto.getBillNo()
                        + "; errorMsg:" + errorMessage);
                saveErrorMsg(context.getString(R.string.sureInventoryFail) + "billNo=" + billCheckstkDto.getBillNo() + "; errorMsg:" + errorMessage);
                syncDataCallback.SyncResult(false, 0,
                        billCheckstkDto.getBillNo()+billCheckstkDto.getCheckAgainId(),
                        response.optString("errorMessage"));

            }
        }
    }

    /**
     * 盘点单上传完明细
     * 查询盘点单是否存在待确认的盘点明细
     * @param billCheckstkDto
     */

    private void makeRfidConfirm(final BillCheckstkDto billCheckstkDto) {
        // Does nothing unless ShopUtil reports RFID as enabled.
        if (ShopUtil.IsOpenRfid(context)) {
            long idCount = 0;
            try {
                // If the count query fails, idCount stays 0 and confirmation still goes ahead.
                idCount = InventoryDao
                        .getInstance(context)
                        .getCheckDetailIDCount(billCheckstkDto);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // RFID confirmation starts only when the bill has no remaining detail ids by this
            // count; any positive count skips it.
            if (idCount<=0) {
                // The local RFID records are marked confirmed first, then the server RFID sync for
                // the same bill number is started, both on the Task's background step.
                ThreadUtils.getInstance().execuse(new Task(context) {
                    @Override
                    public void doInBackground() {
                        //设置RFID对应SKU及单据已经确认
                        RecordRfidDbManager.getInstance(context).makeDtoToConfirm(billCheckstkDto.getBillNo());
                        //进行RFID服务器确认
                        SyncHttpsManager.getInstance(context).syncRfidRecordData(billCheckstkDto.getBillNo());
                    }

                    // Nothing is done on the UI side once the background work has finished.
                    @Override
                    public void doInUI(Object t, Integer what) {

                    }
                });
            }

        }
    }

}
