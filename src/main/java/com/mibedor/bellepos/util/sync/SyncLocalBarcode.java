/*
 * Sends locally recorded barcodes with status 0 to the server in batches of up to 20 and stores
 * the goods, SKUs and barcodes that come back in the main database. uploadData joins a batch into
 * barcodeStr, shows or advances a horizontal ProgressDialog, and posts the request through
 * HttpEngine or AsyncHttpUtil depending on the "isHttpsss" preference. handlePostRunSuccess parses
 * the reply on a worker thread, deletes local rows whose barcodes matched a returned SKU or
 * barcode, and sets status 1 on the batch's unmatched rows. It then calls uploadData again while
 * reloadSize is above zero. barcodeStr, reloadSize, progressDialog and isLoading are shared across
 * these steps.
 */
package com.mibedor.bellepos.util.sync;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.LocalBarcode;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsBarcode;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ThreadUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncLocalBarcode {

    private Context mContext;

    /**
     * Progress count shown in the dialog: zero on the first batch, then the dialog max minus the
     * remaining status-0 rows, plus the rows handled in the current reply.
     */
    private int reloadSize = 0;

    /**
     * Batch limit for the status-0 query, so each request carries at most 20 barcodes.
     */
    private int pageSize = 20;

    private String shopNo;

    /**
     * A no-argument Handler binds to the Looper of the thread constructing this object, and the
     * request runnables are posted to it.
     */
    private Handler handler = new Handler();

    private static final String TAG = "SyncLocalBarcode";

    private Dao localBarcodeDao;
    private Dao goodsDao;
    private Dao skuDao;
    private Dao barcodeDao;

    private ProgressDialog progressDialog;

    private SyncDataCallback mSyncDataCallback;

    public boolean isLoading = false;

    public SyncLocalBarcode(Context mContext, SyncDataCallback syncDataCallback) {
        this.mContext = mContext;
        this.mSyncDataCallback = syncDataCallback;
        // Read once at construction, so a later change of the preference does not affect this
        // instance.
        shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
        localBarcodeDao = DbManager.getInstance(mContext).getDao(LocalBarcode.class);

        goodsDao = DbMainManager.getInstance(mContext).getDao(Goods.class);
        skuDao = DbMainManager.getInstance(mContext).getDao(GoodsSku.class);
        barcodeDao = DbMainManager.getInstance(mContext).getDao(GoodsBarcode.class);
    }

    /**
     * Resetting the dialog to null makes uploadData build a fresh dialog and restart reloadSize at
     * 0.
     */
    public void showUploadData() {
        progressDialog = null;
        uploadData();
    }

    public void uploadData() {
        if (NetUtil.isNetworkAvailable(mContext)) {
            // barcodeStr is rebuilt for each batch and later split again by handlePostRunSuccess.
            barcodeStr = "";
            List<String> barcodeArray = new ArrayList<String>();
            try {
                List<LocalBarcode> localList = localBarcodeDao.queryBuilder().limit(pageSize).where().eq("status", 0).query();
                if (!ListUtils.isEmpty(localList)) {
                    for (LocalBarcode localBarcode : localList) {
                        String barcode = localBarcode.getBarcode();
                        // Commas are stripped and written back because the batch is joined and
                        // later split on commas; a comma inside a barcode would otherwise split it
                        // into two values.
                        if (barcode.contains(",")) {
                            barcode = barcode.replace(",", "");
                            localBarcode.setBarcode(barcode);
                            localBarcodeDao.update(localBarcode);
                        }
                        if (TextUtils.isEmpty(barcodeStr)) {
                            barcodeStr = barcode;
                        } else {
                            barcodeStr += "," + barcode;
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // An empty batch, including one left empty by a failed query, ends the sync as a
            // success with the "no barcode to sync" message.
            if (TextUtils.isEmpty(barcodeStr)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                isLoading = false;
                mSyncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_LOCAL, null, "没有需要同步的barcode");
            } else {
                int total = 0;

                try {
                    // Counts every pending row, not only this batch; on the first batch it becomes
                    // the dialog max.
                    total = (int) localBarcodeDao.queryBuilder().where().eq("status", 0).countOf();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // A null dialog means the first batch of a run; later batches derive progress from
                // the shrinking count, e.g. max 45 with 25 left gives 20.
                if (progressDialog == null) {
                    reloadSize = 0;
                    progressDialog = new ProgressDialog(mContext);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMessage("正在同步");
                    progressDialog.setCancelable(true);
                    progressDialog.setMax(total);
                    progressDialog.setProgress(0);
                    // An empty number format hides the numeric progress text under the bar.
                    progressDialog.setProgressNumberFormat("");
                    progressDialog.show();
                } else {
                    reloadSize = progressDialog.getMax() - total;
                    progressDialog.setProgress(reloadSize);
                }
                boolean isHttps = PreferenceUtils.getPrefBoolean(mContext, "isHttpsss", false);
                if (isHttps) {
                    postRunHttps();
                } else {
                    postRunHttp();
                }
            }
        } else {
            // Without a network the run ends with a failure report and no request.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            isLoading = false;
            mSyncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_LOCAL, null, "localBarcode同步失败");
        }
    }

    /**
     * Comma-joined barcodes of the current batch, written by uploadData and read by
     * handlePostRunSuccess.
     */
    private String barcodeStr = "";

    private class LocalBarcodeHandler extends AsyncHttpUtil.JsonHttpHandler {

        public String barcodeStr = "";

        @Override
        public void success(JSONArray jsonArray) {

        }

        @Override
        public void success(JSONObject json) {
            handlePostRunSuccess(json);
        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void fail(Throwable e) {
            // Only the throwable's message is passed on to handlePostRunFail.
            handlePostRunFail(e.getMessage());
        }

    }

    private class LocalBarcodeListener implements HttpListener<JSONObject> {

        public String barcodeStr = "";

        @Override
        public void success(JSONObject jsonObject) {
            handlePostRunSuccess(jsonObject);
        }

        @Override
        public void fail(String msg) {
            handlePostRunFail(msg);
        }
    }

    /**
     * The request is built inside a runnable posted to handler, so it starts on the handler's
     * thread even when uploadData was called from a worker thread.
     */
    void postRunHttp() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocalBarcodeHandler getLocalBarcode = new LocalBarcodeHandler();
                getLocalBarcode.barcodeStr = barcodeStr;
                RequestParams params = new RequestParams();
                if (TextUtils.isEmpty(shopNo)) {
                    Logger.e(TAG, mContext.getString(R.string.shopNoisNull));
                }
                params.put("shopNo", shopNo);
                params.put("barcodeList", barcodeStr);
                // isLoading becomes true only when a request is actually sent.
                isLoading = true;
                AsyncHttpUtil.post(UrlConstants.getUrl(mContext, "mobile_pos/item_sync/item_by_barocde/list"), params,
                        getLocalBarcode);
            }
        });
    }

    /**
     * Same parameters as postRunHttp, sent as a map through HttpEngine.
     */
    void postRunHttps() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LocalBarcodeListener localBarcodeListener = new LocalBarcodeListener();
                localBarcodeListener.barcodeStr = barcodeStr;
                HashMap<String, Object> params = new HashMap<String, Object>();
                if (TextUtils.isEmpty(shopNo)) {
                    Logger.e(TAG, mContext.getString(R.string.shopNoisNull));
                }
                params.put("shopNo", shopNo);
                params.put("barcodeList", barcodeStr);
                isLoading = true;
                HttpEngine.getInstance(mContext).syncLocalBarcode(params, localBarcodeListener);
            }
        });
    }

    /**
     * The reply is parsed as ResultVo<List<Goods>> on the ThreadUtils executor, and barcodeStr is
     * split back into barcodeArray to track which sent barcodes are still unmatched.
     */
    void handlePostRunSuccess(final JSONObject json) {
        System.out.println("localBarcode: " + json.toString());
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                ResultVo<List<Goods>> resultVo = new ResultVo<List<Goods>>();
                Gson gson = new Gson();
                resultVo = gson.fromJson(json.toString(), new TypeToken<ResultVo<List<Goods>>>() {
                }.getType());
                List<String> barcodeArray = new ArrayList<String>();
                if (!TextUtils.isEmpty(barcodeStr)) {
                    if (barcodeStr.contains(",")) {
                        String[] array = barcodeStr.split(",");
                        for (int i = 0; i < array.length; i++) {
                            barcodeArray.add(array[i]);
                        }
                    } else {
                        barcodeArray.add(barcodeStr);
                    }
                }
                // A missing result or missing data is reported as a failure, posted back to the
                // handler's thread.
                if (resultVo != null && resultVo.getData() != null) {
                    List<Goods> goodsList = resultVo.getData();
                    // When the server knows none of the barcodes, every barcode in the batch is
                    // only marked status 1.
                    if (goodsList == null || goodsList.size() < 1) {
                        updateLocalBarcode(barcodeArray);
                        return;
                    }

                    int goodsTotal = goodsList.size();
                    System.out.println("goodsTotal: " + goodsTotal);

                    // Autocommit is turned off on both databases so the goods, SKU and barcode
                    // writes and the local-row changes are committed together after the loop.
                    DbMainManager.setAutoCommit(goodsDao, false);
                    DbManager.setAutoCommit(localBarcodeDao, false);
                    try {
                        for (int i = 0; i < goodsList.size(); i++) {
                            Goods goods = goodsList.get(i);
                            goodsDao.createOrUpdate(goods);

                            List<GoodsSku> skuList = goods.getItemSkuList();
                            List<GoodsBarcode> barcodeList = goods.getItemBarcodeSkuDtoList();
                            String barcode = "";
                            // A local row is deleted once its barcode matches a returned SKU or
                            // GoodsBarcode.
                            DeleteBuilder deleteBuilder = localBarcodeDao.deleteBuilder();
                            if (skuList != null && skuList.size() > 0) {
                                for (int j = 0; j < skuList.size(); j++) {
                                    GoodsSku goodsku = skuList.get(j);
                                    // Each SKU is linked to its parent Goods before it is saved.
                                    goodsku.setGoods(goods);
                                    barcode = goodsku.getBarcode();
                                    deleteBuilder.where().eq("barcode", barcode);
                                    deleteBuilder.delete();
                                    skuDao.createOrUpdate(goodsku);
                                    if (barcodeArray != null) {
                                        for (int m = 0; m < barcodeArray.size(); m++) {
                                            if (barcode.equals(barcodeArray.get(m))) {
                                                // Removing matched barcodes leaves only unmatched
                                                // ones in barcodeArray, and each match advances the
                                                // dialog by one.
                                                barcodeArray.remove(barcode);
                                                if (progressDialog != null) {
                                                    reloadSize++;
                                                    progressDialog.setProgress(reloadSize);
                                                }
                                            }
                                        }
                                    }

                                    if (barcodeList != null && barcodeList.size() > 0) {
                                        for (int k = 0; k < barcodeList.size(); k++) {
                                            GoodsBarcode goodsBarcode = barcodeList.get(k);
                                            // A GoodsBarcode is saved only under the SKU whose id
                                            // equals its skuId, and its own barcode then goes
                                            // through the same delete-and-match step.
                                            if (goodsku.getId().equals(goodsBarcode.getSkuId())) {
                                                goodsBarcode.setGoodsSku(goodsku);
                                                barcodeDao.createOrUpdate(goodsBarcode);
                                                barcode = goodsBarcode.getBarcode();

                                                deleteBuilder.where().eq("barcode", barcode);
                                                deleteBuilder.delete();

                                                if (barcodeArray != null) {
                                                    for (int m = 0; m < barcodeArray.size(); m++) {
                                                        if (barcode.equals(barcodeArray.get(m))) {
                                                            barcodeArray.remove(barcode);
                                                            if (progressDialog != null) {
                                                                reloadSize++;
                                                                progressDialog.setProgress(reloadSize);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Unmatched barcodes get status 1 so the status-0 batch query skips them
                        // and the loop can end.
                        if (barcodeArray != null && barcodeArray.size() > 0) {
                            for (String barcodeStrOne : barcodeArray) {
                                LocalBarcode localBarcode = (LocalBarcode) localBarcodeDao.queryBuilder().where()
                                        .eq("barcode", barcodeStrOne).and().eq("status", 0).queryForFirst();
                                if (localBarcode != null) {
                                    localBarcode.setStatus(1);
                                    localBarcodeDao.update(localBarcode);
                                }
                            }
                            if (progressDialog != null) {
                                reloadSize += barcodeArray.size();
                                progressDialog.setProgress(reloadSize);
                            }
                        }


                        DbMainManager.commit(goodsDao, null);
                        DbManager.commit(localBarcodeDao, null);

                        // Any progress in this run triggers another batch; the run ends when
                        // uploadData finds no status-0 rows left.
                        if (reloadSize > 0) {
                            uploadData();
                        } else {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            isLoading = false;
                            mSyncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_LOCAL, null, "localBarcode同步结束");
                        }
                    } catch (SQLException e) {
                        // An SQLException from any write rolls back the pending changes in both
                        // databases.
                        DbMainManager.rollBack(goodsDao, null);
                        DbManager.rollBack(localBarcodeDao, null);
                        e.printStackTrace();
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handlePostRunFail(null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Dismisses the dialog, shows a toast and reports the failure, which ends the run.
     */
    void handlePostRunFail(String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        isLoading = false;
        ToastUtil.toastL(mContext, "同步失败");
        mSyncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_LOCAL, null, "localBarcode同步失败");
    }

    /**
     * 修改本地barcode的状态
     *
     * @param barcodeArray
     */
    private void updateLocalBarcode(List<String> barcodeArray) {
        DbManager.setAutoCommit(localBarcodeDao, false);
        try {
            if (barcodeArray != null && barcodeArray.size() > 0) {
                for (String barcodeStrOne : barcodeArray) {
                    LocalBarcode localBarcode = (LocalBarcode) localBarcodeDao.queryBuilder().where()
                            .eq("barcode", barcodeStrOne).and().eq("status", 0).queryForFirst();
                    if (localBarcode != null) {
                        localBarcode.setStatus(1);
                        localBarcodeDao.update(localBarcode);
                    }
                }
            }
            DbManager.commit(localBarcodeDao, null);
            // Every barcode in the list is counted toward progress, whether or not its row was
            // found.
            if (barcodeArray != null && progressDialog != null) {
                reloadSize += barcodeArray.size();
                progressDialog.setProgress(reloadSize);
            }

            if (reloadSize > 0) {
                uploadData();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                isLoading = false;
                mSyncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_LOCAL, null, "localBarcode同步结束");
            }
        } catch (SQLException e) {
            DbManager.rollBack(localBarcodeDao, null);
            e.printStackTrace();
        }
    }

}
