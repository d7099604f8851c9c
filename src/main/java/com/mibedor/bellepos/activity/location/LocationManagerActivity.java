/*
 * Hosts two location fragments as pager tabs and sends each hardware scan to whichever tab is
 * showing. onCreate builds the pager and title bar before it creates the scanner, whose results
 * arrive in resultListener. That listener picks the fragment by the current pager index and passes
 * it the trimmed barcode through ToFragmentListener. The fragments call back through
 * ToSuperActivityListener to fire scanner notifications. If either fragment reports isAction(),
 * opening the query screen is refused and exiting asks for confirmation; the scanner follows the
 * activity's resume, pause and destroy calls.
 */
package com.mibedor.bellepos.activity.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.fragement.location.LocationLeftFragment;
import com.mibedor.bellepos.fragement.location.LocationRightFragment;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：仓位管理-上下架
 */
public class LocationManagerActivity extends BaseFragmentActivity {
    //扫描工具
    private BarcodeScanCommon barcodeScanCommon;
    /**
     * Its current index picks the scan target: 0 is the left fragment and 1 the right, matching
     * the order in which initView adds them to the adapter list.
     */
    private ViewPager viewPager;

    /**
     * Tab titles, built in initView and read by the adapter's getPageTitle.
     */
    private String[] TITLE;

    /**
     * Point at the same fragment instances the pager shows; they stay null until initView runs,
     * which is why every use checks for null.
     */
    private ToFragmentListener mLeftFragmentListener;
    private ToFragmentListener mRightFragmentListener;

