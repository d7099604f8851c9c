/*
 * Shows short or long toasts from a string or a resource id. Every method except toastsInThread
 * goes through show, which toasts directly when already on the main thread and otherwise posts the
 * toast to it.
 */
package com.mibedor.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short and long toasts; from a worker thread they are posted to the main thread.
 */
public class ToastUtil {

	public static void toasts(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void toasts(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void toastL(Context context, String msg) {
		show(context, msg, Toast.LENGTH_LONG);
	}

	public static void toastL(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static void toastsInThread(final Context context, final String msg, Handler handler) {
		// Runs on the thread that owns the given handler, so the caller must pass a handler for
		// the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void show(final Context context, final String msg, final int duration) {
		// Comparing the current looper with the main looper tells whether the caller is already on
		// the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, duration).show();
			return;
		}
		// A new handler on the main looper lets worker threads that have no looper of their own
		// still show a toast.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
