/*
 * Loads two prompt sounds into one shared SoundPool and plays them by index 1 or 2. initSound must
 * run before playSound. freeSound releases the pool, after which play calls do nothing until
 * initSound runs again.
 */
package com.mibedor.bellepos.rfid.ali;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mibedor.bellepos.R;

/**
 * Prompt sounds of the Bluetooth reader: 1 plays the scan beep, 2 the failure alarm.
 */
public class Utils {
    private static SoundPool soundPool;
    /**
     * Slot 0 is left unused so that array indexes match playSound's ids 1 and 2.
     */
    private static int[] soundIds = new int[3];

    public static void initSound(Context context) {
        // A limit of one stream means at most one prompt sound plays at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 100);
        soundIds[1] = soundPool.load(context, R.raw.scan_new, 1);
        soundIds[2] = soundPool.load(context, R.raw.alarm_sound, 1);
    }

    public static void freeSound() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public static void playSound(int id) {
        // Ids outside 1 to 2 are ignored, as are calls made before init or after free.
        if (soundPool != null && id > 0 && id < soundIds.length) {
            soundPool.play(soundIds[id], 1, 1, 0, 0, 1);
        }
    }
}
