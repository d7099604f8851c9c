/*
 * Downloads the current shop's sale pay ways and replaces the local pay way table with them.
 * downloadData picks the HttpEngine path or the AsyncHttpUtil path from a stored flag. Both paths
 * send the stored shopNo and pass their replies to the same success and failure handlers. A
 * successful reply is parsed on a background thread, the table is emptied and refilled, the sync
 * time is stored and the callback gets the result. isLoading is set when a request goes out and
 * cleared by whichever handler ends it.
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
import com.mibedor.bellepos.bean.sales.SalePayWayDto;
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

public class SyncSalePayWayData {
	private final static String TAG = "SyncSalePayWayData";
	/**
	 * Shared instance handed out by getInstance; it keeps the Context given by the first caller.
	 */
	public static SyncSalePayWayData syncSaleData;
	private SyncDataCallback syncDataCallback;
	/**
	 * Readable by callers; true from the moment a request is sent until one of the two handlers
	 * clears it.
	 */
	public boolean isLoading = false;
	private Context mContext;
	private Dao payWayDao;
	
	public SyncSalePayWayData(Context context){
		mContext = context;
		payWayDao = DbManager.getInstance(mContext).getDao(SalePayWayDto.class);
	}

	/**
	 * Creates the instance on first use; later calls return that instance and ignore their own
	 * context argument.
	 */
	public static SyncSalePayWayData getInstance(Context context){
		if(syncSaleData == null){
			syncSaleData = new SyncSalePayWayData(context);
		}
		return syncSaleData;
	}
	
	public void setSyncDataCallBack(SyncDataCallback dataCallback){
		syncDataCallback = dataCallback;
	}
	
	// 从服务器下载数据
	public void downloadData() {
		// When the preference is absent the default false selects the plain HTTP path.
		boolean isHttps = PreferenceUtils.getPrefBoolean(mContext,
				"isHttpsss", false);
		if (isHttps) {
			downloadDataHttps();
		} else {
			downloadDataHttp();
		}
	}
	
	void downloadDataHttp() {
		if (NetUtil.isNetworkAvailable(mContext)) {
			RequestParams params = new RequestParams();
			String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
			// An empty shopNo is only logged; the request is still sent with the empty value.
			if (TextUtils.isEmpty(shopNo)) {
				Logger.e(TAG, mContext.getString(R.string.shopNoisNull));
			}
			params.put("shopNo", shopNo);

			isLoading = true;
			AsyncHttpUtil.get(UrlConstants.getUrl(mContext, "mobile_pos/sales/orderOffLine/payway"), params,getPayWayListHandler);
		} else {
			// Without a network no request is sent and the failure is reported at once, with
			// isLoading left as it was.
			if (syncDataCallback != null) {
				syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_SALE_PAYWAY,null, null);
			}
		}
	}

	void downloadDataHttps() {
		if (NetUtil.isNetworkAvailable(mContext)) {
			Map<String, Object> params = new HashMap<String, Object>();
			String shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
			if (TextUtils.isEmpty(shopNo)) {
				Logger.e(TAG, mContext.getString(R.string.shopNoisNull));
			}
			params.put("shopNo", shopNo);
			isLoading = true;
			HttpEngine.getInstance(mContext).getPayWay(params, getPayWayListListener);
		} else {
			if (syncDataCallback != null) {
				syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_SALE_PAYWAY,null, null);
			}
		}
	}

	private AsyncHttpUtil.JsonHttpHandler getPayWayListHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void success(JSONObject json) {
			handleDownloadDataSuccess(json);
		}

		// An array reply reaches neither handler, so no callback is made and isLoading stays true.
		@Override
		public void success(JSONArray jsonArray) {

		}

		@Override
		public void start() {
		}	

		@Override
		public void finish() {

		}

		@Override
		public void fail(Throwable error) {
			handleDownloadDataFail();

		}
	};
	/**
	 * Listener for the HttpEngine path, routed to the same two handlers as the AsyncHttpUtil
	 * handler above.
	 */
	private HttpListener getPayWayListListener = new HttpListener<JSONObject>() {
		@Override
		public void fail(String errorMsg) {
			handleDownloadDataFail();
		}

		@Override
		public void success(JSONObject result) {
			handleDownloadDataSuccess(result);
		}
	};

	/**
	 * Resets the loading flag and reports the failure through the callback.
	 */
	void handleDownloadDataFail() {
		isLoading = false;
		if (syncDataCallback != null) {
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_CODE_SALE_PAYWAY, null, null);
		}
	}

	/**
	 * Runs on a single background thread via excuteSingleThread. A response with no list is
	 * reported as a failure and leaves the stored pay ways and the sync time as they were.
	 */
	void handleDownloadDataSuccess(final JSONObject json) {
		System.out.println("payWay: " + json.toString());
		ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();
				// The whole reply is read as a paging wrapper whose list holds the pay way
				// records.
				PagingSaleVo<SalePayWayDto> pagingSaleVo = gson
						.fromJson(
								json.toString(),
								new TypeToken<PagingSaleVo<SalePayWayDto>>() {
								}.getType());
				List<SalePayWayDto> payWayDtos = null;
				if (pagingSaleVo != null) {
					payWayDtos = pagingSaleVo.getList();
				}
				if (payWayDtos == null) {
					handleDownloadDataFail();
					return;
				}
				// 清空上次获取的数据
				try {
					// Every stored pay way is deleted before the new list is written, so records
					// absent from the reply disappear; a failed delete is only printed and the
					// inserts still run.
					payWayDao.deleteBuilder().delete();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				if (payWayDtos != null) {
					// Auto-commit is turned off so the inserts reach the database together at the
					// commit below.
					DbManager.setAutoCommit(payWayDao, false);
					for (SalePayWayDto payWayDto : payWayDtos) {

						try {
							// A row that fails is printed and skipped; the remaining rows are
							// still written.
							payWayDao.createOrUpdate(payWayDto);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					DbManager.commit(payWayDao, null);
				}
				
				// The finish time is saved as formatted local time text, not as a number.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String date = formatter.format(curDate);
				PreferenceUtils.setPrefString(mContext, "SYNC_SALE_PAYWAY_TIME", date);
				isLoading = false;
				if (syncDataCallback != null) {
					// Success carries the completion message; every failure report passes null in
					// that place.
					syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_SALE_PAYWAY, null, mContext.getResources().getString(R.string.syncComp));
				}
			}
		});

	}

}
