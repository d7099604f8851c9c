/*
 * Shows the promotions stored in the local database as a list of expandable rows and lets the user
 * download a fresh copy. onCreate registers syncDataCallback on the SyncProMainData from
 * getInstance, builds the title bar and list, then calls initData. initData shows the last sync
 * time saved in preferences and queries six promotion columns on a background Task, then hands the
 * rows to ListAdapter in doInUI. The title bar's right button starts a download; a completion
 * report is posted through handler to rerun initData, and a failure replaces the sync label.
 * onDestroy detaches the callback and drops pending posts.
 */
package com.mibedor.bellepos.activity.report;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.sales.ProMainDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncProMainData;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProMainParamActivity extends BaseActivity {

	private ListAdapter listAdapter;
	private ListView listView;
	/**
	 * Kept raw; set on every initData call, and the background query reports code 101 when it is
	 * null.
	 */
	private Dao proMainParamDao;
	/**
	 * Shows the last sync time, the in-progress message during a download, or the failure text.
	 */
	private TextView syncTime;
	private SyncProMainData syncProMainData;
	/**
	 * Created with the activity on the main thread, so runnables posted from the sync callback run
	 * where views may be touched.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promainparam);
		syncProMainData = SyncProMainData.getInstance(this);
		// The callback is cleared again in onDestroy, so the sync object does not keep reaching
		// this activity after it is gone.
		syncProMainData.setSyncDataCallBack(syncDataCallback);
		initTitleView();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		syncProMainData.setSyncDataCallBack(null);
		// Drops runnables the callback already posted, so none calls initData or touches syncTime
		// after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initData() {
		// With the empty default, nothing is written when no time has been saved, and the label
		// keeps its earlier text.
		String time = PreferenceUtils.getPrefString(getApplicationContext(), "SYNC_PRO_MAINPARAM_TIME", "");
		if(syncTime != null && !TextUtils.isEmpty(time)){
			syncTime.setText(String.format(getResString(R.string.syncTime), time));
		}
		proMainParamDao = DbManager.getInstance(getApplicationContext()).getDao(ProMainDto.class);
		ThreadUtils.getInstance().execuse(new Task(this) {
			@Override
			public void doInUI(Object transferData, Integer state) {
				// These codes match what doInBackground passes to transfer: 100 after a query, 101
				// when the DAO is null or the query throws.
				if(state == 100){
					if(list.size() != 0 && list != null){
						// The adapter keeps this list object; a later initData replaces the field,
						// so setData must run again for new rows to appear.
						listAdapter.setData(list);
						listAdapter.notifyDataSetChanged();
					}else{
						// An empty result shows a toast without clearing the adapter, so rows from
						// an earlier load stay on screen.
						showToast("暂无促销活动信息");
					}
				}else if (state == 101) {
					showToast("无法获取促销活动明细信息");
				}
			}

			@Override
			public void doInBackground() {
				try {
					if(proMainParamDao != null){
						// Only the six columns that getView displays are read, and the result
						// replaces the outer list field.
						list = proMainParamDao.queryBuilder().selectColumns("proNo","proName","proRemark","proRuleRemark","startTime","endTime").query();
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
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			this.finish();
			break;

		case R.id.title_btn_right:
			// isLoading stops a second download from starting while one runs; the in-progress text
			// stays until initData writes a sync time or the failure text replaces it.
			if(!syncProMainData.isLoading){
				syncTime.setText("正在同步数据");
				syncProMainData.downloadData();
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
		mTitleBarView.setTitleText(R.string.promainparam);
	}

	@Override
	protected void initView() {
		syncTime = (TextView) findViewById(R.id.syncTime);
		listView = (ListView) findViewById(R.id.listView);
		// A transparent 10-pixel divider plus 10-pixel side padding leaves gaps between rows.
		listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
		listView.setDividerHeight(10);
		listView.setPadding(10,0,10,0);
		listView.setVerticalScrollBarEnabled(false);
		listAdapter = new ListAdapter();
		if(listAdapter != null){
			listView.setAdapter(listAdapter);
		}
	}

	/**
	 * Written in doInBackground and read in doInUI; ListAdapter declares its own list field that
	 * shadows this one.
	 */
	private List<ProMainDto> list = new ArrayList<>();

	/**
	 * Binds ProMainDto rows to items whose header lin1 toggles a detail section lin2, shown only
	 * when the row's flag in expandCheck is true.
	 */
	public class ListAdapter extends BaseAdapter {

		private List<ProMainDto> list;
		// expanded state of each row, keyed by position
		private HashMap<Integer, Boolean> expandCheck = new HashMap<Integer, Boolean>();

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		public void setData(List<ProMainDto> list){
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.promainparam_listview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.itemProMainName = (TextView) convertView.findViewById(R.id.main_pro_name_item);
				viewHolder.itemProMainStarttime = (TextView) convertView.findViewById(R.id.main_pro_starttime_item);
				viewHolder.itemProMainEndtime = (TextView) convertView.findViewById(R.id.main_pro_endtime_item);
				viewHolder.itemProMainMsg1 = (TextView) convertView.findViewById(R.id.main_pro_item_msg1);
				viewHolder.itemProMainMsg2 = (TextView) convertView.findViewById(R.id.main_pro_item_msg2);
				viewHolder.lin1 = (LinearLayout) convertView.findViewById(R.id.main_pro_listview_item_lin1);
				viewHolder.lin2 = (LinearLayout) convertView.findViewById(R.id.main_pro_listview_item_lin2);
				viewHolder.itemProMainMsgNo = (TextView) convertView.findViewById(R.id.main_pro_item_msg_no);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.itemProMainName.setText(list.get(position).getProName());
			viewHolder.itemProMainStarttime.setText(list.get(position).getStartTime());
			viewHolder.itemProMainEndtime.setText(list.get(position).getEndTime());
			viewHolder.itemProMainMsgNo.setText(list.get(position).getProNo());
			// Each remark gets two leading tabs, and literal </br> tags are removed, e.g.
			// "a</br>b" shows as two tabs then "ab"; a null remark leaves only the tabs.
			viewHolder.itemProMainMsg1.setText("\t\t"+(list.get(position).getProRemark() == null ? "" : list.get(position).getProRemark().replaceAll("</br>", "")));
			viewHolder.itemProMainMsg2.setText("\t\t"+(list.get(position).getProRuleRemark() == null ? "" : list.get(position).getProRuleRemark().replaceAll("</br>", "")));

			if (expandCheck == null) {
				expandCheck = new HashMap<Integer, Boolean>();
			}
			// A position seen for the first time starts collapsed, which also keeps the unboxing
			// below and in onClick from meeting null.
			if (expandCheck.get(position) == null) {
				expandCheck.put(position, false);
			}
			boolean check = expandCheck.get(position);

			// setCompoundDrawables uses the drawable's current bounds, so setBounds to the minimum
			// size is needed for the arrow to show.
			if (check) {
				Drawable nav_up = getResources().getDrawable(R.drawable.icon_expand_up_2);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				viewHolder.itemProMainEndtime.setCompoundDrawables(null, null, nav_up, null);
				viewHolder.lin2.setVisibility(View.VISIBLE);
			} else {
				Drawable nav_up = getResources().getDrawable(R.drawable.icon_expand_down);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				viewHolder.itemProMainEndtime.setCompoundDrawables(null, null, nav_up, null);
				viewHolder.lin2.setVisibility(View.GONE);
			}

			// A fresh listener on each bind makes the captured position match the row this
			// recycled view now shows.
			viewHolder.lin1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					// Flips the flag, then notifyDataSetChanged rebinds the visible rows so the
					// arrow and lin2 visibility follow it.
					if (expandCheck != null && !expandCheck.get(position)) {
						expandCheck.put(position, true);
					} else {
						expandCheck.put(position, false);
					}
					notifyDataSetChanged();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			return convertView;
		}

		public class ViewHolder {
			private TextView itemProMainName;
			private TextView itemProMainStarttime;
			private TextView itemProMainEndtime;
			private TextView itemProMainMsg1;
			private TextView itemProMainMsg2;
			private LinearLayout lin1,lin2;
			private TextView itemProMainMsgNo;
		}
	}
	
	private SyncDataCallback syncDataCallback = new SyncDataCallback() {
		
		@Override
		public void SyncResult(final boolean isSuccess, int moduleCode, String key, final String desc) {
			if(isSuccess){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Success reports with any other text are ignored; only the syncComp
						// string reloads the list and sync time.
						if(!TextUtils.isEmpty(desc) && desc.equals(getResString(R.string.syncComp))){
							initData();
						}
					}
				});
			}else{
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// A failure changes only the label, and the rows already loaded stay.
						syncTime.setText(R.string.datasyncfail);
					}
				});
			}
		}
	};
}
