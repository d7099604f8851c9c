/*
 * Synchronises store-brand relations for the current shop by downloading pages of StoreBrandOrder
 * records. Records with status 1 are inserted or updated, and all others are deleted by storeNo
 * and brandNo. The paging cursor is kept in the shop's SyncDate row. downloadData chooses the
 * transport from the "isHttpsss" preference, either AsyncHttpUtil with getStoreBrandHandler or
 * HttpEngine with httpListener, and both deliver the reply to parseDate on a ThreadUtils worker.
 * parseDate saves the new cursor and calls downloadData again while the server reports more pages,
 * so each page passes the same network, stop and transport checks. Outcomes are reported through
 * SyncDataCallback.SyncResult.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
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
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.DataSyncDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.StoreBrandOrder;
import com.mibedor.bellepos.bean.maindata.SyncDate;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步店仓品关系
 * 
 */
public class SyncStoreBrandData {
	private static final String TAG = SyncStoreBrandData.class.getSimpleName();

	private Context mContext;
	private SyncDataCallback mSyncDataCallback;
	private String shopNo;
	/**
	 * Set by stopDownload, then checked and cleared by downloadData before each page, so a stop
	 * ends the chain at the next page.
	 */
	private boolean isStop = false;

	private Dao storeBrandDao;
	private Dao syncDateDao;

	

	public SyncStoreBrandData(Context c, SyncDataCallback dataSyncCallback) {
		mContext = c;
		mSyncDataCallback = dataSyncCallback;
		// shopNo is read once here and used for every request and for the SyncDate lookup for the
		// life of this object.
		shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
        storeBrandDao = DbManager.getInstance(mContext).getDao(StoreBrandOrder.class);
        syncDateDao = DbManager.getInstance(mContext).getDao(SyncDate.class);
	}

	public void stopDownload() {
		isStop = true;
	}

	public void downloadData() {
        // With no network the method returns without any callback, so the caller gets no result
        // for this run. Because this check comes first, a pending stop flag stays set while
        // offline.
        if (!NetUtil.isNetworkAvailable(mContext)) {
            return;
        }
        if (isStop) {
            isStop = false;
            return;
        }
        // The preference only selects the transport; both paths send the same shopNo, pageSize and
        // lastTimeSeq parameters.
        boolean isHttps = PreferenceUtils.getPrefBoolean(mContext, "isHttpsss", false);
        if (isHttps) {
            downloadDataHttps();
        } else {
            downloadDataHttp();
        }
	}


    private void downloadDataHttp() {
        String lastTimeStamp = null;
        try {
            // Read errors are only printed; the cursor then falls back to "0" below.
            SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where().eq("shopNo", shopNo).queryForFirst();
            if (syncDate != null) {
                lastTimeStamp = syncDate.getSyncStoreBrandDate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        RequestParams strBuilder = new RequestParams();
        // A missing shop number is reported as a failed result before any request is sent.
        if (TextUtils.isEmpty(shopNo)){
            mSyncDataCallback.SyncResult(false, SyncDataCallback.SYNC_STORE_BRAND, null,mContext.getString(R.string.shopNoIsNull));
            return;
        } else {
            strBuilder.put("shopNo", shopNo);
        }

        // The server is asked for up to 500 records per page.
        strBuilder.put("pageSize", 500);
        if(TextUtils.isEmpty(lastTimeStamp)){
            lastTimeStamp = "0";
        }
        strBuilder.put("lastTimeSeq", lastTimeStamp);

        AsyncHttpUtil.get(UrlConstants.getUrl(mContext, "mobile_pos/item_sync/store_for_brand_Unit_rel/list"), strBuilder, getStoreBrandHandler);
    }


    private void downloadDataHttps() {
        String lastTimeStamp = null;
        try {
            SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where().eq("shopNo", shopNo).queryForFirst();
            if (syncDate != null) {
                lastTimeStamp = syncDate.getSyncStoreBrandDate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> strBuilder = new HashMap<String, Object>();
        if (TextUtils.isEmpty(shopNo)){
            mSyncDataCallback.SyncResult(false, SyncDataCallback.SYNC_STORE_BRAND, null,mContext.getString(R.string.shopNoIsNull));
            return;
        } else {
            strBuilder.put("shopNo", shopNo);
        }

        strBuilder.put("pageSize", 500);
        if(TextUtils.isEmpty(lastTimeStamp)){
            lastTimeStamp = "0";
        }
        strBuilder.put("lastTimeSeq", lastTimeStamp);

        HttpEngine.getInstance(mContext).syncStoreBrand(strBuilder, httpListener);
    }

    /**
     * Only JSONObject replies and failures are handled; start, finish and array replies do
     * nothing.
     */
    private AsyncHttpUtil.JsonHttpHandler getStoreBrandHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void success(final JSONObject jsonObject) {
            ThreadUtils.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    parseDate(jsonObject);
                }
            });
        }

        @Override
        public void success(JSONArray jsonArray) {

        }

        @Override
        public void fail(Throwable error) {
            mSyncDataCallback.SyncResult(false, SyncDataCallback.SYNC_STORE_BRAND, null,"同步店仓品牌失败：" + error.getMessage());
        }
    };

