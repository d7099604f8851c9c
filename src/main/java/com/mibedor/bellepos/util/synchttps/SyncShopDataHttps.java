/*
 * Downloads shop master data from the server page by page and mirrors it into the local database
 * for the shop number stored in preferences. downloadData reads the last saved sequence for that
 * shop and sends it with the request. The shared listener hands each successful response to a
 * ThreadUtils worker, where parseResult writes the page's shops in one transaction, saves the new
 * sequence and calls downloadData again while the server reports more pages. The outcome is
 * reported through the callback and the status field. stopDownload sets a flag that makes the next
 * downloadData call return without sending anything.
 */
package com.mibedor.bellepos.util.synchttps;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.DataSyncDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.maindata.SyncDate;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SyncShopDataHttps {
    private static final String TAG = SyncShopDataHttps.class.getSimpleName();
    private Context context;
    private SyncDataCallback syncDataCallback;
    private Dao shopDao;
    private Dao brandDao;
    private Dao syncDateDao;
    /**
     * Read once in the constructor and empty when the preference is missing, in which case every
     * downloadData call fails before any request.
     */
    private String shopNo;

    private int status = 0;//同步数据0未开始，1正在同步，2同步完成，3同步失败
    /**
     * A one-shot flag: the next downloadData call clears it instead of requesting, so a later call
     * syncs normally.
     */
    private boolean isStop = false;

    public SyncShopDataHttps(Context context, SyncDataCallback syncDataCall) {
        this.context = context;
        this.syncDataCallback = syncDataCall;
        shopDao = DbManager.getInstance(context).getDao(Shop.class);
        brandDao = DbManager.getInstance(context).getDao(ShopBrand.class);
        syncDateDao = DbManager.getInstance(context).getDao(SyncDate.class);

        shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
    }

    public void stopDownload() {
        isStop = true;
    }

    /**
     * With no network, nothing is sent and the sync fails.
     */
    public void downloadData() {

        // Checked first so a pending stop ends the paging loop at the next page request; status is
        // left at its current value.
        if (isStop) {
            isStop = false;
        } else if (NetUtil.isNetworkAvailable(context)) {

            String lastSyncTime = null;
            SyncDate syncDate;
            try {
                // The saved sequence row is keyed by shopNo; an SQL error is only printed and the
                // sync then starts again from "0".
                syncDate = (SyncDate) syncDateDao.queryBuilder().where().eq("shopNo", shopNo).queryForFirst();
                if (syncDate != null && syncDate.getSyncShopDate() != null) {
                    lastSyncTime = syncDate.getSyncShopDate();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            HashMap<String, Object> params = new HashMap<String, Object>();

            if (TextUtils.isEmpty(shopNo)) {
                status = 3;
                syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, context.getString(R.string.shopNoIsNull));
                return;
            } else {
                params.put("shopNo", shopNo);
            }

            params.put("synShopOnly", true);
            params.put("pageSize", 500);
            if (TextUtils.isEmpty(lastSyncTime)) {
                // With no saved sequence, for example on the first sync of a shop, "0" is sent so
                // the server starts from the beginning.
                lastSyncTime = "0";
            }
            params.put("lastTimeSeq", lastSyncTime);

            // Stays 1 until the listener's fail or parseResult sets 2 or 3.
            status = 1;
            HttpEngine.getInstance(context).syncMainShop(params, getShopListHandler);
        } else {
            status = 3;
            if (syncDataCallback != null) {
                syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, "门店同步失败：网络不可用");
            }
        }
    }

    /**
     * One listener serves every page; success moves parsing onto a ThreadUtils worker so the
     * database writes do not run on the thread that delivered the response.
     */
    private HttpListener<JSONObject> getShopListHandler = new HttpListener<JSONObject>() {

        public void success(final JSONObject json) {
            ThreadUtils.getInstance().excute(new Runnable() {

                @Override
                public void run() {
                    parseResult(json);

                }
            });
        }

        public void fail(String error) {
            status = 3;
            syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, "门店同步失败：" + error);
        }
    };


    /**
     * When the response or its data is null, nothing is written, no callback fires and status
     * stays 1.
     */
    private void parseResult(JSONObject json) {
        ResultVo<DataSyncDto<Shop>> resultVo = new ResultVo<DataSyncDto<Shop>>();
        Gson gson = new Gson();
        resultVo = gson.fromJson(json.toString(),
                new TypeToken<ResultVo<DataSyncDto<Shop>>>() {
                }.getType());
        if (resultVo != null && resultVo.getData() != null) {
            DataSyncDto<Shop> syncDto = resultVo.getData();
            List<Shop> lstData = syncDto.getResult();
            if (lstData != null && lstData.size() > 0) {
                // Autocommit is off so the whole page commits together; on an SQL error the page
                // is rolled back and the sequence is not advanced, so a retry fetches the same
                // page again.
                DbManager.setAutoCommit(shopDao, false);
                try {
                    Shop shop = null;
                    for (int i = 0, lenght = lstData.size(); i < lenght; i++) {
                        shop = lstData.get(i);
                        // Only shops with status 1 are kept; any other status deletes the row by
                        // id, so a page with statuses 1 and 0 upserts the first shop and removes
                        // the second.
                        if (1 == shop.getStatus()) {
                            shopDao.createOrUpdate(shop);
                        } else {
                            Logger.d(TAG, "过滤店铺状态为：" + shop.getStatus() + "数据");
                            shopDao.deleteById(shop.getId());
                        }
                    }
                    DbManager.commit(shopDao, null);
                } catch (SQLException e) {
                    DbManager.rollBack(shopDao, null);
                    status = 3;
                    syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, "门店同步失败：sql error");
                    e.printStackTrace();
                    return;
                }
            }

            try {
                // The sequence is saved only when the server returns one: the first time a row is
                // created for the shop, after that the existing row is updated.
                if (syncDto.getLastSyncId() != null) {
                    SyncDate sDate = (SyncDate) syncDateDao.queryBuilder().where().eq("shopNo", shopNo).queryForFirst();
                    if (sDate == null) {
                        SyncDate syncDate = new SyncDate();
                        syncDate.setSyncShopDate(syncDto.getLastSyncId());
                        syncDate.setShopNo(shopNo);
                        syncDateDao.create(syncDate);

                    } else {
                        sDate.setSyncShopDate(syncDto.getLastSyncId());
                        syncDateDao.update(sDate);
                    }

                }
                Logger.e(TAG, "是否还有下一页：" + syncDto.isHasNext());
                if (syncDto.isHasNext()) {
                    // A null, empty or "0" sequence leaves the next request on the same or the
                    // first page, so paging stops with a failure instead of looping.
                    if (!TextUtils.isEmpty(syncDto.getLastSyncId()) && !syncDto.getLastSyncId().equals("0")) {
                        // Runs on the worker thread and checks the stop flag and the network again
                        // before requesting the next page.
                        downloadData();
                    } else {
                        status = 3;
                        syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, "门店主数据同步时间戳异常，终止请求下一页");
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
                syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_SHOP, "门店主数据同步失败");
                e.printStackTrace();
            }

        }
    }

    public int getStatus() {
        return status;
    }
}
