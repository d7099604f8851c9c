/*
 * Shows the quality-return reasons fetched from the server, lets the user check several, and
 * returns that choice to the calling screen. initData binds the adapter to mList and starts the
 * request. A successful response refills mList, caches the raw array in preferences under
 * RQ_REASON_LIST and refreshes the adapter. Each checkbox change calls back into
 * onReasonCheckBoxClick, which rebuilds the comma-joined names shown in mReasonsTv and the
 * comma-joined numbers in mReasonNos. The OK button returns these two strings plus the adapter's
 * checked beans with result code 666, and reset clears the checks and both strings.
 */
package com.mibedor.bellepos.activity.outfactory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.outfactory.OutFactorySelectReasonAdapter;
import com.mibedor.bellepos.bean.outfactory.OutFactoryReasonBean;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 质量退残货管理 -- 选择不良商品退货原因
 */
public class OutFactorySelectReasonActivity extends BaseActivity implements
        OutFactorySelectReasonAdapter.OfSelectReasonCallBack {

    private List<OutFactoryReasonBean> mList = new ArrayList<>();
    private OutFactorySelectReasonAdapter adapter;
    private ListView listView;
    private TextView mReasonsTv;
    /**
     * Comma-joined reason numbers of the current selection. It stays null until the first checkbox
     * callback or reset, so pressing OK before either sends a null reasonNos extra.
     */
    private String mReasonNos;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_out_factory_select_reason);
        initTitleView();
        // initView comes first because initData attaches the adapter to the ListView that initView
        // looks up.
        initView();
        initData();

    }

    private void initData() {
        adapter = new OutFactorySelectReasonAdapter(getApplicationContext(), mList, this);
        listView.setAdapter(adapter);
        getReasonHttp();

    }

    @Override
    protected void initView() {
        mReasonsTv = (TextView) findViewById(R.id.of_sr_text);
        findViewById(R.id.of_select_ok_btn).setOnClickListener(this);
        findViewById(R.id.of_select_reset_btn).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initTitleView() {
        TitleBarView title = (TitleBarView) findViewById(R.id.score_head)
                .findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(this);
        title.setTitleText(getString(R.string.of_select_reason_title));
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.of_select_ok_btn:
                // Acts only when isTheButtonCanClick(v, 1500) returns true. The names are read
                // back from the text view, so they match what the user sees on screen.
                if(isTheButtonCanClick(v,1500)){
                    Intent intent = new Intent();
                    intent.putExtra("reasonNames", mReasonsTv.getText().toString());
                    intent.putExtra("reasonNos", mReasonNos);
                    intent.putExtra("reasonBeanList", adapter.getCheckList());
                    setResult(666, intent);
                    finish();
                }
                break;
            case R.id.of_select_reset_btn:
                if(isTheButtonCanClick(v,1500)){
                    // Both strings are blanked here alongside clearing the adapter's checks, so an
                    // OK after a reset carries empty names and numbers.
                    adapter.clear();
                    mReasonNos = "";
                    mReasonsTv.setText("");
                }
                break;
        }
    }

    @Override
    public void onReasonCheckBoxClick() {

        // Both strings are rebuilt from scratch on every change, and their order follows
        // getCheckList. Example: checked beans with reasons R1, R2 and numbers N1, N2 give R1,R2
        // in the text view and N1,N2 in mReasonNos. With nothing checked, both become empty.
        List<OutFactoryReasonBean> selectedList = adapter.getCheckList();
        StringBuffer sRes = new StringBuffer();
        StringBuffer sNo = new StringBuffer();
        if (selectedList != null)
        for (OutFactoryReasonBean cw : selectedList) {
            sRes.append(cw.getQualityReasons() + ",");
            sNo.append(cw.getReasonNo() + ",");
        }
        // strip the trailing separator; nothing selected gives empty text
        String reason = sRes.length() > 0 ? sRes.toString().substring(0, sRes.toString().length() - 1) : "";
        mReasonNos = sNo.length() > 0 ? sNo.toString().substring(0, sNo.toString().length() - 1) : "";
        mReasonsTv.setText(reason);

    }

    /**
     * 获取质量退残原因内容
     */
    private void getReasonHttp() {
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            HashMap<String, Object> params = new HashMap<>();
            startProgressDialog();
            HttpEngine.getInstance(this)
                    .getOutFactoryReason(params, new HttpListener<JSONObject>() {

                        @Override
                        public void success(JSONObject response) {
                            try {
                                // The dialog is dismissed before any parsing, so it closes on
                                // every outcome below, including the caught exceptions.
                                dismissProgressDialog();
                                int errorCode = response.optInt("errorCode", -1);
                                String errorMessage = response.optString("errorMessage");
                                if (errorCode == Constant.ErrorCode.SUCCESS) {
                                    JSONArray array = response.optJSONArray("data");
                                    // mList is cleared only once a non-empty array arrives, so an
                                    // empty or absent data field leaves the reasons already shown
                                    // in place.
                                    if (array != null && array.length() > 0) {
                                        mList.clear();
                                        // The raw array JSON is cached before conversion, so the
                                        // stored text is the server's array as received.
                                        PreferenceUtils.setPrefString(getApplicationContext(), "RQ_REASON_LIST", array.toString());
                                        for (int i = 0; i < array.length(); i++) {
                                            // Each element is turned back into a string and mapped
                                            // by Gson onto OutFactoryReasonBean.
                                            mList.add(GsonImpl.get().toObject(array.get(i).toString(), OutFactoryReasonBean.class));
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        showToast("无法获取退残原因内容!");
                                    }
                                } else if (!isNull(errorMessage)) {
                                    ToastUtil.toastL(getApplicationContext(), errorMessage);
                                } else {
                                    ToastUtil.toastL(getApplicationContext(), "无法获取退残原因内容!");
                                }
                            } catch (JSONException e) {
                                showToast("无法获取退残原因内容!");
                                e.printStackTrace();
                            } catch (Exception e) {
                                showToast("无法获取退残原因内容!");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void fail(String message) {
                            // A request failure only closes the dialog: no message is shown and
                            // the list stays as it was.
                            dismissProgressDialog();
                        }
                    });
        } else {
            dismissProgressDialog();
            ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
        }
    }

    private void parseReasonJson(final String json) {
        ThreadUtils.getInstance().execuse(new Task(OutFactorySelectReasonActivity.this) {
            @Override
            public void onstart() {
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
                mList.clear();
                try {
                    JSONArray ja = new JSONArray(json);
                    for (int i = 0; i < ja.length(); i++) {
                        mList.add(GsonImpl.get().toObject(ja.get(i).toString(), OutFactoryReasonBean.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void doInUI(Object result, Integer flag) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErray(Object errorMsg, Integer erroeFlag) {
                showToast(errorMsg.toString());
            }

            @Override
            public void finish() {
                dismissProgressDialog();
            }
        });

    }
}