    private HttpListener<JSONObject> httpListener = new HttpListener<JSONObject>() {
        @Override
        public void success(final JSONObject json) {
            ThreadUtils.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    parseDate(json);
                }
            });
        }

        @Override
        public void fail(String error) {
            mSyncDataCallback.SyncResult(false, SyncDataCallback.SYNC_STORE_BRAND, null,"同步店仓品牌失败：" + error);
        }
    };

	/**
	 * If the body or its data is missing, the method returns without a callback.
	 */
	private void parseDate(JSONObject result) {
		ResultVo<DataSyncDto<StoreBrandOrder>> resultVo = new ResultVo<DataSyncDto<StoreBrandOrder>>();
        Gson gson = new Gson();
        Type jsonType = new TypeToken<ResultVo<DataSyncDto<StoreBrandOrder>>>() {
        }.getType();
        resultVo = gson.fromJson(result.toString(), jsonType);

        if(resultVo == null){
            return;
        }
        if(resultVo.getData() == null){
            return;
        }
        DataSyncDto<StoreBrandOrder> dataSyncDto = resultVo.getData();
        if(dataSyncDto == null){
            return;
        }
        List<StoreBrandOrder> orderList = dataSyncDto.getResult();
        // An empty page skips the transaction and goes straight to the cursor update and the
        // next-page check.
        if(orderList != null && orderList.size()>0){
            try {
                DbManager.setAutoCommit(storeBrandDao,false);
                DeleteBuilder deleteBuilder = storeBrandDao.deleteBuilder();

                for (int i = 0; i < orderList.size(); i++) {
                    StoreBrandOrder storeBrandOrder = orderList.get(i);
                    String storeNo = storeBrandOrder.getStoreNo();
                    String brandNo = storeBrandOrder.getBrandNo();

                    // Records with status 1 are inserted or updated through createOrUpdate; any
                    // other status deletes the rows that match both storeNo and brandNo.
                    int status = storeBrandOrder.getStatus();
                    if (status == 1){
                        storeBrandDao.createOrUpdate(storeBrandOrder);
                    } else {
                        deleteBuilder.where().eq("storeNo", storeNo).and().eq("brandNo", brandNo);
                        deleteBuilder.delete();
                    }
                }

                // Changes from the whole page are committed together; on the first SQL error they
                // are rolled back and no cursor is saved.
                DbManager.commit(storeBrandDao,null);
            } catch (SQLException e){
                DbManager.rollBack(storeBrandDao, null);
                mSyncDataCallback.SyncResult(false, SyncDataCallback.SYNC_STORE_BRAND, null,"同步店仓品牌失败：sql error");
                e.printStackTrace();
                return;
            }
        }

        // The cursor is saved only when non-empty. If saving fails, the run ends with a failed
        // result and no further request.
        String lastTimeStamp = dataSyncDto.getLastSyncId();
        try {
            if(!TextUtils.isEmpty(lastTimeStamp)){
                SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where().eq("shopNo", shopNo).queryForFirst();
                if (syncDate == null) {
                    syncDate = new SyncDate();
                    syncDate.setShopNo(shopNo);
                    syncDate.setSyncStoreBrandDate(lastTimeStamp);
                    syncDateDao.create(syncDate);
                }else{
                    syncDate.setSyncStoreBrandDate(lastTimeStamp);
                    syncDateDao.update(syncDate);
                }
            }
        } catch (SQLException e) {
            Logger.i(TAG, "设置店仓品牌同步时间失败");
            mSyncDataCallback.SyncResult(false, SyncDataCallback.SYNC_STORE_BRAND, null,"设置店仓品牌同步时间失败");
            e.printStackTrace();
            return;
        }

        boolean isHashNext = dataSyncDto.isHasNext();
        Logger.i(TAG, "是否还有下一页：" + isHashNext);
        // When the cursor is empty or "0", another request would start from the first page again,
        // so the chain stops here. This case is still reported through SyncResult with true.
        if (isHashNext){
            if(TextUtils.isEmpty(lastTimeStamp) || lastTimeStamp.equals("0")){
                mSyncDataCallback.SyncResult(true, SyncDataCallback.SYNC_STORE_BRAND, null,"店仓品牌同步时间戳异常，终止请求下一页");
                return;
            }
            // The next page goes back through downloadData on this worker thread, so a stop or a
            // lost network ends the chain there.
            downloadData();
        } else {
            mSyncDataCallback.SyncResult(true, SyncDataCallback.SYNC_STORE_BRAND, null,"店仓品牌同步结束");
        }
	}
}
