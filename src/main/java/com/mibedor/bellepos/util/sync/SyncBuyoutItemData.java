/*
 * Downloads the shop's buyout item settings page by page and mirrors them into the local database.
 * downloadData checks the network and then calls downloadDataHttp. That method reads this shop's
 * last sync marker from the SyncDate table and sends it with a page size of 200. A ThreadUtils
 * worker runs parseResult on the reply. parseResult upserts the page in one transaction, stores
 * the server's new marker, and calls downloadData again while the server reports more pages.
 * Progress is kept in status and reported to the optional SyncDataCallback, always with code 5.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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
import com.mibedor.bellepos.bean.maindata.BuyoutItemSetDto;
import com.mibedor.bellepos.bean.maindata.SyncDate;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.ThreadUtils;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 买断商品
 */
public class SyncBuyoutItemData {

	private String shopNo;
	private Context context;
	private int status = 0;// 0表示未执行，1表示开始执行，2表示执行成功，3表示执行失败
	private SyncDataCallback syncDataCallback;
	/**
	 * These are raw ORMLite DAOs, which is why rows read through them are cast to their types.
	 */
	private Dao buyoutItemDao;
	private Dao syncDateDao;
	private static final String TAG = SyncBuyoutItemData.class.getSimpleName();

	public SyncBuyoutItemData(Context context, SyncDataCallback syncDataCallback) {
		this.context = context;
		this.syncDataCallback = syncDataCallback;
		buyoutItemDao = DbManager.getInstance(context).getDao(BuyoutItemSetDto.class);
		syncDateDao = DbManager.getInstance(context).getDao(SyncDate.class);
		// Read once, here. A shop number changed in preferences later is not seen by this
		// instance.
		shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
	}

	/**
	 * Without a network nothing is sent and the sync fails. This method is also used to fetch each
	 * further page.
	 */
	public void downloadData() {
		if (NetUtil.isNetworkAvailable(context)) {
			downloadDataHttp();
		} else {
			status = 3;
			if (syncDataCallback != null) {
				syncDataCallback.SyncFail(5, "买断商品数据同步失败：网络不可用");
			}
		}
	}

	/*
	 * 通过 http 协议请求数据
	 */
	public void downloadDataHttp() {
		// The marker is read from the database on every call, so each page request picks up the
		// value parseResult stored for the previous page.
		String lastSyncTseq = null;
		try {
			SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where().eq("shopNo", shopNo).queryForFirst();
			if (syncDate != null && syncDate.getSyncBuyoutItemDate() != null) {
				lastSyncTseq = syncDate.getSyncBuyoutItemDate();
			}
		} catch (SQLException e) {
			// A failed query leaves the marker null, and it is then sent as "0" below.
			e.printStackTrace();
		}
		RequestParams requestParams = new RequestParams();
		if (TextUtils.isEmpty(shopNo)) {// 门店仓未设置，暂时不同步数据
			status = 3;
			if (syncDataCallback != null) {
				syncDataCallback.SyncFail(5, context.getString(R.string.shopNoIsNull));
			}
		} else {
			requestParams.put("shopNo", shopNo);
			requestParams.put("pageSize", 200);
			if (TextUtils.isEmpty(lastSyncTseq)) {
				// When no marker has been saved, "0" is sent, so the first sync requests from the
				// start.
				lastSyncTseq = "0";
			}
			requestParams.put("lastTimeSeqBuyoutItem", lastSyncTseq);// 上次同步时间戳
			status = 1;
			String url = UrlConstants.getUrl(context, "mobile_pos/inventory/list/syncBuyOutItemSetList");
			AsyncHttpUtil.get(url, requestParams, getBuyoutListHandler);
		}
	}

	// 返回从远程下载的数据
	private AsyncHttpUtil.JsonHttpHandler getBuyoutListHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void start() {

		}

		@Override
		public void success(final JSONObject response) {
			// Parsing and database writes run on a ThreadUtils worker, not in the HTTP callback
			// itself.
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
			if (syncDataCallback != null) {
				syncDataCallback.SyncFail(5, "买断商品数据同步失败：" + e.getMessage());
			}
		}

	};

	/**
	 * 解析返回的结果
	 * 
	 * @param response
	 */
	private void parseResult(JSONObject response) {
		Log.e(TAG, response.toString());
		ResultVo<DataSyncDto<BuyoutItemSetDto>> resultVo = new ResultVo<DataSyncDto<BuyoutItemSetDto>>();
		Gson gson = new Gson();
		resultVo = gson.fromJson(response.toString(), new TypeToken<ResultVo<DataSyncDto<BuyoutItemSetDto>>>() {
		}.getType());
		// If the body has no data, nothing is written and no callback fires, so status stays at 1.
		if (resultVo != null && resultVo.getData() != null) {
			DataSyncDto<BuyoutItemSetDto> syncDto = resultVo.getData();
			List<BuyoutItemSetDto> itemSetDtos = syncDto.getResult();
			if (itemSetDtos != null && itemSetDtos.size() > 0) {
				// Auto-commit is off so the whole page commits or rolls back together. On an SQL
				// error nothing from this page is kept and the marker is not advanced.
				DbManager.setAutoCommit(buyoutItemDao, false);
				try {
					for (int i = 0, size = itemSetDtos.size(); i < size; i++) {
						BuyoutItemSetDto itemSetDto = itemSetDtos.get(i);
						buyoutItemDao.createOrUpdate(itemSetDto);
					}
					DbManager.commit(buyoutItemDao, null);
				} catch (SQLException e) {
					DbManager.rollBack(buyoutItemDao, null);
					status = 3;
					if (syncDataCallback != null) {
						syncDataCallback.SyncFail(5, "买断商品数据同步失败：" + "sql error");
					}
					e.printStackTrace();
					return;
				}
			}

			try {
				// The marker is saved before the next page is requested, because downloadDataHttp
				// reads it back from SyncDate. A null lastSyncId keeps the old marker, and the
				// check below then stops paging.
				if (syncDto.getLastSyncId() != null) {
					SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where().eq("shopNo", shopNo).queryForFirst();
					if (syncDate == null) {
						syncDate = new SyncDate();
						syncDate.setSyncBuyoutItemDate(syncDto.getLastSyncId());
						syncDate.setShopNo(shopNo);
						syncDateDao.create(syncDate);
					} else {
						syncDate.setSyncBuyoutItemDate(syncDto.getLastSyncId());
						syncDateDao.update(syncDate);
					}
				}
				Logger.e(TAG, "是否还有下一页：" + syncDto.isHasNext());
				if (syncDto.isHasNext()) {
					// When more pages follow but the marker is empty or "0", the next request
					// would send an initial marker again. Paging therefore stops and the sync is
					// reported as failed.
					if (TextUtils.isEmpty(syncDto.getLastSyncId()) || syncDto.getLastSyncId().equals("0")) {
						status = 3;
						if (syncDataCallback != null) {
							syncDataCallback.SyncFail(5, "买断商品数据同步时间戳异常，终止请求下一页");
						}
						return;
					}
					// The next page goes back through downloadData, so losing the network between
					// pages ends the run with a failure callback.
					downloadData();
				} else {
					status = 2;
					if (syncDataCallback != null) {
						syncDataCallback.SyncSuccess(5, "买断商品数据同步结束");
					}
				}
			} catch (SQLException e) {
				status = 3;
				Logger.e(TAG, "设置买断商品同步时间失败");
				if (syncDataCallback != null) {
					syncDataCallback.SyncFail(5, "买断商品数据同步失败");
				}
				e.printStackTrace();
			}

		}
	}

	public int getStatus() {
		return status;
	}
}
