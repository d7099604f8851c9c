/*
 * Shows the detail lines of a stock-count bill, taken from
 * InventoryOrderInfoActivity.getBillDetails() and filtered by the intent action. The "real" action
 * keeps lines with a positive realQty. The "diff" action keeps lines whose real and inventory
 * quantities differ. Any other action keeps every line. The diff view uses its own adapter; the
 * others use the reality adapter, which is given the action.
 */
package com.mibedor.bellepos.activity.inventory;

import android.os.Bundle;
import android.view.View;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.BaseModel;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.inventory.InventoryDetailDiffListAdapter;
import com.mibedor.bellepos.adapter.inventory.InventoryRealityListAdapter;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class InventoryDetailsActivity extends BaseActivity {

    private TitleBarView titleBarView;
    private CustomListView listView;
    private InventoryRealityListAdapter adapter;
    private InventoryDetailDiffListAdapter detailDiffListAdapter;
    private List<BaseModel> list = new ArrayList<BaseModel>();
    /**
     * 实盘ACTION
     */
    public static final String ACTION_REAL = "real";
    /**
     * 盘存单ACTION
     */
    public static final String ACTION_INVENTORY = "inventory";

    /**
     * 差异单ACTION
     */
    public static final String ACTION_DIFF = "diff";
    /**
     * Read from the intent in initTitleView, which onCreate calls before initData, so the filter
     * sees it.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_detail);
        initTitleView();
        initView();
        initData();
    }

    @Override
    protected void initTitleView() {
        action = getIntent().getAction();
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnRight(R.drawable.exchange_bg);
        titleBarView.setBtnLeftOnclickListener(this);
        if (ACTION_INVENTORY.equals(action)) {
            titleBarView.setTitleText(R.string.inv_detail_inventory);
        } else if (ACTION_REAL.equals(action)) {
            titleBarView.setTitleText(R.string.inv_detail_real);
        } else if (ACTION_DIFF.equals(action)) {
            titleBarView.setTitleText(R.string.inv_detail_diff);
        }
    }

    @Override
    protected void initView() {
        listView = (CustomListView) findViewById(R.id.lv);
    }

    @Override
    protected void click(View v) {
        // Only the left title button is handled here.
        switch (v.getId()) {
            case R.id.title_btn_left: {
                finish();
            }
            break;
        }
    }

    /**
     * With no details the method returns early and the list view gets no adapter.
     */
    private void initData() {
        List<BillCheckstkDtlDto> billCheckstkDtlDtos = InventoryOrderInfoActivity.getBillDetails();
        if (!(billCheckstkDtlDtos != null && billCheckstkDtlDtos.size() > 0)) {
            return;
        }
        for (BillCheckstkDtlDto billCheckstkDtlDto : billCheckstkDtlDtos) {
            if (ACTION_REAL.equals(action)) {
                if (billCheckstkDtlDto.getRealQty() != null
                        && billCheckstkDtlDto.getRealQty() > 0) {
                    list.add(billCheckstkDtlDto);
                }
            } else if (ACTION_DIFF.equals(action)) {
                // Null-aware comparison: a null realQty counts as different only when inventoryQty
                // is set, and two nulls count as equal. For example, real 3 and inventory 5 is
                // listed, while null and null is not.
                if (billCheckstkDtlDto.getRealQty() == null
                        ? billCheckstkDtlDto.getInventoryQty() != null
                        : !billCheckstkDtlDto.getRealQty().equals(billCheckstkDtlDto.getInventoryQty())) {
                    list.add(billCheckstkDtlDto);
                }
            } else {
                list.add(billCheckstkDtlDto);
            }
        }
        if (ACTION_DIFF.equals(action)) {
            detailDiffListAdapter = new InventoryDetailDiffListAdapter(this);
            detailDiffListAdapter.setList(list);
            listView.setAdapter(detailDiffListAdapter);
        } else {
            // The reality adapter gets the action, so it can render both the inventory and the
            // real list.
            adapter = new InventoryRealityListAdapter(this, action);
            adapter.setList(list);
            listView.setAdapter(adapter);
        }
        // Ends the list view's refresh state once the adapter holds the filtered lines.
        listView.onRefreshComplete();
    }
}
