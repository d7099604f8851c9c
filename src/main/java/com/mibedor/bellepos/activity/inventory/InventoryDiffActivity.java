/*
 * Shows the detail rows of one or more stock-count bills, with their total inventory quantity and
 * net difference, and lets the user switch between all rows and only the rows with a difference.
 * The intent action picks the source: ACTION_FROM_ORDERLIST takes every checked bill from the list
 * held by OrderListLeftFragment, and any other action reads a single bill from the "data" extra.
 * For each bill, queryFromDB reads the rows from the local database and feeds the shared allList,
 * diffList and the two counters. When a source is found, getDiff then writes the totals and
 * refreshes the list once.
 */
package com.mibedor.bellepos.activity.inventory;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.BaseModel;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.inventory.InventoryDiffListAdapter;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.InventoryDao;
import com.mibedor.bellepos.fragement.inventory.OrderListLeftFragment;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 差异商品查询页面
 *
 */
public class InventoryDiffActivity extends BaseActivity {
    /**
     * Intent action that makes getDiff read the checked bills from the order list instead of the
     * "data" extra.
     */
    public static final String ACTION_FROM_ORDERLIST = "from_order";
    public static final String ACTION_FROM_REALITY = "from_reality";
    private TitleBarView titleBarView;
    private TextView billNoView;
    private TextView allQtyView;
    private TextView diffQtyView;
    private LinearLayout checkLayout;
    private CheckBox checkBox;
    private CustomListView listView;
    private Dao detailDao;
    private InventoryDiffListAdapter adapter;
    private List<BaseModel> bills;
    private List<BaseModel> allList = new ArrayList<BaseModel>();
    /**
     * Subset of allList holding only the rows whose real minus inventory quantity is not zero.
     */
    private List<BaseModel> diffList = new ArrayList<BaseModel>();
    /**
     * Running totals summed over every bill queried; they are never reset, and getDiff runs once
     * from onCreate.
     */
    int allQty = 0;
    int diffQty = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_diff);

        initTitleView();
        initView();
        getDiff();
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.checkLayout:
                // Toggling the checkbox fires changeListener, so tapping the surrounding layout
                // switches the list the same way as tapping the box.
                checkBox.toggle();
                break;
        }
    }

    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBarView.setTitleText(getResString(R.string.inventoryDifference));
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnLeftOnclickListener(this);
    }

    protected void initView() {
        billNoView = (TextView) findViewById(R.id.allBillNo);
        diffQtyView = (TextView) findViewById(R.id.diffQty);
        allQtyView = (TextView) findViewById(R.id.allQty);
        checkLayout = (LinearLayout) findViewById(R.id.checkLayout);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        listView = (CustomListView) findViewById(R.id.lv);

        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.white)));
        listView.setDividerHeight(10);
        listView.setPadding(10, 0, 10, 0);
        adapter = new InventoryDiffListAdapter(this);
        adapter.setList(allList);
        listView.setAdapter(adapter);

        checkLayout.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(changeListener);
    }

    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows only the rows with a difference and unchecked shows every row; the
            // adapter is refreshed either way.
            if (isChecked) {
                adapter.setList(diffList);
            } else {
                adapter.setList(allList);
            }
            adapter.notifyDataSetChanged();
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    private void getDiff() {
        if (ACTION_FROM_ORDERLIST.equals(getIntent().getAction())) {
            if (bills == null) {
                bills = OrderListLeftFragment.getInstance().getList();
            }
            if (bills == null) {
                // With no order list available, nothing is queried, and the totals, bill numbers
                // and refresh state are left untouched.
                return;
            }
            for (int i = 0; i < bills.size(); i++) {
                BillCheckstkDto bill = (BillCheckstkDto) bills.get(i);
                if (bill.isCheckFlag()) {// 如果当前order被选中
                    // Each checked bill number is followed by a semicolon, so bills A and B give
                    // "A;B;".
                    billNoView.append(bill.getBillNo() + ";"); // 单号累加
                    queryFromDB(bill);
                }
            }
        } else {// from実盘
            // Any action other than ACTION_FROM_ORDERLIST, including none, lands here and expects
            // a bill in the "data" extra.
            BillCheckstkDto bill = (BillCheckstkDto) getIntent().getSerializableExtra("data");
            billNoView.append(bill.getBillNo());
            queryFromDB(bill);
        }
        allQtyView.setText(String.format(getResString(R.string.inv_ivnQty), allQty)); // 格式化总数量
        diffQtyView.setText(String.format(getResString(R.string.inv_diffQty), diffQty));// 格式化差异数量
        // Rows were appended to allList and diffList during the queries, so the list is redrawn
        // once after all bills are read.
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    private void queryFromDB(BillCheckstkDto bill) {
        if (detailDao == null) {
            detailDao = DbManager.getInstance(this).getDao(BillCheckstkDtlDto.class);
        }
        try {
            // A SQLException here skips only this bill; rows and totals from bills already read
            // stay in place.
            List<BillCheckstkDtlDto> billCheckstkDtlDtos = InventoryDao.getInstance(getApplicationContext()).getDiffList(bill.getBillNo());
            if (billCheckstkDtlDtos != null) {
				for (int i = 0; i < billCheckstkDtlDtos.size(); i++) {
					BillCheckstkDtlDto bDtlDto = billCheckstkDtlDtos.get(i);
					// Signed difference, with a missing real quantity counted as 0: real null with
					// inventory 4 gives -4, and real 6 with inventory 4 gives 2. Together they
					// leave diffQty at -2, so opposite differences cancel in the total.
					int diff = (bDtlDto.getRealQty() == null ? 0 : bDtlDto.getRealQty().intValue()) - bDtlDto.getInventoryQty().intValue();
					allList.add(bDtlDto);
					allQty += bDtlDto.getInventoryQty();
					diffQty += diff;
					if (diff != 0) {
						diffList.add(bDtlDto);
					}
				}
	        }
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onDestroy() {
        if (allList != null) {
            allList.clear();
            allList = null;
        }
        if (diffList != null) {
            diffList.clear();
            diffList = null;
        }
        super.onDestroy();
    }
}
