/*
 * Checks a server for a newer build of the app and, if one is offered, guides the user through
 * downloading the APK and opening the system installer. checkUpdate picks a plain HTTP path
 * (AsyncHttpUtil) or an HTTPS path (HttpEngine) from a saved preference. Both replies meet in
 * handleSuccess, which posts the update dialog to the handler. Accepting the dialog calls update,
 * which aligns the download URL's scheme with the same flag and downloads into one fixed cache
 * file while a shared progress dialog shows progress. A size mismatch or a download error opens a
 * retry dialog that calls update again.
 */
package com.mibedor.bellepos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.FileCacheUtil;
import com.mibedor.base.util.FileHelper;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.http.DownloadListener;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadTSApp {

	private String TAG = DownloadTSApp.class.getSimpleName();
	private Context context;
	/**
	 * Fixed application identifier sent with both kinds of version-check request.
	 */
	private final String appNo = "mobile_pos_sports";
	/**
	 * Set from the server reply in handleSuccess, then rewritten in place by update and the
	 * download methods, so a retry from the failure dialog reuses the already adjusted URL.
	 */
	private String downloadUrl;

	/**
	 * Every download writes to this single path, which is fixed when the object is built.
	 */
	private String filePath = FileCacheUtil.getFileCacheDir() + File.separator + "TopPos.apk";

	/**
	 * Shared by both download paths; a new download dismisses any earlier dialog before replacing
	 * it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created without a Looper argument, so it posts to the thread that built this object;
	 * handleSuccess uses it to show the update dialog there.
	 */
	private Handler handler = new Handler();

	/**
	 * Only an Activity is accepted, because the dialogs and the installer intent below are all
	 * started from this context; any other Context fails here with a RuntimeException.
	 */
	public DownloadTSApp(Context context1) {
		if (context1 instanceof Activity) {
			context = context1;
		} else {
			throw new RuntimeException("context must is instanceof Activity");
		}
		// Field initializers run before this body, so this stored flag replaces the false default
		// of isHttps; it is read only once, so a later preference change needs a new instance.
		isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
	}

	// https
	private boolean isHttps = false;
	/**
	 * 检查更新
	 *
	 * @param url
	 */
	public void checkUpdate(String url) {
		// Both branches send the same appNo and fixed currentVer, and both pass the JSON reply on
		// to handleSuccess.
		if (isHttps){
			checkUpdateHttps(url);
		}else {
			checkUpdateHttp(url);
		}
	}

	/**
	 * 检查更新http
	 * @param url
	 */
	private void checkUpdateHttp(String url) {
		RequestParams params = new RequestParams();
		params.put("appNo", appNo);
		params.put("currentVer", "0.1.0");
		// The reply reaches checkHandler, whose success(JSONObject) forwards to handleSuccess.
		AsyncHttpUtil.post(url, params, checkHandler);
	}

	/**
	 * 检查更新https
	 * @param url
	 */
	public void checkUpdateHttps(String url) {
		Map<String, String> params = new HashMap<>();
		params.put("appNo", appNo);
		params.put("currentVer", "0.1.0");
		// checkListener receives the reply; its fail callback does nothing, so a failed check
		// shows no message.
		HttpEngine.getInstance(context).checkVersion(params, checkListener);
	}

	//http请求的callback
	private HttpListener<JSONObject> checkListener = new HttpListener<JSONObject>() {
		@Override
		public void success(JSONObject response) {
            handleSuccess(response);
		}

		@Override
		public void fail(String msg) {

		}
	};

	//网络请求的callback
	private AsyncHttpUtil.JsonHttpHandler checkHandler = new AsyncHttpUtil.JsonHttpHandler() {
		// Only the JSONObject overload acts; array replies, start, finish and failures are
		// ignored.
		@Override
		public void success(JSONArray json) {
		}

		@Override
		public void success(JSONObject response) {
			handleSuccess(response);
		}

		@Override
		public void start() {
		}

		@Override
		public void finish() {
		}

		@Override
		public void fail(Throwable throwable) {
		}
	};

	/**
	 * Shows the update dialog only when the reply holds a data object whose isUpgrade is 1 and
	 * whose upadteURL is non-empty. optInt returns 0 for a missing key, so an absent flag means no
	 * update. For example, data with isUpgrade 1, a non-empty upadteURL and latestVersion "2.1"
	 * stores the URL and shows a dialog titled 发现新版本2.1.
	 */
	private void handleSuccess(JSONObject response){
		if (response != null) {
			// 弹出对话
			Log.i(TAG, response.toString());
			JSONObject jsonObject = response.optJSONObject("data");
			if (jsonObject != null) {
				int isUpgrade = jsonObject.optInt("isUpgrade");
				if (isUpgrade == 1) {
					// 需要更新
					downloadUrl = jsonObject.optString("upadteURL");
					final String newVersion = jsonObject.optString("latestVersion");
					final String description = jsonObject.optString("versionDesc");
					if (!TextUtils.isEmpty(downloadUrl)) {
						// Posting runs the dialog on the thread that built this object instead of
						// inside the network callback.
						handler.post(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(newVersion, description);
							}
						});
					}

				}
			}
		}
	}

	/**
	 * 更新提示dilog
	 *
	 * @param newVersion
     * @param description
     */
	private void showUpdateDialog(String newVersion, String description) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本"+ newVersion);
		// Not cancelable, so only the two buttons can close it.
		builder.setCancelable(false);
		StringBuffer msg = new StringBuffer("请更新程序.");
		if(!TextUtils.isEmpty(description)){
			// Turns each two-character sequence of a backslash followed by n in the server text
			// into a real line break.
			msg.append("\n" + description.replace("\\n", "\n"));
		}
		builder.setMessage(msg);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				// 下载应用

				update();
				// Records the click for analytics after the download has started.
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		// The exit button only records the click; the dialog closes and no download starts.
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.create().show();
	}

	private void update() {
		if(isHttps) {
			if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith("http://")) {
				downloadUrl = downloadUrl.replace("http://", "https://");
			}
			updateHttps();
		}else {
			if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith("https://")) {
				downloadUrl = downloadUrl.replace("https://", "http://");
			}
			updateHttp();
		}
	}

	/**
	 * 下载更新
	 */
	private void updateHttp() {
		// Without a cache directory nothing is downloaded and only a toast is shown.
		if(!TextUtils.isEmpty(FileCacheUtil.getFileCacheDir())) {
			// Dismissing the old dialog first keeps an earlier progress dialog from staying on
			// screen when a retry starts.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(context.getString(R.string.ApkDownloadIng));//"正在下载更新"
			progressDialog.setCancelable(false);
			// Placeholder range until onProgress supplies the real byte total; the empty number
			// format hides the counts until then.
			progressDialog.setMax(100);
			progressDialog.setProgress(1);
			progressDialog.setProgressNumberFormat("");
			progressDialog.show();

			// The target file exists before the request starts writing into it.
			FileHelper.createFile(filePath);

			// Replaces every "https" in the URL with "http", so the stored URL stays plain HTTP
			// for later retries.
			if(!TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith("https")){
				downloadUrl = downloadUrl.replace("https", "http");
			}

			AsyncHttpUtil.get(downloadUrl, null, new FileAsyncHttpResponseHandler(new File(filePath)) {

				// Last total byte count reported by onProgress; it stays 0 if no progress arrived,
				// and then any non-empty file counts as a failed download.
				private int mTotalSize = 0;

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					try {
						long fileLength = file.length();
						// A file whose length differs from the reported total is treated as a
						// broken download, and the retry dialog is offered instead of the
						// installer.
						if (mTotalSize != fileLength) {
							showUpdateFailDialog();
							ToastUtil.toasts(context, context.getString(R.string.ApkDownloadFailAgain));//"apk下载失败,请重新下载"
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 跳转到安装程序安装新的apk
					Toast.makeText(context, context.getString(R.string.DownloadComplete), Toast.LENGTH_SHORT).show();;
					// ACTION_VIEW with the APK MIME type on a file Uri hands the downloaded
					// package to the system installer.
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					context.startActivity(intent);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
					showUpdateFailDialog();
					Toast.makeText(context, context.getString(R.string.DownloadFail)+":" + throwable.getMessage(), Toast.LENGTH_SHORT).show();; //"下载失败"
				}

				@Override
				public void onFinish() {

					// Runs after both success and failure, so the progress dialog closes on either
					// outcome.
					progressDialog.dismiss();
				}

				@Override
				public void onProgress(int int1, int int2) {
					// Kept for the size check in onSuccess.
					mTotalSize = int2;
					progressDialog.setMax(int2);
					progressDialog.setProgress(int1);
					// The first division is integer division, so bytes are cut down to whole
					// kilobytes before conversion to megabytes; for example, 5,000,000 bytes gives
					// 4882 KB and then 4.77M.
					double allsize = int2 / 1024 / 1024.0;
					double size = int1 / 1024 / 1024.0;
					progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM", size, allsize));
				}

			});
		}else{
			Toast.makeText(context, context.getString(R.string.NoSDNotUpload), Toast.LENGTH_SHORT).show();
		}

	}

	private Handler myHandler = new Handler(Looper.getMainLooper());

	/**
	 * 下载更新
	 */
	private void updateHttps() {
		// Same flow as updateHttp, but it goes through HttpEngine and forces the scheme to https.
		if(!TextUtils.isEmpty(FileCacheUtil.getFileCacheDir())) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(context.getString(R.string.ApkDownloadIng));//"正在下载更新"
			progressDialog.setCancelable(false);
			progressDialog.setMax(100);
			progressDialog.setProgress(1);
			progressDialog.setProgressNumberFormat("");
			progressDialog.show();
			FileHelper.createFile(filePath);


			if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith("http://")) {
				downloadUrl = downloadUrl.replace("http://", "https://");
			}


			HttpEngine.getInstance(context).downloadProgress(downloadUrl, filePath, new DownloadListener() {
				// Holds the last total reported by onDownloadProgress, for the length check in
				// onDownloadSuccess.
				private long mTotalSize = 0;

				@Override
				public void onDownloadFail(final String errorMessage) {
					// This listener has no finish callback, so each outcome closes the progress
					// dialog itself.
					if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
					showUpdateFailDialog();
					Toast.makeText(context, context.getString(R.string.DownloadFail)+":" + errorMessage, Toast.LENGTH_SHORT).show();; //"下载失败"

				}

				@Override
				public void onDownloadSuccess(String filePath) {
					if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
					File file = new File(filePath);
					try {
						long fileLength = file.length();
						if (mTotalSize != fileLength) {
							showUpdateFailDialog();
							ToastUtil.toasts(context, context.getString(R.string.ApkDownloadFailAgain));//"apk下载失败,请重新下载"
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 跳转到安装程序安装新的apk
					Toast.makeText(context, context.getString(R.string.DownloadComplete), Toast.LENGTH_SHORT).show();;
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					context.startActivity(intent);
				}

				@Override
				public void onDownloadProgress(long current, long total) {
					mTotalSize = total;
					// The dialog takes int values, so the long byte counts are cast down here.
					progressDialog.setMax((int) total);
					progressDialog.setProgress((int) current);
					// Same kilobyte truncation as in updateHttp, done in long arithmetic.
					double allsize = total / 1024L / 1024.0;
					double size = current / 1024L / 1024.0;
					progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM", size, allsize));
				}
			});

		}else{
			Toast.makeText(context, context.getString(R.string.NoSDNotUpload), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Offers a retry that runs update again, which reapplies the scheme rule and rebuilds the
	 * progress dialog; cancel only records the click.
	 */
	private void showUpdateFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.ApkDownloadFail));//"下载失败"
		builder.setCancelable(false);
		StringBuffer msg = new StringBuffer(context.getString(R.string.CheckNetwork));//"网络中断，请稍后重新检查更新."
		builder.setMessage(msg);
		builder.setPositiveButton(context.getString(R.string.AgainDownload), new DialogInterface.OnClickListener() {//"重新下载"

			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				// 下载应用

				update();
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.setNegativeButton(context.getString(R.string.cancle), new DialogInterface.OnClickListener() {//"取消"
			@Override
			@SensorsDataInstrumented
			public void onClick(DialogInterface dialog, int which) {
				SensorsDataAutoTrackHelper.trackDialog(dialog, which);
			}
		});
		builder.create().show();
	}

}
