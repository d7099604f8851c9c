/*
 * Shows a paged list of bills fetched from the server for the shop stored in preferences, and lets
 * the user search, open a bill, and start per-row actions. The per-row actions are printing
 * labels, sending, committing, retrying a commit and invalidating. Search conditions live in
 * mSearchKey and the page number in mPageNo; refresh, load-more and every action's success path
 * reuse them to reload through searchBySearchKey, whose callback appends rows to mList. Three
 * child screens report back through onActivityResult: request code 1 is the delivery dialog, 2 is
 * the "more" search screen and 3 is the create screen. While a commit, invalidate or send request
 * is in flight, isSubmitting makes scanned barcodes be ignored.
 */
package com.mibedor.bellepos.activity.outfactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.outfactory.OutFactoryMainBillAdapter;
import com.mibedor.bellepos.bean.outfactory.OutFactoryBillBean;
import com.mibedor.bellepos.bean.outfactory.OutFactorySearchKeyBean;
import com.mibedor.bellepos.bean.salePrint.OutFactoryLableBean;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @comment 退厂列表
 */
public class OutFactoryMainActivity extends BaseActivity implements AdapterView.OnItemClickListener, OnScanResultListener, OutFactoryMainBillAdapter.OfMainAdapterCallBack {

    private CustomListView mListView;
    private OutFactoryMainBillAdapter mAdapter;
    /**
     * Handed to the adapter at construction; the list callbacks append parsed bills to this same
     * list and then pass it back through updateListView.
     */
    private List<OutFactoryBillBean> mList = new ArrayList<OutFactoryBillBean>();

    private TextView mDateFromTv, mDateToTv;

    /**
     * Re-read from preferences at the start of each online searchBySearchKey call, so a changed
     * shop number takes effect on the next reload.
     */
    private String mShopNo;
    /**
     * Load-more increments it, while refresh, search and each action's reload set it back to 1; an
     * offline search decrements it again so the failed page is requested next time.
     */
    private int mPageNo = 1;// 页码(从1开始)

    private EditText mKddhEt;

    /**
     * Stays null when the scanner constructor throws, which is why each lifecycle method checks it
     * before forwarding.
     */
    private BarcodeScanCommon barcodeScanCommon;

    /**
     * Created on the first label print and then reused for later prints.
     */
    private BasePrinter mPrinter;

    /**
     * Set to true by commit, retry, invalidate and send before their requests; cleared by their
     * success or fail callbacks. While true, onResult drops scanned codes.
     */
    private boolean isSubmitting = false;

    /**
     * Read by sendHttp when the delivery dialog returns, and again by the print prompt after a
     * successful send; set to null when the dialog returns for request code 1 without RESULT_OK.
     */
    private OutFactoryBillBean mCurrentSendBill;// 点击的是哪一行的发货按钮

    /**
     * These four are filled from the delivery dialog's extras under request code 1.
     */
    private String mKddh;// 快递代码
    private String mUser;// 联系人
    private String mPhone;// 电话
    private String mAddress;// 地址

