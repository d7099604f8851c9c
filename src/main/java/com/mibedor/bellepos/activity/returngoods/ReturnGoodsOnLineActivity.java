/*
 * Shows the detail lines of one return bill passed in the intent: header fields come from the
 * BillReturnListBean extra, and the lines are fetched from the server and listed sorted by item
 * code. initDate picks one of two request paths from the isHttpsss preference. Both send billNo,
 * shardingFlag, organTypeNo and shopNoFrom, and both end in handleBillDeliveryReturnSuccess or
 * handleBillDeliveryReturnFail. Parsing runs in a background Task, and results reach the UI thread
 * through flag 100 or 101. The difference button removes lines whose stock-in and send-out
 * quantities match, shrinking billDeliveryReturnDtls in place.
 */
package com.mibedor.bellepos.activity.returngoods;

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
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.returngoods.ReturnGoodsAlreadyAdapter;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退货线上查询详情Activity
 * 
 */
public class ReturnGoodsOnLineActivity extends BaseActivity {

    private ListView listView1;
    private View score_head;
    private TitleBarView title;
    private Button showdifference_btn;
    /**
     * The list currently shown; each response replaces it, the difference button filters it in
     * place, and every adapter built by refreshListView wraps this same list.
     */
    private ArrayList<BillDeliveryReturnDtl> billDeliveryReturnDtls;
    /**
     * Scratch field written by the background parsing loop; after parsing it holds the last parsed
     * line.
     */
    private BillDeliveryReturnDtl billDeliveryReturnDtl;
    private TextView logisticsModeStrTextview;
    private TextView billNotextview;
    private TextView goodssum_textview;
    private TextView address_textview;

