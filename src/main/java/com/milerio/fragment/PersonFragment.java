/*
 * Collects optional personal details (sex, phone number and up to 14 interest checkboxes), stores
 * them in private preferences and uploads them to the server. init binds the views, restores the
 * saved values when MyApplication.isUserInfoChanged is set, and wires up the save button. Saving
 * encodes the interests two ways: a 14-character 0/1 string kept in preferences and a letter
 * string sent to the server. After a successful commit, the click handler copies the values into
 * fields that UploadThread reads when it builds the request. MyHandler only logs the result code.
 */
package com.milerio.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.milerio.application.MyApplication;
import com.milerio.classes.CustomDialog;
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

public class PersonFragment extends Fragment { 
   private RadioButton rb_sex_woman, rb_sex_man;
   private EditText et_phone_num;
   /**
    * Indexed 0 to 13. Index i maps to letter 'A'+i in the upload and to position i of the stored
    * 0/1 string.
    */
   private CheckBox[] cb_person_love = new CheckBox[14];
   private RadioButton cb_person_love1;
   private StringBuffer person_love, person_love2;
   private boolean flag_sex, flag_sex_ischeck = false;
   private String str_phone_num = "";
   private String str_person_love = "";
   private String str_person_love2 = "";
   private String userInfo_url = "http://"+MyApplication.host+"/hyc/api/userInfo.json?";
   private MyHandler myHandler;
   /**
    * phoneNum and personalLove hold the last committed values for UploadThread; they change only
    * after a successful preferences commit.
    */
   private String phoneNum = "";
   /**
    * 0 means woman, 1 man and 2 unknown. UploadThread reads this field when it runs, not when it
    * is started.
    */
   private int sex = 2;
   private String personalLove = "";

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, bundle);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hyc_fragment_person, null);
        init(view);
        return view;
    }

    private void init(View view) {
        rb_sex_woman = (RadioButton) view.findViewById(R.id.fragment_person_radio_woman);
        rb_sex_man = (RadioButton) view.findViewById(R.id.fragment_person_radio_man);
        et_phone_num = (EditText) view.findViewById(R.id.fragment_person_et_phoneNum);
        for (int i = 0; i < 14; i++) {
            // Assumes the 14 checkbox ids are consecutive integers in R, starting at
            // fragment_person_checkbox0; otherwise this would find the wrong views or null.
            cb_person_love[i] = (CheckBox) view.findViewById(R.id.fragment_person_checkbox0 + i);
        }
        myHandler = new MyHandler();
        view.findViewById(R.id.fragment_person_bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Exactly one checked button gives 0 or 1; none checked or both checked gives 2.
                if (rb_sex_woman.isChecked() && !rb_sex_man.isChecked()) {
                    sex = 0;
                } else if (!rb_sex_woman.isChecked() && rb_sex_man.isChecked()) {
                    sex = 1;
                } else {
                    sex = 2;
                }
                str_phone_num = et_phone_num.getText().toString().trim();
                person_love = new StringBuffer();
                person_love2 = new StringBuffer();
                //勾选的爱好按字母A起编号，同时逐项记录勾选状态
                for (int i = 0; i < 14; i++) {
                    // Example: with boxes 0, 2 and 13 checked, person_love becomes "ACN" and
                    // person_love2 becomes "10100000000001".
                    if (cb_person_love[i].isChecked()) {
                        person_love = person_love.append((char) (65 + i));
                        person_love2 = person_love2.append("1");
                    } else {
                        person_love2 = person_love2.append("0");
                    }
                }
                str_person_love = person_love.toString().trim();
                str_person_love2 = person_love2.toString().trim();
                // A save is rejected only when all three fields are empty. Clearing
                // isUserInfoChanged also makes the next init skip restoring the stored values.
                if (sex == 2 && "".equals(str_phone_num) && "".equals(str_person_love)) {
                    MyApplication.isUserInfoChanged = false;
                    showAlertDialog("提示", "个人信息不能为空！", "确定");
                } else {
                    // The stored person_love is the 0/1 string, while the uploaded personalLove is
                    // the letter string; init relies on the 0/1 form to restore the checkboxes.
                    SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("person_setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putInt("sex", sex);
                    editor.putString("phone_num", str_phone_num);
                    editor.putString("person_love", str_person_love2);
                    // commit() writes synchronously and returns whether it succeeded, and that
                    // result decides whether the upload starts.
                    boolean flag_commit = editor.commit();
                    if (flag_commit) {
                        // Copied before start() because UploadThread reads these fields, not the
                        // click handler's locals.
                        phoneNum = str_phone_num;
                        personalLove = str_person_love;
                        new UploadThread().start();
                        MyApplication.isUserInfoChanged = true;
                        showAlertDialog("提示", "个人信息保存成功！", "确定");
                    } else//如果保存失败的话，返回上次修改的结果
                    {
                        // The flag is set even when the save fails, so the next init restores
                        // whatever the preferences then hold.
                        MyApplication.isUserInfoChanged = true;
                        showAlertDialog("提示", "个人信息保存失败，请重试！", "确定");
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //已保存过用户信息时，把保存的信息显示到界面上
        if (MyApplication.isUserInfoChanged) {
            // Missing keys fall back to sex 2 and empty strings. That clears both sex buttons and
            // leaves the phone field and checkboxes as they were inflated.
            SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("person_setting", getActivity().MODE_PRIVATE);
            sex = mSharedPreferences.getInt("sex", 2);
            str_phone_num = mSharedPreferences.getString("phone_num", "");
            str_person_love2 = mSharedPreferences.getString("person_love", "");
            if (sex == 0) {
                rb_sex_woman.setChecked(true);
                rb_sex_man.setChecked(false);
            } else if (sex == 1) {
                rb_sex_woman.setChecked(false);
                rb_sex_man.setChecked(true);
            } else {
                rb_sex_woman.setChecked(false);
                rb_sex_man.setChecked(false);
            }
            if (!"".equals(str_phone_num)) {
                et_phone_num.setText(str_phone_num);
            }
            if (!"".equals(str_person_love2)) {
                char[] char_person_love = str_person_love2.toCharArray();
                // Reads 14 characters, so the stored string must be at least that long; the save
                // path always writes exactly 14. Any character other than '1' or '0' leaves that
                // checkbox unchanged.
                for (int i = 0; i < 14; i++) {
                    if (char_person_love[i] == '1') {
                        cb_person_love[i].setChecked(true);
                    } else if (char_person_love[i] == '0') {
                        cb_person_love[i].setChecked(false);
                    }
                }
            }
        }
    }

    public void showAlertDialog(String title, String msg, String positiveButton) {
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setTitle(title);
        builder.setPositiveButton(positiveButton, new android.content.DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    /**
     * Uploads the last committed details and posts one code: 0 or 1 for server code 0 or 1, 2 for
     * any other server code, 1 also for a non-200 status, and 3 for protocol, I/O or JSON
     * failures.
     */
    private class UploadThread extends Thread {

        public void run() {
            super.run();
            if ("".equals(MyApplication.str_androidId)) {
                MyApplication.str_androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // Only the phone number is percent-encoded; personalLove holds only letters from A to
            // N, and sex is a single digit.
            String url = userInfo_url + "device_id=" + MyApplication.str_androidId
                    + "&sex=" + sex + "&phoneNum=" + Uri.encode(phoneNum) + "&personalLove=" + personalLove;
            // Logs the base address only, without the parameters.
            Log.v("userInfo_url", userInfo_url);
            Message msg = myHandler.obtainMessage();
            HttpPost httpPost = new HttpPost(url);
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 10000);
            httpPost.setParams(params);
            HttpClient httpClient = HttpClientHelper.getHttpClient();
            try {
                HttpResponse httpResponse = httpClient.execute(httpPost);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    byte[] bytes_response = EntityUtils.toByteArray(httpResponse.getEntity());
                    String result = new String(bytes_response);
                    Log.v("result", result);
                    JSONObject jsonResult = new JSONObject(result);
                    int code = jsonResult.getInt("code");
                    if (code == 0) {
                        msg.what = 0;
                    } else if (code == 1) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                } else {
                    msg.what = 1;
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
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Bound to the thread that created it in init, which is the main thread during onCreateView.
     * It only logs each code, so nothing in the UI changes after an upload.
     */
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
                default:
            }
        }
    }
}
