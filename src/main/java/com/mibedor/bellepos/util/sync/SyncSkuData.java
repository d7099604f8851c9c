/*
 * Downloads SKU rows page by page from the item_sku_sync endpoint and writes them into the
 * main_goods_sku table, resuming from the sync id stored in the GoodSyncBean row whose Version is
 * "2". downloadData builds the request and posts it through a Handler. GetSkuHandler passes each
 * JSON reply to a ThreadUtils worker, where parseResult upserts the rows in one transaction, saves
 * the new sync id, and then either requests the next page or reports completion. The status field
 * is shared by these threads: -1 after a failure, 0 after completion or a stop, otherwise the
 * server's total count.
 */
package com.mibedor.bellepos.util.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.bean.DataSyncDto;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.GoodSyncBean;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.util.ThreadUtils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncSkuData {
	private Context mContext;
	private SyncDataCallback mSyncDataCallback;
    private String shopNo;
	/**
	 * Both DAOs come from DbMainManager: skuDao runs the raw REPLACE statements inside its
	 * transaction, and goodsSyncDao stores the sync cursor.
	 */
	private Dao skuDao, goodsSyncDao;
	private static final String TAG = SyncSkuData.class.getSimpleName();
	
	private String mBrandNo;
	/**
	 * Checked at the start of every page request, so a stop takes effect before the next page
	 * rather than partway through one; the flag clears itself once it has been honoured.
	 */
	private volatile boolean isStop = false;
	private String[] brandArray;
	/**
	 * Takes the total from the first reply that reports a non-zero total; later pages leave it
	 * unchanged.
	 */
	public int totalCount;
	
	
	/**
	 * Bound to the Looper of the thread that constructs the object, so posted requests run on that
	 * thread even when downloadData is called again from a worker inside parseResult.
	 */
	private Handler handler = new Handler();
	private volatile int status = -1;
	public SyncSkuData(Context c, SyncDataCallback dataCallback) {
		this.mContext = c;
		mSyncDataCallback = dataCallback;
		goodsSyncDao = DbMainManager.getInstance(mContext).getDao(GoodSyncBean.class);
		skuDao = DbMainManager.getInstance(mContext).getDao(GoodsSku.class);
	}
	
	
	public void downloadData() {
		downloadData(0);
	}
	
	/**
	 * position travels with the reply handler and comes back to parseResult, which advances it by
	 * one when a page has no successor.
	 */
	private void downloadData(final int position) {
		if (isStop) {
			isStop = false;
			status = 0;
			return;
		}
		// When offline the sync fails with status -1.
		if (!NetUtil.isNetworkAvailable(mContext)) {
			status = -1;
			mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_SKU, "sku同步失败：网络不可用");
			return;
		}
        if (TextUtils.isEmpty(shopNo)) {
            shopNo = PreferenceUtils.getPrefString(mContext, "shopNo", "");
        }
        GoodSyncBean goodSyncBean = null;
        final RequestParams params = new RequestParams();
		try {
			// A query failure is only printed, leaving goodSyncBean null, so the request falls
			// back to timestamp "0".
			goodSyncBean = (GoodSyncBean) goodsSyncDao.queryBuilder().where().eq("Version", "2").queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}

        params.put("shopNo", shopNo);

		String lastTimeStamp = "";
		if (goodSyncBean != null) {
			lastTimeStamp = goodSyncBean.getSyncGoodsDate();
		}
		// A missing or empty cursor becomes "0", so a first sync sends lastTimeSeqItemSku=0.
		if(TextUtils.isEmpty(lastTimeStamp)){
			lastTimeStamp = "0";
		}

        params.put("lastTimeSeqItemSku", lastTimeStamp);

		handler.post(new Runnable() {
			
			@Override
			public void run() {
				GetSkuHandler sizeHanlder = new GetSkuHandler();
				// brandNo and position are set only when mBrandNo is non-empty; otherwise the
				// handler keeps position -1, and parseResult then finishes instead of moving on to
				// position + 1.
				if(!TextUtils.isEmpty(mBrandNo)){
					sizeHanlder.setBrandNo(mBrandNo);
					sizeHanlder.setPosition(position);

                    params.put("brandNo", mBrandNo);


                }
				AsyncHttpUtil.get(UrlConstants.getUrl(mContext, "mobile_pos/item_sku_sync/list"), params, sizeHanlder);
			}
		});
	}
	
	private class GetSkuHandler extends AsyncHttpUtil.JsonHttpHandler {
		public String brandNo = "";
		public int position = -1;
		public void setBrandNo(String code) {
			brandNo = code;
		}
		
		public void setPosition(int p){
			position = p;
		}
		@Override
		public void start() {
			
		}

		@Override
		public void finish() {
		}

		@Override
		public void success(final JSONObject json) {
			// Parsing and database writes run on a worker thread, not on the thread that delivered
			// the reply.
			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					parseResult(json, brandNo, position);
				}
			});
		}


		@Override
		public void success(JSONArray json) {
			
		}

		@Override
		public void fail(Throwable error) {
			status = -1;
			mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_SKU, "sku同步失败："+ error.getMessage());
		}
	}
	
	/**
	 * If the body or its data is missing, the method returns with no callback and no broadcast.
	 */
	private void parseResult(JSONObject result, String brandNo, int position) {
		ResultVo<DataSyncDto<GoodsSku>> resultVo = new ResultVo<DataSyncDto<GoodsSku>>();
		Gson gson = new Gson();
		Type jsonType = new TypeToken<ResultVo<DataSyncDto<GoodsSku>>>() {
		}.getType();
		resultVo = gson.fromJson(result.toString(), jsonType);
		if (resultVo == null) {
			return;
		}
		if (resultVo.getData() == null) {
			return;
		}
		DataSyncDto<GoodsSku> dataSyncDto = resultVo.getData();
		if(dataSyncDto == null) return;
		List<GoodsSku> list = dataSyncDto.getResult();
		int size = list != null ? list.size() : 0;
		// For example, a first reply with total 1200 sets both status and totalCount to 1200.
		status = dataSyncDto.getTotalCount(); 		
		if(totalCount == 0)
			totalCount = status;

		// The page's rows are committed together after the loop, or rolled back on the first SQL
		// error, which ends the sync with a failure.
		DbMainManager.setAutoCommit(skuDao, false);

		try {


			if(list != null && list.size()>0){
				for (GoodsSku sku : list) {
					String id = sku.getId();
					String itemNo = sku.getItemNo();

					Byte status = sku.getStatus();
					String sizeNo = sku.getSizeNo();
					String sizeKind = sku.getSizeKind();
					String barcode = sku.getBarcode();
					String itemId = sku.getItemId();


						StringBuilder strBuilder = new StringBuilder();
						// SQLite REPLACE overwrites a row that conflicts on a unique key, so an
						// SKU received again is updated rather than rejected. itemId goes into
						// goods_id, and status is written as its decimal string or null.
						strBuilder.append("REPLACE INTO ").append("main_goods_sku")
								   .append(" (")
								   .append("id, ")
								   .append("itemNo, ")
								   .append("status, ")
								   .append("sizeNo, ")
								   .append("sizeKind, ")
								   .append("barcode, ")
								   .append("goods_id")
								   .append(") VALUES (?, ?, ?, ?, ?, ?, ?)");

						String sql = strBuilder.toString();
						skuDao.updateRaw(sql,
								id,
								itemNo,
								status != null ? String.valueOf(status) : null,
								sizeNo,
								sizeKind,
								barcode,
								itemId);


				}
			}
			DbMainManager.commit(skuDao, null);
		} catch (SQLException e1) {
			status = -1;
			DbMainManager.rollBack(skuDao, null);
			mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_SKU, "同步sku失败：sql error");
			e1.printStackTrace();
			return;
		}
		
		// The cursor is saved only when the server returns a non-empty last sync id.
		String lastTimeStamp = dataSyncDto.getLastSyncId();
		try {
			if(!TextUtils.isEmpty(lastTimeStamp)){
				GoodSyncBean goodSyncBean = (GoodSyncBean) goodsSyncDao.queryBuilder().where().eq("Version", "2").queryForFirst();
				if (goodSyncBean == null) {
					goodSyncBean = new GoodSyncBean();
					goodSyncBean.setSyncGoodsDate(lastTimeStamp);
					goodSyncBean.setVersion(2+"");
					goodsSyncDao.create(goodSyncBean);
				}else{
					goodSyncBean.setSyncGoodsDate(lastTimeStamp);
					goodsSyncDao.update(goodSyncBean);
				}
			}
			
			Logger.d(TAG, mBrandNo+ "是否还有下一页："+ dataSyncDto.isHasNext()+", skuSize:"+ size);
			// The next page is requested before reporting progress. Because the next request is
			// posted, the callbacks below still run first. An empty or "0" last sync id would
			// request the same or the first page again, so the sync stops with a failure instead.
			if (dataSyncDto.isHasNext() && (TextUtils.isEmpty(lastTimeStamp) || "0".equals(lastTimeStamp))) {
				status = -1;
				mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_SKU, "sku同步时间戳异常，终止请求下一页");
				sendSyncBroadcast(true);
			} else if (((DataSyncDto<?>) dataSyncDto).isHasNext()) {
				downloadData(position);
				sendSyncBroadcast(false);
				mSyncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_SKU, "sku同步中");
			} else if (position > -1) {
				downloadData(position + 1);
				sendSyncBroadcast(false);
				mSyncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_SKU, "sku同步中");
			} else {
				status = 0;
				mSyncDataCallback.SyncSuccess(SyncDataCallback.SYNC_CODE_SKU, "sku同步完成");
				sendSyncBroadcast(false);
			}

		} catch (SQLException e) {
			status = -1;
			mSyncDataCallback.SyncFail(SyncDataCallback.SYNC_CODE_SKU, "设置sku同步时间失败");
			sendSyncBroadcast(true);
			e.printStackTrace();
		}		
		
		
    }


	/**
	 * 停止下载
	 */
	public void stopDownload(){
		isStop = true;
	}
	public int getStatus(){
		return status;
	}


	/**
	 * send a broadcast, used to synchronized data.
	 * 
	 * @param isSyncFail
	 *            to tell the receiver that the currently sync status, true -
	 *            fail, false - success.
	 */
	public void sendSyncBroadcast(boolean isSyncFail) {
		Intent mIntent = new Intent("com.mibedor.bellepos.sync");
		mIntent.putExtra("syncStatus", isSyncFail);
		mContext.sendBroadcast(mIntent);
	}
	
}
