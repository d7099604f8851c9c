/*
 * Listens for the scanner broadcast with action qr_text_msg and passes its contents to the
 * listener given at construction; it also plays beep, alarm or reminder sounds with a short
 * vibration. onResume registers the receiver and onStop unregisters it, so the two must be called
 * in pairs following the host's lifecycle. Each sound call first raises the notification stream to
 * its maximum volume.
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

import java.util.ArrayList;

/**
 *扫码处理Util
 */

public class QrScanUtil {

    /**
     * Each constructor sets only one of these two listeners.
     */
    private HandoverScanListener handoverScanListener;//交接班扫码
    private QrScanListener qrresultListener;//扫码一次
    private static final String QR_TEXT = "qr_text_msg";//广播
    private SoundPool soundpool = null;
    private int soundid,soundIdAlarm,soundIdRem;
    private Context context;
    private Vibrator vibrator ;//震动

    /**
     * 交接班扫码用
     * @param resultListener
     */
    public QrScanUtil(Context context,HandoverScanListener resultListener) {
        this.context=context;
        this.handoverScanListener = resultListener;
        // Plays one stream at a time on the notification stream, the same stream that adjustVol
        // raises.
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        // The scan beep loads from a file path on the device and the other two sounds from app
        // resources; load returns the ids that play uses later.
        soundid = soundpool.load("/etc/Scan_new.ogg", 1);
        soundIdAlarm = soundpool.load(context,R.raw.alarm_sound, 1);
        soundIdRem = soundpool.load(context,R.raw.rem_sound, 1);
        vibrator= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    /**
     * 单次扫码用
     * @param resultListener
     */
    public QrScanUtil(Context context,QrScanListener resultListener) {
        this.context=context;
        this.qrresultListener = resultListener;
        soundpool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundid = soundpool.load("/etc/Scan_new.ogg", 1);
        soundIdAlarm = soundpool.load(context,R.raw.alarm_sound, 1);
        soundIdRem = soundpool.load(context,R.raw.rem_sound, 1);
        vibrator= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }



    /**
     * 广播接收
     */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action.equals(QR_TEXT)) {
                String barcodeStr = intent.getStringExtra("msgContent");
                Log.e("QrScanUtil", barcodeStr+"....intent="+intent.getAction());
                ArrayList<String> barcodeArrayStr = intent.getStringArrayListExtra("msgList");

                // A list goes to the handover listener only when the single code is empty and the
                // list is not; if only a QrScanListener is set, such a list is dropped.
                if(TextUtils.isEmpty(barcodeStr)&&!ListUtils.isEmpty(barcodeArrayStr)){
                    if (handoverScanListener != null) {
                        handoverScanListener.onResult(barcodeArrayStr);
                    }
                }else{
                    // Otherwise the single code, which may be null or empty, goes to the handover
                    // listener if one is set, and to qrresultListener if not.
                    if (handoverScanListener != null) {
                        handoverScanListener.onResult(barcodeStr);
                    }else {
                        qrresultListener.onResult(barcodeStr);
                    }

                }
            }
        }
    };

    public interface QrScanListener {
        public void onResult(String codes);
    }

    /**
     * Handover scans can arrive either as one code or as a list, hence the two overloads.
     */
    public interface HandoverScanListener {
        public void onResult(String codes);
        public void onResult(ArrayList<String> barcodeArrayStr);
    }

    /**
     * 取消扫描广播
     */
    public void onStop() {
        Log.e("QrScanUtil", "onStop......");
        // Must follow a matching onResume; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(mScanReceiver);
    }

    /**
     * 注册广播
     */
    public void onResume() {
        Log.e("QrScanUtil", "onResume");
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(QR_TEXT);
        // Registers on the host context, where the receiver stays until onStop.
        context.registerReceiver(mScanReceiver, mFilter);
    }

    /**
     * 加提示声
     */
    public void notification() {
        adjustVol();
            // Arguments are left and right volume 1, priority 0, no loop and normal rate.
            soundpool.play(soundid, 1, 1, 0, 0, 1);

        // Vibrates for 100 milliseconds along with the sound.
        vibrator.vibrate(100);//震动
    }

    /**
     * 加提示声
     */
    public void notificationAlarm() {
        adjustVol();
        soundpool.play(soundIdAlarm, 1, 1, 0, 0, 1);

        vibrator.vibrate(100);//震动
    }

    /**
     * 加提示声
     */
    public void notificationRem() {
        adjustVol();
        soundpool.play(soundIdRem, 1, 1, 0, 0, 1);

        vibrator.vibrate(100);//震动
    }

    /**
     * Raises the notification stream to its maximum only when it is below that level, with flag 0
     * so no volume panel appears; the raised level stays after the sound ends.
     */
    private void adjustVol() {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context
                .AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (curVolume < maxVolume) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, maxVolume, 0);
        }
    }

}
