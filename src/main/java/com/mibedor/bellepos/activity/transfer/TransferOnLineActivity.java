/*
 * Shows one transferred bill from the online query. The header fields come from the TransferBean
 * passed in the intent, and the item lines are fetched from the server by bill number. The
 * "isHttpsss" preference picks one of two request paths, AsyncHttpUtil or HttpEngine; both send
 * billNo, organTypeNo and shopNo and end in handleTransferDetailSuccess or
 * handleTransferDetailFail. Parsed lines are appended to beans, the list shared with the adapter,
 * and then sorted by item code and shown. The difference button prunes beans in place, keeping
 * only lines whose received and sent quantities differ.
 */
package com.mibedor.bellepos.activity.transfer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.TransferAlreadyAdapter;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线上查询的 已调货
 */
public class TransferOnLineActivity extends BaseActivity {

    private static final String TAG = "TakeDeliveryAlreadyActivity";

    private TitleBarView title;
    private ListView lv;
    private Button showDifferenceBtn;
    private View score_head;
    private TransferAlreadyAdapter adapter;

    private TextView billNoTv;//单号
    private TextView goodsSumTv;//总数量
    private TextView addressTv;//收货地址
    private TextView logisticsModeStrTv;//物流方式
    private TextView mExpressCompany;//快递公司名称
    private TextView mExpressBillNo;//快递单号

