/*
 * Shows one return bill that arrives as the "billDeliveryReturn" intent extra: its bill number,
 * store name, logistics mode label, total shipped quantity and its detail lines. The header fields
 * are filled straight from the bean, and the detail lines are read from the local
 * BillDeliveryReturnDtl table on a background Task. The Task's onstart shows a progress dialog and
 * its finish dismisses it. Result code 100 binds the rows to a new adapter, and 101 shows the
 * exception message as a toast. onCreate calls initView before initDate because the query needs
 * the dialog and views to already exist.
 */
package com.mibedor.bellepos.activity.returngoods;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.returngoods.ReturnGoodsAlreadyAdapter;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.util.List;

public class ReturnGoodsAlearyActivity extends BaseActivity {
    private TitleBarView title;
    private View score_head;
    private Button showdifference_btn;
    private TextView logisticsModeStrTextview;
    private TextView billNotextview;
    private TextView goodssum_textview;
    private TextView address_textview;
    private ListView listView1;
    private Dao billDeliveryReturnDtlDao;
    List<BillDeliveryReturnDtl> billDeliveryReturnDtls;
    private CommonProDialog commonProDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returngoods_already);
        initTitleView();
        initView();
        initDate();
    }

    @Override
    protected void initTitleView() {
        score_head = findViewById(R.id.score_head);
        title = (TitleBarView) score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                ReturnGoodsAlearyActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        title.setTitleText(getString(R.string.ReturnGoodsAlearyDetail));
    }

    @Override
    protected void initView() {
        // The dialog is created here, before initDate runs, so the task's onstart can show it.
        commonProDialog=new CommonProDialog(ReturnGoodsAlearyActivity.this);
        listView1 = (ListView) findViewById(R.id.lv);
        listView1.setSelector(new ColorDrawable(0));
        showdifference_btn = (Button) findViewById(R.id.showDifferenceBtn);
        logisticsModeStrTextview = (TextView) findViewById(R.id.logisticsModeStrTv);
        billNotextview = (TextView) findViewById(R.id.billNoTv);
        goodssum_textview = (TextView) findViewById(R.id.goodsSumTv);
        address_textview = (TextView) findViewById(R.id.addressTv);
        //查看问题收货点击事件
        showdifference_btn.setOnClickListener(this);
    }

    private void initDate() {
        Intent intent = getIntent();
        // The intent must carry extras holding a BillReturnListBean under this key; otherwise
        // getExtras() returns null or the cast fails and this line throws.
        final BillReturnListBean billDeliveryReturn = (BillReturnListBean) intent.getExtras().get("billDeliveryReturn");
        billNotextview.setText(billDeliveryReturn.getBillNo());
        address_textview.setText(billDeliveryReturn.getStoreName());
        // Modes 1 to 5 each map to a label; any other value leaves the logistics text view at its
        // layout default.
        if (billDeliveryReturn.getLogisticsMode() == 1) {
            logisticsModeStrTextview.setText(getString(R.string.express));//快递
        } else if (billDeliveryReturn.getLogisticsMode() == 2) {
            logisticsModeStrTextview.setText(getString(R.string.changeTrans));//驿站
        } else if (billDeliveryReturn.getLogisticsMode() == 3) {
            logisticsModeStrTextview.setText(getString(R.string.takeTheir));//门店自取
        } else if (billDeliveryReturn.getLogisticsMode() == 4) {
            logisticsModeStrTextview.setText(getString(R.string.specialLine));//专线
        } else if (billDeliveryReturn.getLogisticsMode() == 5) {
            logisticsModeStrTextview.setText(getString(R.string.transport));//运输
        }
        // The quantity is joined with the unit string, so a total of 12 shows as "12" followed by
        // the localized piece unit.
        goodssum_textview.setText(billDeliveryReturn.getSendOutTotalQty() + getString(R.string.piece));
        billDeliveryReturnDtlDao = DbManager.getInstance(getApplicationContext()).getDao(BillDeliveryReturnDtl.class);
        ThreadUtils.getInstance().execuse(new Task(ReturnGoodsAlearyActivity.this) {
            @Override
            public void onstart() {
                super.onstart();
                commonProDialog.show();
            }
            @Override
            public void doInBackground() {
                try {
                    // Loads only the detail rows whose billNo equals this bill's number; an empty
                    // result still counts as success.
                    billDeliveryReturnDtls = billDeliveryReturnDtlDao.queryBuilder().where().eq("billNo", billDeliveryReturn.getBillNo()).query();
                    transfer("查询成功", 100);
                } catch (SQLException e) {
                    // The exception message travels as the transfer object, and doInUI shows it as
                    // a toast under code 101.
                    transfer(e.getMessage(), 101);
                    e.printStackTrace();
                }
            }

            @Override
            public void doInUI(Object obj, Integer type) {
                if (type == 100) {
                    refreshlistview(billDeliveryReturnDtls);
                } else if (type == 101) {
                    showToast(obj.toString());
                }
            }

            @Override
            public void onErray(Object e, Integer count) {
                super.onErray(e, count);
                if (!isNull(e.toString())) {
                    showToast(e.toString());
                }
            }

            // This overrides the Task's finish, not the activity's, and closes the progress dialog
            // once the task ends.
            @Override
            public void finish() {
                super.finish();
                commonProDialog.dismiss();
            }
        });
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    /**
     * A new adapter is built on each call, replacing whatever the list view showed before.
     */
    private void refreshlistview(List<BillDeliveryReturnDtl> billDeliveryReturnDtls) {
        ReturnGoodsAlreadyAdapter adapter = new ReturnGoodsAlreadyAdapter(getApplicationContext(), billDeliveryReturnDtls);
        listView1.setAdapter(adapter);

    }
}
