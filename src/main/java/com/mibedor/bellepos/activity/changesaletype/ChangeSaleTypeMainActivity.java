/*
 * Shows an adjustment screen (title set to "可售不可售调整") as a three-tab pager, with each tab backed
 * by its own fragment. onCreate inflates the layout, then sets up the title bar, and only then
 * builds the pager, because both steps look up views in that layout. The tab titles in TITLE and
 * the fragment list are filled in the same order, so each title lines up with the fragment at the
 * same index.
 */
package com.mibedor.bellepos.activity.changesaletype;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.fragement.changesaletype.ChangeSaleTypeAlreadyFragement;
import com.mibedor.bellepos.fragement.changesaletype.ChangeSaleTypeOnLineFragement;
import com.mibedor.bellepos.fragement.changesaletype.ChangeSaleTypeWaitFragement;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ChangeSaleTypeMainActivity extends BaseFragmentActivity {

	private static final String TAG = "TransferListActivity";

	/**
	 * Tab strip that is bound to viewPager in initView and draws the titles returned by the
	 * adapter's getPageTitle.
	 */
	private TabPageIndicator pageIndicator;
	private List<Fragment> fragments;
	private TransferFragmentAdapter adapter;
	private ViewPager viewPager;
	/**
	 * Tab captions, indexed in the same order as the fragments list. Filled in initView before the
	 * adapter can ask for a title.
	 */
	private String[] TITLE;
	private SearchTitleBarView titleBarView;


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
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitle("可售不可售调整");
		titleBarView.setLeftOnclickListener(this);
		// Only the back control and the title stay in use. The search box and the search button
		// are hidden.
		titleBarView.hideSearch();
		titleBarView.hideSearchBtn();
	}

    @Override
	protected void initView() {
		TITLE = new String[]{getString(R.string.not_finished),getString(R.string.confirmed),getString(R.string.onlineQuery)};
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		fragments = new ArrayList<>();
		fragments.add(new ChangeSaleTypeWaitFragement());
		fragments.add(new ChangeSaleTypeAlreadyFragement());
		// The order of these adds must match TITLE: not_finished goes with Wait, confirmed with
		// Already, and onlineQuery with OnLine.
		fragments.add(new ChangeSaleTypeOnLineFragement());
		adapter = new TransferFragmentAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(adapter);
		pageIndicator.setOnPageChangeListener(pageChangeListener);
		pageIndicator.setViewPager(viewPager);
		// ViewPager raises limits below 1 to its default of 1, so the pages next to the visible
		// one are still created and kept.
		viewPager.setOffscreenPageLimit(0);

	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.search_title:
				finish();
				break;
			default:
		}
	}

	/**
	 * Serves the fixed fragment list to the pager. FragmentStatePagerAdapter may destroy
	 * off-screen fragments and save only their state.
	 */
	private class TransferFragmentAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;

		private TransferFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// A null list yields zero pages instead of a NullPointerException.
			return fragments != null ? fragments.size() : 0;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// With three titles and three fragments the modulo leaves the index unchanged; for
			// example, position 2 gives 2 % 3 = 2. It would only wrap if there were more pages
			// than titles.
			return TITLE[position % TITLE.length];
		}

	}

	/**
	 * Registered on the tab indicator. All three callbacks are empty, so page changes have no
	 * extra effect here.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

}
