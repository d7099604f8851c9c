/*
 * Shows every ShopAssistant row from the local database in a list and returns the one the user
 * taps to the calling activity as its result. onCreate binds the title bar, then styles the list,
 * then loads the rows and attaches the adapter and tap listener, so the list view must exist
 * before the data step runs. Leaving by the title button or Back sets no result, so the caller
 * gets the activity's default cancelled result.
 */
package com.mibedor.bellepos.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.SelectUserAdapter;
import com.mibedor.bellepos.bean.ShopAssistant;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.List;

//选择操作员界面
public class SelectOperatorUserActivity extends BaseActivity{

	
	private ListView listView;
	private TitleBarView titleBarView;
	private Dao shopAssistantDao;
	private Dao goodSyncDao;
	private List<ShopAssistant> shopAssistants;
	private SelectUserAdapter adapter; 
	private static final String TAG = SelectOperatorUserActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectuser);
		initTitleView();
		initView();
		// initData reads listView, which initView assigns just above, so these calls must keep
		// this order.
		initData();
	}

	@Override
	protected void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitleText("选择操作员");
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SelectOperatorUserActivity.this.finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.selectuser_listView);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		listView.setDividerHeight(10);
		listView.setPadding(10, 0, 10, 0);
		listView.setVerticalScrollBarEnabled(false);
			
	}
	private void initData(){
		shopAssistantDao = DbManager.getInstance(getApplicationContext()).getDao(ShopAssistant.class);
		try {
			// On SQLException neither the adapter nor the click listener is set, so the screen
			// shows an empty list and only the stack trace is printed.
			shopAssistants = shopAssistantDao.queryForAll();
			Logger.i(TAG, "shopAssistants", shopAssistants.toString());
			adapter = new SelectUserAdapter(getApplicationContext(), shopAssistants);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter is built from this same list, so the tapped position indexes the
					// matching ShopAssistant.
					ShopAssistant shopAssistant = shopAssistants.get(position);
					Intent mIntent =new Intent();
					// The caller reads the chosen assistant from the "operatorUser" extra along
					// with RESULT_OK, and finishing right after hands the result back.
					mIntent.putExtra("operatorUser", shopAssistant);
					setResult(RESULT_OK,mIntent);
					finish();
					SensorsDataAutoTrackHelper.trackListView(parent, view, position);
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void click(View view) {

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
