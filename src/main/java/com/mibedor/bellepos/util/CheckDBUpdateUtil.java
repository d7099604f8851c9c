/*
 * Checks a server for a newer product database and, if the user accepts, downloads, unzips and
 * installs it before the app must be restarted. checkUpdate reads the local version row and posts
 * it; checkHandler either opens showUpdateDialog or falls back to startSync. The download button
 * calls update, whose file handler tracks progress, checks the size, unzips on a worker thread and
 * posts result dialogs back through handler. The static isupdateing flag is shared by every
 * instance and blocks a second check or download while one is running.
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
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.util.AsyncHttpUtil;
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
import com.mibedor.bellepos.util.sync.SyncManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be built and used on the UI thread of an Activity, because handler and every dialog depend
 * on that thread and window.
 */
public class CheckDBUpdateUtil {

    private Context context;
    private String TAG = CheckDBUpdateUtil.class.getSimpleName();
    /**
     * Set by each checkUpdate call; it decides whether the paths that end without a download start
     * a background sync.
     */
    private boolean mIsStartSync;

    /**
     * Dialogs built from this context need an Activity window, so any other Context is rejected at
     * once.
     */
    public CheckDBUpdateUtil(Context context) {
        if (!(context instanceof Activity)) {
            throw new RuntimeException("context must is instanceof Activity");
        }
        this.context = context;
        versionDao = DbMainManager.getInstance(context).getDao(GoodDBVersionBean.class);
    }

    /**
     * Default app id sent to the server; checkUpdate may replace it based on the stored
     * organTypeNo and keeps that value for later calls.
     */
    private String appNo = "mobile_pos_db";

    private AsyncHttpUtil.JsonHttpHandler checkHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void start() {
            
        }

        @Override
        public void success(JSONArray response) {

        }

