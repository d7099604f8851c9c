/*
 * Wraps a hardware barcode scanner for an Android screen. The host calls onResume to power up and
 * configure the scanner and register a broadcast receiver, and calls onPause to stop decoding, put
 * back the power and trigger state it found, and unregister. Each decoded barcode arrives as a
 * broadcast and is turned into a string. If the string is non-empty and a listener is set, it goes
 * to the listener, optionally after a sound and vibration prompt. Three prompt sounds are loaded
 * into one SoundPool at construction; onDestroy releases the pool and drops the listener.
 */
package com.mibedor.bellepos.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.ScanManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.mibedor.bellepos.R;

public class BarcodeScanUtil {

    private ScanManager mScanManager;

    private Vibrator vibrator ;

    /**
     * Created with a limit of one stream, so at most one prompt sound plays at a time.
     */
    private SoundPool soundpool = null;
    private int soundid ;
    private int soundIdAlarm;
    private int soundIdRem;
    private String barcodeStr;
    /**
     * These flags, together with lockTrigglerState below, hold the scanner state that initScan
     * reads, so onPause can return the scanner to that state.
     */
    private boolean scanPowerState;
    private boolean lockTrigglerState;
    private int outPut ;
    private int type ;

    private Context context;
    private OnScanResultListener resultListener;
    private boolean autoNotification = true; // 是否自动
    private static final String SCAN_ACTION = "urovo.rcv.message";// 扫描结束action

    public BarcodeScanUtil(Context context, boolean autoNotif, OnScanResultListener resultListener) {
        this.context = context;
        this.resultListener = resultListener;
        mScanManager = new ScanManager();
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);

        // SoundPool loads run asynchronously and return sound ids at once, so a prompt played
        // before its sound has loaded is silent. The scan sound comes from a device system path
        // and the other two from app resources.
        soundid = soundpool.load("/etc/Scan_new.ogg", 1);
        soundIdAlarm = soundpool.load(context, R.raw.alarm_sound, 1);
        soundIdRem = soundpool.load(context, R.raw.rem_sound, 1);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        autoNotification = autoNotif;
    }


    private void initScan() {
        if (mScanManager == null) {
            mScanManager = new ScanManager();
        }
        // The power state is read before opening, so onPause closes the scanner only when this
        // method opened it.
        scanPowerState = mScanManager.getScannerState();
        if (!scanPowerState) {
            mScanManager.openScanner();
        }

        lockTrigglerState =  mScanManager.getTriggerLockState();
        if (!lockTrigglerState) {
            mScanManager.unlockTriggler();
        }
        // Read again after the unlock attempt; onPause locks the trigger only when this final
        // value is true.
        lockTrigglerState =  mScanManager.getTriggerLockState();

        outPut = mScanManager.getOutputMode();

        mScanManager.switchOutputMode(0);

        mScanManager.setOutputParameter(1, 1);
        mScanManager.setOutputParameter(2, 1);
        mScanManager.setOutputParameter(3, 0);
    }

    /**
     * 设置输出方式
     * @param type
     * @param state
     */
    public void setOutputParameter(int type, int state) {
        mScanManager.setOutputParameter(type, state);
    }

    /**
     * 设置输出模式
     * @param mode
     */
    public void setOutputMode(int mode) {
        mScanManager.switchOutputMode(mode);
    }

    /**
     * 播放提示音
     */
    public  void notification(){
        adjustVol();
        // Plays once (loop 0) at full left and right volume, priority 0 and normal rate, then
        // vibrates for 100 ms; the other two prompts differ only in the sound id.
        soundpool.play(soundid, 1, 1, 0, 0, 1);
        vibrator.vibrate(100);
    }

    /**
     * 播放闹铃音
     */
    public  void notificationAlarm(){
        adjustVol();
        soundpool.play(soundIdAlarm, 1, 1, 0, 0, 1);
        vibrator.vibrate(100);
    }

    /**
     * 播放提示音
     */
    public  void notificationRem(){
        adjustVol();
        soundpool.play(soundIdRem, 1, 1, 0, 0, 1);
        vibrator.vibrate(100);
    }

    /**
     * 调整音量
     */
    private void adjustVol(){
        // Raises the notification stream to its maximum before every prompt. It never restores the
        // earlier level, so the user's volume stays changed. Flag 0 shows no volume UI.
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if(currentVolume < maxVolume){
            mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxVolume, 0);
        }
    }

    public void onResume() {
        Log.e("BarcodeScanUtil", "onResume");
        // Pair each call with onPause, because every call registers the receiver and onPause
        // unregisters it.
        initScan();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SCAN_ACTION);
        context.registerReceiver(mScanReceiver, filter);
    }
    public void onPause() {
        Log.e("BarcodeScanUtil", "onPause");
        if (mScanManager != null) {
            mScanManager.stopDecode();
        }
        if (mScanManager != null &&lockTrigglerState) {
            mScanManager.lockTriggler();
        }
        if (mScanManager != null && !scanPowerState) {
            mScanManager.closeScanner();
        }
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this must only follow onResume.
        context.unregisterReceiver(mScanReceiver);
    }
    public void onDestroy() {
        // After the listener is dropped, any broadcast still arriving is logged but not delivered.
        mScanManager = null;
        if(soundpool != null){
            soundpool.release();
            soundpool = null;
        }
        if(vibrator != null){
            vibrator.cancel();
        }
        resultListener = null;
    }

    private BroadcastReceiver mScanReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(SCAN_ACTION)){
                byte[] barcode = intent.getByteArrayExtra("barcode");
                int barocodelen = intent.getIntExtra("length", 0);
                intent.getByteExtra("barcodeType", (byte)0);
                // Only the first length bytes are decoded, using the platform default charset. A
                // missing length extra gives 0, which gives an empty string, so there is no prompt
                // and no callback.
                barcodeStr = new String(barcode, 0, barocodelen);

                Log.e("barcode=", barcodeStr + "....intent=" + intent.getAction());

                if(resultListener!= null && !TextUtils.isEmpty(barcodeStr)){
                    // When autoNotification is on, the prompt plays before the listener runs.
                    if (autoNotification) {
                        notification();
                    }
                    resultListener.onResult(barcodeStr);
                }
            }
        }
    };
}
