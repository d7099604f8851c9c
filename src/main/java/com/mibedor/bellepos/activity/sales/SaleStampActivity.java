/*
 * Hosts two fragments, SaleStampLeftFragment and SaleStampRightFragment, in a ViewPager with a tab
 * indicator titled from TITLE, under a title bar whose search box drives them. A text change, the
 * IME search action or a released Enter key all call serchInSubClass, which passes the search text
 * to the fragment on the current page. When the page changes, the search box is refilled from the
 * selected fragment's searchKey, so each page keeps its own query. viewPager and adapter are
 * assigned in initView, and the search path depends on both.
 */
package com.mibedor.bellepos.activity.sales;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.fragement.sales.SaleStampLeftFragment;
import com.mibedor.bellepos.fragement.sales.SaleStampRightFragment;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SaleStampActivity extends BaseFragmentActivity {

	private ViewPager viewPager;

	private TabPageIndicator pageIndicator;

	private SearchTitleBarView titleBarView;
	private FragmentStatePagerAdapter adapter ;
	/**
	 * The title order matches the fragment order added in initView: index 0 is the online list and
	 * index 1 is the offline list.
	 */
	private final static String[] TITLE = {"本地在线记录","本地离线记录"};

	private List<Fragment> fragments;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_stamplist);
		initTitleView ();
		initView();
	}

	@Override
	protected void initTitleView() {
		titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
		titleBarView.changeBackground(R.drawable.off_line_bg);
		titleBarView.changeSearchBackground(R.drawable.off_title_search_bg);
		titleBarView.setTitle("打印单据");
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		// The back arrow uses the activity as listener, and click finishes on the back_img or
		// search_title id.
		titleBarView.setLeftOnclickListener(this);
		titleBarView.setSearchHint("搜索单号");
		titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
		titleBarView.setsearchTvOnclickListener(searchTvOnclickListener);
		titleBarView.setOnEditorActionListener(oneditoractionlistener);
		titleBarView.setsearchBtnOnclickListener(searchBtnOnClickListener);
		// Every text change starts a search on the current page, so the list filters while the
		// user types.
		titleBarView.setTextChangedListener(new CallBackInterface() {
			@Override
			public void onChange() {
				serchInSubClass();
			}
		});

	}
	/**
	 * 搜索回调
	 */
	private SearchTitleBarView.OnSearchListener searchListener = new SearchTitleBarView.OnSearchListener() {

		@Override
		public void search(String searchText) {
			serchInSubClass();
		}
	};

	/**
	 * 清除搜索文字
	 */
	View.OnClickListener deleteTextClickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			titleBarView.setSearchText("");
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * 自定义view：取消按钮点击事件
	 */
	View.OnClickListener searchTvOnclickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View arg0) {
			// Cancelling hides the search box and also clears the text, but only when some text is
			// present.
			titleBarView.hideSearch();
			if (!titleBarView.getSearchText().isEmpty()) {
				titleBarView.setSearchText("");
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
		}
	};

	/**
	 * 搜索点击监听事件
	 */
	View.OnClickListener searchBtnOnClickListener = new View.OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View arg0) {
			titleBarView.showSearch();
			SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
		}
	};

	/**
	 * 搜索框输入监听事件
	 */
	private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int action, KeyEvent event) {
			boolean handled = false;
			// Handled cases are the IME search action, or a hardware Enter key on release. For IME
			// actions the event may be null, hence the null check. The Enter key-down falls
			// through and returns false.
			if (action == EditorInfo.IME_ACTION_SEARCH
					|| (event != null
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
					.getAction() == KeyEvent.ACTION_UP)) {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The soft keyboard is hidden before searching so the results are not covered.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
				}
				serchInSubClass();
				return true;
			}
			return handled;
		}
	};
	/**
	 * 获取搜索单号
	 */
	public String getSearchText() {
		// The public accessor trims surrounding whitespace, for example "  123 " becomes "123";
		// serchInSubClass itself passes the untrimmed text.
		return titleBarView.getSearchText().trim();
	}
	/**
	 * 搜索
	 */
	private void serchInSubClass() {
		//需要先知道当前在哪一页
		int position = viewPager.getCurrentItem();
		// The casts rely on position 0 holding SaleStampLeftFragment and position 1 holding
		// SaleStampRightFragment, as added in initView. instantiateItem hands back the fragment
		// instance the pager currently shows.
		if(position == 0 ){
			SaleStampLeftFragment left = (SaleStampLeftFragment)adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
			left.search(titleBarView.getSearchText());
		}else if(position == 1){
			SaleStampRightFragment right = (SaleStampRightFragment)adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
			right.search(titleBarView.getSearchText());
		}
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		pageIndicator = (TabPageIndicator)findViewById(R.id.indicator);
		fragments = new ArrayList<Fragment>();
		fragments.add(new SaleStampLeftFragment());
		fragments.add(new SaleStampRightFragment());
		// The adapter is a FragmentStatePagerAdapter built over the two prebuilt fragment
		// instances.
		adapter = new SaleStampFragmentAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(adapter);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setOnPageChangeListener(changeListener);
		//预加载
		viewPager.setOffscreenPageLimit(0);
	}

	/*
	* 单击选择在线/离线,从新赋值搜查关键字
	* */
	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The key is read from each fragment class's static getInstance(), not from the
			// adapter's list, and is copied into the shared search box.
			if(arg0 == 0) {
				// 切换到新的fragment后给当前标题栏的搜索框赋值
				titleBarView.setSearchText(SaleStampLeftFragment.getInstance().searchKey);
			}else if(arg0 == 1){
				titleBarView.setSearchText(SaleStampRightFragment.getInstance().searchKey);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};

	@Override
	protected void click(View v) {
		switch (v.getId()) {
			case R.id.back_img:
			case R.id.search_title:
				finish();
				break;
			default:
				break;
		}
	}

	class SaleStampFragmentAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;

		public SaleStampFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			// getItem hands out the prebuilt instances by index rather than creating new
			// fragments.
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			// A null fragment list yields zero pages instead of a NullPointerException.
			return fragments != null ? fragments.size() : 0;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE; with two pages and two titles, position 1
			// maps to "本地离线记录".
			return TITLE[position % TITLE.length];
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
