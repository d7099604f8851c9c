/*
 * Coordinates the point-of-sale device's data exchange with the back office. One shared manager
 * creates per-topic helper objects, gives each the same internal callback, and stops and replaces
 * a helper with a fresh instance whenever its group is synced again. A full sync runs Sync() for
 * bills and inventory, then the goods, shop, store and RFID groups, while a one-second timer marks
 * the sync as running. The internal callback logs results, counts finished goods and shop modules,
 * and forwards most results to one listener registered through setGoodsCallback. The timer ends
 * the sync after enough modules report or after a fixed limit, and it dismisses the progress
 * dialog; status getters combine helper statuses for the UI to poll.
 */
package com.mibedor.bellepos.util.synchttps;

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
import com.mibedor.bellepos.util.sync.SyncBarcodeData;
import com.mibedor.bellepos.util.sync.SyncBrandData;
import com.mibedor.bellepos.util.sync.SyncCityStoreData;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryData;
import com.mibedor.bellepos.util.sync.SyncDriverData;
import com.mibedor.bellepos.util.sync.SyncExpressData;
import com.mibedor.bellepos.util.sync.SyncGoodsData;
import com.mibedor.bellepos.util.sync.SyncHandoverData;
import com.mibedor.bellepos.util.sync.SyncInventoryPriceData;
import com.mibedor.bellepos.util.sync.SyncRFIDData;
import com.mibedor.bellepos.util.sync.SyncRfidRecordData;
import com.mibedor.bellepos.util.sync.SyncShopLocationData;
import com.mibedor.bellepos.util.sync.SyncStoreBrandData;
import com.mibedor.bellepos.util.sync.SyncSupplyGoodsData;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 门店与后台数据的同步管理（基于HTTPS）
 *
 */
public class SyncHttpsManager {

    private static final String TAG = SyncHttpsManager.class.getSimpleName();
    /**
     * Holds the context from the first getInstance call. Later calls reuse it and ignore their
     * argument, and clear() sets it to null.
     */
    private Context context;

    /**
     * Single shared instance, created lazily by getInstance and dropped by clear().
     */
    private static SyncHttpsManager syncManager;
    private SyncInventoryDataHttps syncInventoryData;
    private SyncShopBrandDataHttps syncShopBrandData;
    private SyncSkuDataHttps syncSkuData;
    private SyncShopDataHttps shopData;
    private SyncTransferDataHttps syncTransferData;
    private SyncTransferBoxDataHttps syncTransferBoxData;
    private SyncDeliveryReturnDataHttps syncDeliveryReturnData;
    private SyncBillReceiptDataHttps syncBillReceiptDataHttps;
    private SyncBillAsnDataHttps syncBillAsnDataHttps;
    private SyncBuyoutItemDataHttps syncBuyoutItemDataHttps;
    /**
     * Created on the first sync that can show it and reused after that; shown only when the
     * context is an Activity that is not finishing.
     */
    private ProgressDialog progressDialog;


    /**
     * Bound to the Looper of the thread that constructed the manager. stopTimer runs on the timer
     * thread, so it posts the dialog dismissal through this handler.
     */
    private Handler handler = new Handler();
    /**
     * Timer ticks since startTimer; zero means either no timer or no tick yet. Volatile because
     * the timer thread writes it while callers read it in isSync and isInSync.
     */
    private volatile int num = 0;
    /**
     * Both limits are counted in timer ticks, one per second. A sync can end at tick 6 at the
     * earliest if enough modules have finished, and it always ends by tick 31.
     */
    private static final int MIN_WAITING = 5;   //最小等待时间
    private static final int MAX_WAITING = 30;  //最大等待时间

    /**
     * Non-null from startTimer until stopTimer. isInSync uses it to cover the moment before the
     * first tick raises num.
     */
    private volatile MyTimerTask timerTask;
    private Timer timer;
    /**
     * Counts completion callbacks for the goods, SKU, barcode and main shop codes, successes and
     * failures alike. Both startTimer and stopTimer reset it.
     */
    private volatile int finishModule = 0;
    /**
     * Two such callbacks are enough to allow an early stop, whichever two of those four codes
     * report.
     */
    private final int totalModule = 2;

