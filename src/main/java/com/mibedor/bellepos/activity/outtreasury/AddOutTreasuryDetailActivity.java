/*
 * Builds the list of bill numbers for an outbound shipment, in one of two modes picked by the
 * intent's type extra. Type 1 builds read-only rows from a comma-separated list in the intent and
 * hides the barcode field. Any other type takes a list handed over through FlashIntentUtils, shows
 * the button bar and lets rows be deleted. Each scanned barcode passes a nine-entry limit and a
 * duplicate check. It is then looked up on the server by one of two request paths chosen by a
 * stored preference. Both paths end in handleSuccess or handleFail, which update detailBeans.
 * Pressing OK passes that same list back through FlashIntentUtils with result code 11.
 */
package com.mibedor.bellepos.activity.outtreasury;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.outtreasury.OutTreasuryDetailBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出库单明细界面
 */
public class AddOutTreasuryDetailActivity extends BaseActivity {

    private CustomListView listView;
    private MyAdapter myAdapter;
    private BarcodeEditText barcodeText;
    /**
     * Backing list given to the adapter in initData; scan lookups append to it, row delete icons
     * remove from it, and OK hands this same instance out.
     */
    private List<OutTreasuryDetailBean> detailBeans = new ArrayList<>();
    private BarcodeScanCommon barcodeScanCommon;
    private LinearLayout layout_button;
    private Button btn_back;
    private Button btn_cancel;
    private Button btn_ok;
    private String shopNo;// 门店编号
    private int Type;// 0 表示新增出库列表 1表示已申请出库列表
    private boolean showBtnDelete = true;// 删除按钮是否显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData uses the views found by initView, and the scanner is created last, after the
        // adapter and list are ready for results.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_out_treasury_detail);
        initTitleView();
        initView();
        initData();
        barcodeScan();
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {
        layout_button = (LinearLayout) findViewById(R.id.layout_button);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        barcodeText = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);
        listView = (CustomListView) findViewById(R.id.lv);

