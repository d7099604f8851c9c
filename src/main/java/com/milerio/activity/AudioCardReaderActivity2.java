/*
 * Polls an audio-jack RFID reader for a tag UID whenever the screen is visible and opens
 * VerifyActivity for each valid read. onResume starts a ReadUIDThread and onPause clears isRead;
 * the thread also stops when read_uid_thread no longer points to it. onConnect and onDisconnect
 * set isOK, which decides whether a readTag result of 1 means a lost connection, toasted once per
 * disconnection through disconnectReported, or just no tag in range. Results go to MyHandler on
 * the main thread, which reorders a 16-character UID and starts VerifyActivity without finishing
 * this screen, so coming back here resumes polling.
 */
package com.milerio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.milerio.application.MyApplication;
import com.mibedor.bellepos.R;

import rfid.IvrJackAdapter;
import rfid.IvrJackService;
import rfid.IvrJackStatus;

/**
 * 音频读卡界面
 */
public class AudioCardReaderActivity2 extends Activity implements IvrJackAdapter {

    private IvrJackService reader = null;
    private volatile boolean isRead = true;
    /**
     * Set by the reader callbacks and read by the poll thread. It starts true, so before any
     * callback a readTag result of 1 counts as no tag.
     */
    private boolean isOK = true;
    /**
     * Keeps a lost connection to a single toast while polling goes on; onConnect resets it so the
     * next disconnection is reported again.
     */
    private volatile boolean disconnectReported = false;
    private MyHandler handler;
    /**
     * The one poll thread allowed to run; volatile so an older thread sees when onResume replaces
     * it.
     */
    private volatile ReadUIDThread read_uid_thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hyc_activity_nfcscan);
        handler = new MyHandler();

        reader = new IvrJackService();

        // The reader is always created but opened only while MyApplication.isOpenAudio is true.
        // The flag is then cleared, so a later instance of this screen finds it false and skips
        // open.
        if (MyApplication.isOpenAudio) {
            reader.open(this, this);
            MyApplication.isOpenAudio = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("TAG", "onResume");
        // Each resume starts a fresh polling thread. onPause clears the flag, and a newer thread
        // replaces this one, so an older thread ends at its next check.
        isRead = true;
        read_uid_thread = new ReadUIDThread();
        read_uid_thread.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.v("TAG", "onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("TAG", "onPause");
        // The running thread notices this once its current readTag call returns.
        isRead = false;
    }

    public void onDestroy() {
        // Polling is stopped before the reader is closed and nulled.
        isRead = false;
        if (reader != null) {
            reader.close();
            reader = null;
            Log.v("关闭音频读卡器", "已关闭");
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back stops polling, closes and drops the reader, then ends the process with
            // System.exit.
            isRead = false;
            if (reader != null) {
                reader.close();
                reader = null;
            }
            finish();
            System.exit(0);

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConnect(String s) {
        //设备连接成功时的回调
        Log.v("onConnect", "设备连接成功");
        // A new connection clears disconnectReported, so a later disconnection is toasted again.
        isOK = true;
        disconnectReported = false;
    }

    @Override
    public void onDisconnect() {
        //设备断开连接时的回调
        Log.v("onDisconnect", "设备断开连接");
        // With isOK false, the poll loop treats a readTag result of 1 as a lost connection.
        isOK = false;
    }

    /**
     * 设备状态改变时的回调
     */
    @Override
    public void onStatusChange(IvrJackStatus ijstatus) {
        // Every listed status is ignored on this screen; only onConnect and onDisconnect affect
        // polling.
        switch (ijstatus) {
            case ijsDetecting:
                break;
            case ijsRecognized:
                break;
            case ijsPlugout:
                break;
            case ijsUnRecognized:
                break;
        }
    }

    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The thread cleared isRead before posting 0, so polling stays stopped after this
                // message. It starts again only in the next onResume, for example on return from
                // VerifyActivity. A trimmed UID that is not 16 characters is dropped with no
                // message.
                case 0:
                    String str_uid = reader.uid;
                    str_uid = str_uid.trim();
                    Log.v("标签UID：", reader.uid);

                    if (str_uid.length() == 16) {
                        str_uid = getTrueUID(str_uid);
                        Log.v("标签UID2：", str_uid);

                        Intent veryIntent = new Intent(AudioCardReaderActivity2.this, VerifyActivity.class);
                        veryIntent.putExtra("uid", str_uid);
                        startActivity(veryIntent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }

                    break;
                case 1:
                    Toast.makeText(AudioCardReaderActivity2.this, "通讯失败，请将设备重新插入！", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(AudioCardReaderActivity2.this, "未知错误，请联系供应商！", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(AudioCardReaderActivity2.this, "设备电量不足，请给设备充电！", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 调整UID
     */
    private static String getTrueUID(String old_uid) {
        // Reverses the eight two-character pairs: "0011223344556677" becomes "7766554433221100".
        // Other lengths give "", though MyHandler only calls it with 16 characters.
        StringBuffer new_uid = new StringBuffer();
        if (old_uid.length() == 16) {
            new_uid = new_uid.append(old_uid.substring(14));
            new_uid = new_uid.append(old_uid.substring(12, 14));
            new_uid = new_uid.append(old_uid.substring(10, 12));
            new_uid = new_uid.append(old_uid.substring(8, 10));
            new_uid = new_uid.append(old_uid.substring(6, 8));
            new_uid = new_uid.append(old_uid.substring(4, 6));
            new_uid = new_uid.append(old_uid.substring(2, 4));
            new_uid = new_uid.append(old_uid.substring(0, 2));
        }
        return new_uid.toString();
    }

    class ReadUIDThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Both checks are needed. isRead is cleared by onPause or by a handled outcome, and
            // the identity check ends a thread that onResume has replaced, even though the new
            // onResume set isRead true again.
            while (isRead && read_uid_thread == this) {
                Log.v("TAG", "循环中...");
                int ret = reader.readTag();
                Log.v("isOK", isOK + "");
                if (ret == 0) {
                    Log.v("TAG", "读UID");
                    ret = reader.getTagUID();
                    if (ret == 0 && !"".equals(reader.getTagUID())) {
                        isRead = false;
                        handler.sendEmptyMessage(0);
                    }
                }
                else if (ret == 1 && !isOK) {
                    Log.v("ret", "读取失败的ret：" + ret);
                    if (!disconnectReported) {
                        disconnectReported = true;
                        handler.sendEmptyMessage(1);
                    }
                }
                else if (ret == 1 && isOK) {
                    Log.v("TAG", "没有读到标签，读取失败的ret：" + ret);
                }
                else if (ret == 2) {
                    isRead = false;
                    Log.v("ret", "读取失败的ret：" + ret);
                    handler.sendEmptyMessage(2);
                }
                else if (ret == -1)
                {
                    isRead = false;
                    Log.v("ret", "读取失败的ret：" + ret);
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }
}
