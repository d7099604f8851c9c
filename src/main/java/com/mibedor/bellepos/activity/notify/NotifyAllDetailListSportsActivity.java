/*
 * Hosts a two-tab pager for a notice bill using the sports variants of the fragments: one tab
 * lists by receiving shop, the other by goods. It uses a sports layout and a CustomViewPager, to
 * which the TabPageIndicator is bound for the tab titles. The bill from the "data" intent extra is
 * kept in the public bill field. The back button is handled in click, because the title bar's left
 * listener is this activity.
 */
package com.mibedor.bellepos.activity.notify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.fragement.notify.DetailOrderByGoodsSportsFragment;
import com.mibedor.bellepos.fragement.notify.DetailOrderByShopSportsFragment;
import com.mibedor.bellepos.view.CustomViewPager;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NotifyAllDetailListSportsActivity extends BaseFragmentActivity{

	private String[] TITLE ;
	private TabPageIndicator pageIndicator;
	private NotifyFragmentAdapter adapter;
	private CustomViewPager viewPager;
	
	private List<Fragment> fragments;
	private TitleBarView titleBarView;
	public NotifyBean bill;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist_nosearch_sports);
		bill = (NotifyBean) getIntent().getSerializableExtra("data");
		// finish only marks the activity to close, so the rest of onCreate still builds the title
		// bar and pager when the extra is missing.
		if(bill == null){
			finish();
		}
		initTitleView();
		initView();
	}
	
	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.titleView);
		titleBarView.setCommonTitle(View.VISIBLE,View.VISIBLE,View.GONE);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitleText(getString(R.string.StockUp));
		titleBarView.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void initView() {
		// The titles follow the fragment order added below: first the shop view, then the goods
		// view.
		TITLE = new String[]{getString(R.string.AnReceiver),getString(R.string.AnGoods)};
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		fragments = new ArrayList<Fragment>();
		fragments.add(new DetailOrderByShopSportsFragment());
		fragments.add(new DetailOrderByGoodsSportsFragment());
		adapter = new NotifyFragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		pageIndicator.setViewPager(viewPager);
	}
	
	/**
	 * Serves the fixed fragment list built in initView; getCount returns 0 if the list is null.
	 */
	private class NotifyFragmentAdapter extends FragmentStatePagerAdapter{

		private List<Fragment> fragments;
		
		private NotifyFragmentAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}
		
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments!=null ? fragments.size(): 0;
		}
		
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE; with two titles and two fragments,
			// positions 0 and 1 map straight through.
			return TITLE[position % TITLE.length];
		}
		
	}
	
}
