/*
 * Pulls incremental shop brand changes for the stored shop from the server and applies them to the
 * local brand table. Each request sends a cursor read from the shop's SyncDate row. parseData
 * applies the returned rows in one transaction, saves the new cursor and calls downloadData again
 * while the server reports more pages. status records how the run stands, and each outcome goes to
 * the callback given to the constructor, which is called without a null check. stopDownload takes
 * effect only at the next page request.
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
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.maindata.SyncDate;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.ThreadUtils;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门店品牌同步
 */
public class SyncShopBrandData {

	private static final String TAG = SyncShopBrandData.class.getSimpleName();

	/** 状态 0 未执行 1表示正在执行 2正常执行结束 3异常结束 */
	private int status = 0;
	/**
	 * Set by stopDownload and consumed by the next downloadData call, which clears it and sends
	 * nothing.
	 */
	private boolean isStop = false;

	private Dao<ShopBrand, Integer> brandDao;
	private Dao<SyncDate, Integer> syncDateDao;

	private Context mContext;
	/**
	 * Read once in the constructor, so a shopNo stored later is not seen by this object.
	 */
	private String shopNo;
	/** 监听 */
	private SyncDataCallback mSyncDataCallback;

	public SyncShopBrandData(Context context, SyncDataCallback callback) {
		this.mContext = context;
		this.mSyncDataCallback = callback;
		brandDao = DbManager.getInstance(context).getDao(ShopBrand.class);
		syncDateDao = DbManager.getInstance(context).getDao(SyncDate.class);
		shopNo = PreferenceUtils.getPrefString(context,
				"shopNo", "");
	}

	/**
	 * 停止请求数据
	 */
	public void stopDownload() {
		isStop = true;
	}