    /**
     * Holds the last line parsed from a response; the parse loop overwrites it for each array
     * element.
     */
    private TransferDetailDtl transferDetailDtl;
    /**
     * Backing list for the adapter: it is handed over in initView and later changed and re-sorted
     * in place by the response handler and the difference filter.
     */
    private List<TransferDetailDtl> beans = new ArrayList<TransferDetailDtl>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returngoods_already);
        initTitleView();
        initView();
        initDate();
    }

    /**
     * Needs the intent extras "transferBean" (a TransferBean) and "title"; with no extras,
     * getExtras() returns null and this throws. initView must run first because the text views are
     * filled here.
     */
    private void initDate() {
        String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");
        DbManager dbManager = DbManager.getInstance(getApplicationContext());
        dbManager.getDao(TransferDetailDtl.class);

        TransferBean transferBean = (TransferBean) getIntent().getExtras().get("transferBean");
        Logger.i(TAG, "transferBean", transferBean.toString());
        String titleTxt = getIntent().getExtras().getString("title");
        title.setTitleText(titleTxt);

        billNoTv.setText(transferBean.getBillNo());
        // The address depends on the bill type: 1317 and 1320 use shop number plus shop name, 1319
        // and 1322 use store number plus store name, and any other type leaves the field as the
        // layout set it.
        int billType = transferBean.getBillType();
        if (billType==1317){
            addressTv.setText(transferBean.getShopNo()+transferBean.getShopName());
        } else if(billType==1319){
            addressTv.setText(transferBean.getStoreNo()+transferBean.getStoreName());
        } else if(billType==1320){
            addressTv.setText(transferBean.getShopNo()+transferBean.getShopName());
        } else if(billType==1322){
            addressTv.setText(transferBean.getStoreNo()+transferBean.getStoreName());
        }
        goodsSumTv.setText(transferBean.getSendOutQtys()+getString(R.string.piece));
        billNoTv.setText(transferBean.getBillNo());
        // The logistics view is hidden when the name is empty, but its text is still set below.
        if (isNull(transferBean.getLogisticsModeName())) {
            logisticsModeStrTv.setVisibility(View.GONE);
        }
        logisticsModeStrTv.setText(transferBean.getLogisticsModeName());//物流方式
        goodsSumTv.setText(transferBean.getSendOutQtys()+getString(R.string.piece));
        // The carrier row appears when either the tracking number or the carrier name is present;
        // it is hidden only when both are empty.
        if(TextUtils.isEmpty(transferBean.getTransportNo())&&TextUtils.isEmpty(transferBean.getTransportCompany())){
            findViewById(R.id.rl_transferAlready_1).setVisibility(View.GONE);
        }else{
            findViewById(R.id.rl_transferAlready_1).setVisibility(View.VISIBLE);
            mExpressBillNo.setText(transferBean.getTransportNo());
            mExpressCompany.setText(transferBean.getTransportCompany());
        }
        // Chooses the request path; the default false sends the AsyncHttpUtil GET.
        boolean isHttps = PreferenceUtils.getPrefBoolean(TransferOnLineActivity.this, "isHttpsss", false);

        if (isHttps) {
            transferDetailHttps(transferBean, organTypeNo);
        } else {
            transferDetailHttp(transferBean, organTypeNo);
        }


    }

    /**
     * Builds the GET query from billNo, organTypeNo and shopNo. An empty organTypeNo or shopNo
     * shows a toast and logs instead of sending. With no network, nothing is sent and nothing is
     * shown.
     */
    void transferDetailHttp(TransferBean transferBean, String organTypeNo) {
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("billNo", transferBean.getBillNo());
            if (TextUtils.isEmpty(organTypeNo)) {
                ToastUtil.toasts(TransferOnLineActivity.this, R.string.organTypeNoIsNull);
                Logger.e(TAG, getString(R.string.organTypeNoIsNull));
            } else {
                requestParams.put("organTypeNo", organTypeNo);
                String shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", "");
                if (TextUtils.isEmpty(shopNo)) {
                    ToastUtil.toasts(TransferOnLineActivity.this, R.string.shopNoisNull);
                    Logger.e(TAG, getString(R.string.shopNoisNull));
                } else {
                    requestParams.put("shopNo", shopNo);
                    String url = UrlConstants.getUrl(getApplicationContext(), "mobile_pos/bill_transfer/detail/billNo/list");
                    AsyncHttpUtil.get(url, requestParams, transferdetailJsonHttpHandler);
                }
            }
        }
    }

    /**
     * Acts only on object responses and failures; an array response, start and finish are ignored.
     */
    private AsyncHttpUtil.JsonHttpHandler transferdetailJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void start() {

        }

        @Override
        public void success(JSONObject response) {
            handleTransferDetailSuccess(response);
        }

        @Override
        public void success(JSONArray response) {

        }

        @Override
        public void fail(Throwable error) {
            // Only the throwable's message is passed on, and it may be null.
            handleTransferDetailFail(error.getMessage());
        }

        @Override
        public void finish() {

        }
    };

    /**
     * Makes the same checks as transferDetailHttp, but puts the parameters in a map and sends them
     * through HttpEngine.billTransferDetail.
     */
    void transferDetailHttps(TransferBean transferBean, String organTypeNo) {
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            HashMap<String, String> requestParams = new HashMap<>();
            requestParams.put("billNo", transferBean.getBillNo());
            if (TextUtils.isEmpty(organTypeNo)) {
                ToastUtil.toasts(TransferOnLineActivity.this, R.string.organTypeNoIsNull);
                Logger.e(TAG, getString(R.string.organTypeNoIsNull));
            } else {
                requestParams.put("organTypeNo", organTypeNo);
                String shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", "");
                if (TextUtils.isEmpty(shopNo)) {
                    ToastUtil.toasts(TransferOnLineActivity.this, R.string.shopNoisNull);
                    Logger.e(TAG, getString(R.string.shopNoisNull));
                } else {
                    requestParams.put("shopNo", shopNo);
                    HttpEngine.getInstance(TransferOnLineActivity.this).billTransferDetail(requestParams, transferdetailListener);
                }
            }
        }
    }

    private HttpListener transferdetailListener = new HttpListener<JSONObject>() {

        @Override
        public void success(JSONObject response) {
            handleTransferDetailSuccess(response);
        }

        @Override
        public void fail(String error) {
            handleTransferDetailFail(error);
        }
    };


    /**
     * Acts only when errorCode is 0 and data is a non-empty array. Each element goes through Gson
     * into a TransferDetailDtl and is appended to beans, which is not cleared first. A missing
     * errorCode throws JSONException, which is printed, and the list stays as it was.
     */
    void handleTransferDetailSuccess(JSONObject response) {
        try {
            int errorcode = response.getInt("errorCode");
            if (errorcode == 0) {
                JSONArray data = response.optJSONArray("data");
                if (data != null && data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        transferDetailDtl = GsonImpl.get().toObject(data.get(i).toString(), TransferDetailDtl.class);
                        beans.add(transferDetailDtl);
                    }
                    refreshlistview(beans);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are only logged: the list keeps its contents and the user sees no message.
     */
    void handleTransferDetailFail(String error) {
        Logger.i(TAG, "error", error);
    }

    /**
     * Sorts the given list in place by item code in ascending compareTo order, so codes B2, A1
     * become A1, B2, then hands the list to the adapter; each line needs a non-null item code or
     * the comparison throws.
     */
    private void refreshlistview(List<TransferDetailDtl> beans) {
        // 根据货号排序
        Collections.sort(beans, new Comparator<TransferDetailDtl>() {
            public int compare(TransferDetailDtl first, TransferDetailDtl second) {
                int code = first.getItemCode().compareTo(second.getItemCode());
                return code;
            }
        });
        adapter.updateListView(beans);

    }

    @Override
    protected void initTitleView() {
        // 主标题
        score_head = (View) findViewById(R.id.score_head);
        // The title bar is looked up inside the included header layout, not in the activity's root
        // view.
        title = (TitleBarView) score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initView() {
        // beans is passed to the adapter here, so later changes to that list show once
        // updateListView is called.
        lv = (ListView) findViewById(R.id.lv);
        showDifferenceBtn = (Button) findViewById(R.id.showDifferenceBtn);
        billNoTv = (TextView) findViewById(R.id.billNoTv);
        goodsSumTv = (TextView) findViewById(R.id.goodsSumTv);
        addressTv = (TextView) findViewById(R.id.addressTv);
        logisticsModeStrTv = (TextView) findViewById(R.id.logisticsModeStrTv);
        showDifferenceBtn.setOnClickListener(this);
        adapter = new TransferAlreadyAdapter(getApplicationContext(), beans);
        lv.setAdapter(adapter);
        //承运商的信息
        mExpressBillNo = (TextView) findViewById(R.id.transfer_finished_ExpressBillNo);
        mExpressCompany = (TextView) findViewById(R.id.transfer_finished_ExpressBillName);
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.showDifferenceBtn://只显示差异
                // Removes from beans each line whose received quantity equals its sent quantity.
                // For example, stockIn 5 and sendOut 5 give diff 0 and the line is dropped, while
                // stockIn 3 and sendOut 5 give -2 and it stays. Removal goes through the iterator
                // so the list can change during the loop. Nothing on this screen puts dropped
                // lines back.
                if (!ListUtils.isEmpty(beans)) {
                    Iterator<TransferDetailDtl> iterator = beans.iterator();
                    while (iterator.hasNext()) {
                        TransferDetailDtl transferDetailDtl = iterator.next();
                        int stockInQty = transferDetailDtl.getStockInQty();
                        int sendOutQty = transferDetailDtl.getSendOutQty();
                        int diff = stockInQty - sendOutQty;
                        if (diff == 0) {
                            iterator.remove();
                        }
                    }
                    refreshlistview(beans);
                }
                break;
        }
    }
}
