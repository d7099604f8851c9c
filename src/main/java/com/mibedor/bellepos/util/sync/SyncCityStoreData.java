/*
 * Keeps the local store table in step with the server's city store list for the current shop, one
 * page at a time. downloadData chooses the transport from the "isHttpsss" preference. Both paths
 * read the shop's last marker from SyncDate, send it as lastTimeSeq, and hand the JSON reply to
 * parseResult on a ThreadUtils worker. parseResult saves or deletes each store, records the new
 * marker, and calls downloadData again while the server reports more pages. stopDownload ends that
 * chain at the next downloadData call. Every outcome is reported under SYNC_CODE_ORDER_STORE to
 * the callback, which must not be null because it is called without a check.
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
import com.mibedor.bellepos.bean.maindata.Store;
import com.mibedor.bellepos.bean.maindata.StoreBrandOrder;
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

/**
 * 城市仓
 * 
 */
public class SyncCityStoreData {
	private Context context;
	private Dao syncDateDao;
	private Dao orderStoreDao;
	private Dao storeDao;
	/**
	 * Cached across calls. lastSyncTime is replaced only when the database holds a value, so a
	 * failed query reuses the marker from the previous page.
	 */
	private SyncDate syncDate = null;
	private String lastSyncTime = null;
	private SyncDataCallback syncDataCallback;
	private int status = 0;// 0表示未执行，1表示开始执行，2表示执行成功，3表示执行失败
	/**
	 * Set by stopDownload and cleared by the next downloadData call.
	 */
	private boolean isStop = false;
	private static final String TAG = SyncCityStoreData.class.getSimpleName();

	public SyncCityStoreData(Context context, SyncDataCallback syncDataCallback) {
		this.context = context;
		this.syncDataCallback = syncDataCallback;
		syncDateDao = DbManager.getInstance(context).getDao(SyncDate.class);
		orderStoreDao = DbManager.getInstance(context).getDao(StoreBrandOrder.class);
		storeDao = DbManager.getInstance(context).getDao(Store.class);
	}

	/**
	 * 终止下载
	 */
	public void stopDownload() {
		// The page already requested still completes and is saved; only the following request is
		// skipped. If more pages were due, status stays at 1 and no callback is made for the stop.
		isStop = true;
	}

	/**
	 * 下载城市仓数据；已终止时只复位终止标志
	 */
	public void downloadData() {
		// Because the flag is cleared here, a stop skips just one call, and a later downloadData
		// starts a new run normally.
		if (isStop) {
			isStop = false;
			return;
		}
		boolean httpIsHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
		if (httpIsHttps) {
			downloadDataHttps();
		} else {
			downloadDataHttp();
		}
	}

	/*
	 * 通过 http协议请求数据
	 */
	void downloadDataHttp() {
		// Without a network this returns without changing status or calling the callback.
		if (NetUtil.isNetworkAvailable(context)) {
			try {
				syncDate = (SyncDate) syncDateDao.queryBuilder().where()
						.eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
				if (syncDate != null && syncDate.getSyncCityStoreDate() != null) {
					lastSyncTime = syncDate.getSyncCityStoreDate();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			RequestParams requestParams = new RequestParams();
			String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
			if (TextUtils.isEmpty(shopNo)) {// 门店仓未设置，暂时不同步数据
				status = 3;
				syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_ORDER_STORE, context.getString(R.string.shopNoIsNull));
			} else {
				requestParams.put("shopNo", shopNo);
				if (TextUtils.isEmpty(lastSyncTime)) {
					lastSyncTime = "0";
				}
				// "0" is sent on the first sync, for example when the shop has no SyncDate row
				// yet.
				requestParams.put("lastTimeSeq", lastSyncTime);
				status = 1;
				String url = UrlConstants.getUrl(context, "mobile_pos/item_sync/store_for_brand_Unit/list");
				AsyncHttpUtil.get(url, requestParams, httpHandler);
			}
		}
	}

	/*
	 * 通过 https协议请求数据
	 */
	void downloadDataHttps() {
		if (NetUtil.isNetworkAvailable(context)) {
			try {
				syncDate = (SyncDate) syncDateDao.queryBuilder().where()
						.eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
				if (syncDate != null && syncDate.getSyncCityStoreDate() != null) {
					lastSyncTime = syncDate.getSyncCityStoreDate();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			HashMap<String, Object> requestParams = new HashMap<String, Object>();
			String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
			if (TextUtils.isEmpty(shopNo)) {// 门店仓未设置，暂时不同步数据
				status = 3;
				syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_ORDER_STORE, context.getString(R.string.shopNoIsNull));
			} else {
				requestParams.put("shopNo", shopNo);
				if (TextUtils.isEmpty(lastSyncTime)) {
					lastSyncTime = "0";
				}
				requestParams.put("lastTimeSeq", lastSyncTime);
				status = 1;
				// Sends the same parameters as the plain path, but through HttpEngine, with the
				// reply going to httpListener.
				HttpEngine.getInstance(context).syncCityStore(requestParams, httpListener);

			}
		}
	}

	/**
	 * 返回从远程下载的数据
	 */
	private AsyncHttpUtil.JsonHttpHandler httpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void start() {

		}

		@Override
		public void success(final JSONObject response) {
			ThreadUtils.getInstance().excute(new Runnable() {

				@Override
				public void run() {
					parseResult(response);
				}
			});
		}

		@Override
		public void finish() {

		}

		@Override
		public void success(JSONArray response) {

		}

		@Override
		public void fail(Throwable e) {
			status = 3;
			syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_ORDER_STORE, "城市仓同步失败：" + e.getMessage());
		}
	};

