/*
 * Builds the goods-management tab: a title bar above a list of menu entries read from the local
 * database, where tapping an entry opens the screen tied to its module code. initData empties the
 * shared list and hands ThreadUtils a query for every MenuModule row whose menuCode equals a fixed
 * parent code. The result comes back through a Handler, which gives the new list to the adapter
 * and refreshes it, so initView must already have created the adapter by then. The click listener
 * reads the tapped row from the adapter's list and chooses a target by comparing module code
 * strings. One code launches an external app through a custom-scheme URI instead of an in-app
 * screen.
 */
package com.mibedor.bellepos.fragement;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseModel;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.asnreceipt.AsnListActivity;
import com.mibedor.bellepos.activity.changesaletype.ChangeSaleTypeMainActivity;
import com.mibedor.bellepos.activity.handover.HandoverOrderListActivity;
import com.mibedor.bellepos.activity.inventory.InventoryOrderListActivity;
import com.mibedor.bellepos.activity.inventory.LocalBarcodeActivity;
import com.mibedor.bellepos.activity.location.LocationManagerActivity;
import com.mibedor.bellepos.activity.location.LocationQueryActivity;
import com.mibedor.bellepos.activity.location.LocationTabActivity;
import com.mibedor.bellepos.activity.maintain.RfidMaintainActivity;
import com.mibedor.bellepos.activity.notify.NotifyOrderListActivity;
import com.mibedor.bellepos.activity.onlineinventoryset.OnlineInventoryMainActivity;
import com.mibedor.bellepos.activity.outfactory.OutFactoryMainActivity;
import com.mibedor.bellepos.activity.outtreasury.OutTreasuryListActivity;
import com.mibedor.bellepos.activity.returngoods.ReturnGoodsListActivity;
import com.mibedor.bellepos.activity.rfid.RFIDSearchGoodActivity;
import com.mibedor.bellepos.activity.supplygoods.SupplyGoodsListActivity;
import com.mibedor.bellepos.activity.takedelivery.TakeDeliveryListActivity;
import com.mibedor.bellepos.activity.transfer.TransferListActivity;
import com.mibedor.bellepos.adapter.RetailListAdapter;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 货品管理
 */
public class MainInventoryFragment extends BaseViewPageFragment {

	private  static final String TAG = MainInventoryFragment.class.getSimpleName();

	private TitleBarView titleBarView;
	private RetailListAdapter adapter;
	private ListView listView;
	private Dao moduleDao;
	/**
	 * The adapter is first given this instance; initData later replaces the reference, so the
	 * adapter only sees the new rows after setList in the posted runnable.
	 */
	private List<BaseModel> list = new ArrayList<BaseModel>();

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that builds the
	 * fragment, and posted list updates run there rather than on the query thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void initView() {
		//1.1 绑定控件
		titleBarView = (TitleBarView) baseView.findViewById(R.id.title_bar);
		titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE);
		titleBarView.setTitleText(R.string.main_inventory);
		//1.1 初始化列表
		listView = (ListView) baseView.findViewById(R.id.listView);
		// A transparent divider 10 pixels high leaves an empty gap between rows.
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		listView.setDividerHeight(10);
		listView.setVerticalScrollBarEnabled(false);
		adapter = new RetailListAdapter(getActivity());
		adapter.setList(list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(onItemClickListener);

	}

	@Override
	protected void click(View v) {

	}


