/*
 * Moves the goods stored at one storage location to a target location: the user types or scans a
 * current storage and a target storage, confirms in a dialog, and a batch update is posted over
 * HTTP or HTTPS. Input goes through uploadData, which for organ type "U010102" first checks the
 * storage with the server, then cheeckStorage validates and asks for confirmation, SvaeStorage
 * checks the network and picks a client, and handleSuccess or handleFail finishes. A successful
 * save clears both fields and returns focus to the current storage field. Shop, sharding, user,
 * organ type and the HTTPS switch come from preferences read in onCreate.
 */
package com.mibedor.bellepos.activity.location;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncLocationData;
import com.mibedor.bellepos.view.BoxNoEditText;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 仓位维护界面
 */
public class StorageMaintainActivity extends BaseActivity {
    private TitleBarView title;            //标题
    private BarcodeScanCommon barcodeScanCommon;//扫描工具
    /**
     * Read once in onCreate; it picks the HTTPS or HTTP variant of both the storage check and the
     * save.
     */
    private boolean isHttps;
    private BoxNoEditText storageEdtTxt;//当前仓位
    private BoxNoEditText tarage_storageEdtTxt;//目标仓位
    private String shopNo;// 门店编号
    private String shardingFlag;
    private String createUser;// 创建人

    /**
     * Read at the end of onCreate; uploadData calls equals on it, so uploadData must not run
     * before it is set.
     */
    private String organTypeNo;// 组织类型编号


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_storage);
        initTitleView();
        initView();
        barcodeScan();
        // Preference values are read only here, so later changes take effect only when the
        // activity is created again.
        isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
        shardingFlag = PreferenceUtils.getPrefString(this, "shardingFlag", "");
        createUser = PreferenceUtils.getPrefString(this, "assistant_name", "");
        organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");
    }

    @Override
    protected void initView() {
        storageEdtTxt = (BoxNoEditText) findViewById(R.id.storageEdtTxt);
        tarage_storageEdtTxt = (BoxNoEditText) findViewById(R.id.tarage_storageEdtTxt);
        // The two fields use different listeners: the current field only moves focus on, while the
        // target field submits.
        storageEdtTxt.setOnEditorActionListener(EditorActionListener);
        tarage_storageEdtTxt.setOnEditorActionListener(onEditorActionListener);
        // Starting focus here makes the first scan fill the current storage, since resultListener
        // routes scans by focus.
        storageEdtTxt.requestFocus();
        storageEdtTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the current field loses focus with text in it, uploadData(storage, storage,
                // "") runs a check only: the empty target stops the flow before confirmation. For
                // "A01", the server check runs for organ type "U010102"; for any other organ type
                // nothing happens.
                if(!hasFocus){
                    final String storage = storageEdtTxt.getText().toString().trim();
                    if (!storage.isEmpty()) {
                        uploadData(storage, storage, "");
                    }
                }
            }
            });
    }

    @Override
    protected void initTitleView() {
        View view=findViewById(R.id.score_head);
        title = (TitleBarView) view.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        title.setTitleText(getString(R.string.GoodsLocationMaintain));
    }

    @Override
    protected void onResume() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onPause();
            ;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void click(View view) {

    }

    private void barcodeScan() {
        try {
            barcodeScanCommon = new BarcodeScanCommon(this, true, resultListener);
        } catch (Error error) {
            showToast(R.string.no_scan_device);
            error.printStackTrace();
        }
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Matches the Done action or an Enter key-down; the key-up of the same press does not
            // submit again. Returning false keeps the default editor handling.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                // The target is both the storage checked and the move target: with current "A01"
                // and target "B02", "B02" is checked, then a move from A01 to B02 is confirmed.
                uploadData(getTextStr(tarage_storageEdtTxt),getTextStr(storageEdtTxt), getTextStr(tarage_storageEdtTxt));
            }
            return false;
        }
    };

    private TextView.OnEditorActionListener EditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Unlike the target listener, this one matches an Enter event of any action, not only
            // key-down.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Clearing focus here fires the focus listener above, which starts the check of
                // the current storage.
                storageEdtTxt.clearFocus();
                tarage_storageEdtTxt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(storageEdtTxt.getWindowToken(), 0);
            }
            return false;
        }
    };

    // 接收扫描结果
    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcodeStr) {
            // Scans are routed by focus: with the current field focused, the trimmed code fills it
            // and focus moves on, starting its check; otherwise the code fills the target field
            // and is submitted at once.
            if (storageEdtTxt.isFocused()) {
                storageEdtTxt.setText(barcodeStr.trim());
                storageEdtTxt.clearFocus();
                tarage_storageEdtTxt.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(storageEdtTxt.getWindowToken(), 0);
            } else {
                tarage_storageEdtTxt.setText(barcodeStr);
                uploadData(getTextStr(tarage_storageEdtTxt),getTextStr(storageEdtTxt), getTextStr(tarage_storageEdtTxt));
            }
        }
    };

    public void uploadData(final String checkstorage, final String storage, final String tarageStorage) {
        // Only this organ type checks the storage with the server; every other type goes straight
        // to confirmation when a target is given.
        if (organTypeNo.equals("U010102")) {
            if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
            } else {
                startProgressDialog();
                // The callback carries on to confirmation only on success with a non-empty target;
                // a failed check shows the callback's desc text.
                SyncLocationData locationData = new SyncLocationData(this, new SyncDataCallback() {
                    @Override
                    public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                        // The progress dialog is closed before branching, so it never stays open
                        // after the check.
                        dismissProgressDialog();
                        if (isSuccess) {
                            if(!TextUtils.isEmpty(tarageStorage)){
                                cheeckStorage(storage, tarageStorage);
                            }
                        } else {
                            ToastUtil.toasts(getApplicationContext(), desc);
                        }
                    }
                });
                if (isHttps) {
                    locationData.CheckStorageHttps(checkstorage);
                } else {
                    locationData.CheckStorageHttp(checkstorage);
                }
            }
        }else{
            if(!TextUtils.isEmpty(tarageStorage)){
                cheeckStorage(storage, tarageStorage);
            }
        }
    }

    private void cheeckStorage(final String storage, final String tarageStorage) {
        //判断仓位是否为空
        if (TextUtils.isEmpty(storage)) {
            showToast(getString(R.string.InputStorage));
        } else if (TextUtils.isEmpty(tarageStorage)) {
            showToast(getString(R.string.InputTarageStorage));
        } else if (storage.equals(tarageStorage)) {
            showToast(getString(R.string.StorageNoEqual));
        }else{
            final UIAlertDialog alertDialog = new UIAlertDialog(this);
            // The dialog title is formatted with the current storage first and the target second.
            alertDialog.setTitle(String.format(getString(R.string.EditStorageTitle), storage,tarageStorage));
            alertDialog.setActionButton(getString(R.string.sure), new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // The dialog is dismissed before the save starts, so the progress dialog is
                    // not covered by it.
                    SvaeStorage(storage,tarageStorage);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            alertDialog.setCancelButton(getString(R.string.cannel), new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    alertDialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            alertDialog.show();
        }
    }

    private void SvaeStorage(final String storage, final String tarageStorage) {
        // The progress dialog opens before the network check; the offline branch closes it, and
        // otherwise handleSuccess or handleFail closes it.
        startProgressDialog();
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            if (isHttps) {
                uploadDataHttps(storage, tarageStorage);
            } else {
                uploadDataHttp(storage, tarageStorage);
            }
        } else {
            dismissProgressDialog();
            ToastUtil.toasts(getApplicationContext(), getString(R.string.noNetwork));
        }
    }

    private void uploadDataHttp(String storage, String tarageStorage) {
        // Request carries the shop, the sharding flag, both storages, a fixed orderSource of "1",
        // and the assistant name as updateUser.
        RequestParams params = new RequestParams();
        params.put("shopNo", shopNo);
        params.put("shardingFlag", shardingFlag);
        params.put("storage", storage);
        params.put("targetStorage", tarageStorage);
        params.put("orderSource", "1");
        params.put("updateUser", createUser);
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", ""));
        // The endpoint URL is built by UrlConstants; the response goes to
        // getLocationMsgHttpHandler.
        AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/good_storage/batch_update_good_storage_info"), params, getLocationMsgHttpHandler);
    }

    /**
     * Only object responses and failures are acted on; array responses are ignored, and start and
     * finish do nothing, so the progress dialog is closed in handleSuccess or handleFail.
     */
    private AsyncHttpUtil.JsonHttpHandler getLocationMsgHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void start() {

        }

        @Override
        public void finish() {

        }

        @Override
        public void success(JSONObject response) {
            handleSuccess(response);
        }

        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void fail(Throwable error) {
            handleFail(error.getMessage());
        }
    };

    private void uploadDataHttps(String storage, String tarageStorage) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("shopNo", shopNo);
        params.put("shardingFlag", shardingFlag);
        params.put("storage", storage);
        params.put("targetStorage", tarageStorage);
        params.put("orderSource", "1");
        params.put("updateUser", createUser);
        // The HTTPS path sends its fields through HttpEngine and ends in the same handleSuccess
        // and handleFail as the HTTP path.
        HttpEngine.getInstance(this).batchUpdateGoodStorageInfo(params, new HttpListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                handleSuccess(data);
            }

            @Override
            public void fail(String meg) {
                handleFail(meg);
            }
        });
    }

    private void handleSuccess(JSONObject data) {
        dismissProgressDialog();
        // Success is the boolean "data" field; if it is missing or not a boolean, false is used.
        // {"data":true} saves and clears the fields, while {"data":false,"errorMessage":"x"} shows
        // "x".
        boolean isSuccess = data.optBoolean("data", false);
        if (isSuccess) {
            showToast(getString(R.string.SaveSuccess));
            // Clearing both fields and refocusing the current one readies the screen for the next
            // move, so the next scan fills the current storage.
            initStorageView();
        } else {
            showToast(data.optString("errorMessage"));
        }
    }

    private void handleFail(String meg) {
        dismissProgressDialog();
        // The message from the failure is shown as a toast without changes.
        showToast(meg);
    }
    /**
     * Empties both fields and returns focus to the current storage field.
     */
    private void initStorageView() {
        storageEdtTxt.setText("");
        tarage_storageEdtTxt.setText("");
        storageEdtTxt.requestFocus();
    }
}
