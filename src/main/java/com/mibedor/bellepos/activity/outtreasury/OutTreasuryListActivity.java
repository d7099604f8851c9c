/*
 * Hosts two tabs of outbound bills, each a fragment in a ViewPager, under a title bar that holds a
 * search box. Three actions send the search box text to the fragment on the current page through
 * its static getInstance(): the keyboard's search action, the clear button and a barcode scan.
 * Each of these checks getInstance() for null before searching. Changing page copies that
 * fragment's searchkey back into the box. The add icon, which opens AddOutTreasuryActivity, shows
 * only on the first tab. A barcode scanner is attached when it can be created and follows the
 * activity's resume, pause and destroy.
 */
package com.mibedor.bellepos.activity.outtreasury;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.fragement.outtreasury.OutTreasuryLeftFragement;
import com.mibedor.bellepos.fragement.outtreasury.OutTreasuryRightFragement;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class OutTreasuryListActivity extends BaseFragmentActivity {
    private SearchTitleBarView titleBarView;
    private ViewPager viewPager;
    private TabPageIndicator pageIndicator;
    /**
     * Tab titles, filled in initView in the same order as the fragments.
     */
    private String[] TITLE;// 页卡内容
    private List<Fragment> fragments;// Tab页面列表
    private MyFragmentAdapter adapter;// 视图管理器
    private BarcodeScanCommon barcodeScanCommon;
    private static final String TAG = OutTreasuryListActivity.class
            .getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        initTitleView();
        initView();
        barcodeScan();
    }

    @Override
    protected void initTitleView() {
        titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnRight(R.drawable.add);
        titleBarView.setTitle(getString(R.string.CheckoOutBill));
        titleBarView.setLeftOnclickListener(this);
        titleBarView.setRightIvOnclickListener(this);
        titleBarView.setOnEditorActionListener(oneditoractionlistener);
        titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);
        titleBarView.setSearchHint(getString(R.string.searchBillNo));
    }

    @Override
    protected void initView() {
        // Index 0 titles the left fragment and index 1 the right one; every tab check below relies
        // on this order.
        TITLE = new String[]{getString(R.string.Applied), getString(R.string.Distribution)};
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pageIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        fragments = new ArrayList<>();
        fragments.add(new OutTreasuryLeftFragement());
        fragments.add(new OutTreasuryRightFragement());
        adapter = new MyFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        pageIndicator.setOnPageChangeListener(pageChangeListener);
        pageIndicator.setViewPager(viewPager);
        // ViewPager treats any value below 1 as 1, so one page is still kept on each side of the
        // current one.
        viewPager.setOffscreenPageLimit(0);
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.title_right:
                // The right icon is shown only on tab 0 (see onPageSelected), so this click comes
                // from the first tab.
                startActivity(new Intent(this, AddOutTreasuryActivity.class));
                break;
        }
    }

    private void barcodeScan() {
        try {
            barcodeScanCommon = new BarcodeScanCommon(this, true, resultListener);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Tab 0 restores the left fragment's last search key and shows the add icon; tab 1
            // restores the right fragment's key and hides the icon.
            if (arg0 == 0) {
                titleBarView
                        .setSearchText(OutTreasuryLeftFragement.getInstance().searchkey);
                titleBarView.showRightIv();
                titleBarView.showSearch();
                titleBarView.showTitleView();
                titleBarView.hideSearchTv();
            } else if (arg0 == 1) {
                titleBarView
                        .setSearchText(OutTreasuryRightFragement.getInstance().searchkey);
                titleBarView.showSearch();
                titleBarView.showTitleView();
                titleBarView.hideSearchTv();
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

    public class MyFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        private MyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            // Returns 0 when no fragment list was given.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside TITLE; for example, position 2 with two titles
            // gives TITLE[0].
            return TITLE[position % TITLE.length];
        }

    }

    private OnScanResultListener resultListener = new OnScanResultListener() {

        @Override
        public void onResult(String barcodeStr) {
            // Empty scans are ignored. Otherwise the scanned text replaces the search box content
            // and is searched on the current tab; positions other than 0 and 1 do nothing.
            if (!TextUtils.isEmpty(barcodeStr)) {
                int position = viewPager.getCurrentItem();
                titleBarView.setSearchText(barcodeStr);
                if (position == 0) {
                    if (OutTreasuryLeftFragement.getInstance() != null) {
                        OutTreasuryLeftFragement.getInstance().search(barcodeStr);
                    }
                } else if (position == 1) {
                    if (OutTreasuryRightFragement.getInstance() != null) {
                        OutTreasuryRightFragement.getInstance().search(barcodeStr);
                    }
                }
            }
        }
    };

    /**
     * 键盘搜索
     */
    private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean flag = false;
            // Only the search action is consumed; other actions return false so the default editor
            // handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the search runs.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                int position = viewPager.getCurrentItem();
                serchInSubClass(position, true);
                flag = true;
            }
            return flag;
        }
    };

    View.OnClickListener deleteTextClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Clears the box and reruns the current tab's search with an empty string.
            titleBarView.setSearchText("");
            titleBarView.hideSearchTv();
            int position = viewPager.getCurrentItem();
            serchInSubClass(position, true);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 分发搜索
     */
    private void serchInSubClass(int position, boolean isSearch) {
        // Resets the title bar to this tab's layout before searching, so the add icon matches the
        // tab even when it was changed elsewhere.
        if (position == 0) {
            titleBarView.showSearch();
            titleBarView.showTitleView();
            titleBarView.showRightIv();
            titleBarView.hideSearchTv();
            if (OutTreasuryLeftFragement.getInstance() != null) {
                OutTreasuryLeftFragement.getInstance().search(
                        titleBarView.getSearchText());
            }
        } else if (position == 1) {
            titleBarView.showSearch();
            titleBarView.showTitleView();
            titleBarView.hideRightIv();
            titleBarView.hideSearchTv();
            if (OutTreasuryRightFragement.getInstance() != null) {
                OutTreasuryRightFragement.getInstance().search(
                        titleBarView.getSearchText());
            }
        }
    }

    @Override
    protected void onResume() {
        // The scanner is null when its construction threw, so each lifecycle override checks it
        // first.
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
        super.onDestroy();
    }

}
