/*
 * Pulls buyout item records for the shop saved in preferences from the server, page by page, and
 * writes them into the local database. downloadData checks the network and calls
 * downloadDataHttps. That method reads the shop's last sync marker from the SyncDate table and
 * sends it with a page size of 200; the reply comes back through getBuyoutListener. parseResult
 * upserts the page in one transaction and saves the new marker. It then either calls downloadData
 * again for the next page or reports success. Every callback uses code 5, and the outcome is also
 * kept in status.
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
import com.mibedor.bellepos.bean.DataSyncDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.BuyoutItemSetDto;
import com.mibedor.bellepos.bean.maindata.SyncDate;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 买断商品档案请求类
 * 
 */
public class SyncBuyoutItemDataHttps {

	private static final String TAG = SyncBuyoutItemDataHttps.class
			.getSimpleName();
	private Context context;
	private Dao buyoutItemDao;
	private Dao syncDateDao;
	private String shopNo;
	private SyncDataCallback syncDataCallback;
	/**
	 * 0:未开始，1：正在更新，2：本次更新成功，3：本次更新失败
	 */
	private int status = 0;

	public SyncBuyoutItemDataHttps(Context mContext,
			SyncDataCallback syncDataCallback) {
		this.context = mContext;
		this.syncDataCallback = syncDataCallback;
		buyoutItemDao = DbManager.getInstance(mContext).getDao(
				BuyoutItemSetDto.class);
		syncDateDao = DbManager.getInstance(mContext).getDao(SyncDate.class);

		// Read once, here; a later change to the shopNo preference is not seen by this instance.
		shopNo = PreferenceUtils.getPrefString(context, "shopNo",
				"");
	}

	/**
	 * Sends nothing when no network is available, and the sync fails.
	 */
	public void downloadData() {
		if (NetUtil.isNetworkAvailable(context)) {
			downloadDataHttps();
		} else {
			// Failure is recorded at once and no request is sent, so the listener never runs.
			status = 3;
			if (syncDataCallback != null) {
				syncDataCallback.SyncFail(5, "买断商品数据同步失败：网络不可用");
			}
		}
	}

	public void downloadDataHttps() {

		// Stays null when there is no SyncDate row or the query throws; the SQLException is only
		// printed, so the request still goes out with marker 0.
		String lastSyncId = null;
		SyncDate syncDate;
		try {
			// 查询对应门店的上次同步买断商品档案的时间
			syncDate = (SyncDate) syncDateDao.queryBuilder().where().eq("shopNo", shopNo)
					.queryForFirst();
			if (syncDate != null) {
				if (syncDate.getSyncBuyoutItemDate() != null)
					lastSyncId = syncDate.getSyncBuyoutItemDate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		HashMap params = new HashMap();
		params.put("shopNo", shopNo);
		params.put("pageSize", 200);
		// 上次同步的时间为空时置为0
		if (TextUtils.isEmpty(lastSyncId))
			lastSyncId = "0";
		// Example: with no stored marker the server gets "0" and starts from the beginning;
		// otherwise it gets the marker that parseResult saved after the previous page.
		params.put("lastTimeSeqBuyoutItem", lastSyncId);
		// Asynchronous; the reply reaches getBuyoutListener, which passes success bodies to
		// parseResult.
		HttpEngine.getInstance(context).syncBuyoutItem(params,
				getBuyoutListener);
	}

	private void parseResult(JSONObject jObject) {
		ResultVo<DataSyncDto<BuyoutItemSetDto>> buyoutItemResultVo = new ResultVo<DataSyncDto<BuyoutItemSetDto>>();
		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<ResultVo<DataSyncDto<BuyoutItemSetDto>>>() {
		}.getType();
		// The TypeToken keeps the nested generic types so that Gson fills BuyoutItemSetDto objects
		// rather than maps.
		buyoutItemResultVo = gson.fromJson(jObject.toString(), type);

		// A reply with no body or no data ends the run quietly: no callback fires and status keeps
		// its last value.
		if (buyoutItemResultVo == null || buyoutItemResultVo.getData() == null) {
			return;
		}
		DataSyncDto<BuyoutItemSetDto> dataSyncDto = buyoutItemResultVo
				.getData();
		List<BuyoutItemSetDto> list = dataSyncDto.getResult();
		int size = 0;

		if (list != null && list.size() > 0) {
			// Auto-commit is switched off so that every row of the page is committed together or
			// rolled back together.
			DbManager.setAutoCommit(buyoutItemDao, false);
			BuyoutItemSetDto buyoutitemdto;

			try {
				size = list.size();
				for (int i = 0; i < size; i++) {
					buyoutitemdto = list.get(i);
					// createOrUpdate inserts a new row or overwrites the existing row with the
					// same id.
					buyoutItemDao.createOrUpdate(buyoutitemdto);
				}
				DbManager.commit(buyoutItemDao, null);
			} catch (SQLException e) {
				// After a rollback the marker is not advanced, so the next run asks for the same
				// page again.
				DbManager.rollBack(buyoutItemDao, null);
				status = 3;
				if (syncDataCallback != null) {
					syncDataCallback
							.SyncFail(5, "买断商品数据同步失败：sql error");
				}
				e.printStackTrace();
				return;
			}
		}

		// The marker is saved only after the rows are committed; a page with no rows still
		// advances it.
		try {
			if (dataSyncDto.getLastSyncId() != null) {
				SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where()
						.eq("shopNo", shopNo).queryForFirst();
				if (null == syncDate) {
					syncDate = new SyncDate();
					syncDate.setSyncBuyoutItemDate(dataSyncDto.getLastSyncId());
					syncDate.setShopNo(shopNo);
					syncDateDao.create(syncDate);
				} else {
					syncDate.setSyncBuyoutItemDate(dataSyncDto.getLastSyncId());
					syncDateDao.update(syncDate);
				}
			}
			Logger.e(TAG, "是否还有下一页：" + dataSyncDto.isHasNext());
			if (dataSyncDto.isHasNext()) {
				// 最后同步时间为空或为0时停止递归调用，防止死循环。
				if (TextUtils.isEmpty(dataSyncDto.getLastSyncId())
						|| dataSyncDto.getLastSyncId().equals("0")) {
					status = 3;
					if (syncDataCallback != null) {
						syncDataCallback
								.SyncFail(
										5,
										"买断商品数据同步时间戳异常，终止请求下一页");
					}
				} else {
					// The next request reads its marker back from SyncDate, which is why it must
					// be saved first.
					downloadData();
				}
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
				syncDataCallback
						.SyncFail(5, "买断商品数据同步失败");
			}
			e.printStackTrace();
		}

	}

	public int getStatus() {
		return status;
	}

	/**
	 * fail reports the HTTP message; success parses on the thread that delivered the reply.
	 */
	private HttpListener<JSONObject> getBuyoutListener = new HttpListener<JSONObject>() {

		@Override
		public void fail(String message) {
			status = 3;
			if (syncDataCallback != null) {
				syncDataCallback.SyncFail(5, "买断商品数据同步失败：" + message);
			}
		}

		@Override
		public void success(JSONObject json) {
			parseResult(json);
		}
	};

}
