/*
 * Downloads goods SKU records page by page and writes them into the main database with raw REPLACE
 * statements. downloadData(position) reads the single stored sequence row, marked Version "2", and
 * posts the request through a Handler. Each request gets its own GetSkuHandler, which carries that
 * request's brand and position to a ThreadUtils worker. There, parseResult writes the page in one
 * transaction, saves the new sequence and then asks for the next page at the same position, moves
 * to the next position, or finishes. While syncing, status holds the server's total count; it is 0
 * when finished or stopped and -1 on failure. Every outcome goes to the callback, and some are
 * also sent as a broadcast.
 */
package com.mibedor.bellepos.util.synchttps;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.DataSyncDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.GoodSyncBean;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SyncSkuDataHttps {
    private static final String TAG = SyncSkuDataHttps.class.getSimpleName();
    private Dao goodsSyncDao;
    private Dao skuDao;

    private Context mContext;

    private SyncDataCallback mSyncDataCallback;
    private String shopNo;
    private String mBrandNo;
    /**
     * Holds the total from the first page that reports a non-zero count; later pages do not
     * overwrite it.
     */
    public int totalCount;

    private String[] brandArray;
    /**
     * Volatile because it is set by the caller's thread and read on the worker thread that runs
     * parseResult.
     */
    private volatile boolean isStop = false;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * this object, so every request is started on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Starts at -1, the same value used for a failed sync.
     */
    private volatile int status = -1;

    public SyncSkuDataHttps(Context context, SyncDataCallback syncDataCallback) {
        this.mContext = context;
        this.mSyncDataCallback = syncDataCallback;

        goodsSyncDao = DbMainManager.getInstance(mContext).getDao(GoodSyncBean.class);
        skuDao = DbMainManager.getInstance(mContext).getDao(GoodsSku.class);
    }

    public void downloadData() {
        downloadData(0);
    }

    private void downloadData(final int position) {

        // The stop is consumed here, and status 0 makes a stopped sync read the same as a finished
        // one.
        if (isStop) {
            isStop = false;
            status = 0;
        } else if (!NetUtil.isNetworkAvailable(mContext)) {
            status = -1;
            mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_SKU, "sku同步失败：网络不可用");
        } else {
            if (TextUtils.isEmpty(shopNo)) {
                // Loaded only while still empty, so a shop number saved after construction is
                // picked up on a later call.
                shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
            }

            GoodSyncBean syncDate = null;

            final HashMap<String, Object> params = new HashMap<String, Object>();

            try {
                // One row holds the sequence for all SKU syncing, found by Version "2" rather than
                // by shop; an SQL error is only printed and the sync restarts from "0".
                syncDate = (GoodSyncBean) goodsSyncDao.queryBuilder().where().eq("Version", "2").queryForFirst();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            params.put("shopNo", shopNo);
            String lastTimeSeqItemSku = "";
            if (syncDate != null) {
                lastTimeSeqItemSku = syncDate.getSyncGoodsDate();
            }
            if (TextUtils.isEmpty(lastTimeSeqItemSku)) {
                lastTimeSeqItemSku = "0";
            }
            params.put("lastTimeSeqItemSku", lastTimeSeqItemSku);

            // Each call builds its own params map, which the posted Runnable captures; brandNo is
            // added inside the Runnable only when mBrandNo is set.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When mBrandNo is empty, brandNo and position keep their defaults, so
                    // parseResult gets position -1 and the sync ends after the last page.
                    GetSkuHandler handler = new GetSkuHandler();
                    if (!TextUtils.isEmpty(mBrandNo)) {
                        handler.brandNo = mBrandNo;
                        handler.position = position;
                        params.put("brandNo", mBrandNo);
                    }

                    HttpEngine.getInstance(mContext).getSkuList(params, handler);
                }
            });
        }
    }

    private class GetSkuHandler implements HttpListener<JSONObject> {
        public String brandNo = "";
        public int position = -1;

        @Override
        public void fail(String error) {
            status = -1;
            mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_SKU, "sku同步失败：" + error);
        }

        @Override
        public void success(final JSONObject json) {
            ThreadUtils.getInstance().excute(new Runnable() {

                @Override
                public void run() {
                    parseResult(json, brandNo, position);
                }
            });
        }

    }

    private void parseResult(JSONObject json, final String brandNo, final int position) {
        ResultVo<DataSyncDto<GoodsSku>> resultVo = new ResultVo<DataSyncDto<GoodsSku>>();
        Gson gson = new Gson();
        resultVo = gson.fromJson(json.toString(), new TypeToken<ResultVo<DataSyncDto<GoodsSku>>>() {
                }.getType()
        );

        if (resultVo != null && resultVo.getData() != null) {
            DataSyncDto<GoodsSku> syncDto = resultVo.getData();
            if (syncDto != null) {
                List<GoodsSku> lstData = syncDto.getResult();
                // Used only in the log line below.
                int skuSize = lstData == null ? 0 : lstData.size();
                status = syncDto.getTotalCount();//同步时，status记录sku的总数，0表示同步完成
                // For example, if the first page reports 1200, totalCount stays 1200 while status
                // follows the count each later page reports.
                if (totalCount == 0) {
                    totalCount = status;
                }

                // One transaction per page; on rollback the stored sequence is not advanced, so a
                // retry downloads the same page again.
                DbMainManager.setAutoCommit(skuDao, false);
                try {
                    if (lstData != null && lstData.size() > 0) {
                        GoodsSku sku;
                        for (int i = 0, lenght = lstData.size(); i < lenght; i++) {
                            sku = lstData.get(i);
                            String id = sku.getId();
                            String itemNo = sku.getItemNo();
                            Byte status = sku.getStatus();
                            String sizeNo = sku.getSizeNo();
                            String sizeKind = sku.getSizeKind();
                            String barcode = sku.getBarcode();
                            String goods = sku.getItemId();
                            // REPLACE overwrites any row that clashes on a unique key, so writing
                            // the same page twice does not fail on duplicates; the Byte status is
                            // sent as text, for example 1 becomes "1".
                            String sql = "REPLACE INTO main_goods_sku (id, itemNo, status, sizeNo, sizeKind, barcode, goods_id) " +
                                    "VALUES (?, ?, ?, ?, ?, ?, ?)";
                            //参数化写入，空字段按 SQL NULL 保存
                            skuDao.updateRaw(sql, id, itemNo, status != null ? String.valueOf(status) : null,
                                    sizeNo, sizeKind, barcode, goods);
                        }
                    }

                    DbMainManager.commit(skuDao, null);
                } catch (SQLException e) {
                    // This status is the field, since the loop's local variable is out of scope
                    // here; no broadcast is sent for this failure.
                    status = -1;
                    DbMainManager.rollBack(skuDao, null);
                    mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_SKU, "同步sku失败：sql error");
                    e.printStackTrace();
                    return;
                }

                //保存 sku同步时间
                String lastTimeSeqItemSku = syncDto.getLastSyncId();
                try {
                    // An empty sequence leaves the stored one unchanged.
                    if (!TextUtils.isEmpty(lastTimeSeqItemSku)) {
                        GoodSyncBean syncDate = (GoodSyncBean) goodsSyncDao.queryBuilder().where().eq("Version", "2").queryForFirst();
                        if (syncDate == null) {
                            syncDate = new GoodSyncBean();
                            syncDate.setSyncGoodsDate(lastTimeSeqItemSku);
                            syncDate.setVersion("2");
                            goodsSyncDao.create(syncDate);

                        } else {
                            syncDate.setSyncGoodsDate(lastTimeSeqItemSku);
                            goodsSyncDao.update(syncDate);
                        }

                    }
                    Logger.d(TAG, mBrandNo + "是否还有下一页：" + syncDto.isHasNext() + ", skuSize:" + skuSize);
                    if (syncDto.isHasNext() && (TextUtils.isEmpty(lastTimeSeqItemSku) || "0".equals(lastTimeSeqItemSku))) {
                        // An empty or "0" sequence would request the same or the first page
                        // again, so the sync stops with a failure instead.
                        status = -1;
                        mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_SKU, "sku同步时间戳异常，终止请求下一页");
                        sendSyncBroadcast(true);
                    } else if (syncDto.isHasNext()) {

                        // downloadData only posts the request and returns, so the broadcast and
                        // the "syncing" callback follow straight after the next page is requested.
                        downloadData(position);
                        sendSyncBroadcast(false);
                        mSyncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_SKU, "sku同步中");
                    } else {
                        // With position 0 and no further page, downloadData(1) starts the next
                        // position; with position -1 the sync is complete.
                        if (position > -1) {
                            downloadData(position + 1);
                            sendSyncBroadcast(false);
                            mSyncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_SKU, "sku同步中");
                        } else {
                            status = 0;
                            mSyncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_SKU, "sku同步完成");
                            sendSyncBroadcast(false);
                        }
                    }

                } catch (SQLException e) {
                    status = -1;
                    mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_SKU, "设置sku同步时间失败");
                    sendSyncBroadcast(true);
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Takes effect at the next downloadData call, which happens when the current page has been
     * processed.
     */
    public void stopDownload() {
        isStop = true;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The extra is true only for failures in the sequence step; successful and in-progress pages
     * send false.
     */
    public void sendSyncBroadcast(boolean isSyncFailed) {
        Intent mIntent = new Intent("com.mibedor.bellepos.sync");
        mIntent.putExtra("syncStatus", isSyncFailed);
        mContext.sendBroadcast(mIntent);
    }

}
