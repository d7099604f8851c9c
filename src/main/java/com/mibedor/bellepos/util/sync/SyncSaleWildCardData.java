/*
 * Downloads the shop's sale wildcard records page by page and rebuilds the local wildcard table
 * from them. downloadData sends shopNo, pageSize and pageNo through HttpEngine or AsyncHttpUtil,
 * chosen by a stored flag, and both reply paths end in the same two handlers. Each page is parsed
 * and written on a background thread. The success handler then calls downloadData again for the
 * next page, so pageNo carries state from one request to the next. The sync time is stored,
 * isLoading cleared and success reported only after the final page.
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
import com.mibedor.bellepos.bean.sales.SaleWildcardDto;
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

public class SyncSaleWildCardData {
	private final static String TAG = "SyncSaleWildCardData";
	public static SyncSaleWildCardData syncSaleWildCardData;
	private SyncDataCallback syncDataCallback;
	/**
	 * Records per page, and also the divisor that turns the reported total into a page count.
	 */
	private int pageSize = 100;
	/**
	 * Next page to request, counted from 1; the success handler advances it and puts it back to 1
	 * after the last page.
	 */
	private int pageNo = 1;
	public boolean isLoading = false;
	private Context mContext;
	private Dao saleWildCardDao;
	
	public SyncSaleWildCardData(Context context){
		mContext = context;
		saleWildCardDao = DbManager.getInstance(mContext).getDao(SaleWildcardDto.class);
	}

	/**
	 * Creates the instance on first use; later calls return it and ignore their context argument.
	 */
	public static SyncSaleWildCardData getInstance(Context context){
		if(syncSaleWildCardData == null){
			syncSaleWildCardData = new SyncSaleWildCardData(context);
		}
		return syncSaleWildCardData;
	}
	
	public void setSyncDataCallBack(SyncDataCallback dataCallback){
		syncDataCallback = dataCallback;
	}
	
	// 从服务器下载数据
	public void downloadData() {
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
			// An empty shopNo is only logged; the request still goes out with the empty value.
			if (TextUtils.isEmpty(shopNo)) {
				Logger.e(TAG, mContext.getString(R.string.shopNoisNull));
			}
			params.put("shopNo", shopNo);
			params.put("pageSize", pageSize);
			params.put("pageNo", pageNo);

			isLoading = true;
			AsyncHttpUtil.get(UrlConstants.getUrl(mContext, "mobile_pos/sales/orderOffLine/wildcard"), params,getWildCardListHandler);
		} else {
			// Without a network no request is sent; isLoading is cleared and the failure reported
			// at once.
			isLoading = false;
			if (syncDataCallback != null) {
				syncDataCallback.SyncResult(false,  SyncDataCallback.SYNC_CODE_SALE_WILDCARD,null, null);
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
			params.put("pageSize", pageSize);
			params.put("pageNo", pageNo);
			
			isLoading = true;
			HttpEngine.getInstance(mContext).getSaleWildcard(params, getWildCardListListener);
		} else {
			isLoading = false;
			if (syncDataCallback != null) {
				syncDataCallback.SyncResult(false,  SyncDataCallback.SYNC_CODE_SALE_WILDCARD,null, null);
			}
		}
	}

	private AsyncHttpUtil.JsonHttpHandler getWildCardListHandler = new AsyncHttpUtil.JsonHttpHandler() {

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
	private HttpListener getWildCardListListener = new HttpListener<JSONObject>() {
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
	 * The loading flag is reset and the failure reported. pageNo keeps its value, so the next
	 * downloadData call resumes from that page.
	 */
	void handleDownloadDataFail() {
		isLoading = false;
		if (syncDataCallback != null) {
			syncDataCallback.SyncResult(false,  SyncDataCallback.SYNC_CODE_SALE_WILDCARD,null, null);
		}
	}

	void handleDownloadDataSuccess(final JSONObject json) {
		ThreadUtils.getInstance().excuteSingleThread(new Runnable() {
			@Override
			public void run() {
				ResultVo<PagingDto<SaleWildcardDto>> resultVo = new ResultVo<PagingDto<SaleWildcardDto>>();
				Gson gson = new Gson();
				resultVo = gson.fromJson(json.toString(), new TypeToken<ResultVo<PagingDto<SaleWildcardDto>>>() {
				}.getType());
				// A reply without data or list is reported as a failure and stores nothing.
				PagingDto<SaleWildcardDto> pagingDto = resultVo.getData();
				List<SaleWildcardDto> saleWildCardDtos = null;
				// Integer division: a total of 250 with pageSize 100 gives 2, and a total of 99
				// gives 0.
				int pageTotal = 0;
				if (pagingDto != null) {
					saleWildCardDtos = pagingDto.getList();
					pageTotal = pagingDto.getTotal()/pageSize;
				}
				if (saleWildCardDtos == null) {
					handleDownloadDataFail();
					return;
				}
				// 清空上次获取的数据，只在第一页时执行
				if (pageNo == 1) {
					try {
						// Because the table is cleared only on page 1, later pages add to the rows
						// already written, and a sync that resumes at a later page after a failure
						// keeps those rows.
						saleWildCardDao.deleteBuilder().delete();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
				if (saleWildCardDtos != null) {
					// Auto-commit is turned off so the page's rows reach the database together at
					// the commit below.
					DbManager.setAutoCommit(saleWildCardDao, false);
					for (SaleWildcardDto saleWildCardDto : saleWildCardDtos) {
						try {
							// A row that fails is printed and skipped; the rest of the page is
							// still written.
							saleWildCardDao.createOrUpdate(saleWildCardDto);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					DbManager.commit(saleWildCardDao, null);
				}
				// The next page is requested before the sync time, isLoading and the success
				// callback below are set, so these run once per whole sync, after the last page.
				if(pageTotal>=pageNo){
					pageNo++;
					downloadData();
					return;
				} else {
					// Reset so the next sync starts again from page 1 and clears the table first.
					pageNo = 1;
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String date = formatter.format(curDate);
				// The finish time is saved as formatted local time text, not as a number.
				PreferenceUtils.setPrefString(mContext, "SYNC_SALE_WILDCARD_TIME", date);
				isLoading = false;
				if (syncDataCallback != null) {
					syncDataCallback.SyncResult(true, SyncDataCallback.SYNC_CODE_SALE_WILDCARD, null, mContext.getResources().getString(R.string.syncComp));
				}
			}
		});

	}

}
