package com.mibedor.bellepos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Background job run by ThreadUtils.execuse: onstart on the calling thread, doInBackground on a
 * worker, then doInUI (for each transfer, or once with (null, 0) when there was none), onErray (if
 * doInBackground threw) and finish on the UI thread, in that order.
 */
public abstract class Task implements Runnable {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private volatile boolean transferred;

    public Task(Context context) {
        mContext = context;
    }

    public abstract void doInBackground();

    public abstract void doInUI(Object obj, Integer what);

    public void onstart() {
    }

    public void finish() {
    }

    public void onErray(Object obj, Integer what) {
    }

    /**
     * Hands obj and what to doInUI on the UI thread.
     */
    public void transfer(final Object obj, final int what) {
        transferred = true;
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                doInUI(obj, what);
            }
        });
    }

    @Override
    public void run() {
        try {
            doInBackground();
            if (!transferred) {
                transfer(null, 0);
            }
        } catch (final RuntimeException e) {
            e.printStackTrace();
            UI_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onErray(e, 0);
                }
            });
        }
        UI_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}