	@Override
	protected View setBaseView() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_inventory, null);
	}

	@Override
	protected void initData() {

		// Empties whatever list the adapter currently holds before the query swaps in a new one.
		list.clear();
		Logger.e(TAG, "货品管理加载数据");
		moduleDao = DbManager.getInstance(getActivity()).getDao(MenuModule.class);
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// Assigns a new list rather than filling the old one, so the adapter keeps its
					// old reference until setList runs.
					list = moduleDao.queryForEq("menuCode", "55020000");
					handler.post(new Runnable() {

						@Override
						public void run() {
							//更新列表
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (SQLException e) {
					// On failure nothing is posted, so the adapter keeps the list that clear
					// emptied, and it is not told to refresh.
					e.printStackTrace();
				}
			}
		};
		ThreadUtils.getInstance().excute(runnable);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast holds because the list only comes from the MenuModule DAO; position indexes
			// the adapter's list, not the field.
			MenuModule menuModule = (MenuModule) adapter.getList().get(position);
			// Calling equals on the literal means a null module code matches no branch instead of
			// throwing.
			if ("55020001".equals(menuModule.getModuleCode())) {
				gotoExistActivity(TakeDeliveryListActivity.class);
			} else if ("55020006".equals(menuModule.getModuleCode())) {
				gotoExistActivity(InventoryOrderListActivity.class);
			} else if ("55020004".equals(menuModule.getModuleCode())) {
				gotoExistActivity(NotifyOrderListActivity.class);
			} else if ("55020002".equals(menuModule.getModuleCode())) {
				gotoExistActivity(TransferListActivity.class);
			} else if ("55020003".equals(menuModule.getModuleCode())) {
				gotoExistActivity(ReturnGoodsListActivity.class);
			} else if ("55020005".equals(menuModule.getModuleCode())) {
				gotoExistActivity(HandoverOrderListActivity.class);
			} else if ("55020007".equals(menuModule.getModuleCode())) {
				gotoExistActivity(LocalBarcodeActivity.class);
			} else if ("55020008".equals(menuModule.getModuleCode())) {
				// Opens the same screen as code 55020003.
				gotoExistActivity(ReturnGoodsListActivity.class);
			} else if ("55020009".equals(menuModule.getModuleCode())) {
				//TMS第三方应用跳转
				gotoTms();
			} else if ("55020010".equals(menuModule.getModuleCode())) {
				// ASN收货
				gotoExistActivity(AsnListActivity.class);
			}else if("55020011".equals(menuModule.getModuleCode())){
				gotoExistActivity(LocationQueryActivity.class);
			}else if("55020012".equals(menuModule.getModuleCode())){
				gotoExistActivity(LocationTabActivity.class);
			}else if("55020013".equals(menuModule.getModuleCode())){
				gotoExistActivity(SupplyGoodsListActivity.class);
			}else if("55020014".equals(menuModule.getModuleCode())){ //出库
				gotoExistActivity(OutTreasuryListActivity.class);
			}else if("55020015".equals(menuModule.getModuleCode())){
				gotoExistActivity(ChangeSaleTypeMainActivity.class);
			}else if("55020016".equals(menuModule.getModuleCode())){ //线上盘点
				gotoExistActivity(OnlineInventoryMainActivity.class);
			}else if("55020017".equals(menuModule.getModuleCode())){ //RFID商品维护
				// Both shop flags must be on; if either is off, a toast is shown and nothing
				// opens.
				if(ShopUtil.IsOpenRfid(context)&&ShopUtil.IsOpenRfidRecord(context)) {
					gotoExistActivity(RfidMaintainActivity.class);
				}else{
					showToast("请确认店铺参数是否开启了rfid作业");
				}
			}else if("55020018".equals(menuModule.getModuleCode())){ //RFID查货
				if(ShopUtil.IsOpenRfid(context)&&ShopUtil.IsOpenRfidRecord(context)) {
					gotoExistActivity(RFIDSearchGoodActivity.class);
				}else{
					showToast("请确认店铺参数是否开启了rfid作业");
				}
			}else if("55020019".equals(menuModule.getModuleCode())){//仓内定位
				gotoExistActivity(LocationManagerActivity.class);
			}else if("55020020".equals(menuModule.getModuleCode())){//工厂扫码出库（统配入库）
				gotoExistActivity(OutFactoryMainActivity.class);
			}
		
			// Runs after every tap, including codes that no branch matches, so each click is
			// reported to the analytics tracker.
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);

		}
	};

	/**
	 * Joins three saved values with '&' into the path of a custom-scheme URI and fires ACTION_VIEW
	 * for it; a missing value becomes an empty string, so shopNo "S1", an empty name and number
	 * "7" give a path ending in "S1&&7".
	 */
	private void gotoTms() {
		try {
			String shopNo = PreferenceUtils.getPrefString(getActivity(), "shopNo", "");
			String assistant_name = PreferenceUtils.getPrefString(getActivity(), "assistant_name", "");
			String assistant_no = PreferenceUtils.getPrefString(getActivity(), "assistant_no", "");
			String params = shopNo + "&" + assistant_name + "&" + assistant_no;
			String strScheme = "tms_uri://tms.example:9090/" + params;
			Uri uri = Uri.parse(strScheme);
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setDataAndType(uri, "text/plain");
			// The external app is started in its own task rather than on this fragment's stack.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// When no installed app handles the URI, this throws ActivityNotFoundException, which
			// the catch turns into the install hint toast.
			startActivity(it);
		} catch (Exception e) {
			ToastUtil.toasts(context, "跳转失败，请确定是否安装了TMS应用");
			e.printStackTrace();
		}
	}
}
