/*
 * Builds the report tab the same way as the goods tab: a title bar and a list of MenuModule rows
 * whose menuCode equals a fixed parent code, with the query handed to ThreadUtils and the result
 * posted back through a Handler to the adapter. initView must have created the adapter before that
 * posted update runs. A tap compares the row's module code with fixed strings: most codes open an
 * in-app screen, and one opens a WebActivity at a URL that UrlConstants builds from a relative
 * path.
 */
package com.mibedor.bellepos.fragement;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.milerio.activity.StartActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseModel;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.inventory.InventoryAgainActivity;
import com.mibedor.bellepos.activity.report.GoodsMatchActivity;
import com.mibedor.bellepos.activity.report.MsgErrorActivity;
import com.mibedor.bellepos.activity.report.OfflineMainSalesActivity;
import com.mibedor.bellepos.adapter.ReportListAdapter;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.webview.WebActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 报表管理
 */
public class MainReportFragment extends BaseViewPageFragment {

	private  static final String TAG = MainReportFragment.class.getSimpleName();

	private TitleBarView titleBarView;
	private ReportListAdapter adapter;
	private ListView listView;
	private Dao moduleDao;

	private List<BaseModel> list = new ArrayList<BaseModel>();

	private Handler handler = new Handler();

	@Override
	protected View setBaseView() {
		// Reuses the goods tab's layout, so it depends on that layout having the title_bar and
		// listView ids.
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_inventory, null);
	}

	@Override
	protected void initData() {

		// Empties the list the adapter holds before the query replaces the field with a new list.
		list.clear();
		Logger.e(TAG, "报表管理加载数据");
		moduleDao = DbManager.getInstance(getActivity()).getDao(MenuModule.class);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// The returned list replaces the field's reference; the adapter sees it only
					// when setList runs on the handler's thread.
					list = moduleDao.queryForEq("menuCode", "55040000");
					handler.post(new Runnable() {

						@Override
						public void run() {
							//更新列表
							adapter.setList(list);
							adapter.notifyDataSetChanged();

						}
					});

				} catch (SQLException e) {
					// A failed query posts nothing, so the adapter keeps the emptied list without
					// being told to refresh.
					e.printStackTrace();
				}
			}
		};
		ThreadUtils.getInstance().excute(runnable);

	}

	@Override
	protected void initView() {
		//1.1 绑定控件
		titleBarView = (TitleBarView) baseView.findViewById(R.id.title_bar);
		titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE);
		titleBarView.setTitleText(R.string.main_report);
		//1.1 初始化列表
		listView = (ListView) baseView.findViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		listView.setDividerHeight(10);
		listView.setVerticalScrollBarEnabled(false);
		adapter = new ReportListAdapter(getActivity());
		adapter.setList(list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(onItemClickListener);

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes the adapter's list; the cast holds because every row comes from the
			// MenuModule DAO.
			MenuModule menuModule = (MenuModule) adapter.getList().get(position);
			if ("55040007".equals(menuModule.getModuleCode())) {
				gotoExistActivity(GoodsMatchActivity.class);
			} else if ("55040008".equals(menuModule.getModuleCode())) {
				gotoExistActivity(InventoryAgainActivity.class);
			} else if ("55040009".equals(menuModule.getModuleCode())) {
				gotoExistActivity(OfflineMainSalesActivity.class);
			} else if ("55040010".equals(menuModule.getModuleCode())) {
				gotoExistActivity(MsgErrorActivity.class);
			}else if("55040011".equals(menuModule.getModuleCode())) {
				gotoExistActivity(StartActivity.class);
			}else if("55040012".equals(menuModule.getModuleCode())){
				// The relative path is turned into a full address by UrlConstants using the
				// activity as context.
				gotoWebActivity(UrlConstants.getUrl(getActivity(), "mobile_pos/sales/price_search/shop_price_list"));
			}
			// Reported for every tap, even when no code matches and nothing opens.
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);

		}
	};

	/**
	 * 跳转到webActivity
	 */
	private void gotoWebActivity(String url) {
		// The extras are passed in one Bundle, and their keys must match the ones WebActivity
		// looks up.
		Intent intent = new Intent();
		intent.setClass(getActivity(), WebActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("web_url", url);
		// Title, bottom and loading flags are set to false while the error flag alone is set to
		// true.
		bundle.putBoolean("web_show_title", false);
		bundle.putBoolean("web_show_bootom", false);
		bundle.putBoolean("web_show_loading", false);
		bundle.putBoolean("web_show_error", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

}
