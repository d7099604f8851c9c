/*
 * Hosts a three-tab pager of receiving screens (waiting, received, online query) and routes
 * title-bar search text, hardware barcode scans, pad QR scans and brand picks to whichever
 * fragment is showing. Every route reads viewPager.getCurrentItem() and fetches the live fragment
 * through adapter.instantiateItem, casting it by position, so the fragment order built in initView
 * must match those casts. The page field mirrors the selected tab so the search-close handler
 * knows whether to restore the right icon. Both scanners are created in onCreate and receive
 * lifecycle calls from the matching activity callbacks, guarded against null.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.fragement.takedelivery.TakeDeliveryAlreadyFragment;
import com.mibedor.bellepos.fragement.takedelivery.TakeDeliveryOnLineFragement;
import com.mibedor.bellepos.fragement.takedelivery.TakeDeliveryWaitFragment;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;
import com.mibedor.bellepos.zxing.core.CaptureActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 收货管理
 */
public class TakeDeliveryListActivity extends BaseFragmentActivity {

	private ViewPager viewPager;
	private TabPageIndicator pageIndicator;
	/**
	 * Tab titles, in the same order as the fragments list; getPageTitle indexes it by position
	 * modulo its length.
	 */
	private String[] TITLE;
	private List<Fragment> fragments;
	private TakeDeliveryFragmentAdapter adapter;
	private SearchTitleBarView titleBarView;
	private LinearLayout selectLayout;
	private TextView broadNameTv;
	private TextView groupTv;
	private BarcodeScanCommon barcodeScanCommon;
	/**
	 * Last tab chosen in onPageSelected; starts at 0 to match the first tab shown.
	 */
	private int page = 0;
	/**
	 * Stays null unless the device is a pad, so each lifecycle method checks it before use.
	 */
	private QrScanUtil qrScanUtil;