	/**
	 * 返回从远程下载的数据
	 */
	private HttpListener httpListener = new HttpListener<JSONObject>() {

		@Override
		public void success(final JSONObject response) {
			ThreadUtils.getInstance().excute(new Runnable() {

				@Override
				public void run() {
					parseResult(response);
				}
			});

		}

		@Override
		public void fail(String ex) {
			status = 3;
			syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_ORDER_STORE, "城市仓同步失败：" + ex);

		}
	};

	/**
	 * 解析返回的结果
	 */
	private void parseResult(JSONObject response) {
		ResultVo<DataSyncDto<Store>> resultVo = new ResultVo<DataSyncDto<Store>>();
		Gson gson = new Gson();
		resultVo = gson.fromJson(response.toString(), new TypeToken<ResultVo<DataSyncDto<Store>>>() {
		}.getType());
		if (resultVo != null && resultVo.getData() != null) {
			DataSyncDto<Store> syncDto = resultVo.getData();
			List<Store> stores = syncDto.getResult();
			// An empty or missing result list writes no stores, but the marker and paging steps
			// below still run.
			if (stores != null && stores.size() > 0) {
				DbManager.setAutoCommit(orderStoreDao, false);
				try {
					for (int i = 0; i < stores.size(); i++) {
						Store orderStoreSet = stores.get(i);
						// 状态为1时保存，否则删除
						if (orderStoreSet.getStatus() == 1) {
							storeDao.createOrUpdate(orderStoreSet);
						} else {
							storeDao.delete(orderStoreSet);
						}
					}
					DbManager.commit(orderStoreDao, null);
				} catch (SQLException e) {
					// On an SQL error the page is rolled back and the marker is not advanced, so a
					// later run asks for the same page again.
					DbManager.rollBack(orderStoreDao, null);
					status = 3;
					syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_ORDER_STORE, "城市仓同步失败：" + "sql error");
					e.printStackTrace();
					return;
				}
			}

			try {
				// The marker is written before downloadData runs again, because the next request
				// reads it back from SyncDate.
				if (syncDto.getLastSyncId() != null) {
					SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where()
							.eq("shopNo", PreferenceUtils.getPrefString(context, "shopNo", "")).queryForFirst();
					if (syncDate == null) {
						syncDate = new SyncDate();
						syncDate.setSyncCityStoreDate(syncDto.getLastSyncId());
						syncDate.setShopNo(PreferenceUtils.getPrefString(context, "shopNo", ""));
						syncDateDao.create(syncDate);
					} else {
						syncDate.setSyncCityStoreDate(syncDto.getLastSyncId());
						syncDateDao.update(syncDate);
					}
				}
				Logger.e(TAG, "是否还有下一页：" + syncDto.isHasNext());
				if (syncDto.isHasNext()) {
					// Goes back through downloadData, so the isStop flag and the transport choice
					// are checked again for every page.
					downloadData();
				} else {
					status = 2;
					syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_ORDER_STORE, "城市仓同步结束");
				}
			} catch (SQLException e) {
				status = 3;
				syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_ORDER_STORE, "城市仓同步失败");
				e.printStackTrace();
			}

		}
	}

	public int getStatus() {
		return status;
	}
}
