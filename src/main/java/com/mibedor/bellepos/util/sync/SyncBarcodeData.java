/*
 * Downloads item barcode records from the server page by page and writes them into the local
 * main_goods_barcode table, tracking progress with a sync cursor kept in the GoodSyncBean row
 * whose Version is "1". downloadData checks the stop flag and picks the HTTP or HTTPS path from a
 * preference. Each path reads the shop number and the stored cursor, then posts the request on a
 * Handler. The response listener passes the JSON to parseResult on a ThreadUtils worker, which
 * stores the page, saves the new cursor and either requests more or reports the end through the
 * callback and a broadcast. The volatile status and isStop fields are read and written across
 * these threads.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.DataSyncDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.GoodSyncBean;
import com.mibedor.bellepos.bean.maindata.GoodsBarcode;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * barcode数据下载
 *
 */
public class SyncBarcodeData {
	
	private static final String TAG = SyncBarcodeData.class.getSimpleName();
	
	private Context mContext;
	
	/**
	 * Receives every success and failure report, always tagged with SYNC_CODE_BARCODE.
	 */
	private SyncDataCallback mSyncDataCallback;

	/**
	 * Takes the first non-zero total the server reports and is not reset here, so it keeps the
	 * starting total while status follows later pages.
	 */
	public int totalCount;
	
	/**
	 * Filled from preferences on the first request that finds it empty, then reused.
	 */
	private String shopNo;
	
	/**
	 * When non-empty, it is sent as brandNo and copied with the position into the response
	 * handler; otherwise handlers keep position -1.
	 */
	private String mBrandNo;
	
	private String[] brandArray;

	private Dao barcodeDao;

	/**
	 * Holds the single cursor row (Version "1") that every request reads and every page rewrites.
	 */
	private Dao goodSyncDao;
	
	/**
	 * Bound to the Looper of the thread that constructs this object, so that thread needs a
	 * Looper; every request is posted to it.
	 */
	private Handler handler = new Handler();

	/**
	 * Checked and cleared only at the next downloadData call, so a request already in flight still
	 * finishes and stores its page.
	 */
	private volatile boolean isStop = false;
	
	//-1:失败；0：同步结束；同步中为服务端返回的总数
	private volatile int status = -1;
	
	public SyncBarcodeData(Context context, SyncDataCallback syncDataCallback) {
		mContext = context;
		mSyncDataCallback = syncDataCallback;
		barcodeDao = DbMainManager.getInstance(context).getDao(GoodsBarcode.class);
		goodSyncDao = DbMainManager.getInstance(context).getDao(GoodSyncBean.class);
	}

	public void downloadData() {
		downloadData(0);
	}
	
	/**
	 * A pending stop consumes the flag and sets status 0 (ended, not failed) without issuing a
	 * request.
	 */
	public void downloadData(int position) {
		if(isStop){
			isStop = false;
			status = 0;
			return;
		}
		
		// Defaults to false, so the HTTP path is taken unless the preference is set.
		boolean isHttps = PreferenceUtils.getPrefBoolean(mContext, "isHttpsss", false);
		if(isHttps){
			downloadDataHttps(position);
		}else{
			downloadDataHttp(position);
		}
	}

