/*
 * Switches a scanner LED on and off, and on some models an auxiliary light, choosing how by the
 * device model read once into curModel. Qualcomm-group models use native DeviceAPI calls guarded
 * by the power flag inherited from Device. MTK-group models send broadcast intents carrying 255 or
 * 0, and three named models write a sysfs brightness file. On and off run the group step and then
 * the file step. blink lights the LED and queues an OffTask on mTimer, which only init() creates,
 * so init must come before blink for the light to go out again.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫描灯控制类
 */
public class ScanerLedLight extends Device {

	private static final String TAG = "ScanerLedLight";

	private static boolean DEBUG = false;

	private static ScanerLedLight single = null;

	private Timer mTimer = null;

	public ScanerLedLight() {

	}

	/**
	 * Static and set when the class loads, so the timed blink also refuses calls made within one
	 * on-plus-off period after loading.
	 */
	private static long lastTime = System.currentTimeMillis();

	/**
	 * Read once per process and shared by every instance, so a change of model is not seen until
	 * the class is loaded again.
	 */
	private static String curModel = DeviceConfiguration.getModel();

	final String C61LEDPath = "/sys/class/leds/gpio86-led/brightness";

	final String C66LEDPath = "/sys/class/leds/gpio44-led/brightness";

	final String P80LEDPath = "/sys/class/leds/blue/brightness";

	/**
	 * Membership in this group decides that On, off, init and free use the native DeviceAPI calls
	 * and the power flag.
	 */
	private boolean isQualcomm() {
		return DeviceConfiguration.C6000_8909.equals(curModel) || "H100_8953".equals(curModel)
				|| "P80_8953".equals(curModel) || "C66_8953".equals(curModel);
	}

	/**
	 * Members of this group are driven only by broadcast intents, with no native call and no
	 * power-flag check.
	 */
	private boolean isMTK() {
		return DeviceConfiguration.C6000_6735.equals(curModel) || DeviceConfiguration.H100_6735.equals(curModel)
				|| DeviceConfiguration.C70_6735.equals(curModel) || DeviceConfiguration.C72_6735.equals(curModel)
				|| DeviceConfiguration.C70_6763.equals(curModel) || DeviceConfiguration.C71_6763.equals(curModel)
				|| DeviceConfiguration.C72_6763.equals(curModel);
	}

	/**
	 * Returns the one shared instance. The constructor is public, so an instance built directly
	 * has its own mTimer, separate from this one.
	 */
	public synchronized static ScanerLedLight getInstance() {

		if (single == null) {
			synchronized (ScanerLedLight.class) {
				if (single == null) {
					single = new ScanerLedLight();
				}
			}
		}

		return single;
	}

	/**
	 * Does nothing unless the model is in the MTK group and a context is given, so a null context
	 * silently leaves the light unchanged.
	 */
	private void ScanLED(boolean mode, Context context) {

		if (isMTK()) {
			if (context != null) {
				Intent it = new Intent("com.chengwei.scanled.statuschanged");
				if (mode) {
					it.putExtra("value", 255);
				} else {
					it.putExtra("value", 0);
				}
				context.sendBroadcast(it);
			}
		}

	}

