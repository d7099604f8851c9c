/*
 * Refreshes the local table of logistics shippers for the current shop. downloadData checks
 * connectivity, then the "isHttpsss" preference chooses either the AsyncHttpUtil GET or the
 * HttpEngine call; both send the stored shopNo. Either success path hands the JSON reply to
 * handleDownloadDataSuccess. That method parses the reply in a background Runnable and replaces
 * all ShipperInfo rows inside a manual transaction. Failures are swallowed without any report.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.transfer.ShipperInfo;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncExpressData {

	private SyncDataCallback mSyncDataCallback;
	/**
	 * This is a raw Dao, so the ShipperInfo-typed DeleteBuilder below is an unchecked assignment
	 * that depends on this being the ShipperInfo DAO.
	 */
	private Dao expressDao;
	private Context mContext;

	public SyncExpressData(Context context, SyncDataCallback syncDataCallback) {
		mContext = context;
		this.mSyncDataCallback = syncDataCallback;
		expressDao = DbManager.getInstance(mContext).getDao(ShipperInfo.class);
	}

	public void downloadData() {
		// With no network the method returns silently: no request is made and nothing is reported.
		if (NetUtil.isNetworkAvailable(mContext)) {
			boolean isHttps = PreferenceUtils.getPrefBoolean(mContext,
					"isHttpsss", false);
			if(isHttps){
				downloadDataHttps();
			} else {
				downloadDataHttp();
			}
			
		}
	}

	/**
	 * 网络请求的回调方法
	 */
	private AsyncHttpUtil.JsonHttpHandler getExpressHandler = new AsyncHttpUtil.JsonHttpHandler() {
		@Override
		public void start() {
		}

		@Override
		public void success(JSONObject response) {
			handleDownloadDataSuccess(response);
		}

		@Override
		public void success(JSONArray response) {
		}

		@Override
		public void fail(Throwable error) {
		}

		@Override
		public void finish() {
		}
	};

	/**
	 * 网络请求的回调方法
	 */
	private HttpListener<JSONObject> getExpressListener = new HttpListener<JSONObject>() {
		@Override
		public void success(JSONObject response) {
			handleDownloadDataSuccess(response);
		}

		@Override
		public void fail(String error) {
		}
	};

	void downloadDataHttp() {
		// The value is an empty string if no shop number was ever saved, and the request is still
		// sent with it.
		String ShopNo = PreferenceUtils.getPrefString(mContext,
				"shopNo", "");
		RequestParams params = new RequestParams();
		params.put("shopNo", ShopNo);
		String url = UrlConstants.getUrl(mContext, "mobile_pos/logistics/list");
		AsyncHttpUtil.get(url, params, getExpressHandler);
	}

	void downloadDataHttps() {
		String ShopNo = PreferenceUtils.getPrefString(mContext,
				"shopNo", "");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shopNo", ShopNo);
		HttpEngine.getInstance(mContext).logisticsList(params, getExpressListener);
	}

	void handleDownloadDataSuccess(final JSONObject response) {
		// Parsing and the database writes run in a Runnable handed to ThreadUtils, not on the
		// thread of the network callback.
		ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
			public void run() {
				try {
					ResultVo<List<ShipperInfo>> resultVo = new ResultVo<List<ShipperInfo>>();
					Gson gson = new Gson();
					resultVo = gson.fromJson(response.toString(),
							new TypeToken<ResultVo<List<ShipperInfo>>>() {
							}.getType());
					final List<ShipperInfo> list = resultVo.getData();
					// 开始数据库事务
					DbManager.setAutoCommit(expressDao, false);
					// An empty or missing list skips the delete, so the commit below closes the
					// transaction without changing the stored shippers.
					if (list != null && list.size() > 0) {
						DeleteBuilder<ShipperInfo, String> deleteBuilder = expressDao
								.deleteBuilder();
						deleteBuilder.delete();

						for (ShipperInfo item : list) {
							expressDao.createOrUpdate(item);
						}
					}

					// The commit runs on both branches, so the transaction started above is always
					// ended. Any exception from parsing, deleting or inserting jumps to rollBack
					// instead, which discards the partial delete and inserts.
					DbManager.commit(expressDao, null);
				} catch (Exception e) {
					DbManager.rollBack(expressDao, null);
					e.printStackTrace();
				}

			}
		});
	}
}
