/*
 * OkHttp callback that writes a successful response body to the file path given at construction
 * and reports the outcome to a DownloadListener. OkHttp runs these callbacks off the main thread,
 * so each result is wrapped in FailRunnable or SuccessRunnable and posted to a main-looper
 * Handler. The listener may be null, in which case the runnables still run but report nothing.
 * onDownloadProgress is never called from this class.
 */
package com.mibedor.bellepos.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mibedor.base.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 描述：保存下载的文件，并在主线程转发下载结果
 */
public class MyDownloadListener implements Callback{
    private static final String TAG = MyDownloadListener.class.getSimpleName();

    /**
     * Bound to the main looper so that listener calls run on the UI thread whatever thread OkHttp
     * uses.
     */
    private Handler mHandler= new Handler(Looper.getMainLooper());
    private DownloadListener mDownloadListener;
    private String filePath;


    public MyDownloadListener(DownloadListener downloadListener, String filePath) {
        mDownloadListener = downloadListener;
        this.filePath = filePath;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String errorMsg = "下载失败";
        // A null exception or a blank message keeps the generic failure text.
        if(e != null && !TextUtils.isEmpty(e.getMessage())){
            Logger.d(TAG,e.getMessage());
            errorMsg =   e.getMessage();
        }
        mHandler.post(new FailRunnable(errorMsg));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx status short-circuits before save, so no file is written; a failed write also
        // reports failure with the generic text.
        if (response.isSuccessful() && save(response)) {
            mHandler.post(new SuccessRunnable());
        } else {
            mHandler.post(new FailRunnable("下载失败"));
        }
    }

    class FailRunnable implements Runnable{
        private String error;

        public FailRunnable(String error) {
            this.error = error;
        }

        @Override
        public void run() {
            if(mDownloadListener != null){
                mDownloadListener.onDownloadFail(error);
            }
        }
    }

    class SuccessRunnable implements Runnable{

        @Override
        public void run() {
            if(mDownloadListener != null){
                mDownloadListener.onDownloadSuccess(filePath);
            }
        }
    }

    /**
     * Copies the body stream into the file in 2 KB chunks, replacing any existing content; returns
     * false if opening, reading, writing or closing throws.
     */
    private boolean save(Response response) {
        boolean isSuccess = true;
        InputStream is = null;
        byte[] buf = new byte[2048];
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            response.body().contentLength();
            File file = new File(filePath);
            fos = new FileOutputStream(file);

            while (true) {
                int read = is.read(buf);

                if (read == -1) {
                    break;
                }

                fos.write(buf, 0, read);

            }

            fos.flush();

        } catch (Exception e) {
            isSuccess = false;

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                isSuccess = false;

            }
        }
        return isSuccess;
    }


}
