/*
 * Builds a store point-of-sale home screen with a header showing the shop number and name, a sales
 * summary panel, and a grid of twelve feature tiles. onCreateView inflates the layout, binds the
 * views and builds the tile list. It also reads two flags, the shop-evacuate preference and
 * whether any MenuModule rows exist, and onItemClickListener later uses both to decide whether a
 * tapped tile may open. Each onResume calls initBusinessInfo, which fetches sales figures at most
 * once per 15 minutes, using the static InfoDate timestamp. The fetch goes over either
 * AsyncHttpUtil or HttpEngine depending on a stored preference, and both paths end in
 * handleInitBusinessInfoSuccess, which fills the summary views.
 */
package com.mibedor.bellepos.fragement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseFragment;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.InventoryPriceActivity;
import com.mibedor.bellepos.activity.MoreActivity;
import com.mibedor.bellepos.activity.SyncDataActivity;
import com.mibedor.bellepos.activity.handover.HandoverOrderListActivity;
import com.mibedor.bellepos.activity.inventory.InventoryOrderListActivity;
import com.mibedor.bellepos.activity.notify.NotifyOrderListActivity;
import com.mibedor.bellepos.activity.returngoods.ReturnGoodsListActivity;
import com.mibedor.bellepos.activity.takedelivery.TakeDeliveryListActivity;
import com.mibedor.bellepos.activity.transfer.TransferListActivity;
import com.mibedor.bellepos.adapter.HomeAdapter;
import com.mibedor.bellepos.bean.HomeGridviewBean;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.SaleDataBean;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.view.webview.WebActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainHomeFragment extends BaseFragment {
    private static final String TAG = "MainHomeFragment";
    private HomeAdapter homeAdapter;
    private TextView titleTv, leftTitleTv;
    private ImageView rightBtn;
    private RelativeLayout rl;
    /**
     * Backs the grid adapter: initDate fills it and hands this same list to HomeAdapter, and
     * onItemClick indexes it by position, so tile order here is tile order on screen.
     */
    private List<HomeGridviewBean> homeGridviewBeans = new ArrayList<>();
    /**
     * Scratch reference reused while building each tile in initDate; after that method it just
     * points at the last tile added.
     */
    private HomeGridviewBean homeGridviewBean;
    private GridView gridview;
    /**
     * 首页销售信息
     */
    private SaleDataBean saleDataBean;
    private TextView salesDate;
    private TextView salesVolumeTv;
    private TextView amountOfMoneyTv;
    private TextView maDanTv, saleTv, return_good_tv, return_good_sale_tv, assistantName;
    /**
     * Assigned on every sales-data request from the DbManager instance, then used only to read the
     * first MobilePosUser row.
     */
    private Dao<MobilePosUser, String> posDao;
    //是否停用门店   true  停用    false  未停用 （默认）
    private boolean isShopEvacuate;
    /**
     * True when the MenuModule table has at least one row; if the query throws it keeps its
     * previous value, which is false on a fresh instance.
     */
    private boolean hasModules;
    /**
     * 上次获取首页信息的时间，用于控制重复请求
     */
    public static long InfoDate = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of the calls below matters: initDate sets the adapter on the gridview that
        // initView looks up, so initView must run first.
        baseView = inflater.inflate(R.layout.fragement_main, null);
        initTitleView();
        initView();
        initDate();
        initModeule();
        return baseView;
    }

    /**
     * 初始化标头文件
     */
    void initTitleView() {
        rl = (RelativeLayout) baseView.findViewById(R.id.rl);
        titleTv = (TextView) baseView.findViewById(R.id.titleTv);
        rightBtn = (ImageView) baseView.findViewById(R.id.rightBtn);
        leftTitleTv = (TextView) baseView.findViewById(R.id.leftTitleTv);
        rl.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        // Missing preferences fall back to empty strings; for example shopNo "A01" and shopName
        // "Main" give the title "A01 Main", while two empty values give a single space.
        String shopName = PreferenceUtils.getPrefString(getActivity(), "shopName", "");
        String shopNo = PreferenceUtils.getPrefString(getActivity(), "shopNo", "");

        titleTv.setText(String.format("%s %s", shopNo, shopName));
    }

    @Override
    protected void initView() {
        salesVolumeTv = (TextView) baseView.findViewById(R.id.salesVolumeTv);
        amountOfMoneyTv = (TextView) baseView.findViewById(R.id.amountOfMoneyTv);
        maDanTv = (TextView) baseView.findViewById(R.id.maDanTv);
        saleTv = (TextView) baseView.findViewById(R.id.saleTv);
        return_good_tv = (TextView) baseView.findViewById(R.id.return_good_tv);
        return_good_sale_tv = (TextView) baseView.findViewById(R.id.return_good_sale_tv);
        salesDate = (TextView) baseView.findViewById(R.id.salesDate);
        assistantName = (TextView) baseView.findViewById(R.id.assistantName);
        gridview = (GridView) baseView.findViewById(R.id.gridview);
        gridview.setOnItemClickListener(onItemClickListener);

        // The stored server address only selects which environment label the header shows; a
        // missing preference falls back to the production address.
        String ip = PreferenceUtils.getPrefString(context, "server_ip", "retail.mpos-shop.example/mpos");
        setDevIconTextView(ip);
    }

    /**
     * Compares the trimmed address against three fixed values and picks the matching label; any
     * other address, including a hand-entered one, falls through to the test label.
     */
    private void setDevIconTextView(String ip) {
        if("train.mpos-shop.example/mpos".equals(ip.trim())){//培训
         leftTitleTv.setText(R.string.train_url);
        } else if( "172.17.210.53:3500/mpos".equals(ip.trim())){//开发
            leftTitleTv.setText(R.string.dev_url);

        } else if( "retail.mpos-shop.example/mpos".equals(ip.trim())){//正式

            leftTitleTv.setText(R.string.production_url);
        } else {
            leftTitleTv.setText(R.string.test_url);
        }
    }

    /**
     * Builds the fixed tile list, where each tile has a normal icon, a pressed icon and a display
     * name. onItemClick dispatches on that name, some tiles using literal text and some using
     * string resources, so renaming a tile here needs the matching comparison changed there.
     */
    private void initDate() {
        homeGridviewBeans = new ArrayList<>();
        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.bill_normal);
        homeGridviewBean.setOnclickdrawableId(R.drawable.bill_onclick);
        homeGridviewBean.setDrawableName("销售开单");
        homeGridviewBeans.add(homeGridviewBean);

        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.bill_fast_normal);
        homeGridviewBean.setOnclickdrawableId(R.drawable.bill_fast_onclick);
        homeGridviewBean.setDrawableName("快速开单");
        homeGridviewBeans.add(homeGridviewBean);

        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.bill_price_normal);
        homeGridviewBean.setOnclickdrawableId(R.drawable.bill_price_press);
        homeGridviewBean.setDrawableName("价格查询");
        homeGridviewBeans.add(homeGridviewBean);

        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.unfinishedindent_normal);
        homeGridviewBean.setOnclickdrawableId(R.drawable.unfinishedindent_onclick);
        homeGridviewBean.setDrawableName("未完成订单");
        homeGridviewBeans.add(homeGridviewBean);

        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.inventory_query_normal);
        homeGridviewBean.setOnclickdrawableId(R.drawable.inventory_query_press);
        homeGridviewBean.setDrawableName("库存查询");
        homeGridviewBeans.add(homeGridviewBean);

        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.shopgetgoods_normal);
        homeGridviewBean.setOnclickdrawableId(R.drawable.shopgetgoods_onclick);
        homeGridviewBean.setDrawableName(getString(R.string.Takedelivery));
        homeGridviewBeans.add(homeGridviewBean);

        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.rollout_normal);
        homeGridviewBean.setOnclickdrawableId(R.drawable.rollout_onclick);
        homeGridviewBean.setDrawableName(getString(R.string.NotifyTitle));
        homeGridviewBeans.add(homeGridviewBean);

        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.shoprollout_normal);
        homeGridviewBean.setOnclickdrawableId(R.drawable.shoprollout_onclick);
        homeGridviewBean.setDrawableName(getString(R.string.transfer_title));
        homeGridviewBeans.add(homeGridviewBean);

        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.shopcheck_normal);
        homeGridviewBean.setOnclickdrawableId(R.drawable.shopcheck_onclick);
        homeGridviewBean.setDrawableName(context.getResources().getString(R.string.shopInventory));
        homeGridviewBeans.add(homeGridviewBean);

        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.shop_neary_normal);
        homeGridviewBean.setOnclickdrawableId(R.drawable.shop_neary_onclick);
        homeGridviewBean.setDrawableName(getString(R.string.Handover2));
        homeGridviewBeans.add(homeGridviewBean);

        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.sync_nor);
        homeGridviewBean.setOnclickdrawableId(R.drawable.sync_pre);
        homeGridviewBean.setDrawableName("数据同步");
        homeGridviewBeans.add(homeGridviewBean);

        homeGridviewBean = new HomeGridviewBean();
        homeGridviewBean.setNormaldrawableId(R.drawable.inv_price_nor);
        homeGridviewBean.setOnclickdrawableId(R.drawable.inv_price_press);
        homeGridviewBean.setDrawableName("离线库存");
        homeGridviewBeans.add(homeGridviewBean);

        homeAdapter = new HomeAdapter(getActivity(), homeGridviewBeans);
        gridview.setAdapter(homeAdapter);
        // A transparent ColorDrawable removes the GridView's default press highlight; the
        // adapter's own selection state, set in onItemClick, shows which tile was tapped instead.
        gridview.setSelector(new ColorDrawable(0));
    }

    private void initModeule() {
        // Defaults to false, so a device that never stored the flag treats the shop as active and
        // allows all tiles.
        isShopEvacuate = PreferenceUtils.getPrefBoolean(context, "isShopEvacuate", false);
        // Any row in the MenuModule table counts as having modules; the contents of the rows are
        // not inspected.
        Dao ModuleDao = DbManager.getInstance(getActivity()).getDao(MenuModule.class);
        try {
            List<MenuModule> MenuModules = ModuleDao.queryForAll();
            if (MenuModules.size() == 0) {
                hasModules = false;

            } else {
                hasModules = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化业务信息
     */
    private void initBusinessInfo() {
        // With no connection nothing is requested, and the toast is shown only when the fragment
        // is visible, so a resume behind another screen stays silent.
        if (NetUtil.isNetworkConnected(context)) {
            // This stored preference chooses the transport: true routes through HttpEngine, false
            // through AsyncHttpUtil.
            boolean isHttps = PreferenceUtils.getPrefBoolean(context, "isHttpsss", false);
            // The window is 15 * 60 * 1000 = 900,000 ms. For example, after a fetch at time T, a
            // resume at T+10 min is skipped and one at T+16 min fetches. InfoDate is set before
            // the request is sent, so a failed request also blocks retries for the full window.
            if (System.currentTimeMillis() - InfoDate > 15 * 60 * 1000) {
                InfoDate = System.currentTimeMillis();
                if (isHttps) {
                    initBusinessInfoHttps();
                } else {
                    initBusinessInfoHttp();
                }
            }
        } else if (isVisible()) {
            showToast("无网络,请检查网络后再试");
        }

    }

    /**
     * 获取首页信息
     * url:mobile_pos/sales/compass/sale_data
     */
    void initBusinessInfoHttp() {
        RequestParams requestParams = new RequestParams();
        // Only the first MobilePosUser row is read; if there is none, or the query throws, the
        // request simply goes out without shardingFlag.
        posDao = DbManager.getInstance(context).getDao(MobilePosUser.class);
        MobilePosUser posUser = null;
        try {
            posUser = posDao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (posUser != null) {
            requestParams.put("shardingFlag", posUser.getshardingFlag());
        }
        String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
        // An empty shop number aborts the request after logging and toasting, so the summary views
        // keep whatever text they had.
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
            ToastUtil.toasts(context, R.string.shopNoisNull);
        } else {
            requestParams.put("shopNo", shopNo);
            // Only a JSONObject success is acted on; the array, failure, start and finish
            // callbacks are empty, so on error the previous figures stay on screen.
            AsyncHttpUtil.get(UrlConstants.getUrl(context, "mobile_pos/sales/compass/sale_data"), requestParams, new AsyncHttpUtil.JsonHttpHandler() {
                @Override
                public void success(JSONObject response) {
                    handleInitBusinessInfoSuccess(response);
                }

                @Override
                public void success(JSONArray response) {

                }

                @Override
                public void fail(Throwable error) {

                }

                @Override
                public void start() {

                }

                @Override
                public void finish() {

                }
            });
        }
    }

    /**
     * 获取首页信息
     */
    void initBusinessInfoHttps() {
        // Builds the same shardingFlag and shopNo parameters as the HTTP path, but in a raw
        // HashMap for HttpEngine.saleData.
        HashMap requestParams = new HashMap();
        posDao = DbManager.getInstance(context).getDao(MobilePosUser.class);
        MobilePosUser posUser = null;
        try {
            posUser = posDao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (posUser != null) {
            requestParams.put("shardingFlag", posUser.getshardingFlag());
        }
        String shopNo = PreferenceUtils.getPrefString(context, "shopNo", "");
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, context.getString(R.string.shopNoisNull));
            ToastUtil.toasts(context, R.string.shopNoisNull);
        } else {
            requestParams.put("shopNo", shopNo);
            // As on the HTTP path, only success updates the screen; fail is ignored.
            HttpEngine.getInstance(context).saleData(requestParams, new HttpListener<JSONObject>() {
                @Override
                public void success(JSONObject response) {
                    handleInitBusinessInfoSuccess(response);
                }

                @Override
                public void fail(String response) {

                }
            });
        }
    }

    /**
     * 处理首页信息
     *
     * @param response the response
     */
    @SuppressLint("DefaultLocale")
    void handleInitBusinessInfoSuccess(JSONObject response) {
        // Reads the "data" object from the response, maps it to SaleDataBean with Gson, and writes
        // each figure into its TextView. Counts use %d, so those getters must return integer
        // types; amounts use %s and show whatever text the bean gives. For example, saleNumber 3
        // and saleCount 5 render as "销量:3笔/5件". Any exception is only printed, which leaves the
        // earlier text in place.
        try {
            Logger.i(TAG, "response", response.toString());
            JSONObject jsonObject = response.optJSONObject("data");
            if (jsonObject != null) {
                saleDataBean = GsonImpl.get().toObject(jsonObject.toString(), SaleDataBean.class);
                salesDate.setText(String.format("销售日期:%s", saleDataBean.getOutDate()));
                salesVolumeTv.setText(String.format("销量:%d笔/%d件", saleDataBean.getSaleNumber(), saleDataBean.getSaleCount()));
                amountOfMoneyTv.setText(String.format("销售金额:￥%s", saleDataBean.getSaleAmount()));
                maDanTv.setText(String.format("孖单:%d笔", saleDataBean.getMultiNumber()));
                saleTv.setText(String.format("客  单  价:￥%s", saleDataBean.getGuestBillAmount()));
                return_good_tv.setText(String.format("退货:%d笔/%d件", saleDataBean.getReturnNumber(), saleDataBean.getReturnCount()));
                return_good_sale_tv.setText(String.format("退货金额:￥%s", saleDataBean.getReturnAmount()));
            } else {
                String errorMessage = response.optString("errorMessage");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void click(View view) {
        // The header's right button opens the search page with an empty key, and tapping the
        // header row opens MoreActivity.
        switch (view.getId()) {
            case R.id.rightBtn:
                search("");
                break;
            case R.id.rl:
                startActivity(new Intent().setClass(getActivity(), MoreActivity.class));
                break;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Marks the tapped tile as selected and redraws the grid, and this runs before the
            // permission checks, so even a denied tile shows as selected.
            homeAdapter.setSeclection(position);
            homeAdapter.notifyDataSetChanged();
            String name = homeGridviewBeans.get(position).getDrawableName();
            // There are two gates. First, an evacuated shop may not use the four sales and
            // offline-stock tiles. Second, without MenuModule rows only "数据同步" and "离线库存" pass.
            // For example, with the shop evacuated and no modules, tapping "数据同步" opens
            // SyncDataActivity, but tapping "离线库存" is refused by the first gate even though the
            // second gate would allow it.
            if (!isShopEvacuate || !(name.equals("离线库存") || name.equals("销售开单") || name.equals("未完成订单") || name.equals("快速开单"))) {
                if (hasModules || name.equals("数据同步") || name.equals("离线库存")) {
                    // Each branch matches either a literal name or the localized resource string,
                    // so a tile opens correctly whichever form initDate gave it. A name that
                    // matches no branch does nothing beyond the selection highlight.
                    if ("验货".equals(name) || name.equals(getString(R.string.Takedelivery))) {//进入验货页面
                        gotoExistActivity(TakeDeliveryListActivity.class);
                    } else if ("店转货".equals(name) || name.equals(getString(R.string.transfer_title))) {//进入店转货页面
                        gotoExistActivity(TransferListActivity.class);
                    } else if ("店盘点".equals(name) || name.equals(context.getResources().getString(R.string.shopInventory))) {//进入店盘点页面
                        gotoExistActivity(InventoryOrderListActivity.class);
                    } else if ("调货通知单".equals(name) || name.equals(getString(R.string.NotifyTitle))) {//进入调货通知单列表页面
                        gotoExistActivity(NotifyOrderListActivity.class);
                    } else if ("销售开单".equals(name)) {//进入开单业务
                        gotoWebActivity(UrlConstants.getUrl(getActivity(), "mobile_pos/sales/order"));
                    } else if ("客退换货".equals(name)) {//进入退货页面
                        gotoWebActivity(UrlConstants.getUrl(getActivity(), "mobile_pos/sales/return_exchange/index"));
                    } else if ("未完成订单".equals(name)) {//进入销售开单未完成订单
                        gotoWebActivity(UrlConstants.getUrl(getActivity(), "mobile_pos/sales/unfinished_order"));
                    } else if ("销售记录".equals(name)) {//进入销售开单提货记录
                        gotoWebActivity(UrlConstants.getUrl(getActivity(), "mobile_pos/sales_record/list"));
                    } else if ("销售日结".equals(name)) {//进入销售日结业务
                        search("");
                    } else if ("店退残".equals(name)) {//进入店退残业务
                        gotoExistActivity(ReturnGoodsListActivity.class);
                    } else if ("数据同步".equals(name)) {
                        gotoExistActivity(SyncDataActivity.class);
                    } else if ("配送交接".equals(name) || name.equals(getString(R.string.Handover2))) {//配送交接
                        gotoExistActivity(HandoverOrderListActivity.class);
                    } else if ("价格查询".equals(name)) {//进入商品查询列表
                        gotoWebActivity(UrlConstants.getUrl(getActivity(), "mobile_pos/sales/price_search/shop_price_list"));
                    } else if ("快速开单".equals(name)) {//进入开单列表 isFastBill=true
                        gotoWebActivity(UrlConstants.getUrl(getActivity(), "mobile_pos/sales/order?isFastBill=true"));
                    } else if ("特卖开单".equals(name)) {//进入开单列表 businessType=6特卖联票
                        gotoWebActivity(UrlConstants.getUrl(getActivity(), "mobile_pos/sales/order?businessType=6"));
                    } else if ("离线库存".equals(name)) {//进入离线库存页面
                        gotoExistActivity(InventoryPriceActivity.class);
                    } else if ("库存查询".equals(name)) {//进入查询列表
                        search("");
                    }
                } else {
                    // Reached when the shop is active or the tile is allowed, but no MenuModule
                    // rows exist and the tile is not one of the two exempt ones.
                    ToastUtil.toasts(getActivity(), "无权限访问，请开通权限");
                }
            } else {
                ToastUtil.toasts(getActivity(), "无权限访问，请开通权限");
            }
            // Runs on every tap, whether a screen opened or access was refused.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /**
     * Opens WebActivity on the given server URL with its title bar, bottom bar and loading
     * indicator hidden and its error view enabled; search uses the same extras.
     */
    private void gotoWebActivity(String url) {

        Intent intent = new Intent();
        intent.setClass(getActivity(), WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);

        bundle.putBoolean("web_show_title", false);
        bundle.putBoolean("web_show_bootom", false);

        bundle.putBoolean("web_show_loading", false);
        bundle.putBoolean("web_show_error", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the price-search URL by appending shopNo and searchKey directly, without encoding.
     * Every caller here passes "", so with shopNo "A01" the URL ends in
     * "search?shopNo=A01&searchKey=".
     */
    private void search(String searchKey) {
        String shopNo = PreferenceUtils.getPrefString(getActivity(), "shopNo", "");
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebActivity.class);
        Bundle bundle = new Bundle();
        String url = UrlConstants.getUrl(getActivity(), "mobile_pos/sales/price_search/search") + "?shopNo=" + shopNo + "&searchKey=" + searchKey;
        bundle.putString("web_url", url);
        bundle.putBoolean("web_show_title", false);
        bundle.putBoolean("web_show_bootom", false);

        bundle.putBoolean("web_show_loading", false);
        bundle.putBoolean("web_show_error", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshed on every start rather than once at creation, so an assistant name stored while
        // another screen was in front shows up on return.
        assistantName.setText(String.format("营业员:%s", PreferenceUtils.getPrefString(getActivity(), "assistant_name", "")));
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取首页信息
        initBusinessInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static timestamp lets the next created view fetch sales data at once
        // instead of waiting out the previous window.
        InfoDate = 0;
    }
}
