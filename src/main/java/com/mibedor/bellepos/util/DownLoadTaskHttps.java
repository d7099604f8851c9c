/*
 * Downloads one file over HTTPS into filePath on its own thread, resuming from the byte offset
 * stored in a FileInfoDto and saving progress through an ORMLite Dao. run() first asks the server
 * for the content length, clears the stored offset if the local file is gone, then excuteDownload
 * sends a Range request and writes the stream at that offset. Results reach the DownloadListener
 * on the main thread through a Handler that switches on message codes for progress, success and
 * two kinds of failure. The FileInfoDto is the same object the manager holds, so setting its stop
 * flag from outside ends the copy loop after the current buffer.
 */
package com.mibedor.bellepos.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.util.FileHelper;
import com.mibedor.bellepos.bean.FileInfoDto;
import com.mibedor.bellepos.http.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.sql.SQLException;

import javax.net.ssl.HttpsURLConnection;

public class DownLoadTaskHttps extends Thread {
    public static final String TAG = DownLoadTaskHttps.class.getSimpleName();
    private FileInfoDto info;
    private Dao<FileInfoDto, String> helper;
    private DownloadListener listener;
    /**
     * Running byte count for the whole file; excuteDownload adds the stored offset to it before
     * reading.
     */
    private int finished = 0;
    private String filePath;
    private Context mContext;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1024: download error, 1025: connection / preparation error
                case 1024:
                case 1025:
                    if (null != listener)
                        listener.onDownloadFail(String.valueOf(msg.obj));
                    break;
                // progress update
                case 291:
                    if (null != listener)
                        listener.onDownloadProgress(msg.arg2, msg.arg1);
                    break;
                // download finished
                case 512:
                    if (null != listener)
                        listener.onDownloadSuccess(filePath);
                    break;
            }
        }

        ;
    };

    public DownLoadTaskHttps(FileInfoDto info, Dao<FileInfoDto, String> helper, DownloadListener listener, String filePath, Context mContext) {
        super();
        this.info = info;
        this.helper = helper;
        this.listener = listener;
        this.filePath = filePath;
        this.mContext = mContext;
        // The downloading flag is set when the task is built, before start() runs the thread.
        info.setDownLoading(true);
    }

    @Override
    public void run() {
        // getLength makes its own full GET; zero or a negative value (non-200 reply, unknown
        // length or an I/O error) ends the task with a failure message.
        long length = getLength();
        if (length <= 0) {
            handler.sendMessage(createMessage(1025, "获取文件大小信息失败!"));
            return;
        }
        File file = new File(filePath);
        // A stored positive offset with no file on disk would resume into missing data, so the
        // offset is reset to 0 and saved before downloading.
        if (!file.exists() && info.getFinished() > 0) {
            info.setFinished(0);
            try {
                updateData(info);
            } catch (SQLException e1) {
                e1.printStackTrace();
                handler.sendMessage(createMessage(1025, "更新数据库失败!"));
                return;
            }
        }
        FileHelper.createFile(filePath);
        // The length is set only in memory here; the first updateData call during the download
        // saves it.
        info.setLength(length);
        RandomAccessFile rwd = null;
        try {
            excuteDownload(rwd);
        } catch (IOException e) {
            e.printStackTrace();
            handler.sendMessage(createMessage(1024, e.getMessage()));
            // On failure the downloading flag is cleared in memory only; it is not written to the
            // database here.
            info.setDownLoading(false);
        } catch (SQLException e) {
            e.printStackTrace();
            handler.sendMessage(createMessage(1024, e.getMessage()));
            info.setDownLoading(false);
        } finally {
            try {
                if (rwd != null) {
                    rwd.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void excuteDownload(RandomAccessFile rwd) throws IOException, SQLException {
        // Resume point: the stored count of bytes already written.
        long start = info.getFinished();
        File file = new File(filePath);
        rwd = new RandomAccessFile(file, "rwd");
        HttpsURLConnection connection = null;
        InputStream is = null;
        try {
            rwd.seek(start);
            // Progress then counts bytes in the whole file, e.g. with 1000 bytes stored, a first
            // read of 4096 makes finished 5096.
            finished += info.getFinished();
            URL url = new URL(info.getUrl());
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(90 * 1000);
            connection.setReadTimeout(90 * 1000);
            connection.setRequestProperty("Range", "bytes=" + start + "-" + info.getLength());
            // 206 Partial Content carries the bytes after start. A server that ignores the Range
            // answers 200 with the whole file, which is then written from byte 0.
            int code = connection.getResponseCode();
            if (code == 200) {
                rwd.seek(0);
                // Progress is reset along with the write position so the count matches what the
                // new stream writes.
                finished = 0;
            }
            if (code == 206 || code == 200) {
                is = connection.getInputStream();
                byte[] buffer = new byte[4096];
                int count = 0;
                int len;
                while ((len = is.read(buffer)) != -1) {
                    rwd.write(buffer, 0, len);
                    finished += len;
                    // The shared info sees every chunk at once, so a stop or a database write
                    // records the current count.
                    info.setFinished(finished);
                    Message msg = new Message();
                    msg.what = 291;
                    // Message arguments are ints, so the long sizes are cast.
                    msg.arg1 = (int) info.getLength();
                    msg.arg2 = (int) info.getFinished();
                    handler.sendMessage(msg);
                    // Saving every 256 reads of up to 4096 bytes limits database writes to about
                    // once per 1,048,576 bytes; a crash loses at most that much resume progress.
                    if (++count == 256) {
                        count = 0;
                        updateData(info);
                    }
                    // Stop is checked after the buffer is written and counted, so the saved offset
                    // matches the bytes on disk; a stopped task sends neither success nor failure.
                    if (info.isStop()) {
                        info.setDownLoading(false);
                        updateData(info);
                        try {
                            rwd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
                // Final save, so the stored offset equals the bytes received.
                info.setDownLoading(false);
                updateData(info);
                try {
                    rwd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The message carries the File, but the handler reports filePath to the listener.
                handler.sendMessage(createMessage(512, file));
            } else if (start == info.getLength()) {
                // The file already holds every byte, so the range cannot be satisfied: the download
                // is complete.
                info.setDownLoading(false);
                updateData(info);
                // A progress message with full counts is sent so the listener sees completion
                // before the success callback.
                Message msg = new Message();
                msg.what = 291;
                msg.arg1 = (int) info.getLength();
                msg.arg2 = (int) info.getFinished();
                handler.sendMessage(msg);
                handler.sendMessage(createMessage(512, file));
            } else {
                // Any other status fails the download; run() reports it to the listener.
                throw new IOException("HTTP " + code);
            }
        } finally {
            // Runs on every path, including exceptions; closing an already closed RandomAccessFile
            // has no effect, so the earlier closes do no harm.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null)
                connection.disconnect();
            try {
                rwd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the Content-Length of a 200 reply; getContentLength gives -1 when the header is
     * missing, and any other status or an IOException leaves 0.
     */
    private long getLength() {
        long length = 0;
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(info.getUrl());
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(90 * 1000);
            connection.setReadTimeout(90 * 1000);
            int code = connection.getResponseCode();
            if (code == 200) {
                length = connection.getContentLength();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return length;
    }

    /**
     * Stamps the modify time and then updates the row matching the object's id.
     */
    public void updateData(FileInfoDto info) throws SQLException {
        info.setModifyTime(System.currentTimeMillis());

        helper.update(info);
    }

    private Message createMessage(int what, Object obj) {
        // Message.obtain takes a message from the shared pool instead of allocating one.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }
}
