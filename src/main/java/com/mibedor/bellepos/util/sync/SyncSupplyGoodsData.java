/*
 * Uploads locally stored supply-goods records that are waiting to be sent to the server, one
 * record at a time. sync() marks a run as active, and a background thread then queries the pending
 * records. A main-looper handler starts a chain in which each record's detail rows are loaded and
 * sent over HTTPS or HTTP, depending on a stored preference. Each response writes the outcome back
 * to the record and moves on to the next one. When the list ends, the callback reports success; an
 * empty list reports failure. Either way status returns to 0.
 */
package com.mibedor.bellepos.util.sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.supplygoods.UploadSupplyGoodsActivity;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.MD5Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncSupplyGoodsData {

	/**
	 * String-keyed DAOs from DbManager: header rows are queried and updated, while detail rows are
	 * only queried.
	 */
	protected Dao<SupplyGoodsDto, String> supplyGoodsDtoHelp;
	protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;

	private static final String TAG = SyncSupplyGoodsData.class.getSimpleName();

	private Context mContext;
	private SyncDataCallback syncDataCallback;
	private ArrayList<SupplyGoodsDto> supplyGoodsDtoList = new ArrayList<SupplyGoodsDto>();
	/**
	 * 0 when idle and 1 while a run is in progress; sync() refuses to start while it is 1, and
	 * postSyncSuccess or postSyncFail set it back to 0.
	 */
	private int status = 0;
	private boolean isInit = true;
	private int index = 0;// 需要上传的次序
	private SupplyGoodsDto mSupplyGoodsDto;// 当前上传的对象
	/**
	 * Set only by stopDownload; once true, sync() returns at once for the rest of this object's
	 * life.
	 */
	private boolean isStop = false;
	private boolean isHttps = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Status stays 1 until the upload chain reports its result.
			isInit = false;
			if (supplyGoodsDtoList != null && supplyGoodsDtoList.size() > 0) {
				uploadData();
			} else {
				postSyncFail(mContext.getString(R.string.noDataSync));
			}
		}
	};

	public SyncSupplyGoodsData(Context context, SyncDataCallback syncDataCallback) {
		this.mContext = context;
		this.syncDataCallback = syncDataCallback;
		supplyGoodsDtoHelp = DbManager.getInstance(context.getApplicationContext()).getDao(SupplyGoodsDto.class);
		supplyGoodsDetailDtoHelp = DbManager.getInstance(context.getApplicationContext()).getDao(SupplyGoodsDetailDto.class);
		// Read once here, so a later change to the preference only affects instances created
		// afterwards.
		isHttps = PreferenceUtils.getPrefBoolean(mContext, "isHttpsss", false);
	}

	public void sync() {
		// Returns early while a sync is running or after stopDownload().
		if (isStop || status == 1) {
			return;
		}
		status = 1;
		// Clears the position and the current record so a new run starts from the first pending
		// row.
		index = 0;
		mSupplyGoodsDto = null;
		// The pending query runs on every call, so each run loads the current pending records.
		getNeedUploadData();
	}

	// 开始上传
	private void uploadData() {

		if (index > supplyGoodsDtoList.size()) {
			postSyncFail(mContext.getString(R.string.SyncEnd));
		} else {

			// The response handlers update this field, so uploads run strictly one after another
			// and never overlap.
			mSupplyGoodsDto = supplyGoodsDtoList.get(index);

			ArrayList<SupplyGoodsDetailDto> detailList;
			try {
				// Detail rows are matched on supplyGoodsNo; a query error ends the run with a
				// failure and leaves the record unchanged.
				detailList = (ArrayList<SupplyGoodsDetailDto>) supplyGoodsDetailDtoHelp.queryBuilder().where()
						.eq("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo()).query();
				if (isHttps) {
					submitHttps(mSupplyGoodsDto, detailList);
				} else {
					submitHttp(mSupplyGoodsDto, detailList);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				postSyncFail(e.getLocalizedMessage());
			}

		}

	}

	// https上传
	private void submitHttps(SupplyGoodsDto mSupplyGoodsDto, ArrayList<SupplyGoodsDetailDto> detailList) {
		// Record status 1 or 2 is passed through; any other value is sent as 0. For example,
		// status 2 sends 2 and status 5 sends 0.
		int status = 0;
		if (mSupplyGoodsDto.getStatus() == 1) {
			status = 1;
		} else if (mSupplyGoodsDto.getStatus() == 2) {
			status = 2;
		}
		HashMap hashMap = UploadSupplyGoodsActivity.createHttpsHashMap(mContext, mSupplyGoodsDto, detailList, status);

		HttpEngine.getInstance(mContext).submitSupplyGoods(hashMap, new HttpListener<JSONObject>() {
			@Override
			public void fail(String failMessage) {
				handleUploadFail(failMessage);
			}

			@Override
			public void success(JSONObject json) {
				handleUploadSuccess(json);
			}
		});

	}

	// http上传
	private void submitHttp(SupplyGoodsDto mSupplyGoodsDto, ArrayList<SupplyGoodsDetailDto> detailList) {

		int status = 0;
		if (mSupplyGoodsDto.getStatus() == 1) {
			status = 1;
		} else if (mSupplyGoodsDto.getStatus() == 2) {
			status = 2;
		}
		RequestParams params = UploadSupplyGoodsActivity.createHttpRequestParams(mContext, mSupplyGoodsDto, detailList, status);

		String url = UrlConstants.getUrl(mContext.getApplicationContext(), "mobile_pos/sell_repair_goods/modify_confirm");
		AsyncHttpUtil.post(url, params, new AsyncHttpUtil.JsonHttpHandler() {

			@Override
			public void success(JSONArray json) {
			}

			@Override
			public void success(JSONObject json) {
				handleUploadSuccess(json);
			}

			@Override
			public void start() {
			}

			@Override
			public void finish() {
			}

			@Override
			public void fail(Throwable error) {
				handleUploadFail(error.getLocalizedMessage());
			}
		});

	}

	// 处理上传成功的结果
	private void handleUploadSuccess(JSONObject json) {
		if (json == null) {
			handleUploadFail(mContext.getString(R.string.UnknownError));
		} else {
			// optInt gives 0 when the key is missing, so a body with neither key counts as
			// success, while {"errorCode":0,"errorMessage":"x"} fails with "x".
			String errorMessage = json.optString("errorMessage");
			int errorCode = json.optInt("errorCode");
			if (MD5Util.isTW(mContext)) {
				errorMessage = MD5Util.JChineseConvertor(errorMessage);
			}
			if (errorCode== 0 && TextUtils.isEmpty(errorMessage)) {

				// uploadStatus 0 takes the record out of the pending query, which requires
				// uploadStatus 1. A failed update is only logged.
				mSupplyGoodsDto.setStatus(1);
				mSupplyGoodsDto.setUploadStatus(0);
				try {
					supplyGoodsDtoHelp.update(mSupplyGoodsDto);
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// With three records, index reaches 3 after the last response, and the run then
				// ends with postSyncSuccess.
				index++;
				// 上传下一条记录
				if (supplyGoodsDtoList != null && index < supplyGoodsDtoList.size()) {
					uploadData();
				} else {
					postSyncSuccess();
				}
			} else {
				handleUploadFail(errorMessage);
			}

		}
	}

	// 处理上传失败的结果
	private void handleUploadFail(String failMessage) {

		// The record keeps uploadStatus 1 and stores the reason, so the next sync picks it up
		// again. The chain still moves on, so one failure does not block the remaining records.
		mSupplyGoodsDto.setUploadFailReason(failMessage);
		mSupplyGoodsDto.setStatus(1);
		mSupplyGoodsDto.setUploadStatus(1);
		try {
			supplyGoodsDtoHelp.update(mSupplyGoodsDto);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		index++;
		// 上传下一条记录
		if (supplyGoodsDtoList != null && index < supplyGoodsDtoList.size()) {
			uploadData();
		} else {
			postSyncSuccess();
		}
	}

	// 获取待上传数据
	private void getNeedUploadData() {

		ThreadUtils.getInstance().excute(new Runnable() {

			@Override
			public void run() {
				// The or of the two ands selects rows with uploadStatus 1 and status 1 or 2.
				Where<SupplyGoodsDto, String> where = supplyGoodsDtoHelp.queryBuilder().where();
				try {
					where.or(where.and(where.eq("status", 1), where.eq("uploadStatus", 1)),
							where.and(where.eq("status", 2), where.eq("uploadStatus", 1)));
					supplyGoodsDtoList = (ArrayList<SupplyGoodsDto>) where.query();

				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Sent even if the query threw, so the handler always decides whether to upload or
				// report no data.
				mHandler.sendEmptyMessage(0);
			}
		});

	}

	private void postSyncSuccess() {
		// Reset on the calling thread before the callback runs, so a new sync can be started from
		// inside the callback.
		status = 0;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (syncDataCallback != null) {
					syncDataCallback.SyncSuccess(SyncDataCallback.SYNC_SUPPLY_GOODS,
							mContext.getString(R.string.SupplyGoodDataSyncSuccess));
				}
			}
		});
	}

	private void postSyncFail(final String msg) {
		status = 0;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (syncDataCallback != null) {
					syncDataCallback.SyncFail(SyncDataCallback.SYNC_SUPPLY_GOODS, msg);
				}
			}
		});
	}

	public int getStatus() {
		return status;
	}

	public void stopDownload() {
		this.isStop = true;
	}

}
