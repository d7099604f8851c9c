/*
 * Lets the user pick the current salesperson from the local ShopAssistant rows, saves the choice
 * to preferences and moves on to MainActivity. onCreate builds the title, the list and the data in
 * turn. When the launching intent carries isSetTime, it also raises a blocking dialog that
 * compares device time with the server time passed in the "time" extra. That dialog either opens
 * the system date settings or returns to LoginActivity. initGoodSync separately gives the current
 * shop a goods-sync record copied from any existing version "1" record.
 */
package com.mibedor.bellepos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.MainActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.SelectUserAdapter;
import com.mibedor.bellepos.bean.ShopAssistant;
import com.mibedor.bellepos.bean.maindata.GoodSyncBean;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.List;

//选择业务员界面
public class SelectUserActivity extends BaseActivity{
	private ListView listView;
	private TitleBarView titleBarView;
	private Dao shopAssistantDao;
	private Dao goodSyncDao;
	private List<ShopAssistant> shopAssistants;
	private SelectUserAdapter adapter; 
	private static final String TAG = "SelectUserActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectuser);
		initTitleView();
		initView();
		initData();
		//当服务器和本地时间不一致弹出dialog提醒错误
		if(getIntent().getBooleanExtra("isSetTime", false)){
			AlertDialog.Builder mBuilder=new AlertDialog.Builder(this);
			mBuilder.setTitle("提示");
			mBuilder.setMessage("本地时间和服务器时间有差别"+"\n本地时间：\n"+DateUtil.date(System.currentTimeMillis())
			+"\n服务器时间：\n"+getIntent().getStringExtra("time")+"\n点击设置按钮跳转到修改时间界面");
			mBuilder.setCancelable(false);//不允许用户取消
			mBuilder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				
				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int which) {
					// The dialog closes after this button but the activity stays open, so after
					// changing the clock the user comes back here and can still pick a
					// salesperson.
					startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
					SensorsDataAutoTrackHelper.trackDialog(dialog, which);
				}
			});
			mBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				
				@Override
				@SensorsDataInstrumented
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					// LoginActivity gets an is_logout flag of true, and this screen finishes, so
					// Back from login does not return here.
					intent.putExtra("is_logout", true);
					intent.setClass(SelectUserActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
					SensorsDataAutoTrackHelper.trackDialog(dialog, which);
				}
			});
			mBuilder.create();
			mBuilder.show();
		}
	}
	@Override
	protected void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE);
		titleBarView.setTitleText("选择当前业务员");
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
			// A failed query leaves the list with no adapter or listener, and only the stack trace
			// is printed.
			shopAssistants = shopAssistantDao.queryForAll();
			Logger.i(TAG, "shopAssistants", shopAssistants.toString());
			adapter = new SelectUserAdapter(getApplicationContext(), shopAssistants);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				@SensorsDataInstrumented
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					ShopAssistant shopAssistant = shopAssistants.get(position);
					// All three preference writes happen before MainActivity is opened, so the
					// name, number and id are stored by the time it starts.
					PreferenceUtils.setPrefString(getApplicationContext(),
							"assistant_name", shopAssistant.getAssistantName());//保存业务员名称
					PreferenceUtils.setPrefString(getApplicationContext(),
							"assistant_no", shopAssistant.getAssistantNo());//保存业务员编号
					PreferenceUtils.setPrefString(getApplicationContext(),
							"assistant_id", shopAssistant.getId());
					gotoExistActivity(MainActivity.class);
					finish();
					SensorsDataAutoTrackHelper.trackListView(parent, view, position);
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads shopNo from preferences and looks for a GoodSyncBean with that shop and version "1".
	 * If there is none, it takes the first version "1" record of any shop and creates a new record
	 * with this shop number, version "1" and that record's SyncGoodsDate. If no version "1" record
	 * exists at all, nothing is written, and SQL errors are only printed.
	 */
	public void initGoodSync() {
		String shopNo = PreferenceUtils.getPrefString(getBaseContext(),
				"shopNo", "");
		goodSyncDao = DbMainManager.getInstance(getBaseContext()).getDao(
				GoodSyncBean.class);
		try {
			GoodSyncBean goodSync = (GoodSyncBean) goodSyncDao.queryBuilder().where().eq("ShopNo", shopNo).and().eq("Version", "1").queryForFirst();
			if (goodSync == null) {
				// queryForFirst keeps only the first matching row, so when several shops hold
				// version "1" records, the database's row order decides whose date is copied.
				GoodSyncBean goodSync2 = (GoodSyncBean) goodSyncDao.queryBuilder().where().eq("Version", "1").queryForFirst();
				if (goodSync2 != null) {
					GoodSyncBean goodSync1 = new GoodSyncBean();
					goodSync1.setShopNo(shopNo);
					goodSync1.setVersion("1");
					goodSync1.setSyncGoodsDate(goodSync2.getSyncGoodsDate());
					goodSyncDao.create(goodSync1);
				}
			}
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
