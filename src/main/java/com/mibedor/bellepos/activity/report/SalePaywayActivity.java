/*
 * Lists the payment methods stored in the local database and lets the user download a fresh copy.
 * onCreate registers syncDataCallback on the SyncSalePayWayData from getInstance, builds the title
 * bar and list, then calls initData, which shows the last saved sync time and reads pay codes and
 * names on a background Task. The right title button starts a download, and a completion report
 * reruns initData through handler. onDestroy detaches the callback and removes pending posts.
 */
package com.mibedor.bellepos.activity.report;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.sales.SalePayWayDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncSalePayWayData;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SalePaywayActivity extends BaseActivity {

	private final static String TAG = "LoginActivity";
	private SyncSalePayWayData syncSalePayWay;
	private TextView syncTime;
	private ListView listView;
	private ListAdapter listAdapter;
	private Dao salePayWayDao;
	/**
	 * Replaced by each background query; the adapter only sees a new list once setData hands it
	 * over.
	 */
	private List<SalePayWayDto> list= new ArrayList<>();
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salepayway);
		syncSalePayWay = SyncSalePayWayData.getInstance(this);
		// Cleared in onDestroy so the sync object stops calling into this activity once it is
		// destroyed.
		syncSalePayWay.setSyncDataCallBack(syncDataCallback);
		initTitleView();
		initView();
		initData();
	}

	private void initData() {
		// This preference key is separate from the one the promotion screen reads, so each screen
		// has its own last sync time.
		String time = PreferenceUtils.getPrefString(getApplicationContext(), "SYNC_SALE_PAYWAY_TIME", "");
		if(syncTime != null && !TextUtils.isEmpty(time)){
			syncTime.setText(String.format(getResString(R.string.syncTime), time));
		}
		salePayWayDao = DbManager.getInstance(getApplicationContext()).getDao(SalePayWayDto.class);
		ThreadUtils.getInstance().execuse(new Task(this) {
			
			@Override
			public void doInUI(Object transferData, Integer state) {
				// 100 and 101 are the codes doInBackground passes to transfer for a completed
				// query and for a null DAO or SQLException.
				if(state == 100){
					if(list.size() != 0 && list != null){
						listAdapter.setData(list);
						listAdapter.notifyDataSetChanged();
					}else{
						// An empty table only shows a toast; rows set earlier stay in the adapter.
						showToast("暂无支付方式信息");
					}
				}else if (state == 101) {
					showToast("无法获取支付方式明细信息");
				}
			}
			
			@Override
			public void doInBackground() {
				try {
					if(salePayWayDao != null){
						// Only the code and name columns are read, the two values each row
						// displays.
						list = salePayWayDao.queryBuilder().selectColumns("payCode","payName").query();
						transfer("成功", 100);
					}else{
						transfer("失败", 101);
					}
				} catch (SQLException e) {
					transfer("失败", 101);
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		syncSalePayWay.setSyncDataCallBack(null);
		// Removes posted runnables so a late sync result cannot update syncTime after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			this.finish();
			break;
		case R.id.title_btn_right:
			// Ignored while a download is already running; otherwise the label shows the
			// in-progress message until the callback answers.
			if(!syncSalePayWay.isLoading){
				syncTime.setText("正在同步数据");
				syncSalePayWay.downloadData();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void initTitleView() {
		TitleBarView mTitleBarView = (TitleBarView) findViewById(R.id.titleView);
		mTitleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		mTitleBarView.setBtnRightText(R.string.data_sync);
		mTitleBarView.setBtnLeftOnclickListener(this);
		mTitleBarView.setBtnRightOnclickListener(this);
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		mTitleBarView.setTitleText(R.string.salepayway);
	}

	@Override
	protected void initView() {
		syncTime = (TextView) findViewById(R.id.syncTime);
		listView = (ListView) findViewById(R.id.listView);
		listAdapter = new ListAdapter();
		listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
		listView.setDividerHeight(10);
		listView.setPadding(10, 0, 10, 0);
		listView.setVerticalScrollBarEnabled(false);
		if(listAdapter != null){
			listView.setAdapter(listAdapter);
		}
	}
	
	/**
	 * Two-text-view adapter over the list given by setData; getCount is 0 until then, so getView
	 * never indexes a missing list.
	 */
	public class ListAdapter extends BaseAdapter {
		
		private Context context;
		private List<SalePayWayDto> list;

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		
		public void setData(List<SalePayWayDto> list){
			this.list = list;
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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				// The ViewHolder saved as the tag lets recycled views skip the findViewById
				// lookups.
				convertView = getLayoutInflater().inflate(R.layout.salepayway_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.payno = (TextView) convertView.findViewById(R.id.payno);
				viewHolder.payway = (TextView) convertView.findViewById(R.id.payway);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.payno.setText(list.get(position).getPayCode());
			viewHolder.payway.setText(list.get(position).getPayName());
			return convertView;
		}

		private class ViewHolder {
			private TextView payway;
			private TextView payno;
		}
	}
	
	private SyncDataCallback syncDataCallback = new SyncDataCallback() {
		
		@Override
		public void SyncResult(final boolean isSuccess, int moduleCode, String key, final String desc) {
			if(isSuccess){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Only a success whose text equals syncComp reloads data; other success
						// reports change nothing.
						if(!TextUtils.isEmpty(desc) && desc.equals(getResString(R.string.syncComp))){
							initData();
						}
					}
				});
			}else{
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Failure replaces the in-progress message and leaves the current rows in
						// place.
						syncTime.setText(R.string.datasyncfail);
					}
				});
			}
		}
	};
}