	/**
	 * Empty scans are ignored, and only tabs 0 and 1 receive a scan; a scan while the online-query
	 * tab is showing does nothing.
	 */
	private OnScanResultListener resultListener = new OnScanResultListener() {
		@Override
		public void onResult(String barcodeStr) {
			if (!TextUtils.isEmpty(barcodeStr)) {
				// instantiateItem is used instead of the fragments list because
				// FragmentStatePagerAdapter returns the instance it already holds for that
				// position, which is the one on screen.
				int position = viewPager.getCurrentItem();
				// barcode 为接收到的条形码的值
				if (position == 0) {
					((TakeDeliveryWaitFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).resultListener(barcodeStr);
				} else if (position == 1) {
					((TakeDeliveryAlreadyFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).resultListener(barcodeStr);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		initTitleView();
		initView();
		// If the scanner cannot be built, barcodeScanCommon stays null and the lifecycle methods
		// skip it.
		barcodeScan();
		if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
			qrScanUtil = new QrScanUtil(this.getApplicationContext(), qrresultListener);
		}
	}

	/**
	 * 初始化标题栏
	 */
	@Override
	protected void initTitleView() {
		titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
		titleBarView.setTitle(getString(R.string.Takedelivery));
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setLeftOnclickListener(this);
		titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
		titleBarView.setOnEditorActionListener(oneditoractionlistener);
		titleBarView.setsearchTvOnclickListener(searchTvOnclickListener);
		titleBarView.setsearchBtnOnclickListener(searchBtnOnClickListener);
		titleBarView.showRightIv();
		titleBarView.setBtnRight(R.drawable.icon_expand_down);
		titleBarView.setRightIvOnclickListener(setRightIvOnclickListener);
		// Each text change reruns the search in the current tab.
		titleBarView.setTextChangedListener(new CallBackInterface() {

			@Override
			public void onChange() {
				int position = viewPager.getCurrentItem();
				serchInSubClass(position);

			}
		});
		if (BLJavaScriptInterfaceObj.isPad(getApplicationContext())) {
			titleBarView.setQrBtnVisibility(View.VISIBLE);
		}
		// The listener is attached even when the button stays hidden on non-pad devices; the
		// capture screen is opened with flag 2.
		titleBarView.setQrBtnOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TakeDeliveryListActivity.this, CaptureActivity.class);
				intent.putExtra("flag", 2);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化控件
	 */

	@Override
	protected void initView() {
		// Order must match the fragments added below, since getPageTitle pairs them by index.
		TITLE = new String[] { getString(R.string.waitTakeDelivery), getString(R.string.TakeDelivery_Already), getString(R.string.onlineQuery) };

		selectLayout = (LinearLayout) findViewById(R.id.selectLayout);
		broadNameTv = (TextView) findViewById(R.id.brandTv);
		groupTv = (TextView) findViewById(R.id.gruopTv);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		// Positions 0, 1 and 2 are cast to these exact types in the scan, search, brand and
		// page-change handlers.
		fragments = new ArrayList<Fragment>();
		fragments.add(new TakeDeliveryWaitFragment());
		fragments.add(new TakeDeliveryAlreadyFragment());
		fragments.add(new TakeDeliveryOnLineFragement());

		adapter = new TakeDeliveryFragmentAdapter(getSupportFragmentManager(), fragments);

		viewPager.setAdapter(adapter);
		pageIndicator.setOnPageChangeListener(pageChangeListener);
		pageIndicator.setViewPager(viewPager);
		// ViewPager raises any limit below 1 to 1, so the neighbouring tab is still kept alive.
		viewPager.setOffscreenPageLimit(0);
		groupTv.setOnClickListener(this);

	}

	/**
	 * Catches Error rather than Exception; on failure a toast reports that there is no scan
	 * device.
	 */
	private void barcodeScan() {
		try {
			barcodeScanCommon = new BarcodeScanCommon(TakeDeliveryListActivity.this, true, resultListener);
		} catch (Error e) {
			showToast(R.string.no_scan_device);
			e.printStackTrace();
		}
	}

	/**
	 * 品牌选择对话框
	 */
	private void showBrandDialog() {
		// Index 0 is the all-brands entry; the dialog's click handler treats which == 0 as
		// clearing the brand filter.
		List<String> brands = new ArrayList<String>();
		brands.add("全部");
		List<BillDeliveryDtl> billDeliveryDtls = null;
		try {
			QueryBuilder<BillDeliveryWaitList, String> BillDeliveryWaitListQB = BillDeliveryWaitListDao.getInstance(this.getApplicationContext()).getRawDao()
					.queryBuilder();

			// Selects the bill numbers of this shop's bills with status 1 or 2, newest first,
			// keyed by the shopNo preference; the builder is then reused as a subquery.
			BillDeliveryWaitListQB.selectColumns("billNo").orderBy("createTime", false).where()
					.eq("status", 1).or().eq("status", 2).and()
					.eq("shopNo", PreferenceUtils.getPrefString(getBaseContext(), "shopNo", null)).query();

			// Grouping by brandName returns one detail row per brand among those bills, giving
			// each dialog entry once.
			billDeliveryDtls = BillDeliveryDtlDao.getInstance(this).getRawDao().queryBuilder().groupBy("brandName").where()
					.in("billNo", BillDeliveryWaitListQB).query();

		} catch (SQLException e) {
			// On a query failure the list stays null and the dialog offers only the all-brands
			// entry.
			e.printStackTrace();
		}
		if (billDeliveryDtls != null) {
			for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
				String brandName = billDeliveryDtl.getBrandName();
				Log.e("TakeDeliveryListActivity", "brandName=" + brandName);
				brands.add(brandName);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.choice_brand));
		// Items are the brands list, so which indexes it directly; the result always goes to the
		// current fragment cast as the waiting tab.
		builder.setItems(brands.toArray(new String[0]), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Example: with brands [all, A, B], tapping 2 calls searchBrand("B") and labels
				// the button B; tapping 0 searches with "" and shows the total label.
				if (which == 0) {
					((TakeDeliveryWaitFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).searchBrand("");
					groupTv.setText(getString(R.string.total_inventory));
				} else {
					((TakeDeliveryWaitFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).searchBrand(brands.get(which));
					groupTv.setText(brands.get(which));
				}
			}
		});
		builder.create().show();

	}

	/**
	 * 切换fragment，该fragment再去搜索
	 */
	private void serchInSubClass(int position) {
		// Passes the raw, untrimmed search text; positions other than 0 to 2 do nothing.
		if (position == 0) {
			Logger.i(TAG, "serchInSubClass", "" + position);
			((TakeDeliveryWaitFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).search(titleBarView.getSearchText());

		} else if (position == 1) {
			Logger.i(TAG, "serchInSubClass", "" + position);
			((TakeDeliveryAlreadyFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).search(titleBarView.getSearchText());

		} else if (position == 2) {
			Logger.i(TAG, "serchInSubClass", "" + position);
			((TakeDeliveryOnLineFragement) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).search(titleBarView.getSearchText());

		}
	}

	/**
	 * 点击事件
	 */
	@Override
	protected void click(View v) {
		// Both the back image and the title text close the screen.
		switch (v.getId()) {
		case R.id.back_img:
		case R.id.search_title:
			finish();
			break;
		case R.id.gruopTv:
			showBrandDialog();
			break;
		default:
			break;
		}

	}

	View.OnClickListener deleteTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			titleBarView.setSearchText("");

		}
	};
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, final int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(final int position) {
			// Kept so searchTvOnclickListener can tell whether the waiting tab is showing.
			page = position;
			if (position == 0) {
				titleBarView.showRightIv();
				// Each tab's stored searchKey, reached through the fragments' static getInstance,
				// is put back into the title, so every tab keeps its own query.
				titleBarView.setSearchText(TakeDeliveryWaitFragment.getInstance().searchKey);
			} else if (position == 1) {
				// Leaving the waiting tab collapses the filter layout, resets the arrow to down
				// and hides the toggle icon; returning shows the icon but leaves the layout
				// collapsed.
				selectLayout.setVisibility(View.GONE);
				titleBarView.setBtnRight(R.drawable.icon_expand_down);
				titleBarView.hideRightIv();
				titleBarView.setSearchText(TakeDeliveryAlreadyFragment.getInstance().searchKey);
			} else {
				selectLayout.setVisibility(View.GONE);
				titleBarView.setBtnRight(R.drawable.icon_expand_down);
				titleBarView.hideRightIv();
				titleBarView.setSearchText(TakeDeliveryOnLineFragement.getInstance().searchKey);
			}
		}
	};

	private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean flag = false;
			// Only the keyboard search action is handled; for others false is returned so default
			// handling goes on.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before searching so results are not covered.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				int position = viewPager.getCurrentItem();
				serchInSubClass(position);
				flag = true;
			}
			return flag;
		}
	};
	View.OnClickListener searchTvOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closing search restores the filter icon only on the waiting tab, matching
			// onPageSelected, and clears text only when there is some.
			titleBarView.hideSearch();
			if (page == 0) {
				titleBarView.showRightIv();
			}
			if (!titleBarView.getSearchText().isEmpty()) {
				titleBarView.setSearchText("");
			}
		}
	};

	View.OnClickListener searchBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opening search hides the filter icon, which searchTvOnclickListener shows again on
			// tab 0.
			titleBarView.showSearch();
			titleBarView.hideRightIv();
		}
	};

	View.OnClickListener setRightIvOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setRightIv();
		}
	};

	/**
	 * Toggles the filter layout and keeps the arrow in step: up while visible, down while hidden.
	 */
	private void setRightIv() {
		if (selectLayout.getVisibility() == View.VISIBLE) {
			selectLayout.setVisibility(View.GONE);
			titleBarView.setBtnRight(R.drawable.icon_expand_down);
		} else {
			titleBarView.setBtnRight(R.drawable.icon_expand_up);
			selectLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * getItem returns the stored instances, so a page the adapter rebuilds after destroying it
	 * gets the same fragment object again.
	 */
	private class TakeDeliveryFragmentAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> fragments;

		private TakeDeliveryFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// A null list gives zero pages.
			return fragments != null ? fragments.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position % TITLE.length];
		}
	}

	/**
	 * Trimmed, unlike the text serchInSubClass passes to the fragments.
	 */
	public String getSearchText() {
		return titleBarView.getSearchText().trim();
	}

	/**
	 * The scanners resume before super.onResume; either may be null, as the checks allow.
	 */
	@Override
	protected void onResume() {
		if (qrScanUtil != null) {
			qrScanUtil.onResume();
		}
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// The QR helper is stopped here, while the barcode scanner is paused in onPause and
		// released in onDestroy.
		if (qrScanUtil != null) {
			qrScanUtil.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * A QR result is typed into the search box and searched in whichever tab is showing, including
	 * the online-query tab that hardware scans skip.
	 */
	private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {

		@Override
		public void onResult(String barcode) {
			titleBarView.setSearchText(barcode);
			int position = viewPager.getCurrentItem();
			serchInSubClass(position);
		}
	};
}
