/*
 * Screen shown when a tag could not be verified, offering a way back to scanning or a feedback
 * report. The back key and the back button both return to NFCScanActivity or
 * BluetoothScanActivity, chosen by MyApplication.isNFC. The feedback button starts UploadThread,
 * which posts the device id and location to the unableVerify endpoint, and moves on to
 * ScanBarCodeActivity at once without waiting. The upload result arrives as a code in MyHandler,
 * which only logs it. The location fields are written only by that thread.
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

import com.milerio.application.MyApplication;
import com.milerio.util.HttpClientHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未能验证时的结果
 *
 * @Description 未能验证时的结果
 */
public class ErrorActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate on the main thread; it receives UploadThread's result code, even after
     * this activity has finished.
     */
    private MyHandler myHandler;

    /**
     * Base URL ending in "?". UploadThread appends the query parameters to a local copy of it.
     */
    private String unverify_url = "http://"+MyApplication.host+"/hyc/api/unableVerify.json?";
    /**
     * Filled by UploadThread just before the URL is built, either with the stored coordinates or
     * with an already percent-encoded placeholder.
     */
    private String str_locetion_latitude = "";
    private String str_locetion_longitude = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hyc_activity_error);

        findViewById(R.id.bt_activity_result_back).setOnClickListener(this);
        findViewById(R.id.result_error_bt_feedback).setOnClickListener(this);

        myHandler = new MyHandler();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // isNFC decides which scan screen to return to, the same choice the back button makes.
            if (MyApplication.isNFC) {
                Intent mainIntent = new Intent(ErrorActivity.this, NFCScanActivity.class);
                startActivity(mainIntent);
            }
            else {
                Intent mainIntent = new Intent(ErrorActivity.this, BluetoothScanActivity.class);
                startActivity(mainIntent);
            }
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // false is returned for every key and super is never called, so keys other than back get
        // no default handling here.
        return false;
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_activity_result_back:
                if (MyApplication.isNFC) {
                    Intent mainIntent = new Intent(ErrorActivity.this, NFCScanActivity.class);
                    startActivity(mainIntent);
                }
                else {
                    Intent mainIntent = new Intent(ErrorActivity.this, BluetoothScanActivity.class);
                    startActivity(mainIntent);
                }

                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.result_error_bt_feedback:
                // The upload runs on its own thread and this screen finishes right after starting
                // it, so the user never waits for or sees the upload result.
                new UploadThread().start();

                Intent intent = new Intent(ErrorActivity.this, ScanBarCodeActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.v("上传信息", "成功");
                    break;
                case 1:
                    Log.v("上传信息", "失败");
                    break;
                case 2:
                    Log.v("上传信息", "未知错误");
                    break;
                case 3:
                    Log.v("上传信息", "出现异常");
                    break;
            }
        }
    }

    private class UploadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The placeholder is used only when both coordinates are null. If just one is null,
            // string concatenation writes the text "null" for it into the URL.
            if (MyApplication.locationInfo.getLatitude() == null && MyApplication.locationInfo.getLongitude() == null) {
                str_locetion_latitude = "failed%20to%20get";
                str_locetion_longitude = "failed%20to%20get";
            }
            else {
                str_locetion_latitude = MyApplication.locationInfo.getLatitude();
                str_locetion_longitude = MyApplication.locationInfo.getLongitude();
            }

            // Values are appended without encoding, and the base URL's "?" plus these three
            // parameters form the whole query; the POST carries no entity.
            String url = unverify_url + "device_id=" + MyApplication.str_androidId + "&location_latitude=" + str_locetion_latitude + "&location_longitude=" + str_locetion_longitude;
            Log.v("unverify_url", url);
            // A message from obtainMessage starts with what = 0, so a reply whose status is not
            // 200 sets it to 2.
            Message msg = myHandler.obtainMessage();
            // With no network the request is skipped and the result is 4.
            if (HttpClientHelper.isNetworkConnection(getApplicationContext())) {

                HttpPost httpPost = new HttpPost(url);
                HttpParams httpParams = new BasicHttpParams();
                //设置连接超时
                HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
                httpPost.setParams(httpParams);

                HttpClient httpClient = HttpClientHelper.getHttpClient();
                try {
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int status_code = httpResponse.getStatusLine().getStatusCode();
                    // A 200 reply is parsed as JSON and its "code" picks the result: {"code":0}
                    // gives 0, {"code":1} gives 1 and any other number gives 2. Any other status
                    // also gives 2.
                    if (status_code == 200) {
                        byte[] bytes_response = EntityUtils.toByteArray(httpResponse.getEntity());
                        // new String(bytes) decodes with the platform default charset.
                        String result = new String(bytes_response);
                        Log.v("result", result);
                        JSONObject result_jsonobject = new JSONObject(result);
                        int code = result_jsonobject.getInt("code");
                        if (code == 0) {
                            msg.what = 0;
                        }
                        else if (code == 1) {
                            msg.what = 1;
                        }
                        else {
                            msg.what = 2;

                        }
                    }
                    else {
                        msg.what = 2;
                    }
                } catch (ClientProtocolException e) {
                    msg.what = 3;
                    e.printStackTrace();
                } catch (IOException e) {
                    msg.what = 3;
                    e.printStackTrace();
                } catch (JSONException e) {
                    msg.what = 3;
                    e.printStackTrace();
                }
            }
            else {
                msg.what = 4;
            }
            // Every path, including no network, sends exactly one message.
            myHandler.sendMessage(msg);
        }
    }
}