        // Only a data object with isUpgrade equal to 1 leads to a download prompt; a missing data
        // object or any other value falls through to startSync.
        @Override
        public void success(final JSONObject response) {
            Log.i(TAG, response.toString());
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                int isUpgrade = data.optInt("isUpgrade");
                if (isUpgrade == 1) {
                    CheckUpdateUtil.IsUpdateing = true;
                    // The server's key is read exactly as spelled here, so correcting the spelling
                    // would make downloadUrl empty.
                    downloadUrl = data.optString("upadteURL");
                    final String newVersion = newversion = data.optString("latestVersion");
                    final String description = data.optString("versionDesc");

                    PreferenceUtils.getPrefString(context, "server_ip", "pos-server.example/app");

                    // A zip URL redirects the download to BellePosMain.zip; otherwise the file is
                    // written straight to temp_bellepos.db.
                    if (FileHelper.getExt(downloadUrl).equals("zip")) {
                        filePath = MyApplication.MAIN_DB_PATH + File.separator + "BellePosMain.zip";
                    }

                    // With an empty URL neither the dialog nor a sync runs, so the check ends
                    // silently.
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

        // A failed version request does not block the user; it only falls back to the optional
        // sync.
        @Override
        public void fail(Throwable throwable) {
            
            startSync();
        }

        @Override
        public void finish() {

        }
    };

    /**
     * Holds the local version table; only its first row is read, as the current database version.
     */
    private Dao<GoodDBVersionBean, Integer> versionDao;

    /**
     * Does nothing while a download is in progress; with no local version row, or when the row
     * query fails, it skips the server request and goes straight to startSync.
     */
    public void checkUpdate(String url, boolean isStartSync) {

        if (isupdateing)
            return;

        this.mIsStartSync = isStartSync;

        GoodDBVersionBean versionBean = null;
        try {
            versionBean = versionDao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (versionBean != null) {

            String organTypeNo = PreferenceUtils.getPrefString(context.getApplicationContext(), "organTypeNo", "");
            // Two specific organTypeNo values select different server app ids; any other value
            // keeps the current appNo.
            if (organTypeNo.equals("U010102")) {
                appNo = "mobile_pos_sport_db";
            } else if (organTypeNo.equals("U010105")) {
                appNo = "moblie_pos_business_db";
            }

            Logger.d(TAG , "CheckDBUpdateUtil::" + versionBean.getVersion());
            // Stored for showUpdateDialog, which needs it to pick between first-download and
            // upgrade wording.
            oldVersion = versionBean.getVersion();
            RequestParams params = new RequestParams();
            params.put("appNo", appNo);
            params.put("currentVer", versionBean.getVersion());

            AsyncHttpUtil.post(url, params, checkHandler);
        } else {
            startSync();
        }
    }

    private void startSync() {
        if (mIsStartSync) {
            SyncManager.getInstance(context).SyncInBack();
        }
    }

    private String oldVersion;// 旧版本号

    /**
     * Builds a dialog that cannot be cancelled, so the user must either download or quit the app.
     */
    private void showUpdateDialog(String newVersion, String description) { 
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        // Version 0.0.0 marks a device with no real database yet and gets the first-download text
        // instead of the upgrade text.
        if (oldVersion.equals("0.0.0")) {
            normalDialog.setTitle(context.getString(R.string.DownloadDb));
            StringBuffer sb = new StringBuffer(context.getString(R.string.DownloadDbHint));
            sb.append("\n" + context.getString(R.string.DownloadCompleteQuitApp));
            normalDialog.setMessage(sb);
        } else {
            normalDialog.setTitle(context.getString(R.string.DiscoveryOfNewDb) + newVersion);
            StringBuffer sb = new StringBuffer(context.getString(R.string.PleaseUpdateDb));
            if (!TextUtils.isEmpty(description)) {
                // Turns literal backslash-n pairs from the server into line breaks, so "Fix A\nFix
                // B" shows as two lines.
                sb.append("\n" + description.replace("\\n", "\n"));
            }
            sb.append("\n" + context.getString(R.string.DownloadCompleteQuitApp));
            normalDialog.setMessage(sb);
        }
        normalDialog.setCancelable(false);

        normalDialog.setPositiveButton(context.getString(R.string.Download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (!isupdateing) {
                            update();
                        }
                    }
                });
        // Despite its confirm label, this button quits the app instead of continuing without the
        // update.
        normalDialog.setNegativeButton(context.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        MyApplication.getInstance().quitApp();
                    }
                });
        normalDialog.create().show();
    }

    private String newversion;// 新版本号
    /**
     * Static, so it is shared by every instance; it is set when a download starts and cleared on
     * failure, on finish, or after the unzip result is posted.
     */
    public static boolean isupdateing = false;

    private ProgressDialog progressDialog;

    private String downloadUrl;
    /**
     * Created on the constructing thread, so posted runnables run there, which lets worker results
     * update dialogs safely.
     */
    private Handler handler = new Handler();

    /**
     * Download target; the check handler switches it to the zip path when the URL ends in zip.
     */
    private String filePath = MyApplication.MAIN_DB_PATH + File.separator + "temp_bellepos.db";

    /**
     * Needs a non-empty cache directory from FileCacheUtil; otherwise it only shows a toast and
     * downloads nothing.
     */
    private void update() {
        if (!TextUtils.isEmpty(FileCacheUtil.getFileCacheDir())) {

            isupdateing = true;

            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(context.getString(R.string.DbDownloadIng2));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Creates the target file before the download handler opens it.
            FileHelper.createFile(filePath);

            AsyncHttpUtil.get(downloadUrl, null, new FileAsyncHttpResponseHandler(new File(filePath)) {

                // Last total size reported by onProgress; it stays 0 if no progress callback
                // arrives, so any non-empty file then fails the size check.
                private int mTotalSize = 0;

                @Override
                public void onSuccess(int statusCode, Header[] headers, final File file) {

                    Toast.makeText(context, context.getString(R.string.DownloadComplete),
                            Toast.LENGTH_SHORT).show();

                    // Sets the is_need_rename_db_file preference as soon as the file arrives,
                    // before the size check, so it is set even when that check fails.
                    PreferenceUtils.setPrefBoolean(context.getApplicationContext(), "is_need_rename_db_file", true);
                    progressDialog.dismiss();

                    // The spinner must exist before either branch below dismisses
                    // copyFileprogressDialog.
                    CheckDBUpdateUtil.this.showProgress();

                    long length = file.length();
                    // Compares the bytes on disk with the size the server reported; for example,
                    // 5242880 reported against a 5000000-byte file counts as a failed download.
                    if (mTotalSize != length) {

                        showUpdateFailDialog();
                        copyFileprogressDialog.dismiss();
                        isupdateing = false;
                        ToastUtil.toasts(context, context.getString(R.string.DbDownloadFailAgain));

                    } else {

                        PreferenceUtils.getPrefString(context, "server_ip", "pos-server.example/app");

                        // Unzipping runs on a worker thread; every dialog change is posted back
                        // through handler.
                        ThreadUtils.getInstance().excute(new Runnable() {
                            @Override
                            public void run() {
                                if (FileHelper.getExt(file.getAbsolutePath()).equals("zip")) {
                                    try {

                                        String resZipPath = file.getAbsolutePath();
                                        // The unzipped file always becomes temp_bellepos.db, and
                                        // the zip is deleted after a successful unzip.
                                        String desTargetPath = WelcomeActivity.MAIN_DB_PATH + File.separator + "temp_bellepos.db";

                                        unzipSingleFileHereWithFileName(resZipPath, desTargetPath, true);

                                    } catch (final IOException e) {
                                        e.printStackTrace();

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showUpdateFailDialog();
                                                copyFileprogressDialog.dismiss();
                                                isupdateing = false;
                                                ToastUtil.toasts(context, context.getString(R.string.DbDownloadFailAgain));
                                            }
                                        });
                                        return;
                                    }
                                }
                                // Also runs for a non-zip download, where the file is already in
                                // place and only the success dialog is needed.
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
                }

                // The toast adds the throwable's message, and the retry dialog lets update start
                // again.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    Toast.makeText(context,
                            context.getString(R.string.DownloadFail) + ":" + throwable.getMessage(),
                            Toast.LENGTH_SHORT).show();
                    showUpdateFailDialog();
                    isupdateing = false;
                }

                // Clears the flag and dismisses the download dialog once the request ends, whether
                // it succeeded or failed.
                @Override
                public void onFinish() {

                    progressDialog.dismiss();
                    isupdateing = false;

                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {

                    mTotalSize = totalSize;

                    progressDialog.setMax(totalSize);
                    progressDialog.setProgress(bytesWritten);
                    // Integer division drops the bytes below 1 KB before dividing by 1024.0, so
                    // 1572864 of 5242880 shows as 1.50MB/5.00MB.
                    double all = totalSize / 1024 / 1024.;
                    double now = bytesWritten / 1024 / 1024.;
                    progressDialog.setProgressNumberFormat(String.format("%.2fMB/%.2fMB", now, all));
                }
            });
        } else {
            Toast.makeText(context, context.getString(R.string.NoSDNotUploadDb), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Spinner shown between a successful download and the final dialog; onSuccess creates it
     * through showProgress.
     */
    private ProgressDialog copyFileprogressDialog;

    /**
     * The retry button calls update directly, restarting the download with the same URL and file
     * path.
     */
    private void showUpdateFailDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setTitle(context.getString(R.string.DbDownloadFail));
        normalDialog.setCancelable(false);
        StringBuffer sb = new StringBuffer(context.getString(R.string.CheckNetwork));
        normalDialog.setMessage(sb);

        normalDialog.setPositiveButton(context.getString(R.string.AgainDownload),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        update();
                    }
                });
        normalDialog.setNegativeButton(context.getString(R.string.QuitApp),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        MyApplication.getInstance().quitApp();
                    }
                });
        normalDialog.create().show();
    }

    /**
     * Quitting is the only choice; the preference is set again so it is in place when the app next
     * starts.
     */
    private void showcopysuccessDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setTitle(context.getString(R.string.DbDownloadComplete));
        normalDialog.setCancelable(false);
        StringBuffer sb = new StringBuffer(context.getString(R.string.AgainOpenApp));
        normalDialog.setMessage(sb);

        normalDialog.setPositiveButton(context.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        PreferenceUtils.setPrefBoolean(context.getApplicationContext(), "is_need_rename_db_file", true);
                        MyApplication.getInstance().quitApp();
                    }
                });
        normalDialog.create().show();
    }

    /**
     * Replaces any earlier spinner; the old one is only dismissed if it was dismissed before.
     */
    private void showProgress() {
        copyFileprogressDialog = new ProgressDialog(context);
        copyFileprogressDialog.setMessage(context.getString(R.string.DbDownloadIng));
        copyFileprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        copyFileprogressDialog.setCancelable(false);
        copyFileprogressDialog.show();
    }

    /**
     * Writes the archive's first file to desTargetPath after creating parent folders and deleting
     * any old target, then optionally deletes the archive.
     */
    public static void unzipSingleFileHereWithFileName(String resZipPath, String desTargetPath,
                                                       boolean isDelFileAfterUnZip) throws IOException {
        File resZipFile = new File(resZipPath);
        File unzipFile = new File(desTargetPath);
        if (!unzipFile.getParentFile().exists())
            unzipFile.getParentFile().mkdirs();
        if (unzipFile.exists())
            unzipFile.delete();
        ZipInputStream zipInStream = null;
        FileOutputStream unzipOutStream = null;
        try {
            zipInStream = new ZipInputStream(new FileInputStream(resZipFile));
            // only the first entry of the archive is extracted
            ZipEntry entry = zipInStream.getNextEntry();
            // A directory as the first entry writes nothing and throws nothing, so the old target
            // stays deleted.
            if (!entry.isDirectory()) {
                unzipOutStream = new FileOutputStream(unzipFile);
                byte[] buf = new byte[1024 * 4];
                int len;
                while ((len = zipInStream.read(buf)) != -1) {
                    unzipOutStream.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            if (unzipOutStream != null)
                unzipOutStream.close();
            if (zipInStream != null)
                zipInStream.close();
        }
        if (isDelFileAfterUnZip && resZipFile.exists()) {
            resZipFile.delete();
        }
    }

    /**
     * Removes each backslash, colon, slash, asterisk, question mark, angle bracket, pipe and dot,
     * so "a:b/c.db" becomes "abcdb"; an empty string is returned unchanged.
     */
    public static String ReplaceBadCharFileName(String input) {
        for (int i = 0; i < input.length(); i++) {
            input = input.replace("\\", "");
            input = input.replace(":", "");
            input = input.replace("/", "");
            input = input.replace("*", "");
            input = input.replace("?", "");
            input = input.replace("<", "");
            input = input.replace(">", "");
            input = input.replace("|", "");
            input = input.replace(".", "");
            input = input.replace("http://", "");
        }
        return input;
    }
}
