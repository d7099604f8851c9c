/*
 * Runs the app's data sync by creating one sync object per data module, each reporting back
 * through the shared syncDataCallback. That callback logs every result it recognises and passes
 * some of them on to the listener set with setGoodsCallback. The full-sync entry points are
 * guarded by a one-second timer: num counts ticks and finishModule counts finished goods, SKU,
 * barcode and shop modules. The window ends once both numbers pass their thresholds, or after the
 * maximum wait. The status and progress getters read the current module objects, so they report on
 * the latest run only.
 */
package com.mibedor.bellepos.util.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.BoxNoUtil;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 数据同步类
 */
public class SyncManager {

	/**
	 * Single instance made by the first getInstance call and kept until clear() sets it back to
	 * null.
	 */
	private static SyncManager syncManager;

	private final static String TAG = SyncManager.class.getSimpleName();
	private Context context;
	private SyncGoodsData syncGoodsData;
	private SyncInventoryData syncInventoryData;
	private SyncBarcodeData syncBarcode;
	private SyncSkuData syncSkuData;
	private SyncStoreBrandData syncStoreBrandData;
	private SyncTransferData syncTransferData;
	private SyncShopBrandData syncShopBrandData;
	private SyncInventoryPriceData syncInvPrice;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this manager, so
	 * stopTimer can post the dialog dismissal there instead of running it on the Timer thread.
	 */
	private Handler handler = new Handler();

	private SyncBillReceiptData syncBillReceiptData;
	private SyncBillAsnData syncBillAsnData;
	private SyncSupplyGoodsData mSyncSupplyGoodsData;
	private SyncHandoverData syncHandoverData;
	private SyncDriverData syncDriverData;
	private SyncExpressData syncExpressData;
	private SyncBuyoutItemData syncBuyoutItemData;
	private Dao moduleDao;

	/**
	 * Outside listener; stays null until setGoodsCallback is called, and only some module codes
	 * reach it.
	 */
	private SyncDataCallback mSyncDataCallback;

