/*
 * Shows a received delivery bill, passed in the launching intent under "goodsinto", with its
 * detail rows loaded from the local database on a background task and listed below a header. Two
 * toggles reshape the list: one keeps only rows whose sent and checked quantities differ, the
 * other (box-mode shops only) groups rows into per-box totals whose taps open a box screen. Both
 * work on the shared billDeliveryDtls list, which showDetailInListview replaces asynchronously;
 * the difference filter removes rows from that list in place, so showing everything again needs a
 * reload. The upload button saves the current rows in one transaction, then syncs the bill's
 * abnormal details.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.takedelivery.TakeDeliveryAlreadyAdapter;
import com.mibedor.bellepos.adapter.takedelivery.TakeDeliveryWaitBoxAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryBoxBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryData;
import com.mibedor.bellepos.view.TitleBarView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * 查看已收货详情
 **/
public class TakeDeliveryAlreadyActivity extends BaseActivity {

    private static final String TAG = "TakeDeliveryAlreadyActivity";
    private TextView goodsstateTv;
    private TextView billNoTv;
    private TextView dateTv;
    private TextView goodssumTv;
    private TextView addressTv;
    private TextView remakrTv;
    private Button showdifferenceBtn;
    private Button ycUpdateBtn;

    private ListView listView;
    private TakeDeliveryAlreadyAdapter adapter;
    /**
     * Starts empty and is replaced by the database query in showDetailInListview; the filters
     * below then remove rows from whichever list is current.
     */
    private List<BillDeliveryDtl> billDeliveryDtls = new ArrayList<BillDeliveryDtl>();
    /**
     * True means the difference button will apply the filter on its next press; false means its
     * next press restores all rows.
     */
    private boolean showDiff = true;
    /**
     * True means the right title button will switch to the box view next; false means it will
     * return to the item view.
     */
    private boolean showBox = true;
    /**
     * Bill header from the intent; its bill number keys the detail query, the box lookup and the
     * upload sync.
     */
    private BillDeliveryWaitList billDeliveryWaitList;
    private TitleBarView title;
    private View score_head;

    private Dao<BillDeliveryDtl, String> billDeliveryDtlDao;

    /* 右面按钮 */
    private View.OnClickListener onBtnRightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds one bean per box number the DAO returns for this bill, summing the matching
            // rows. Example: a box holding rows sent 5 / checked 3 and sent 2 / checked 2 gets
            // send-out 7, checked 5, difference 2.
            if (showBox) {
                title.setBtnRight(R.drawable.show_all_img);
                BillDeliveryDtlDao dao = BillDeliveryDtlDao.getInstance(getBaseContext());
                List<String> boxList = dao.getBillDeliveryBox(billDeliveryWaitList.getBillNo());
                final List<TakeDeliveryBoxBean> deliveryBoxBeans = new ArrayList<TakeDeliveryBoxBean>();
                if (!ListUtils.isEmpty(billDeliveryDtls)) {
                    for (String box : boxList) {
                        int sendoutQtyTotal = 0;
                        int checkQtyTotal = 0;
                        TakeDeliveryBoxBean deliveryBoxBean = new TakeDeliveryBoxBean();
                        for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
                            if (box.equals(billDeliveryDtl.getBoxNo())) {
                                sendoutQtyTotal += billDeliveryDtl.getSendOutQty();
                                checkQtyTotal += billDeliveryDtl.getCheckQty();
                                deliveryBoxBean.addBillDeliveryDtls(billDeliveryDtl);
                            }
                        }
                        deliveryBoxBean.SetBox(box);
                        deliveryBoxBean.SetSendOutQty(sendoutQtyTotal);
                        deliveryBoxBean.SetCheckTotalQty(checkQtyTotal);
                        deliveryBoxBean.setDiffSum(sendoutQtyTotal - checkQtyTotal);
                        // Boxes where nothing was checked are left out of the box list.
                        if (checkQtyTotal != 0) {
                            deliveryBoxBeans.add(deliveryBoxBean);
                        }
                    }
                    final TakeDeliveryWaitBoxAdapter boxAdapter = new TakeDeliveryWaitBoxAdapter(getBaseContext(), deliveryBoxBeans);
                    listView.setAdapter(boxAdapter);
                    boxAdapter.notifyDataSetChanged();
                    listView.invalidate();
                    // Tapping a box opens the box screen with its number and only that box's rows.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TakeDeliveryBoxBean bean = boxAdapter.getItem(position);
                            if (bean != null) {
                                Intent intent = new Intent();
                                intent.putExtra("boxNo", bean.getBox());
                                intent.putExtra("BillDeliveryDtls", (Serializable) bean.getBillDeliveryDtls());
                                intent.setClass(getBaseContext(), TakeDeliveryBoxActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }
                showBox = false;
            } else {
                // Returning to the item view drops the box item-click handler and reloads from the
                // database, which restores any rows the difference filter removed; so the
                // difference toggle is reset as well.
                adapter = new TakeDeliveryAlreadyAdapter(getBaseContext(), billDeliveryDtls, 0);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(null);
                showDetailInListview();
                title.setBtnRight(R.drawable.icon_show_box);
                showBox = true;
                showDiff = true;
                showdifferenceBtn.setText(getString(R.string.showdifference));
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takedelivery_already);
        initTitleView();
        initView();
        // initView must run before initDate, because initDate writes to the header views and the
        // load fills the adapter created there.
        initDate();

    }

