/*
 * Receives barcodes that a device scanner service sends as broadcasts and passes them to the
 * caller, with optional sound and vibration. The action name and the extra key start as one
 * default pair. They can be replaced through the five-argument constructor or setBroadCastName.
 * onResume registers a receiver filtered on the current action and onPause unregisters it, so the
 * two must be paired. A changed action name takes effect only at the next onResume. onDestroy
 * releases the sound pool, cancels vibration and drops the listener; after that, received scans
 * are ignored.
 */
package com.mibedor.bellepos.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.mibedor.bellepos.R;

public class BarcodeScanCRUISE {
    private static final String TAG = BarcodeScanCRUISE.class.getSimpleName();
    private Context context;
    private OnScanResultListener resultListener;
    private String barcodeStr;
    private boolean autoNotification = true;//是否自动播放声音和震动，默认开启
    private Vibrator vibrator;
    private SoundPool soundpool = null;
    private int soundid;
    private int soundIdAlarm;
    private int soundIdRem;
    /**
     * Broadcast action used both to build the intent filter and to check each received intent.
     */
    private String SCANACTION = "com.android.server.scannerservice.broadcastbl";
    /**
     * Name of the string extra that carries the scanned code in each broadcast.
     */
    private String SCANACTION_KEY_NAME = "scannerdata";

    public BarcodeScanCRUISE(Context context, String broadCastName, String keyName, boolean autoNotification, OnScanResultListener resultListener) {
        this.context = context;
        // If broadCastName is null or empty, both defaults stay in place, just as with the
        // three-argument constructor.
        setBroadCastName(broadCastName, keyName);
        this.resultListener = resultListener;
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundid = soundpool.load(context,R.raw.scan_new,1);
        soundIdAlarm = soundpool.load(context,R.raw.alarm_sound,1);
        soundIdRem = soundpool.load(context,R.raw.rem_sound,1);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.autoNotification=autoNotification;
        initScan();
    }

    public BarcodeScanCRUISE(Context context, boolean autoNotification, OnScanResultListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundid = soundpool.load(context,R.raw.scan_new,1);
        soundIdAlarm = soundpool.load(context,R.raw.alarm_sound,1);
        soundIdRem = soundpool.load(context,R.raw.rem_sound,1);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.autoNotification=autoNotification;
        initScan();
    }

    public void initScan() {
    }

    public void setBroadCastName(String name, String keyName) {
        // Both values change together, and only when name is non-empty. An empty or null name
        // keeps the current pair even if keyName is different.
        if (!TextUtils.isEmpty(name)) {
            SCANACTION = name;
            SCANACTION_KEY_NAME = keyName;
        }
    }

    public void notification() {
        adjustVol();
        soundpool.play(soundid, 1f, 1f, 0, 0, 1f);
        vibrator.vibrate(100);
    }
    public void notificationAlarm() {
        adjustVol();
        soundpool.play(soundIdAlarm, 1f, 1f, 0, 0, 1f);
        vibrator.vibrate(100);
    }
    public void notificationRem() {
        adjustVol();
        soundpool.play(soundIdRem, 1f, 1f, 0, 0, 1f);
        vibrator.vibrate(100);
    }

    private void adjustVol() {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (currentVolume < maxVolume) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxVolume, 0);
        }
    }

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the action as it stands when the intent arrives. Since the filter
            // was built from the same field, a mismatch can only happen if setBroadCastName ran
            // after registration.
            if (intent.getAction().equals(SCANACTION)) {
                String code = intent.getStringExtra(SCANACTION_KEY_NAME);
                // The code is trimmed first, so a payload of only spaces becomes empty and the
                // check below drops it.
                barcodeStr = code.trim();
                Log.e(TAG, "barcodeStr = " + barcodeStr);
                if (resultListener != null && !TextUtils.isEmpty(barcodeStr)) {
                    // Feedback plays before the listener runs, so the beep and 100 ms vibration
                    // come first even if the listener's work is slow.
                    if (autoNotification) {
                        notification();
                    }
                    resultListener.onResult(barcodeStr);
                }
            }
        }
    };

    public void onResume() {
        Log.e(TAG, "onResume");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SCANACTION);
        // Integer.MAX_VALUE gives this receiver the highest priority for ordered broadcasts of
        // this action.
        intentFilter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(scanReceiver, intentFilter);
    }

    public void onPause() {
        Log.e(TAG, "onPause");
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered.
        // onPause must therefore follow a matching onResume and must not run twice in a row.
        context.unregisterReceiver(scanReceiver);
    }

    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (soundpool != null){
            soundpool.release();
            // The field is nulled so a second onDestroy skips the release. The notification
            // methods need the pool, so they must not be called after onDestroy.
            soundpool=null;
        }
        if (vibrator != null){
            vibrator.cancel();
        }
        resultListener = null;
    }
}
