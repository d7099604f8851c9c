/*
 * Singleton that switches a scanner system service on and off by broadcast and passes on the codes
 * it broadcasts back. getInstance registers the static receiver once, using the application
 * context. The receiver forwards each scanned string to the one static listener. startScan,
 * reStartScan and pauseScan send the power broadcast with scanneronoff set to 1 or 0. stopScan
 * unregisters the receiver and re-arms registration, so getInstance must run before any of these,
 * because mContext is only set there.
 */
package com.mibedor.bellepos.rfid.SHT.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.mibedor.bellepos.rfid.scan.IScanHelper;

/**
 * 功能：扫描服务
 */

public class SHTScanHelper implements IScanHelper {
    public static final String SCN_CUST_ACTION_SCODE = "com.android.server.scannerservice.broadcast";
    public static final String SCN_CUST_EX_SCODE = "scannerdata";//扫描数据
    public static final String SCANNER_POWER = "com.android.server.scannerservice.onoff";// 系统启停广播
    private static SHTScanHelper instance = new SHTScanHelper();
    private static Context mContext;
    private static OnScanListener onScanListener;

    private static IntentFilter intentFilter = new IntentFilter(SCN_CUST_ACTION_SCODE);

    /**
     * Broadcasts without the scannerdata extra are dropped. Because the listener is static, the
     * most recent setListener call receives every result.
     */
    private static BroadcastReceiver scanReceiver = new BroadcastReceiver() {//注册系统广播接收后台事件
        @Override
        public void onReceive(Context context, Intent intent) {
            String RFID = intent.getStringExtra(SCN_CUST_EX_SCODE);
            if (RFID == null)
                return;
            Log.e("scan", "result:message=" + RFID);
            if (onScanListener != null)
                onScanListener.onScanResult(RFID);
        }
    };

    /**
     * True when no receiver is registered: initially, and again after each stopScan.
     */
    private static boolean isCreate = true;

    private SHTScanHelper() {
    }

    /**
     * The receiver is registered only on the first call after creation or after stopScan. Later
     * calls return the same instance and ignore the context they are given.
     */
    public static SHTScanHelper getInstance(Context context) throws Exception {
        if (isCreate) {
            mContext = context.getApplicationContext();
            mContext.registerReceiver(scanReceiver, intentFilter);
            isCreate = false;
        }
        return instance;
    }

    public void startScan() throws Exception {
        start();
    }

    public void reStartScan() throws Exception {
        start();
    }

    private void start() {
        Intent intent = new Intent(SCANNER_POWER);
        intent.putExtra("scanneronoff", 1);//0关闭  1打开
        mContext.sendBroadcast(intent);
    }

    public void pauseScan() {
        sendPauseScanBroadcast(mContext);
    }

    /**
     * Static, so the scanner can be switched off through any context without the singleton having
     * been set up.
     */
    public static void sendPauseScanBroadcast(Context mContext) {
        Intent intent = new Intent(SCANNER_POWER);
        intent.putExtra("scanneronoff", 0);//0关闭  1打开
        mContext.sendBroadcast(intent);
    }

    public void stopScan() {
        // The flag is reset before unregistering. An exception from unregisterReceiver, for
        // example when nothing is registered, is swallowed, and the next getInstance registers
        // again.
        isCreate = true;
        try {
            mContext.unregisterReceiver(scanReceiver);
        } catch (Exception e) {
        }
    }


    public void setListener(OnScanListener onScanListener) {
        SHTScanHelper.onScanListener = onScanListener;
    }
}
