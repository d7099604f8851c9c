/*
 * Lists the detail rows of the current stock-count bill whose real quantity differs from the
 * inventory quantity. The rows come from the static list that InventoryOrderInfoActivity fills
 * after its network load. If that load has not finished, or that page has been destroyed, nothing
 * is shown. onCreate must run initView before initData, because initData attaches the adapter to
 * listView.
 */
package com.mibedor.bellepos.activity.inventory;

import android.os.Bundle;
import android.view.View;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.BaseModel;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.inventory.InventoryDetailDiffListAdapter;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class InventoryDetailsDiffActivity extends BaseActivity {
	private TitleBarView titleBarView;
	private CustomListView listView;
	private InventoryDetailDiffListAdapter detailDiffListAdapter;
	private List<BaseModel> list = new ArrayList<BaseModel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_detail_diff);
		initTitleView();
        initView();
        initData();
	}
	@Override
	protected void initTitleView() {
		 titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setBtnRight(R.drawable.exchange_bg);
		titleBarView.setBtnLeftOnclickListener(this);
		titleBarView.setTitleText(R.string.inv_detail_diff);
	}

	@Override
	protected void initView() {
		listView = (CustomListView) findViewById(R.id.lv);
	}
	
	@Override
	protected void click(View v) {
		switch (v.getId()) {
			case R.id.title_btn_left:
				finish();
				break;
        }
	}

	private void initData(){
		List<BillCheckstkDtlDto> billCheckstkDtlDtos = InventoryOrderInfoActivity.getBillDetails();
		// A null or empty source leaves the list view without any adapter.
		if(billCheckstkDtlDtos != null && billCheckstkDtlDtos.size() > 0){
			for(BillCheckstkDtlDto billCheckstkDtlDto : billCheckstkDtlDtos){
				// compare quantity values, not Integer references
				if(billCheckstkDtlDto.getRealQty() == null ? billCheckstkDtlDto.getInventoryQty() != null : !billCheckstkDtlDto.getRealQty().equals(billCheckstkDtlDto.getInventoryQty())){
					// A row is kept only when real and inventory differ, with null handled: real
					// null with inventory 5 is kept, both null is dropped, and 3 against 3 is
					// dropped.
					list.add(billCheckstkDtlDto);
				}
			}
			detailDiffListAdapter = new InventoryDetailDiffListAdapter(InventoryDetailsDiffActivity.this);
			detailDiffListAdapter.setList(list);
			listView.setAdapter(detailDiffListAdapter);
			// Ends the list's refresh state once the adapter holds the filtered rows.
			listView.onRefreshComplete();
		}
	}
}
