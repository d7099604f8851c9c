/*
 * Downloads the authority drivers for the current user's region and replaces the local driver
 * table with them. sync reads the "isHttpsss" preference to choose between the
 * RequestParams/AsyncHttpUtil path and the HttpEngine path. Both paths take the region from the
 * first stored MobilePosUser and pass a JSON object reply to handleSyncSuccess. That method parses
 * the reply on a worker thread and swaps the table contents in one batch. Failures at any step are
 * only printed or dropped, and nothing is reported to a caller.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.AuthorityDriver;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.ThreadUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncDriverData {
	private static final String TAG = SyncDriverData.class.getSimpleName();
	private Context context;
	/**
	 * Both DAOs are fetched once in the constructor and reused by every later sync call.
	 */
	private Dao<AuthorityDriver , String> driverDao;
	private Dao<MobilePosUser , String> posDao;
	public SyncDriverData(Context context){
		this.context=context;
		driverDao=DbManager.getInstance(context).getDao(AuthorityDriver.class);
		posDao=DbManager.getInstance(context).getDao(MobilePosUser.class);
	}
	
	
	
	
	/**
	 * 网络请求的回调方法
	 */
	private AsyncHttpUtil.JsonHttpHandler httpHandler = new AsyncHttpUtil.JsonHttpHandler() {
		@Override
		public void start() {
		}

		@Override
		public void success(JSONObject response) {
			// Only the object form of a reply is handled. An array reply, a failure, or the start
			// and finish events do nothing, so a failed request leaves the stored drivers
			// untouched.
			handleSyncSuccess(response);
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
	 * The listener for the HTTPS path mirrors the plain handler: a JSON object goes to
	 * handleSyncSuccess and an error string is discarded.
	 */
	private HttpListener<JSONObject> httpListener = new HttpListener<JSONObject>() {
		@Override
		public void success(JSONObject t) {
			handleSyncSuccess(t);
		}

		@Override
		public void fail(String error) {
			
		}
	};
	
	
/**
 * 同步方法
 */
	public void sync(){
		boolean isHttps = PreferenceUtils.getPrefBoolean(context,
				"isHttpsss", false);
		// The preference defaults to false when it is missing, so the plain HTTP path is used.
		if(isHttps){
			syncHttps();
		} else {
			syncHttp();
		}
	} 
	
	void syncHttp(){
		RequestParams params = new RequestParams();
		try {
			// Only the first user row is consulted; if no row exists, no request is sent and
			// nothing is reported.
			MobilePosUser posUser =  posDao.queryBuilder().queryForFirst();
			if(posUser !=null){
				params.put("regionNo", posUser.getRegionNo());
				String url = UrlConstants.getUrl(context, "pos/authority_driver/list");
				AsyncHttpUtil.post(url, params, httpHandler);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	void syncHttps(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		try {
			MobilePosUser posUser =  posDao.queryBuilder().queryForFirst();
			if(posUser !=null){
				params.put("regionNo", posUser.getRegionNo());
				HttpEngine.getInstance(context).getDeliveryMan(params, httpListener);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The Runnable runs through ThreadUtils, so Gson parsing and the database writes happen off
	 * the thread that delivered the reply.
	 */
	void handleSyncSuccess(final JSONObject jsonObject){
		ThreadUtils.getInstance().excute(new Runnable() {
			
			@Override
			public void run() {
				
				if(jsonObject != null){
					ResultVo<List<AuthorityDriver>> driverVo = new ResultVo<List<AuthorityDriver>>();
					Gson gson = new Gson();
					driverVo = gson.fromJson(jsonObject.toString(), new TypeToken<ResultVo<List<AuthorityDriver>>>(){}.getType());
					final List<AuthorityDriver> list = driverVo.getData();
					
					// A null or empty list skips the delete, so an empty reply keeps the stored
					// drivers instead of clearing the table.
					if(list != null && list.size() >0 ){
						try {
							// Deleting every row and then inserting makes the table match the
							// reply exactly. Both steps run inside one callBatchTasks call, and an
							// exception from it is only printed.
							driverDao.callBatchTasks(new Callable<Void>() {
								@Override
								public Void call() throws Exception {
									DeleteBuilder<AuthorityDriver, String> deleteBuilder = driverDao.deleteBuilder();
									deleteBuilder.delete();
									for(AuthorityDriver driver : list){
										driverDao.createOrUpdate(driver);
									}
									return null;
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					
				}
				
			}
		});
		
		
	}
}
