/*
 * Shows three offline data sets used by sales: wildcard data, promotion main parameters and pay
 * ways. Each one is shown with its row count and last sync time, and the user can download all
 * three again. Counts come from a background query of each table through DbManager DAOs, and times
 * come from preference strings. initData reloads both; it runs from onCreate, on every onResume
 * and after a sync reports completion. The three sync helpers are created once in onResume and
 * share syncDataCallback, which posts its work to the main thread through handler.
 */
package com.mibedor.bellepos.activity.report;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.sales.ProMainDto;
import com.mibedor.bellepos.bean.sales.SalePayWayDto;
import com.mibedor.bellepos.bean.sales.SaleWildcardDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncProMainData;
import com.mibedor.bellepos.util.sync.SyncSalePayWayData;
import com.mibedor.bellepos.util.sync.SyncSaleWildCardData;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OfflineMainSalesActivity extends BaseActivity{
	
	//wildCardData
	private TextView wildCardName;
	private TextView wildCardNum;
	private TextView wildCardTime;
	
	//proMainParam 
	private TextView proMainParamName;
	private TextView proMainParamNum;
	private TextView proMainParamTime;
	
	//payWay 
	private TextView payWayName;
	private TextView payWayNum;
	private TextView payWayTime;
	
	/**
	 * Created lazily in onResume, which runs before any click, so click uses them without null
	 * checks.
	 */
	private SyncSaleWildCardData syncSaleWildCardData;
	private SyncSalePayWayData syncSalePayWayData;
	private SyncProMainData syncProMainData;
	
	private LinearLayout wildCardLin;
	private LinearLayout proMainParamLin;
	private LinearLayout payWayLin;
	
	/**
	 * Raw DAOs, fetched again from DbManager on every initData call.
	 */
	private Dao saleWildCardDao;
	private Dao salePayWayDao;
	private Dao proMainParamDao;
	
	/**
	 * Start empty and are replaced whole by the background query; doInUI reads only their sizes.
	 */
	private List<SaleWildcardDto> wildCardlist= new ArrayList<SaleWildcardDto>();
	private List<SalePayWayDto> payWaylist = new ArrayList<SalePayWayDto>();
	private List<ProMainDto> mainParamlist =  new ArrayList<ProMainDto>();
	/**
	 * Created with the activity on the main thread, so runnables posted to it update views on that
	 * thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainsales_offline);
		initTitleView();
		initView();
		initData();
	}
	
	private void initData() {
		String wildCardTimeStr = PreferenceUtils.getPrefString(getApplicationContext(), "SYNC_SALE_WILDCARD_TIME", "");
		// When the preference is empty, the time view keeps whatever it showed before; otherwise
		// the stored value is formatted through the syncTime string.
		if(wildCardTime!=null && !TextUtils.isEmpty(wildCardTimeStr)){
			wildCardTime.setText(String.format(getResString(R.string.syncTime), wildCardTimeStr));
		}
		
		String mainParamTimeStr = PreferenceUtils.getPrefString(getApplicationContext(), "SYNC_PRO_MAINPARAM_TIME", "");
		if(proMainParamTime!=null && !TextUtils.isEmpty(mainParamTimeStr)){
			proMainParamTime.setText(String.format(getResString(R.string.syncTime), mainParamTimeStr));
		}
		
		String payWayTimeStr = PreferenceUtils.getPrefString(getApplicationContext(), "SYNC_SALE_PAYWAY_TIME", "");
		if(payWayTime!=null && !TextUtils.isEmpty(payWayTimeStr)){
			payWayTime.setText(String.format(getResString(R.string.syncTime), payWayTimeStr));
		}
		
		wildCardName.setText(getResources().getString(R.string.salewildcarddata));
		proMainParamName.setText(getResources().getString(R.string.promainparam));
		payWayName.setText(getResources().getString(R.string.salepayway));
		
		saleWildCardDao = DbManager.getInstance(getApplicationContext()).getDao(SaleWildcardDto.class);
		salePayWayDao = DbManager.getInstance(getApplicationContext()).getDao(SalePayWayDto.class);
		proMainParamDao = DbManager.getInstance(getApplicationContext()).getDao(ProMainDto.class);
		
		ThreadUtils.getInstance().execuse(new Task(this) {

			@Override
			public void doInUI(Object obj, Integer what) {
				if(what == 100){
					// Counts are list sizes followed by the 条 unit, e.g. 35 rows shows 35条.
					wildCardNum.setText(wildCardlist.size()+"条");
					proMainParamNum.setText(mainParamlist.size()+"条");
					payWayNum.setText(payWaylist.size()+"条");
				}else if(what == 101){
					showToast("获取明细信息失败");
				}
			}

			@Override
			public void doInBackground() {
				try {
					// Only the listed columns are fetched, since the rows are only counted here.
					wildCardlist = saleWildCardDao.queryBuilder().selectColumns("wildcardNo","wildcardName").query();
					payWaylist = salePayWayDao.queryBuilder().selectColumns("payName").query();
					mainParamlist = proMainParamDao.queryBuilder().selectColumns("proNo").query();
					// Sent only after all three queries succeed. If one throws SQLException, lists
					// already assigned keep their new rows, but the counts are not updated and a
					// toast shows instead.
					transfer("成功", 100);
				} catch (SQLException e) {
					transfer("失败", 101);
					e.printStackTrace();
				}
				
			}
		});
	
	}

	protected void initTitleView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleView);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setBtnLeftOnclickListener(this);
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		titleBarView.setTitleText(R.string.offlineMacth);
		titleBarView.setBtnRightText(R.string.data_sync);
		titleBarView.setBtnRightOnclickListener(this);
	}
	
	protected void initView() {
		wildCardName = (TextView)findViewById(R.id.wildcard_data);
		wildCardNum = (TextView)findViewById(R.id.wildcard_num);
		wildCardTime = (TextView)findViewById(R.id.wildcard_time);
		
		proMainParamName = (TextView)findViewById(R.id.promainparam_data);
		proMainParamNum = (TextView)findViewById(R.id.promainparam_num);
		proMainParamTime = (TextView)findViewById(R.id.promainparam_time);
		
		payWayName = (TextView)findViewById(R.id.payway_data);
		payWayNum = (TextView)findViewById(R.id.payway_num);
		payWayTime = (TextView)findViewById(R.id.payway_time);
		
		wildCardLin = (LinearLayout) findViewById(R.id.wildcard_lin);
		proMainParamLin = (LinearLayout) findViewById(R.id.promainparam_lin);
		payWayLin = (LinearLayout) findViewById(R.id.payway_lin);
		
		wildCardLin.setOnClickListener(this);
		proMainParamLin.setOnClickListener(this);
		payWayLin.setOnClickListener(this);
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
			case R.id.title_btn_left:
				finish();
				break;
			case R.id.title_btn_right:
				// Each download starts only if that module is not already loading, so repeated
				// taps do not start a second download of a running module; the three modules run
				// independently.
				if (!syncSaleWildCardData.isLoading)
					syncSaleWildCardData.downloadData();
	
				if (!syncSalePayWayData.isLoading)
					syncSalePayWayData.downloadData();
	
				if (!syncProMainData.isLoading)
					syncProMainData.downloadData();
				break;
			case R.id.wildcard_lin:
				gotoExistActivity(SaleWildcardDataActivity.class);
				break;
			case R.id.promainparam_lin:
				gotoExistActivity(ProMainParamActivity.class);
				break;
			case R.id.payway_lin:
				gotoExistActivity(SalePaywayActivity.class);
				break;
		} 
	 }
	
	private SyncDataCallback syncDataCallback = new SyncDataCallback(){

		@Override
		public void SyncResult(boolean result, int moduleCode, String action,
				String msg) {
			
			// Reached from the sync helpers, so all UI work is posted to handler.
			if (result) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Of the successful reports, only one whose message equals the syncComp
						// string reloads counts and times. Each of the three modules reports
						// separately, so a full sync can reload up to three times.
						if(!TextUtils.isEmpty(msg) 
								&& msg.equals(getResString(R.string.syncComp))){
							initData();
						}
					}
				});
			} else {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Every failure shows the same toast, whichever module failed.
						showToast(R.string.datasyncfail);	
					}
				});
			}
		}
	};
	
	@Override
	protected void onResume() {
		// Each helper is built once per activity instance and given the shared callback; later
		// resumes reuse it.
		if(syncSaleWildCardData == null){
			syncSaleWildCardData = new SyncSaleWildCardData(this);
			syncSaleWildCardData.setSyncDataCallBack(syncDataCallback);
		}
		
		if(syncProMainData == null){
			syncProMainData = new SyncProMainData(this);
			syncProMainData.setSyncDataCallBack(syncDataCallback);
		}
		
		if(syncSalePayWayData == null){
			syncSalePayWayData = new SyncSalePayWayData(this);
			syncSalePayWayData.setSyncDataCallBack(syncDataCallback);
		}
		// Rereads counts and times on every resume, including the first one, which comes right
		// after the initData call in onCreate.
		initData();
		super.onResume();
	}
}