    /**********************************回调*******************************************/
    //接收扫描结果
    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcodeStr) {
            // Surrounding whitespace is dropped, so a scan of " 123 " reaches the fragment as
            // "123".
            final String barcode=barcodeStr.trim();
            int position = viewPager.getCurrentItem();
            switch (position){
                case 0:{
                    // When the matching listener is null, the scan is dropped and no notification
                    // is fired; any index other than 0 or 1 is ignored as well.
                    if(mLeftFragmentListener!=null){
                        if(barcodeScanCommon!=null){
                            barcodeScanCommon.notification();
                        }
                        mLeftFragmentListener.onScanBarcode(barcode);
                    }
                }break;
                case 1:{
                    if(mRightFragmentListener!=null){
                        if(barcodeScanCommon!=null){
                            barcodeScanCommon.notification();
                        }
                        mRightFragmentListener.onScanBarcode(barcode);
                    }
                }break;

            }
        }
    };
    /**********************************回调*******************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist_nosearch);
        // initView runs before initData so the pager and fragment listeners exist before the
        // scanner can deliver a result.
        initView();
        initTitleView();
        initData();
    }

    /**
     * 初始化数据 扫描工具
     */
    private void initData() {
        // Only an Error thrown by the scanner constructor is caught: a toast is shown and
        // barcodeScanCommon stays null, which every later use checks for; Exceptions are not
        // caught here.
        try {
            barcodeScanCommon = new BarcodeScanCommon(this,false,resultListener);
        }catch (Error error){
            showToast(R.string.no_scan_device);
            error.printStackTrace();
        }
    }

    /**
     * 初始化页面布局
     */
    @Override
    protected void initView() {
        TITLE = new String[]{
                getString(R.string.Location_Manager_Fragment_upload),
                getString(R.string.Location_Manager_Fragment_edit)};

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);

        // List order is tab order: left at 0, right at 1, which the switch in resultListener
        // depends on.
        List<Fragment> fragments = new ArrayList<Fragment>();
        LocationLeftFragment leftFragment = new LocationLeftFragment();
        // toSuperActivityListener is a field initializer, so it is already set when onCreate
        // reaches this point.
        leftFragment.setToSuperActivityListener(toSuperActivityListener);
        mLeftFragmentListener = leftFragment;
        LocationRightFragment rightFragment = new LocationRightFragment();
        rightFragment.setToSuperActivityListener(toSuperActivityListener);
        mRightFragmentListener = rightFragment;
        fragments.add(leftFragment);
        fragments.add(rightFragment);

        // The adapter returns these same instances instead of creating new fragments, so the
        // stored listeners and the pages shown stay the same objects.
        LocationFragmentAdapter adapter = new LocationFragmentAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case 0: {
                        if(mRightFragmentListener!=null&&mRightFragmentListener.isAction()){
                        }
                    }
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    @Override
    protected void initTitleView() {
        // Both title buttons and the QR sweep button route clicks to this activity's click method.
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleView);
        titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBar.setBtnLeftOnclickListener(this);
        titleBar.setTitleText(getString(R.string.Location_manager_title));
        titleBar.setBtnRightText(getString(R.string.Location_Title_Search_Button));
        titleBar.setBtnRightOnclickListener(this);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        titleBar.setBtnQrSweepClickListener(this);
    }

    /**
     * 点击事件
     * @param view
     */
    @Override
    protected void click(View view) {
        // Only the left and right title buttons are handled; any other id, such as the QR sweep
        // button, falls through with no action.
        switch (view.getId()){
            case R.id.title_btn_left:{
                quit();
            }break;
            case R.id.title_btn_right:{
                // While either fragment reports work in progress, opening the query screen is
                // refused with a toast.
                if((mLeftFragmentListener!=null&&mLeftFragmentListener.isAction())||
                        (mRightFragmentListener!=null&&mRightFragmentListener.isAction())) {
                    showToast(R.string.location_manager_goto_search_err_msg);
                    return;
                }
                Intent intent = new Intent(this, LocationQueryActivity.class);
                startActivity(intent);
            }break;
        }
    }

    /**
     * 退出
     */
    private void quit(){
        // If either fragment is busy, the user must confirm before the screen closes; otherwise it
        // finishes at once.
        if((mLeftFragmentListener!=null&&mLeftFragmentListener.isAction())||
                (mRightFragmentListener!=null&&mRightFragmentListener.isAction())) {
            String msg = getString(R.string.location_manager_quit_msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.memo));
            builder.setMessage(msg);
            // A null listener on Cancel only dismisses the dialog, so the screen stays open.
            builder.setNegativeButton(getString(R.string.cancle),null);
            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                    // Analytics tracking of the dialog click runs after finish is requested.
                    SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                }
            });
            builder.create().show();
        }else {
            finish();
        }
    }

    /**
     * 打开扫描功能
     */
    @Override
    protected void onResume() {
        // The scanner is resumed before super.onResume and, below, paused and destroyed before the
        // matching super calls.
        if(barcodeScanCommon!=null){
            barcodeScanCommon.onResume();
        }
        super.onResume();
    }

    /**
     * 关闭扫描功能
     */
    @Override
    protected void onPause() {
        if(barcodeScanCommon!=null){
            barcodeScanCommon.onPause();;
        }
        super.onPause();
    }

    /**
     * 释放扫描工具
     */
    @Override
    protected void onDestroy() {
        if(barcodeScanCommon!=null){
            barcodeScanCommon.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // popBackStackImmediate returns true when it popped a fragment transaction, so quit runs
        // only when there was nothing to pop.
        if(!getSupportFragmentManager().popBackStackImmediate()){
            quit();
        }
    }

    /**
     * fragment适配器
     */
    private class LocationFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the prebuilt fragment list that getItem indexes into.
         */
        private List<Fragment> fragments;

        private LocationFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Modulo keeps the index within TITLE; with two titles, position 3 maps to index 1.
            return TITLE[position % TITLE.length];
        }
    }

    /**
     * Lets a fragment ask the activity to fire scanner notifications: onScanPlayAlarm calls
     * notificationRem and onScanPlayNormal calls notification.
     */
    public interface ToSuperActivityListener{
        void onScanPlayAlarm();
        void onScanPlayNormal();
    }

    /**
     * Each method checks the scanner for null because its construction may have failed in
     * initData.
     */
    private ToSuperActivityListener toSuperActivityListener=new ToSuperActivityListener() {
        @Override
        public void onScanPlayAlarm() {
            if(barcodeScanCommon!=null){
                barcodeScanCommon.notificationRem();
            }
        }

        @Override
        public void onScanPlayNormal() {
            if(barcodeScanCommon!=null){
                barcodeScanCommon.notification();
            }
        }
    };

    /**
     * Implemented by both fragments: isAction reports work in progress, which gates navigation and
     * exit, and onScanBarcode receives the routed scan.
     */
    public interface ToFragmentListener{
        boolean isAction();
        void onScanBarcode(String barcode);
    }
}
