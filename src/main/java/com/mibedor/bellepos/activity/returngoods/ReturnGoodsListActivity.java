/*
 * Shows three return-goods tabs in a ViewPager under a search title bar, and sends each search to
 * whichever tab is showing. onCreate runs initTitleView before initView, so the title-bar
 * listeners are attached before viewPager and adapter exist; the listeners only read those fields
 * when they fire, after initView has set them. Text changes, the search callback and the keyboard
 * search key all go through serchInSubClass, which gets the live fragment for the current page
 * from the adapter and calls its search with the title bar's text. When the page changes, the
 * title bar shows the searchKey of the matching fragment class's getInstance().
 */
package com.mibedor.bellepos.activity.returngoods;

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
import com.mibedor.bellepos.fragement.returngoods.ReturnGoodOnLineFragement;
import com.mibedor.bellepos.fragement.returngoods.ReturnGoodsAlreayFragement;
import com.mibedor.bellepos.fragement.returngoods.ReturnGoodsWaitFragement;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 退货列表
 * @ClassName ReturnGoodsListActivity
 */
public class ReturnGoodsListActivity extends BaseFragmentActivity {
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private TransferFragmentAdapter adapter;
    /**
     * Static, but rebuilt from string resources in every initView; getPageTitle reads it, so its
     * order must match the order of the fragments list.
     */
    private static String[] TITLE;
    private TabPageIndicator pageIndicator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        // The title bar must be set up first, because initView hands the pager to the indicator
        // and the listeners wired here only reference viewPager lazily.
        initTitleView();
        initView();
    }

    private SearchTitleBarView titleBarView;

    @Override
    protected void initTitleView() {
        titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setLeftOnclickListener(this);
        titleBarView.setSearchListener(searchListener);
        titleBarView.setOnEditorActionListener(oneditoractionlistener);
        titleBarView.setsearchTvOnclickListener(searchTvOnclickListener);
        titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
        titleBarView.setTitle(getResString(R.string.returnGoods));
        // Fires on every edit of the search text, so typing filters the current tab live, without
        // pressing search.
        titleBarView.setTextChangedListener(new CallBackInterface() {
            @Override
            public void onChange() {
                int position = viewPager.getCurrentItem();
                serchInSubClass(position);
            }
        });
    }

    @Override
    protected void initView() {
        // Index 0, 1 and 2 here label the fragments added in that same order below; reordering one
        // list without the other mislabels the tabs.
        TITLE = new String[] {getString(R.string.ReturnGoodsWait),getString(R.string.ReturnGoodsAleary),getString(R.string.onlineQuery)};
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        
        fragments = new ArrayList<Fragment>();
        fragments.add(new ReturnGoodsWaitFragement());
        fragments.add(new ReturnGoodsAlreayFragement());
        fragments.add(new ReturnGoodOnLineFragement());
        // The adapter keeps a reference to this same list, so its size sets the page count.
        adapter = new TransferFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        
        pageIndicator.setViewPager(viewPager);
        // Page changes are observed through the indicator, which has been bound to the pager on
        // the line above.
        pageIndicator.setOnPageChangeListener(pageChangeListener);
    }
    
    @Override
    protected void click(View v) {
        // Only the back image is handled here; any other view id routed to click is ignored.
        switch (v.getId()) {
        case R.id.back_img:
            finish();
            break;

        default:
            break;
        }
    }

    /**
     * 
     * @ClassName TransferFragmentAdapter
     *
     */
    private class TransferFragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;
        private TransferFragmentAdapter(FragmentManager fragmentManager,List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt fragment at index i; the state adapter asks for it only when it
            // has no live fragment for that page.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than an exception.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLE: for example, position 4 with three titles
            // reads TITLE[1].
            return TITLE[position % TITLE.length];
        }
    }
    
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }

        @Override
        public void onPageSelected(int arg0) {
            // Positions 0 and 1 are matched explicitly; every other position, including 2, takes
            // the last branch.
            if(0 == arg0) {
                titleBarView.setSearchText(ReturnGoodsWaitFragement.getInstance().searchKey);
            } else if(1 == arg0) {
                titleBarView.setSearchText(ReturnGoodsAlreayFragement.getInstance().searchKey);
            } else {
                titleBarView.setSearchText(ReturnGoodOnLineFragement.getInstance().searchKey);
            }
        }
    };
    private SearchTitleBarView.OnSearchListener searchListener = new SearchTitleBarView.OnSearchListener() {
        @Override
        public void search(String key) {
            int position = viewPager.getCurrentItem();
            serchInSubClass(position);
        }
    };
    View.OnClickListener searchTvOnclickListener = new View.OnClickListener(){
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Hides the search field, then clears the text only when there is some.
            titleBarView.hideSearch();
            // 清空搜索框的文字
            if(!titleBarView.getSearchText().isEmpty()){
                titleBarView.setSearchText("");
            }
            // Analytics click tracking, run after the click has been handled.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    View.OnClickListener deleteTextClickListener = new View.OnClickListener(){
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Clears the search text whether or not it is empty.
            titleBarView.setSearchText("");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action is handled; returning true consumes it, while
            // false lets other actions such as done or next take their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   
                if(imm.isActive()){   
                    // Closes the soft keyboard before searching, so the results are not covered.
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);//强制隐藏键盘  
                } 
                int position = viewPager.getCurrentItem();
                serchInSubClass(position);
                return true;
            }
            return false;
        }
    };

    // 将点击事件委托给各个部分区域的fragment
    private void serchInSubClass(int position){
        // instantiateItem returns the adapter's existing fragment for the current page, creating
        // it if needed. The cast is chosen by position while the page asked for is
        // getCurrentItem(); every caller passes getCurrentItem(), so the two agree. A position
        // above 2 does nothing.
        if (position == 0) {
            ((ReturnGoodsWaitFragement)adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).search(titleBarView.getSearchText());
        } else if(position == 1) {
            ((ReturnGoodsAlreayFragement)adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).search(titleBarView.getSearchText());
        } else if(position == 2) {
            ((ReturnGoodOnLineFragement)adapter.instantiateItem(viewPager, viewPager.getCurrentItem())).search(titleBarView.getSearchText());
        }
    }

}