	/**
	 * 从服务器下载数据
	 */
	@SuppressWarnings("deprecation")
	public void downloadData() {
		// The flag is cleared before returning so a later call runs normally; no callback is made
		// and status keeps its value.
		if (isStop) {
			isStop = false;
			return;
		}
		if (!NetUtil.isNetworkAvailable(mContext)) {
			status = 3;
			mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_BRAND, "同步店铺品牌失败：网络不可用");
			return;
		}
		// A missing SyncDate row or a failed query leaves the cursor null, and it is then sent as
		// "0".
		String lastSyncTime = null;
		try {
			SyncDate syncDate = syncDateDao.queryBuilder().where()
					.eq("shopNo", shopNo).queryForFirst();
			if (syncDate != null) {
				lastSyncTime = syncDate.getSyncShopBrandDate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		RequestParams param = new RequestParams();
		if (TextUtils.isEmpty(shopNo)) {
			status = 3;
			mSyncDataCallback
					.SyncFail(SyncDataCallback.SYNC_SHOP_BRAND,
							mContext.getString(R.string.shopNoIsNull));
			return;
		} else {
			param.put("shopNo", shopNo);
		}
		param.put("pageSize", 500);
		if (TextUtils.isEmpty(lastSyncTime)) {
			param.put("lastTimeSeq", "0");
		} else {
			param.put("lastTimeSeq", lastSyncTime);
		}
		// status becomes 1 only after the network and shopNo checks pass, just before the request
		// is made.
		status = 1;
		AsyncHttpUtil.get(
				UrlConstants.getUrl(mContext, "mobile_pos/item_sync/shop/brand/list"),
				param, getShopBrandHandler);

	}

	private AsyncHttpUtil.JsonHttpHandler getShopBrandHandler = new AsyncHttpUtil.JsonHttpHandler() {
		@Override
		public void success(final JSONObject jsonObject) {
			// Parsing and database writes run through ThreadUtils.excute instead of on the thread
			// that delivers the HTTP reply.
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					parseData(jsonObject);
				}
			});
		}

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
			// A network or HTTP failure ends the run with status 3, and the throwable's message is
			// appended to the text.
			status = 3;
			mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_BRAND,
					"同步店铺品牌失败：" + error.getMessage());
		}
	};

	/**
	 * 解析数据
	 */
	private void parseData(JSONObject jsonObject) {
		Gson gson = new Gson();
		ResultVo<DataSyncDto<ShopBrand>> resultVo = gson.fromJson(
				jsonObject.toString(),
				new TypeToken<ResultVo<DataSyncDto<ShopBrand>>>() {
				}.getType());
		if (resultVo != null && resultVo.getData()!=null) {
			DataSyncDto<ShopBrand> dataSyncDto = resultVo.getData();
			if (dataSyncDto != null) {
				List<ShopBrand> shopBrands = dataSyncDto.getResult();
				// An empty list skips the table writes, but the cursor below is still saved and
				// hasNext still checked.
				if (shopBrands != null && shopBrands.size() > 0) {
					try {
						// 开启事务
						DbManager.setAutoCommit(brandDao, false);
						DeleteBuilder deleteBuilder = brandDao.deleteBuilder();
						for (int i = 0; i < shopBrands.size(); i++) {
							ShopBrand _shopBrand = shopBrands.get(i);
							String shopNo = _shopBrand.getShopNo();
							String brandNo = _shopBrand.getBrandNo();
							// 状态 1表示增加或修改 0表示删除
							if (_shopBrand.getStatus() == 1) {
								Integer id = _shopBrand.getId();
								String orderUnitNo = _shopBrand
										.getOrderUnitNo();
								String orderUnitName = _shopBrand
										.getOrderUnitName();
								String brandUnitName = _shopBrand
										.getBrandUnitName();
								String brandUnitNo = _shopBrand.getBrandUnitNo();
								Byte brandFlag = _shopBrand.getBrandFlag();
								Integer shopId = _shopBrand.getShopId();

								StringBuilder sb = new StringBuilder();
								// REPLACE INTO removes any row that clashes on the primary key or
								// a unique key before inserting, so an added brand and a changed
								// brand take the same path.
								sb.append("REPLACE INTO ")
										.append("main_shop_brand")
										.append(" (id, shopNo, brandNo, orderUnitNo, orderUnitName, brandUnitName, brandUnitNo, brandFlag, shop_id) VALUES ")
										.append("(?, ?, ?, ?, ?, ?, ?, ?, ?)");
								// 各值作为参数绑定
								brandDao.updateRaw(sb.toString(),
										String.valueOf(id), String.valueOf(shopNo), String.valueOf(brandNo),
										argOrNull(orderUnitNo), argOrNull(orderUnitName),
										argOrNull(brandUnitName), argOrNull(brandUnitNo),
										argOrNull(brandFlag), String.valueOf(shopId));
							} else {
								// Any status other than 1 deletes the rows matching this record's
								// shopNo and brandNo; the local shopNo here shadows the field.
								deleteBuilder.where().eq("shopNo", shopNo)
										.and().eq("brandNo", brandNo);
								deleteBuilder.delete();
							}
						}
						DbManager.commit(brandDao, null);
					} catch (SQLException e) {
						// 回滚
						DbManager.rollBack(brandDao, null);
						// Returning before the cursor is saved leaves the stored cursor unchanged,
						// so the next sync sends the same cursor as this request did.
						status = 3;
						mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_BRAND,
								"门店品牌同步失败：sql error");
						e.printStackTrace();
						return;
					}
				}
				// The server's cursor for the page just applied; storing it is what moves the next
				// request forward.
				String lastSyncId = dataSyncDto.getLastSyncId();
				if (!TextUtils.isEmpty(lastSyncId)) {
					try {
						// This uses the field shopNo, because the loop's local copy is out of
						// scope here; the row is created on the first sync and updated after that.
						SyncDate syncDate = syncDateDao.queryBuilder().where()
								.eq("shopNo", shopNo).queryForFirst();
						if (syncDate == null) {
							SyncDate _syncDate = new SyncDate();
							_syncDate.setSyncShopBrandDate(lastSyncId);
							_syncDate.setShopNo(shopNo);
							syncDateDao.create(_syncDate);
						} else {
							syncDate.setSyncShopBrandDate(lastSyncId);
							syncDateDao.update(syncDate);
						}
					} catch (SQLException e) {
						status = 3;
						Logger.i(TAG, "设置门店品牌同步时间失败");
						mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_BRAND,
								"设置门店品牌同步时间失败");
						e.printStackTrace();
						return;
					}
				}
				boolean hasNext = dataSyncDto.isHasNext();
				Logger.i(TAG, "是否还有下一页：" + hasNext);
				if (hasNext) {
					// An empty cursor is not saved and a "0" cursor matches the starting value, so
					// the next request would repeat an earlier one; the run is ended as a failure
					// instead.
					if (TextUtils.isEmpty(lastSyncId) || lastSyncId.equals("0")) {
						status = 3;
						mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_SHOP_BRAND,
								"门店品牌同步时间戳异常，终止请求下一页");
					} else {
						// downloadData re-reads the cursor saved above, so that save has to happen
						// before this call.
						downloadData();
					}
				} else {
					status = 2;
					mSyncDataCallback.SyncSuccess(SyncDataCallback.SYNC_SHOP_BRAND,
							"门店品牌同步结束");
				}
			}
		}
	}

	/** 获取状态 */
	public int getStatus() {
		return status;
	}

	/** 空值绑定为 SQL NULL */
	private static String argOrNull(Object value) {
		return value == null ? null : String.valueOf(value);
	}

}
