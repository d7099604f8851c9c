/*
 * Hosts the three supply tabs for bills, waiting goods and supplied goods in a ViewPager with a
 * TabPageIndicator and a search title bar. Text changes and the keyboard search action go through
 * serchInSubClass. It sends the current search text to the fragment found by getInstance() on the
 * current tab. Only the first two tabs can search; the third hides the search box. On a page
 * switch the box is refilled with that tab's last searchKey.
 */
package com.mibedor.bellepos.activity.supplygoods;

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
import com.mibedor.bellepos.fragement.supplygoods.SupplyGoodsCreateFragment;
import com.mibedor.bellepos.fragement.supplygoods.SupplyGoodsOnlineFragment;
import com.mibedor.bellepos.fragement.supplygoods.SupplyGoodsWaitFragment;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 补货功能列表Activity
 */
public class SupplyGoodsListActivity extends BaseFragmentActivity{
	private static final String TAG = SupplyGoodsListActivity.class.getSimpleName();
	private SearchTitleBarView titleBarView; 
	private MyFragmentAdapter adapter;  //适配器
	/**
	 * Static and filled in initView; getPageTitle reads it, so it must be set before the adapter
	 * is attached.
	 */
	private static String[] TITLE; //标签栏名称
	private ViewPager viewPager;
	private TabPageIndicator pageIndicator;
	private List<Fragment> fragments; //装载fragment的列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_goods_list);
		initTitleView();
		initView();
	}
	@Override
	protected void initTitleView() {
		titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitle(getString(R.string.SupplyGoods));
		titleBarView.setLeftOnclickListener(this);
		titleBarView.hideRightIv();
		// The keyboard search action and the delete button are wired here; the text-change
		// callback below also searches.
		titleBarView.setOnEditorActionListener(oneditoractionlistener);
		titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
		titleBarView.setSearchHint(getString(R.string.searchBillNo));
		// Every change to the search text runs a search on the tab currently shown.
		titleBarView.setTextChangedListener(new CallBackInterface() {
			@Override
			public void onChange() {
				int currentItem = viewPager.getCurrentItem();
				serchInSubClass(currentItem, true);
			}
		});
	}

	@Override
	protected void initView() {
		// The title order must match the order the fragments are added below.
		TITLE = new String[]{
				getString(R.string.bill), 
				getString(R.string.WaitSupplyGoods), 
				getString(R.string.SupplyGoodsAlready)};
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		
		fragments = new ArrayList<Fragment>();
		fragments.add(new SupplyGoodsCreateFragment());
		fragments.add(new SupplyGoodsWaitFragment());
		fragments.add(new SupplyGoodsOnlineFragment());
		adapter = new MyFragmentAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(adapter);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setOnPageChangeListener(pageChangeListener);
		// ViewPager raises any limit below 1 to 1, so neighbouring tabs are still kept alive.
		viewPager.setOffscreenPageLimit(0);
	}
	@Override
	protected void click(View v) {
		switch(v.getId()){
		// Only back_img is handled, which closes the activity.
		case R.id.back_img:
			finish();
			break;
        }
	}
	/**
	 * 界面切换时，根据情况显示或隐藏搜索框
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				// Restores the key last searched on this tab so the box matches the list it shows.
				titleBarView.setSearchText(SupplyGoodsCreateFragment.getInstance().searchKey);
				titleBarView.showSearch();
				titleBarView.showTitleView();
				titleBarView.hideSearchTv();
			} else if(position == 1) {
				titleBarView.setSearchText(SupplyGoodsWaitFragment.getInstance().searchKey);
				titleBarView.showSearch();
				titleBarView.showTitleView();
				titleBarView.hideSearchTv();
			}else{
				titleBarView.hideSearch();
				titleBarView.hideSearchBtn();
				titleBarView.hideRightIv();
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {	
		}
	};
	
	
	private SearchTitleBarView.OnSearchListener searchListener = new SearchTitleBarView.OnSearchListener() {
		@Override
		public void search(String msg) {
			int currentItem = viewPager.getCurrentItem();
			serchInSubClass(currentItem, true);
		}
	};
	
	//软键盘的 search 按钮监听  
	private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener(){
		@Override  
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	        // Only the search action is consumed; returning false leaves other editor actions to
	        // default handling.
	        if(actionId==EditorInfo.IME_ACTION_SEARCH){  
	            //隐藏软键盘  
	        	InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);  
	        	if (imm.isActive()) {  
	        		imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);  
	        	}  
	        	//搜索  
				int currentItem = viewPager.getCurrentItem();
				serchInSubClass(currentItem, true);
	            return true;  
	        }  
	        return false;  
	    }  
	};
	/**
	 * 删除搜索框文字
	 */
	View.OnClickListener deleteTextClickListener=new View.OnClickListener(){  

	    @Override  
	    public void onClick(View v) {  
	    	titleBarView.setSearchText("");
			titleBarView.hideSearchTv();
	    }  
	};
	
	/**
	 * Also re-applies the search bar visibility for the tab, then passes the text and isSearch to
	 * the tab's fragment.
	 */
	private void serchInSubClass(int currentItem, boolean isSearch) {
		if (currentItem == 0) {
			this.titleBarView.showSearch();
			this.titleBarView.showTitleView();
			this.titleBarView.hideRightIv();
			// getInstance() is checked because the fragment may not have been created yet.
			if (SupplyGoodsCreateFragment.getInstance() != null) {
				SupplyGoodsCreateFragment.getInstance().search(titleBarView.getSearchText(),isSearch);
			}
		}else if(currentItem == 1){
			this.titleBarView.showSearch();
			this.titleBarView.showTitleView();
			this.titleBarView.hideRightIv();
			if (SupplyGoodsWaitFragment.getInstance() != null) {
				SupplyGoodsWaitFragment.getInstance().search(titleBarView.getSearchText(),isSearch);
			}
		}else if (currentItem == 2) {
			this.titleBarView.hideSearch();
			this.titleBarView.hideSearchBtn();
			this.titleBarView.hideRightIv();	
		}
	}
	
	/**
	 * 补货各标签页的Fragment适配器
	 */
	public static class MyFragmentAdapter extends FragmentStatePagerAdapter{
		private List<Fragment> fragments;
		private MyFragmentAdapter(FragmentManager fm,List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}
		
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
		public int getCount() {
			return fragments!=null ? fragments.size():0;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside TITLE whatever position is requested.
			return TITLE[position % TITLE.length];
		}
	}
}
