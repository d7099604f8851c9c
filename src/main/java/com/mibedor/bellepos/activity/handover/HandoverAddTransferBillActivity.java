/*
 * Lets the user pick transfer bills to attach to a handover. Each query runs on a background Task
 * through HandoverDao, filtered by the current search key and the bill numbers passed in the
 * launching intent. The result replaces transferbeans on the UI thread, gets a new adapter and
 * clears the select-all state. Typing, the keyboard search action, pull-to-refresh and load-more
 * all start a query, while the select-all box and row taps flip checked flags on the beans and
 * recompute the piece total. The add button hands the checked beans back through FlashIntentUtils
 * with result code 11.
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
import com.mibedor.base.util.SystemUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.handover.HandoverAddTransferAdapter;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.db.dao.HandoverDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 交班--转店单据添加
 */
public class HandoverAddTransferBillActivity extends BaseActivity implements TextWatcher {
    /**
     * Replaced by refreshListview after each successful query; the select-all and row listeners
     * call notifyDataSetChanged on it after changing checked flags.
     */
    HandoverAddTransferAdapter showCheckboxAdapter;
    private CustomListView listView;
    /**
     * Bills currently listed; each query replaces the whole list, so checked flags stored in these
     * beans do not survive a reload.
     */
    private List<TransferBean> transferbeans = new ArrayList<>();
    private List<TransferBean> checkedTransferBeans = new ArrayList<TransferBean>();
    /**
     * Holds the load-more result; it stays null when that query throws, so the UI keeps the
     * previous list.
     */
    private List<TransferBean> transferbeansmore;
    private Button receipttemplateBtn;
    private EditText edtTxt;
    private String serchKey;
    /**
     * Page size; the page offset derived from it is (start-1)*pagesize, so page 3 gives 40.
     */
    private static final int  pagesize = 20;  //定义一页的条数
    private int  start = 1;   //当前页码
    private TitleBarView titleBarView;
    private CommonProDialog commonProDialog;

