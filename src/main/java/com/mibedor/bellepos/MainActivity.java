/*
 * Runs the app's main screen: a five-page swipeable pager with a bottom tab bar, plus background
 * work started on create and resume. A stored boolean "isHttpsss" is read at each call and picks
 * between two parallel network stacks (AsyncHttpUtil, SyncManager and CheckUpdateUtil, or
 * HttpEngine, SyncHttpsManager and CheckUpdateHttpsUtil). It governs version checks, shop and
 * region settings, goods-sync progress, logo download and cleanup. onCreate builds the pages,
 * checks the version, registers a connectivity receiver and a sync-status receiver, and loads
 * shopNo. Each onResume then fetches settings whose JSON replies are flattened into preferences. A
 * static instance reference and a progress dialog shown at most once per resume are shared state
 * released in onDestroy.
 */
package com.mibedor.bellepos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseFragmentActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.FileCacheUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.adapter.MainViewPagerAdapter;
import com.mibedor.bellepos.broadcast.NetBroadcastReceiver;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.fragement.MainHomeFragment;
import com.mibedor.bellepos.fragement.MainInventoryFragment;
import com.mibedor.bellepos.fragement.MainReportFragment;
import com.mibedor.bellepos.fragement.MainSalesFragment;
import com.mibedor.bellepos.fragement.MainVipFragment;
import com.mibedor.bellepos.http.DownloadListener;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.CheckUpdateHttpsUtil;
import com.mibedor.bellepos.util.CheckUpdateUtil;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.sync.SyncManager;
import com.mibedor.bellepos.util.synchttps.SyncHttpsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

    /**
     * Page indices must match the order in which initData adds the fragments: home 0, sales 1,
     * inventory 2, vip 3, report 4. click and onPageSelected map tabs to pages and pages to tabs
     * through these values.
     */
    private static final int PAGE_HOME = 0;
    private static final int PAGE_SALE = 1;
    private static final int PAGE_INVENTORY = 2;//备货
    private static final int PAGE_VIP = 3;
    private static final int PAGE_REPORT = 4;

    private ViewPager viewPager;
    private MainViewPagerAdapter viewPagerAdapter;
    private RelativeLayout homeLayout;
    private RelativeLayout saleLayout;
    private RelativeLayout inventoryLayout;
    private RelativeLayout vipLayout;
    private RelativeLayout reportLayout;
    /**
     * The tab currently shown as selected. setButton disables it and re-enables the previous one,
     * so it is null only until initView makes its first setButton call.
     */
    private View currentButton;
    /**
     * Creation time in milliseconds, set once in onCreate. checkVersionOnResume compares the clock
     * against it, so the resume-time update check waits until more than 300000 ms have passed
     * since creation.
     */
    private long time;
    /**
     * Gate for the goods-sync progress dialog. onResume sets it true and
     * showGoodsDownloadingDialog clears it after showing, so the dialog appears at most once per
     * resume however many progress broadcasts arrive.
     */
    private boolean isShowSyncDialog = true;

    //broadcastReceiver
    private NetBroadcastReceiver netBroadcastReceiver;
    /**
     * Static handle set in onCreate. onDestroy clears it only while it still points at this
     * activity, so destroying an older MainActivity does not wipe a newer one. It is null before
     * any creation and after destruction.
     */
    private static MainActivity instance;

    /**
     * Loaded from preferences at the end of onCreate. Both shop-settings requests refuse to run
     * while it is null or empty.
     */
    private String shopNo;

    /**
     * IntentFilter
     */
    public static final String SYNC_TAG = "com.mibedor.bellepos.sync";
    /**
     * Boolean extra on SYNC_TAG broadcasts: true marks a failed goods sync, and a missing extra
     * reads as false, meaning not failed.
     */
    public static final String SYNC_STATUS = "syncStatus";
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isFail = intent.getBooleanExtra(SYNC_STATUS, false);
            // Only the first failure broadcast produces a toast. After isToastFail is set, later
            // failure broadcasts fall through to checkGoodsdwonloadStatus like ordinary progress
            // broadcasts.
            if(isFail && !isToastFail){// 商品数据同步失败时只提示一次
                showToast("商品数据同步失败");
                isToastFail = true;
            }else{
                // Every progress broadcast re-reads the progress from the sync manager rather than
                // from the intent, so the intent carries only the failure flag.
                checkGoodsdwonloadStatus();
            }
        }
    };
    /**
     * Created by initGoodsDownloadingDialog in onCreate before syncReceiver is registered, so a
     * broadcast never finds it null while the receiver is active.
     */
    private ProgressDialog goodsDownloadingDialog;
    /**
     * Matches only the SYNC_TAG action; it is used once, when syncReceiver is registered in
     * onCreate.
     */
    private IntentFilter filter = new IntentFilter(SYNC_TAG);
    /**
     * Starts false and becomes true after the first failure toast. Nothing in this class resets
     * it, so the failure toast appears at most once per activity instance.
     */
    private boolean isToastFail;

    /**
     * 检查商品同步进度
     */
    private void checkGoodsdwonloadStatus() {
        // The progress source follows the same preference flag as everywhere else, so it must be
        // the manager that is actually running the sync.
        int goodsStatus = 0;
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        if (isHttps) {
            // The cast to int drops any fractional part. For example, 99.9 becomes 99, which still
            // counts as in progress rather than done.
            goodsStatus = (int) SyncHttpsManager.getInstance(MainActivity.this).getGoodsProgress();
        } else {
            goodsStatus = (int) SyncManager.getInstance(MainActivity.this).getGoodsProgress();
        }
        // 100 means done: it shows a toast and closes the dialog. -1 leaves the screen unchanged.
        // Any other value, such as 42, asks for the progress dialog, which appears only if it has
        // not already been shown since the last resume.
        if (goodsStatus == 100) {
            showToast("商品数据同步完成");
            dismissGoodsDownloadingDialog();
        } else if (goodsStatus != -1) {
            showGoodsDownloadingDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
        setContentView(R.layout.activity_main);
        // initView must run before initData, because initData sets the adapter on the viewPager
        // field that initView looks up.
        initView();
        initData();
        // Recording the time before checkVersion means the onResume that follows onCreate sees
        // well under 300000 ms elapsed. It therefore does not repeat the check just made here.
        time = System.currentTimeMillis();
        // The startup check passes true to the update utility, while checkVersionOnResume passes
        // false.
        checkVersion();
        instance = this;
        //注册网络变化广播
        netBroadcastReceiver = new NetBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netBroadcastReceiver, intentFilter);
        // Runs once per creation, so a brand_logo_url stored later is fetched only when the
        // activity is created again.
        updateBrandLogo();

        initGoodsDownloadingDialog();
        // Registration happens after the dialog exists. onDestroy unregisters this receiver
        // without a check, which relies on this registration always taking place.
        registerReceiver(syncReceiver, filter);//注册广播接收同步状态事件
        // The first reader of shopNo is getShopSetParams in onResume, which the activity lifecycle
        // runs after onCreate returns.
        shopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo",null);
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        // Both branches start an update check; only the plain utility takes the endpoint URL,
        // built by UrlConstants from the "mobile_pos/checkVersion" path.
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        if (isHttps) {

            new CheckUpdateHttpsUtil(this).checkUpdate(true);
        } else {
            new CheckUpdateUtil(this).checkUpdate(UrlConstants.getUrl(this, "mobile_pos/checkVersion"), true);
        }
    }

    //在onResume处检查版本更新
    private void checkVersionOnResume() {
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        if (isHttps) {
            // The check is skipped while the matching utility reports an update in progress.
            // Otherwise it needs a network and more than 300000 ms since onCreate. For example, a
            // resume 200 s after creation is skipped and one at 301 s checks. Math.abs makes a
            // clock moved back by more than 300000 ms pass as well.
            if (CheckUpdateHttpsUtil.IsUpdateing == false) {
                // 判断是否连上网络，并且时间差大于300秒
                if ((NetUtil.isNetworkAvailable(getApplicationContext())) && (Math.abs(System.currentTimeMillis() - time) > 300000)) {
                    new CheckUpdateHttpsUtil(this).checkUpdate(false);
                }
            }
        } else {
            if (CheckUpdateUtil.IsUpdateing == false) {
                // 判断是否连上网络，并且时间差大于300秒
                if ((NetUtil.isNetworkAvailable(getApplicationContext())) && (Math.abs(System.currentTimeMillis() - time) > 300000)) {
                    new CheckUpdateUtil(this).checkUpdate(UrlConstants.getUrl(this, "mobile_pos/checkVersion"), false);
                }
            }
        }
    }

    /**
     * Returns the most recently created MainActivity that has not been destroyed, or null before
     * any onCreate and after its onDestroy.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        //加多第三方账号判断
        if ("U010102".equals(PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "").trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(getString(R.string.remind));
            String message = "体育账号请使用体育APP登录";
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(DialogInterface dialog, int which) {
                    // After quitting, the click is handed to the analytics auto-track helper,
                    // matching the annotation on this method.
                    MyApplication.getInstance().quitApp();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        } else {
            // 检查版本更新
            checkVersionOnResume();
            getShopSetParams();
            getRegionParams();
            // Re-arming here lets the goods-sync dialog appear once more after each return to this
            // screen.
            isShowSyncDialog = true;
        }

        super.onResume();
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        homeLayout = (RelativeLayout) findViewById(R.id.bottom_layout_home);
        saleLayout = (RelativeLayout) findViewById(R.id.bottom_layout_sales);
        inventoryLayout = (RelativeLayout) findViewById(R.id.bottom_layout_inventory);
        vipLayout = (RelativeLayout) findViewById(R.id.bottom_layout_vip);
        reportLayout = (RelativeLayout) findViewById(R.id.bottom_layout_report);
        // pageChangeListener is a field initialised at its declaration, so it is already assigned
        // when onCreate calls initView.
        viewPager.setOnPageChangeListener(pageChangeListener);
        homeLayout.setOnClickListener(this);
        inventoryLayout.setOnClickListener(this);
        saleLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        // Marks home as selected to match the pager's initial page 0. This first call is the one
        // that makes currentButton non-null.
        setButton(homeLayout);
    }

    @Override
    protected void initTitleView() {

    }

    private void initData() {
        // This list order defines the page indices and must agree with the PAGE_ constants.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MainHomeFragment());
        fragments.add(new MainSalesFragment());
        fragments.add(new MainInventoryFragment());
        fragments.add(new MainVipFragment());
        fragments.add(new MainReportFragment());
        viewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOffscreenPageLimit(0);
    }

    /**
     * 设置参数
     */
    private void getShopSetParams() {
        // Called on every resume for normal accounts. Both variants send the same shopNo and pass
        // a JSON-object reply to handleGetShopSetParams.
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        if (isHttps) {
            shopSetParamsHttps();
        } else {
            shopSetParamsHttp();
        }
    }

    /**
     * A null reply is ignored. TOKEN_EXPIRED only logs a message, converted when MD5Util.isTW
     * reports true. Any other nonzero errorCode logs the reply and stops. A missing errorCode
     * reads as 0 and counts as success. On success the whole reply is cached under
     * "shopSetParams", then each setting goes into its own preference.
     */
    private void handleGetShopSetParams(JSONObject response) {
        if (response != null) {
            try {
                String errorMessage = response.optString("errorMessage", "");
                int errorCode = response.optInt("errorCode", 0);
                if (errorCode == Constant.ErrorCode.TOKEN_EXPIRED) {
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "认证状态已失效，请退出重新启动APP！";
                    }
                    if (MD5Util.isTW(getApplicationContext())) {
                        errorMessage = MD5Util.JChineseConvertor(errorMessage);
                    }
                    Logger.i(TAG, errorMessage);
                    return;
                } else if (errorCode != 0) {
                    Logger.i(TAG, response.toString());
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            //先将数据放入本地
            PreferenceUtils.setPrefString(getApplicationContext(), "shopSetParams", response.toString());

            //是否显示库存为零商品
            try {
                //is_more_than_notice_qty 是否显示库存为零商品 1显示 0不显示,
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_more_than_notice_qty")); PreferenceUtils.setPrefString(getApplicationContext(), "is_more_than_notice_qty", tempObjects.optString("defaultValue"));
            } catch (Exception e) {
                e.printStackTrace();
                PreferenceUtils.setPrefString(getApplicationContext(), "is_more_than_notice_qty", "0");
            }
            //跨区调货时的发货网点查询范围 1省内，0全国
            try {
                // This block and the next five have no fallback in their catch. A missing entry
                // here leaves whatever value the preference held before.
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("transfer_select_shop_scope"));
                // optInt yields 0 when defaultValue is absent or not numeric, and parses a numeric
                // string such as "1" to 1. A present entry without a value therefore overwrites
                // with 0 instead of keeping the old value.
                PreferenceUtils.setPrefInt(getApplicationContext(), "TRANSFER_SCOPE_NEW", tempObjects.optInt("defaultValue"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            //小票是否显示网点优惠金额
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_ticket_display_discount"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_ticket_display_discount", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //小票是否显示公司名称
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_ticket_display_company_name"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_ticket_display_company_name", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //小票是否显示网点地址
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_ticket_display_shop_address"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_ticket_display_shop_address", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //销售单 打印张数
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("num_sale_ticket_pda"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "num_sale_ticket_pda", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //销售单 是否自动打印
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_auto_print_sale_ticket_pda"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_auto_print_sale_ticket_pda", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //'是否开启装箱模式 0：否 1：是',
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_open_boxbarcode_mode"));
                // Stored as a string, so readers of this key need the string getter. Keys such as
                // is_print_notify_tag are stored as ints.
                PreferenceUtils.setPrefString(getApplicationContext(), "is_open_boxbarcode_mode", tempObjects.optString("defaultValue"));
            } catch (Exception e) {
                e.printStackTrace();
                PreferenceUtils.setPrefString(getApplicationContext(), "is_open_boxbarcode_mode", "0");
            }
            //是否开启下载盘点范围包含零库存商品 0：否 1：是',
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("open_check_inventory_range"));
                PreferenceUtils.setPrefString(getApplicationContext(), "open_check_inventory_range", tempObjects.optString("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefString(getApplicationContext(), "open_check_inventory_range", "0");
            }
            //PDA拦截时是否默认输入品牌跟货
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("set_default_brand_code"));
                PreferenceUtils.setPrefString(getApplicationContext(), "set_default_brand_code", tempObjects.optString("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                // The fallback here is an empty string rather than the "0" used by the flag keys.
                PreferenceUtils.setPrefString(getApplicationContext(), "set_default_brand_code", "");
            }

            //'是否打印提货标签  0：否 1：是',
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_print_notify_tag"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_print_notify_tag", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_print_notify_tag",0);
            }
            //'调货信息录入完成后是否拍照' ： (1 是，0 否)
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_open_swatter_mode"));
                PreferenceUtils.setPrefString(getApplicationContext(), "is_open_swatter_mode", tempObjects.optString("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefString(getApplicationContext(), "is_open_swatter_mode", "0");
            }
            //'调货单是否打印' ： （0 否，1 收货单-输入入库数前打印，2 收货单-输入入库数后打印，3 发货单-拦截开单前打印，4 发货单-拦截开单后打印-物流发货, 5 发货单-物流发货拦截后打印-验收后的发货单, 6 发货单-物流发货操作时打印-演收后的发货单）
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("transfer_print_tag"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "transfer_print_tag", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                // The fallback for a missing entry is 1, not 0. is_ticket_display_brand_no and
                // is_show_boxno_pda also fall back to 1.
                PreferenceUtils.setPrefInt(getApplicationContext(), "transfer_print_tag", 1);
            }

            //是否对接型号跟货（1 是，0 否）
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_open_chaos_takedelivery"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_open_chaos_takedelivery", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_open_chaos_takedelivery", 0);
            }

            //'是否在小票显示品牌货号(是：1， 否：0)' ,
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_ticket_display_brand_no"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_ticket_display_brand_no", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_ticket_display_brand_no", 1);
            }

            //小票底部汇总行文字说明
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("print_ticket_remark"));
                PreferenceUtils.setPrefString(getApplicationContext(), "print_ticket_remark", tempObjects.optString("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefString(getApplicationContext(), "print_ticket_remark", "");
            }

            //小票图片地址微信二维码',
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("ticket_print_weixin_qrcode"));
                PreferenceUtils.setPrefString(getApplicationContext(), "ticket_print_weixin_qrcode", tempObjects.optString("defaultValue"));
            } catch (Exception e) {
                e.printStackTrace();
                PreferenceUtils.setPrefString(getApplicationContext(), "ticket_print_weixin_qrcode", "");
            }
            //小票图片地址微博二维码',
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("ticket_print_weibo_qrcode"));
                PreferenceUtils.setPrefString(getApplicationContext(), "ticket_print_weibo_qrcode", tempObjects.optString("defaultValue"));
            } catch (Exception e) {
                e.printStackTrace();
                PreferenceUtils.setPrefString(getApplicationContext(), "ticket_print_weibo_qrcode", "");
            }

            //'小票打印品牌名称'
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("ticket_print_brand_name"));
                PreferenceUtils.setPrefString(getApplicationContext(), "ticket_print_brand_name", tempObjects.optString("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefString(getApplicationContext(), "ticket_print_brand_name", "");
            }

            //'是否在小票显示品牌Logo(是：1， 否：0)',
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_ticket_display_brand_logo"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_ticket_display_brand_logo", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_ticket_display_brand_logo", 0);
            }

            //'是否在小票显示网点名称(是：1， 否：0)',
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_ticket_display_shop_name"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_ticket_display_shop_name", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_ticket_display_shop_name", 0);
            }
            //'是否开启会员爆款提示(是：1， 否：0)',
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_show_vip_info_baroque"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_show_vip_info_baroque", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_show_vip_info_baroque", 0);
            }
            //'是否在小票显示会员信息(是：1， 否：0)',
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_ticket_display_vip_info"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_ticket_display_vip_info", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_ticket_display_vip_info", 0);
            }
            //'是否在小票显示款号、factory_code(是2、否1、只款号3、只条码4)'
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("ticket_display_styleno_itemcode"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "ticket_display_styleno_itemcode", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "ticket_display_styleno_itemcode", 0);
            }
            //'是否在小票显示款号、factory_code(是2、否1、只款号3、只条码4)'
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("ticket_display_styleno_itemcode"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "ticket_display_styleno_itemcode", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "ticket_display_styleno_itemcode", 0);
            }
            //'是否可使用开业流程(是：1， 否：0)',
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("can_use_initial_business"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "can_use_initial_business", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "can_use_initial_business", 0);
            }
            //'是否开启RFID流程(是：1， 否：0)'
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_open_rfid"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_open_rfid", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_open_rfid", 0);
            }
            //'是否开启差异拦截(是：1， 否：0)'
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_open_diff_takedelivery"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_open_diff_takedelivery", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_open_diff_takedelivery", 0);
            }
            //'pda收货时,是否显示箱号(是：1， 否：0)'
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_show_boxno_pda"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_show_boxno_pda", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_show_boxno_pda", 1);
            }
            //'是否显示版型(是：1， 否：0)'
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("is_show_platecode"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_show_platecode", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "is_show_platecode", 0);
            }
            //'是否可使用RFID流程(是：1， 否：0)'
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(response.optString("data")).optString("can_use_rfid"));
                PreferenceUtils.setPrefInt(getApplicationContext(), "can_use_rfid", tempObjects.optInt("defaultValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefInt(getApplicationContext(), "can_use_rfid", 0);
            }
        }
    }

    private void shopSetParamsHttp() {
        //判断是否有网络
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            RequestParams requestParams = new RequestParams();
            // The guard runs only after the network check passes. Offline, nothing is sent and no
            // toast appears.
            if (shopNo == null || shopNo.isEmpty()) {
                ToastUtil.toasts(MainActivity.this,R.string.shopNoisNull);
                Logger.e(TAG, getString(R.string.shopNoisNull));
                return;
            }
            requestParams.put("shopNo", shopNo);
            // Region settings use this same endpoint with an added flag=1. start, finish, the
            // array success and fail are empty, so only a JSON-object reply has any effect. A
            // failed request leaves all stored settings as they were.
            AsyncHttpUtil.get(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/shop_public_params"), requestParams, new AsyncHttpUtil.JsonHttpHandler() {

                @Override
                public void start() {

                }

                @Override
                public void finish() {

                }

                @Override
                public void success(JSONObject jsonObject) {
                    handleGetShopSetParams(jsonObject);
                }

                @Override
                public void success(JSONArray jsonArray) {

                }

                @Override
                public void fail(Throwable error) {

                }
            });
        }
    }

    private void shopSetParamsHttps() {
        //判断是否有网络
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            // Same guards as shopSetParamsHttp, sent through HttpEngine.getShopSetParams with a
            // raw Map. An empty fail callback means errors change nothing.
            Map requestParams = new HashMap<>();
            if (shopNo == null || shopNo.isEmpty()) {
                ToastUtil.toasts(MainActivity.this,R.string.shopNoisNull);
                Logger.e(TAG, getString(R.string.shopNoisNull));
                return;
            }
            requestParams.put("shopNo", shopNo);

            HttpEngine.getInstance(MainActivity.this).getShopSetParams(requestParams, new HttpListener<JSONObject>() {
                @Override
                public void success(JSONObject jsonObject) {
                    handleGetShopSetParams(jsonObject);
                }

                @Override
                public void fail(String error) {

                }
            });

        }
    }

    /**
     * 获取区域参数
     */
    private void getRegionParams() {
        // Called on every resume for normal accounts. Both variants send shopNo with flag=1 and
        // hand the reply to handleGetRegionParams.
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        if (isHttps) {
            regionParamsHttps();
        } else {
            regionParamsHttp();
        }
    }

    private void regionParamsHttp() {
        //判断是否连接WiFi
        if (NetUtil.isWifiConnected(getApplicationContext())) {
            RequestParams requestParams = new RequestParams();
            String shardingFlag = PreferenceUtils.getPrefString(getApplicationContext(), "shardingFlag", "");
            // Only the presence of shardingFlag is checked; its value is not added to the request.
            if (TextUtils.isEmpty(shardingFlag)) {
                ToastUtil.toasts(getApplicationContext(), getResString(R.string.shardingFlagNull));
                return;
            }
            requestParams.put("shopNo", shopNo);
            // flag=1 distinguishes this call from the shop-settings request on the same endpoint.
            // Its reply is read with paramValue rather than defaultValue.
            requestParams.put("flag", 1);
            AsyncHttpUtil.get(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/shop_public_params"), requestParams, new AsyncHttpUtil.JsonHttpHandler() {

                @Override
                public void start() {

                }

                @Override
                public void finish() {

                }

                @Override
                public void success(JSONObject jsonObject) {
                    handleGetRegionParams(jsonObject);
                }

                @Override
                public void success(JSONArray jsonArray) {

                }

                @Override
                public void fail(Throwable error) {

                }
            });
        }
    }

    private void regionParamsHttps() {
        //判断是否连接WiFi
        if (NetUtil.isWifiConnected(getApplicationContext())) {
            Map requestParams = new HashMap<>();
            String shardingFlag = PreferenceUtils.getPrefString(getApplicationContext(), "shardingFlag", "");
            if (TextUtils.isEmpty(shardingFlag)) {
                ToastUtil.toasts(getApplicationContext(), getResString(R.string.shardingFlagNull));
                return;
            }
            requestParams.put("shopNo", shopNo);
            requestParams.put("flag", 1);

            // The same HttpEngine method as the shop-settings call, told apart only by the flag
            // entry in the map.
            HttpEngine.getInstance(MainActivity.this).getShopSetParams(requestParams, new HttpListener<JSONObject>() {
                @Override
                public void success(JSONObject jsonObject) {
                    handleGetRegionParams(jsonObject);
                }

                @Override
                public void fail(String error) {

                }
            });
        }
    }

    /**
     * 处理获取区域参数
     */
    private void handleGetRegionParams(JSONObject jsonObject) {
        // An expired token raises a non-cancelable dialog whose only button quits the app;
        // handleGetShopSetParams only logs in that case. Other nonzero codes are logged and
        // ignored. Only two settings are read, and the reply is not cached as a whole.
        if (jsonObject != null) {
            try {
                String errorMessage = jsonObject.optString("errorMessage", "");
                int errorCode = jsonObject.optInt("errorCode", 0);
                if (errorCode == Constant.ErrorCode.TOKEN_EXPIRED) {
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "认证状态已失效，请退出重新启动APP！";
                    }
                    if (MD5Util.isTW(getApplicationContext())) {
                        errorMessage = MD5Util.JChineseConvertor(errorMessage);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(R.string.remind));
                    builder.setMessage(errorMessage);
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.getInstance().quitApp();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                    return;
                } else if (errorCode != 0) {
                    Logger.i(TAG, jsonObject.toString());
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            //是否必输装箱条码 1:必须输入；0：非必须输入
            try {
                // Parsed as in handleGetShopSetParams but from paramValue. A missing data or entry
                // stores "0".
                JSONObject tempObjects = new JSONObject(new JSONObject(jsonObject.optString("data")).optString("is_must_boxbarcode"));
                PreferenceUtils.setPrefString(getApplicationContext(), "is_must_boxbarcode", tempObjects.optString("paramValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefString(getApplicationContext(), "is_must_boxbarcode", "0");
            }
            //"是否可以扫码召回（1：是；0：否）"
            try {
                JSONObject tempObjects = new JSONObject(new JSONObject(jsonObject.optString("data")).optString("is_can_recall"));
                PreferenceUtils.setPrefString(getApplicationContext(), "is_can_recall", tempObjects.optString("paramValue"));
            } catch (JSONException e) {
                e.printStackTrace();
                PreferenceUtils.setPrefString(getApplicationContext(), "is_can_recall", "0");
            }
        }

    }

    @Override
    protected void click(View view) {
        // setButton runs before the page change. The onPageSelected callback that setCurrentItem
        // may trigger calls setButton with the same view, which changes nothing further.
        setButton(view);
        switch (view.getId()) {
            case R.id.bottom_layout_home:
                viewPager.setCurrentItem(PAGE_HOME);
                break;
            case R.id.bottom_layout_inventory:
                viewPager.setCurrentItem(PAGE_INVENTORY);
                break;
            case R.id.bottom_layout_sales:
                viewPager.setCurrentItem(PAGE_SALE);
                break;
            case R.id.bottom_layout_vip:
                viewPager.setCurrentItem(PAGE_VIP);
                break;
            case R.id.bottom_layout_report:
                viewPager.setCurrentItem(PAGE_REPORT);
                break;
        }
    }

    private void setButton(View v) {
        // The id check stops a tab from being re-enabled when it is selected again, as happens
        // when both click and onPageSelected select it. The selected tab stays disabled, so
        // tapping it again produces no click.
        if (currentButton != null) {    // 防止第一个
            if (currentButton.getId() != v.getId()) {
                currentButton.setEnabled(true);
            }
        }
        v.setEnabled(false);
        currentButton = v;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab bar in step with swipes. A position outside 0 to 4 leaves the
            // selection unchanged.
            if (position == PAGE_HOME) {
                setButton(homeLayout);
            } else if (position == PAGE_SALE) {
                setButton(saleLayout);
            } else if (position == PAGE_INVENTORY) {
                setButton(inventoryLayout);
            } else if (position == PAGE_VIP) {
                setButton(vipLayout);
            } else if (position == PAGE_REPORT) {
                setButton(reportLayout);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void updateBrandLogo() {
        // Only accounts whose stored organTypeNo equals this code, and that have a non-empty
        // brand_logo_url, download a logo.
        String organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");
        if ("U010105".equals(organTypeNo)) {
            String logo_url = PreferenceUtils.getPrefString(this, "brand_logo_url", "");
            if (!TextUtils.isEmpty(logo_url)) {
                // The file name is the text after the last '/'. For example, a URL ending in
                // /img/logo.png gives logo.png. With no '/', lastIndexOf returns -1, so the whole
                // string is used.
                String fileName = logo_url.substring(logo_url.lastIndexOf('/') + 1);
                final String path = FileCacheUtil.getFileCacheDir() + File.separator + fileName;
                boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
                if (isHttps) {
                    if (!TextUtils.isEmpty(logo_url) && logo_url.startsWith("http://")) {
                        logo_url = logo_url.replace("http://", "https://");
                    }
                    HttpEngine.getInstance(getApplicationContext()).downloadProgress(logo_url, path, new DownloadListener() {
                        @Override
                        public void onDownloadSuccess(String filePath) {
                            Logger.d(TAG, "https: download success.");
                        }

                        @Override
                        public void onDownloadProgress(long progress, long total) {

                        }

                        @Override
                        public void onDownloadFail(String errorMsg) {

                        }
                    });
                } else {
                    // String.replace swaps every occurrence of "https" for "http", not just the
                    // scheme.
                    if (!TextUtils.isEmpty(logo_url) && logo_url.startsWith("https")) {
                        logo_url = logo_url.replace("https", "http");
                    }
                    final File logoFile = new File(path);
                    // The download runs only when the file is missing, so a file already in the
                    // cache is not fetched again here. All handler callbacks are empty.
                    if (!logoFile.exists()) {
                        AsyncHttpUtil.get(logo_url, null, new FileAsyncHttpResponseHandler(logoFile) {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, File file) {

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onProgress(int bytesWritten, int totalSize) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    long exit = 0;

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the hint quits through MyApplication. A later press
        // shows the hint again and restarts the 2000 ms window. super.onBackPressed is never
        // called, so back never simply finishes this activity.
        if ((System.currentTimeMillis() - exit) > 2000) {  //大于2000ms则认为是误操作，使用toast进行提示
            // 系统Toast提示
            ToastUtil.toasts(getApplicationContext(), "再按一次退出程序");
            exit = System.currentTimeMillis();
        } else {
            // 退出应用
            MyApplication.getInstance().quitApp();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears whichever sync manager the flag selects at destruction time.
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        if (isHttps) {
            SyncHttpsManager.getInstance(MainActivity.this).clear();
        } else {
            SyncManager.getInstance(MainActivity.this).clear();
        }
        if (netBroadcastReceiver != null) {
            unregisterReceiver(netBroadcastReceiver);
        }
        // syncReceiver is always registered in onCreate, so it is unregistered without a null
        // check.
        unregisterReceiver(syncReceiver);
        // Dismissing before super.onDestroy keeps a visible dialog from outliving its activity's
        // window.
        dismissGoodsDownloadingDialog();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initGoodsDownloadingDialog() {
        goodsDownloadingDialog = new ProgressDialog(this);
        goodsDownloadingDialog.setMessage("正在同步商品数据...");
        // Cancelable, so the user can close it. Because isShowSyncDialog was cleared when it was
        // shown, it then stays closed until the next resume.
        goodsDownloadingDialog.setCancelable(true);
    }

    private void showGoodsDownloadingDialog() {
        // Shows only when the dialog exists, is not already visible, and has not been shown since
        // the last onResume.
        if (goodsDownloadingDialog != null && !goodsDownloadingDialog.isShowing() && isShowSyncDialog) {
            goodsDownloadingDialog.show();
            isShowSyncDialog = false;
        }
    }

    private void dismissGoodsDownloadingDialog() {
        // Does nothing when the dialog is already hidden, so both onDestroy and a 100% progress
        // broadcast can call it.
        if (goodsDownloadingDialog != null && goodsDownloadingDialog.isShowing()) {
            goodsDownloadingDialog.dismiss();
        }
    }
}
