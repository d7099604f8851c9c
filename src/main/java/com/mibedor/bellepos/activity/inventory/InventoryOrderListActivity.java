/*
 * Shows stocktake orders as a three-tab pager and sends text typed in the search title bar to
 * whichever tab is on screen. initView builds the three fragments, the adapter and the tab
 * indicator. initTitleView wires the title bar's buttons, editor action and text-change callback.
 * Every search path ends in serchInSubClass, which needs viewPager and adapter from initView and
 * passes the raw search text to the current page's fragment. When the user changes tab, the title
 * bar is refilled with the searchKey that the new page's fragment class exposes through
 * getInstance.
 */
package com.mibedor.bellepos.activity.inventory;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.fragement.inventory.OrderListLeftFragment;
import com.mibedor.bellepos.fragement.inventory.OrderListMidFragment;
import com.mibedor.bellepos.fragement.inventory.OrderListRightFragment;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 盘点单列表page
 */
public class InventoryOrderListActivity extends BaseFragmentActivity
{
    private ViewPager viewPager;
    private TabPageIndicator pageIndicator;
    private FragmentStatePagerAdapter adapter;
    /**
     * Tab captions from the wait_inventory, already_inventory and onlineQuery strings, in the same
     * order as the fragments list; getPageTitle reads it.
     */
    private String[] TITLE;
    /**
     * Pager pages in tab order; the adapter holds this same list and overwrites each entry with
     * the fragment it actually attaches.
     */
    private List<Fragment> fragments;
    private SearchTitleBarView titleBarView;

    /**
     * Forwards a search callback to the visible tab through serchInSubClass.
     */
    private SearchTitleBarView.OnSearchListener searchListener = new SearchTitleBarView.OnSearchListener()
    {
        @Override
        public void search(String searchContent)
        {
            serchInSubClass();
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        initTitleView();
        initView();
    }

    @Override
    protected void initTitleView()
    {
        titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
        titleBarView.setTitle(getString(R.string.shopInventory));
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setLeftOnclickListener(this);
        titleBarView.setSearchHint(getString(R.string.searchBillNo));
        titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
        titleBarView.setsearchTvOnclickListener(searchTvOnclickListener);
        titleBarView.setOnEditorActionListener(oneditoractionlistener);
        titleBarView.setsearchBtnOnclickListener(searchBtnOnClickListener);
        // Every text change searches again, so the current tab filters as the user types.
        titleBarView.setTextChangedListener(new CallBackInterface()
        {
            @Override
            public void onChange()
            {
                serchInSubClass();
            }
        });
    }

    View.OnClickListener deleteTextClickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick( View v )
        {
            titleBarView.setSearchText("");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Closes the search box and empties any text left in it; the analytics call is made after the
     * view work.
     */
    View.OnClickListener searchTvOnclickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick( View v )
        {
            titleBarView.hideSearch();
            if (!titleBarView.getSearchText().isEmpty())
            {
                titleBarView.setSearchText("");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    View.OnClickListener searchBtnOnClickListener = new View.OnClickListener()
    {
        @Override
        @SensorsDataInstrumented
        public void onClick( View v )
        {
            titleBarView.showSearch();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
        {
            boolean istrue = false;
            // Fires on the keyboard's search action or on the release of a hardware Enter key;
            // event is null for some IME actions, so it is checked before use.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)))
            {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before searching, and only while the input method is
                // active.
                if (imm.isActive())
                {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                serchInSubClass();
                istrue = true;
            }
            // Returning true marks the action as consumed; any other action falls through to
            // default handling.
            return istrue;
        }
    };

    /**
     * Returns the search text without surrounding spaces; serchInSubClass passes the untrimmed
     * text instead.
     */
    public String getSearchText()
    {
        return titleBarView.getSearchText().trim();
    }

    /**
     * Gets the visible page's fragment from adapter.getItem, which returns the attached instance
     * once instantiateItem has run, and casts it by position: 0 to the left, 1 to the mid and 2 to
     * the right fragment class. Any other position does nothing. The casts depend on the order in
     * which initView adds the fragments.
     */
    private void serchInSubClass()
    {
        int page = viewPager.getCurrentItem();
        if (page == 0)
        {
            ((OrderListLeftFragment) adapter.getItem(viewPager.getCurrentItem())).search(titleBarView.getSearchText());
        }
        else if (page == 1)
        {
            ((OrderListMidFragment) adapter.getItem(viewPager.getCurrentItem())).search(titleBarView.getSearchText());
        }
        else if (page == 2)
        {
            ((OrderListRightFragment) adapter.getItem(viewPager.getCurrentItem())).search(titleBarView.getSearchText());
        }
    }

    @Override
    protected void initView()
    {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        fragments = new ArrayList<Fragment>();
        fragments.add(new OrderListLeftFragment());
        fragments.add(new OrderListMidFragment());
        fragments.add(new OrderListRightFragment());

        TITLE = new String[] { getString(R.string.wait_inventory), getString(R.string.already_inventory), getString(R.string.onlineQuery) };

        // The adapter keeps the fragments list itself, so later edits to it change what the pager
        // shows.
        adapter = new InventoryOrderFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(changeListener);
        // ViewPager raises any limit below 1 to 1, so the neighbouring page on each side stays
        // alive.
        viewPager.setOffscreenPageLimit(0);
    }

    @Override
    protected void click( View v )
    {
        // back_img and search_title both close the page; other ids are ignored.
        switch (v.getId())
        {
            case R.id.back_img:
            case R.id.search_title:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Pages over the activity's fragment list and takes captions from the outer TITLE array.
     */
    class InventoryOrderFragmentAdapter extends FragmentStatePagerAdapter
    {
        private List<Fragment> fragments;

        @Override
        public CharSequence getPageTitle( int position )
        {
            // The modulo wraps the index, e.g. position 4 with 3 titles gives TITLE[1].
            return TITLE[position % TITLE.length];
        }

        public InventoryOrderFragmentAdapter(FragmentManager fm, List<Fragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem( int position )
        {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem( ViewGroup container, int position )
        {
            // The superclass returns the fragment it keeps for this position and calls getItem
            // only when it has none.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Storing the returned instance lets getItem and serchInSubClass reach the fragment
            // that is actually on screen.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount()
        {
            // A null list gives an empty pager rather than a crash.
            return fragments != null ? fragments.size() : 0;
        }
    }

    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrollStateChanged( int arg0 )
        {

        }

        @Override
        public void onPageScrolled( int arg0, float arg1, int arg2 )
        {
        }

        @Override
        public void onPageSelected( int arg0 )
        {
            // Position 0 uses the left fragment's key, 1 the mid one, and any other position the
            // right one.
            if (arg0 == 0)
            {
                titleBarView.setSearchText(OrderListLeftFragment.getInstance().searchKey);
            }
            else if (arg0 == 1)
            {
                titleBarView.setSearchText(OrderListMidFragment.getInstance().searchKey);
            }
            else
            {
                titleBarView.setSearchText(OrderListRightFragment.getInstance().searchKey);
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