    private CheckBox allcheckChk;
    private TextView allcheckedTv;
    private TextView allgoodssumTv;
    /**
     * Total of getSendOutQtys over checked beans, always recomputed from zero rather than
     * adjusted.
     */
    private int sum = 0;
    private HandoverDao handoverDao;
    private TransferBeanDao transferDao;
    /**
     * Replaced by the "boxBillNoList" intent extra, which getStringArrayListExtra returns as null
     * when absent; the value is passed unchanged to every query.
     */
    private List<String> boxBillNoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handoveraddtransferbill);
        // initView must run before initDate, because the first query's UI callback uses listView
        // and allcheckChk.
        initTitleView();
        initView();
        initDate();
    }

    @Override
    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBarView.setTitleText(getString(R.string.add_billNo));
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setBtnRightText(R.string.add);
    }

    @Override
    protected void initView() {
        commonProDialog=new CommonProDialog(this);
        allcheckChk = (CheckBox) findViewById(R.id.allcheck_chk);
        allcheckedTv = (TextView) findViewById(R.id.allchecked_tv);
        allgoodssumTv = (TextView) findViewById(R.id.allgoodssum_tv);
        receipttemplateBtn = (Button) findViewById(R.id.receipttemplate_btn);
        listView = (CustomListView) findViewById(R.id.lv);
        edtTxt = (EditText) findViewById(R.id.edtTxt);

        receipttemplateBtn.setOnClickListener(this);
        allcheckChk.setOnCheckedChangeListener(onCheckedChangeListener);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLoadListener(onLoadMoreListener);
        edtTxt.setOnEditorActionListener(oneditoractionlistener);
        // Every edit of the search box triggers afterTextChanged, which starts a new query.
        edtTxt.addTextChangedListener(this);
    }

    /**
     * DAOs are created before pagingQuery because the background task reads handoverDao; the first
     * query uses whatever text the box already holds.
     */
    private void initDate() {
        handoverDao = HandoverDao.getInstance(getApplicationContext());
        transferDao = new TransferBeanDao(getApplicationContext());
        serchKey = getTextStr(edtTxt);
        start = 1;
        boxBillNoList = getIntent().getStringArrayListExtra("boxBillNoList");
        pagingQuery(serchKey);
    }

    private void pagingQuery(final String serchKey) {
        final int start1 = (start-1)*pagesize;
        // doInBackground runs off the UI thread; transfer(obj, what) delivers obj and the what
        // code to doInUI.
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void doInBackground() {
                Logger.i(HandoverAddTransferBillActivity.this.TAG,"doInBackground");
                try {
                    // A SQLException is sent as its text with code 101, and the return skips the
                    // code 100 delivery.
                    transferbeans = handoverDao.getTransferBills(serchKey, boxBillNoList);
                } catch (SQLException e) {
                    e.printStackTrace();
                    transfer(e.toString(), 101);
                    return;
                }
                Logger.i(HandoverAddTransferBillActivity.this.TAG,"transferbeans",transferbeans.toString());
                transfer(transferbeans,100);
            }
            @Override
            public void doInUI(Object obj, Integer what) {
                Logger.i(HandoverAddTransferBillActivity.this.TAG,"doInUI");
                // Code 100 is a successful load: rebuild the adapter with the new list, then reset
                // the select-all box and total.
                if (what == 100) {
                    transferbeans = (List<TransferBean>) obj;
                    Logger.i(HandoverAddTransferBillActivity.this.TAG,"transferbeans",transferbeans.toString());
                    checkAdapter();
                    resetCheckState();
                } else if (what == 101) {
                    HandoverAddTransferBillActivity.this.toast(obj);
                    listView.onRefreshComplete();
                    listView.onLoadMoreComplete();
                }

            }
            @Override
            public void onErray(Object obj, Integer what) {
                Logger.i(HandoverAddTransferBillActivity.this.TAG,"onErray");
                super.onErray(obj, what);
                HandoverAddTransferBillActivity.this.toast(obj);
            }
        });

    }
    /**
     * Null messages are dropped silently.
     */
    private void toast(Object obj) {
        if (obj != null) {
            ToastUtil.toasts(getApplicationContext(),obj.toString());
        }
    }
    /**
     * If the box was checked, setChecked(false) fires onCheckedChangeListener, which clears every
     * bean's flag; if it was already unchecked, no callback runs and only the total is zeroed.
     */
    private void resetCheckState() {
        allcheckChk.setChecked(false);
        sum = 0;
        allgoodssumTv.setText(sum + getString(R.string.piece));
    }
    /**
     * A fresh adapter is built per load, and both the refresh and load-more indicators are ended
     * in either case.
     */
    private void refreshListview(List<TransferBean> transferbeans){
        showCheckboxAdapter = new HandoverAddTransferAdapter(getApplicationContext(), transferbeans);
        listView.setAdapter(showCheckboxAdapter);
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
    }
    private void checkAdapter(){
        refreshListview(transferbeans);
    }
    //////////////////////////////////////////////; 刷新、加载更多；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；
    CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh returns to page 1 and repeats the query with the last search key.
            start = 1;
            pagingQuery(serchKey);
        }
    };

    CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Load-more reloads the bills matching the search key and the passed bill numbers,
            // then rebuilds the adapter.
            start = start + 1;
            final int start1 = (start-1)*pagesize;
            ThreadUtils.getInstance().execuse(new Task(getApplicationContext()) {
                @Override
                public void doInBackground() {
                    // Cleared first so a thrown SQLException leaves it null and doInUI keeps the
                    // current list.
                    transferbeansmore = null;
                    try {
                        transferbeansmore = handoverDao.getTransferBills(serchKey, boxBillNoList);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void doInUI(Object obj, Integer what) {
                    if (transferbeansmore != null) {
                        transferbeans = transferbeansmore;
                    }
                    // The footer shows when the result has at least a page of rows: 25 bills show
                    // it, 7 hide it.
                    if (transferbeans.size() >= pagesize) {
                        listView.showFooterView();
                    } else {
                        listView.hideFooterView();
                    }
                    checkAdapter();
                    // Check state is reset only when new data replaced the list.
                    if (transferbeansmore != null) {
                        resetCheckState();
                    }
                }
            });
        }
    };
    ///////////////////////////////////////////////; 监听器开始；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；；
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                sum = 0;
                // Sets every flag then sums quantities: three bills with 5, 0 and 12 pieces give
                // 17.
                for (int i = 0; i < transferbeans.size(); i++) {
                    transferbeans.get(i).setChecked(true);
                    if (transferbeans.get(i).isChecked()) {
                        sum = sum + transferbeans.get(i).getSendOutQtys();
                    }
                }
                showCheckboxAdapter.notifyDataSetChanged();
                // The label switches to the unselect text while all are checked.
                allcheckedTv.setText(getString(R.string.all_no_check));
                allgoodssumTv.setText(sum + getString(R.string.piece));
            } else {
                sum = 0;
                // Clears every flag; no bean stays checked, so sum remains 0.
                for (int i = 0; i < transferbeans.size(); i++) {
                    transferbeans.get(i).setChecked(false);
                    if (transferbeans.get(i).isChecked()) {
                        sum = sum + transferbeans.get(i).getSendOutQtys();
                    }
                }
                showCheckboxAdapter.notifyDataSetChanged();
                allcheckedTv.setText(getString(R.string.all_check));
                allgoodssumTv.setText(sum + getString(R.string.piece));
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's current checkbox state comes from the ViewHolder stored as the view's tag,
            // and the bean gets the opposite value.
            HandoverAddTransferAdapter.ViewHolder holder = (HandoverAddTransferAdapter.ViewHolder) view.getTag();
            Boolean ischeck = holder.goodsinto_checkBox.isChecked();

            // The clicked position is one ahead of the data index, so position 1 toggles the first
            // bill.
            transferbeans.get(position - 1).setChecked(!ischeck);
            showCheckboxAdapter.notifyDataSetChanged();
            // The total is rebuilt over all beans rather than adjusted by the toggled row.
            sum = 0;
            for (int i = 0; i < transferbeans.size(); i++) {
                if (transferbeans.get(i).isChecked()) {
                    sum = sum + transferbeans.get(i).getSendOutQtys();
                }
            }
            allgoodssumTv.setText(sum + getString(R.string.piece));
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    //软键盘
    private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isDeal = false;
            // Only the search action is handled and consumed by returning true; other actions
            // return false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden before the query so the list is visible.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                serchKey = getTextStr(edtTxt);
                Logger.i(TAG, "serchKey", serchKey);
                pagingQuery(serchKey);
                isDeal = true;
            }
            return isDeal;
        }
    };

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.receipttemplate_btn:
                SystemUtils.hideKeyBoard(this,view);
                // Appends every checked bean to checkedTransferBeans before handing it over.
                for (int i = 0; i < transferbeans.size(); i++) {
                    if (transferbeans.get(i).isChecked()) {
                        checkedTransferBeans.add(transferbeans.get(i));
                    }
                }
                // The selection goes through FlashIntentUtils instead of the result intent; result
                // code 11 tells the caller to read it.
                FlashIntentUtils.getInstance().putExtra(checkedTransferBeans);
                setResult(11);
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    @Override
    public void afterTextChanged(Editable s) {
        // An empty box sets the key to "" and still queries, so deleting the search text reloads
        // the list.
        if (!TextUtils.isEmpty(s)) {
            serchKey = s.toString();
            Logger.i(TAG, "serchKey", serchKey);
            pagingQuery(serchKey);
        }else {
            serchKey = "";
            pagingQuery(serchKey);
        }
    }
}
