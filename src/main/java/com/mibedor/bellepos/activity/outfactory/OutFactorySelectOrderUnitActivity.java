/*
 * Lets the user pick an order unit for the current shop and hands the choice back to the calling
 * screen. On creation it reads the shop number from preferences, queries the local ShopBrand table
 * for one row per orderUnitNo of that shop, and fills the list with code and name pairs. A tap
 * queries again for every ShopBrand row of that shop and unit, then returns the unit code, name
 * and brand rows with result code 21 and closes.
 */
package com.mibedor.bellepos.activity.outfactory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.returngoods.GoodsDiliverMethodAdapter;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.retrurngoods.GoodsDiliverMethod;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 质量退残货管理 -- 选择货管单位
 */
public class OutFactorySelectOrderUnitActivity extends BaseActivity {

	private ListView listView;
	private GoodsDiliverMethodAdapter adapter;
	/**
	 * Backing rows for the list, in the order the query returned them; a tapped position is looked
	 * up in this list, so it has to stay aligned with what the adapter shows.
	 */
	private List<GoodsDiliverMethod> goodsDiliverMethods = new ArrayList<GoodsDiliverMethod>();
	private String shopNo;
	private List<ShopBrand> shopBrandlistsFrom;
	private Dao<ShopBrand, Integer> shopBrandDao;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_goodsdilivermethod);
		initTitleView();
		// initView has to run before initData, because initData pushes rows through the adapter
		// that initView creates.
		initView();
		initData();
	}

	private void initData() {
		// 获取货管单位brandlist
		shopNo = PreferenceUtils.getPrefString(getApplicationContext(),
				"shopNo", null);
		try {
			shopBrandDao = DbManager.getInstance(getApplicationContext())
					.getDao(ShopBrand.class);
			// Grouping on orderUnitNo gives one row per order unit, so a unit carried by several
			// brands is listed once; its brand rows are fetched separately on tap.
			shopBrandlistsFrom = shopBrandDao.queryBuilder()
					.groupBy("orderUnitNo").where().eq("shopNo", shopNo)
					.query();
			if (shopBrandlistsFrom != null && shopBrandlistsFrom.size() > 0) {
				for (ShopBrand shopBrand : shopBrandlistsFrom) {
					GoodsDiliverMethod goodsDiliverMethod = new GoodsDiliverMethod();
					goodsDiliverMethod.setCode(shopBrand.getOrderUnitNo());
					goodsDiliverMethod.setMethod(shopBrand.getOrderUnitName());
					goodsDiliverMethods.add(goodsDiliverMethod);
				}
				refreshListView(goodsDiliverMethods);
			} else {
				showToast("未查询到货管单位信息！");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			showToast("查询货管单位信息失败！");
		}
	}

	private void refreshListView(List<GoodsDiliverMethod> goodsDiliverMethods) {
		adapter.updateListView(goodsDiliverMethods);
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.listview);
		adapter = new GoodsDiliverMethodAdapter(getApplicationContext(),
				goodsDiliverMethods);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					String orderUnitNo = goodsDiliverMethods.get(position)
							.getCode();
					String orderUnitName = goodsDiliverMethods.get(position)
							.getMethod();
					// Unlike the list query this one has no grouping, so it returns every brand
					// row under the chosen unit for this shop.
					List<ShopBrand> querylistsTo = shopBrandDao.queryBuilder()
							.where().eq("shopNo", shopNo).and()
							.eq("orderUnitNo", orderUnitNo).query();
					// Copied into an ArrayList so that putExtra can carry it as a Serializable.
					ArrayList<ShopBrand> shopBeanlist = new ArrayList<>();
					shopBeanlist.addAll(querylistsTo);
					Intent intent = new Intent();
					intent.putExtra("code", orderUnitNo);
					intent.putExtra("method", orderUnitName);
					intent.putExtra("shopBeanList", shopBeanlist);// 货管单位对应品牌
					// The caller recognises this result by code 21. If the query throws, no result
					// is set and the screen stays open.
					setResult(21, intent);
					finish();
				} catch (SQLException e) {
					e.printStackTrace();
					showToast("查询货管单位品牌信息失败！");
				}
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			}
		});
	}

	@Override
	protected void initTitleView() {
		TitleBarView title = (TitleBarView) findViewById(R.id.score_head)
				.findViewById(R.id.title_bar);
		title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		title.setBtnLeftOnclickListener(this);
		title.setTitleText("货管单位选择");
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		}
	}

}