    /**
     * Built fresh by initData and replaced by the search screen's result; refresh, load-more and
     * post-action reloads reuse it, so they keep the last conditions.
     */
    private OutFactorySearchKeyBean mSearchKey; // 查询条件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must exist before initData, because initData reads the date and express-code
        // fields to build the first search key.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_factory_main);
        initTitleView();
        initView();
        initData();
        barcodeScan();
    }

    @Override
    protected void initView() {
        mListView = (CustomListView) findViewById(R.id.of_main_lv);
        mDateFromTv = (TextView) findViewById(R.id.datefromTv);
        mDateToTv = (TextView) findViewById(R.id.datetoTv);
        mDateFromTv.setText(DateUtil.getPreviousMonth(30));    // 默认起始时间
        mDateToTv.setText(DateUtil.getCurrenttime());    // 默认显示当天
        mKddhEt = (EditText) findViewById(R.id.of_main_kddh_et);
        // An empty express code here means the first search key carries an empty expressCode.
        mKddhEt.setText("");
        // The activity is also passed as the adapter callback, so row buttons land in
        // onPrintButtonClick, onSendButtonClick, onCommitButtonClick, onTryCommitButtonClick and
        // onInvalidButtonClick.
        mAdapter = new OutFactoryMainBillAdapter(this, mList, this);
        mListView.setAdapter(mAdapter);

        // Pull-down runs onRefreshListener, which goes back to page 1, and pull-up runs
        // onLoadMoreListener, which asks for the next page; both use the current mSearchKey.
        mListView.setOnRefreshListener(onRefreshListener);
        mListView.setOnItemClickListener(this);
        mListView.setOnLoadListener(onLoadMoreListener);

        // 从日历选择
        mDateFromTv.setOnClickListener(this);
        mDateToTv.setOnClickListener(this);
        findViewById(R.id.of_main_searchBill).setOnClickListener(this);
        findViewById(R.id.of_main_more_btn).setOnClickListener(this);
        findViewById(R.id.of_main_create_btn).setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {
        TitleBarView title = (TitleBarView) findViewById(R.id.title).findViewById(R.id.title_bar);
        title.setTitleText(getString(R.string.out_factory_main_title));
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(this);
    }

    @Override
    protected void click(View view) {
        // Search, more and create pass through isTheButtonCanClick with 1500, so a repeated tap is
        // dropped and no second request or screen is started.
        switch (view.getId()) {
            case R.id.datefromTv:    // 选择起始时间
                DatePickUtil.showPreviousWeekDateDialog(this, mDateFromTv).show();
                break;
            case R.id.datetoTv:  // 选择结束时间
                DatePickUtil.showDateDialog(this, mDateToTv).show();
                break;
            case R.id.title_btn_left:
                finish();
                break;
            // 查询
            case R.id.of_main_searchBill:
                if (isTheButtonCanClick(view, 1500)) {
                    String from = mDateFromTv.getText().toString().trim();
                    String to = mDateToTv.getText().toString().trim();
                    // The dates are checked here and checked again inside searchBySearchKey; when
                    // the check fails, no request is sent and only a toast is shown.
                    if (DatePickUtil.checkDate(from, to)) {    // 开始时间不能超过结束时间
                        mListView.setStateIsRefreshing();
                        // initData rebuilds the key from the two dates and the express code, so
                        // any status, type or box conditions applied from the "more" screen are
                        // dropped by this search.
                        initData();
                    } else {
                        showToast(getString(R.string.datePickHint));
                    }
                }
                break;
            // 更多
            case R.id.of_main_more_btn:
                if (isTheButtonCanClick(view, 1500)) {
                    Intent intent = new Intent(getApplicationContext(), OutFactoryMoreActivity.class);
                    // Request code 2: onActivityResult reads an OutFactorySearchKeyBean extra from
                    // this screen and reloads with it.
                    startActivityForResult(intent, 2);
                }
                break;
            // 新建
            case R.id.of_main_create_btn:
                if (isTheButtonCanClick(view, 1500)) {
                    Intent intent = new Intent(getApplicationContext(), OutFactoryAddActivity.class);
                    // Request code 3: onActivityResult reloads through initData only when this
                    // screen returns result code 1638.
                    startActivityForResult(intent, 3);
                }
                break;
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Page is reset before the new key is built, so a search always starts from page 1 even
        // after several load-mores.
        mPageNo = 1;
        // Only the dates and express code are set; the other conditions sent by searchBySearchKey
        // (status, applyType, billNoBox) keep whatever the new bean holds by default.
        mSearchKey = new OutFactorySearchKeyBean();
        mSearchKey.setApplyDateStart((mDateFromTv.getText().toString().trim()));
        mSearchKey.setApplyDateEnd((mDateToTv.getText().toString().trim()));
        mSearchKey.setExpressCode((mKddhEt.getText().toString().trim()));
        searchBySearchKey(mSearchKey);
    }

    /**
     * 下拉刷新
     */
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Unlike initData, refresh keeps mSearchKey as it is, so edits to the date or express
            // fields do not apply until the search button is pressed.
            mPageNo = 1;
            searchBySearchKey(mSearchKey);
        }
    };

    /**
     * 点击列表某一行打开详情
     */
    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The same 1500 throttle applies to opening details; the tracking call below runs whether
        // the tap was accepted or not.
        if (isTheButtonCanClick(this, 1500)) {
            Intent intent = new Intent(this, OutFactoryBillDetailsActivity.class);
            // The list position is shifted down by one before the adapter lookup, e.g. position 1
            // opens adapter item 0.
            intent.putExtra("bill", mAdapter.getItem(position - 1));
            startActivity(intent);
        }
        SensorsDataAutoTrackHelper.trackListView(adapterView, view, position);
    }

    /**
     * 上拉加载更多
     */
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // 加载更多数据
            mPageNo++;
            // If the device is offline, searchBySearchKey lowers mPageNo again, so the next
            // pull-up asks for this same page.
            searchBySearchKey(mSearchKey);
        }
    };

    /******************************** 扫描枪 ********************************/
    private void barcodeScan() {
        // Catches Error rather than Exception, so a failing scanner constructor only shows a toast
        // and leaves barcodeScanCommon null.
        try {
            barcodeScanCommon = new BarcodeScanCommon(this, true, this);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String barcodeStr) {

        // Scanned codes are ignored while a submit is running or when the code is empty; otherwise
        // the trimmed code is validated.
        if (!isSubmitting && !TextUtils.isEmpty(barcodeStr)) {
            if (checkKDDH(barcodeStr.trim())) {
                // The scanned code only fills the express-code field; it affects results once
                // initData runs again on the next search.
                mKddhEt.setText(barcodeStr.trim());
            } else {
                showToast(R.string.of_scan_kddh_error);
            }
        }
    }

    /**
     * 验证扫出来的字符串是不是字母 数字_-
     *
     * @param input
     * @return
     */
    private boolean checkKDDH(String input) {

        // The whole string must be one or more ASCII letters, digits, underscores or hyphens, e.g.
        // "AB12_3-4" matches and "AB 12" or "AB#12" does not.
        String regexp = "^[0-9a-zA-Z_-]+$";
        Pattern p = Pattern.compile(regexp);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    @Override
    protected void onResume() {

        // The scanner is resumed before super.onResume and paused before super.onPause, and each
        // call is skipped when the scanner could not be created.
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

    /**
     * 查询列表请求
     */
    private void getBillListHttp() {
        // When offline, only the refresh indicator is stopped here and no request is made.
        if (NetUtil.isNetworkAvailable(this)) {

            RequestParams params = new RequestParams();
            // 请求查询
            params.put("storeNoFrom", mShopNo);
            params.put("pageNo", mPageNo);
            params.put("pageSize", 50);
            params.put("applyDateStart", "2021-03-01");
            params.put("applyDateEnd", "2021-03-18");

            AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/deviceInfo"), params, new AsyncHttpUtil.JsonHttpHandler() {

                @Override
                public void start() {
                }

                @Override
                public void finish() {
                }

                @Override
                public void success(JSONObject jsonObject) {
                    try {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            int total = data.optInt("total");
                            JSONArray jsonArray = data.getJSONArray("result");
                            // Page 1 replaces the list contents, and later pages append to them.
                            if (mPageNo == 1) { // 第一页的时候要全部删除
                                if (mAdapter != null) {
                                    mAdapter.clearAllList();
                                }
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mList.add(GsonImpl.get().toObject(jsonArray.get(i).toString(), OutFactoryBillBean.class));
                            }
                            if (jsonArray.length() <= 0) {
                                mListView.hideFooterView();
                            } else if (total > mList.size()) {
                                mListView.showFooterView();
                            } else {
                                mListView.hideFooterView();
                            }

                            mAdapter.updateListView(mList);
                            mListView.onRefreshComplete();
                            mListView.onLoadMoreComplete();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        showToast(R.string.uploadNull);
                        e.printStackTrace();
                    }
                }

                @Override
                public void success(JSONArray jsonArray) {
                }

                @Override
                public void fail(Throwable throwable) {
                    dismissProgressDialog();
                }
            });
        } else {
            showToast(getString(R.string.noNetwork));
            mListView.onRefreshComplete();
        }
    }

    /**
     * 查询列表请求回调
     */
    private HttpListener onGetBillListListener = new HttpListener<JSONObject>() {
        @Override
        public void fail(String errorMsg) {
            showToast(errorMsg);
            mListView.onRefreshComplete();
            mListView.onLoadMoreComplete();
        }

        @Override
        public void success(JSONObject resultObj) {
            try {
                // optInt and optString give 0 and an empty string when the keys are missing, so an
                // incomplete reply falls into the error branch unless 0 equals the SUCCESS code.
                int errorCode = resultObj.optInt("errorCode");
                String errorMessage = resultObj.optString("errorMessage");
                JSONObject data = resultObj.optJSONObject("data");
                // When MD5Util.isTW reports true, the server message goes through
                // JChineseConvertor before it is shown.
                if (MD5Util.isTW(getApplicationContext())) {
                    errorMessage = MD5Util.JChineseConvertor(errorMessage);
                }
                if (errorCode == Constant.ErrorCode.SUCCESS && data != null) {
                    int total = data.optInt("total");
                    // Clearing happens before the total check, so a first page with zero total
                    // leaves an empty list on screen.
                    if (mPageNo == 1) { // 第一页的时候要全部删除
                        if (mAdapter != null) {
                            mAdapter.clearAllList();
                        }
                    }
                    // With no matches, the footer is hidden and the now-empty list is pushed to
                    // the adapter without reading "result".
                    if (total <= 0) {
                        mListView.hideFooterView();
                        mAdapter.updateListView(mList);
                        mListView.onRefreshComplete();
                        mListView.onLoadMoreComplete();
                    } else {
                        JSONArray jsonArray = data.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mList.add(GsonImpl.get().toObject(jsonArray.get(i).toString(), OutFactoryBillBean.class));
                        }
                        // Footer rule, given pages of 50: with total 120, page 1 leaves 50 rows,
                        // so the footer shows; page 3 reaches 120, so it hides. An empty page
                        // hides it whatever the total.
                        if (jsonArray.length() <= 0) {
                            mListView.hideFooterView();
                        } else if (total > mList.size()) {
                            mListView.showFooterView();
                        } else {
                            mListView.hideFooterView();
                        }

                        mAdapter.updateListView(mList);
                        mListView.onRefreshComplete();
                        mListView.onLoadMoreComplete();
                    }

                } else {
                    // Each branch, including the catch blocks, ends both the refresh and load-more
                    // indicators, so the list never stays stuck loading whichever gesture started
                    // the request.
                    showToast(getString(R.string.dataErry) + errorMessage);
                    mListView.onRefreshComplete();
                    mListView.onLoadMoreComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mListView.onRefreshComplete();
                mListView.onLoadMoreComplete();
            } catch (NullPointerException e) {
                showToast(R.string.uploadNull);
                e.printStackTrace();
                mListView.onRefreshComplete();
                mListView.onLoadMoreComplete();
            }
        }
    };

    /**
     * 小票打印
     *
     * @param item 点击的行
     */
    @Override
    public void onPrintButtonClick(OutFactoryBillBean item) {
        if (isTheButtonCanClick(this, 1500)) {
            // Printing fetches the label data for this row first; the labels are printed from
            // onGetOutFactoryPrintBill.
            getOutFactoryPrintBill(item);
        }
    }

    /**
     * 发货请求
     *
     * @param item 点击的行
     */
    @Override
    public void onSendButtonClick(OutFactoryBillBean item) {
        if (isTheButtonCanClick(this, 1500)) {
            // The row is remembered here because the delivery dialog only gets the apply type and
            // returns the courier details, not the bill.
            mCurrentSendBill = item;
            Intent intent = new Intent(getApplicationContext(), OutFactoryDeliveryDialog.class);
            intent.putExtra("applyType", item.getApplyType());
            startActivityForResult(intent, 1);
        }
    }

    /**
     * 提交请求
     *
     * @param item 点击的行
     */
    @Override
    public void onCommitButtonClick(OutFactoryBillBean item) {
        if (isTheButtonCanClick(this, 1500)) {
            // The flag is set before commitHttp, which clears it on every path: offline, fail or
            // success.
            isSubmitting = true;
            commitHttp(item);
        }
    }

    /**
     * 废单请求
     *
     * @param item 点击的行
     */
    @Override
    public void onInvalidButtonClick(OutFactoryBillBean item) {
        if (isTheButtonCanClick(this, 1500)) {
            if (NetUtil.isNetworkAvailable(this)) {
                isSubmitting = true;
                startProgressDialog();
                HashMap<String, Object> params = new HashMap<>();
                // billNo and shardingFlag are the two keys identifying a bill in every per-row
                // request here: invalidate, send, commit and label fetch.
                params.put("billNo", item.getBillNo());
                params.put("shardingFlag", item.getShardingFlag());
                startProgressDialog();

                HttpEngine.getInstance(this).deleteOutFactoryBill(params, new HttpListener<JSONObject>() {
                    @Override
                    public void fail(String errorMsg) {
                        isSubmitting = false;
                        showToast(errorMsg);
                        dismissProgressDialog();
                    }

                    @Override
                    public void success(JSONObject resultObj) {
                        try {
                            isSubmitting = false;
                            dismissProgressDialog();
                            int errorCode = resultObj.optInt("errorCode");
                            String errorMessage = resultObj.optString("errorMessage");

                            // The default success text is used only when the server sends no
                            // message; a non-empty server message is shown as is.
                            if (errorCode == Constant.ErrorCode.SUCCESS && TextUtils.isEmpty(errorMessage)) {
                                errorMessage = "删除成功";
                            }

                            if (MD5Util.isTW(getApplicationContext())) {
                                errorMessage = MD5Util.JChineseConvertor(errorMessage);
                            }

                            // The list reloads from page 1 whatever the error code, then the
                            // one-button dialog shows the resulting message.
                            mPageNo = 1;
                            searchBySearchKey(mSearchKey);

                            AlertDialog dialog = AlertDialogUtil.createOneBtnDialog(OutFactoryMainActivity.this, null, "提示", errorMessage, getString(R.string.sure));
                            dialog.show();

                        } catch (NullPointerException e) {
                            // Response parsing or the follow-up reload throwing here only shows a
                            // toast; isSubmitting was already cleared at the top of the try.
                            OutFactoryMainActivity.this.showToast("服务器返回数据异常！");
                            e.printStackTrace();
                        } catch (Exception e) {
                            OutFactoryMainActivity.this.showToast("服务器返回数据异常！");
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                showToast(getString(R.string.noNetwork));
            }
        }
    }

    /**
     * 重新提交请求
     */
    @Override
    public void onTryCommitButtonClick(OutFactoryBillBean item) {
        // Retry sends the same commit request as onCommitButtonClick.
        if (isTheButtonCanClick(this, 1500)) {
            isSubmitting = true;
            commitHttp(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are handled by the two else branches: 1638 from the create
        // screen, and anything else from the delivery dialog.
        if (resultCode == Activity.RESULT_OK) {

            if (data != null && data.getExtras() != null) {
                switch (requestCode) {
                    case 1: {// 发货窗口返回，发起发货请求
                        try {
                            // 获取详情发货内容
                            mKddh = data.getExtras().getString("kddh");
                            mUser = data.getExtras().getString("user");
                            mPhone = data.getExtras().getString("phone");
                            mAddress = data.getExtras().getString("address");
                            // Sends for mCurrentSendBill; if it is null, the NullPointerException
                            // from reading its bill number is caught below and only logged.
                            sendHttp(mCurrentSendBill, mKddh, mUser, mPhone);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2: { // 查询
                        // A missing or wrong extra leaves the current list and search key
                        // unchanged.
                        try {
                            OutFactorySearchKeyBean searchKey = (OutFactorySearchKeyBean) data.getSerializableExtra("OutFactorySearchKeyBean");
                            Logger.i("OutFactory", "mSearchKeyMap = " + searchKey);
                            if (searchKey != null) {
                                mSearchKey = searchKey;
                                // The date views are updated from the new key because
                                // searchBySearchKey validates the dates shown on screen, not the
                                // key's own dates.
                                mDateFromTv.setText(mSearchKey.getApplyDateStart());
                                mDateToTv.setText(mSearchKey.getApplyDateEnd());
                                // The old rows are removed and the adapter notified before the
                                // reload, so stale rows are not shown while the new first page
                                // loads.
                                mList.clear();
                                mListView.setStateIsRefreshing();
                                mAdapter.notifyDataSetChanged();

                                mPageNo = 1;
                                searchBySearchKey(mSearchKey);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        } else if (resultCode == 1638) {// 表示在新建界面提交成功将当前页面关闭
            if (requestCode == 3) {
                initData();
            }
        } else if (requestCode == 1) { // 跳转发货窗口取消，取消即是否回答否
            // Cancelling the delivery dialog forgets the row, so a later stray result cannot send
            // for it.
            mCurrentSendBill = null;
        }
    }

    /**
     * 发货请求
     *
     * @param item 点击的行
     */
    private void sendHttp(OutFactoryBillBean item, String kddh, String user, String phone) {
        if (NetUtil.isNetworkAvailable(this)) {
            startProgressDialog();
            HashMap<String, Object> params = new HashMap<>();
            params.put("billNo", item.getBillNo());
            params.put("shardingFlag", item.getShardingFlag());
            params.put("expressCode", kddh);
            // The shop contact name and phone are sent only for apply type 1; other types send
            // just the bill keys, express code and user name.
            if (item.getApplyType() == 1) {
                params.put("shopLiaisonMan", user);
                params.put("shopPhone", phone);
            }
            // userName comes from the "assistant_name" preference and is null when that preference
            // is unset.
            params.put("userName", PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", null));
            startProgressDialog();
            isSubmitting = true;
            HttpEngine.getInstance(this).sendOutFactoryBill(params, new HttpListener<JSONObject>() {
                @Override
                public void fail(String errorMsg) {
                    isSubmitting = false;
                    showToast(errorMsg);
                    dismissProgressDialog();
                }

                @Override
                public void success(JSONObject resultObj) {
                    try {
                        isSubmitting = false;
                        dismissProgressDialog();
                        int errorCode = resultObj.optInt("errorCode");
                        String errorMessage = resultObj.optString("errorMessage");
                        // As in invalidate, a default success text replaces an empty server
                        // message, and the JChineseConvertor step runs on the result when isTW is
                        // true.
                        if (errorCode == Constant.ErrorCode.SUCCESS && TextUtils.isEmpty(errorMessage)) {
                            errorMessage = "发货成功";
                        }
                        if (MD5Util.isTW(getApplicationContext())) {
                            errorMessage = MD5Util.JChineseConvertor(errorMessage);
                        }
                        // The list reloads from page 1 before the dialog appears, whether or not
                        // the send succeeded.
                        mPageNo = 1;
                        searchBySearchKey(mSearchKey);

                        if (errorCode == Constant.ErrorCode.SUCCESS) {
                            // Only a successful send offers the label print; the question is
                            // appended and the message converted again, so on isTW devices the
                            // earlier text is passed through the converter twice.
                            errorMessage += "\n是否打印退厂标贴？";
                            if (MD5Util.isTW(getApplicationContext())) {
                                errorMessage = MD5Util.JChineseConvertor(errorMessage);
                            }
                            showTwoBtnDialog(errorMessage, new DialogInterface.OnClickListener() {

                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    if (isTheButtonCanClick(this, 1500)) {
                                        // The positive button fetches labels for mCurrentSendBill,
                                        // the row whose send just succeeded; cancel only closes
                                        // the dialog.
                                        getOutFactoryPrintBill(mCurrentSendBill);
                                    }
                                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
                                }
                            });
                        } else {
                            AlertDialog dialog = AlertDialogUtil.createOneBtnDialog(OutFactoryMainActivity.this, null, "提示", errorMessage, getString(R.string.sure));
                            dialog.show();
                        }
                    } catch (NullPointerException e) {
                        OutFactoryMainActivity.this.showToast("服务器返回数据异常！");
                        e.printStackTrace();
                    } catch (Exception e) {
                        OutFactoryMainActivity.this.showToast("服务器返回数据异常！");
                        e.printStackTrace();
                    }
                }
            });
        } else {
            showToast(getString(R.string.noNetwork));
        }
    }

    /**
     * 提交请求
     *
     * @param item 点击的行
     */
    private void commitHttp(OutFactoryBillBean item) {
        // The progress dialog started here is closed in both the fail and success callbacks.
        if (NetUtil.isNetworkAvailable(this)) {
            startProgressDialog();
            HashMap<String, Object> params = new HashMap<>();
            params.put("billNo", item.getBillNo());
            params.put("shardingFlag", item.getShardingFlag());
            startProgressDialog();

            HttpEngine.getInstance(this).commitOutFactoryBill(params, new HttpListener<JSONObject>() {
                @Override
                public void fail(String errorMsg) {
                    isSubmitting = false;
                    showToast(errorMsg);
                    dismissProgressDialog();
                }

                @Override
                public void success(JSONObject resultObj) {
                    try {
                        isSubmitting = false;
                        dismissProgressDialog();
                        int errorCode = resultObj.optInt("errorCode");
                        String errorMessage = resultObj.optString("errorMessage");
                        // Here the JChineseConvertor step runs before the default success text is
                        // filled in, so that default text is shown as written.
                        if (MD5Util.isTW(getApplicationContext())) {
                            errorMessage = MD5Util.JChineseConvertor(errorMessage);
                        }

                        if (errorCode == Constant.ErrorCode.SUCCESS && TextUtils.isEmpty(errorMessage)) {
                            errorMessage = "提交成功";
                        }

                        mPageNo = 1;
                        searchBySearchKey(mSearchKey);

                        AlertDialog dialog = AlertDialogUtil.createOneBtnDialog(OutFactoryMainActivity.this, null, "提示", errorMessage, getString(R.string.sure));
                        dialog.show();

                    } catch (NullPointerException e) {
                        OutFactoryMainActivity.this.showToast("服务器返回数据异常！");
                        e.printStackTrace();
                    } catch (Exception e) {
                        OutFactoryMainActivity.this.showToast("服务器返回数据异常！");
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The caller set isSubmitting before calling, so the offline path must clear it or
            // later scans would be ignored.
            isSubmitting = false;
            showToast(getString(R.string.noNetwork));
        }
    }

    /**
     * 获取退厂商品的退厂标贴信息
     *
     * @param item 点击的行
     */
    private void getOutFactoryPrintBill(OutFactoryBillBean item) {
        // The progress dialog starts only on the online path, and onGetOutFactoryPrintBill closes
        // it on both fail and success.
        if (NetUtil.isNetworkAvailable(this)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("billNo", item.getBillNo());
            params.put("shardingFlag", item.getShardingFlag());
            startProgressDialog();
            HttpEngine.getInstance(this).getOutFactoryPrintBill(params, onGetOutFactoryPrintBill);
        } else {
            showToast(getString(R.string.noNetwork));
        }
    }

    /**
     * 退厂商品的退厂标贴信息 请求数据回调
     */
    private HttpListener<JSONObject> onGetOutFactoryPrintBill = new HttpListener<JSONObject>() {
        @Override
        public void fail(String errorMsg) {
            showToast(errorMsg);
            dismissProgressDialog();
        }

        @Override
        public void success(JSONObject resultObj) {
            try {
                dismissProgressDialog();
                int errorCode = resultObj.optInt("errorCode");
                // A non-success code shows the server message after the dataErry string, with the
                // same isTW conversion as elsewhere.
                if (errorCode != Constant.ErrorCode.SUCCESS) {// 查询失败
                    String errorMessage = resultObj.optString("errorMessage");
                    if (MD5Util.isTW(getApplicationContext())) {
                        errorMessage = MD5Util.JChineseConvertor(errorMessage);
                    }
                    showToast(getString(R.string.dataErry) + errorMessage);
                } else {
                    JSONArray jsonArray = resultObj.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        List<OutFactoryLableBean> lableList = new ArrayList<OutFactoryLableBean>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            lableList.add(GsonImpl.get().toObject(jsonArray.get(i).toString(), OutFactoryLableBean.class));
                        }
                        if (lableList.size() > 0) {
                            if (mPrinter == null) {
                                mPrinter = new BasePrinter(OutFactoryMainActivity.this);
                            }
                            // The "printBModel" preference, defaulting to 0, selects which printer
                            // getPrinter returns for the labels.
                            int printTagChoice = PreferenceUtils.getPrefInt(OutFactoryMainActivity.this, "printBModel", 0);
                            mPrinter.getPrinter(printTagChoice)
                                    .PrintOutFactoryLabel(lableList, 100010);
                        } else {
                            showToast(R.string.uploadNull);
                        }
                    } else {
                        showToast(R.string.uploadNull);
                    }
                }
            } catch (JSONException e) {
                OutFactoryMainActivity.this.showToast(R.string.uploadNull);
                e.printStackTrace();
            } catch (NullPointerException e) {
                OutFactoryMainActivity.this.showToast(R.string.uploadNull);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * The negative button has no listener, so it only closes the dialog; the positive button runs
     * the given listener.
     */
    private void showTwoBtnDialog(String content, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remind);
        builder.setMessage(content);
        builder.setNegativeButton(R.string.cancle, null);
        builder.setPositiveButton(R.string.sure, listener);
        builder.create().show();

    }

    /**
     * 根据新版查询条件（服务器查询）
     */
    private void searchBySearchKey(OutFactorySearchKeyBean searchKey) {
        // Every reload goes through here, and the callback is onGetBillListListener; the request
        // is sent only when online, the dates are valid and the shop number is set.
        if (NetUtil.isNetworkAvailable(this)) {

            // 店铺编号
            mShopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", null);
            String from = mDateFromTv.getText().toString().trim();
            String to = mDateToTv.getText().toString().trim();

            // This check uses the dates in the text views, while the request below sends the dates
            // stored in searchKey; initData and the search-screen result keep the two in step.
            if (!DatePickUtil.checkDate(from, to)) {    // 开始时间不能超过结束时间
                showToast(getString(R.string.datePickHint));
                mListView.onRefreshComplete();
            } else {
                HashMap<String, Object> params = new HashMap<>();

                // Without a shop number in preferences, no request is made and the refresh
                // indicator is stopped.
                if (TextUtils.isEmpty(mShopNo)) {
                    showToast(R.string.shopNoisNull);
                    mListView.onRefreshComplete();
                } else {
                    // Pages hold 50 rows, which is the page size the footer logic in
                    // onGetBillListListener compares against the server total.
                    params.put("pageNo", mPageNo);
                    params.put("pageSize", 50);
                    params.put("storeNoFrom", mShopNo);
                    params.put("applyDateStart", searchKey.getApplyDateStart());
                    params.put("applyDateEnd", searchKey.getApplyDateEnd());
                    params.put("status", searchKey.getStatus());
                    params.put("applyType", searchKey.getApplyType());
                    params.put("expressCode", searchKey.getExpressCode());
                    params.put("billNoBox", searchKey.getBillNoBox());
                    HttpEngine.getInstance(this).getOutFactoryBillList(params, onGetBillListListener);
                }
            }
        } else {
            showToast(getString(R.string.noNetwork));
            mListView.onRefreshComplete();
            mListView.onLoadMoreComplete();
            // Undoes the increment from load-more so the same page is tried again, e.g. a failed
            // load of page 3 leaves mPageNo at 2 and the next pull-up asks for 3 again.
            if (mPageNo > 1) {
                mPageNo--;
            }
        }
    }

}