    /**
     * Set only by syncInBack(0), then read and cleared by Sync(), so only that entry point uploads
     * inventory.
     */
    private boolean isSynInventory = false;
    /**
     * Hold the last numerator and denominator computed by getGoodsProgress; nothing else in this
     * class reads them.
     */
    double x;
    double y;

    /**
     * Every helper this class creates shares this callback. Codes 0, 4 and the colour code are
     * only logged. Shop brand, city store, RFID, shop location and RFID record results are
     * forwarded to mSyncDataCallback without touching finishModule.
     */
    private SyncDataCallback syncDataCallback = new SyncDataCallback() {
        @Override
        public void SyncSuccess(int moduleCode, String exMsg) {
            if (moduleCode == 0) {
                Logger.i(TAG, "盘点：" + exMsg);
            } else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_COLOR) {
                Logger.i(TAG, "颜色：" + exMsg);
            } else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_GOODS
                    || moduleCode == SyncDataCallback.SYNC_CODE_SKU
                    || moduleCode == SyncDataCallback.SYNC_CODE_BARCODE) {
                Log.i(TAG, "主数据：" + exMsg);
                // Counts toward the two modules that let the timer stop early. The failure path
                // below counts the same way, so a failed download still ends the wait.
                addFinishModule();
                // The external listener is optional and can be replaced or set to null at any time
                // through setGoodsCallback, so every forward checks it first.
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncSuccess(moduleCode, exMsg);
                }
            } else if (moduleCode == 4) {
                Logger.i(TAG, "货管单位：" + exMsg);
            } else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_SHOP) {
                Log.i(TAG, "门店：" + exMsg);
                addFinishModule();
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncSuccess(moduleCode, exMsg);
                }
            } else if (moduleCode == SyncDataCallback.SYNC_SHOP_BRAND) {
                Log.i(TAG, "门店品牌：" + exMsg);
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncSuccess(moduleCode, exMsg);
                }
            } else if (moduleCode == SyncDataCallback.SYNC_CODE_ORDER_STORE) {
                Log.i(TAG, "城市仓：" + exMsg);
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncSuccess(moduleCode, exMsg);
                }
            } else if (moduleCode == SyncDataCallback.SYNC_RFID) {
                Logger.e(TAG, "RFID：" + exMsg);
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncSuccess(moduleCode, exMsg);
                }
            } else if (moduleCode == SyncDataCallback.SYNC_SHOP_LOCATION) {
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncSuccess(moduleCode, exMsg);
                }
            } else if (moduleCode == SyncDataCallback.SYNC_RFID_RECORD) {
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncSuccess(moduleCode, exMsg);
                }
            }
        }

        @Override
        public void SyncFail(int moduleCode, String exMsg) {
            // Failure branches mirror the success branches. They add log-only cases for the main
            // store and store brand codes, which the success path ignores entirely.
            if (moduleCode == 0) {
                Logger.e(TAG, "盘点：" + exMsg);
            } else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_COLOR) {
                Logger.i(TAG, "颜色：" + exMsg);
            } else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_GOODS
                    || moduleCode == SyncDataCallback.SYNC_CODE_SKU
                    || moduleCode == SyncDataCallback.SYNC_CODE_BARCODE) {
                Logger.i(TAG, "主数据：" + exMsg);
                addFinishModule();
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncFail(moduleCode, exMsg);
                }
            } else if (moduleCode == 4) {
                Logger.i(TAG, "货管单位：" + exMsg);
            } else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_SHOP) {
                Logger.e(TAG, "门店：" + exMsg);
                addFinishModule();
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncFail(moduleCode, exMsg);
                }
            } else if (moduleCode == SyncDataCallback.SYNC_CODE_MAIN_STORE) {
                Logger.e(TAG, "店仓：" + exMsg);
            } else if (moduleCode == SyncDataCallback.SYNC_SHOP_BRAND) {
                Logger.e(TAG, "门店品牌：" + exMsg);
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncFail(moduleCode, exMsg);
                }
            } else if (moduleCode == SyncDataCallback.SYNC_STORE_BRAND) {
                Logger.e(TAG, "店仓品牌：" + exMsg);
            } else if (moduleCode == SyncDataCallback.SYNC_CODE_ORDER_STORE) {
                Logger.e(TAG, "城市仓：" + exMsg);
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncFail(moduleCode, exMsg);
                }
            } else if (moduleCode == SyncDataCallback.SYNC_RFID) {
                Logger.e(TAG, "RFID：" + exMsg);
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncFail(moduleCode, exMsg);
                }
            } else if (moduleCode == SyncDataCallback.SYNC_SHOP_LOCATION) {
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncFail(moduleCode, exMsg);
                }
            } else if (moduleCode == SyncDataCallback.SYNC_RFID_RECORD) {
                if (mSyncDataCallback != null) {
                    mSyncDataCallback.SyncFail(moduleCode, exMsg);
                }
            }

        }
    };

    private SyncDeliveryData syncDeliveryData;
    private SyncDriverData syncDriverData;
    private SyncExpressData syncExpressData;
    private SyncGoodsData syncGoodsData;
    private SyncSupplyGoodsData mSyncSupplyGoodsData;
    private SyncBarcodeData syncBarcode;
    private SyncInventoryPriceData syncInvPrice;
    private SyncCityStoreData storeBrandData;
    private SyncStoreBrandData syncStoreBrandData;
    private SyncShopLocationData syncShopLocationData;
    private SyncRFIDData mSyncRFIDData;
    private SyncRfidRecordData syncRfidRecordData;

    private Dao moduleDao;


    public static SyncHttpsManager getInstance(Context context) {
        // Returns the existing manager no matter which context is passed. A new one is built only
        // when none exists, including after clear().
        if (syncManager == null) {
            syncManager = new SyncHttpsManager(context);
        }
        return syncManager;
    }

    private SyncHttpsManager(Context context) {
        this.context = context;
    }

    /**
     * 同步 （主动触发=>显示进度框、带提示信息）
     */
    public void SyncInProgress() {
        // User-triggered full sync. It refuses with a toast when offline and returns when isInSync
        // reports a running sync, which shows its own toast. Unlike SyncInBack, it shows the
        // progress dialog and does not start the shop location download.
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
     * 同步（不显示进度框）
     */
    public void SyncInBack() {
        // Same sequence as SyncInProgress but without the dialog, and with the shop location
        // download added before the RFID records.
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
     * 按类型同步，type为0时同步盘点数据
     */
    public void syncInBack(int type) {
        if (!NetUtil.isNetworkAvailable(context)) {
            ToastUtil.toasts(context, "无网络连接");
            return;
        }
        // Type 0 is the only case that checks isInSync and starts the timer: it flags the
        // inventory upload and runs Sync(). Types 1 to 6 start a single group directly, with no
        // timer and no in-sync check, and any other type does nothing. For example, type 3
        // restarts only the city store and store brand downloads.
        if (type == 0) {
            if (isInSync()) {
                return;
            }
            isSynInventory = true;
            startTimer();
            Sync();
        } else if (type == 1) { //商品信息同步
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

    //同步rfid
    public void syncRfidData() {
        // Stops the previous RFID helper before replacing it, so the field always holds the newest
        // run, which getRfidStatus reports.
        if (mSyncRFIDData != null) {
            mSyncRFIDData.stopDownload();
        }
        mSyncRFIDData = new SyncRFIDData(context, syncDataCallback);
        mSyncRFIDData.sync();
    }

    /**
     * 同步（后台）单品信息
     */
    public void SyncGoodsInBack() {
        // Restarts only the goods download. Unlike SyncBarcodeInBack and syncSkuInBack, it shows a
        // toast when offline.
        if (!NetUtil.isNetworkAvailable(context)) {
            ToastUtil.toasts(context, "无网络连接");
            return;
        }
        if (syncGoodsData != null) {
            syncGoodsData.stopDownload();
        }
        syncGoodsData = new SyncGoodsData(context, syncDataCallback);
        syncGoodsData.downloadData();
    }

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
     * 同步（后台）SKU信息
     */
    public void syncSkuInBack() {
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }
        if (syncSkuData != null) {
            syncSkuData.stopDownload();
        }
        syncSkuData = new SyncSkuDataHttps(context, syncDataCallback);
        syncSkuData.downloadData();
    }


    /**
     * HTTP
     */
    void SyncHttp() {
    }

    /**
     * HTTPS
     */
    void SyncHttps() {
    }

    /**
     * 显示进度框
     */
    private void showProgress() {
        // A ProgressDialog needs an Activity window. For any other context, or for an Activity
        // that is already finishing, the sync goes ahead without a dialog.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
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
     * 同步（品牌列表..）
     */
    public void SyncBrandList(boolean arrayIsNull) {
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }
        // A one-off brand helper without the shared callback: its result reaches neither the log
        // branches nor mSyncDataCallback, and the manager keeps no reference to it.
        SyncBrandData mSyncBrandData = new SyncBrandData(context);
        mSyncBrandData.downloadData(arrayIsNull);
    }

    /**
     * 正在同步时，重新下载主数据
     */
    public void isGoodsSync() {
        // Restarts the goods download only while a sync is running and only if a goods helper
        // already exists. With no running sync it returns silently; during one, isInSync also
        // shows its "already syncing" toast.
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }
        if (!isInSync()) {
            return;
        }
        if (syncGoodsData != null) {
            syncGoodsData.stopDownload();
            syncGoodsData = new SyncGoodsData(context, syncDataCallback);
            syncGoodsData.downloadData();
        }

    }

    /**
     * 正在同步时，重新下载条码
     */
    public void isBarcodeSync() {
        // Same rule as isGoodsSync, applied to the barcode helper.
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }
        if (!isInSync()) {
            return;
        }
        if (syncBarcode != null) {
            syncBarcode.stopDownload();
            syncBarcode = new SyncBarcodeData(context, syncDataCallback);
            syncBarcode.downloadData();
        }

    }


    /**
     * 正在同步时，重新下载SKU
     */
    public void isSkuSync() {
        // Same rule as isGoodsSync, applied to the SKU helper.
        if (!NetUtil.isNetworkAvailable(context)) {
            return;
        }
        if (!isInSync()) {
            return;
        }
        if (syncSkuData != null) {
            syncSkuData.stopDownload();
            syncSkuData = new SyncSkuDataHttps(context, syncDataCallback);
            syncSkuData.downloadData();
        }

    }

    /**
     * Checks the network again and only shows a toast when offline. Otherwise it starts each bill
     * and inventory helper in a fixed order, replacing the instances held in the fields.
     */
    private void Sync() {
        if (NetUtil.isNetworkAvailable(context)) {
            syncInventoryData = new SyncInventoryDataHttps(context, syncDataCallback);
            syncInventoryData.downloadData();
            // The inventory upload runs only for syncInBack(0). Clearing the flag right away keeps
            // later full syncs from repeating it.
            if (isSynInventory) {
                syncInventoryData.uploadData(null);
                isSynInventory = false;
            }
            syncDeliveryData = new SyncDeliveryData(context, syncDataCallback);
            syncDeliveryData.upDeliceryListDetail();
            syncDeliveryData.downloadBillDeliver();
            syncTransferData = new SyncTransferDataHttps(context, syncDataCallback);
            syncTransferBoxData = new SyncTransferBoxDataHttps(context,
                    syncDataCallback);


            // 如果是箱码门店
            if (BoxNoUtil.isBoxModeShop(context)) {
                syncTransferBoxData.upBillWaitTransferDetail();
            } else {
                // 非箱码门店
                syncTransferData.upBillWaitTransferDetail();
            }
            syncTransferData.downLoadBillWaitTransfer();
            syncTransferData.downLoadBillWaitTransferZD();
            syncDeliveryReturnData = new SyncDeliveryReturnDataHttps(context, syncDataCallback);
            syncDeliveryReturnData.downLoadBillDeliverReturnList("0,1");
            syncDeliveryReturnData.checkStatusListByBillNo();
            syncDeliveryReturnData.uploadReturnBill();
            syncNotifyData = new SyncNotifyDataHttps(context, syncDataCallback);
            syncNotifyBoxData = new SyncNotifyBoxDataHttps(context, syncDataCallback);
            // The same box-mode check picks which notify helper syncs. Both helpers are
            // constructed every time, but only one runs.
            if (BoxNoUtil.isBoxModeShop(context)) {
                syncNotifyBoxData.sync();
            } else {
                syncNotifyData.sync();
            }
            syncHandoverData = new SyncHandoverData(context, syncDataCallback);
            syncHandoverData.sync();
            syncDriverData = new SyncDriverData(context);
            syncDriverData.sync();
            syncExpressData = new SyncExpressData(context, syncDataCallback);
            syncExpressData.downloadData();
            // Buyout items download only when the stored preference equals 1; the default of 0
            // skips them.
            if (PreferenceUtils.getPrefInt(context, "can_use_initial_business", 0) == 1) {

                syncBuyoutItemDataHttps = new SyncBuyoutItemDataHttps(
                        context, syncDataCallback);
                syncBuyoutItemDataHttps.downloadData();
            }
            // Receipt and ASN bills sync only when the local menu module table holds a row with
            // this module code. A SQLException from the query is printed and skipped, so the
            // supply goods sync below still runs.
            moduleDao = DbManager.getInstance(context).getDao(
                    MenuModule.class);
            try {
                MenuModule module = (MenuModule) moduleDao
                        .queryBuilder()
                        .where()
                        .eq("moduleCode", "55020010")
                        .queryForFirst();
                if (module != null) {
                    syncBillReceiptDataHttps = new SyncBillReceiptDataHttps(context, syncDataCallback);
                    syncBillReceiptDataHttps.uploadReceipt();
                    syncBillReceiptDataHttps.downloadBill(true);
                    syncBillAsnDataHttps = new SyncBillAsnDataHttps(context, syncDataCallback);
                    syncBillAsnDataHttps.downloadBill(true);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            mSyncSupplyGoodsData = new SyncSupplyGoodsData(context, syncDataCallback);
            mSyncSupplyGoodsData.sync();
        } else {
            ToastUtil.toasts(context, "无网络连接");
        }

    }

    private SyncNotifyDataHttps syncNotifyData;
    private SyncNotifyBoxDataHttps syncNotifyBoxData;
    private SyncHandoverData syncHandoverData;

    /**
     * Reports a running sync, with a toast, while the timer is scheduled or has ticked at least
     * once. Every positive answer shows the toast, including calls from the restart methods.
     */
    private boolean isInSync() {
        if (num != 0 || timerTask != null) {
            ToastUtil.toasts(context, "已在同步中...");
            return true;
        }
        return false;
    }

    /**
     * Unlike isInSync, it shows no toast and checks only num. It therefore returns false between
     * startTimer and the first tick, as well as after stopTimer.
     */
    public boolean isSync() {
        if (num != 0) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the manager, like startTimer and stopTimer, so increments from callbacks and
     * resets from the timer do not interleave.
     */
    private synchronized void addFinishModule() {
        finishModule++;
    }

    /**
     * num is set to 0 here and reaches 1 only at the first tick. isInSync reports a sync from
     * here on, as timerTask is set until stopTimer. Timer(true) runs on a daemon thread, so a pending timer does not keep the
     * process alive.
     */
    private synchronized void startTimer() {
        num = 0;
        finishModule = 0;
        // The period is 1000 ms with no initial delay; MyTimerTask decides when to stop.
        timer = new Timer(true);
        timerTask = new MyTimerTask();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Called from the timer thread. It posts the dialog dismissal, cancels both the task and the
     * timer, and resets num, finishModule and timerTask, so isInSync and isSync report idle and a
     * new sync can start.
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
        num = 0;
        finishModule = 0;
        timerTask = null;
    }

    /**
     * Tears down the singleton so the next getInstance builds a new manager. Helper downloads are
     * not stopped here; StopsyncGoodsData stops the main-data ones.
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
        if (syncInvPrice != null) {
            syncInvPrice.clear();
        }
    }

    /**
     * Stops the three main-data downloads without replacing them, so getGoodsStatus and
     * getGoodsProgress keep reading the stopped helpers.
     */
    public void StopsyncGoodsData() {
        if (syncGoodsData != null) {
            syncGoodsData.stopDownload();
        }
        if (syncBarcode != null) {
            syncBarcode.stopDownload();
        }
        if (syncSkuData != null) {
            syncSkuData.stopDownload();
        }
    }


    /**
     * Stops the previous RFID record helper and starts a new one without a bill number.
     */
    public void syncRfidRecordData() {
        if (syncRfidRecordData != null) {
            syncRfidRecordData.stopDownload();
        }
        syncRfidRecordData = new SyncRfidRecordData(context, syncDataCallback);
        syncRfidRecordData.sync();
    }

    /**
     * Same as the no-argument form, but hands billNo to the new helper before it syncs.
     */
    public void syncRfidRecordData(String billNo) {
        if (syncRfidRecordData != null) {
            syncRfidRecordData.stopDownload();
        }
        syncRfidRecordData = new SyncRfidRecordData(context, syncDataCallback);
        syncRfidRecordData.setbillNo(billNo);
        syncRfidRecordData.sync();
    }

    /**
     * Restarts the goods, barcode and SKU downloads in that order, stopping each previous helper
     * first. Each reports to the shared callback, which counts it toward finishModule.
     */
    public void syncMainData() {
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
        syncSkuData = new SyncSkuDataHttps(context, syncDataCallback);
        syncSkuData.downloadData();
    }

    /**
     * Combines the three main-data statuses with a fixed priority: any 1 wins, then all 2, then
     * any 3, otherwise 0. The result is 0 while any helper has never been created. For example,
     * goods 1, SKU 3 and barcode 2 give 1, while goods 2, SKU 3 and barcode 2 give 3.
     */
    public int getGoodsStatus() {
        int status = 0;
        if (syncGoodsData != null && syncSkuData != null && syncBarcode != null) {
            if (syncGoodsData.getStatus() == 1 || syncSkuData.getStatus() == 1 || syncBarcode.getStatus() == 1) {
                status = 1;
            } else if (syncGoodsData.getStatus() == 2 && syncSkuData.getStatus() == 2 && syncBarcode.getStatus() == 2) {
                status = 2;
            } else if (syncGoodsData.getStatus() == 3 || syncSkuData.getStatus() == 3 || syncBarcode.getStatus() == 3) {
                status = 3;
            } else {
                status = 0;
            }
        } else {
            status = 0;
        }
        return status;
    }

    /**
     * Returns -1 when a helper is missing or any status is -1, and 100 when all three total counts
     * are zero. Otherwise the result is 100 minus the summed statuses over the summed totals, as a
     * percentage. For example, statuses 2, 2, 2 with totals 10, 20, 30 give x = 6 and y = 60, so
     * 100 - 10 = 90.
     */
    public double getGoodsProgress() {
        double percent = 100;
        if (syncGoodsData != null && syncSkuData != null && syncBarcode != null) {

            if (syncGoodsData.getStatus() == -1 || syncSkuData.getStatus() == -1 || syncBarcode.getStatus() == -1) {
                percent = -1;
            } else {
                if (!(syncGoodsData.totalCount == 0 && syncSkuData.totalCount == 0 && syncBarcode.totalCount == 0)) {
                    x = syncGoodsData.getStatus() + syncSkuData.getStatus() + syncBarcode.getStatus();
                    y = syncGoodsData.totalCount + syncSkuData.totalCount + syncBarcode.totalCount;
                    percent = 100 - (x / y) * 100;
                }
            }
        } else {
            percent = -1;
        }
        return percent;
    }

    /**
     * Single optional listener for forwarded results; setting a new one replaces the old one.
     */
    private SyncDataCallback mSyncDataCallback;

    public void setGoodsCallback(SyncDataCallback callback) {
        mSyncDataCallback = callback;
    }


    //=================================门店,仓库=====================================
    public void syncShopData() {
        // Restarts the main shop download, whose result counts toward finishModule, and then the
        // shop brand download, whose result is only forwarded.
        if (shopData != null) {
            shopData.stopDownload();
        }
        shopData = new SyncShopDataHttps(context, syncDataCallback);
        shopData.downloadData();

        if (syncShopBrandData != null) {
            syncShopBrandData.stopDownload();
        }
        syncShopBrandData = new SyncShopBrandDataHttps(context, syncDataCallback);
        syncShopBrandData.downloadData();
    }


    public void syncStoreData() {
        // Restarts the city store helper, held in the storeBrandData field, and then the store
        // brand helper, stopping each previous instance first.
        if (storeBrandData != null) {
            storeBrandData.stopDownload();
        }
        storeBrandData = new SyncCityStoreData(context, syncDataCallback);
        storeBrandData.downloadData();

        if (syncStoreBrandData != null) {
            syncStoreBrandData.stopDownload();
        }
        syncStoreBrandData = new SyncStoreBrandData(context, syncDataCallback);
        syncStoreBrandData.downloadData();
    }


    public void syncShopLocationData() {
        if (syncShopLocationData != null) {
            syncShopLocationData.stopDownload();
        }
        syncShopLocationData = new SyncShopLocationData(context, syncDataCallback);
        syncShopLocationData.downloadData();
    }

    /**
     * Same priority rule as getGoodsStatus, over the shop and shop brand helpers: any 1, then both
     * 2, then any 3, otherwise 0.
     */
    public int getShopStatus() {
        int status = 0;
        if (shopData != null && syncShopBrandData != null) {
            int shopStatus = shopData.getStatus();
            int shopBrandStatus = syncShopBrandData.getStatus();
            if (shopStatus == 1 || shopBrandStatus == 1) {
                status = 1;
            } else if (shopStatus == 2 && shopBrandStatus == 2) {
                status = 2;
            } else if (shopStatus == 3 || shopBrandStatus == 3) {
                status = 3;
            } else {
                status = 0;
            }
        } else {
            status = 0;
        }
        return status;
    }

    public int getStoreStatus() {
        // Reports only the city store helper, not the store brand one; returns 0 before the first
        // store sync.
        if (storeBrandData == null) {
            return 0;

        } else {
            return storeBrandData.getStatus();
        }
    }

    public int getRfidStatus() {
        // Returns 0 before the first RFID sync, otherwise the current helper's status.
        if (mSyncRFIDData == null) {
            return 0;

        } else {
            return mSyncRFIDData.getStatus();
        }
    }

    public int getShopLocationStatus() {
        // Returns 0 before the first shop location sync, otherwise that helper's status.
        if (syncShopLocationData == null) {
            return 0;

        } else {
            return syncShopLocationData.getStatus();
        }
    }

    public int getRfidRecordStatus() {
        // Returns 0 before the first RFID record sync, otherwise the newest helper's status.
        if (syncRfidRecordData == null) {
            return 0;

        } else {
            return syncRfidRecordData.getStatus();
        }
    }

    /**
     * Runs on the timer thread once a second. After each increment it ends the sync when more than
     * five ticks have passed and two modules have reported, or when more than thirty ticks have
     * passed.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            num++;
            Logger.d(TAG, "num=====" + num);
            // Example: if both modules report by tick 3, nothing happens until num reaches 6,
            // about five seconds after start because the first tick runs at once. If the second
            // report never arrives, the check below stops the sync when num reaches 31.
            if (num > MIN_WAITING && finishModule >= totalModule) {
                stopTimer();
            }
            if (num > MAX_WAITING) {
                stopTimer();
            }
        }
    }

}