        btn_back.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        listView = (CustomListView) findViewById(R.id.lv);
    }

    private void initData() {
        // Defaults to 0 when the extra is absent, which selects the new-shipment branch.
        Type = getIntent().getIntExtra("type", 0);
        shopNo = PreferenceUtils.getPrefString(this, "shopNo", null);
        if (Type == 1) {// 已申请出库
            barcodeText.setVisibility(View.GONE);
            // Requires a "list" extra of bill numbers joined by commas; for example "A1,B2" gives
            // two beans, each with quantity 0.
            String strlist = getIntent().getExtras().getString("list");
            String[] list = strlist.split(",");
            for (String str : list) {
                OutTreasuryDetailBean detailBean = new OutTreasuryDetailBean();
                detailBean.setRefBillNo(str);
                detailBean.setGoodsQty(0);
                detailBeans.add(detailBean);
            }
            showBtnDelete = false;
        } else {// 新增出库
            layout_button.setVisibility(View.VISIBLE);
            // The cast is unchecked, so the previous screen must have stored a list of
            // OutTreasuryDetailBean in FlashIntentUtils.
            detailBeans.addAll((List<OutTreasuryDetailBean>) FlashIntentUtils.getInstance().getExtra());
            showBtnDelete = true;
        }
        myAdapter = new MyAdapter(detailBeans);
        listView.setAdapter(myAdapter);
        listView.onRefreshComplete();
    }

    private void barcodeScan() {
        // If creating the scanner throws an Error, a toast is shown and barcodeScanCommon stays
        // null; the lifecycle overrides check for that.
        try {
            barcodeScanCommon = new BarcodeScanCommon(this, true, resultListener);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                // Stores the list instance for the caller and sets result code 11, the only result
                // this screen sets; back and cancel finish without one.
                FlashIntentUtils.getInstance().putExtra(detailBeans);
                setResult(11);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 扫描结果回调
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {

        @Override
        public void onResult(String barcodeStr) {
            // The limit is checked before the duplicate check, so a tenth scan is refused even
            // when it repeats a listed bill.
            if (detailBeans.size() >= 9) {
                showToast(getString(R.string.AddUpTo9));
                return;
            }
            if (!TextUtils.isEmpty(barcodeStr)) {
                // First duplicate check, against the scanned text, so no request is sent for a
                // bill already in the list.
                for (OutTreasuryDetailBean detailBean : detailBeans) {
                    if (detailBean.getRefBillNo().equals(barcodeStr)) {
                        showToast(getString(R.string.BillNoRepeatAdd));
                        return;
                    }
                }
                barcodeText.setText(barcodeStr);
                getBillMsg(barcodeStr);
            }
        }
    };

    /**
     * 根据单号获取数据
     */
    private void getBillMsg(String search_text) {
        // Without a network no request is sent and the progress dialog is never opened.
        if (NetUtil.isNetworkAvailable(this)) {
            startProgressDialog();
            // Both branches send billNo, shopNo and shardingFlag, and both report back through
            // handleSuccess or handleFail.
            boolean isHttpsss = PreferenceUtils.getPrefBoolean(this,
                    "isHttpsss", false);
            if (isHttpsss) {
                getBillHttps(search_text);
            } else {
                getBillHttp(search_text);
            }
        } else {
            showToast(getString(R.string.noNetwork_again));
        }
    }

    void getBillHttp(String search_text) {
        RequestParams params = new RequestParams();
        params.put("billNo", search_text);
        // May be null if the shopNo preference was never saved, since initData reads it with a
        // null default.
        params.put("shopNo", shopNo);
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", ""));// 分片标识
        AsyncHttpUtil.get(UrlConstants.getUrl(this, "mobile_pos/bill_take_goods_nt/find_bill_info"), params, JsonHttpHandler);
    }

    private AsyncHttpUtil.JsonHttpHandler JsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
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

        @Override
        public void finish() {

        }

        @Override
        public void start() {

        }
    };

    void getBillHttps(String search_text) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("billNo", search_text);
        params.put("shopNo", shopNo);
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", ""));// 分片标识
        HttpEngine.getInstance(this).outFindBillInfo(params, bill_Listener);
    }

    private HttpListener bill_Listener = new HttpListener<JSONObject>() {

        @Override
        public void success(JSONObject response) {
            handleSuccess(response);
        }

        @Override
        public void fail(String error) {
            handleFail(error);
        }
    };

    void handleFail(String error) {
        // Closes the dialog opened in getBillMsg before showing the error text.
        dismissProgressDialog();
        showToast(error);
    }

    /**
     * Parses the data field as one OutTreasuryDetailBean and appends it unless its returned bill
     * number is already listed. A null data shows the server's errorMessage, and any exception
     * shows a generic failure message.
     */
    void handleSuccess(JSONObject response) {
        try {
            // Dismissed first so the dialog closes on every outcome, including a parse exception.
            dismissProgressDialog();
            ResultVo<List<OutTreasuryDetailBean>> resultVo = new ResultVo<>();
            Gson gson = new Gson();
            resultVo = gson.fromJson(response.toString(), new TypeToken<ResultVo<OutTreasuryDetailBean>>() {
            }.getType());
            OutTreasuryDetailBean rowDetailBean = (OutTreasuryDetailBean) resultVo.getData();
            if (rowDetailBean != null) {
                for (OutTreasuryDetailBean outTreasuryDetailBean : detailBeans) {
                    // Second duplicate check, on the bill number the server returned rather than
                    // the scanned text.
                    if (outTreasuryDetailBean.getRefBillNo().equals(rowDetailBean.getRefBillNo())) {
                        showToast(getString(R.string.BillNoRepeatAdd));
                        return;
                    }
                }
                // Appends to the list passed to the adapter, then asks the adapter to redraw.
                detailBeans.add(rowDetailBean);
                myAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.toasts(this, JsonUtil.getString(response, "errorMessage"));
            }
        } catch (Exception e) {
            ToastUtil.toasts(this, getString(R.string.ContentGetFail));
            e.printStackTrace();
        }
    }

    /**
     * Draws each bean as a row showing its bill number and a delete icon bound to that row's
     * position.
     */
    private class MyAdapter extends MyBaseAdapter<OutTreasuryDetailBean> {

        public MyAdapter(List<OutTreasuryDetailBean> list) {
            super(list);
        }

        @Override
        protected View getViewItem(final int position, View convertView,
                                   ViewGroup parent) {
            // Inflates a new row on every call; convertView is not reused.
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_out_treasury_detail, null);
            TextView tv_billno = (TextView) view.findViewById(R.id.tv_billno);
            ImageView btn_delete = (ImageView) view.findViewById(R.id.btn_delete);
            OutTreasuryDetailBean detailBean = getItem(position);
            tv_billno.setText(detailBean.getRefBillNo());
            // The icon is only made visible in the editable mode; otherwise it keeps the
            // visibility set in the item layout.
            if (showBtnDelete) {
                btn_delete.setVisibility(View.VISIBLE);
            }
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Removes by the position captured when this row was drawn;
                    // notifyDataSetChanged redraws the rows, so the remaining rows get listeners
                    // bound to their new positions.
                    detailBeans.remove(position);
                    notifyDataSetChanged();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return view;
        }
    }

    @Override
    protected void onResume() {
        // Forwards the lifecycle to the scanner only when it was created.
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onPause();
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
}
