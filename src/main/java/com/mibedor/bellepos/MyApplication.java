/*
 * Application subclass that, on start, registers the crash handler and then initializes image
 * loading with the application context. On devices below Lollipop it installs MultiDex while the
 * base context attaches. It also holds shared constants for database file names, storage paths and
 * the device model.
 */
package com.mibedor.bellepos;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.mibedor.base.BaseApplication;
import com.mibedor.base.util.FileCacheUtil;
import com.mibedor.base.util.ImageLoadUtil;
import com.mibedor.bellepos.util.common.CrashHandler;

public class MyApplication extends BaseApplication {

	public static final String MAIN_DB_NAME_TEMP = "temp_bellepos.db";
	public static final String MAIN_DB_NAME = "BellePosMain.db";
	public static final String IS_NEED_DELETE_DB_FILE = "IS_NEED_DELETE_DB_FILE_0.7.4";
	/**
	 * Computed once when the class initializes, so the path reflects what FileCacheUtil returns at
	 * that moment.
	 */
	public static final String MAIN_DB_CACHE_PATH = FileCacheUtil.getFileCacheDir()
			+ "/cache";
	public static final String MAIN_DB_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/.belle";
	
	public static final String MODEL = Build.MODEL;
	
	public static final String SHT = "SHT";
	public static final String SHT_PDA = "PDA";
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler  
		crashHandler.init(this);
		ImageLoadUtil.init(getApplicationContext());
	}

	@Override
	public void quitApp() {
		super.quitApp();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Below API 21 the runtime does not load secondary dex files by itself, so MultiDex must
		// be installed here, before other classes are loaded.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			MultiDex.install(this);
		}
	}
}
