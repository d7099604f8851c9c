/*
 * Checks a caller-given URL for a newer app version using the loopj-based AsyncHttpUtil, and runs
 * the same mandatory upgrade flow as the HttpEngine variant. checkUpdate posts the app number and
 * cleaned version, and checkHandler reads the JSON reply. Depending on the reply, it shows the
 * upgrade dialog, a clock-mismatch dialog, or moves on to CheckDBUpdateUtil. update() streams the
 * APK into the cache file with a FileAsyncHttpResponseHandler, checks its size against the last
 * reported total and opens the installer. A failed check goes to SyncManager.SyncInBack instead.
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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.FileCacheUtil;
import com.mibedor.base.util.FileHelper;
import com.mibedor.base.util.SystemUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.MyApplication;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.LoginActivity;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.util.sync.SyncManager;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 版本更新接口
 *
 */
public class CheckUpdateUtil {
    private final String TAG = CheckUpdateUtil.class.getSimpleName();
    private final String appNo = "mobile_pos";
    /**
     * 下载进度条
     */
    private ProgressDialog progressDialog;
    private String downloadUrl;
    private String filePath = FileCacheUtil.getFileCacheDir() + File.separator + "temp_bellepos.apk";
    /**
     * Static flag shared by all instances, set when the server reports an upgrade and before the
     * user makes any choice.
     */
    public static boolean IsUpdateing = false;
    private Context context;
    private boolean mIsStartSync;
    /**
     * Bound to the looper of the constructing thread. Only the upgrade dialog is posted through
     * it.
     */
    private Handler handler = new Handler();