	/**
	 * Invoke callback method after a data module sync succeeds or fails
	 */
	private SyncDataCallback syncDataCallback = new SyncDataCallback() {
		// Routes by module code. Goods, SKU, barcode and shop results raise finishModule and are
		// forwarded. Shop brand, city store, RFID, shop location and RFID record results are only
		// forwarded. Code 0, colour and code 4 are only logged, and any other code is ignored.
		@Override
		public void SyncSuccess(int moduleCode, String data) {
			if (moduleCode == 0) {
				Logger.i(TAG, "盘点：" + data);

			} else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_COLOR) {
				Logger.i(TAG, "颜色：" + data);
			} else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_GOODS
					|| moduleCode == SyncDataCallback.SYNC_CODE_SKU
					|| moduleCode == SyncDataCallback.SYNC_CODE_BARCODE) {
				Log.i(TAG, "主数据：" + data);
				// Each of these four codes adds one. With totalModule at 2, any two finishing lets
				// the timer end early: for example, if goods and SKU finish by tick 3,
				// finishModule is 2 and the window stops at tick 6.
				addFinishModule();
				if (mSyncDataCallback != null) {
					mSyncDataCallback.SyncSuccess(moduleCode, data);
				}
			} else if (moduleCode == 4) {
				Logger.i(TAG, "货管单位：" + data);
			} else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_SHOP) {// 门店
				Log.i(TAG, "门店：" + data);
				addFinishModule();
				if (mSyncDataCallback != null) {
					mSyncDataCallback.SyncSuccess(moduleCode, data);
				}
			} else if (moduleCode == SyncDataCallback.SYNC_SHOP_BRAND) {
				Log.i(TAG, "门店品牌：" + data);
				if (mSyncDataCallback != null) {
					mSyncDataCallback.SyncSuccess(moduleCode, data);
				}
			} else {
				if (moduleCode == SyncDataCallback.SYNC_CODE_ORDER_STORE) {// 城市仓
					Log.i(TAG, "城市仓：" + data);
					if (mSyncDataCallback != null) {
						mSyncDataCallback.SyncSuccess(moduleCode, data);
					}
				} else if (moduleCode == SyncDataCallback.SYNC_RFID) {

					if (mSyncDataCallback != null) {
						mSyncDataCallback.SyncSuccess(moduleCode, data);
					}
				} else if (moduleCode == SyncDataCallback.SYNC_SHOP_LOCATION) {
					if (mSyncDataCallback != null) {
						mSyncDataCallback.SyncSuccess(moduleCode, data);
					}
				} else if (moduleCode == SyncDataCallback.SYNC_RFID_RECORD) {
					if (mSyncDataCallback != null) {
						mSyncDataCallback.SyncSuccess(moduleCode, data);
					}
				}
			}
		}

		// Mirrors SyncSuccess and also logs the main store and store brand codes. Failures count
		// as finished, so a failing module ends the window the same way a successful one does.
		@Override
		public void SyncFail(int moduleCode, String data) {
			if (moduleCode == 0) {
				Logger.e(TAG, "盘点：" + data);

			} else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_COLOR) {
				Logger.i(TAG, "颜色：" + data);
			} else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_GOODS
					|| moduleCode == SyncDataCallback.SYNC_CODE_SKU
					|| moduleCode == SyncDataCallback.SYNC_CODE_BARCODE) {
				Logger.i(TAG, "主数据：" + data);
				addFinishModule();
				if (mSyncDataCallback != null) {
					mSyncDataCallback.SyncFail(moduleCode, data);
				}
			} else if (moduleCode == 4) {
				Logger.i(TAG, "货管单位：" + data);
			} else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_SHOP) { // 门店
				Logger.e(TAG, "门店：" + data);
				addFinishModule();
				if (mSyncDataCallback != null) {
					mSyncDataCallback.SyncFail(moduleCode, data);
				}
			} else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_STORE) {
				Logger.e(TAG, "店仓：" + data);
			} else if (moduleCode == SyncDataCallback.SYNC_SHOP_BRAND) {
				Logger.e(TAG, "门店品牌：" + data);
				if (mSyncDataCallback != null) {
					mSyncDataCallback.SyncFail(moduleCode, data);
				}
			} else if (moduleCode == SyncDataCallback.SYNC_STORE_BRAND) {
				Logger.e(TAG, "店仓品牌：" + data);
			} else {
				if (moduleCode == SyncDataCallback.SYNC_CODE_ORDER_STORE) {
					Logger.e(TAG, "城市仓：" + data);
					if (mSyncDataCallback != null) {
						mSyncDataCallback.SyncFail(moduleCode, data);
					}
				} else if (moduleCode == SyncDataCallback.SYNC_RFID) {

					if (mSyncDataCallback != null) {
						mSyncDataCallback.SyncFail(moduleCode, data);
					}
				} else if (moduleCode == SyncDataCallback.SYNC_SHOP_LOCATION) {
					if (mSyncDataCallback != null) {
						mSyncDataCallback.SyncFail(moduleCode, data);
					}
				} else if (moduleCode == SyncDataCallback.SYNC_RFID_RECORD) {
					if (mSyncDataCallback != null) {
						mSyncDataCallback.SyncFail(moduleCode, data);
					}
				}
			}
		}
	};
	private SyncShopData shopData;
	private SyncCityStoreData storeBrandData;
	private SyncShopLocationData syncShopLocationData;

	private SyncRFIDData mSyncRFIDData;

	private SyncDeliveryData syncDeliveryData;
	private SyncDeliveryReturnData syncDeliveryReturnData;
	private SyncNotifyData syncNotifyData;
	private SyncNotifyBoxData syncNotifyBoxData;
	private SyncTransferBoxData syncTransferBoxData;
	private SyncRfidRecordData syncRfidRecordData;
	private SyncRfidRecordData syncRfidRecordDataInBack;

	/**
	 * Recreated by each startTimer; stopTimer cancels it and sets it to null.
	 */
	private Timer timer;
	private volatile MyTimerTask timerTask;

	private ProgressDialog progressDialog;

	/**
	 * Number of one-second ticks in the current window; a non-zero value is what isSync reports.
	 */
	private volatile int num = 0;

	private volatile int finishModule = 0;

	/**
	 * The window can end early only after more than 5 ticks, and always ends after more than 30.
	 */
	private static final int MIN_WAITING = 5;
	private static final int MAX_WAITING = 30;
	/**
	 * How many finished goods, SKU, barcode or shop results are needed before the early end is
	 * allowed.
	 */
	private final int totalModule = 2;

	private SyncManager(Context context_) {
		this.context = context_;
	}

	/**
	 * Later calls ignore their argument and keep the first context until clear() is called.
	 */
	public static SyncManager getInstance(Context context_) {
		if (syncManager == null) {
			syncManager = new SyncManager(context_);
		}
		return syncManager;
	}

	/**
	 * Synchronize Data
	 */
	public void SyncInProgress() {
		// Checks the network first, then refuses to start while a window is open, then shows the
		// dialog and timer before starting every module group. Unlike SyncInBack, it skips shop
		// locations.
		if (!NetUtil.isNetworkAvailable(context)) {
			ToastUtil.toasts(context, "无网络连接");
			return;
		}
		if (isInSync()) {
			return;
		}

		showProgress();
		startTimer();
		Sync();
		syncMainData();
		syncShopData();
		syncStoreData();
		syncRfidData();
		syncRfidRecordData();
	}

	/**
	 * Same sequence as SyncInProgress but with no dialog, and it includes shop locations.
	 */
	public void SyncInBack() {
		if (!NetUtil.isNetworkAvailable(context)) {
			ToastUtil.toasts(context, "无网络连接");
			return;
		}
		if (isInSync()) {
			return;
		}
		startTimer();
		Sync();
		syncMainData();
		syncShopData();
		syncStoreData();
		syncRfidData();
		syncShopLocationData();
		syncRfidRecordData();
	}

	/**
	 * 后台同步
	 * 
	 * @param type
	 *            0:Sync，1:syncMainData，2:syncShopData，3:syncStoreData，4:syncRfidData
	 *            ，5:syncShopLocationData,6:syncRfidRecordData
	 */
	public void syncInBack(int type) {
		// Only type 0 checks isInSync, starts the timer and uploads inventory. Types 1 to 6 start
		// their group at once, even during an open window, without a timer. Any other type does
		// nothing.
		if (!NetUtil.isNetworkAvailable(context)) {
			ToastUtil.toasts(context, "无网络连接");
			return;
		} else if (type == 0) {
			if (isInSync()) {
				return;
			}
			// Read and cleared inside Sync, so inventory is uploaded only on this path.
			isSynInventory = true;
			startTimer();
			Sync();
		} else if (type == 1) {
			syncMainData();
		} else if (type == 2) {
			syncShopData();
		} else if (type == 3) {
			syncStoreData();
		} else if (type == 4) {
			syncRfidData();
		} else if (type == 5) {
			syncShopLocationData();
		} else if (type == 6) {
			syncRfidRecordData();
		}
	}

	/**
	 * 仅同步货品主数据
	 */
	public void SyncGoodsInBack() {
		if (!NetUtil.isNetworkAvailable(context)) {
			ToastUtil.toasts(context, "无网络连接");
			return;
		}
		// The field holds only the latest downloader, so the old one is stopped before it is
		// replaced.
		if (syncGoodsData != null) {
			syncGoodsData.stopDownload();
		}
		syncGoodsData = new SyncGoodsData(context, syncDataCallback);
		syncGoodsData.downloadData();
	}

	/**
	 * 仅同步条码数据
	 */
	public void SyncBarcodeInBack() {
		if (!NetUtil.isNetworkAvailable(context)) {
			return;
		}
		if (syncBarcode != null) {
			syncBarcode.stopDownload();
		}
		syncBarcode = new SyncBarcodeData(context, syncDataCallback);
		syncBarcode.downloadData();
	}

	/**
	 * 仅同步SKU数据
	 */
	public void syncSkuInBack() {
		if (!NetUtil.isNetworkAvailable(context)) {
			return;
		}
		if (syncSkuData != null) {
			syncSkuData.stopDownload();
		}
		syncSkuData = new SyncSkuData(context, syncDataCallback);
		syncSkuData.downloadData();
	}

	/**
	 * Set only by syncInBack(0) and reset right after the first upload in Sync.
	 */
	private boolean isSynInventory = false;

	/**
	 * Builds new document module objects on every call and starts their uploads and downloads in
	 * order. Delivery and transfer upload before they download, while returns download, check
	 * status, then upload. Box mode decides which transfer and notify object does the work.
	 */
	private void Sync() {
		if (!NetUtil.isNetworkAvailable(context)) {
			ToastUtil.toasts(context, "无网络连接");
			return;
		}
		// 全场盘点
		syncInventoryData = new SyncInventoryData(context, syncDataCallback);
		syncInventoryData.downloadData();
		// 后台同步类型为0时上传全场盘点数据
		if (isSynInventory) {
			// Uploads with a null argument, and only when the type-0 flag is set.
			syncInventoryData.uploadData(null);
			isSynInventory = false;
		}

		// 出库单
		syncDeliveryData = new SyncDeliveryData(context, syncDataCallback);
		// 上传发货单列表数据
		syncDeliveryData.upDeliceryListDetail();
		// 下载发货单
		syncDeliveryData.downloadBillDeliver();

		// 待调网络单
		syncTransferData = new SyncTransferData(context, syncDataCallback);
		syncTransferBoxData = new SyncTransferBoxData(context, syncDataCallback);
		// Box mode changes only which object uploads; both downloads always go through
		// syncTransferData.
		if (BoxNoUtil.isBoxModeShop(context)) {
			// 上传待调网络单盒子模式
			syncTransferBoxData.upBillWaitTransferDetail();
		} else {
			// 上传待调网络单
			syncTransferData.upBillWaitTransferDetail();
		}
		// 下载待调网络单
		syncTransferData.downLoadBillWaitTransfer();
		// 下载到店待调网络单
		syncTransferData.downLoadBillWaitTransferZD();

		// 退货单
		syncDeliveryReturnData = new SyncDeliveryReturnData(context,
				syncDataCallback);
		// 下载退货单
		syncDeliveryReturnData.downLoadBillDeliverReturnList("0,1");
		// 按退货单号检查单据状态
		syncDeliveryReturnData.checkStatusListByBillNo();
		// 上传退货单
		syncDeliveryReturnData.uploadReturnBill();

		// 送货单
		syncNotifyData = new SyncNotifyData(context, syncDataCallback);
		syncNotifyBoxData = new SyncNotifyBoxData(context, syncDataCallback);
		if (BoxNoUtil.isBoxModeShop(context)) {
			// 下载送货单盒子模式
			syncNotifyBoxData.sync();
		} else {
			// 下载送货单
			syncNotifyData.sync();
		}

		// 交接单

		syncHandoverData = new SyncHandoverData(context, syncDataCallback);
		syncHandoverData.sync();

		syncDriverData = new SyncDriverData(context);
		syncDriverData.sync();

		syncExpressData = new SyncExpressData(context, syncDataCallback);
		syncExpressData.downloadData();

		// Defaults to 0, so buyout items are fetched only when the stored preference is exactly 1.
		if (PreferenceUtils.getPrefInt(context,
				"can_use_initial_business", 0) == 1) {
			syncBuyoutItemData = new SyncBuyoutItemData(context,
					syncDataCallback);
			syncBuyoutItemData.downloadData();
		}

		moduleDao = DbManager.getInstance(context).getDao(MenuModule.class);
		try {
			// queryForFirst gives null when no MenuModule row has this code, which skips receipt
			// and ASN bills.
			MenuModule menuModule = (MenuModule) moduleDao.queryBuilder()
					.where().eq("moduleCode", "55020010").queryForFirst();
			if (menuModule != null) {
				// 调拨接收单
				syncBillReceiptData = new SyncBillReceiptData(context,
						syncDataCallback);
				syncBillReceiptData.uploadReceipt();
				syncBillReceiptData.downloadBill(true);
				// ASN提货单
				syncBillAsnData = new SyncBillAsnData(context, syncDataCallback);
				syncBillAsnData.downloadBill(true);
			}
		} catch (SQLException e) {
			// A query error is only printed; supply goods still sync below.
			e.printStackTrace();
		}
		// Runs whatever the menu query returned.
		mSyncSupplyGoodsData = new SyncSupplyGoodsData(context,
				syncDataCallback);
		mSyncSupplyGoodsData.sync();
	}

	void SyncHttp() {

	};

	void SyncHttps() {

	};

	/**
	 * Shows nothing for a non-Activity context or a finishing Activity. The dialog is built once
	 * and reused, and it cannot be cancelled, so only stopTimer's dismissal closes it.
	 */
	private void showProgress() {

		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("数据同步中...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}
	}

	/**
	 * 同步品牌数据
	 */
	public void SyncBrandList(boolean arrayIsNull) {
		if (NetUtil.isNetworkAvailable(context)) {
			SyncBrandData mSyncBrandData = new SyncBrandData(context);
			mSyncBrandData.downloadData(arrayIsNull);
		}
	}

	/**
	 * 判断同步已开始
	 */
	public void isGoodsSync() {
		// Restarts the goods download only while a window is open and a goods downloader already
		// exists; otherwise it does nothing. Note that isInSync shows its toast here too.
		if (!NetUtil.isNetworkAvailable(context)) {
			return;
		}
		if (isInSync()) {
			if (syncGoodsData != null) {
				syncGoodsData.stopDownload();
				syncGoodsData = new SyncGoodsData(context, syncDataCallback);
				syncGoodsData.downloadData();
			}
		}
	}

	/**
	 * Same rule as isGoodsSync, applied to barcodes.
	 */
	public void isBarcodeSync() {
		if (!NetUtil.isNetworkAvailable(context)) {
			return;
		}
		if (isInSync()) {
			if (syncBarcode != null) {
				syncBarcode.stopDownload();
				syncBarcode = new SyncBarcodeData(context, syncDataCallback);
				syncBarcode.downloadData();
			}
		}
	}

	/**
	 * Same rule as isGoodsSync, applied to SKUs.
	 */
	public void isSkuSync() {
		if (!NetUtil.isNetworkAvailable(context)) {
			return;
		}
		if (isInSync()) {
			if (syncSkuData != null) {
				syncSkuData.stopDownload();
				syncSkuData = new SyncSkuData(context, syncDataCallback);
				syncSkuData.downloadData();
			}
		}
	}

	private boolean isInSync() {
		// timerTask is set from startTimer until stopTimer finishes, so a window counts as in sync
		// even before its first tick.
		if (num != 0 || timerTask != null) {
			ToastUtil.toasts(context, "已在同步中...");
			return true;
		}
		return false;
	}

	/**
	 * Uses the same lock as startTimer and stopTimer, so an increment cannot interleave with their
	 * resets.
	 */
	private synchronized void addFinishModule() {
		finishModule++;
	}

	/**
	 * Looks only at num, so it is false before the first tick and after stopTimer. It also shows
	 * no toast, unlike isInSync.
	 */
	public boolean isSync() {
		return num != 0;
	}

	/**
	 * Resets both counters before scheduling. Timer(true) runs as a daemon thread.
	 */
	private synchronized void startTimer() {
		num = 0;
		finishModule = 0;
		timer = new Timer(true);
		timerTask = new MyTimerTask();
		// The first tick runs with no delay, and isInSync rejects overlapping starts while
		// timerTask is set.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Usually called from MyTimerTask on the Timer thread; a TimerTask may cancel its own Timer.
	 */
	private synchronized void stopTimer() {
		if (progressDialog != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();

				}
			});
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Putting num back to 0 and clearing timerTask is what lets isInSync accept the next sync.
		num = 0;
		finishModule = 0;
		timerTask = null;
	}

	/**
	 * After this call, getInstance builds a new manager. This instance's context and callback are
	 * null, so it should not be used again.
	 */
	public void clear() {
		context = null;
		syncManager = null;
		syncDataCallback = null;
		progressDialog = null;
		timerTask = null;
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		if(syncInvPrice!=null){
			syncInvPrice.clear();
		}
	}

	/**
	 * 结束商品、条码、sku下载 ,用于退出时
	 */
	public void StopsyncGoodsData() {
		// Only the three main-data downloaders are stopped; other modules keep running.
		if (syncGoodsData != null)
			syncGoodsData.stopDownload();
		if (syncBarcode != null)
			syncBarcode.stopDownload();
		if (syncSkuData != null)
			syncSkuData.stopDownload();
	}

	/**
	 * 商品主数据、条码数据、sku数据
	 */
	public void syncMainData() {
		// Replaces the downloaders and starts them in goods, barcode, SKU order. All three report
		// through syncDataCallback and count toward finishModule.
		if (syncGoodsData != null) {
			syncGoodsData.stopDownload();
		}
		syncGoodsData = new SyncGoodsData(context, syncDataCallback);
		syncGoodsData.downloadData();

		if (syncBarcode != null) {
			syncBarcode.stopDownload();
		}
		syncBarcode = new SyncBarcodeData(context, syncDataCallback);
		syncBarcode.downloadData();

		if (syncSkuData != null) {
			syncSkuData.stopDownload();
		}
		syncSkuData = new SyncSkuData(context, syncDataCallback);
		syncSkuData.downloadData();
	}

	/**
	 * 获取商品主数据同步状态
	 * 
	 * @return 0：未开始 1：进行中 2：成功 3：失败
	 */
	public int getGoodsStatus() {
		// "Running" wins over the other states. Statuses 1,3,2 give 1; 2,3,2 give 3; 2,2,2 give 2.
		// Combinations that match no rule, such as 0,2,2, give 0.
		int status = 0;
		if (syncGoodsData == null || syncSkuData == null
				|| syncBarcode == null) {
			return status;
		}
		if (syncGoodsData.getStatus() == 1 || syncSkuData.getStatus() == 1
				|| syncBarcode.getStatus() == 1) {
			return 1;
		}
		// 全部成功，数据同步完成
		if (syncGoodsData.getStatus() == 2 && syncSkuData.getStatus() == 2
				&& syncBarcode.getStatus() == 2) {
			return 2;
		}
		// 如果其中一个失败，数据同步失败
		if (syncGoodsData.getStatus() == 3 || syncSkuData.getStatus() == 3
				|| syncBarcode.getStatus() == 3) {
			return 3;
		}
		return status;
	}

	/**
	 * Hold the last numerator and denominator that getGoodsProgress computed.
	 */
	double x;
	double y;

	/**
	 * @return 商品主数据同步进度，-1 表示未开始
	 */
	public double getGoodsProgress() {
		// Returns -1 if any object is missing or reports -1. Returns 100 when all three totals are
		// zero, which also avoids dividing by zero.
		double progress = -1;
		if (syncGoodsData == null || syncSkuData == null
				|| syncBarcode == null) {
			return progress;
		}
		if (syncGoodsData.getStatus() == -1 || syncSkuData.getStatus() == -1
				|| syncBarcode.getStatus() == -1) {
			return progress;
		}
		// 没有数据时进度为100
		if (syncGoodsData.totalCount == 0 && syncSkuData.totalCount == 0
				&& syncBarcode.totalCount == 0) {
			return 100;
		}
		x = syncGoodsData.getStatus() + syncSkuData.getStatus()
				+ syncBarcode.getStatus();
		y = syncGoodsData.totalCount + syncSkuData.totalCount
				+ syncBarcode.totalCount;
		// Each status is the row count still to fetch (the latest reply's totalCount, 0 once
		// finished) and each totalCount the first reply's count. For example, statuses 60, 0 and
		// 40 with totals 100, 50 and 50 give x = 100, y = 200, so progress = 100 - 50 = 50.
		progress = 100 - (x / y) * 100;

		return progress;
	}

	/**
	 * 主数据同步回调
	 * 
	 * @param callback
	 */
	public void setGoodsCallback(SyncDataCallback callback) {
		this.mSyncDataCallback = callback;
	}

	/**
	 * Shop results raise finishModule, but shop brand results do not.
	 */
	public void syncShopData() {
		if (shopData != null) {
			shopData.stopDownload();
		}
		// 门店
		shopData = new SyncShopData(context, syncDataCallback);
		shopData.downloadData();
		// 门店品牌
		if (syncShopBrandData != null) {
			syncShopBrandData.stopDownload();
		}
		syncShopBrandData = new SyncShopBrandData(context, syncDataCallback);
		syncShopBrandData.downloadData();
	}

	/**
	 * getStoreStatus reads only the city store object; store brand status is not shown there.
	 */
	public void syncStoreData() {
		if (storeBrandData != null) {
			storeBrandData.stopDownload();
		}
		// 城市仓
		storeBrandData = new SyncCityStoreData(context, syncDataCallback);
		storeBrandData.downloadData();
		// 店仓品牌
		if (syncStoreBrandData != null) {
			syncStoreBrandData.stopDownload();
		}
		syncStoreBrandData = new SyncStoreBrandData(context, syncDataCallback);
		syncStoreBrandData.downloadData();
	}

	/**
	 * Stops the previous RFID object before starting a new one through sync() instead of
	 * downloadData().
	 */
	public void syncRfidData() {
		if (mSyncRFIDData != null) {
			mSyncRFIDData.stopDownload();
		}
		mSyncRFIDData = new SyncRFIDData(context, syncDataCallback);
		mSyncRFIDData.sync();
	}

	public void syncShopLocationData() {
		if (syncShopLocationData != null) {
			syncShopLocationData.stopDownload();
		}
		syncShopLocationData = new SyncShopLocationData(context,
				syncDataCallback);
		syncShopLocationData.downloadData();
	}

	/**
	 * Unlike the other groups, this object is created once and reused. Its status decides whether
	 * a per-bill sync may start.
	 */
	public void syncRfidRecordData() {
		if (syncRfidRecordDataInBack == null) {
			syncRfidRecordDataInBack = new SyncRfidRecordData(context,
					syncDataCallback);
		}
		syncRfidRecordDataInBack.sync();
	}

	/**
	 * Refused while the background instance reports status 1. The earlier per-bill object is
	 * already stopped by then, even when the call is refused.
	 */
	public void syncRfidRecordData(String billNo) {
		if (syncRfidRecordData != null) {
			syncRfidRecordData.stopDownload();
		}
		if (syncRfidRecordDataInBack != null) {
			if (syncRfidRecordDataInBack.getStatus() == 1) {
				Log.e("RFID", "后台同步中...");
				return;
			}
		}
		syncRfidRecordData = new SyncRfidRecordData(context, syncDataCallback);
		syncRfidRecordData.setbillNo(billNo);
		syncRfidRecordData.sync();
	}

	/**
	 * Same precedence as getGoodsStatus: shop 1 with brand 3 gives 1; shop 2 with brand 3 gives 3.
	 */
	public int getShopStatus() {
		int status = 0;
		if (shopData == null || syncShopBrandData == null) {
			return status;
		}
		int shopStatus = shopData.getStatus();
		int brandStatus = syncShopBrandData.getStatus();
		if (shopStatus == 1 || brandStatus == 1) {
			return 1;
		}
		// 全部成功，数据同步完成
		if (shopStatus == 2 && brandStatus == 2) {
			return 2;
		}
		// 如果其中一个失败，数据同步失败
		if (shopStatus == 3 || brandStatus == 3) {
			return 3;
		}
		return status;
	}

	/**
	 * Returns 0 until syncStoreData has run, then the city store status.
	 */
	public int getStoreStatus() {
		int status = 0;
		if (storeBrandData == null) {
			return status;
		}

		status = storeBrandData.getStatus();
		return status;
	}

	/**
	 * Returns 0 until syncRfidData has run.
	 */
	public int getRfidStatus() {
		int status = 0;
		if (mSyncRFIDData == null) {
			return status;
		}

		status = mSyncRFIDData.getStatus();
		return status;
	}

	/**
	 * Returns 0 until syncShopLocationData has run.
	 */
	public int getShopLocationStatus() {
		int status = 0;
		if (syncShopLocationData == null) {
			return status;
		}

		status = syncShopLocationData.getStatus();
		return status;
	}

	/**
	 * Reports the per-bill instance, not the background one.
	 */
	public int getRfidRecordStatus() {
		int status = 0;
		if (syncRfidRecordData == null) {
			return status;
		}

		status = syncRfidRecordData.getStatus();
		return status;
	}

	/**
	 * Ticks once a second. If finishModule never reaches 2, the MAX_WAITING check stops the window
	 * at tick 31.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			num++;
			Logger.d(TAG, "num=====" + num);
			if (num > MIN_WAITING && finishModule >= totalModule) {
				stopTimer();
			}
			// After an early stop, num is back at 0, so this check cannot fire a second time on
			// the same tick.
			if (num > MAX_WAITING) {
				stopTimer();
			}

		}
	}
}
