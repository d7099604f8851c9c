/*
 * Shows the transfer notices in three swipeable tabs, and one search box in the title bar filters
 * whichever tab is showing. A query starts from the keyboard's search key or from a text change.
 * It reads the current title bar text and sends it to the fragment class that matches the current
 * pager index. The tab order built in initView and the cases in search must therefore stay in
 * step.
 */
package com.mibedor.bellepos.activity.notify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.fragement.notify.NotifyFinishedFragment;
import com.mibedor.bellepos.fragement.notify.NotifyOnlineFragment;
import com.mibedor.bellepos.fragement.notify.NotifyWaitFragment;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 调货通知单列表：未完成、已完成、线上查询
 */
public class NotifyOrderListActivity extends BaseFragmentActivity {

    /**
     * Tab titles indexed by pager position; initView fills them in the same order as the fragment
     * list, so TITLE[1] labels the finished tab.
     */
    private String[] TITLE;
    private ViewPager viewPager;
    /**
     * Title bar holding the back button and the search box; every query reads its text.
     */
    private SearchTitleBarView titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before both init methods, because both look up views from this layout.
        setContentView(R.layout.activity_orderlist);
        initTitleView();
        initView();
    }

    @Override
    protected void initTitleView() {
        titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitle(getString(R.string.NotifyTitle));
        titleBarView.setLeftOnclickListener(this);
        titleBarView.setsearchBtnOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                titleBarView.showSearch();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Cancel hides the search box and empties its text, so the next query starts from a blank
        // key.
        titleBarView.setsearchTvOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                titleBarView.hideSearch();
                titleBarView.setSearchText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBarView.setDeleteBtnOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                titleBarView.setSearchText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBarView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled and reported as consumed; any other
                // action returns false, so the platform's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        // Runs a query on every change the title bar reports, so results follow typing without a
        // key press.
        titleBarView.setTextChangedListener(new CallBackInterface() {
            @Override
            public void onChange() {
                search();
            }
        });
    }

    @Override
    protected void initView() {
        TITLE = new String[]{getString(R.string.not_finished), getString(R.string.Finished), getString(R.string.onlineQuery)};
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabPageIndicator pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        // Created once and captured by the adapter below; getItem hands back these same instances
        // instead of building new ones.
        final List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new NotifyWaitFragment());
        fragments.add(new NotifyFinishedFragment());
        fragments.add(new NotifyOnlineFragment());
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Positions run from 0 to 2 here, matching the three titles and the three
                // fragments.
                return TITLE[position];
            }
        });
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * 当前页按标题栏关键字查询
     */
    private void search() {
        String key = getSearchKey();
        // Index 0 goes to the unfinished tab and 1 to the finished tab; any other index, which
        // with three pages can only be 2, goes to the online tab.
        switch (viewPager.getCurrentItem()) {
            case 0:
                NotifyWaitFragment.getInstance().search(key);
                break;
            case 1:
                NotifyFinishedFragment.getInstance().search(key);
                break;
            default:
                NotifyOnlineFragment.getInstance().search(key);
                break;
        }
    }

    public String getSearchKey() {
        return titleBarView.getSearchText();
    }

    @Override
    protected void click(View v) {
        // Both the back image and the title close the screen; clicks on any other id are ignored.
        switch (v.getId()) {
            case R.id.back_img:
            case R.id.search_title:
                finish();
                break;
        }
    }
}