    /**
     * The reply is expected as a JSON object. The array, start and finish callbacks do nothing.
     */
    private AsyncHttpUtil.JsonHttpHandler checkHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void success(JSONObject response) {
            Log.i(TAG, response.toString());
            // Without a data object, the flow skips to the database check at the end.
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                int isUpgrade = data.optInt("isUpgrade");
                if (isUpgrade == 1) {
                    //需要更新
                    IsUpdateing = true;
                    // The key is read exactly as spelled. If it is missing, the URL is empty and
                    // the upgrade dialog is skipped in favor of the database check.
                    downloadUrl = data.optString("upadteURL");
                    final String newVersion = data.optString("latestVersion");
                    final String description = data.optString("versionDesc");
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        // The dialog is posted through the handler so it is built on that
                        // handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(newVersion, description);
                            }
                        });
                    } else {
                        // 更新数据库
                        new CheckDBUpdateUtil(context).checkUpdate(UrlConstants.getUrl(context, "mobile_pos/checkVersion"), mIsStartSync);
                    }
                } else {
                    // On the no-upgrade path, a time-mismatch dialog may appear. The database
                    // check after this block runs either way without waiting for the user.
                    if (data.has("currentTime")) {
                        if (DateUtil.checkDateTime(data.optLong("currentTime"), System
                                .currentTimeMillis())) {
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
                            mBuilder.setTitle("提示");
                            mBuilder.setMessage("本地时间和服务器时间有差别\n本地时间：\n" + DateUtil.date(System.currentTimeMillis
                                    ()) + "\n服务器时间：\n" + DateUtil.date(data.optLong("currentTime")) + "\n点击设置按钮跳转到修改时间界面");
                            mBuilder.setCancelable(false);
                            mBuilder.setPositiveButton("设置", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    context.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                                }
                            });
                            mBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.putExtra("is_logout", true);
                                    intent.setClass(context, LoginActivity.class);
                                    context.startActivity(intent);
                                    MyApplication.getInstance().quitApp();
                                }
                            });
                            mBuilder.create();
                            mBuilder.show();
                        }
                    }
                    //不需要更新
                    new CheckDBUpdateUtil(context).checkUpdate(UrlConstants.getUrl(context, "mobile_pos/checkVersion"), mIsStartSync);
                }
            } else {
                // 更新数据库
                new CheckDBUpdateUtil(context).checkUpdate(UrlConstants.getUrl(context, "mobile_pos/checkVersion"), mIsStartSync);
            }
        }

        // A top-level JSON array reply is ignored, so neither the upgrade nor the database check
        // follows.
        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void fail(Throwable error) {
            // A failed check goes straight to SyncInBack, with no upgrade or database check.
            SyncManager.getInstance(context).SyncInBack();
        }
    };

    /**
     * context 必须是 Activity
     */
    public CheckUpdateUtil(Context context) {
        // Dialogs need an Activity window, so any other Context is rejected here.
        if (context instanceof Activity) {
            this.context = context;
        } else {
            throw new RuntimeException("context must is instanceof Activity");
        }
    }

    @SuppressWarnings("deprecation")
    public void checkUpdate(String url, boolean isStartSync) {
        // Saved for the asynchronous handler, which passes it to CheckDBUpdateUtil.
        mIsStartSync = isStartSync;
        String version = SystemUtils.getVersionName(context);
        RequestParams params = new RequestParams();
        params.put("appNo", appNo);
        // Removes the literal "build", turning "3.0.1build" into "3.0.1" before it is posted as
        // currentVer.
        if (!TextUtils.isEmpty(version) && version.contains("build")) {
            version = version.replace("build", "");
        }
        params.put("currentVer", version);
        // The URL comes from the caller. Only the later database check builds its URL from
        // UrlConstants.
        AsyncHttpUtil.post(url, params, checkHandler);
    }

    /**
     * 跟新下载dialog
     */
    private void showUpdateDialog(String newVersion, String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.DiscoveryOfNewVersions) + newVersion);
        builder.setCancelable(false);
        StringBuffer msg = new StringBuffer(context.getString(R.string.PleaseUpdateApp));
        if (!TextUtils.isEmpty(description)) {
            // Converts literal backslash-n pairs from the server text into line breaks.
            msg.append("\n" + description.replace("\\n", "\n"));
        }
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.Download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                update();
            }
        });

        // The negative button quits the app, and the dialog is not cancelable, so the user must
        // download or leave.
        builder.setNegativeButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.getInstance().quitApp();
            }
        });
        builder.create().show();
    }

    /**
     * 缓存目录不可用时进行提示,否则下载apk,校验文件大小后启动安装程序并退出程序
     */
    private void update() {
        // Without a cache directory, the download is refused with a toast.
        if (!TextUtils.isEmpty(FileCacheUtil.getFileCacheDir())) {
            // On a retry, any old progress dialog is closed before a fresh one is created.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(context.getString(R.string.ApkDownloadIng));
            progressDialog.setCancelable(false);
            // The placeholder values last until onProgress supplies the real byte totals.
            progressDialog.setMax(100);
            progressDialog.setProgress(1);
            progressDialog.setProgressNumberFormat("");
            progressDialog.show();

            // 下载文件
            FileHelper.createFile(filePath);
            if (!TextUtils.isEmpty(downloadUrl)
                    && downloadUrl.startsWith("http://")) {
                downloadUrl = downloadUrl.replace("http://", "https://");
            }
            // The response handler writes the body into the file at filePath.
            AsyncHttpUtil.get(downloadUrl, null, new FileAsyncHttpResponseHandler(new File(filePath)) {

                // Last total reported by onProgress, and 0 if none arrived. It is used as the
                // expected length of the finished file.
                private int mTotalSize = 0;

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    try {
                        // A size mismatch is treated as a failed download. For example, a reported
                        // total of 4,000,000 against 3,900,000 bytes on disk shows the retry
                        // dialog.
                        if (mTotalSize != file.length()) {
                            showUpdateFailDialog();
                            ToastUtil.toasts(context, context.getString(R.string.ApkDownloadFailAgain));
                            return;
                        }
                    } catch (Exception e) {
                        // An exception during the check is only printed, and installation
                        // proceeds.
                        e.printStackTrace();
                    }
                    Toast.makeText(context,
                            context.getString(R.string.DownloadComplete), Toast.LENGTH_SHORT)
                            .show();
                    Intent intent = new Intent();
                    // 执行动作
                    intent.setAction(Intent.ACTION_VIEW);
                    // 执行的数据类型
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    // Opens the installer for the downloaded APK and then quits so the app can be
                    // replaced.
                    context.startActivity(intent);
                    MyApplication.getInstance().quitApp();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, File file) {
                    showUpdateFailDialog();
                    // String.valueOf keeps the toast text valid when the throwable has no message,
                    // showing "null".
                    Toast.makeText(context,
                            context.getString(R.string.DownloadFail) + ":" + String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void onFinish() {
                    // The progress dialog is closed here when the request ends, on both success
                    // and failure.
                    progressDialog.dismiss();
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    // Each progress call overwrites the expected total and rescales the bar to the
                    // byte count.
                    mTotalSize = totalSize;
                    progressDialog.setMax(totalSize);
                    progressDialog.setProgress(bytesWritten);
                    // Whole-number division first drops the leftover bytes. For example, 3,146,000
                    // bytes gives 3072 KB, then 3072 / 1024.0 = 3.00M.
                    double all = totalSize / 1024 / 1024.0;
                    double percent = bytesWritten / 1024 / 1024.0;
                    progressDialog.setProgressNumberFormat(String.format(
                            "%.2fM/%.2fM", percent,
                            all));

                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.NoSDNotUpload),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下载失败dialog
     */
    private void showUpdateFailDialog() {
        // The retry button calls update() again with the same URL and path, and the other button
        // quits the app.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.ApkDownloadFail));
        builder.setCancelable(false);
        StringBuffer msg = new StringBuffer(context.getString(R.string.CheckNetwork));
        builder.setMessage(msg);
        builder.setPositiveButton(context.getString(R.string.AgainDownload), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                update();
            }
        });
        builder.setNegativeButton(context.getString(R.string.QuitApp), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.getInstance().quitApp();
            }
        });
        builder.create().show();

    }
}
