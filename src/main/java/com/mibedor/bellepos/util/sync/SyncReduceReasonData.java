/*
 * Downloads the price-reduction reasons for the region saved in preferences and replaces the local
 * ReduceReasonDto table with them. downloadData picks a transport from the "isHttpsss" preference,
 * and both transports send regionNo and pass a JSONObject reply to handleDownloadDataSuccess. That
 * method parses the reply as ResultVo wrapping PagingDto on the ThreadUtils single-thread runner,
 * clears the table and inserts the rows in one commit. No callback or loading flag exists, so a
 * missing network, a failed request or a failed insert is never reported to the caller.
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
import com.mibedor.bellepos.bean.PagingDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.sales.ReduceReasonDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步减价原因数据
 */
public class SyncReduceReasonData {
	private final static String TAG = "SyncReduceReasonData";
	private Context mContext;
	private Dao reasonDao;
	private int pageSize = 100;
	private int pageNo = 1;

	public SyncReduceReasonData(Context context) {
		super();
		this.mContext = context;
		// The DAO is fetched once here and used for every delete and insert.
		reasonDao = DbManager.getInstance(mContext).getDao(ReduceReasonDto.class);
	}

	public void downloadData() {
		// The "isHttpsss" preference defaults to false, which selects the AsyncHttpUtil path.
		boolean isHttps = PreferenceUtils.getPrefBoolean(mContext, "isHttpsss", false);
		if (isHttps) {
			downloadDataHttps();
		} else {
			downloadDataHttp();
		}
	}

	/**
	 * 同步数据 减价原因
	 */
	void downloadDataHttp() {
		boolean isNetWorkState = NetUtil.isNetworkAvailable(mContext);
		// With no network the method returns without a request or any report.
		if (isNetWorkState) {
			RequestParams requestParams = new RequestParams();
			// 校验区域编号是否为空
			String region_no = PreferenceUtils.getPrefString(mContext, "region_no", "");
			// An empty region number is only logged; the request is still sent with "" as
			// regionNo.
			if (TextUtils.isEmpty(region_no)) {
				Logger.e(TAG, mContext.getString(R.string.organTypeNoIsNull));
			}
			requestParams.put("regionNo", region_no);

			AsyncHttpUtil.get(UrlConstants.getUrl(mContext, "mobile_pos/sales/orderOffLine/reduce"), requestParams, getReasonListHandler);
		}
	}

	void downloadDataHttps() {
		boolean isNetWorkState = NetUtil.isNetworkAvailable(mContext);
		if (isNetWorkState) {
			Map<String, String> requestParams = new HashMap<String, String>();
			// 校验区域编号是否为空
			String region_no = PreferenceUtils.getPrefString(mContext, "region_no", "");
			if (TextUtils.isEmpty(region_no)) {
				Logger.e(TAG, mContext.getString(R.string.organTypeNoIsNull));
			}
			requestParams.put("regionNo", region_no);

			// HttpEngine delivers to getReasonListListener, which calls the same success handler
			// as the plain path.
			HttpEngine.getInstance(mContext).getReduceReason(requestParams, getReasonListListener);
		}
	}

	private AsyncHttpUtil.JsonHttpHandler getReasonListHandler = new AsyncHttpUtil.JsonHttpHandler() {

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

		// A failed request is ignored: nothing is logged and the local table keeps its old rows.
		@Override
		public void fail(Throwable error) {
		}

		@Override
		public void finish() {

		}
	};

	private HttpListener<JSONObject> getReasonListListener = new HttpListener<JSONObject>() {
		@Override
		public void fail(String error) {
		}

		@Override
		public void success(JSONObject response) {
			handleDownloadDataSuccess(response);
		}
	};

	void handleDownloadDataSuccess(final JSONObject response) {
		// The whole raw reply is printed to standard output before parsing.
		System.out.println("reduceReason: "+ response.toString());
		ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();
				ResultVo<PagingDto<ReduceReasonDto>> dto = new ResultVo<PagingDto<ReduceReasonDto>>();
				dto = gson.fromJson(response.toString(), new TypeToken<ResultVo<PagingDto<ReduceReasonDto>>>() {
				}.getType());
				// The rows sit under data and then list; if either is missing, reasonDtos stays
				// null and the table is left as it was.
				PagingDto<ReduceReasonDto> pageInfo=dto.getData();

				List<ReduceReasonDto> reasonDtos = null;
				if (pageInfo != null) {
					reasonDtos = pageInfo.getList();
				}

				// The table is cleared only when the reply carries a list.
				if (reasonDtos != null) {
					try {
						// 先清空本地数据
						reasonDao.deleteBuilder().delete();
					} catch (SQLException e1) {
						// A failed delete is only printed; the inserts still run, so older rows
						// can remain beside the new ones.
						e1.printStackTrace();
					}
					// Auto-commit is turned off so all inserts are committed together below; a
					// failed insert only skips that row.
					DbManager.setAutoCommit(reasonDao, false);
					for (ReduceReasonDto reasonDto : reasonDtos) {
						try {
							// createOrUpdate updates an existing id, so duplicate ids in one reply
							// leave only the last copy.
							reasonDao.createOrUpdate(reasonDto);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					DbManager.commit(reasonDao, null);
				}
			}
		});

	}
}
