/*
 * Connects an SHT scan helper to the caller's result listener and adds sound and vibration
 * feedback. The constructor loads the clips, gets the helper and starts its scan once. onResume
 * restarts scanning and attaches a listener; onPause removes it and pauses. onDestroy releases
 * only the sound pool. Results go to the caller unchanged, and no feedback plays automatically on
 * a scan.
 */
package com.mibedor.bellepos.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.rfid.SHT.scan.SHTScanHelper;
import com.mibedor.bellepos.rfid.scan.IScanHelper;

public class BarcodeScanSHT {
    private static final String TAG = BarcodeScanSHT.class.getSimpleName();
    private Context context;
    private OnScanResultListener resultListener;
    private Vibrator vibrator;
    private SoundPool soundpool = null;
    private int soundid;
    private int soundIdAlarm;
    private int soundIdRem;

    private IScanHelper scanHelper;

    public BarcodeScanSHT(Context context, boolean autoNotification, OnScanResultListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundid = soundpool.load(context,R.raw.scan_new,1);
        soundIdAlarm = soundpool.load(context,R.raw.alarm_sound,1);
        soundIdRem = soundpool.load(context,R.raw.rem_sound,1);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        initScan();
    }


    /**
     * Errors from getting or starting the helper are printed and swallowed, which can leave
     * scanHelper null. onResume and onPause then fail inside their own try blocks and have no
     * effect.
     */
    public void initScan() {
        try {
            scanHelper = SHTScanHelper.getInstance(context);
            scanHelper.startScan();
        } catch (Exception e) {
            e.printStackTrace();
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


    IScanHelper.OnScanListener onScanListener=new IScanHelper.OnScanListener() {
        @Override
        public void onScanResult(String result) {
            // Called without a null check, so the listener given to the constructor must be
            // non-null.
            resultListener.onResult(result);
        }
    };

    public void onResume() {
        try {
            // Scanning restarts before the listener is attached. Exceptions here are ignored
            // without logging.
            scanHelper.reStartScan();
            scanHelper.setListener(onScanListener);
        } catch (Exception e) {
        }
    }

    public void onPause() {
        try {
            // The listener is removed before pausing so no result arrives while paused.
            scanHelper.setListener(null);
            scanHelper.pauseScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The helper is not paused or released here, so onPause should already have run.
     */
    public void onDestroy() {
        try {
            if (soundpool != null)
                soundpool.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