	/**
	 * Returns false if the brightness file is missing or the write fails. The stream is closed in
	 * finally on both paths.
	 */
	private boolean C66_SMD450_90_LEDSwitch(boolean enable) {

		if (DEBUG) {
			Log.d(TAG, "C66_SMD450_90_LEDSwitch begin  isOpen=" + enable);
		}

		FileOutputStream fos = null;

		File file = new File(C66LEDPath);

		if (!file.exists()) {
			Log.e(TAG, "路径不存在：" + C66LEDPath);
			return false;
		}
		byte[] buffer;
		// The value is written as ASCII text, one character for on and one for off.
		if (enable) {
			buffer = "1".getBytes();
		} else {
			buffer = "0".getBytes();
		}
		try {
			fos = new FileOutputStream(file);
			fos.write(buffer);
			fos.flush();
			if (DEBUG) {
				Log.d(TAG, "C66_SMD450_90_LEDSwitch ok");
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException e =" + e.toString());
			return false;
		} catch (IOException e) {
			Log.e(TAG, "IOException e =" + e.toString());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	private boolean C61_SMD450_90_LEDSwitch(boolean enable) {

		if (DEBUG) {
			Log.d(TAG, "C61_SMD450_90_LEDSwitch begin  isOpen=" + enable);
		}

		FileOutputStream fos = null;

		File file = new File(C61LEDPath);

		if (!file.exists()) {
			Log.e(TAG, "路径不存在：" + C61LEDPath);
			return false;
		}
		byte[] buffer;
		if (enable) {
			buffer = "1".getBytes();
		} else {
			buffer = "0".getBytes();
		}
		try {
			fos = new FileOutputStream(file);
			fos.write(buffer);
			fos.flush();
			if (DEBUG) {
				Log.d(TAG, "C61_SMD450_90_LEDSwitch ok");
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException e =" + e.toString());
			return false;
		} catch (IOException e) {
			Log.e(TAG, "IOException e =" + e.toString());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * Same pattern as the C66 and C61 switches, but on writes a three-byte value and off a single
	 * byte.
	 */
	private boolean P80_90_LEDSwitch(boolean enable) {

		if (DEBUG) {
			Log.d(TAG, "P80_90_LEDSwitch begin  isOpen=" + enable);
		}

		FileOutputStream fos = null;

		File file = new File(P80LEDPath);

		if (!file.exists()) {
			Log.e(TAG, "路径不存在：" + P80LEDPath);
			return false;
		}

		try {
			fos = new FileOutputStream(file);
			byte[] buffer;
			if (enable) {
				buffer = new byte[] { 50, 53, 53 };
				fos.write(buffer);
			} else {
				buffer = new byte[] { 48 };
				fos.write(buffer);
			}
			fos.flush();
			if (DEBUG) {
				Log.d(TAG, "P80_90_LEDSwitch ok");
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException e =" + e.toString());
			return false;
		} catch (IOException e) {
			Log.e(TAG, "IOException e =" + e.toString());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * 闪烁
	 *
	 * @param context
	 */
	public synchronized void blink(Context context) {
		// On a Qualcomm model that is already on, this returns early, so a light turned on by On()
		// is not switched off by a blink.
		if (isQualcomm() && isPowerOn()) {
			return;
		}
		// Stays lit for a fixed 500 ms. With no timer from init(), nothing schedules the off.
		On(context);

		if (mTimer != null)
			mTimer.schedule(new OffTask(context), 500);
	}

	/**
	 * 开启辅光
	 *
	 * @param context
	 */
	public void openAuxiliaryLight(Context context) {
		if (isMTK()) {
			if (DEBUG)
				Log.d(TAG, "scanAuxiliaryLight begin");
			if (context != null) {
				Intent it = new Intent("com.chengwei.pupilled.statuschanged");
				it.putExtra("value", 255);
				context.sendBroadcast(it);
			}
		}
	}

	/**
	 * 关闭辅光
	 *
	 * @param context
	 */
	public void closeAuxiliaryLight(Context context) {
		if (isMTK()) {
			if (DEBUG)
				Log.d(TAG, "scanAuxiliaryLight begin");
			if (context != null) {
				Intent it = new Intent("com.chengwei.pupilled.statuschanged");
				it.putExtra("value", 0);
				context.sendBroadcast(it);
			}
		}
	}

	/**
	 * 开启扫描灯
	 * 
	 * @param context
	 */
	public synchronized void On(Context context) {
		if (DEBUG)
			Log.d(TAG, "On()");

		if (isQualcomm()) {
			if (!isPowerOn()) {
				if (DEBUG)
					Log.d(TAG, "--------On()------------");

				// Issued only when the flag says off, so repeated On calls do not repeat the
				// native call.
				DeviceAPI.getInstance().ScanerLed_On(curModel);

				setPowerOn(true);
			}
		} else if (isMTK()) {

			ScanLED(true, context);
		}

		if (DEBUG) {
			Log.d(TAG, "curModel =" + curModel);
		}

		// Runs whatever the group branch did, so a model can get both a group step and a file
		// write.
		if ("C66_SMD450_90".equals(curModel)) {
			if (DEBUG) {
				Log.d(TAG, "c66 android 90扫描灯");
			}
			C66_SMD450_90_LEDSwitch(true);
		} else if ("C61_SMD450_90".equals(curModel)) {

			if (DEBUG) {
				Log.d(TAG, "c61 android 90扫描灯");
			}
			C61_SMD450_90_LEDSwitch(true);
		} else if ("P80_8953_90".equals(curModel)) {
			if (DEBUG) {
				Log.d(TAG, "p80 android 90扫描灯");
			}
			P80_90_LEDSwitch(true);
		} else {
			if (DEBUG) {
				Log.d(TAG, "未知");
			}
		}
	}

	/**
	 * 闪烁
	 * 
	 * @param onDuration
	 *            亮闪烁时间必须大于等于50毫秒
	 * @param offDuration
	 *            灭，闪烁时间必须大于等于50毫秒
	 * @param context
	 */
	public synchronized void blink(Context context, int onDuration, int offDuration) {
		if (isQualcomm() && isPowerOn()) {
			return;
		}

		// Clamps each phase to at least 50 ms. For example, on=30 and off=100 become 50 and 100.
		if (onDuration < 50) {
			onDuration = 50;
		}
		if (offDuration < 50) {
			offDuration = 50;
		}

		int duration = onDuration + offDuration;

		// Rate limit. With the clamped values the period is 150 ms, so a call 120 ms after the
		// last accepted blink returns without effect. offDuration only sets this gap and never
		// times anything.
		if ((System.currentTimeMillis() - lastTime) < duration) {
			return;
		}

		getInstance().On(context);

		// Stamped after switching on, so the next period is measured from this blink.
		lastTime = System.currentTimeMillis();

		// The off is queued after onDuration. The light then stays dark at least until the rate
		// limit allows the next blink.
		if (mTimer != null)
			mTimer.schedule(new OffTask(context), onDuration);
	}

	/**
	 * Runs on the Timer's own thread. Because off is synchronized, it waits for any On or blink in
	 * progress on the same instance.
	 */
	private class OffTask extends TimerTask {
		Context context;

		public OffTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			if (DEBUG)
				Log.d(TAG, "OffTask off");

			off(context);
			cancel();
		}
	};

	/**
	 * 关闭扫描灯
	 */
	public synchronized void off(Context context) {
		// The flag check skips the native off call when the light is already off.
		if (isQualcomm()) {
			if (!isPowerOn()) {
				return;
			}
			if (DEBUG) {
				Log.d(TAG, "--------off()------------");
			}
			DeviceAPI.getInstance().ScanerLed_Off(curModel);

			setPowerOn(false);
		} else if (isMTK()) {
			ScanLED(false, context);
		}

		if ("C66_SMD450_90".equals(curModel)) {
			C66_SMD450_90_LEDSwitch(false);
		} else if ("C61_SMD450_90".equals(curModel)) {
			C61_SMD450_90_LEDSwitch(false);
		} else if ("P80_8953_90".equals(curModel)) {
			P80_90_LEDSwitch(false);
		}

	}

	/**
	 * 释放资源
	 */
	public synchronized void free() {
		// The timer is cancelled and dropped, so an OffTask already queued no longer runs.
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Native resources are released and the flag cleared, so a later On issues the native on
		// call again.
		if (isQualcomm()) {
			DeviceAPI.getInstance().ScanerLed_Free(curModel);

			setPowerOn(false);

			mTimer = null;
		}

		if (isMTK()) {
			mTimer = null;
		}
		if ("C66_SMD450_90".equals(curModel)) {
			mTimer = null;
			C66_SMD450_90_LEDSwitch(false);
		}
		if ("P80_8953_90".equals(curModel)) {
			mTimer = null;
			P80_90_LEDSwitch(false);
		}

		if ("C61_SMD450_90".equals(curModel)) {
			mTimer = null;
			C61_SMD450_90_LEDSwitch(false);
		}

	}

	/**
	 * Must run before blink can schedule offs. Each call cancels the previous timer first, so
	 * tasks queued on it are dropped.
	 */
	public synchronized void init() {

		Log.d(TAG, "init()  Model=" + curModel);

		if (mTimer != null) {
			mTimer.cancel();
		}

		// The native init runs before the timer exists. For a model outside every group and named
		// model, mTimer is left as it was and is not replaced.
		if (isQualcomm()) {
			DeviceAPI.getInstance().ScanerLed_Init(curModel);

			mTimer = new Timer();
		}

		if (isMTK()) {
			mTimer = new Timer();
		}
		if ("C66_SMD450_90".equals(curModel)) {
			mTimer = new Timer();
		}
		if ("P80_8953_90".equals(curModel)) {
			mTimer = new Timer();
		}

		if ("C61_SMD450_90".equals(curModel)) {
			mTimer = new Timer();
		}

	}
}
