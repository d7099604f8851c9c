/*
 * Forwards headset plug broadcasts to one listener as a boolean, true only when the intent's state
 * extra is 1.
 */
package com.talnolix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports headset plug changes (android.intent.action.HEADSET_PLUG, extra "state" 1 = plugged in)
 * to the listener.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    private RecordStateListener listener;

    public void setListener(RecordStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener, or with another action, are dropped; a
        // missing state extra reads as 0, which counts as unplugged.
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && listener != null) {
            listener.onStateChanged(intent.getIntExtra("state", 0) == 1);
        }
    }
}
