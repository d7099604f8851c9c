/*
 * Lists the payment lines stored for one order. onCreate reads the order number from the
 * "ORDER_NO" extra, initView binds the ListView to the inner adapter, and initData queries the
 * matching OcOrderPaywayDto rows on a background task, then hands the result to the adapter on the
 * UI side. Each row shows a pay name and an amount, and both the back arrow and sureBtn simply
 * close the screen.
 */
package com.mibedor.bellepos.activity.sales;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.sales.OcOrderPaywayDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.sql.SQLException;
import java.util.List;

public class CheckMoneyInfoActivity extends BaseActivity {
	/**
	 * Raw ORMLite DAO for OcOrderPaywayDto rows; it must be set in onCreate before initData runs
	 * its query.
	 */
	private Dao paywayDao;
	private String orderNo;
	private ListAdapter mAdapter;
	/**
	 * Written by the background query and read later in doInUI, so this field is how the result
	 * passes between the two threads.
	 */
	private List<OcOrderPaywayDto> mList;
	private ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outside_callipers);
		paywayDao=DbManager.getInstance(this).getDao(OcOrderPaywayDto.class);
		orderNo=getIntent().getStringExtra("ORDER_NO");
		// initView must run before initData so the adapter already exists when the query result is
		// delivered.
		initTitleView();
		initView();
		initData();
	}
	@Override
	protected void initTitleView() {
		SearchTitleBarView titleBarView = (SearchTitleBarView) findViewById(R.id.title);
		titleBarView.changeBackground(R.drawable.off_line_bg);
		titleBarView.setSearchVisible(View.GONE);
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitle("收银信息");
		titleBarView.setLeftOnclickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
	@Override
	protected void initView() {
		mListView=(ListView) findViewById(R.id.listView);
		mAdapter=new ListAdapter();
		mListView.setAdapter(mAdapter);
		Button sureBtn=(Button) findViewById(R.id.sureBtn);
		// The activity itself is the listener; click(View) below reacts to sureBtn by finishing.
		sureBtn.setOnClickListener(this);
	}
	private void initData(){
		// A null or empty order number skips the query entirely, so the adapter never gets data
		// and the list shows zero rows.
		if(!TextUtils.isEmpty(orderNo)){
			ThreadUtils.getInstance().execuse(new Task(this) {

				@Override
				public void doInUI(Object obj, Integer what) {
					// 100 is the code sent after a successful query; the 101 sent on SQLException
					// is not handled here, so a failed query leaves the list empty.
					if(what==100){
						if(mAdapter!=null){
							mAdapter.setData(mList);
						}
					}
				}
				@Override
				public void doInBackground() {
					try {
						// Exact match on the "orderNo" column; an order with no payments yields an
						// empty list, not an error.
						mList=paywayDao.queryBuilder().where().eq("orderNo", orderNo).query();
						transfer("db", 100);
					} catch (SQLException e) {
						transfer("db", 101);
						e.printStackTrace();
					}
				}

				@Override
				public void finish() {

				}
			});

		}
	}
	@Override
	protected void click(View v) {
		switch(v.getId()){
		case R.id.sureBtn:
			finish();
			break;
		}
	}
	
	class ListAdapter extends BaseAdapter{
		private List<OcOrderPaywayDto> payWayList;

		@Override
		public int getCount() {
			// Before setData runs, or when it is given null, the list reports zero rows.
			if(payWayList==null)
				return 0;
			return payWayList.size();
		}
		public void setData(List<OcOrderPaywayDto> mList){
			payWayList=mList;
			// Makes the ListView re-read getCount and rebuild its visible rows from the new list.
			this.notifyDataSetChanged();
		}
		public List<OcOrderPaywayDto> getList(){
			return payWayList;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder=null;
			// A row is inflated only when no recycled view is offered; a recycled view carries its
			// Holder in its tag, so the findViewById lookups happen once per row view.
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.check_pay_way_item, null);
				holder=new Holder();
				holder.payName=(TextView)convertView.findViewById(R.id.payName);
				holder.money=(TextView)convertView.findViewById(R.id.money);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			OcOrderPaywayDto payWayDto=payWayList.get(position);
			if(payWayDto==null){
				return null;
			}else{
				holder.payName.setText(payWayDto.getPayName());
				holder.money.setText(String.valueOf(payWayDto.getAmount()));
			}
			return convertView;
		}
		
		class Holder{
			TextView payName;
			TextView money;
		}
	}
}