	void downloadDataHttp(final int position) {
		// Offline ends the sync with status -1 and a failure callback, but sends no broadcast.
		if (NetUtil.isNetworkAvailable(mContext)) {	
			GoodSyncBean shoppixGoodsSyncBean = null;
			String lastSeq=null;
			final RequestParams params = new RequestParams();
			if (TextUtils.isEmpty(shopNo)) {
				shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
			}
			
			try {
				// On an SQL error the bean stays null, so the cursor falls back to "0" below.
				shoppixGoodsSyncBean = (GoodSyncBean) goodSyncDao.queryBuilder().where().eq("Version", "1").queryForFirst();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			params.put("shopNo", shopNo);
			lastSeq=shoppixGoodsSyncBean ==null ? null :shoppixGoodsSyncBean.getSyncGoodsDate();
			// No row or an empty stored date gives "0", which starts the download from the
			// beginning.
			if(TextUtils.isEmpty(lastSeq)){
				lastSeq="0";
			}
			
			params.put("lastTimeSeqItemBarcodeSku", lastSeq);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A new handler per request keeps brandNo and position tied to this page's
					// response.
					GetBarcodeHandler barcodeHandler = new GetBarcodeHandler();
					if(!TextUtils.isEmpty(mBrandNo)){
						barcodeHandler.brandNo = mBrandNo;
						barcodeHandler.position = position;
						params.put("brandNo", mBrandNo);
					}

					AsyncHttpUtil.get(UrlConstants.getUrl(mContext, "mobile_pos/item_barcode_sku_sync/list"), params, barcodeHandler);
					
				}
			});
		} else {
			status = -1;
			mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_BARCODE, "barcode同步失败：网络不可用");
		}
	}

	/**
	 * Same steps as the HTTP path, with parameters in a HashMap sent through
	 * HttpEngine.getBarcodeList.
	 */
	void downloadDataHttps(final int position) {
		if (NetUtil.isNetworkAvailable(mContext)) {	
			GoodSyncBean shoppixGoodsSyncBean = null;
			String lastSeq=null;
			final HashMap params = new HashMap();
			if (TextUtils.isEmpty(shopNo)) {
				shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
			}
			
			try {
				shoppixGoodsSyncBean = (GoodSyncBean) goodSyncDao.queryBuilder().where().eq("Version", "1").queryForFirst();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			params.put("shopNo", shopNo);
			lastSeq=shoppixGoodsSyncBean ==null ? null :shoppixGoodsSyncBean.getSyncGoodsDate();
			if(TextUtils.isEmpty(lastSeq)){
				lastSeq="0";
			}
			
			params.put("lastTimeSeqItemBarcodeSku", lastSeq);
			handler.post(new Runnable() {
				@Override
				public void run() {
					GetBarcodeHttpListener barcodeHandler = new GetBarcodeHttpListener();
					if(!TextUtils.isEmpty(mBrandNo)){
						barcodeHandler.brandNo = mBrandNo;
						barcodeHandler.position = position;
						params.put("brandNo", mBrandNo);
					}
					HttpEngine.getInstance(mContext).getBarcodeList(params, barcodeHandler);
				}
			});
		} else {
			status = -1;
			mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_BARCODE, "barcode同步失败：网络不可用");
		}
	}
	
	/**
	 * Adapts AsyncHttpUtil callbacks: a failure sets status -1, and an object response is parsed
	 * on a worker rather than the callback thread. Array responses, start and finish are ignored.
	 */
	private class GetBarcodeHandler extends AsyncHttpUtil.JsonHttpHandler{
		public String brandNo = "";
		public int position = -1;
		
		@Override
		public void fail(Throwable error) {
			status = -1;
			mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_BARCODE, "barcode同步失败：" + error.getMessage());
		}

		@Override
		public void success(final JSONObject result) {
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					parseResult(result, brandNo, position);
				}
			});
		}

		@Override
		public void start() {
		}

		@Override
		public void finish() {
		}

		@Override
		public void success(JSONArray result) {
		}
	}
	
	/**
	 * Same adapter for HttpEngine, whose failure carries a String message.
	 */
	private class GetBarcodeHttpListener implements HttpListener<JSONObject>{
		public String brandNo = "";
		public int position = -1;
		
		@Override
		public void fail(String error) {
			status = -1;
			mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_BARCODE, "barcode同步失败：" + error);
		}

		@Override
		public void success(final JSONObject result) {
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					parseResult(result, brandNo, position);
				}
			});
		}

	}

	/*
	 * 解析返回的JSONObject对象
	 */
	private void parseResult(JSONObject jsonObject, String brandNo, int position) {
		// A TypeToken keeps the nested generic types for Gson. If the result or its data is null,
		// the method returns with no callback and status unchanged.
		ResultVo<DataSyncDto<GoodsBarcode>> vo = new ResultVo<DataSyncDto<GoodsBarcode>>();
		Gson gson = new Gson();
	    vo  = gson.fromJson(jsonObject.toString(), new TypeToken<ResultVo<DataSyncDto<GoodsBarcode>>>(){}.getType());
		if (vo != null && vo.getData() != null) {
			DataSyncDto<GoodsBarcode> dataSync = vo.getData();
			if (dataSync != null) {
				List<GoodsBarcode> data = dataSync.getResult();
				final int barcodeSize = data == null ? 0 : data.size();
				// Example: first page total 500 gives status 500 and totalCount 500; a later total
				// of 480 sets status 480 but leaves totalCount at 500.
				status = dataSync.getTotalCount();
				if(totalCount ==0){
					totalCount = status;
				}

				if (data != null && data.size() > 0) {
					// Auto-commit is off so the page's rows commit together. An SQL error rolls
					// back the whole page before the cursor is saved, so the next attempt requests
					// the same page.
					DbMainManager.setAutoCommit(barcodeDao, false);

					try {
						for (GoodsBarcode barcode : data) {
							String id=barcode.getId();
							String skuId=barcode.getSkuId();
							String goodsBarcode=barcode.getBarcode();
							Byte status=barcode.getStatus();
							
							// With SQLite REPLACE, a row that clashes on a unique key is replaced,
							// so a page fetched again does not add duplicate rows.
							String sql="REPLACE INTO main_goods_barcode (id, skuId, barcode, status, goodsSku_id) VALUES (?, ?, ?, ?, ?)";
							// skuId is bound twice, into skuId and goodsSku_id; a null status is
							// stored as NULL.
							barcodeDao.updateRaw(sql, id, skuId, goodsBarcode, status == null ? null : status.toString(), skuId);
						}
						DbMainManager.commit(barcodeDao, null);
					} catch (SQLException e) {
						status = -1;
						DbMainManager.rollBack(barcodeDao, null);
						mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_BARCODE, "同步barcode失败：sql error");
						e.printStackTrace();

						return;
					}
				}

				// The cursor is saved only when the server sends a non-empty one, by updating the
				// Version "1" row or creating it if absent.
				String lastSeq = dataSync.getLastSyncId();
				try {
					if(!TextUtils.isEmpty(lastSeq)){
						GoodSyncBean obj = (GoodSyncBean) goodSyncDao.queryBuilder().where().eq("Version", "1").queryForFirst();
							if(obj ==null){
								obj = new GoodSyncBean();
								obj.setVersion("1");
								obj.setSyncGoodsDate(lastSeq);
								goodSyncDao.create(obj);
							}else{
								obj.setSyncGoodsDate(lastSeq);
								goodSyncDao.update(obj);
							}
					}
					
					Logger.d(TAG, mBrandNo + "是否还有下一页：" + dataSync.isHasNext() + ", barcodeSize:" + barcodeSize);
					// Another page re-requests the same position, and that request reads the
					// cursor just saved. Otherwise a position above -1 moves on to the next one.
					// -1, left by handlers built without a brand, ends the sync with status 0. An
					// empty or "0" cursor would request the same or the first page again, so the
					// sync stops with a failure instead.
					if (dataSync.isHasNext() && (TextUtils.isEmpty(lastSeq) || "0".equals(lastSeq))) {
						status = -1;
						mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_BARCODE, "barcode同步时间戳异常，终止请求下一页");
						sendSyncBroadcast(true);
					} else if (dataSync.isHasNext()) {
						// downloadData runs its network check and cursor read on this worker
						// thread, but the request itself is posted to the Handler, so the callback
						// below runs before the next page arrives.
						downloadData(position);
						sendSyncBroadcast(false);
						mSyncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_BARCODE, "barcode同步中");
					}else{
						if(position > -1){
							downloadData(position + 1);
							sendSyncBroadcast(false);
							mSyncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_BARCODE, "barcode同步中");
						}else{
							status = 0;
							mSyncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_BARCODE, "barcode同步结束");
							
							sendSyncBroadcast(false);
						}
					}
				}  catch (SQLException e) {
					// Reached when reading or saving the cursor fails; the rows from this page are
					// already committed.
					status = -1;
					Logger.e("barcodeError", "设置barcode同步时间失败") ;
					mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_BARCODE, "设置barcode同步时间失败");
					sendSyncBroadcast(true);
					e.printStackTrace();
				} 
			}
		}
	}

	/**
	 * Only sets the flag; downloadData acts on it.
	 */
	public void stopDownload() {
		isStop = true;
	}
	
	/* 
	 * 获取下载状态
	 */
	public int getStatus(){
		// Read by other threads while the sync runs; volatile makes each new value visible to
		// them.
		return status;
	}
	
	public void sendSyncBroadcast(boolean isSyncFail){
        // The boolean extra syncStatus is true for a failure and false for progress or completion.
        Intent mIntent = new Intent("com.mibedor.bellepos.sync");
        mIntent.putExtra("syncStatus", isSyncFail);
        mContext.sendBroadcast(mIntent);
	}
}