    @Override
    protected void initTitleView() {
        score_head = (View) findViewById(R.id.score_head);
        title = (TitleBarView) score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        title.setTitleText(getString(R.string.AlreadyTakeDetail));
        // The box toggle is only installed for box-mode shops; elsewhere the right button gets no
        // handler.
        if (BoxNoUtil.isBoxModeShop(this)) {
            title.setBtnRight(R.drawable.icon_show_box);
            title.setBtnRightOnclickListener(onBtnRightClickListener);
        }

        // The extra search button appears only when the stored organ type matches this code; a
        // missing preference defaults to empty and shows nothing.
        if (PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "").equals("U010102")) {
            title.setRightMoreVis(View.VISIBLE);
            title.setBtnRightMore(R.drawable.title_serch_bg);
            title.setBtnRightMoreClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The current rows go through FlashIntentUtils, while the intent itself only
                    // carries the checked total under "num".
                    FlashIntentUtils.getInstance().putExtra(billDeliveryDtls);
                    Intent intent = new Intent(getApplicationContext(),
                            TakeDetailLocationActivity.class);
                    intent.putExtra("num", billDeliveryWaitList.getCheckTotalQty());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void initView() {
        showdifferenceBtn = (Button) findViewById(R.id.showDifferenceBtn);
        goodsstateTv = (TextView) findViewById(R.id.goodsstateTv);
        billNoTv = (TextView) findViewById(R.id.billNoTv);
        dateTv = (TextView) findViewById(R.id.dateTv);
        goodssumTv = (TextView) findViewById(R.id.goodsSumTv);
        addressTv = (TextView) findViewById(R.id.addressTv);
        remakrTv = (TextView) findViewById(R.id.take_remark);
        ycUpdateBtn = (Button) findViewById(R.id.ycUpdateBtn);
        findViewById(R.id.take_remark_lay).setVisibility(View.VISIBLE);

        // Both buttons use the activity as their listener; click below switches on their ids.
        showdifferenceBtn.setOnClickListener(this);
        ycUpdateBtn.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv);
        // Created on the still-empty list so the ListView has an adapter before the asynchronous
        // load fills it.
        adapter = new TakeDeliveryAlreadyAdapter(this, billDeliveryDtls, 0);
        listView.setAdapter(adapter);
    }

