/*
 * Downloads the current shop's shop records from the server page by page and mirrors them into the
 * local database. downloadData reads the last stored sync id for the shop number and sends it as
 * lastTimeSeq. The response handler passes the JSON to parseResult, which writes the page in one
 * transaction. parseResult then saves the new sync id and calls downloadData again while more
 * pages remain. Progress is reported through the status field and through the SyncDataCallback,
 * using the SYNC_CODE_MAIN_SHOP code.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.DataSyncDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.maindata.SyncDate;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.ThreadUtils;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncShopData {
    private static final String TAG = SyncShopData.class.getSimpleName();

    private Context context;
    private SyncDataCallback syncDataCallback;

    private Dao shopDao;
    private Dao brandDao;
    private Dao syncDateDao;

    private String shopNo;

    /**
     * Set to 1 when a page request is sent, 2 after the last page is stored, and 3 on any failure
     * path; it stays 0 until the first request.
     */
    private int status = 0;
    /**
     * One-shot stop flag: the next downloadData call clears it and sends nothing, so a stop takes
     * effect at the next page boundary, including the recursive call from parseResult.
     */
    private boolean isStop = false;

    private AsyncHttpUtil.JsonHttpHandler getShopListHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void start() {

        }

        @Override
        public void success(JSONArray arr) {

        }

        @Override
        public void success(final JSONObject json) {

            // Parsing and the database writes run inside the Runnable given to ThreadUtils.excute
            // rather than directly in the HTTP callback, so callbacks from parseResult come from
            // that Runnable.
            ThreadUtils.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    parseResult(json);
                }
            });
        }

        @Override
        public void fail(Throwable t) {
            // A transport failure ends the chain: no further page is requested.
            status = 3;
            if (syncDataCallback != null) {
                syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, "门店同步失败：" + t.getMessage());
            }
        }

        @Override
        public void finish() {

        }

    };

    public SyncShopData(Context context, SyncDataCallback callback) {

        this.context = context;
        this.syncDataCallback = callback;

        shopDao = DbManager.getInstance(context).getDao(Shop.class);
        brandDao = DbManager.getInstance(context).getDao(ShopBrand.class);
        syncDateDao = DbManager.getInstance(context).getDao(SyncDate.class);

        // Read once at construction; if it is empty, every downloadData call fails with
        // shopNoIsNull, even after the preference is set later.
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
    }

    public void stopDownload() {
        isStop = true;
    }

    /**
     * Without a network no request is sent and the sync fails.
     */
    public void downloadData() {
        // Clearing the flag here means a single stopDownload suppresses exactly one request; a
        // later downloadData call starts syncing again.
        if (isStop) {
            isStop = false;

        } else {
            // Without a network, nothing is sent, no callback fires and status keeps its previous
            // value.
            if (NetUtil.isNetworkAvailable(context)) {
                String lastSyncTime = null;
                // A database error here is only printed and leaves lastSyncTime null, so the
                // request falls back to a full sync from "0".
                try {
                    SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where()
                            .eq("shopNo", shopNo).queryForFirst();
                    if (syncDate != null && syncDate.getSyncShopDate() != null) {
                        lastSyncTime = syncDate.getSyncShopDate();
                    }
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }
                RequestParams params = new RequestParams();
                if (TextUtils.isEmpty(shopNo)) {
                    status = 3;
                    if (syncDataCallback != null) {
                        syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, context.getString(R.string.shopNoIsNull));
                    }

                } else {
                    params.put("shopNo", shopNo);
                    params.put("synShopOnly", true);

                    params.put("pageSize", 500);
                    // With no stored id, the first request asks for everything from "0"; for
                    // example, if the server answers with lastSyncId "1234", the next page is
                    // requested with lastTimeSeq "1234".
                    if (TextUtils.isEmpty(lastSyncTime)) {
                        lastSyncTime = "0";
                    }
                    params.put("lastTimeSeq", lastSyncTime);

                    status = 1;
                    AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/item_sync/shop/list"), params, getShopListHandler);
                }

            }
        }
    }

    /**
     * 解析门店数据
     *
     * @param obj 服务端返回的门店同步结果
     */
    private void parseResult(JSONObject obj) {

        ResultVo<DataSyncDto<Shop>> vo = new ResultVo<>();
        Gson gson = new Gson();
        vo = gson.fromJson(obj.toString(),
                new TypeToken<ResultVo<DataSyncDto<Shop>>>() {
                }.getType());

        if (vo != null) {
            if (vo.getData() != null) {
                DataSyncDto<Shop> syncDto = vo.getData();
                List<Shop> shops = syncDto.getResult();
                if (shops != null  && shops.size() > 0) {
                    // Auto-commit is turned off so that the whole page is committed at once, or
                    // rolled back on the first SQLException; in that case the sync id is not
                    // advanced, and a retry refetches the same page.
                    DbManager.setAutoCommit(this.shopDao, false);
                    try {
                        int size = shops.size();
                        for (int i = 0; i < size; i++) {
                            Shop shop = shops.get(i);

                            // Only shops whose status is 1 are kept; a shop with any other status
                            // is deleted by id, so a shop that is disabled on the server also
                            // disappears locally.
                            if(1 == shop.getStatus()){
                                shopDao.createOrUpdate(shop);
                            }else{
                                Logger.d(TAG, "过滤店铺状态为：" + shop.getStatus() + "数据");
                                shopDao.deleteById(shop.getId());
                            }

                        }
                        DbManager.commit(shopDao, null);
                    } catch (SQLException e) {
                        DbManager.rollBack(this.shopDao, null);
                        status = 3;
                        if (syncDataCallback != null) {
                            syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, "门店同步失败：sql error");
                        }
                        e.printStackTrace();
                        return;
                    }
                }

                // The id must be saved before downloadData is called for the next page, because
                // downloadData rereads it from SyncDate rather than receiving it as an argument.
                try {
                    // 保存时间戳
                    if (syncDto.getLastSyncId() != null) {
                        SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where()
                                .eq("shopNo", shopNo).queryForFirst();
                        if (syncDate == null) {
                            syncDate = new SyncDate();
                            syncDate.setSyncShopDate(syncDto.getLastSyncId());
                            syncDate.setShopNo(shopNo);
                            syncDateDao.create(syncDate);
                        } else {
                            syncDate.setSyncShopDate(syncDto.getLastSyncId());
                            syncDateDao.update(syncDate);
                        }
                    }

                    Logger.e(TAG, "是否还有下一页：" + syncDto.isHasNext());
                    if (syncDto.isHasNext()) {
                        // A next page is requested only when the new id is non-empty and not "0";
                        // otherwise the request would repeat the same lastTimeSeq, so the chain
                        // stops with a failure.
                        if(!TextUtils.isEmpty(syncDto.getLastSyncId()) && !syncDto.getLastSyncId().equals("0")){
                            downloadData();
                        }else{
                            status = 3;
                            if (syncDataCallback != null) {
                                syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, "门店主数据同步时间戳异常，终止请求下一页");
                            }
                        }
                    } else {
                        status = 2;
                        if (syncDataCallback != null) {
                            syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_MAIN_SHOP, "门店主数据同步结束");
                        }
                    }

                } catch (SQLException e) {
                    status = 3;
                    Logger.e(TAG, "设置门店同步时间失败");
                    if (syncDataCallback != null) {
                        syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, "门店主数据同步失败");
                    }
                    e.printStackTrace();
                }
            } else {
                // Reached when the response parses but carries no data object; it is reported as a
                // failure.
                status = 3;
                if (syncDataCallback != null) {
                    syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, "门店同步失败：网络不可用");
                }
            }
        }

    }

    public int getStatus() {
        return status;
    }
}
