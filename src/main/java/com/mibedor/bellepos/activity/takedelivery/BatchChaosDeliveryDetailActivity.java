/*
 * Shows one delivery bill. The header comes from the BillDeliveryWaitList passed as the
 * "billdeliverywaitlist" intent extra. Its detail lines are read from BillDeliveryDtlDao on a
 * background Task, sorted by item code, and then handed to the list adapter. onCreate must run
 * initDao, initTitleView and initView before initDate, because initDate uses the DAO, the list
 * view and the text views. A CommonProDialog covers the load: the task's onstart shows it and its
 * finish dismisses it.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.takedelivery.BatchChaosDeliveryDetailAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.util.ArrayList;
import java.util.List;

public class BatchChaosDeliveryDetailActivity extends BaseActivity {
    private View score_head;

    private TitleBarView title;
    private TextView billNotextview;
    private TextView datetextview;
    private TextView addresstextview;
    private TextView goodsstatetextview;
    private TextView goodssumtextview;
    private ListView listView;
    /**
     * Starts empty so the adapter can be built before the query returns. The background task
     * replaces this reference rather than filling it, so the adapter has to be handed the new list
     * explicitly.
     */
    private List<BillDeliveryDtl> billDeliveryDtls = new ArrayList<BillDeliveryDtl>();
    private BillDeliveryDtlDao billDeliveryDetailDao;
    private BillDeliveryWaitList billDeliveryWaitList;
    private BatchChaosDeliveryDetailAdapter adapter;
    private CommonProDialog commonProDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchdeliverydetail);
        initDao();
        initTitleView();
        initView();
        initDate();
    }

    private void initDao() {
        billDeliveryDetailDao = BillDeliveryDtlDao.getInstance(getApplicationContext());

    }

    @Override
    protected void initTitleView() {
        score_head = this.findViewById(R.id.score_head);
        title = (TitleBarView) score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(onBtnLeftClickListener);
        title.setTitleText(getString(R.string.takeDelivery_detail));

    }

    @Override
    protected void initView() {
        commonProDialog = new CommonProDialog(this);
        billNotextview = (TextView) this.findViewById(R.id.billNoTv);
        datetextview = (TextView) this.findViewById(R.id.dateTv);
        addresstextview = (TextView) this.findViewById(R.id.addressTv);
        goodsstatetextview = (TextView) this.findViewById(R.id.goodsstateTv);
        goodssumtextview = (TextView) this.findViewById(R.id.goodsSumTv);
        listView = (ListView) this.findViewById(R.id.lv);

    }

    private void initDate() {
        // getExtras() returns null when the activity is started without extras, which makes this
        // line throw; a value of another type under this key fails the cast.
        billDeliveryWaitList = (BillDeliveryWaitList) getIntent().getExtras().get("billdeliverywaitlist");
        adapter = new BatchChaosDeliveryDetailAdapter(getApplicationContext(), billDeliveryDtls);
        listView.setAdapter(adapter);
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void onstart() {
                super.onstart();
                commonProDialog.show();
            }

            @Override
            public void doInBackground() {
                // Runs off the UI thread, and the new list only reaches the screen through code
                // 100, which doInUI handles.
                billDeliveryDtls = billDeliveryDetailDao.queryByBillNoSortByItemCode(billDeliveryWaitList.getBillNo());
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                // 100 is the code doInBackground sends once the query has finished.
                if (what == 100) {
                    adapter.updateListView(billDeliveryDtls);
                } else if (what == 101) {
                    showToast(obj.toString());
                }

            }

            @Override
            public void onErray(Object obj, Integer what) {
                // A null error object shows no toast.
                if (obj != null) {
                    showToast(getString(R.string.errortext) + "：" + obj.toString());
                }
            }

            @Override
            public void finish() {
                super.finish();
                commonProDialog.dismiss();
            }
        });
        // Runs right after the task is queued, not after it completes, so the header fills in
        // while the lines are still loading.
        initBillDetailForView(billDeliveryWaitList);
    }

    private void initBillDetailForView(BillDeliveryWaitList billDeliveryWaitList) {
        billNotextview.setText(billDeliveryWaitList.getBillNo());
        // createTime is formatted with a year-month-day pattern, so the time of day is not shown.
        datetextview.setText(DateUtil.date("yyyy-MM-dd", billDeliveryWaitList.getCreateTime()));
        addresstextview.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
        goodsstatetextview.setText(billDeliveryWaitList.getBillTypeStr());
        // The quantity is joined with the unit string; a total of 12, for example, becomes 12
        // followed by the R.string.tiao text.
        goodssumtextview.setText(billDeliveryWaitList.getCheckTotalQty() + getString(R.string.tiao));
    }

    @Override
    protected void click(View v) {

    }

    private View.OnClickListener onBtnLeftClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The back button only closes this screen, and nothing is saved here.
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

}
