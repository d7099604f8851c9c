/*
 * Splash screen that prepares the main database on external storage, points hardware barcode
 * scanners at a result broadcast, purges old records and then opens LoginActivity. onCreate runs
 * initDB. initDB applies any pending delete or rename flags from preferences. It then either
 * copies the bundled raw database on a worker thread or schedules startAct after two seconds, and
 * both paths end by posting startAct to the main-thread handler. startAct trims history tables and
 * runs the flagged deletion, then deleteSql decides whether a timed purge is due before moving on.
 */
package com.mibedor.bellepos.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.FileCacheUtil;
import com.mibedor.base.util.FileHelper;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.MyApplication;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Created on the main thread in onCreate before initDB, so startAct posted from the copy
	 * worker still runs on the main thread.
	 */
	private Handler handler;
	private TextView versionTextView;
	/**
	 * Replaced by every showProgress call; worker runnables dismiss whichever dialog was shown
	 * last.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Read once in onCreate from preferences, empty when no shop was saved, and passed to every
	 * DbManager deletion.
	 */
	private String shopNo;


	/**
	 * Preference key for a one-time request to delete the main database file; initDB clears it
	 * after acting.
	 */
	public static final String IS_NEED_DELETE_DB_FILE = "IS_NEED_DELETE_DB_FILE_1.0.6";
	public static final String MAIN_DB_NAME = "BellePosMain.db";
	public static final String MAIN_DB_NAME_TEMP = "temp_bellepos.db";
	/**
	 * Hidden folder on external storage holding the main database and its temporary replacement.
	 */
	public static final String MAIN_DB_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.belle";

	// 主数据库压缩文件名称
	public static final String MAIN_DB_NAME_ZIP = "BellePosMain.zip";
	public static final String MAIN_DB_CACHE_PATH = FileCacheUtil.getFileCacheDir() + "/cache";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		TAG = WelcomeActivity.class.getSimpleName();

		shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
		versionTextView = (TextView) findViewById(R.id.versionCode);
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTextView.setText(getString(R.string.VersionCode) + versionName);
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		handler = new Handler();

		// Must follow the handler creation, because initDB can post startAct right away.
		initDB();
		// Only these model strings get scanner configuration broadcasts; other devices skip
		// setBroadcast.
		if (Build.MODEL.equals("PDT-90P") || Build.MODEL.equals("CRUISE")||Build.MODEL.equals("CRUISE1") || Build.MODEL.equals("AUTOID9N")
			|| Build.MODEL.equalsIgnoreCase("C70") || Build.MODEL.equalsIgnoreCase("C66")||Build.MODEL.equalsIgnoreCase("9695-BL")){
			setBroadcast();
		}
		//如果文件夹中存在解压出来的数据...就直接删除
		deleteBelle();
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initTitleView() {

	}

	@Override
	protected void click(View view) {

	}

	/**
	 * Runs on the main thread via handler; the deletions queued by deleteDataIfFlagged on
	 * ThreadUtils are not awaited before deleteSql may finish this activity.
	 */
	Runnable startAct = new Runnable() {
		@Override
		public void run() {

			// Defaults to 10 here while deleteSql defaults the same key to 0, so before deleteSql
			// first stores a period the error log keeps 10 days.
			int day = PreferenceUtils.getPrefInt(getApplicationContext(),"delete_data_day", 10);

			// 清除调拨单七天前历史数据
			BillDeliveryWaitListDao.getInstance(getApplicationContext()).clearOverdue(-7);

			// 清除波次七天前历史数据
			TransferBeanDao.getInstance(getApplicationContext()).clearOverdue(-7);

			NetErrorMsgDao.getInstance(getApplicationContext()).deleteBeforeDays(day);

			deleteDataIfFlagged();
			deleteSql();
		}
	};

	/**
	 * 删除数据
	 */
	private void deleteDataIfFlagged() {
		// Pending action code: 1 clears this shop's data, 2 deletes the shop, 3 wipes the main
		// database, and any other value does nothing. Each task resets the code to 0 only after
		// its deletion returns, so a deletion interrupted before then is requested again next
		// launch.
		int state = PreferenceUtils.getPrefInt(getApplicationContext(),"is_delete_sql_new",0);
		if (state == 1){
			ThreadUtils.getInstance().excute( new Runnable() {
				@Override
				public void run() {
					DbManager.getInstance( getBaseContext() ).deleteData( shopNo );
					PreferenceUtils.setPrefInt(getApplicationContext(),"is_delete_sql_new",0 );
				}
			} );
		}else if (state == 2){
			ThreadUtils.getInstance().excute( new Runnable() {
				@Override
				public void run() {
					DbManager.getInstance( getBaseContext() ).deleteShop(shopNo);
					PreferenceUtils.setPrefInt(getApplicationContext(),"is_delete_sql_new",0 );
				}
			} );

		}else if (state == 3){
			ThreadUtils.getInstance().excute( new Runnable() {
				@Override
				public void run() {
					DbMainManager.getInstance(getApplicationContext()).deleteAllData();
					PreferenceUtils.setPrefInt(getApplicationContext(),"is_delete_sql_new",0 );
				}
			} );
		}
	}

	/**
	 * 自动清除过期数据库
	 */
	private void deleteSql() {
		// 加入一个计时定期删除操作
		int day = PreferenceUtils.getPrefInt(getApplicationContext(), "delete_data_day", 0);
		// With no stored timestamp the default is now, giving zero elapsed days.
		long time = PreferenceUtils.getPrefLong(getApplicationContext(), "assistant_time", System.currentTimeMillis());
		long assistanttime = System.currentTimeMillis();

		// First run: with no stored period, set 30 days and stamp the current time. The local day
		// stays 0, so this launch goes straight to login.
		if (day == 0) {
			PreferenceUtils.setPrefInt(getApplicationContext(), "delete_data_day", 30);
			PreferenceUtils.setSettingLong(getApplicationContext(), "assistant_time", assistanttime);
		}
		if (day != 0) {
			// Whole days elapsed by integer division. Stamped 31 days ago with day 30 gives
			// 2678400000 / 86400000 = 31 >= 30, so the purge runs; 29 days would skip it.
			if ((assistanttime - time) / (1000 * 60 * 60 * 24) >= day) {
				showProgress("正在清除过期数据...");
				ThreadUtils.getInstance().excute(new Runnable() {
					@Override
					public void run() {
						// Deletes this shop's records older than day days, passed as a negative
						// offset; navigation waits until this returns.
						DbManager.getInstance(getBaseContext()).deleteTimeData(getApplicationContext(), -day, shopNo);
						progressDialog.dismiss();
						gotoActivity(LoginActivity.class);
						finish();
					}
				});
				// Restamped right after queuing the purge, so the next period counts from this
				// launch.
				PreferenceUtils.setSettingLong(getApplicationContext(), "assistant_time", assistanttime);
			} else {
				gotoActivity(LoginActivity.class);
				finish();
			}
		} else {
			gotoActivity(LoginActivity.class);
			finish();
		}

	}

	/**
	 * Non-cancelable spinner, so the user cannot leave the splash while a copy or purge runs.
	 */
	private void showProgress(String msg) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * 初始化数据库
	 */
	private void initDB() {
		// 需要删除主数据库文件
		boolean isNeed = PreferenceUtils.getPrefBoolean(getApplicationContext(), IS_NEED_DELETE_DB_FILE, false);
		// The flag is cleared whether or not the file existed, so the deletion is attempted only
		// once.
		if (isNeed) {
			File file = new File(MAIN_DB_PATH + File.separator + MAIN_DB_NAME);
			if (file.exists()) {
				//数据库文件存在，直接删除
				file.delete();
				PreferenceUtils.setPrefBoolean(getApplicationContext(), IS_NEED_DELETE_DB_FILE, false);
			} else {
				PreferenceUtils.setPrefBoolean(getApplicationContext(), IS_NEED_DELETE_DB_FILE, false);
			}
			Logger.d(TAG, "删除主数据库文件完成0.7.9...");

		}

		// 需要重命名数据库
		boolean isUpDb = PreferenceUtils.getPrefBoolean(getApplicationContext(), "is_need_rename_db_file", false);
		// The rename happens only when the temp file exists; otherwise the flag stays set and the
		// rename is retried next launch.
		if (isUpDb) {
			Logger.d(TAG, "需要重命名数据库文件...");
			String filePath = MAIN_DB_PATH + File.separator + MAIN_DB_NAME_TEMP;
			File file = new File(filePath);
			if (file.exists()) {
				File newFile = new File(MAIN_DB_PATH + File.separator + MAIN_DB_NAME);
				if (newFile.exists()) {
					//数据库文件存在，直接删除
					Logger.d(TAG, "文件存在，需要删除数据库文件...");
					newFile.delete();
				}
				// The existing main file is removed first so the temp database takes its name.
				file.renameTo(newFile);
				PreferenceUtils.setPrefBoolean(getApplicationContext(), "is_need_rename_db_file", false);
			}
			Logger.d(TAG, "重命名数据库文件完成...");

		}

		File result = new File(MAIN_DB_PATH + File.separator + MAIN_DB_NAME);
		// 如果文件所在路径不存在就创建
		if (!result.getParentFile().exists()) {
			result.getParentFile().mkdirs();
		}

		// Missing database: copy the bundled one off the main thread under a dialog; the copy task
		// posts startAct itself.
		if (!result.exists()) {    //第一次进入未曾拷贝
			showProgress("默认数据库迁移至SD卡中...");    //弹出对话框提示用户，正在拷贝数据库

			ThreadUtils.getInstance().excute(new Runnable() {
				@Override
				public void run() {
					copyDatabaseFromPath(MAIN_DB_PATH, MAIN_DB_NAME);
				}
			});

		} else {
			// Database already present: just keep the splash up for two seconds.
			handler.postDelayed(startAct, 2000L);
		}
	}

	/**
	 * 将默认数据库从资源复制到SD卡
	 */
	private File copyDatabaseFromPath(String filePath, String fileName) {
		File result = new File(filePath + File.separator + fileName);
		if (!result.getParentFile().exists()) {
			result.getParentFile().mkdirs();
		}

		if (!result.exists()) {
			Logger.i(TAG, "Application:SD卡中无数据库，默认数据库迁移至SD卡开始！");
			try {
				loadFile(getApplicationContext(), result, R.raw.bellepos);
				progressDialog.dismiss();
				handler.postDelayed(startAct, 1000L);
				Logger.i(TAG, "Application:数据库迁移至SD卡成功！");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.i(TAG, "Application:数据库迁移异常！");
				// On any failure the partial file is deleted so the next launch retries the copy,
				// and startAct is still posted so startup continues.
				result.delete();
				progressDialog.dismiss();
				handler.postDelayed(startAct, 1000L);
			}

		} else {
			Logger.i(TAG, "Application:数据库已存在！不需要迁移！");
		}
		return result;
	}

	/**
	 * Streams a raw resource into file in 1 KB chunks; nested finally blocks close the output,
	 * then the input, even when a read or write throws.
	 */
	private static void loadFile(Context context, File file, int rawResourceId) throws IOException {
		InputStream is = context.getResources().openRawResource(rawResourceId);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
			} finally {
				fos.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * 设置广播
	 */
	private void setBroadcast() {
		// The model picks one of three broadcast setups; any model not matched here gets the
		// generic scanner service settings intent.
		String MODEL = Build.MODEL;
		if (MODEL.equalsIgnoreCase("C70") || MODEL.equalsIgnoreCase("C66")) {
			setScanResultBroadcast_C70_C66();
		} else if (MODEL.equalsIgnoreCase("9695-BL")) {
			setScanResultBroadcast_iDATA_9695();
		} else {
			Intent intent = new Intent("com.android.scanner.service_settings");
			intent.putExtra("action_barcode_broadcast", "com.android.server.scannerservice.broadcastbl");
			intent.putExtra("key_barcode_broadcast", "scannerdata");
			sendBroadcast(intent);
		}
	}

	/**
	 * C70/C66 设置扫描数据广播接口
	 */
	public void setScanResultBroadcast_C70_C66() {
		// The first intent sets the scanner output mode; the second names the result action and
		// the extra key that scanned data arrives under.
		Intent intent = new Intent("com.rscja.scanner.action.OUTPUT_BARCODE_RFID");
		intent.putExtra("mode", 2);
		sendBroadcast(intent);

		Intent intent1 = new Intent("com.rscja.scanner.action.SCAN_RESULT_BROADCAST");
		intent1.putExtra("resultAction", "com.android.server.scannerservice.broadcastbl");
		intent1.putExtra("data", "scannerdata");
		sendBroadcast(intent1);
	}

	/**
	 * 9695 扫描接口
	 */
	public void setScanResultBroadcast_iDATA_9695() {
		// Three intents: output mode, then the custom result action with its extra key, then
		// turning the scan beep off.
		Intent intent = new Intent("android.intent.action.BARCODEOUTPUT");
		intent.putExtra("android.intent.action.BARCODEOUTPUT",1);
		sendBroadcast(intent);

		Intent intent1 = new Intent("android.intent.action.CUSTOMBROADCAST");
		intent1.putExtra("broadcast","com.android.server.scannerservice.broadcastbl");
		intent1.putExtra("value", "scannerdata");
		sendBroadcast(intent1);

		Intent intent2 = new Intent("android.intent.action.BEEP");
		intent2.putExtra("android.intent.action.BEEP",false);
		sendBroadcast(intent2);
	}

	/**
	 * 删除缓存目录
	 */
	private void deleteBelle() {
		try {
			// Deletes the cache directory named in MyApplication, not this class's
			// MAIN_DB_CACHE_PATH; failures are only printed, so startup continues.
			FileHelper.deleteDirectory(MyApplication.MAIN_DB_CACHE_PATH);
		}catch (Exception e){
			e.printStackTrace();
		}
	}


}
