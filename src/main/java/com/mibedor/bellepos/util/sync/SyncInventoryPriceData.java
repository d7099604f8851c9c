/*
 * Downloads the shop's inventory price list page by page and stores it in the local database,
 * reporting each page and the final outcome through SyncDataCallback. downloadData resets paging
 * and calls download, which picks the HttpEngine route or the AsyncHttpUtil route from the
 * "isHttpsss" preference. Both routes send the same query parameters and hand the response to
 * handleDownloadSuccess or handleDownloadFail. handleDownloadSuccess parses and saves on a single
 * worker thread, then either requests the next page or stores a completion time in
 * "SYNC_INV_PRICE_TIME". isloading stays true from the first request until the last page or a
 * failure, and every outcome calls syncDataCallback without a null check, so setSyncDataCallBack
 * must run before downloadData.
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
import com.mibedor.bellepos.bean.InventoryPriceDto;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.PagingDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;

import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类取地址 com.mibedor.bellepos.util.sync.SyncInventoryPriceData
 * 价格库存的同步
 */
public class SyncInventoryPriceData {

    /**
     * Shared instance built lazily by getInstance and dropped by clear(); the Context passed on
     * later getInstance calls is ignored while it exists.
     */
    private static SyncInventoryPriceData syncData;
    private Context mContext;

    /**
     * Filled from the first stored MobilePosUser row on the first request, then reused for every
     * later page of this instance.
     */
    private String sharedingFlag;
    /**
     * 1-based page requested next; downloadData resets it to 1 and handleDownloadSuccess advances
     * it.
     */
    private int pageNo = 1;
    private int pageSize = 50;
    /**
     * Derived from the server's total as total / pageSize with integer division; see
     * handleDownloadSuccess.
     */
    private int pageTotal = 0;

    private static final String TAG = "SyncInventoryPriceData";

    /**
     * True while a page chain is running, so a second downloadData call during a sync does
     * nothing.
     */
    public volatile boolean isloading = false;

    private SyncDataCallback syncDataCallback;

    private Dao inventoryDao;
    private Dao userDao;

    private SyncInventoryPriceData(Context mContext) {
        this.mContext = mContext;

        inventoryDao = DbManager.getInstance(mContext).getDao(InventoryPriceDto.class);
        userDao = DbManager.getInstance(mContext).getDao(MobilePosUser.class);
    }

    /**
     * Not synchronized, so only the first call creates the instance when calls come from one
     * thread.
     */
    public static SyncInventoryPriceData getInstance(Context mContext) {
        if (syncData == null) {
            syncData = new SyncInventoryPriceData(mContext);
        }
        return syncData;
    }

    public void setSyncDataCallBack(SyncDataCallback callback) {
        this.syncDataCallback = callback;
    }

    /**
     * 同步库存信息
     */
    public void downloadData() {
        if (isloading == false) {
            // Restarting at page 1 makes handleDownloadSuccess wipe the inventory table before
            // saving the first page.
            pageNo = 1;
            pageTotal = 0;
            download();
        }
    }

    private void download() {
        // After clear() sets syncData to null, a chain already running stops here at its next page
        // request.
        if (syncData != null) {
            boolean isHttps = PreferenceUtils.getPrefBoolean(mContext, "isHttpsss", false);
            if (isHttps) {
                downloadHttps();
            } else {
                downloadHttp();
            }
        }
    }

