/*
 * Checks a server for a newer goods database and, if one exists, walks the user through
 * downloading it and then quitting the app. checkUpdate reads the current version from the local
 * version table and sends it through HttpEngine; checkHandler then either falls back to startSync
 * or shows a prompt the user cannot dismiss. The download reports to MyDownloadListener, which
 * checks the file size, unzips a zip on a worker thread, and ends in a dialog that quits the app.
 * The static isupdateing flag is set by update and cleared on each download outcome, so a second
 * check or download cannot start while one is running.
 */
package com.mibedor.bellepos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.FileCacheUtil;
import com.mibedor.base.util.FileHelper;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.MyApplication;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.WelcomeActivity;
import com.mibedor.bellepos.bean.maindata.GoodDBVersionBean;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.http.DownloadListener;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.synchttps.SyncHttpsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class CheckDBUpdateHttpsUtil {
    private String TAG = CheckDBUpdateHttpsUtil.class.getSimpleName();
    /**
     * Default product key sent to the server; checkUpdate may overwrite it from the organ type,
     * and the new value stays for later calls on this instance.
     */
    private String appNo = "mobile_pos_db";
    private Context context;
    private String newversion;
    private String oldVersion;
    private ProgressDialog progressDialog;
    private String downloadUrl;
    /**
     * Download target. When the server URL ends in zip, checkHandler switches it to a zip path in
     * the same folder.
     */
    private String filePath = MyApplication.MAIN_DB_PATH + File.separator + "temp_bellepos.db";
    /**
     * Static, so one running update blocks checks and downloads from every instance.
     */
    public static boolean isupdateing = false;
    private boolean mIsStartSync;
    /**
     * A Handler made with no arguments binds to the looper of the thread that builds this object,
     * so posted dialog work runs there.
     */
    private Handler handler = new Handler();
    private ProgressDialog copyFileprogressDialog;

    private Dao<GoodDBVersionBean, Integer> versionDao;

    /**
     * An Activity is required because the AlertDialog and ProgressDialog shown later need a
     * window. Any other Context fails at construction, before the DAO is fetched.
     */
    public CheckDBUpdateHttpsUtil(Context context) {
        if (context instanceof Activity) {
            this.context = context;
        } else {
            throw new RuntimeException("context must is instanceof Activity");
        }
        versionDao = DbMainManager.getInstance(context).getDao(GoodDBVersionBean.class);
    }

    /**
     * Does nothing while an update is running. With no version row stored, it skips the server
     * check and goes straight to the optional sync.
     */
    public void checkUpdate(String url, boolean isStartSync) {
        if (isupdateing) {
            return;
        }
        mIsStartSync = isStartSync;
        GoodDBVersionBean goodDBVersionBean = null;
        try {
            goodDBVersionBean = versionDao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (goodDBVersionBean != null) {
            // Only two organ type codes change the key; any other value, including the empty
            // default, keeps the current appNo.
            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            if (organTypeNo.equals("U010102")) {
                appNo = "mobile_pos_sport_db";
            } else if (organTypeNo.equals("U010105")) {
                appNo = "moblie_pos_business_db";
            }
            Logger.d(TAG, "CheckDBUpdateUtil::" + goodDBVersionBean.getVersion());
            oldVersion = goodDBVersionBean.getVersion();
            HashMap<String, String> urlParamMap = new HashMap<>();
            urlParamMap.put("appNo", appNo);
            urlParamMap.put("currentVer", goodDBVersionBean.getVersion());
            HttpEngine.getInstance(context).checkVersion(urlParamMap, checkHandler);
        } else {
            startSync();
        }

    }

    /**
     * The background sync runs only when the caller asked for it in checkUpdate. Every path that
     * ends without an upgrade comes here.
     */
    private void startSync() {
        if(mIsStartSync){
            SyncHttpsManager.getInstance(context).SyncInBack();
        }
    }

    /**
     * Handles the version-check reply. Only data.isUpgrade == 1 starts the download flow; a
     * missing data object, any other value, or a failed request leads to startSync.
     */
    private HttpListener<JSONObject> checkHandler = new HttpListener<JSONObject>() {

        @Override
        public void success(JSONObject response) {
            Log.i(TAG, response.toString());
            JSONObject jsonObject = response.optJSONObject("data");
            if (jsonObject != null) {
                int isUpgrade = jsonObject.optInt("isUpgrade");
                if (isUpgrade == 1) {//需要更新
                    CheckUpdateHttpsUtil.IsUpdateing = true;
                    downloadUrl = jsonObject.optString("upadteURL");
                    final String newVersion = jsonObject.optString("latestVersion");
                    final String description = jsonObject.optString("versionDesc");
                    newversion = newVersion;
                    PreferenceUtils.getPrefString(context, "server_ip", "retail.shop.example/mpos");
                    String ext = FileHelper.getExt(downloadUrl);
                    // The extension decides the file path here and, after download, whether
                    // onDownloadSuccess unzips.
                    if (ext.equals("zip")) {
                        filePath = MyApplication.MAIN_DB_PATH + File.separator + "BellePosMain.zip";
                    }
                    // With an empty URL, neither the dialog nor the sync runs. The dialog is
                    // posted through handler so it is built on the handler's thread.
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(newVersion, description);
                            }
                        });
                    }
                } else {
                    startSync();
                }
            } else {
                startSync();
            }
        }

        @Override
        public void fail(String description) {
            startSync();
        }
    };

    /**
     * The dialog cannot be cancelled, so the user must either download or quit the app.
     */
    private void showUpdateDialog(String newVersion, final String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A stored version of "0.0.0" is treated as having no database yet, so the dialog asks for
        // a first download instead of an update and does not show the server description.
        if (oldVersion.equals("0.0.0")) {
            builder.setTitle(context.getString(R.string.DownloadDb));
            StringBuffer buffer = new StringBuffer(context.getString(R.string.DownloadDbHint));
            buffer.append("\n" + context.getString(R.string.DownloadCompleteQuitApp));
            builder.setMessage(buffer);
        } else {
            builder.setTitle(context.getString(R.string.DiscoveryOfNewDb) + newVersion);
            StringBuffer buffer = new StringBuffer(context.getString(R.string.PleaseUpdateDb));
            if (!TextUtils.isEmpty(description)) {
                // Turns the two-character sequence backslash-n in the server text into real line
                // breaks.
                buffer.append("\n" + description.replace("\\n", "\n"));
            }
            buffer.append("\n" + context.getString(R.string.DownloadCompleteQuitApp));
            builder.setMessage(buffer);
        }
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.Download), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                // Guards against a second tap starting a parallel download.
                if (!isupdateing) {
                    update();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            }
        });
        builder.setNegativeButton(context.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                MyApplication.getInstance().quitApp();
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            }
        });
        builder.create().show();
    }

    /**
     * 更新
     */
    private void update() {
        // Proceeds only when FileCacheUtil reports a cache directory; otherwise it shows a toast
        // and leaves isupdateing false.
        if (!TextUtils.isEmpty(FileCacheUtil.getFileCacheDir())) {
            isupdateing = true;
            // A retry from showUpdateFailDialog comes back here, so any earlier bar is closed
            // first and only one is ever shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(context);
            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(context.getString(R.string.DbDownloadIng2));
            progressDialog.setCancelable(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(1);
            // Hides the number text until the first progress callback fills it in with megabytes.
            progressDialog.setProgressNumberFormat("");
            progressDialog.show();
            FileHelper.createFile(filePath);
            // Only a leading plain-http scheme is upgraded; other schemes pass through unchanged.
            if (!TextUtils.isEmpty(downloadUrl) && downloadUrl.startsWith("http://")) {
                downloadUrl = downloadUrl.replace("http://", "https://");
            }
            downloadNormal();
        } else {
            Toast.makeText(context, context.getString(R.string.NoSDNotUploadDb), Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadNormal() {
        HttpEngine.getInstance(context).downloadProgress(downloadUrl, filePath, new MyDownloadListener());
    }

    private void downloadContinued() {
        DownLoaderMangerHttps downLoaderMangerHttps = DownLoaderMangerHttps.getInstance(context);
        downLoaderMangerHttps.addTask(downloadUrl);
        downLoaderMangerHttps.start(downloadUrl, filePath, new MyDownloadListener());
    }

    /**
     * mTotalSize holds the total from the last progress callback and stays 0 if none arrived, so a
     * size check after that fails unless the file is empty.
     */
    class MyDownloadListener implements DownloadListener {
        private long mTotalSize;

        @Override
        public void onDownloadFail(String description) {
            Toast.makeText(context, context.getString(R.string.DownloadFail) + ":" + description, Toast.LENGTH_SHORT).show();
            showUpdateFailDialog(false);
            isupdateing = false;
        }

        @Override
        public void onDownloadSuccess(final String path) {
            Toast.makeText(context, context.getString(R.string.DownloadComplete), Toast.LENGTH_SHORT).show();
            PreferenceUtils.setPrefBoolean(context.getApplicationContext(), "is_need_rename_db_file", true);
            // Swaps the download bar for a spinner that stays up during the size check and the
            // unzip.
            progressDialog.dismiss();
            showProgress();
            final File file = new File(path);
            long fileSize = file.length();
            // A file whose length differs from the reported total counts as a failed download.
            // isupdateing is cleared so the retry button can call update again.
            if (mTotalSize != fileSize) {
                showUpdateFailDialog(true);
                copyFileprogressDialog.dismiss();
                isupdateing = false;
                ToastUtil.toasts(context, context.getString(R.string.DbDownloadFailAgain));
                return;
            }
            PreferenceUtils.getPrefString(context, "server_ip", "retail.shop.example/mpos");
            final String ext = FileHelper.getExt(file.getAbsolutePath());
            // Unzipping runs on a worker thread. Every UI step after it goes back through handler.
            ThreadUtils.getInstance().excute(new Runnable() {
                @Override
                public void run() {
                    if (ext.equals("zip")) {
                        try {
                            // Extracts the first entry into temp_bellepos.db under
                            // WelcomeActivity's path and deletes the zip only when extraction
                            // succeeds.
                            unzipSingleFileHereWithFileName(file.getAbsolutePath(), WelcomeActivity.MAIN_DB_PATH + File.separator + "temp_bellepos.db", true);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showUpdateFailDialog(true);
                                    copyFileprogressDialog.dismiss();
                                    isupdateing = false;
                                    ToastUtil.toasts(context, context.getString(R.string.DbDownloadFailAgain));
                                }
                            });
                            return;
                        }
                    }
                    // A file that is not a zip is used as downloaded, since it was written
                    // straight to the temp database path.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            copyFileprogressDialog.dismiss();
                            showcopysuccessDialog();
                            isupdateing = false;
                        }
                    });
                }
            });
        }


        @Override
        public void onDownloadProgress(long progress, long total) {
            Log.i(TAG, "progress=" + progress + " total=" + total);
            mTotalSize = total;
            // The int casts assume the total fits in an int; the dialog max is set to the real
            // byte count, not 100.
            progressDialog.setMax((int) total);
            progressDialog.setProgress((int) progress);
            // Integer division runs first, then a double divide. For example, 5,767,168 bytes
            // gives 5632, then 5.50, shown as "x.xxM/5.50M".
            double all = total / 1024 / 1024.0;
            double percent = progress / 1024 / 1024.0;
            progressDialog.setProgressNumberFormat(String.format("%.2fM/%.2fM", percent, all));
        }

    }

    /**
     * isNeedDeleted is true only for a size mismatch or an unzip failure. It then passes the URL
     * and path to the reset method on DownLoaderMangerHttps before the retry calls update again.
     */
    private void showUpdateFailDialog(final boolean isNeedDeleted) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.DbDownloadFail));
        builder.setCancelable(false);
        StringBuffer buffer = new StringBuffer(context.getString(R.string.CheckNetwork));
        builder.setMessage(buffer);
        builder.setPositiveButton(context.getString(R.string.AgainDownload), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                if (isNeedDeleted) {
                    DownLoaderMangerHttps.getInstance(context).reset(downloadUrl, filePath);
                }
                update();
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            }
        });

        builder.setNegativeButton(context.getString(R.string.QuitApp), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                MyApplication.getInstance().quitApp();
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            }
        });
        builder.create().show();
    }

    /**
     * Final step: the user can only confirm, which sets the rename flag again and quits, so the
     * new file is used on the next launch.
     */
    private void showcopysuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.DbDownloadComplete));
        builder.setCancelable(false);
        StringBuffer buffer = new StringBuffer(context.getString(R.string.AgainOpenApp));
        builder.setMessage(buffer);

        builder.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                PreferenceUtils.setPrefBoolean(context.getApplicationContext(), "is_need_rename_db_file", true);
                MyApplication.getInstance().quitApp();
                SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
            }
        });
        builder.create().show();
    }

    /**
     * A spinner, not a bar, because unzip progress is not measured.
     */
    private void showProgress() {
        copyFileprogressDialog = new ProgressDialog(context);
        copyFileprogressDialog.setMessage(context.getString(R.string.DbDownloadIng));
        copyFileprogressDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        copyFileprogressDialog.setCancelable(false);
        copyFileprogressDialog.show();
    }


    /**
     * 将压缩包中的第一个文件解压到指定路径
     *
     * @param zipPath   压缩包路径
     * @param unZipPath 解压后的文件路径
     * @param isDelete  解压后是否删除压缩包
     * @throws IOException
     */
    public static void unzipSingleFileHereWithFileName(String zipPath,
                                                       String unZipPath, boolean isDelete) throws IOException {
        // Only the first entry is read. If it is a directory, no output file is written, and an
        // empty zip makes getNextEntry return null, which the catch turns into an IOException.
        File zipFile = new File(zipPath);
        File unzipFile = new File(unZipPath);

        // Creates missing parent folders so the FileOutputStream can open.
        if (!unzipFile.getParentFile().exists()) {
            unzipFile.getParentFile().mkdirs();
        }
        // Removes an old target first, so a directory entry or a failure leaves no stale file.
        if (unzipFile.exists()) {
            unzipFile.delete();
        }
        ZipInputStream zipInStream = null;
        FileOutputStream unzipOutStream = null;
        try {
            zipInStream = new ZipInputStream(new FileInputStream(zipFile));
            // Reads in 4096-byte chunks until read returns -1, at the end of this entry.
            ZipEntry zipEntry = zipInStream.getNextEntry();
            if (!zipEntry.isDirectory()) {
                unzipOutStream = new FileOutputStream(unzipFile);

                int len = 0;
                byte[] buf = new byte[4096];
                while ((len = zipInStream.read(buf)) != -1) {
                    unzipOutStream.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            // 解压失败时抛出异常
            throw new IOException(e);
        } finally {
            if (unzipOutStream != null) {
                unzipOutStream.close();
            }
            if (zipInStream != null) {
                zipInStream.close();
            }
        }
        // The zip is deleted only after a clean extraction; a thrown exception skips this.
        if (isDelete) {
            if (zipFile.exists())
                zipFile.delete();
        }
    }

    /**
     * Removes backslash, colon, slash, star, question mark, angle brackets, pipe and dot. For
     * example, "a/b:c.txt" becomes "abctxt".
     */
    public static String ReplaceBadCharFileName(String filename) {
        // Each pass removes every occurrence, so passes after the first change nothing. An empty
        // name skips the loop and is returned empty.
        for (int i = 0; i < filename.length(); i++) {
            filename = filename.replace("\\", "");
            filename = filename.replace(":", "");
            filename = filename.replace("/", "");
            filename = filename.replace("*", "");
            filename = filename.replace("?", "");
            filename = filename.replace("<", "");
            filename = filename.replace(">", "");
            filename = filename.replace("|", "");
            filename = filename.replace(".", "");
            filename = filename.replace("http://", "");
        }
        return filename;
    }
}
