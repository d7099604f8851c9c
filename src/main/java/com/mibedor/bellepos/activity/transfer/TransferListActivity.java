/*
 * Runs the transfer management screen: three tabs (pending, transferred, online query) in a
 * ViewPager with a tab indicator, under a title bar that holds a search box. Every search trigger
 * (the keyboard search key, a text change, or the search listener) reads the current page index.
 * serchInSubClass then passes the title bar's text to the fragment class for that page through its
 * getInstance(). Switching tabs works the other way: the selected fragment's stored searchkey is
 * copied back into the box, so each tab keeps its own keyword. onCreate calls initTitleView and
 * then initView, and the title-bar listeners only read viewPager when they fire, after both have
 * run.
 */
package com.mibedor.bellepos.activity.transfer;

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
import com.mibedor.bellepos.fragement.transfer.TransferAlreadyFragement;
import com.mibedor.bellepos.fragement.transfer.TransferOnLineFragement;
import com.mibedor.bellepos.fragement.transfer.TransferWaitFragement;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 调货管理页面
 */
public class TransferListActivity extends BaseFragmentActivity {

    private static final String TAG = TransferListActivity.class.getSimpleName();

    /**
     * Tab titles, filled in initView in the same order as the fragments list, so title i labels
     * page i.
     */
    private String[] TITLE;

    /**
     * Page fragments in tab order; indexes 0, 1 and 2 are the positions that onPageSelected and
     * serchInSubClass switch on.
     */
    private List<Fragment> fragments;
    private ViewPager viewPager;
    private TabPageIndicator pageIndicator;
    private TransferFragmentAdapter adapter;

    private SearchTitleBarView titleBarView;

    /**
     * Keeps the search box in step with the tab on screen: each page selection restores that
     * page's own keyword into the box.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Position 0 also calls removeCheck on the pending page, and any position above 1 is
            // treated as the online query tab.
            switch (position) {
                case 0:
                    titleBarView.setSearchText(TransferWaitFragement.getInstance().searchkey);
                    TransferWaitFragement.getInstance().removeCheck();
                    break;
                case 1:
                    titleBarView.setSearchText(TransferAlreadyFragement.getInstance().searchkey);
                    break;
                default: //线上查询
                    titleBarView.setSearchText(TransferOnLineFragement.getInstance().searchkey);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * search
     */
    private SearchTitleBarView.OnSearchListener searchListener = new SearchTitleBarView.OnSearchListener() {

        @Override
        public void search(String keyword) {
            // The keyword argument is not passed on; serchInSubClass reads the text from the title
            // bar itself.
            int position = viewPager.getCurrentItem();//得到当前View的页码
            serchInSubClass(position);
        }
    };

    /**
     * Handles the keyboard's search key: hides the soft keyboard if it is active, then searches
     * the current page and returns true to mark the action consumed; any other action returns
     * false so default handling goes on.
     */
    private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                int position = viewPager.getCurrentItem();//得到当前View的页码
                serchInSubClass(position);
                return true;
            }
            return false;
        }
    };

    /**
     * Tapping the search text collapses the search box and clears the keyword when it is not
     * already empty.
     */
    View.OnClickListener searchTvOnclickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            titleBarView.hideSearch();
            if (!titleBarView.getSearchText().isEmpty()) {
                titleBarView.setSearchText("");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    View.OnClickListener searchBtnOnClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            titleBarView.showSearch();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The clear button empties the keyword but leaves the search box open.
     */
    View.OnClickListener deleteTextClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            titleBarView.setSearchText("");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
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
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitle(getString(R.string.transfer_title));
        titleBarView.setLeftOnclickListener(this);
        titleBarView.setOnEditorActionListener(oneditoractionlistener);
        titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
        titleBarView.setsearchTvOnclickListener(searchTvOnclickListener);
        titleBarView.setsearchBtnOnclickListener(searchBtnOnClickListener);
        // Every text change re-runs the search on the current page, so results follow typing
        // without pressing search; the local keyword is read but serchInSubClass fetches the text
        // again.
        titleBarView.setTextChangedListener(new CallBackInterface() {
            @Override
            public void onChange() {
                String keyword = titleBarView.getSearchText();
                int position = viewPager.getCurrentItem();//得到当前View的页码
                serchInSubClass(position);
            }
        });
    }

    @Override
    protected void initView() {
        TITLE = new String[]{getString(R.string.no_transfer), getString(R.string.transfer), getString(R.string.onlineQuery)};//调货3个大类：待调货、已调货、线上查询

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        // Searches and tab switches do not use these references; they reach each page through its
        // fragment class's getInstance().
        fragments = new ArrayList<Fragment>();
        fragments.add(new TransferWaitFragement());
        fragments.add(new TransferAlreadyFragement());
        fragments.add(new TransferOnLineFragement());
        adapter = new TransferFragmentAdapter(getSupportFragmentManager(), this.fragments);
        viewPager.setAdapter(adapter);
        // The listener is given to the indicator before the indicator is bound to the pager, so
        // tab selections reach pageChangeListener through the indicator.
        pageIndicator.setOnPageChangeListener(pageChangeListener);
        pageIndicator.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(0);//设置子页面预加载数   保持默认当前页面及其相邻页面，缓存页面的缺省值为1.
    }

    /**
     * Serves the shared fragments list as pages; getItem returns the same instance from the list
     * each time the pager asks for a position.
     */
    private class TransferFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        private TransferFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of throwing.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLE: with three titles, position 2 maps to title
            // 2, and a position 3 would wrap to title 0.
            return TITLE[position % TITLE.length];
        }
    }

    @Override
    protected void click(View v) {
        // The back image and the search title both close the screen; other ids are ignored.
        switch (v.getId()) {
            case R.id.back_img:
            case R.id.search_title:
                finish();
                break;
        }
    }

    /**
     * Sends the current box text to the page at position; positions outside 0 to 2 do nothing.
     */
    private void serchInSubClass(int position) {
        //根据viewpager当前的index查询当前显示的布局
        if (position == 0) {//待调货列表
            TransferWaitFragement.getInstance().search(titleBarView.getSearchText());
        } else if (position == 1) {//已调货列表
            TransferAlreadyFragement.getInstance().search(titleBarView.getSearchText());
        } else if (position == 2) {//线上查询
            TransferOnLineFragement.getInstance().search(titleBarView.getSearchText());

        }
    }
}
