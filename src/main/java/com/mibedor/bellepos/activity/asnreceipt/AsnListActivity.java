/*
 * Shows three list fragments in a ViewPager under a tab indicator and shares one search title bar
 * among them; per the class comment, the tabs are awaiting inspection, already inspected and
 * online query. Every search trigger (text change, the keyboard search action) reads the pager's
 * current position and hands the bar's text to that tab's fragment through serchInSubClass, which
 * uses each fragment class's static getInstance(). When a tab is selected, the bar is refilled
 * with that fragment's stored searchkey, so each tab keeps its own filter text. onCreate runs
 * initTitleView before initView, which creates the pager.
 */
package com.mibedor.bellepos.activity.asnreceipt;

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
import com.mibedor.bellepos.fragement.asnreceipt.AsnLeftFragment;
import com.mibedor.bellepos.fragement.asnreceipt.AsnMidFragment;
import com.mibedor.bellepos.fragement.asnreceipt.AsnRightFragment;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 待验货、已验货、在线查询三个列表页
 */
public class AsnListActivity extends BaseFragmentActivity {
    private static final String TAG = "AsnListActivity";
    private TabPageIndicator pageIndicator;
    private ViewPager viewPager;
    private AsnFragmentAdapter adapter;
    private List<Fragment> fragments;
    /**
     * Tab titles, in the same order as the fragments list, so getPageTitle(i) labels fragment i.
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
        titleBarView.setTitle(getString(R.string.AsnBill));
        titleBarView.setLeftOnclickListener(this);
        titleBarView.setOnEditorActionListener(oneditoractionlistener);
        titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
        titleBarView.setsearchTvOnclickListener(searchTvOnclickListener);
        titleBarView.setsearchBtnOnclickListener(searchBtnOnClickListener);
        // Re-filters the currently shown tab on each text change, so results follow typing without
        // pressing search.
        titleBarView.setTextChangedListener(new CallBackInterface() {
            @Override
            public void onChange() {
                titleBarView.getSearchText();
                int position = viewPager.getCurrentItem();
                serchInSubClass(position);
            }
        });
    }

    @Override
    protected void initView() {
        // The order here must match the order of the fragments added below, because both are
        // looked up by the same pager position.
        TITLE = new String[]{getString(R.string.WaitAsn), getString(R.string.AlreadyAsn), getString(R.string.onlineQuery)};
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        fragments = new ArrayList<>();
        fragments.add(new AsnLeftFragment());
        fragments.add(new AsnMidFragment());
        fragments.add(new AsnRightFragment());
        adapter = new AsnFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // setViewPager之后adapter的getPageTitle方法才会被调用
        pageIndicator.setOnPageChangeListener(pageChangeListener);
        pageIndicator.setViewPager(viewPager);
        // ViewPager raises limits below 1 to 1, so one page on each side of the current one stays
        // built.
        viewPager.setOffscreenPageLimit(0);
    }

    @Override
    protected void click(View v) {
        // The back image and the search title both close the activity.
        switch (v.getId()) {
            case R.id.back_img:
            case R.id.search_title:
                AsnListActivity.this.finish();
                break;
            default:
                break;
        }
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        // Position 0 and 1 map to the left and middle fragments; any other position falls to the
        // right fragment.
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                titleBarView.setSearchText(AsnLeftFragment.getInstance().searchkey);
            } else if (position == 1) {
                titleBarView.setSearchText(AsnMidFragment.getInstance().searchkey);
            } else {
                titleBarView.setSearchText(AsnRightFragment.getInstance().searchkey);
            }
        }
    };
    private SearchTitleBarView.OnSearchListener searchListener = new SearchTitleBarView.OnSearchListener() {

        @Override
        public void search(String string) {
            int position = viewPager.getCurrentItem();
            serchInSubClass(position);
        }
    };
    /**
     * Only the keyboard's search action is handled: it hides the keyboard, searches the current
     * tab and returns true to consume the event; other actions return false and keep their default
     * handling.
     */
    private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                int position = viewPager.getCurrentItem();
                serchInSubClass(position);
                return true;
            }
            return false;
        }
    };

    /**
     * Collapses the search field and clears its text, writing an empty string only when there is
     * text to clear.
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
     * Clears the search box; any filtering that follows is left to the text-change listener.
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
     * Positions outside 0–2 do nothing; the text is passed untrimmed, unlike getSearchText below.
     */
    private void serchInSubClass(int position) {
        // 重新筛选数据
        if (position == 0) {
            AsnLeftFragment.getInstance().search(titleBarView.getSearchText());
        } else if (position == 1) {
            AsnMidFragment.getInstance().search(titleBarView.getSearchText());
        } else if (position == 2) {
            AsnRightFragment.getInstance().search(titleBarView.getSearchText());
        }
    }

    /**
     * Public accessor that trims surrounding spaces, e.g. "  A12 " becomes "A12".
     */
    public String getSearchText() {
        return titleBarView.getSearchText().trim();
    }

    /**
     * Serves the prebuilt fragment instances from the list instead of creating new ones in
     * getItem; a null list reports a count of 0.
     */
    private class AsnFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        private AsnFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLE, e.g. position 4 with three titles gives
            // index 1.
            return TITLE[position % TITLE.length];
        }
    }
}
