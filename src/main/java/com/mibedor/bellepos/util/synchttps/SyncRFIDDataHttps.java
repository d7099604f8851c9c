/*
 * Uploads the RFID take-delivery records that the RFID database reports as pending, in chunks of
 * up to 500. sync resets the page index and calls uploadData. On a ThreadUtils worker, uploadData
 * queries the pending list again, builds a JSON array of parsedDetail values for the current page,
 * and posts the request to the main thread as a MyRunnable. MyRunnable is also the HTTP listener.
 * When the reply's data flag is true it advances pageIndex and uploads the next chunk, or reports
 * success after the last page; any other reply reports failure. pageIndex, pageCount and
 * currentHandleDto are shared by the worker and the main-thread listener.
 */
package com.mibedor.bellepos.util.synchttps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryRfidInfoDto;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RFID上行同步
 * 
 */
public class SyncRFIDDataHttps {
	private final static String TAG = SyncRFIDDataHttps.class.getSimpleName();
	/**
	 * 分块大小
	 */
	private static final int UPLOAD_SIZE = 500;
	private int pageCount;
	private int pageIndex;
	private Handler handler;
	private Context mContext;
	private SyncDataCallback syncDataCallback;
	/**
	 * 本次要处理的数据
	 */
	private ArrayList<TakeDeliveryRfidInfoDto> currentHandleDto;

	public SyncRFIDDataHttps(Context mContext,
			SyncDataCallback syncDataCallback) {
		// The handler is bound to the main looper, so HttpEngine is always called from the main
		// thread.
		handler = new Handler(Looper.getMainLooper());
		currentHandleDto = new ArrayList<TakeDeliveryRfidInfoDto>();
		pageIndex = 0;
		this.mContext = mContext;
		this.syncDataCallback = syncDataCallback;
	}

	public void sync() {
		pageIndex = 0;
		uploadData();
	}

	private void uploadData() {
		ThreadUtils.getInstance().excute(new Runnable() {

			@Override
			public void run() {
				final List<TakeDeliveryRfidInfoDto> rfidInfoDtoList = TakeDeliveryRfidDbManager
						.getInstance(mContext).queryNeedUploadData();
				// With nothing pending the method returns without calling the callback, so sync
				// reports neither success nor failure.
				if (rfidInfoDtoList == null || rfidInfoDtoList.size() <= 0)
					return;
				calculatePageCount(rfidInfoDtoList.size());
				JSONArray jsonArray = new JSONArray();
				currentHandleDto.clear();
				try {
					// Covers indexes pageIndex*500 up to pageIndex*500+499. Example: 1,200 pending
					// at pageIndex 2 gives 1000..1499, and the size check below cuts this to
					// 1000..1199.
					for (int i = pageIndex * UPLOAD_SIZE; i < (pageIndex + 1)
							* UPLOAD_SIZE && pageIndex < pageCount; i++) {
						if (i < rfidInfoDtoList.size()) {
							JSONObject jsonObject = new JSONObject();
							TakeDeliveryRfidInfoDto mDto = rfidInfoDtoList
									.get(i);
							jsonObject.put("parsedDetail",
									mDto.getParsedDetail());
							// Records whose uploadStatus is 3 are skipped by this update; all
							// others are updated in the RFID database before the request is sent.
							if (mDto.getUploadStatus() != 3) {
								TakeDeliveryRfidDbManager.getInstance(mContext)
										.updateDto(mDto);
							}
							jsonArray.put(jsonObject);
							currentHandleDto.add(mDto);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Logger.e(TAG, "同步rfid组装json失败：" + e.getMessage());
				}

				if (jsonArray.length() > 0) {
					HashMap params = new HashMap();
					params.put("data", jsonArray.toString());
					handler.post(new MyRunnable(params));
				} else {
					Logger.e(TAG, "同步rfid组装jsonArray.length()<=0");
				}

			}
		});
	}

	/**
	 * Ceiling of size/500 with a minimum of 1: 1,000 gives 2, 1,001 gives 3 and 1 gives 1.
	 */
	private void calculatePageCount(int size) {
		pageCount = size / UPLOAD_SIZE;
		if (pageCount == 0)
			pageCount = 1;
		int yushu = size % UPLOAD_SIZE;
		if (yushu != 0)
			pageCount = size / UPLOAD_SIZE + 1;
	}

	/**
	 * Serves as the Runnable that starts the upload on the main thread and as the listener for its
	 * reply.
	 */
	class MyRunnable implements Runnable, HttpListener<JSONObject> {
		private HashMap params;

		public MyRunnable(HashMap params) {
			this.params = params;
		}

		@Override
		public void run() {
			HttpEngine.getInstance(mContext).uploadRfid(params, this);
		}

		@Override
		public void fail(String message) {
			Logger.e(TAG, "rfid同步失败:" + message);
			syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_RFID, "",
					message);
		}

		@Override
		public void success(JSONObject json) {
			boolean isHasNext = false;
			// The server's boolean data field marks the chunk as accepted; if the field is absent
			// it counts as false.
			isHasNext = json.optBoolean("data", false);
			if (isHasNext) {
				Logger.i(TAG, "UpLoadHandler:rfid数据同步成功 pageCount:"
						+ pageCount + " pageIndex:" + pageIndex);
				// The index moves only after an accepted chunk, so after a failure a new sync
				// starts again from page 0.
				pageIndex++;
				if (pageIndex >= pageCount) {
					syncDataCallback.SyncResult(true,
							SyncDataCallback.SYNC_RFID, "", "rfid数据同步成功");
				} else {
					uploadData();
				}
			} else {
				Logger.i(TAG, "UpLoadHandler:rfid数据同步失败");
				syncDataCallback.SyncResult(false, SyncDataCallback.SYNC_RFID,
						"", "rfid数据同步失败");
			}
		}

	}
}
