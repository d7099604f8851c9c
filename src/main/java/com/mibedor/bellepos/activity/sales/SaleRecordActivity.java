/*
 * Lists offline sale records in two swipeable tabs, each a fragment served by a
 * FragmentStatePagerAdapter, under a title bar with a search box for order numbers. Text changes
 * and the search or Enter key both call serchInSubClass, which finds the fragment on the current
 * page and hands it the search text. Switching tabs copies that tab's stored searchKey back into
 * the box, so each tab keeps its own key. initView must run before any search, since
 * serchInSubClass reads the pager and adapter it builds.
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

import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.fragement.sales.SaleRecordLeftFragment;
import com.mibedor.bellepos.fragement.sales.SaleRecordRightFragment;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SaleRecordActivity extends BaseFragmentActivity {

	/**
	 * Tab labels by page index. Index 0, the unfinished label, belongs to SaleRecordLeftFragment,
	 * and index 1, the all label, belongs to SaleRecordRightFragment.
	 */
	private static final String[] TITLE = new String[] { "未完成", "全部" };
	private List<Fragment> fragments;
	private FragmentStatePagerAdapter adapter;
	private ViewPager viewPager;
	private TabPageIndicator pageIndicator;
	private SearchTitleBarView titleBarView;
	private SearchTitleBarView.OnSearchListener searchListener = new SearchTitleBarView.OnSearchListener() {
		@Override
		public void search(String searchKey) {
			// 搜索输入完成触发子页面刷新数据
			serchInSubClass();
		}
	};

	/**
	 * Empties the search box when its delete button is tapped.
	 */
	View.OnClickListener deleteTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			titleBarView.setSearchText("");
		}
	};

	/**
	 * Closing the search bar also clears any typed key, but only when there is text to clear.
	 */
	View.OnClickListener searchTvOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			titleBarView.hideSearch();

			if (!titleBarView.getSearchText().isEmpty()) {
				titleBarView.setSearchText("");
			}
		}
	};

	View.OnClickListener searchBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			titleBarView.showSearch();
		}
	};

	private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 搜索键或回车键触发搜索
			boolean handled = false;
			// Reacts to the keyboard's search action or to the release of Enter. The event can be
			// null for keyboard actions, hence the null check before reading key codes. Matching
			// only ACTION_UP makes one Enter press search once, not on both down and up.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The soft keyboard is hidden only while the input method is active, and the
				// search runs either way.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				serchInSubClass();

				// Returning true consumes the action; for anything else, false leaves the default
				// handling in place.
				handled = true;
			}
			return handled;
		}
	};

	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Restores the search box from the selected tab's stored key, read through each
			// fragment class's getInstance.
			if (position == 0) {
				titleBarView.setSearchText(SaleRecordLeftFragment.getInstance().searchKey);
			} else if (position == 1) {
				titleBarView.setSearchText(SaleRecordRightFragment.getInstance().searchKey);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		initTitleView();
		initView();
	}

	@Override
	protected void initTitleView() {
		titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
		titleBarView.changeBackground(R.drawable.off_line_bg);
		titleBarView.changeSearchBackground(R.drawable.off_title_search_bg);
		titleBarView.setTitle("离线记录");
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		// This activity is the left button's listener.
		titleBarView.setLeftOnclickListener(this);
		titleBarView.setSearchHint("搜索单号");
		titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
		titleBarView.setsearchTvOnclickListener(searchTvOnclickListener);
		titleBarView.setOnEditorActionListener(oneditoractionlistener);
		titleBarView.setsearchBtnOnclickListener(searchBtnOnClickListener);
		// Every text change reruns the current tab's search.
		titleBarView.setTextChangedListener(new CallBackInterface() {
			@Override public void onChange() {
				serchInSubClass();
			}
		});
	}

	/**
	 * Public trimmed accessor for the search text. The searches started in this class pass the
	 * untrimmed text instead.
	 */
	public String getSearchText() {
		return titleBarView.getSearchText().trim();
	}

	/**
	 * Only positions 0 and 1 are handled, matching the two fragments added in initView.
	 * instantiateItem returns the fragment the adapter holds for that page, creating it through
	 * getItem if needed, and the cast must match the list order. On the second tab, for example,
	 * position is 1, so SaleRecordRightFragment.search gets the box text.
	 */
	private void serchInSubClass() {
		int position = viewPager.getCurrentItem();
		if (position == 0) {
			((SaleRecordLeftFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).search(titleBarView.getSearchText());
		} else if (position == 1) {
			((SaleRecordRightFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).search(titleBarView.getSearchText());
		}
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		fragments = new ArrayList<Fragment>();
		fragments.add(new SaleRecordLeftFragment());
		fragments.add(new SaleRecordRightFragment());
		// The list order fixes which tab is which. TITLE, serchInSubClass and onPageSelected all
		// assume the left fragment comes first and the right one second.
		adapter = new SaleRecordFragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		pageIndicator.setViewPager(viewPager);
		// Page changes are observed through the indicator, which is bound to the pager on the line
		// above.
		pageIndicator.setOnPageChangeListener(changeListener);
		viewPager.setOffscreenPageLimit(0);
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
		// Both the back image and the title close the screen.
		case R.id.back_img:
		case R.id.search_title:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Serves the two prebuilt fragments by position, keeping the same instances that were built in
	 * initView.
	 */
	class SaleRecordFragmentAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;

		public SaleRecordFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// A null list gives no pages.
			return (fragments != null ? fragments.size() : 0);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE. With two pages, position 0 gets the first
			// label and position 1 the second.
			return TITLE[position % TITLE.length];
		}
	}
}