    /**
     * 获取库存数据
     */
    void downloadHttp() {
        if (NetUtil.isNetworkAvailable(mContext)) {
            // The user row is read only while sharedingFlag is empty.
            if (TextUtils.isEmpty(sharedingFlag)) {
                try {
                    MobilePosUser mobileUser = (MobilePosUser) userDao.queryBuilder().queryForFirst();
                    sharedingFlag = mobileUser.getshardingFlag();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            RequestParams params = new RequestParams();
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);

            String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
            if (TextUtils.isEmpty(shopNo)) {
                // An empty shopNo is only logged; the request is still sent with an empty value.
                Logger.e(TAG, mContext.getString(R.string.shopNoisNull));
            }
            params.put("shopNo", shopNo);
            params.put("tapPrice", true);
            params.put("promotionPrice", false);
            params.put("inventoryType", 2);
            params.put("balanceQtyType", 0);
            params.put("shardingFlag", sharedingFlag);
            // Set just before the request goes out and cleared only on the last page or in
            // handleDownloadFail.
            isloading = true;
            AsyncHttpUtil.get(UrlConstants.getUrl(mContext, "mobile_pos/inventory/inventory_list"), params, getInventoryListHandler);
        } else {
            handleDownloadFail();
        }
    }

    /**
     * Same parameters as downloadHttp, sent as a map through HttpEngine, with results going to
     * getInventoryListListener.
     */
    void downloadHttps() {
        if (NetUtil.isNetworkAvailable(mContext)) {
            if (TextUtils.isEmpty(sharedingFlag)) {
                try {
                    MobilePosUser mobileUser = (MobilePosUser) userDao.queryBuilder().queryForFirst();
                    sharedingFlag = mobileUser.getshardingFlag();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);

            String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
            if (TextUtils.isEmpty(shopNo)) {
                Logger.e(TAG, mContext.getString(R.string.shopNoisNull));
            }
            params.put("shopNo", shopNo);
            params.put("tapPrice", true);
            params.put("promotionPrice", false);
            params.put("inventoryType", 2);
            params.put("balanceQtyType", 0);
            params.put("shardingFlag", sharedingFlag);
            isloading = true;
            HttpEngine.getInstance(mContext).getInventoryPrice(params, getInventoryListListener);
        } else {
            handleDownloadFail();
        }
    }

    /**
     * 查询库存信息的回调接口，httpClient
     */
    private AsyncHttpUtil.JsonHttpHandler getInventoryListHandler = new AsyncHttpUtil.JsonHttpHandler() {

        // Array responses are ignored, so the chain then neither continues nor reports.
        @Override
        public void success(JSONArray jsonArray) {

        }

        @Override
        public void success(JSONObject json) {
            handleDownloadSuccess(json);
        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void fail(Throwable e) {
            handleDownloadFail();
        }
    };

    /**
     * 查询库存列表接口，httpEngine
     */
    private HttpListener<JSONObject> getInventoryListListener = new HttpListener<JSONObject>() {

        @Override
        public void fail(String error) {
            handleDownloadFail();
        }

        @Override
        public void success(JSONObject json) {
            handleDownloadSuccess(json);
        }
    };

    /**
     * Gson maps the JSON into ResultVo<PagingDto<InventoryPriceDto>>, and the page's rows replace
     * or add to the local table.
     */
    void handleDownloadSuccess(final JSONObject json) {
        // Parsing and database writes run off the calling thread on the single-thread executor.
        ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
            @Override
            public void run() {
                ResultVo<PagingDto<InventoryPriceDto>> resultVo = new ResultVo<PagingDto<InventoryPriceDto>>();
                Gson gson = new Gson();
                resultVo = gson.fromJson(json.toString(), new TypeToken<ResultVo<PagingDto<InventoryPriceDto>>>() {
                }.getType());

                PagingDto<InventoryPriceDto> pagingDto = resultVo.getData();

                List<InventoryPriceDto> inventoryPriceDtos = null;

                if (pagingDto != null) {
                    inventoryPriceDtos = pagingDto.getList();
                    // With total 120 and pageSize 50, pageTotal becomes 2; a missing pagingDto
                    // leaves the previous value.
                    pageTotal = pagingDto.getTotal() / pageSize;
                }

                /**
                 * 保存库存数据
                 */
                if (inventoryPriceDtos != null) {
                    // Only the first page clears the table, so later pages add to the rows of this
                    // sync rather than to stale ones.
                    if (pageNo == 1) {
                        try {
                            inventoryDao.deleteBuilder().delete();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            handleDownloadFail();
                            return;
                        }
                    }
                    // Autocommit is off for the whole page; the commit below still runs after a
                    // failed row, so rows saved before it are kept.
                    DbManager.setAutoCommit(inventoryDao, false);
                    boolean saveFailed = false;
                    for (InventoryPriceDto invPriceDto : inventoryPriceDtos) {
                        try {
                            inventoryDao.createOrUpdate(invPriceDto);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            saveFailed = true;
                            break;
                        }
                    }
                    DbManager.commit(inventoryDao, null);
                    if (saveFailed) {
                        handleDownloadFail();
                        return;
                    }
                }
                // With pageTotal 2, pages 1 and 2 pass this check and request pages 2 and 3; page
                // 3 fails it and ends the sync, so 120 rows come back in three pages of 50.
                if (pageTotal >= pageNo) {
                    // "unFinish" marks a sync in progress until the final page writes the
                    // timestamp.
                    PreferenceUtils.setPrefString(mContext, "SYNC_INV_PRICE_TIME", "unFinish");
                    // Intermediate report whose third argument carries the page number just saved.
                    syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_INV_PRICE, String.valueOf(pageNo), "");
                    pageNo++;
                    download();
                } else {
                    isloading = false;

                    // Completion time in local time, stored in the same preference key.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());
                    String str = formatter.format(curDate);

                    PreferenceUtils.setPrefString(mContext, "SYNC_INV_PRICE_TIME", str);
                    syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_INV_PRICE, String.valueOf(pageNo), mContext.getResources().getString(R.string.syncComp));
                }
            }
        });
    }

    /**
     * A failure clears the flag and reports a failed SyncResult to the callback. The next
     * downloadData() starts over at page 1.
     */
    void handleDownloadFail() {
        // Clearing the flag lets the next downloadData start over.
        isloading = false;
        syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_INV_PRICE, null, null);
    }

    /**
     * The next getInstance builds a new instance with new DAOs and an empty sharedingFlag.
     */
    public void clear() {
        syncData = null;
    }
}
