/*
 * Reads a tag UID from an audio-jack RFID reader when the button is pressed and passes it on to
 * VerifyActivity. onCreate opens an IvrJackService with this activity as its callback adapter, and
 * onStatusChange reports the device state in tv_readerinfo. A click starts a background thread
 * that polls readTag and getTagUID while isRead is true. That thread posts a code to MyHandler,
 * which runs on the main thread and either reorders the UID and moves on or re-enables the button
 * with a toast. isRead is the only stop signal for the thread; the back key and onDestroy clear it
 * and close the reader.
 */
package com.milerio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

import rfid.IvrJackAdapter;
import rfid.IvrJackService;
import rfid.IvrJackStatus;

/**
 * 音频读卡界面
 * @Description 音频读卡界面
 */
public class AudioCardReaderActivity extends Activity implements IvrJackAdapter, View.OnClickListener {

    /**
     * Created and opened in onCreate. The back key closes and nulls it, while onDestroy only
     * closes it; the polling thread and MyHandler both read it.
     */
    private IvrJackService reader = null;
    /**
     * Written on the main thread and read by the polling thread, hence volatile. The loop in
     * onClick checks it before every readTag call, so clearing it stops polling once the current
     * call returns.
     */
    private volatile boolean isRead = true;

    /**
     * Built in onCreate with no Looper argument, so it binds to the main thread and its messages
     * may touch views; codes 0 to 3 come from the polling thread.
     */
    private MyHandler handler;//处理消息

    private Button bt_read_uid;
    private TextView tv_uid;
    private TextView tv_readerinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hyc_activity_audiocardreader);

        bt_read_uid = (Button) findViewById(R.id.bt_read_uid);
        // The button starts polling in onClick and stays disabled until MyHandler receives a
        // result code.
        bt_read_uid.setOnClickListener(this);
        tv_uid = (TextView) findViewById(R.id.tv_uid);
        tv_readerinfo = (TextView) findViewById(R.id.tv_readerinfo);
        handler = new MyHandler();

        // open gets this twice: as the Context and as the IvrJackAdapter that receives onConnect,
        // onDisconnect and onStatusChange.
        reader = new IvrJackService();
        reader.open(this, this);
    }

    public void onDestroy() {
        // Clearing the flag first lets a running poll loop exit at its next check before the
        // reader is closed.
        isRead = false;
        if (reader != null) {
            reader.close();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back stops polling, closes and drops the reader, then finishes and ends the whole
            // process with System.exit, so the super call below is not reached for this key.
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

    }

    @Override
    public void onDisconnect() {
        //设备断开连接时的回调
    }

    /**
     * 设备状态改变时的回调
     */
    @Override
    public void onStatusChange(IvrJackStatus ijstatus) {
        // Only the four listed states change the info text. ijsUnRecognized also shows a toast
        // asking to replug, and any other value leaves the text as it was.
        switch (ijstatus) {
            case ijsDetecting:
                tv_readerinfo.setText("正在识别设备...");
                break;
            case ijsRecognized:
                tv_readerinfo.setText("设备已识别");
                break;
            case ijsPlugout:
                tv_readerinfo.setText("设备已拨出");
                break;
            case ijsUnRecognized:
                tv_readerinfo.setText("设备未能识别");
                Toast.makeText(this, "设备未识别，请拔出重插！", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private class MyHandler extends Handler {
        public void handleMessage(Message msg) {
            // Codes are posted by the polling thread: 0 after a UID was read, 1 and 2 when readTag
            // returns 1 or 2, and 3 when readTag returns -1. Every code re-enables the button so
            // another read can start.
            switch (msg.what) {
                case 0:
                    bt_read_uid.setEnabled(true);
                    String str_uid = reader.uid;
                    // reader.uid is trimmed and then pair-reversed. If the trimmed text is not 16
                    // characters, getTrueUID returns an empty string, which is then shown and
                    // passed on as the uid.
                    str_uid = str_uid.trim();
                    str_uid = getTrueUID(str_uid);
                    tv_uid.setText(str_uid);

                    Log.v("标签UID：", reader.uid);
                    Log.v("标签UID2：", str_uid);

                    Intent veryIntent = new Intent(AudioCardReaderActivity.this, VerifyActivity.class);
                    // The reordered UID travels as the "uid" extra; finish removes this screen, so
                    // back from VerifyActivity does not return here.
                    veryIntent.putExtra("uid", str_uid);
                    startActivity(veryIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    finish();

                    break;
                case 1:
                    bt_read_uid.setEnabled(true);
                    Toast.makeText(AudioCardReaderActivity.this, "通讯失败，请将设备重新插入！", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    bt_read_uid.setEnabled(true);
                    Toast.makeText(AudioCardReaderActivity.this, "未知错误，请联系供应商！", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    bt_read_uid.setEnabled(true);
                    Toast.makeText(AudioCardReaderActivity.this, "设备电量不足，请给设备充电！", Toast.LENGTH_LONG).show();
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
        // Reverses the order of the eight two-character pairs of a 16-character UID:
        // "0123456789ABCDEF" becomes "EFCDAB8967452301". Any other length leaves the buffer empty
        // and returns "".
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

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.bt_read_uid) {
            tv_uid.setText("");
            // Disabling the button keeps a second poll thread from starting while one runs;
            // MyHandler re-enables it for every result code.
            bt_read_uid.setEnabled(false);
            isRead = true;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // readTag values other than 0, 1, 2 and -1 keep the loop going, so polling
                    // continues until a handled outcome or onDestroy/back clears isRead.
                    while (isRead) {
                        Log.v("TAG", "循环中...");
                        int ret = reader.readTag();
                        if (ret == 0) {
                            Log.v("TAG", "读UID");
                            ret = reader.getTagUID();
                            // A 0 from getTagUID stops the loop and posts 0; MyHandler then reads
                            // the UID from reader.uid, not from the message. If readTag gave 0 but
                            // getTagUID did not, the loop tries again.
                            if (ret == 0 && !"".equals(reader.getTagUID())) {
                                isRead = false;
                                handler.sendEmptyMessage(0);
                            }
                        }
                        else if (ret == 1) {
                            // Each failure stops polling and maps to its message: 1 to 1, 2 to 2
                            // and -1 to 3, where MyHandler shows the matching toast.
                            isRead = false;
                            Log.v("ret", "读取失败的ret：" + ret);
                            handler.sendEmptyMessage(1);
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
            }.start();
        }
        // Reports every click to the analytics SDK after the read has been started.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
