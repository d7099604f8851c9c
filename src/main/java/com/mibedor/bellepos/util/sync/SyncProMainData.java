/*
 * Downloads the promotion main records for the shop saved in preferences and replaces the local
 * ProMainDto table with them. downloadData picks a transport from the "isHttpsss" preference, and
 * both transports end in the same success and failure handlers. The success handler parses and
 * stores the rows on the ThreadUtils single-thread runner, saves a sync time and reports the
 * outcome. isLoading and the callback are shared by every user of the one instance that
 * getInstance creates.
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
import com.mibedor.bellepos.bean.PagingSaleVo;
import com.mibedor.bellepos.bean.sales.ProMainDto;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步促销主表数据
 */
public class SyncProMainData {
	private final static String TAG = "SyncProMainData";
	/**
	 * Shared instance kept in a public static field; getInstance fills it on first use.
	 */
	public static SyncProMainData syncProMainData;
	private Context mContext;
	/**
	 * ORMLite DAO for ProMainDto, obtained from DbManager once in the constructor and used for
	 * every delete and insert.
	 */
	private Dao proMainDao;
	/**
	 * Set true just before a request is sent and cleared by either handler; when there is no
	 * network no request goes out and the flag is left unchanged.
	 */
	public boolean isLoading;
	private SyncDataCallback syncDataCallback;

	public SyncProMainData(Context context) {
		super();
		this.mContext = context;
		proMainDao = DbManager.getInstance(mContext).getDao(ProMainDto.class);
	}

	/**
	 * Creates the instance lazily on the first call; later calls return it and ignore the context
	 * they pass.
	 */
	public static SyncProMainData getInstance(Context context) {
		if (null == syncProMainData) {
			syncProMainData = new SyncProMainData(context);
		}
		return syncProMainData;
	}

	/**
	 * 同步回调
	 * 
	 * @param syncDataCallback
	 */
	public void setSyncDataCallBack(SyncDataCallback syncDataCallback) {
		this.syncDataCallback = syncDataCallback;
	}

	/**
	 * The "isHttpsss" preference defaults to false, so without it the AsyncHttpUtil path is used.
	 */
	public void downloadData() {
		boolean isHttps = PreferenceUtils.getPrefBoolean(mContext, "isHttpsss", false);
		if (isHttps) {
			downloadDataHttps();
		} else {
			downloadDataHttp();
		}
	}

	/**
	 * 同步数据 促销主表
	 */
	void downloadDataHttp() {
		boolean isNetWorkState = NetUtil.isNetworkAvailable(mContext);
		if (isNetWorkState) {
			RequestParams requestParams = new RequestParams();
			String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
			// An empty shop number is only logged; the request is still sent with "" as shopNo.
			if (TextUtils.isEmpty(shopNo)) {
				Logger.e(TAG, mContext.getString(R.string.shopNoisNull));
			}
			requestParams.put("shopNo", shopNo);
			isLoading = true;

			AsyncHttpUtil.get(UrlConstants.getUrl(mContext, "mobile_pos/sales/orderOffLine/findProMainByShopNo"), requestParams, getProMainListHandler);
		} else {
			// With no network nothing is requested, and the callback is told of the failure at
			// once.
			if (syncDataCallback != null) {
				syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_PRO_MAINPARAM, null, null);
			}
		}
	}

	void downloadDataHttps() {
		boolean isNetWorkState = NetUtil.isNetworkAvailable(mContext);
		if (isNetWorkState) {

			Map<String, String> requestParams = new HashMap<String, String>();
			String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
			if (TextUtils.isEmpty(shopNo)) {
				Logger.e(TAG, mContext.getString(R.string.shopNoisNull));
			}
			requestParams.put("shopNo", shopNo);
			isLoading = true;

			// HttpEngine delivers the reply to getProMainListListener, which calls the same two
			// handlers as the plain path.
			HttpEngine.getInstance(mContext).getProMain(requestParams, getProMainListListener);
		} else {
			if (syncDataCallback != null) {
				syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_PRO_MAINPARAM, null, null);
			}
		}
	}

	/**
	 * Only the JSONObject success and fail hooks do any work; an array reply is ignored, so no
	 * callback fires and isLoading stays true.
	 */
	private AsyncHttpUtil.JsonHttpHandler getProMainListHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void start() {
		}

		@Override
		public void success(JSONArray response) {
		}

		@Override
		public void success(JSONObject response) {
			handleDownloadDataSuccess(response);
		}

		@Override
		public void fail(Throwable error) {
			handleDownloadDataFail();
		}

		@Override
		public void finish() {

		}
	};

	private HttpListener<JSONObject> getProMainListListener = new HttpListener<JSONObject>() {
		@Override
		public void fail(String error) {
			handleDownloadDataFail();
		}

		@Override
		public void success(JSONObject response) {
			handleDownloadDataSuccess(response);
		}
	};

	void handleDownloadDataSuccess(final JSONObject response) {
		// Parsing and database work run on the ThreadUtils single-thread runner, and the callback
		// at the end is called from that runnable.
		ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
			@Override
			public void run() {
				PagingSaleVo<ProMainDto> list = new PagingSaleVo<ProMainDto>();
				Gson gson = new Gson();
				// Gson maps the whole reply onto PagingSaleVo and replaces the instance built on
				// the line before; a reply without a list leaves proParamList null.
				list = gson.fromJson(response.toString(), new TypeToken<PagingSaleVo<ProMainDto>>() {
				}.getType());

				List<ProMainDto> proParamList = null;
				if (list != null) {
					proParamList = list.getList();
				}

				// The table is emptied only when the reply carries a list. A failed delete is
				// printed, the inserts still run, and the sync is reported as failed.
				boolean stored = proParamList != null;
				if (stored) {
					try {
						// 先清空本地数据
						proMainDao.deleteBuilder().delete();
					} catch (SQLException e1) {
						e1.printStackTrace();
						stored = false;
					}
				}
				if (proParamList != null) {
					// Auto-commit is turned off so the inserts are committed together at the
					// commit call; a failed insert skips only that row.
					DbManager.setAutoCommit(proMainDao, false);
					for (ProMainDto dto : proParamList) {
						try {
							// createOrUpdate updates a row whose id already exists, so duplicate
							// ids in one reply leave only the last copy.
							proMainDao.createOrUpdate(dto);
						} catch (SQLException e) {
							e.printStackTrace();
							stored = false;
						}
					}
					DbManager.commit(proMainDao, null);
				}

				// 更新本地时间戳
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String syncTime = formatter.format(curDate);

				// The sync time is saved only when the list was present and all rows were stored.
				// It is stored as yyyy-MM-dd HH:mm:ss text.
				if (stored) {
					PreferenceUtils.setPrefString(mContext, "SYNC_PRO_MAINPARAM_TIME", syncTime);
				}
				// isLoading is cleared before the callback, so a callback that starts a new sync
				// sees false.
				isLoading = false;
				if (syncDataCallback != null) {
					// Example: a list of 3 with one failing insert stores 2 rows, saves no sync
					// time, and reports false with a null message.
					syncDataCallback.SyncResult(stored, 23, null, stored ? mContext.getResources().getString(R.string.syncComp) : null);
				}
			}
		});
	}

	/**
	 * A failed request clears isLoading and reports a failed SyncResult to the callback.
	 */
	void handleDownloadDataFail() {
		isLoading = false;
		if (syncDataCallback != null) {
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_PRO_MAINPARAM, null, null);
		}
	}
}
