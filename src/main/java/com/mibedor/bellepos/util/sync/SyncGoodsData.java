/*
 * Downloads goods master data page by page into the main database and reports progress through
 * SyncDataCallback with SYNC_CODE_MAIN_GOODS and an app-wide broadcast. downloadData chooses HTTP
 * or HTTPS, and each request carries the last saved sync cursor as lastTimeSeq and is sent from
 * the Handler's thread. parseResult handles the reply on a worker thread: it writes the goods,
 * saves the new cursor, then either calls downloadData again or finishes. status, totalCount,
 * request_position and isStop are shared across these threads and decide when the loop ends.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.DataSyncDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.GoodDBVersionBean;
import com.mibedor.bellepos.bean.maindata.GoodSyncBean;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsBarcode;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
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

public class SyncGoodsData {
	private static final String TAG = SyncGoodsData.class.getSimpleName();
	/**
	 * Caps how many replies in a row without hasNext may still trigger another request; when the
	 * count reaches 100, the loop ends.
	 */
	public static final int RE_REQUEST_MAX = 100;
	// * -1 --- 请求失败
	// * 0 --- 请求到的下数数据全部下载
	// * 其它 --- 服务端返回的总数
	private volatile int status = -1;

	private Context context;
	private Dao goodsDao;
	private Dao skuDao;
	private Dao barcodeDao;
	private Dao goodSyncDao;
	private Dao goodVerDao;
	private String shopNo;
	/**
	 * Taken from the first reply's server total and kept after that, while status is overwritten
	 * by every reply. It is only refilled if an earlier reply reported 0.
	 */
	public int totalCount = 0;

	/**
	 * Handler() binds to the looper of the thread that builds this object, so requests go back to
	 * that thread even when downloadData is re-entered from the parsing worker.
	 */
	private Handler handler = new Handler();

	private String mBrandNo;
	/**
	 * Counts replies in a row that had no next page yet still carried goods and a cursor. It
	 * resets to 0 whenever the server reports hasNext or a brand round ends.
	 */
	private int request_position = 0;
	private SyncDataCallback syncDataCallback;
	/**
	 * Volatile because stopDownload may be called from one thread while the parsing worker
	 * re-enters downloadData.
	 */
	private volatile boolean isStop = false;
	private String[] brandArray=null;

	public SyncGoodsData(Context context, SyncDataCallback syncDataCallback) {
		this.context = context;
		this.syncDataCallback = syncDataCallback;
		goodsDao = DbMainManager.getInstance(context).getDao(Goods.class);
		skuDao = DbMainManager.getInstance(context).getDao(GoodsSku.class);
		barcodeDao = DbMainManager.getInstance(context).getDao(
				GoodsBarcode.class);
		goodSyncDao = DbMainManager.getInstance(context).getDao(
				GoodSyncBean.class);
		goodVerDao = DbMainManager.getInstance(context).getDao(
				GoodDBVersionBean.class);

		shopNo = PreferenceUtils
				.getPrefString(context, "shopNo", "");
	}

	/**
	 * Does not cancel a request already in flight. The flag is checked at the next downloadData
	 * call, which ends the loop after the current page is stored.
	 */
	public void stopDownload() {
		isStop = true;
	}

	public void downloadData() {
		downloadData(0);
	}

	public void downloadData(int position) {
		// Reading the flag also clears it, so a later downloadData starts normally. Setting status
		// to 0 makes getStatus report completion, and no callback or broadcast is sent for the
		// stop.
		if (isStop) {
			isStop = false;
			status = 0;
		} else {
			if (NetUtil.isNetworkAvailable(context)) {
				boolean isHttps = PreferenceUtils.getPrefBoolean(context,
						"isHttpsss", false);
				if (isHttps) {
					downloadDataHttps(position);
				} else {
					downloadDataHttp(position);
				}
			} else {
				// Fails at once with status -1 and a SyncFail; no retry is scheduled.
				status = -1;
				syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_GOODS, "同步失败：网络不可用");
			}
		}

	}

	void downloadDataHttp(final int position) {
		String lastSyncTime = null;
		final RequestParams params = new RequestParams();
		params.put("shopNo", shopNo);
		try {
			
			// The cursor row is the GoodSyncBean whose Version is null or empty. parseResult
			// writes that same row, so this query and that write must keep the same filter.
			Where where = goodSyncDao.queryBuilder().where();
			GoodSyncBean syncDate = (GoodSyncBean) where.or(
					where.isNull("Version"),
					where.eq("Version", "")).queryForFirst();
			if (syncDate != null && syncDate.getSyncGoodsDate() != null) {
				lastSyncTime = syncDate.getSyncGoodsDate();
			} else {
				// Falls back to the sync date of the first GoodDBVersionBean row, and then to "0",
				// which requests goods from the very start.
				GoodDBVersionBean ver = (GoodDBVersionBean) goodVerDao
						.queryBuilder().queryForFirst();
				if (ver != null && !TextUtils.isEmpty(ver.getSyncGoodsDate())) {
					lastSyncTime = ver.getSyncGoodsDate();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(lastSyncTime)) {
			lastSyncTime = "0";
		}
		params.put("lastTimeSeq", lastSyncTime);
		// Posting defers the request to the Handler's thread, so a call made from parseResult's
		// worker does not start the HTTP request on that worker.
		handler.post(new Runnable() {

			@Override
			public void run() {

				GetGoodsListHandler getGoodsListHandler = new GetGoodsListHandler();
				// Without a brand, the handler keeps position -1, which parseResult treats as a
				// single run that ends after its last page.
				if (!TextUtils.isEmpty(mBrandNo)) {
					getGoodsListHandler.brandNo = mBrandNo;
					getGoodsListHandler.position = position;
					params.put("brandNo", mBrandNo);
				}
				
				//是否下载扩展数据
				params.put("sysnItemBarcodeSku",false);
				//是否只下载基础数据
				params.put("synItemOnly",true);
				
				String url = UrlConstants.getUrl(context,
						"mobile_pos/item_sync/list");
				AsyncHttpUtil.get(url, params, getGoodsListHandler);
			}
		});
	}

	void downloadDataHttps(final int position) {
		String lastSyncTime = null;
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("shopNo", shopNo);
		try {
			
			Where where = goodSyncDao.queryBuilder().where();
			GoodSyncBean syncDate = (GoodSyncBean) where.or(
					where.isNull("Version"),
					where.eq("Version", "")).queryForFirst();
			if (syncDate != null && syncDate.getSyncGoodsDate() != null) {
				lastSyncTime = syncDate.getSyncGoodsDate();
			} else {
				GoodDBVersionBean ver = (GoodDBVersionBean) goodVerDao
						.queryBuilder().queryForFirst();
				if (ver != null && !TextUtils.isEmpty(ver.getSyncGoodsDate())) {
					lastSyncTime = ver.getSyncGoodsDate();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(lastSyncTime)) {
			lastSyncTime = "0";
		}
		params.put("lastTimeSeq", lastSyncTime);
		handler.post(new Runnable() {

			@Override
			public void run() {

				GetGoodsListListener getGoodsListHandler = new GetGoodsListListener();
				if (!TextUtils.isEmpty(mBrandNo)) {
					getGoodsListHandler.brandNo = mBrandNo;
					getGoodsListHandler.position = position;
					params.put("brandNo", mBrandNo);
				}
				
				//是否下载扩展数据
				params.put("sysnItemBarcodeSku", false);
				//是否只下载基础数据
				params.put("synItemOnly",true);
				
				// Sends the same parameters as the HTTP path, but as a map through HttpEngine,
				// with a listener that has the same brandNo and position fields.
				HttpEngine.getInstance(context).syncMainGoods(params, getGoodsListHandler);
				
			}
		});
	}

	private class GetGoodsListHandler extends AsyncHttpUtil.JsonHttpHandler {
		public String brandNo = "";
		public int position = -1;

		@Override
		public void success(final JSONObject jsonObject) {
			// Parsing moves off the network callback because it also writes to the database and
			// may chain the next request.
			ThreadUtils.getInstance().excute(new Runnable() {// 子线程解析数据

				@Override
				public void run() {
					parseResult(jsonObject, brandNo, position);
				}
			});
		}

		@Override
		public void success(JSONArray jsonArray) {
		}

		@Override
		public void fail(Throwable error) {
			// Any transport failure ends the loop with status -1, with no retry and no broadcast.
			status = -1;
			syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_GOODS, "同步失败："
					+ error.getMessage());
		}

		@Override
		public void start() {
		}

		@Override
		public void finish() {
		}
	}

	private class GetGoodsListListener implements
			HttpListener<JSONObject> {
		public String brandNo = "";
		public int position = -1;

		@Override
		public void success(final JSONObject jsonObject) {
			ThreadUtils.getInstance().excute(new Runnable() {// 子线程解析数据

				@Override
				public void run() {
					parseResult(jsonObject, brandNo, position);
				}
			});
		}


		@Override
		public void fail(String error) {
			status = -1;
			syncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_MAIN_GOODS, "同步失败："
					+ error);
		}

	}

	private void parseResult(final JSONObject jsonObject, final String brandNo,
			final int position) {
		ResultVo<DataSyncDto<Goods>> goodVo = new ResultVo<DataSyncDto<Goods>>();
		Gson gson = new Gson();
		goodVo = gson.fromJson(jsonObject.toString(),
				new TypeToken<ResultVo<DataSyncDto<Goods>>>() {
				}.getType());

		// A reply without data is ignored entirely: status does not change, no callback fires and
		// no further page is requested.
		if (goodVo != null && goodVo.getData() != null) {
			DataSyncDto<Goods> syncDto = goodVo.getData();
			final List<Goods> goods = syncDto.getResult();
			final int goodsTotle = goods == null ? 0 : goods.size();
			// status becomes this reply's server total, for example 2500, so a caller polling
			// getStatus sees a non-zero value while pages remain.
			status = syncDto.getTotalCount();
			if (totalCount == 0) {
				totalCount = status;
			}
			if (goods != null && goods.size() > 0) {
				// Each page's goods are written in one transaction. On SQLException the page is
				// rolled back and the method returns before the cursor is saved, so a new run
				// resumes from the previous cursor.
				DbMainManager.setAutoCommit(goodsDao, false);

				try {
					for (int i = 0; i < goods.size(); i++) {
						Goods good = goods.get(i);
						goodsDao.createOrUpdate(good);
					}
					DbMainManager.commit(goodsDao, null);

				} catch (SQLException e) {
					DbMainManager.rollBack(goodsDao, null);
					status = -1;
					syncDataCallback.SyncFail(
							SyncDataCallback.SYNC_CODE_MAIN_GOODS,
							"同步失败：sql error");
					e.printStackTrace();
					return;
				}
			}
			try {
				// Saving lastSyncId is what lets the next request continue where this one stopped;
				// a null id leaves the stored cursor unchanged.
				if (syncDto.getLastSyncId() != null) {
					Where where = goodSyncDao.queryBuilder().where();
					GoodSyncBean goodSync = (GoodSyncBean) where.or(
							where.isNull("Version"),
							where.eq("Version", ""))
							.queryForFirst();
					if (goodSync == null) {
						GoodSyncBean syncDate = new GoodSyncBean();
						syncDate.setSyncGoodsDate(syncDto.getLastSyncId());
						goodSyncDao.create(syncDate);
					} else {
						goodSync.setSyncGoodsDate(syncDto.getLastSyncId());
						goodSyncDao.update(goodSync);
					}
				}
				Logger.d(TAG,mBrandNo+"是否还有下一页："+syncDto.isHasNext()+", goods:"+ goodsTotle );
				// Finishes only when the server reports no next page and either the reply is
				// empty, it lacks a cursor, or request_position has reached 100. For example,
				// hasNext false with 40 goods and a cursor continues with request_position 1, and
				// only the hundredth such reply stops the loop.
				if (!syncDto.isHasNext() && (goods == null || goods.size() <= 0 ||  syncDto.getLastSyncId() == null || request_position >= RE_REQUEST_MAX)) {
					if (position > -1 ) {
						// Resets the counter to 0 before the next brand round.
						request_position = 0 != request_position ? 0 : request_position;
						// 获取其它品牌的货品
						downloadData(position + 1);
						sendSyncBroadcast(false);
						syncDataCallback.SyncSuccess(
								SyncDataCallback.SYNC_CODE_MAIN_GOODS, "货品主数据同步中");
					} else {

						// status 0 signals completion to getStatus, and the broadcast carries
						// false, meaning no failure.
						status = 0;
						syncDataCallback.SyncSuccess(
								SyncDataCallback.SYNC_CODE_MAIN_GOODS, "货品主数据同步结束");
						sendSyncBroadcast(false);
					}
				} else {
					// If hasNext is true, the counter returns to 0 and the next page is requested.
					// If hasNext is false but goods and a cursor are present, the counter goes
					// from, say, 3 to 4 and the same position is requested again.
					request_position = syncDto.isHasNext() ? 0 : request_position + 1;
					downloadData(position);
					sendSyncBroadcast(false);
					syncDataCallback.SyncSuccess(
							SyncDataCallback.SYNC_CODE_MAIN_GOODS, "货品主数据同步中");
				}
			} catch (SQLException e) {
				// A failure to save the cursor stops the loop even though the goods were
				// committed. It is the only path here that broadcasts true.
				Logger.e(TAG, "设置货品同步时间失败");
				status = -1;
				syncDataCallback.SyncFail(
						SyncDataCallback.SYNC_CODE_MAIN_GOODS, "货品主数据同步失败");
				sendSyncBroadcast(true);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns -1 before any reply or after a failure, 0 once finished or stopped, and otherwise
	 * the last server total.
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * 发送广播
	 * @param syncStatues 是否同步失败
	 */
	public void sendSyncBroadcast(boolean syncStatues) {
		// The extra is true only for a failure. Receivers of this action get one broadcast after
		// each stored page and one at the end.
		Intent mIntent = new Intent("com.mibedor.bellepos.sync");
		mIntent.putExtra("syncStatus", syncStatues);
		context.sendBroadcast(mIntent);
	}
	
}