    private void initDate() {
        billDeliveryDtlDao = DbManager.getInstance(getApplicationContext()).getDao(BillDeliveryDtl.class);
        // Requires the launching intent to carry extras with a BillDeliveryWaitList under
        // "goodsinto"; without extras getExtras() returns null and this line throws.
        billDeliveryWaitList = (BillDeliveryWaitList) getIntent().getExtras().get("goodsinto");
        // The load runs in the background, so the header below is filled straight away while the
        // rows are still loading.
        showDetailInListview();

        billNoTv.setText(billDeliveryWaitList.getBillNo());
        dateTv.setText(DateUtil.date("yyyy-MM-dd", billDeliveryWaitList.getCreateTime()));
        addressTv.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
        goodsstateTv.setText(billDeliveryWaitList.getBillTypeStr());
        goodssumTv.setText(billDeliveryWaitList.getCheckTotalQty() + getString(R.string.piece));
        remakrTv.setText(billDeliveryWaitList.getStockInRemark());

        // The upload button is made visible only for bills flagged by isIsupLoad.
        if (billDeliveryWaitList.isIsupLoad()) {
            ycUpdateBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads this bill's rows: onstart shows the progress dialog, doInBackground queries and
     * reports code 100 or 101, doInUI filters and shows the rows, and finish dismisses the dialog.
     */
    private void showDetailInListview() {
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
                try {
                    // Rows of this bill ordered by item code ascending; the field gets a new list,
                    // so the displayed adapter only sees it through updateListView below.
                    billDeliveryDtls = billDeliveryDtlDao.queryBuilder().orderBy("itemCode", true).where().eq("billNo", billDeliveryWaitList.getBillNo())
                            .query();
                    transfer("成功", 100);
                } catch (SQLException e) {
                    transfer(e.getMessage(), 101);
                    e.printStackTrace();
                }
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    Iterator<BillDeliveryDtl> it = billDeliveryDtls.iterator();
                    while (it.hasNext()) {
                        BillDeliveryDtl dtl = it.next();
                        // Rows with nothing sent and nothing checked are dropped, e.g. sent 0 /
                        // checked 0 goes, sent 0 / checked 2 stays.
                        if (dtl.getSendOutQty() == 0 && dtl.getCheckQty() == 0) {
                            it.remove();
                        }

                        System.out.println(dtl);
                    }
                    // Pushes the rows into whichever item adapter is currently held in the field.
                    adapter.updateListView(billDeliveryDtls);
                } else if (what == 101) {
                    // Code 101 carries the SQLException message from the query.
                    showToast(obj.toString());
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
                showToast(obj.toString());
            }

            @Override
            public void finish() {
                super.finish();
                dismissProgressDialog();
            }

        });
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.showDifferenceBtn:
                showDiff();
                break;
            case R.id.ycUpdateBtn:
                UpYcDetail();
            default:
                break;
        }

    }

    /**
     * 展示差异
     */
    private void showDiff() {
        // First press: removes every row whose sent and checked quantities match, e.g. sent 4 /
        // checked 4 is removed, sent 4 / checked 3 stays. The removal edits the shared list
        // itself.
        if (showDiff) {
            if (!ListUtils.isEmpty(billDeliveryDtls)) {
                Iterator<BillDeliveryDtl> it = billDeliveryDtls.iterator();
                while (it.hasNext()) {
                    BillDeliveryDtl deliveryDtl = it.next();
                    int recive = deliveryDtl.getCheckQty();
                    int send = deliveryDtl.getSendOutQty();
                    int newQty = send - recive;
                    if (newQty == 0) {
                        it.remove();
                    }
                }
                // A fresh adapter is set on the filtered list so the view reflects the removals
                // immediately.
                adapter = new TakeDeliveryAlreadyAdapter(TakeDeliveryAlreadyActivity.this, billDeliveryDtls, 0);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                listView.invalidate();
            }
            // The flag and label flip even when the list was empty and nothing was filtered.
            showDiff = false;
            showdifferenceBtn.setText(getString(R.string.showAll));
        } else {
            // Second press: the removed rows exist only in the database now, so the list is
            // reloaded and the adapter refreshed through updateListView.
            adapter = new TakeDeliveryAlreadyAdapter(this, billDeliveryDtls, 0);
            listView.setAdapter(adapter);
            showDetailInListview();
            showDiff = true;
            showdifferenceBtn.setText(getString(R.string.showdifference));
        }

    }

    /**
     * 修改异常明细
     */
    private void UpYcDetail() {
        // Nothing is saved or sent without a network connection; only a toast is shown.
        if (NetUtil.isNetworkConnected(getApplicationContext())) {
            startProgressDialog();

            try {
                // Auto-commit is turned off so every createOrUpdate lands in one transaction,
                // committed together or rolled back on the first exception.
                DbManager.setAutoCommit(billDeliveryDtlDao, false);
                for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
                    billDeliveryDtlDao.createOrUpdate(billDeliveryDtl);
                }
                DbManager.commit(billDeliveryDtlDao, null);
            } catch (Exception e) {
                // On failure the sync is skipped entirely; the dialog is dismissed here because
                // the callback will never run.
                DbManager.rollBack(billDeliveryDtlDao, null);
                e.printStackTrace();
                dismissProgressDialog();
                showToast(getString(R.string.saveDetailFail));
                return;
            }

            SyncDeliveryData syncDeliveryData = new SyncDeliveryData(getApplicationContext(), new SyncDataCallback() {

                // The dialog is dismissed and the message shown whether or not the sync succeeded.
                @Override
                public void SyncResult(boolean isSuccess, int moduleCode, String retryKey, String message) {
                    dismissProgressDialog();
                    showToast(message);
                }
            });
            // Uploads the abnormal details for this bill number.
            syncDeliveryData.upDeliceryYcDetail(billDeliveryWaitList.getBillNo());
        } else {
            ToastUtil.toastL(this, getString(R.string.noNetwork));
        }

    }
}