    private static final String TAG = "TakeDeliveryAlreadyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returngoods_already);
        initTitleView();
        initView();
        // Must run after initView, because it writes into the text views found there.
        initDate();
    }

    private void initDate() {
        String organTypeNo = PreferenceUtils.getPrefString(
                getApplicationContext(), "organTypeNo", "");
        String shardingFlag = PreferenceUtils.getPrefString(
                getApplicationContext(), "shardingFlag", "");
        // The intent must carry a BillReturnListBean under the key billDeliveryReturn; its bill
        // number also becomes the request's billNo.
        BillReturnListBean billDeliveryReturn = (BillReturnListBean) getIntent().getExtras().get("billDeliveryReturn");
        Logger.i("TakeDeliveryAlreadyActivity","billDeliveryReturn",billDeliveryReturn.toString());
        billNotextview.setText(billDeliveryReturn.getBillNo());
        address_textview.setText(billDeliveryReturn.getStoreName());
        // When isNull reports no logistics mode, the label is hidden; its text is still set on the
        // next line.
        if(isNull(billDeliveryReturn.getLogisticsModeStr())){
            logisticsModeStrTextview.setVisibility(View.GONE);
        }
        logisticsModeStrTextview.setText(billDeliveryReturn.getLogisticsModeStr());
        // Quantity followed by the piece unit string, for example 12 and the unit.
        goodssum_textview.setText(billDeliveryReturn.getSendOutTotalQty() +getString(R.string.piece));
        // 判断网络连接
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            // The preference defaults to false, which selects the AsyncHttpUtil path; true selects
            // HttpEngine.
            boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
            if(isHttps) {
                billDeliveryReturnHttps(organTypeNo, shardingFlag, billDeliveryReturn);
            } else {
                billDeliveryReturnHttp(organTypeNo, shardingFlag, billDeliveryReturn);
            }
            
        } 
    }
    
    /**
     * Builds loopj RequestParams; if shardingFlag or shopNo is missing, a toast and a log entry
     * replace the request.
     */
    void billDeliveryReturnHttp(String organTypeNo, String shardingFlag, BillReturnListBean billDeliveryReturn) {
        // 查询条件
        RequestParams requestParams = new RequestParams();
        requestParams.put("billNo", billDeliveryReturn.getBillNo());
        // Only shardingFlag and shopNo are checked; organTypeNo is sent even when empty.
        if (TextUtils.isEmpty(shardingFlag)) {
            ToastUtil.toasts(this, R.string.shardingFlagIsNull);
            Logger.e(TAG, getString(R.string.shardingFlagIsNull));
        } else {
            requestParams.put("shardingFlag", shardingFlag);
            requestParams.put("organTypeNo", organTypeNo);
            String shopNo = PreferenceUtils
                    .getPrefString(getApplicationContext(), "shopNo",
                            "");
            if (TextUtils.isEmpty(shopNo)) {
                ToastUtil.toasts(this, R.string.shopNoisNull);
                Logger.e(TAG, getString(R.string.shopNoisNull));
            } else {
                requestParams.put("shopNoFrom", shopNo);
                // GET to the detail endpoint, resolved through UrlConstants.getUrl; the result
                // lands in billDeliveryReturnJsonHttpHandler.
                AsyncHttpUtil.get(
                        UrlConstants.getUrl(getApplicationContext(),
                                "mobile_pos/return/findDeliveryReturnDtl"),
                        requestParams, billDeliveryReturnJsonHttpHandler);
            }
        }
    }
    
    /**
     * Same checks and parameters as billDeliveryReturnHttp, but as a String map for HttpEngine,
     * answered through billDeliveryReturnListener.
     */
    void billDeliveryReturnHttps(String organTypeNo, String shardingFlag, BillReturnListBean billDeliveryReturn) {
        // 查询条件
           Map<String, String> requestParams = new HashMap<String, String>();
           requestParams.put("billNo", billDeliveryReturn.getBillNo());
           if (TextUtils.isEmpty(shardingFlag)) {
               ToastUtil.toasts(this, R.string.shardingFlagIsNull);
               Logger.e(TAG, getString(R.string.shardingFlagIsNull));
           } else {
               requestParams.put("shardingFlag", shardingFlag);
               requestParams.put("organTypeNo", organTypeNo);
               String shopNo = PreferenceUtils
                       .getPrefString(getApplicationContext(), "shopNo",
                               "");
               if (TextUtils.isEmpty(shopNo)) {
                   ToastUtil.toasts(this, R.string.shopNoisNull);
                   Logger.e(TAG, getString(R.string.shopNoisNull));
               } else {
                   requestParams.put("shopNoFrom", shopNo);
                   HttpEngine.getInstance(this).billDeliveryReturnDetail(requestParams, billDeliveryReturnListener);
               }
           }
       }
    /**
     * An object response goes to the shared success handler; an array response, start and finish
     * are ignored; a failure passes on the throwable's message.
     */
    private AsyncHttpUtil.JsonHttpHandler billDeliveryReturnJsonHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

		@Override
		public void success(JSONObject response) {
			handleBillDeliveryReturnSuccess(response);
		}

		@Override
		public void success(JSONArray array) {
		}

		@Override
		public void fail(Throwable e) {
			handleBillDeliveryReturnFail(e.getMessage());
		}

		@Override
		public void start() {
		}

		@Override
		public void finish() {
		}
	};
	/**
	 * Answer handler for the HttpEngine path, sharing the success and failure handling with the
	 * loopj handler.
	 */
	private HttpListener<JSONObject> billDeliveryReturnListener = new HttpListener<JSONObject>() {
        @Override
        public void success(JSONObject response) {
            handleBillDeliveryReturnSuccess(response);
        }
        
        @Override
        public void fail(String msg) {
            handleBillDeliveryReturnFail(msg);
        }
    };
    void handleBillDeliveryReturnSuccess(JSONObject response) {
        Logger.i(TAG,"response",response.toString());
        // If data is missing or empty, no task runs and the screen keeps whatever adapter it
        // already had.
        final JSONArray data = JsonUtil.getJSONArray(response, "data");
        // The field is reset at once, so until parsing ends the difference button sees an empty
        // list.
        billDeliveryReturnDtls = new ArrayList<>();
        // Lines are collected in a local list and published only on the UI thread at flag 100, so
        // the background loop never touches the list the screen is using.
        final ArrayList<BillDeliveryReturnDtl> parsedDtls = new ArrayList<>();
        if (data != null && data.length() > 0) {
            Task task = new Task(ReturnGoodsOnLineActivity.this) {
                @Override
                public void doInBackground() {
                    try {
                        for (int i = 0; i < data.length(); i++) {
                            billDeliveryReturnDtl = GsonImpl.get().toObject(
                                    data.get(i).toString(), BillDeliveryReturnDtl.class);
                            parsedDtls
                                    .add(billDeliveryReturnDtl);
                        }
                        // Flag 100 marks success; the "db" payload is not read by doInUI.
                        transfer("db", 100);
                    } catch (JSONException e) {
                        // A JSONException sends flag 101 with its message, and lines parsed before
                        // it are dropped.
                        transfer(e.getMessage(), 101);
                        e.printStackTrace();
                    }

                }

                @Override
                public void doInUI(Object result, Integer flag) {
                    if (flag == 100) {
                        // An empty parsed list is still stored, but the list view is refreshed
                        // only when it has lines.
                        billDeliveryReturnDtls = parsedDtls;
                        if (!ListUtils.isEmpty(billDeliveryReturnDtls)) {
                            refreshListView(billDeliveryReturnDtls);
                        }
                    } else if (flag == 101) {
                        showToast(result.toString());
                    }
                }
            };
            // Queues the parse on the shared thread helper.
            ThreadUtils.getInstance().execuse(task);
        }
    }

    void handleBillDeliveryReturnFail(String msg) {
        Logger.i(TAG,"error",msg);
        showToast(msg);
    }

    private void refreshListView(
            ArrayList<BillDeliveryReturnDtl> billDeliveryReturnDtls2) {
        //对数组进行排序,按商品升序
        Collections.sort(billDeliveryReturnDtls2, new Comparator<BillDeliveryReturnDtl>() {
            @Override
            public int compare(BillDeliveryReturnDtl billDeliveryReturnDtl, BillDeliveryReturnDtl t1) {
                return billDeliveryReturnDtl.getItemCode().compareTo(t1.getItemCode());
            }
        });
        
        // A new adapter is built on each refresh over the same list object.
        ReturnGoodsAlreadyAdapter adapter = new ReturnGoodsAlreadyAdapter(
                getApplicationContext(), billDeliveryReturnDtls2);
        listView1.setAdapter(adapter);
    }

    @Override
    protected void initTitleView() {
        score_head = this.findViewById(R.id.score_head);
        // The title bar lives inside the included header view, so it is looked up from score_head
        // rather than from the activity.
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
        title.setTitleText(this.getString(R.string.onlineQueryDetail));
    }

    @Override
    protected void initView() {
        listView1 = (ListView) findViewById(R.id.lv);
        showdifference_btn = (Button) findViewById(R.id.showDifferenceBtn);
        logisticsModeStrTextview = (TextView) findViewById(R.id.logisticsModeStrTv);
        billNotextview = (TextView) findViewById(R.id.billNoTv);
        goodssum_textview = (TextView) findViewById(R.id.goodsSumTv);
        address_textview = (TextView) findViewById(R.id.addressTv);
        // The click reaches click(View) through the activity acting as listener.
        showdifference_btn.setOnClickListener(this);
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {

        case R.id.showDifferenceBtn:// 显示有差异数据的按钮
            // Example: stock-in 5 and send-out 5 give diff 0, so the line is removed; 3 against 5
            // gives -2, so it stays. Removed lines are gone until the bill is fetched again, and a
            // second press changes nothing.
            if (!ListUtils.isEmpty(billDeliveryReturnDtls)) {
                for (Iterator<BillDeliveryReturnDtl> iterator = billDeliveryReturnDtls
                        .iterator(); iterator.hasNext();) {
                    BillDeliveryReturnDtl billToDeliveryDtl = iterator.next();
                    int stockInQty = billToDeliveryDtl.getStockInQty();// 入库单数量
                    int sendOutQty = billToDeliveryDtl.getSendOutQty();// 配送单数量
                    int diff = stockInQty - sendOutQty;
                    if (diff == 0) {
                        iterator.remove();
                    }

                }
                // Re-sorts and rebinds the list that is left.
                refreshListView(billDeliveryReturnDtls);
            }
            break;

        default:
            break;
        }
    }

}
