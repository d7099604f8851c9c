/*
 * Shows a list of consignee (receiving) points and returns the one the user taps to the calling
 * screen as result code 20. initDate loads the starting list from the local database on a
 * background Task, and serch runs a text search on another Task, using the shop number, company
 * number and transfer scope read from preferences. Both tasks fill the same beans list, which the
 * adapter also holds and refreshes through updateListView. onCreate must run initView before
 * initDate, because commonProDialog is created in initView and shown when the load task starts.
 */
package com.mibedor.bellepos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.ConsigneeCodeAdapter;
import com.mibedor.bellepos.bean.ConsigneeCodeBean;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.maindata.Store;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货点列表
 *
 */
public class ConsigneeCodeActivity extends BaseActivity{
	
	private static final String TAG ="ConsigneeCodeActivity";
    private SearchTitleBarView searchTv;
    private ListView codeLv;
    private ConsigneeCodeAdapter adapter;
	private ConsigneeCodeBean bean;
    /**
     * Shared with the adapter and read by the item click listener by position, so it must stay in
     * the order the adapter shows; setStoreList and the search result handler clear and refill it
     * rather than replacing it.
     */
    private List<ConsigneeCodeBean> beans = new ArrayList<ConsigneeCodeBean>();
    private List<ShopBrand> shopBrands;
    /**
     * Counts searches: each serch call takes the next value, and a result is applied only if its
     * number is still the latest.
     */
    private int serchSeq = 0;
	private List<Store> stores;
	private String serch;
    private CommonProDialog commonProDialog;
    private String shopNo;
    private String companyNo;
	private Dao<Shop, Integer> shopDao;
	private Dao<ShopBrand, Integer> shopBrandDao;
	private Dao<Store, Integer> storeDao;
	/**
	 * Overwritten in initDate from the TRANSFER_SCOPE_NEW preference, which defaults to 1. A value
	 * of 2 makes the shop-to-shop search also match order units; any other value matches brand
	 * only.
	 */
	private int mSearchShop2ShopType = 2;
	/**
	 * When false, stores whose storageType is "4" are left out of the store list.
	 */
	private boolean isReturnGoods = false;
	/*输入内容变化后进行搜索*/
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(s.toString())) {
				serch(s.toString());
			} else {
				serch("");
			}
		}
	};

    /**
     * The calling screen passes isReturnGoods and billType extras; billType is read again from the
     * intent each time it is needed.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consigneecode);
		isReturnGoods = getIntent().getBooleanExtra("isReturnGoods", false);
        initTitleView();
        initView();
        initDate();
    }

    /* (非 Javadoc)
     * 函数名称:initTitleView
     * 功能描述:  初始化标题
    */
    @Override
    protected void initTitleView() {
    	searchTv = (SearchTitleBarView) findViewById(R.id.title);
    	searchTv.setSearchHint(getString(R.string.please_input_shopCode));
		searchTv.setBtnRight(R.drawable.title_serch_bg);
		searchTv.setLeftBack(R.drawable.goodsinto_backbtn_bg);
    	searchTv.setTitle("");
    	//right
		searchTv.setRightIvOnclickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {//搜索
				// The dialog shown here is dismissed in the finish callback of the search task.
				serch = searchTv.getSearchText();
				commonProDialog.show();
				serch(serch);
				Logger.i(TAG, "serch",serch);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
    	//left
    	searchTv.setLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {//返回
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
    	searchTv.setDeleteBtnOnclickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				searchTv.setSearchText("");
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		/*软键盘搜索键的监听 */
		searchTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					serch = searchTv.getSearchText();
					commonProDialog.show();
					serch(serch);
					Logger.i(TAG, "serch",serch);
					flag = true;
				}
				// Returning true only for the search action consumes that key, so other editor
				// actions keep their default handling.
				return flag;
			}
		});
		/*搜索按钮取消按钮的监听*/
		searchTv.setsearchTvOnclickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				// Hides the search box and clears any text, which leaves the current list as it
				// is.
				searchTv.hideSearch();
				String s = searchTv.getSearchText();
				if (!TextUtils.isEmpty(s)) {
					searchTv.setSearchText("");
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		searchTv.setsearchBtnOnclickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view) {
				searchTv.showSearch();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
    }

    @Override
    protected void initView() {
    	codeLv = (ListView) findViewById(R.id.code_listview);
   	    // The adapter gets the same list object as beans, so clearing or adding to beans changes
   	    // what the adapter shows once updateListView runs.
   	    adapter = new ConsigneeCodeAdapter(getApplicationContext(), beans);
   	    codeLv.setAdapter(adapter);
		commonProDialog=new CommonProDialog(this);
   	    codeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// ConsigneeCodeBean is cast to Serializable for the extra; the caller reads it
				// back under the key consigneeCodeBean.
				data.putExtra("consigneeCodeBean", (Serializable) beans.get(position));
				setResult(20, data);
				finish();
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			}
		});
    }


    /**
     * Runs once from onCreate and sets the DAOs, shopNo and companyNo that serch also depends on.
     */
    private void initDate() {
		int billType=getIntent().getExtras().getInt("billType");
		shopDao = DbManager.getInstance(getApplicationContext()).getDao(Shop.class);
		storeDao = DbManager.getInstance(getApplicationContext()).getDao(Store.class);
    	shopBrandDao = DbManager.getInstance(getApplicationContext()).getDao(ShopBrand.class);
		shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", null);
		companyNo = PreferenceUtils.getPrefString(getApplicationContext(), "companyNo", null);
		mSearchShop2ShopType = PreferenceUtils.getPrefInt(getApplicationContext(), "TRANSFER_SCOPE_NEW", 1);
    	// For billType 1317 no list is loaded up front; shops appear only after the user runs a
    	// search.
    	if(billType != 1317){
		ThreadUtils.getInstance().execuse(new Task(this) {

			@Override
			public void onstart() {
				commonProDialog.show();
			}

			@Override
			public void doInBackground() {
				try {
					if (billType == 1317) {
						List<ShopBrand> shopBrandList;
						int searchType = mSearchShop2ShopType;
						//先把该店下所有品牌取出，再根据调拨范围找出可调拨的店。
						shopBrandList = shopBrandDao.queryBuilder().where().eq("shopNo", shopNo).query();
						shopBrands = new ArrayList<>();
						//同公司范围下，同品牌即可调拨/收货；否则需同品牌同订货单位
						for(ShopBrand shopBrand : shopBrandList) {
							if(searchType == 1) {
								Where where = shopBrandDao.queryBuilder().where().eq("brandNo", shopBrand.getBrandNo()).and();
								shopBrand.getShop();
								shopBrands.addAll(where.eq("companyNo", companyNo)
										.ne("shopNo", shopNo).query());
							} else {
								shopBrands.addAll(shopBrandDao.queryBuilder().where().eq("brandNo", shopBrand.getBrandNo()).and()
										.eq("orderUnitNo", shopBrand.getOrderUnitNo())
										.and().ne("shopNo", shopNo).query());
							}
						}
					}else if(billType==1319){
						// Returning here sends no transfer, so doInUI does not run and the list
						// stays empty apart from the toast.
						if (TextUtils.isEmpty(shopNo)) {
							showToast(getString(R.string.data_erry_shop_null));
							return;
						}else {
							setStoreList(shopNo);
							// Stops here so that the error already sent with type 101 is not
							// followed by a success transfer with type 100.
							if (storeQueryFailed) {
								return;
							}
						}
					}
					transfer("db", 100);
				} catch (SQLException e) {
					transfer(e.getMessage(), 101);
					e.printStackTrace();
				}
				
			}

			@Override
			public void doInUI(Object t, Integer type) {
				// Type 100 is the success signal sent from doInBackground, and type 101 carries an
				// error message.
				if (type == 100) {
					if (billType == 1317) {
						//可以收货的店铺
						if (!ListUtils.isEmpty(shopBrands)) {
							for (ShopBrand shopBrand : shopBrands) {
								if (!shopBrand.getShop().getCode().equals(shopNo)) { //shopNo相等说明该店自身不能收自己的货
									bean = new ConsigneeCodeBean();
									bean.setConsigneeCode(shopBrand.getShop().getCode());
									bean.setStoreAddress(shopBrand.getShop().getFullName());
									bean.setStoreNo(shopBrand.getShop().getStoreNo());
									bean.setStoreName(shopBrand.getShop().getStoreName());
									beans.add(bean);
								}
							}
						} else {
							showToast(getString(R.string.querDataNull));
						}
					}else if(billType==1319) {
						// For 1319 the beans were already filled in the background by
						// setStoreList, so this only reports an empty result.
						if (ListUtils.isEmpty(beans)) {
							showToast(getString(R.string.querDataNull));
						}
					}
					adapter.updateListView(beans);
				} else if (type == 101) {
					ToastUtil.toasts(getApplicationContext(), t.toString());
				}
			}
			// Set by setStoreList when its query throws, and checked by doInBackground right after
			// the call.
			private boolean storeQueryFailed;
			// Runs on the background thread. It rebuilds beans from a raw SQL join, and on any
			// exception it sends the error as type 101 and sets storeQueryFailed.
			public void setStoreList(String shopNo) {
				List<String> storeNoList = new ArrayList<String>();
				if (shopNo != null) {
					if (beans != null) {
						beans.clear();
					} else {
						beans = new ArrayList<>();
					}
					try {
						// Result columns by index: 0 brandNo, 1 orderUnitNo, 2 storeNo, 3
						// fullName, 4 storageType; the loop below reads them by these positions.
						String sql1 = "SELECT o.brandNo,o.orderUnitNo,s.storeNo,s.fullName,s.storageType FROM ";
						String sql2 = "(main_store_brand_order o LEFT JOIN main_store s ON o.storeNo=s.storeNo) " +
								"LEFT JOIN main_shop_brand b ON o.brandNo=b.brandNo AND o.orderUnitNo=b.orderUnitNo ";
						// Stores are linked to the shop through matching brandNo and orderUnitNo,
						// and grouping by storeNo keeps one row per store even when several brand
						// pairs match it.
						String sql3 = "WHERE b.shopNo=? GROUP BY s.storeNo;";

						GenericRawResults<String[]> rawResults = storeDao.queryRaw(sql1 + sql2 + sql3, shopNo);
						for (String[] resultArray : rawResults) {
							if (resultArray != null) {
								// For example, with isReturnGoods false, a row whose storageType
								// is "4" is skipped; with it true, the same row is added to the
								// list.
								if (!isReturnGoods && resultArray[4] != null && resultArray[4].equals("4")) {
									continue;
								}
								ConsigneeCodeBean bean = new ConsigneeCodeBean();
								// The store number becomes the consignee code and the store's full
								// name fills the address field.
								bean.setConsigneeCode(resultArray[2]);
								bean.setStoreAddress(resultArray[3]);
								beans.add(bean);
							}
						}
					} catch (Exception e) {
						storeQueryFailed = true;
						transfer(e.toString(), 101);
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onErray(Object t, Integer type) {
				showToast(t.toString());
			}
			@Override
			public void finish() {
				commonProDialog.dismiss();
			}
		});
		}
	}


    @Override
    protected void click(View view) {
    	switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
    }
    /**
     * Only billType 1317 queries the database; for other types the task still reports success, and
     * the result handler shows the current beans again.
     */
    private void serch(final String serch){
		Logger.i(TAG, "serch = " + serch);
		final int billType=getIntent().getExtras().getInt("billType");
		Logger.i(TAG, "billType", "" + billType);
		// For example, typing "a" and then "ab" starts searches 1 and 2; if search 1 finishes
		// last, its seq 1 no longer equals serchSeq 2 and its result is dropped.
		final int seq = ++serchSeq;
		//模糊查询
		ThreadUtils.getInstance().execuse(new Task(this) {
			private List<ShopBrand> found;
			
			@Override
			public void onstart() {
			}

			@Override
			public void doInBackground() {
				try {
					if (billType == 1317) {//店对店的收货点
						//多表联合查询
						QueryBuilder<ShopBrand, Integer> shopBrandQueryBuilder = shopBrandDao.queryBuilder();
						QueryBuilder<ShopBrand, Integer> shopBrandQueryBuilder2 = shopBrandDao.queryBuilder();
						QueryBuilder<Shop, Integer> shopQueryBuilder = shopDao.queryBuilder();

						// Subquery for the brand numbers sold by the current shop.
						shopBrandQueryBuilder2.selectColumns("brandNo").where().eq("shopNo", shopNo);
						// Subquery for the shops whose number or full name contains the text; an
						// empty text gives "%%", which matches every shop.
						shopQueryBuilder.selectColumns("shopNo").where().like("shopNo", "%" + serch + "%").or().
								like("fullName", "%" + serch + "%");
						// Scope 2 also requires the shop's order unit to be one of the current
						// shop's order units.
						if(mSearchShop2ShopType == 2) {
							QueryBuilder<ShopBrand, Integer> shopBrandQueryBuilder3 = shopBrandDao.queryBuilder();
							shopBrandQueryBuilder3.selectColumns("orderUnitNo").where().eq("shopNo", shopNo);

							// The brandNo and orderUnitNo checks are separate IN conditions, so a
							// row matches when each value is in its own set, even if that brand
							// and order unit never appear together in one of the current shop's
							// rows.
							shopBrandQueryBuilder.where().in("shopNo", shopQueryBuilder).and().in("brandNo", shopBrandQueryBuilder2)
									.and().in("orderUnitNo", shopBrandQueryBuilder3);
						} else {
							shopBrandQueryBuilder.where().in("shopNo", shopQueryBuilder).and().in("brandNo", shopBrandQueryBuilder2);
						}
						// Grouping by shopNo returns one ShopBrand row per matching shop.
						found = shopBrandQueryBuilder.groupBy("shopNo").query();

						Logger.i(TAG, "---------多表联合查询---------");
						Logger.i(TAG, "shopBrands", found.toString());
					}
					// Sent for every bill type, so the result handler also runs for 1319, which
					// performs no query here.
					transfer("db", 100);
				} catch (SQLException e) {
					transfer(e.getMessage(), 101);
					e.printStackTrace();
				}
				
			}

			@Override
			public void doInUI(Object t, Integer type) {
				if (type == 100) {
					// Only the latest search is shown; an older one that finishes later is dropped.
					if (seq != serchSeq) {
						return;
					}
					if (billType == 1317) {//店对店的收货点
						//可以收货的店铺
						shopBrands = found;
						// The earlier list is cleared before refilling, so an empty search result
						// leaves an empty list and the empty-data toast.
						beans.clear();
						if (!ListUtils.isEmpty(shopBrands)) {
							for (ShopBrand shopBrand : shopBrands) {
								// Besides excluding the current shop, this keeps only shops whose
								// companyNo equals the current company, whatever the transfer
								// scope.
								if (!shopBrand.getShop().getCode().equals(shopNo)
										&& shopBrand.getShop().getCompanyNo().equals(companyNo)) { //shopNo相等说明该店自身不能收自己的货
									bean = new ConsigneeCodeBean();
									bean.setConsigneeCode(shopBrand.getShop().getCode());
									bean.setStoreAddress(shopBrand.getShop().getFullName());
									bean.setStoreNo(shopBrand.getShop().getStoreNo());
									bean.setStoreName(shopBrand.getShop().getStoreName());
									beans.add(bean);
								}
							}
						}else {
							showToast(getString(R.string.querDataNull));
						}
						
					}else if(billType==1319) {
						// The search text does not change the 1319 store list; it is refreshed as
						// initDate left it.
						if (ListUtils.isEmpty(beans)) {
							showToast(getString(R.string.querDataNull));
						}
					}
				adapter.updateListView(beans);
				}else if (type == 101) {
					showToast(t.toString());
				}
			}

			@Override
			public void onErray(Object t, Integer type) {
				showToast(t.toString());
			}

			@Override
			public void finish() {
				// Closes the dialog shown by the search button or keyboard action; for a search
				// started another way the dialog may already be hidden.
				commonProDialog.dismiss();
			}
		});
    }
}
