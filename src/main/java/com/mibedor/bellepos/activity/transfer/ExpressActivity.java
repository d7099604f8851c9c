/*
 * Loads every ShipperInfo row from the local database in a background task and shows them as a
 * numbered list, each tagged as express or transport. It returns the tapped carrier to the caller
 * with result code 23 under the key "shipperInfo". The transferType extra read in onCreate picks
 * the exit path. For 64 the carrier goes back at once with backWarehouse "0". For any other value
 * a yes/no dialog first sets backWarehouse to "1" or "0". The adapter starts empty and is filled
 * only when the query succeeds, so a failed query leaves an empty list.
 */
package com.mibedor.bellepos.activity.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.SpinnerAdapter;
import com.mibedor.bellepos.bean.transfer.ShipperInfo;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 物流list页
 */
public class ExpressActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private TitleBarView title;
	private Spinner mSpinner;
	private ArrayAdapter<String> sAdapter;
	private String[] mStringArray;
	private ListAdapter mAdapter;
	public static final String LOGISTICS_TYPE = "logisticsType";
	private int logisticsType = 0;
	private Dao expressDao;
	/**
	 * Stays 0 when the launching intent lacks the extra; only the value 64 changes what a tap
	 * does.
	 */
	private int transferType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express);
		// The DAO must exist before initData runs, because the background query uses this field.
		expressDao = DbManager.getInstance(this).getDao(ShipperInfo.class);
		Intent intent = getIntent();
		if(null != intent){
			transferType = intent.getIntExtra("transferType", 0);
		}
		// initTitleView has to run before initView, since initView takes the spinner from the
		// title bar that initTitleView looks up.
		initTitleView();
		initView();
		initData();
	}
	@Override
	protected void initTitleView() {
		View layoutTitle = findViewById(R.id.title);
		title = (TitleBarView) layoutTitle.findViewById(R.id.title_bar);
		title.setTitleText(R.string.carrier);
		title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		title.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void initView() {
		mSpinner = title.getTitleRightCheckBox();
		mStringArray = getResources().getStringArray(R.array.huicangMode);
		sAdapter = new SpinnerAdapter(this, android.R.layout.simple_spinner_item, mStringArray);
		mSpinner.setAdapter(sAdapter);
		
		// A missing or false shop_store extra moves the spinner to its second entry (index 1);
		// true keeps the default first entry.
		if(!getIntent().getBooleanExtra("shop_store",false)){
			mSpinner.setSelection(1);
		}
		
		ListView mListView = (ListView)findViewById(R.id.listView); 
		mAdapter = new ListAdapter();
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
	}
	
	private void initData(){
		// The query runs in doInBackground off the UI thread; transfer pairs the result with a
		// code that doInUI receives: 100 with the list on success, 101 with null on SQLException.
		ThreadUtils.getInstance().execuse(new Task(this){
			
			@Override
			public void doInBackground() {
				try {
					List<ShipperInfo> results = expressDao.queryForAll();
					transfer(results,100);
				} catch (java.sql.SQLException e) {
					e.printStackTrace();
					transfer(null,101);
				}
			}
			@Override
			public void doInUI(Object obj, Integer returnCode) {
				// Code 101 falls through here, so a failed query leaves the list empty instead of
				// clearing or replacing it.
				if(100 == returnCode){
					List<ShipperInfo> list = (List<ShipperInfo>) obj;
					if(null != mAdapter){
						mAdapter.setData(list);
					}
				}
			}
		});
	}

	/**
	 * Holds the carrier list by reference; setData swaps the whole list and redraws, with no
	 * merging.
	 */
	class ListAdapter extends BaseAdapter{
		private List<ShipperInfo> mList;
		
		public void setData(List<ShipperInfo> list){
			mList = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Before setData runs the list is null, so the count is 0 and getView is never asked
			// for a row that does not exist.
			return null == mList ? 0 : mList.size();
		}

		/**
		 * Bounds-checked lookup used by onItemClick: with 3 carriers, position 3 or -1 yields null
		 * instead of throwing, and so does any position before data arrives.
		 */
		public ShipperInfo getLogistics(int psoition){
			return (null != mList && psoition >= 0 && mList.size() > psoition) ? mList.get(psoition) : null;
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
			Holder holder = null;
			// Inflates and caches the three TextViews only for a new row; recycled rows reuse the
			// Holder stored in the view's tag.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.consigneecode_listview_item, null);
				holder = new Holder();
				holder.code = (TextView) convertView.findViewById(R.id.consigneecode_textview);
				holder.method = (TextView) convertView.findViewById(R.id.storeaddress_textview);
				holder.type = (TextView) convertView.findViewById(R.id.type_textview);
				
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			ShipperInfo info = mList.get(position);
			// The displayed number is 1-based: position 0 shows "1".
			holder.code.setText(Integer.toString(position + 1));
			holder.method.setText(info.getShipperName());
			// Only a type number equal to "0" shows transport in yellow; one that isNull reports,
			// or any other value such as "1", shows express in blue.
			if(isNull(info.getShipperTypeNo()) || !info.getShipperTypeNo().equals("0")){
				holder.type.setText(getString(R.string.express));
				holder.type.setBackgroundColor(getResources().getColor(R.color.blue));
			}else{
				holder.type.setText(getString(R.string.transport));
				holder.type.setBackgroundColor(getResources().getColor(R.color.yellow));
			}
			return convertView;
		}
		
		class Holder{
			private TextView code;
			private TextView method;
			private TextView type;
		}
	}
	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;

		default:
			break;
		}
	}
	@SensorsDataInstrumented
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Each return path calls trackListView, so every tap is recorded whichever branch ends it.
		if(null == mAdapter){
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			return;
		}
		ShipperInfo shipperInfo = mAdapter.getLogistics(position);
		if(null == shipperInfo){
			ToastUtil.toasts(this, getString(R.string.carrier_null));
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			return;
		}
		
		// Type 64 skips the dialog and always sends backWarehouse "0".
		if(transferType == 64){
			shipperInfo.setBackWarehouse("0");
			Intent intent = new Intent();
			intent.putExtra("shipperInfo", shipperInfo);
			// Both exits use result code 23 and the key "shipperInfo", so the caller reads one
			// format whichever path ran.
			setResult(23,intent);
			finish();
		}else{
			showDialog(shipperInfo);
		}
		SensorsDataAutoTrackHelper.trackListView(parent, view, position);
	}

	/**
	 * Non-cancelable dialog, so the user must pick: item 0 ("yes") sets backWarehouse "1" and item
	 * 1 ("no") sets "0". The object is then returned the same way as the type-64 path.
	 */
	private void showDialog(final ShipperInfo shipperInfo){
		List<String> items = new ArrayList<String>();
		items.add(getString(R.string.yes)); //do expressBack
		items.add(getString(R.string.no)); // not expressBack
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.is_expressBack))
				.setCancelable(false)
				.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog,int which) {
						if (which == 0) {
							shipperInfo.setBackWarehouse("1");
						} else {
							shipperInfo.setBackWarehouse("0");
						}
						Intent intent = new Intent();
						intent.putExtra("shipperInfo", shipperInfo);
						setResult(23,intent);
						finish();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
		AlertDialog ad = builder.create();
		ad.show();
	}

}
