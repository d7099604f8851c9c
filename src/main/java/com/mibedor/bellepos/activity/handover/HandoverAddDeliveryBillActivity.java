/*
 * Lets the user pick waiting delivery bills and hands the picked ones back to the calling screen.
 * Every list load goes through pagingQuery. When the network is up, it first starts a download of
 * waiting bills. It then always reads the local table on a background Task, filtered by the search
 * text and the box bill numbers passed in the intent. The shared field deliverybeans holds the
 * current rows, and the adapter, the select-all box, item clicks and the confirm button all read
 * or change their checked flags. The quantity total is rebuilt after each change. Confirming
 * stores the checked rows in FlashIntentUtils and finishes with result code 11.
 */
package com.mibedor.bellepos.activity.handover;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.SystemUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.handover.HandoverAddDeliveryAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.db.dao.HandoverDao;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryData;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HandoverAddDeliveryBillActivity extends BaseActivity implements TextWatcher {
    private TitleBarView titleBarView;
    private Button receipttemplateBtn;
    private CheckBox allcheckChk;
    private TextView allcheckedTv, allgoodssumTv;
    HandoverAddDeliveryAdapter showCheckboxAdapter;
    private CustomListView listView;
    /**
     * Current rows on screen. pagingQuery replaces the whole list from its background thread, and
     * doInUI then hands the new list to the adapter.
     */
    private List<BillDeliveryWaitList> deliverybeans = new ArrayList<BillDeliveryWaitList>();
    /**
     * Filled only when the confirm button is pressed, just before the activity finishes.
     */
    private List<BillDeliveryWaitList> checkedDeliveryBeans = new ArrayList<BillDeliveryWaitList>();
    private int pageNo = 1;
    private int sum = 0;//记录所有选中的商品条数
    private EditText edtTxt;
    private HandoverDao handoverDao;
    /**
     * Replaced in initDate by the "boxBillNoList" intent extra and passed to the DAO as a filter
     * on every query.
     */
    private List<String> boxBillNoList = new ArrayList<String>();
    /**
     * Last search text. Reused by pull-to-refresh so that a refresh keeps the current filter.
     */
    private String serchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handoveraddtransferbill);
        initTitleView();
        initView();
        initDate();
    }

    @Override
    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE,View.VISIBLE,View.GONE);
        titleBarView.setTitleText(getString(R.string.add_billNo));
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setBtnRightText(R.string.add2);
    }

    @Override
    protected void initView() {
        allcheckChk = (CheckBox) findViewById(R.id.allcheck_chk);
        allcheckedTv = (TextView) findViewById(R.id.allchecked_tv);
        allgoodssumTv = (TextView) findViewById(R.id.allgoodssum_tv);
        receipttemplateBtn = (Button) findViewById(R.id.receipttemplate_btn);
        listView = (CustomListView) findViewById(R.id.lv);
        edtTxt = (EditText) findViewById(R.id.edtTxt);

        receipttemplateBtn.setOnClickListener(this);
        allcheckChk.setOnCheckedChangeListener(onCheckedChangeListener);
        showCheckboxAdapter = new HandoverAddDeliveryAdapter(getApplicationContext(), deliverybeans);
        listView.setAdapter(showCheckboxAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        edtTxt.setOnEditorActionListener(oneditoractionlistener);
        edtTxt.addTextChangedListener(this);
    }

    private void initDate() {
        handoverDao = HandoverDao.getInstance(getApplicationContext());
        // Reads whatever text the box holds at startup, so the first load uses that text as its
        // filter.
        serchKey = getTextStr(edtTxt);
        pageNo = 1;
        boxBillNoList = getIntent().getStringArrayListExtra("boxBillNoList");
        pagingQuery(serchKey);

    }

    private void pagingQuery(String serchKey) {
        // p is the row offset for a page of 20; for example, pageNo 3 gives (3 - 1) * 20 = 40. It
        // is not passed to the query below.
        int p = (pageNo - 1) * 20;
        if (NetUtil.isNetworkConnected(getBaseContext())) {
            // The callback only logs the sync message. The local query below is started at once
            // and does not wait for this download.
            SyncDeliveryData syncDeliveryData = new SyncDeliveryData(getBaseContext(), new SyncDataCallback() {
                @Override
                public void SyncResult(boolean success, int requestCode, String token, String msg) {
                    Logger.i(TAG, "desc", msg);
                }
            });
            // The download is skipped when there is no network, and the list then comes only from
            // local data.
            syncDeliveryData.downloadWaitBillDeliver();
        }
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInBackground() {
                Logger.i(TAG, "doInBackground");
                try {
                    // If the query throws SQLException, its message goes to doInUI under code 101.
                    deliverybeans = handoverDao.getBillDeliveryWaitLists(serchKey,boxBillNoList);
                } catch (SQLException e) {
                    e.printStackTrace();
                    transfer(e.toString(), 101);
                    return;
                }
                Logger.i(TAG, "transferbeans", deliverybeans.toString());
                transfer(deliverybeans, 100);
            }

            @Override
            public void doInUI(Object t, Integer what) {
                Logger.i(TAG, "doInUI");
                if (what == 100) {
                    // The list is read from the field set in doInBackground, not from t.
                    showCheckboxAdapter.updateListView(deliverybeans);
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                    // If the select-all box was checked, this fires its listener, which clears
                    // every row's check and resets the label. The total shown then restarts at 0.
                    allcheckChk.setChecked(false);
                    sum = 0;
                    allgoodssumTv.setText(sum + getString(R.string.piece));
                } else if (what == 101) {
                    toast(t);
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                }
            }

            @Override
            public void onErray(Object t, Integer what) {
                Logger.i(TAG, "onErray");
                super.onErray(t, what);
                toast(t);
            }
        });
    }

    private void toast(Object t) {
        // A null message is skipped, so no empty toast appears.
        if (t != null) {
            ToastUtil.toasts(getApplicationContext(), t.toString());
        }
    }

    //下拉刷新监听事件
    CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A refresh always goes back to the first page and keeps the current search text.
            pageNo = 1;
            pagingQuery(serchKey);
        }

    };

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.receipttemplate_btn:

                SystemUtils.hideKeyBoard(HandoverAddDeliveryBillActivity.this,v);
                // Only checked rows are collected into checkedDeliveryBeans, and they keep their list
                // order.
                for (int i = 0; i < deliverybeans.size(); i++) {
                    if (!deliverybeans.get(i).isChecked()) {
                        continue;
                    }
                    checkedDeliveryBeans.add(deliverybeans.get(i));
                }
                // The checked rows travel through FlashIntentUtils rather than the result intent.
                // setResult is called with code 11 and no data, so the caller must read them from
                // there.
                FlashIntentUtils.getInstance().putExtra(checkedDeliveryBeans);
                setResult(11);
                finish();
                break;
            case R.id.title_btn_left:
                finish();
                break;
            default:
        }
    }

    private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean resl = false;
            // Only the keyboard's search action is handled and consumed by returning true. Any
            // other action returns false, so the default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) v
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                            0);
                }
                // This reruns the query, even though afterTextChanged already queried for the same
                // text as it was typed.
                serchKey = getTextStr(edtTxt);
                Logger.i(TAG, "serchKey", serchKey);
                pagingQuery(serchKey);
                resl = true;
            }
            return resl;
        }
    };
    /**
     * 全选按钮监听事件
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {

            // Every row is first set to the new state, then the total is rebuilt. Rows with status
            // 9 add checkTotalQty, and all others add sendOutTotalQty. For example, a status 9 row
            // with checkTotalQty 5 plus a status 3 row with sendOutTotalQty 7 gives 12.
            if (isChecked == true) {
                sum = 0;
                for (int i = 0; i < deliverybeans.size(); i++) {
                    deliverybeans.get(i).setChecked(true);
                    if (deliverybeans.get(i).isChecked()) {
                        if (deliverybeans.get(i).getStatus() == 9){
                            sum += deliverybeans.get(i).getCheckTotalQty();
                        }else {
                            sum += deliverybeans.get(i).getSendOutTotalQty();
                        }
                    }
                }
                showCheckboxAdapter.notifyDataSetChanged();
                // The label shows the action the next tap will do: "none" after selecting all, and
                // "all" after clearing.
                allcheckedTv.setText(getString(R.string.all_no_check));
                allgoodssumTv.setText(sum + getString(R.string.piece));
            } else {
                // Every row has just been unchecked, so the loop adds nothing and the total stays
                // 0.
                sum = 0;
                for (int i = 0; i < deliverybeans.size(); i++) {
                    deliverybeans.get(i).setChecked(false);
                    if (deliverybeans.get(i).isChecked()) {
                        if (deliverybeans.get(i).getStatus() == 9){
                            sum += deliverybeans.get(i).getCheckTotalQty();
                        }else {
                            sum += deliverybeans.get(i).getSendOutTotalQty();
                        }
                    }
                }
                showCheckboxAdapter.notifyDataSetChanged();
                allcheckedTv.setText(getString(R.string.all_check));
                allgoodssumTv.setText(sum + getString(R.string.piece));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };
    /**
     * 列表item监听时间
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The new state is taken from the checkbox in the tapped row's view holder and flipped
            // onto the bean. The adapter then redraws from the beans.
            HandoverAddDeliveryAdapter.ViewHolder holder = (HandoverAddDeliveryAdapter.ViewHolder) view.getTag();
            Boolean ischeck = holder.goodsintoChk.isChecked();
            //注意用 - 1,因为ListView是从1开始,如果前面加了dapter,那么相应的多了一
            deliverybeans.get(position - 1).setChecked(!ischeck);
            showCheckboxAdapter.notifyDataSetChanged();
            // The total is rebuilt from every checked row, using the same status 9 rule as
            // select-all, rather than adjusted by the tapped row alone. This keeps it correct
            // whatever the previous state was.
            sum = 0;
            for (int i = 0; i < deliverybeans.size(); i++) {
                if (deliverybeans.get(i).isChecked()) {
                    if (deliverybeans.get(i).getStatus() == 9){
                        sum += deliverybeans.get(i).getCheckTotalQty();
                    }else {
                        sum += deliverybeans.get(i).getSendOutTotalQty();
                    }
                }
            }
            allgoodssumTv.setText(sum + getString(R.string.piece));
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit starts a new download and query. Clearing the box queries with an empty key
        // instead of skipping the load.
        if (!TextUtils.isEmpty(s)) {
            serchKey = s.toString();
            Logger.i(TAG,"serchKey",serchKey);
            pagingQuery(serchKey);
        } else {
            serchKey = "";
            pagingQuery(serchKey);
        }
    }
}
