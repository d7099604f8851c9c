/*
 * Downloads shop location records for the current shop page by page and upserts them into the
 * local database. downloadData picks a transport from a stored preference: downloadDataHttp uses
 * AsyncHttpUtil with RequestParams, and downloadDataHttps uses HttpEngine with a HashMap. Both
 * send the same shop number, company number, page size and last stored sync id. Both hand the JSON
 * response to parseResult, which writes the page in one transaction and stores the returned sync
 * id in the shop's SyncDate row. It calls downloadData again while the server reports more pages.
 * Outcomes go to SyncDataCallback under SYNC_SHOP_LOCATION, and the status field records them as 1
 * for requesting, 2 for done and 3 for failed.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.DataSyncDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.ShopLocation;
import com.mibedor.bellepos.bean.maindata.SyncDate;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncShopLocationData {
    private static final String TAG = SyncBuyoutItemData.class.getSimpleName();

    private Context context;
    private SyncDataCallback syncDataCallback;

    private Dao shopLocationDao;
    private Dao syncDateDao;

    private String shopNo;
    /**
     * Read once from the "isHttpsss" preference in the constructor; it decides which transport
     * every page request of this instance uses.
     */
    private boolean isHttps;
    /**
     * May be null when the preference is missing, and it is sent as is in both request builders.
     */
    private String companyNo;

    private int status = 0;
    private boolean isStop = false;

    /**
     * Used only by the downloadDataHttp path; the HTTPS path supplies its own HttpListener with
     * equivalent success and failure handling.
     */
    private AsyncHttpUtil.JsonHttpHandler getBuyoutListHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void start() {

        }

        @Override
        public void success(JSONArray arr) {

        }

        @Override
        public void success(final JSONObject json) {

            ThreadUtils.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    parseResult(json);
                }
            });
        }

        @Override
        public void fail(Throwable t) {
            // A failed request ends paging and reports the throwable's message after the localized
            // failure text.
            status = 3;
            if (syncDataCallback != null) {
                syncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_LOCATION,
                        context.getString(R.string.shopLocation_download_fail) + ":" + t.getMessage());
            }
        }

        @Override
        public void finish() {

        }

    };

    public SyncShopLocationData(Context context, SyncDataCallback callback) {

        this.context = context;
        this.syncDataCallback = callback;

        shopLocationDao = DbManager.getInstance(context).getDao(ShopLocation.class);
        syncDateDao = DbManager.getInstance(context).getDao(SyncDate.class);
        shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
        isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
        companyNo = PreferenceUtils.getPrefString(context, "companyNo", null);
    }

    public void stopDownload() {
        isStop = true;
    }

    /**
     * Each page, including those requested from parseResult, goes through this check, so
     * stopDownload and a lost network both end the chain at the next page; without a network
     * nothing is sent and no callback fires.
     */
    public void downloadData() {
        if (isStop) {
            isStop = false;
        } else {
            if (NetUtil.isNetworkAvailable(context)) {
                if (isHttps) {
                    downloadDataHttps();
                } else {
                    downloadDataHttp();
                }

            }
        }
    }

    /**
     * Called only when isHttps is false; it looks up the stored SyncShopLocationDate for the shop
     * number, or uses "0" when none is stored or the lookup throws, and sends it with a page size
     * of 500.
     */
    public void downloadDataHttp() {
        String lastSyncTime = null;
        try {
            SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where()
                    .eq("shopNo", shopNo).queryForFirst();
            if (syncDate != null && syncDate.getSyncShopLocationDate() != null) {
                lastSyncTime = syncDate.getSyncShopLocationDate();
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        RequestParams params = new RequestParams();
        if (TextUtils.isEmpty(shopNo)) {
            status = 3;
            if (syncDataCallback != null) {
                syncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_LOCATION, context.getString(R.string.shopNoIsNull));
            }

        } else {
            params.put("shopNo", shopNo);
            params.put("companyNo", companyNo);

            params.put("pageSize", 500);
            if (TextUtils.isEmpty(lastSyncTime)) {
                lastSyncTime = "0";
            }
            params.put("lastTimeSeq", lastSyncTime);

            status = 1;
            AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/item_sync/shop_point_location/list"), params, getBuyoutListHandler);
        }
    }

    /**
     * Builds the same four parameters as downloadDataHttp, but in a HashMap for
     * HttpEngine.syncShopLocation; the two paths differ only in transport and in how failures
     * arrive.
     */
    public void downloadDataHttps() {
        String lastSyncTime = null;
        try {
            SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where()
                    .eq("shopNo", shopNo).queryForFirst();
            if (syncDate != null && syncDate.getSyncShopLocationDate() != null) {
                lastSyncTime = syncDate.getSyncShopLocationDate();
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        HashMap<String, Object> params = new HashMap<>();
        if (TextUtils.isEmpty(shopNo)) {
            status = 3;
            if (syncDataCallback != null) {
                syncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_LOCATION, context.getString(R.string.shopNoIsNull));
            }

        } else {
            params.put("shopNo", shopNo);
            params.put("companyNo", companyNo);

            params.put("pageSize", 500);
            if (TextUtils.isEmpty(lastSyncTime)) {
                lastSyncTime = "0";
            }
            params.put("lastTimeSeq", lastSyncTime);

            status = 1;

            HttpEngine.getInstance(context).syncShopLocation(params, new HttpListener<JSONObject>() {

                @Override
                public void success(final JSONObject json) {

                    // Parsing runs inside the Runnable given to ThreadUtils.excute, as on the HTTP
                    // path, so both transports share one parseResult.
                    ThreadUtils.getInstance().excute(new Runnable() {
                        @Override
                        public void run() {
                            parseResult(json);
                        }
                    });
                }

                @Override
                public void fail(String message) {
                    // Here failure arrives as a message string rather than a Throwable, and it is
                    // appended the same way.
                    status = 3;
                    if (syncDataCallback != null) {
                        syncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_LOCATION,
                                context.getString(R.string.shopLocation_download_fail) + ":" + message);
                    }
                }
            });
        }
    }

    /**
     * If the response has no data object, or Gson yields null, the method returns silently: no
     * callback fires and status stays at 1.
     */
    private void parseResult(JSONObject json) {

        // The outer catch turns any unchecked error, such as malformed JSON rejected by Gson or a
        // null element in the result list, into a SYNC_SHOP_LOCATION failure with status 3.
        try {
            ResultVo<DataSyncDto<ShopLocation>> vo = new ResultVo<>();
            Gson gson = new Gson();
            vo = gson.fromJson(json.toString(),
                    new TypeToken<ResultVo<DataSyncDto<ShopLocation>>>() {
                    }.getType());
            if (vo != null) {
                if (vo.getData() != null) {
                    DataSyncDto<ShopLocation> syncDto = vo.getData();
                    List<ShopLocation> itemSetDtos = syncDto.getResult();
                    if (itemSetDtos != null && itemSetDtos.size() > 0){
                        // The page is written with auto-commit off and committed once; a
                        // SQLException rolls back the whole page and returns before the sync id is
                        // saved, so the same page is fetched again on the next sync.
                        DbManager.setAutoCommit(shopLocationDao, false);
                        try {
                            int size = itemSetDtos.size();

                            for (int i = 0; i < size; i++) {
                                ShopLocation itemSetDto = itemSetDtos.get(i);
                                // Every record is upserted; unlike the shop sync, no record is
                                // filtered or deleted based on its contents.
                                shopLocationDao.createOrUpdate(itemSetDto);
                            }
                            DbManager.commit(shopLocationDao, null);
                        } catch (SQLException e) {
                            DbManager.rollBack(shopLocationDao, null);
                            status = 3;
                            if (syncDataCallback != null) {
                                syncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_LOCATION,
                                        context.getString(R.string.shopLocation_download_fail) + "：sql error");
                            }
                            e.printStackTrace();
                            return;
                        }
                    }

                    // Storing the new id in the shop's SyncDate row first is what moves paging
                    // forward, because downloadData reads lastTimeSeq back from that row.
                    try {
                        // 保存时间戳
                        if (syncDto.getLastSyncId() != null) {
                            SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where()
                                    .eq("shopNo", shopNo).queryForFirst();
                            if (syncDate == null) {
                                syncDate = new SyncDate();
                                syncDate.setSyncShopLocationDate(syncDto.getLastSyncId());
                                syncDate.setShopNo(shopNo);
                                syncDateDao.create(syncDate);
                            } else {
                                syncDate.setSyncShopLocationDate(syncDto.getLastSyncId());
                                syncDateDao.update(syncDate);
                            }
                        }

                        if (syncDto.isHasNext()) {
                            // Paging continues only when the server gives a usable id; an empty or
                            // "0" id would make the next request repeat a full sync, so it is
                            // reported as shopLocation_download_error instead.
                            if (!TextUtils.isEmpty(syncDto.getLastSyncId()) && !syncDto.getLastSyncId().equals("0")) {
                                downloadData();
                            } else {
                                status = 3;
                                if (syncDataCallback != null) {
                                    syncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_LOCATION,
                                            context.getString(R.string.shopLocation_download_error));
                                }
                            }
                        } else {
                            // Reached only when the server reports no further pages.
                            status = 2;
                            if (syncDataCallback != null) {
                                syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_SHOP_LOCATION,
                                        context.getString(R.string.shopLocation_download_over));
                            }
                        }

                    } catch (SQLException e) {
                        // Raised when reading or writing the SyncDate row fails; the locations of
                        // this page have already been committed.
                        status = 3;
                        if (syncDataCallback != null) {
                            syncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_LOCATION,
                                    context.getString(R.string.shopLocation_download_fail));
                        }
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            status = 3;
            if (syncDataCallback != null) {
                syncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_LOCATION,
                        context.getString(R.string.shopLocation_download_fail));
            }
            e.printStackTrace();
        }
    }

    /**
     * Callers can poll this value; it is written from the request path, from the failure callbacks
     * and from parseResult.
     */
    public int getStatus() {
        return status;
    }
}
