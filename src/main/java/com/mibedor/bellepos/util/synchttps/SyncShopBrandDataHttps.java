/*
 * Downloads the shop's brand assignments page by page and keeps the local main_shop_brand table in
 * step with them. downloadData checks the stop flag, the network and the shop number, then
 * requests 500 rows after the last sync marker stored in SyncDate. The listener hands each
 * successful reply to a worker thread. There parseData writes the page in one transaction: rows
 * with status 1 are upserted with REPLACE INTO and the other rows are deleted by shop and brand
 * number. parseData then saves the new marker and either calls downloadData for the next page or
 * reports success. Outcomes go to the callback under SYNC_SHOP_BRAND and into status.
 */
package com.mibedor.bellepos.util.synchttps;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.DataSyncDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.maindata.SyncDate;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 同步门店品牌信息
 */

public class SyncShopBrandDataHttps {
	private final static String TAG = SyncShopBrandDataHttps.class
			.getSimpleName();
	private Context mContext;
	/** 门店品牌数据访问对象 */
	private Dao brandDao;
	private Dao syncDateDao;
	private SyncDataCallback mSyncDataCallback;
	/**
	 * Set by stopDownload and consumed by the next downloadData, which clears it and returns
	 * without sending a request or calling the callback. A page already in flight is still parsed,
	 * so the stop takes effect at the next page boundary.
	 */
	private boolean isStop = false;
	/** 门店编号 */
	private String shopNo;
	/**
	 * 0:未开始，1：正在更新，2：本次更新成功，3：本次更新失败
	 */
	private int status = 0;

	public SyncShopBrandDataHttps(Context context,
			SyncDataCallback syncDataCallback) {
		this.mContext = context;
		this.mSyncDataCallback = syncDataCallback;
		brandDao = DbManager.getInstance(context).getDao(ShopBrand.class);
		syncDateDao = DbManager.getInstance(context).getDao(SyncDate.class);
		shopNo = PreferenceUtils
				.getPrefString(mContext, "shopNo", "");
	}

	public void stopDownload() {
		isStop = true;
	}

	private HttpListener<JSONObject> getShopBrandHandler = new HttpListener<JSONObject>() {

		@Override
		public void fail(String msg) {
			status = 3;
			if (mSyncDataCallback != null) {
				mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_BRAND,
						"同步店铺品牌失败：" + msg);
			}
		}

