/*
 * Lists the stored delivery wait-list entries whose checked flag is false and lets the user pick
 * at most one of them. The same checked flag is then flipped in memory to mark the pick. On
 * confirm, the picked entries go back to the caller under the "list" extra with result code 1. The
 * screen closes even when nothing is picked.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.takedelivery.AddBillDocumentsAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 要货单单号选择框的Activity界面
 */
public class AddBillDocumentsActivity extends BaseActivity {
	private static final String TAG ="AddBillDocumentsActivity";
	private TitleBarView titleBarView;
	private AddBillDocumentsAdapter rightadapter;
	private CustomListView listview;	
	private View listview_view;
	
	private Button sureadd_btn;
	/**
	 * Holds the rows loaded by initDate. The click handler flips their checked flags in place, and
	 * confirm reads those flags.
	 */
	private ArrayList<BillDeliveryWaitList> goodsintos;
	
	/**
	 * Rebuilt on every confirm. It holds zero or one row, because the click handler keeps at most
	 * one row checked.
	 */
	private ArrayList<BillDeliveryWaitList> selectedgoodsintos;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbilldocument);
		initTitleView();
		initView();
		initDate();
	}

	@Override
	protected void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.titleBar);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		titleBarView.setTitleText(getString(R.string.add_billNo));
	}
	@Override
	protected void initView() {
		sureadd_btn = (Button)findViewById(R.id.sureadd_btn);
		sureadd_btn.setOnClickListener(this);
		listview_view = findViewById(R.id.listview_view);
		// The list view is looked up inside the included listview_view container rather than
		// directly in the activity layout.
		listview = (CustomListView) listview_view.findViewById(R.id.lv);
			
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Click positions are one ahead of list indexes, so position 1 selects goodsintos
				// index 0. Tapping a checked row clears it, leaving nothing selected.
				if(goodsintos.get(position-1).isChecked()){
					goodsintos.get(position-1).setChecked(false);
				}else{
					goodsintos.get(position-1).setChecked(true);
					//实现单选，checkbox根据点击情况选中或取消动作
					for(int i=0;i<goodsintos.size();i++){
						if(i==position-1){							
							continue;
						}else{
							goodsintos.get(i).setChecked(false);
						}
					}
				}
				// Every click rebuilds the adapter so the rows redraw their new check state.
				refreshListView(goodsintos);
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			}
		});	
	}
	/**
	 * 从本地库加载未选中的要货单号
	 */
	@SuppressWarnings("unchecked")
	private void initDate() {
		Dao<BillDeliveryWaitList, String> goodsInto = null;
		goodsInto = DbManager.getInstance(getApplicationContext()).getDao(BillDeliveryWaitList.class);
		if (goodsInto != null) {
			try {

				QueryBuilder<BillDeliveryWaitList, String> goodsIntoBuilder = goodsInto.queryBuilder();
				Where<BillDeliveryWaitList, String> where = goodsIntoBuilder.where();
				where.eq("checked", false);							
				goodsintos = (ArrayList<BillDeliveryWaitList>) goodsIntoBuilder.query();
				if(goodsintos.size() > 0 && goodsInto != null) {
					refreshListView(goodsintos);				
				}else{
					// With no matching rows a toast is shown and no adapter is set, so the list
					// stays empty.
					ToastUtil.toasts(getApplicationContext(),getString(R.string.no_add_billNo));
				}
			} catch (SQLException e) {
				// On a query failure goodsintos stays unset.
				Logger.i(TAG, "takedelivery_list无数据");
				e.printStackTrace();
			}
		}
	}
	
	
	
	@Override
	protected void click(View v) {
		switch (v.getId()) {										
			case R.id.sureadd_btn:			
				
				selectedgoodsintos = new ArrayList<BillDeliveryWaitList>();
				try {
					// If goodsintos was never loaded, this loop throws. The catch below prints the
					// error and finish still runs, so the caller gets the default cancelled
					// result.
					for(int i=0;i<goodsintos.size();i++){
						if(goodsintos.get(i).isChecked()){
							selectedgoodsintos.add(goodsintos.get(i));
						}
					}
					Logger.i(TAG, "selectedgoodsintos", selectedgoodsintos.toString());
					// putExtra returns the launching intent itself, so the result carries the
					// caller's original extras plus "list".
					Intent intent=getIntent().putExtra("list", selectedgoodsintos);
					// Result code 1 equals Activity.RESULT_FIRST_USER rather than RESULT_OK, so
					// callers must check for 1.
					setResult(1,intent);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// finish runs whether or not collecting the rows threw.
					finish();
				}
					
				
				break;
	
			default:
				break;
		}
	}
	private void refreshListView(ArrayList<BillDeliveryWaitList> goodsList) {		
		// A fresh adapter is built over the goodsintos field each time.
		rightadapter = new AddBillDocumentsAdapter(this, goodsintos);
		listview.setAdapter(rightadapter);
		rightadapter.notifyDataSetChanged();
		listview.invalidate();
		listview.onRefreshComplete();
	}
}
