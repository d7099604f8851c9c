/*
 * Drives a built-in scan engine through the imported Scanner and ScannerKey classes and passes
 * decoded barcodes to the caller. Construction loads the feedback sounds, gets the scanner from
 * ScannerFactory and starts a background thread that reads trigger-key events. That thread starts
 * a scan on key press and stops it on release. onResume registers this object as the decode
 * callback and opens the scanner. onDecodeComplete then reports each non-empty barcode, with sound
 * and vibration first when autoNotification is set. onPause closes the scanner; onDestroy releases
 * feedback resources, closes the key device and calls Scanner.startScanService.
 */
package com.mibedor.bellepos.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.brivavio.scanner.DecodeInfo;
import com.brivavio.scanner.DecodeInfoCallBack;
import com.brivavio.scanner.Scanner;
import com.brivavio.scanner.ScannerFactory;
import com.brivavio.scanner.ScannerKey;
import com.mibedor.bellepos.R;

public class BarcodeScanPDT900 implements DecodeInfoCallBack {
    private static final String TAG = BarcodeScanPDT900.class.getSimpleName();
    private Context context;
    private OnScanResultListener resultListener;
    private String barcodeStr;
    private Scanner mScanner;

    private boolean autoNotification = true;//是否自动播放声音和震动，默认开启
    private Vibrator vibrator;
    private SoundPool soundpool = null;
    private int soundid;
    private int soundIdAlarm;
    private int soundIdRem;

    public BarcodeScanPDT900(Context context, boolean autoNotification, OnScanResultListener resultListener) {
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
        mScanner = ScannerFactory.getScanner(context);
        // The key-reading thread starts at construction, not in onResume. It runs apart from
        // onResume and onPause until ScannerKey.getKeyEvent returns a negative value.
        new Thread(runnable).start();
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

    public void onResume() {
        Log.e(TAG, "onResume");
        // Registers this object so onDecodeComplete receives results. onPause later closes the
        // scanner and then clears a decode callback.
        mScanner.setDecodeInfoCallBack(this);
        mScanner.open();
    }

    public void onPause() {
        Log.e(TAG, "onPause");
        mScanner.close();
        mScanner.setDecodeCallBack(null);
    }

    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (soundpool != null){
            soundpool.release();
            soundpool=null;
        }
        if (vibrator != null){
            vibrator.cancel();
        }
        resultListener = null;
        // The key device is closed after the sound pool and vibrator are dealt with and the
        // listener is cleared.
        ScannerKey.close();
        Scanner.startScanService(context);
    }

    @Override
    public void onDecodeComplete(DecodeInfo info) {
        // The barcode comes from the info's barcode field. Null or empty results are skipped. A
        // result that arrives after onDestroy is dropped because the listener has been cleared.
        barcodeStr = info.barcode;
        Log.e(TAG, "barcodeStr = " + barcodeStr);
        if (resultListener != null && !TextUtils.isEmpty(barcodeStr)) {
            if (autoNotification) {
                notification();
            }
            resultListener.onResult(barcodeStr);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A negative return from open ends the thread at once, so the hardware trigger starts
            // no scan through this class.
            int ret = ScannerKey.open();
            if (ret <= -1) {
                return;
            }

            int key_value = -1;

            // Loops on getKeyEvent, and any negative value ends the thread. For example, the
            // sequence 1, 0, -1 starts a scan, stops it, then exits.
            while (true) {
                key_value = ScannerKey.getKeyEvent();
                if (key_value <= -1) {
                    break;
                } else {
                    switch (key_value) {
                        case 0:// scan key released
                            mScanner.stopScan();
                            break;
                        case 1:// scan key pressed
                            mScanner.startScan();
                            break;
                        // Key codes other than 0 and 1 are ignored.
                        default:
                            break;
                    }
                }
            }

        }
    };
}