		@Override
		public void success(JSONObject json) {
			final JSONObject jsonObject = json;
			// Parsing and database writes run on a ThreadUtils worker rather than on the thread
			// that delivered the reply.
			ThreadUtils.getInstance().excute(new Runnable() {

				@Override
				public void run() {
					parseData(jsonObject);
				}
			});
		}
	};

	/**
	 * 下载门店品牌信息
	 */
	public void downloadData() {
		// Clearing the flag here means a later downloadData call starts a new run normally.
		if (isStop) {
			isStop = false;
			return;
		}
		if (!NetUtil.isNetworkAvailable(mContext)) {
			status = 3;
			if (mSyncDataCallback != null) {
				mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_BRAND,
						"同步店铺品牌失败：网络不可用");
			}
			return;
		}
		// 获取最后同步时间

		SyncDate syncDate;
		String lastSyncId = null;
		try {
			// 查询对应门店的上次同步门店品牌的时间
			syncDate = (SyncDate) syncDateDao.queryBuilder().where().eq("shopNo", shopNo)
					.queryForFirst();
			if (syncDate != null) {
				lastSyncId = syncDate.getSyncShopBrandDate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		HashMap params = new HashMap();
		// Without a shop number the sync fails before any request is sent; the message comes from
		// the shopNoIsNull string resource.
		if (!TextUtils.isEmpty(shopNo))
			params.put("shopNo", shopNo);
		else {
			status = 3;
			if (mSyncDataCallback != null) {
				mSyncDataCallback.SyncFail(
						SyncDataCallback.SYNC_SHOP_BRAND,
						mContext.getString(R.string.shopNoIsNull));
			}
			return;
		}

		// 上次同步的时间为空时置为0
		if (TextUtils.isEmpty(lastSyncId))
			lastSyncId = "0";
		params.put("pageSize", 500);
		params.put("lastTimeSeq", lastSyncId);
		// Status 1 covers each page request; parseData later sets 2 or 3.
		status = 1;
		HttpEngine.getInstance(mContext).syncShopBrand(params,
				getShopBrandHandler);
	}

	private void parseData(JSONObject jObject) {
		// 解析

		Gson gson = new Gson();
		ResultVo<DataSyncDto<ShopBrand>> resultVo = new ResultVo<DataSyncDto<ShopBrand>>();
		Type type = new TypeToken<ResultVo<DataSyncDto<ShopBrand>>>() {
		}.getType();
		resultVo = gson.fromJson(jObject.toString(), type);
		// A reply with no body or no data returns without any callback, and status stays at 1.
		if (resultVo == null || resultVo.getData() == null) {
			return;
		}
		DataSyncDto<ShopBrand> resultDto = resultVo.getData();
		if (resultDto == null) {
			return;
		}
		List<ShopBrand> list = resultDto.getResult();
		if (list != null && list.size() > 0) {
			try {
				// The whole page of upserts and deletes is committed at once, or rolled back
				// together on any SQLException.
				DbManager.setAutoCommit(brandDao, false);
				DeleteBuilder db = brandDao.deleteBuilder();
				for (int i = 0; i < list.size(); i++) {
					ShopBrand brandinfoDto = list.get(i);
					String shopNo = brandinfoDto.getShopNo();
					String brandNo = brandinfoDto.getBrandNo();
					// Status 1 means the brand is active and is written; any other status removes
					// the local row for that shop and brand pair.
					if (brandinfoDto.getStatus() == 1) {
						Integer id = brandinfoDto.getId();
						String orderUnitNo = brandinfoDto.getOrderUnitNo();
						String orderUnitName = brandinfoDto.getOrderUnitName();
						String brandUnitName = brandinfoDto.getBrandUnitName();
						String brandUnitNo = brandinfoDto.getBrandUnitNo();
						Byte brandFlag = brandinfoDto.getBrandFlag();
						Integer shop_id = brandinfoDto.getShopId();

						StringBuffer shopBrand = new StringBuffer();
						// SQLite's REPLACE INTO removes any row that conflicts on a key and
						// inserts the new one. The nine columns listed must match the order of the
						// nine bound values below.
						shopBrand.append("REPLACE INTO main_shop_brand (");
						shopBrand.append("id");
						shopBrand.append(", ");
						shopBrand.append("shopNo");
						shopBrand.append(", ");
						shopBrand.append("brandNo");
						shopBrand.append(", ");
						shopBrand.append("orderUnitNo");
						shopBrand.append(", ");
						shopBrand.append("orderUnitName");
						shopBrand.append(", ");
						shopBrand.append("brandUnitName");
						shopBrand.append(", ");
						shopBrand.append("brandUnitNo");
						shopBrand.append(", ");
						shopBrand.append("brandFlag");
						shopBrand.append(", ");
						shopBrand.append("shop_id");
						shopBrand.append(") V");
						shopBrand.append("ALUES ");

						// 值以参数绑定，避免名称中的引号破坏语句
						shopBrand.append("(?, ?, ?, ?, ?, ?, ?, ?, ?)");
						// A missing optional field (order unit, brand unit, brand flag) is bound as
						// SQL NULL, not as the text "null".
						brandDao.updateRaw(shopBrand.toString(),
								String.valueOf(id), String.valueOf(shopNo),
								String.valueOf(brandNo),
								argOrNull(orderUnitNo),
								argOrNull(orderUnitName),
								argOrNull(brandUnitName),
								argOrNull(brandUnitNo),
								argOrNull(brandFlag),
								String.valueOf(shop_id));
					} else {
						// 根据两个字段删除
						db.where().eq("shopNo", shopNo).and()
								.eq("brandNo", brandNo);
						// Deletes every row that matches both shopNo and brandNo; if none matches,
						// nothing happens.
						db.delete();
					}
				}
				DbManager.commit(brandDao, null);
			} catch (SQLException e) {
				// On rollback the marker is not saved, so the same page is requested again on the
				// next run.
				DbManager.rollBack(brandDao, null);
				status = 3;
				if (mSyncDataCallback != null) {
					mSyncDataCallback.SyncFail(
							SyncDataCallback.SYNC_SHOP_BRAND,
							"门店品牌同步失败：sql error");
				}
				e.printStackTrace();
				return;
			}
		}

		String lastSyncId = resultDto.getLastSyncId();
		// An empty marker skips the save; if more pages are reported, the check below then stops
		// the run.
		if (!TextUtils.isEmpty(lastSyncId)) {
			// 保存最后一个同步记录时间为同步时间
			try {
				// This uses the shopNo field; the loop's local shopNo is out of scope here.
				SyncDate syncDate = (SyncDate) syncDateDao.queryBuilder().where()
						.eq("shopNo", shopNo).queryForFirst();
				if (null == syncDate) {
					syncDate = new SyncDate();
					syncDate.setSyncShopBrandDate(lastSyncId);
					syncDate.setShopNo(shopNo);
					syncDateDao.create(syncDate);
				} else {
					syncDate.setSyncShopBrandDate(lastSyncId);
					syncDateDao.update(syncDate);
				}
			} catch (SQLException e) {
				status = 3;
				Logger.i(TAG, "设置门店品牌同步时间失败");
				if (mSyncDataCallback != null) {
					mSyncDataCallback.SyncFail(
							SyncDataCallback.SYNC_SHOP_BRAND,
							"设置门店品牌同步时间失败");
				}
				e.printStackTrace();
				return;
			}
		}

		boolean isHasNext = resultDto.isHasNext();
		Logger.i(TAG, "是否还有下一页：" + isHasNext);
		if (isHasNext) {
			// 最后同步时间为空或为0时停止递归调用，防止死循环。
			if (TextUtils.isEmpty(lastSyncId) || lastSyncId.equals("0")) {
				status = 3;
				if (mSyncDataCallback != null) {
					mSyncDataCallback.SyncFail(
							SyncDataCallback.SYNC_SHOP_BRAND,
							"门店品牌同步时间戳异常，终止请求下一页");
				}
			} else {
				// downloadData reads back the marker saved above, so each call asks for the page
				// after the one just written.
				downloadData();
			}
		} else {
			status = 2;
			if (mSyncDataCallback != null) {
				mSyncDataCallback.SyncSuccess(SyncDataCallback.SYNC_SHOP_BRAND,
						"门店品牌同步结束");
			}
		}
	}

	public int getStatus() {
		return status;
	}

	/** 空值绑定为 SQL NULL */
	private static String argOrNull(Object value) {
		// Example: a null brandFlag becomes SQL NULL, while a brandFlag of 1 is bound as "1".
		return value == null ? null : String.valueOf(value);
	}

}
