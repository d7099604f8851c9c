/*
 * Shows one supply-goods bill, loaded from the local ORMLite database by the "supplyGoodsNo"
 * intent extra, and lets the user confirm it. onCreate finds the views, then initData loads the
 * bill and its detail lines, fetching the lines from the server when none are stored. In editable
 * mode, initData also sets up the assistant picker and a barcode or QR scanner. Each scan runs
 * searchGoods on a worker thread, which posts list and total updates back through mHandler on the
 * main looper. mSupplyGoodsDto and detailList are the shared state, and they are written back to
 * the database after each change. Confirming posts the bill over HTTPS or plain HTTP, depending on
 * a preference, and the result handlers record the upload outcome on the bill and close the
 * screen.
 */
package com.mibedor.bellepos.activity.supplygoods;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.supplygoods.ConfirmSupplyGoodsDetailAdapter;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.ShopAssistant;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.SalePopupWindowSingleChoice;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.webview.BLJavaScriptInterfaceObj;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen is read-only (isShowBtn false) when the bill has status 2 and uploadStatus 0, which
 * are the values handleUploadSuccess stores. In that mode the confirm button, the assistant picker
 * and scanning are all turned off.
 */
public class ConfirmSupplyGoodsActivity extends BaseActivity{
    private final static String TAG=ConfirmSupplyGoodsActivity.class.getSimpleName();
    private SearchTitleBarView titleBarView;

    private TextView bill_no_tv, amount_tv, notify_amount_tv, operator_user_tv, create_date_tv, supply_goods_user_tv;
    private ListView lv;
    private Button confirm_btn;
    /**
     * DAO for bill headers in DbManager's database. Every change to mSupplyGoodsDto is persisted
     * through this DAO with update.
     */
    protected Dao<SupplyGoodsDto, String> supplyGoodsDtoHelp;
    private Dao shopAssistantDao;
    private Dao brandDao;
    /**
     * Stays null if the query in initData throws, and is passed as-is to the picker in initPw.
     */
    private List<ShopAssistant> shopAssistants;

    /**
     * Null only while the activity is finishing because the bill was not found. Most methods below
     * dereference it without checking.
     */
    private SupplyGoodsDto mSupplyGoodsDto;
    protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;
    private ConfirmSupplyGoodsDetailAdapter mSupplyGoodsDetailAdapter;
    /**
     * Replaced wholesale by initAdapter, handleGetDataSuccess and queryDetailList. The adapter
     * sees a replacement only when updateListView is called.
     */
    private ArrayList<SupplyGoodsDetailDto> detailList = new ArrayList<>();
    private SalePopupWindowSingleChoice mPopWindow;
    private boolean isShowBtn = true;
    private String shardingFlag;//分表标示符
    protected Dao<Goods, String> goodsDaoHelp;

    private String shop;
    private QrScanUtil qrScanUtil;
    /**
     * Set only in initScan, before any scanner is created, so searchGoods can rely on it once a
     * scan arrives.
     */
    private Dao skuDao;
    private Dao goodsDao;
    /**
     * Brand numbers of the current shop, filled in initScan. They limit the fallback goods-code
     * lookup in searchGoods.
     */
    private List<String> brandList = new ArrayList<>();
    private BarcodeScanCommon barcodeScanCommon;
    /**
     * Written on the worker thread by searchGoods. It holds the SKU from the latest lookup, or
     * null.
     */
    private GoodsSku currgoodsSkus;

    /**
     * Bound to the main looper so that worker-thread results can touch views and the adapter.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onResume() {
        // At most one scanner is created in initScan, and neither exists in read-only mode, so
        // each call is null-guarded.
        super.onResume();

        if(barcodeScanCommon != null){
            barcodeScanCommon.onResume();
        }
        if(qrScanUtil != null){
            qrScanUtil.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Only the hardware scanner is paused here; the QR scanner is stopped in onStop instead.
        if(barcodeScanCommon != null){
            barcodeScanCommon.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if(qrScanUtil != null){
            qrScanUtil.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(barcodeScanCommon != null){
            barcodeScanCommon.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 根据商品条码搜索商品
     * @param barcode
     */
    private void searchGoods(final String barcode){
        // Each handled outcome below dismisses this dialog through a runnable posted to mHandler:
        // not found, matched, no match, or SQL error.
        startProgressDialog();
        ThreadUtils.getInstance().excute(new Runnable(){
            @Override
            public void run() {
                // Both builders are created up front, but only the fallback branch uses them.
                QueryBuilder<GoodsSku, String> skuQueryBuilder = skuDao.queryBuilder();

                QueryBuilder<Goods, String> goodsQueryBuilder = goodsDao.queryBuilder();
                try {

                    // First lookup is by barcode through GoodsDao. When several SKUs match, the
                    // first one is used.
                    List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
                    final GoodsSku foundSku;
                    if(skuList != null && skuList.size()>0){
                        foundSku = skuList.get(0);
                    }else{
                        // Fallback that treats the scanned text as a goods code, limited to the
                        // shop's brands. The query selects itemNo grouped by code and serves as a
                        // subquery, so code "A1" gives its itemNo and the first SKU of that item
                        // is taken.
                        goodsQueryBuilder.groupBy("code").selectColumns("itemNo").where().in("brandNo",brandList).and().eq("code",barcode.trim());
                        //根据条码关联查询款号对应的商品尺码
                        foundSku = skuQueryBuilder.where().in("itemNo",goodsQueryBuilder).queryForFirst();
                    }
                    currgoodsSkus = foundSku;

                    // The posted runnable below reads the local foundSku, so a newer scan writing
                    // currgoodsSkus cannot replace it before this one is shown.
                    if(foundSku == null){
                        postSearchGoodsFail(getString(R.string.no_barcode_goods));
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            String sizeNo = foundSku.getSizeNo();
                            String itemCode = foundSku.getGoods().getCode();
                            // A detail line is matched on both size number and goods item code, so
                            // both must be present.
                            if (!TextUtils.isEmpty(sizeNo) && !TextUtils.isEmpty(itemCode)) {
                                boolean isFind = false;
                                // Adds one to the first matching line and persists it, for example
                                // a count of 3 becomes 4. The loop stops at the first line whose
                                // update succeeds.
                                for (SupplyGoodsDetailDto mSupplyGoodsDetailDto : detailList) {
                                    if (sizeNo.equals(mSupplyGoodsDetailDto.getSizeNo()) && mSupplyGoodsDetailDto.getGoodsItemCode().equals(itemCode)) {
                                        int count = mSupplyGoodsDetailDto.getSupplyGoodsCount() + 1;
                                        mSupplyGoodsDetailDto.setSupplyGoodsCount(count);
                                        try {
                                            supplyGoodsDetailDtoHelp.update(mSupplyGoodsDetailDto);
                                            isFind = true;
                                            break;
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Scanning never adds lines. A SKU whose size and item are not
                                // already on the bill produces the NotSize toast, and the totals
                                // stay unchanged.
                                if (isFind) {
                                    updateAmountTv();
                                    mSupplyGoodsDetailAdapter.updateListView(detailList);
                                } else {
                                    postSearchGoodsFail(getString(R.string.NotSize));
                                }
                            } else {
                                postSearchGoodsFail(getString(R.string.SizeDataNull));
                            }
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                    postSearchGoodsFail(getString(R.string.no_barcode_goods));
                }
            }
        });
    }

    /**
     * Posts to mHandler, so it can be called from the worker thread as well as the main thread.
     */
    private void postSearchGoodsFail(final String message){
        mHandler.post(new Runnable(){
            @Override
            public void run() {
                dismissProgressDialog();
                showToast(message);
            }
        });
    }

    /**
     * Used on pads, where initScan creates a QrScanUtil. Both listeners feed the same searchGoods
     * path.
     */
    private QrScanUtil.QrScanListener qrresultListener = new QrScanUtil.QrScanListener() {
        @Override
        public void onResult(String barcodeStr) {
            searchGoods(barcodeStr);
        }
    };
    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcode) {
            searchGoods(barcode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. initData writes into the views and the title bar, so initTitleView
        // and initView must run before it.
        setContentView(R.layout.activity_supply_goods_confirm);

        initTitleView();
        initView();

        initData();
    }

    @Override
    protected void initTitleView() {
        titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitle(getString(R.string.SupplyGoodsDetail));
        titleBarView.setLeftOnclickListener(this);
        titleBarView.hideSearch();
        titleBarView.hideSearchBtn();
        titleBarView.setBtnRight(getString(R.string.SupplyGoodsUser));
        // mPopWindow is built in initPw during initData, which runs synchronously within onCreate
        // before any click can arrive.
        titleBarView.setRightIvOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mPopWindow.showPop(titleBarView);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void initView() {
        bill_no_tv = (TextView) findViewById(R.id.bill_no_tv);
        amount_tv = (TextView) findViewById(R.id.amount_tv);
        notify_amount_tv = (TextView) findViewById(R.id.notify_amount_tv);
        operator_user_tv = (TextView) findViewById(R.id.operator_user_tv);
        supply_goods_user_tv = (TextView) findViewById(R.id.supply_goods_user_tv);
        create_date_tv = (TextView) findViewById(R.id.create_date_tv);
        lv = (ListView) findViewById(R.id.lv);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        // Clicks on the confirm button go to click(View) through this activity as the listener.
        confirm_btn.setOnClickListener(this);
    }

    private void initData() {
        // Falls back to "" when the preference is absent. The value is sent with the detail-list
        // request.
        shardingFlag = PreferenceUtils.getPrefString(this, "shardingFlag", "");
        supplyGoodsDtoHelp = DbManager.getInstance(getApplicationContext()).getDao(SupplyGoodsDto.class);
        shopAssistantDao = DbManager.getInstance(getApplicationContext()).getDao(ShopAssistant.class);
        try {
            shopAssistants = shopAssistantDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        supplyGoodsDetailDtoHelp = DbManager.getInstance(getApplicationContext()).getDao(SupplyGoodsDetailDto.class);
        goodsDaoHelp = DbManager.getInstance(getApplicationContext()).getDao(Goods.class);
        getIntentSupplyGoodsDto();
        // 单据不存在时页面已关闭
        if (mSupplyGoodsDto == null) {
            return;
        }
        // A notify amount of zero or less is replaced by the bill amount and saved, for example
        // amount 12 and notify 0 become notify 12. Later openings then keep the stored value.
        if (mSupplyGoodsDto.getNotifyAmount() <= 0) {
            mSupplyGoodsDto.setNotifyAmount(mSupplyGoodsDto.getAmount());
            try {
                supplyGoodsDtoHelp.update(mSupplyGoodsDto);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        bill_no_tv.setText(getString(R.string.billNo2) + mSupplyGoodsDto.getSupplyGoodsNo());
        amount_tv.setText(getString(R.string.SupplyGoodsAmount) + mSupplyGoodsDto.getAmount() + getString(R.string.piece));
        notify_amount_tv.setText(getString(R.string.SupplyGoodsNotify) + mSupplyGoodsDto.getNotifyAmount() + getString(R.string.piece));
        operator_user_tv.setText(getString(R.string.Operator) + "：" + mSupplyGoodsDto.getOperatorUser());
        create_date_tv.setText(getString(R.string.AddDate) + DateUtil.date("yyyy-MM-dd HH:mm:ss", mSupplyGoodsDto.getCreateTime()));
        if (!TextUtils.isEmpty(mSupplyGoodsDto.getSupplyGoodsUser())) {
            titleBarView.setBtnRight(mSupplyGoodsDto.getSupplyGoodsUser());
        }
        initAdapter();

        // Read-only layout: hides the picker and the confirm button, and sets the count
        // description's weight to 0.6 to fill the space.
        if (!isShowBtn) {
            titleBarView.hideRightIv();
            confirm_btn.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((TextView) findViewById(R.id.count_des_tv)).getLayoutParams();
            params.weight = 0.6f;
            findViewById(R.id.count_des_tv).setLayoutParams(params);
        }
        // The picker is built in both modes, although its trigger is hidden when read-only.
        initPw();
        if (isShowBtn) {
            initScan();
        }
    }

    /**
     * Loads the first bill whose supplyGoodsNo equals the extra, and decides isShowBtn from its
     * status. finish() does not stop onCreate, so a missing bill or a query error leaves
     * mSupplyGoodsDto null, and initData checks for that.
     */
    private void getIntentSupplyGoodsDto() {
        String supplyGoodsNo = getIntent().getStringExtra("supplyGoodsNo");
        try {
            mSupplyGoodsDto = supplyGoodsDtoHelp.queryBuilder().where().eq("supplyGoodsNo", supplyGoodsNo).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (mSupplyGoodsDto == null) {
            showToast(getString(R.string.SupplyGoodsMsgError));
            finish();
        } else {
            if (mSupplyGoodsDto.getStatus() == 2 && mSupplyGoodsDto.getUploadStatus() == 0) {
                isShowBtn = false;
            }
            if (!isShowBtn) {
                supply_goods_user_tv.setVisibility(View.VISIBLE);
                supply_goods_user_tv.setText(getString(R.string.SupplyGoodsUser) + "：" + mSupplyGoodsDto.getSupplyGoodsUser());
            }
        }
    }

    /**
     * Loads the bill's local lines, sorts them by brand, and fills a notify count of zero or less
     * from the supply count. The adapter is built right away with whatever list exists. When the
     * list is empty, getSupplyGoodsDetail fetches from the server, and handleGetDataSuccess later
     * pushes the result through updateListView.
     */
    private void initAdapter() {
        try {
            detailList = (ArrayList<SupplyGoodsDetailDto>) supplyGoodsDetailDtoHelp.queryBuilder().where().eq("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo()).query();
            refreshlistview(detailList);

            if (detailList != null && detailList.size() > 0) {
                for (SupplyGoodsDetailDto mSupplyGoodsDetailDto : detailList) {
                    if (mSupplyGoodsDetailDto.getSupplyGoodsNotifyCount() <= 0) {
                        mSupplyGoodsDetailDto.setSupplyGoodsNotifyCount(mSupplyGoodsDetailDto.getSupplyGoodsCount());
                        try {
                            supplyGoodsDetailDtoHelp.update(mSupplyGoodsDetailDto);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (detailList == null || detailList.size() <= 0) {
            getSupplyGoodsDetail();
        }
        // The adapter receives isShowBtn, so it knows whether the screen is editable.
        mSupplyGoodsDetailAdapter = new ConfirmSupplyGoodsDetailAdapter(ConfirmSupplyGoodsActivity.this, detailList, isShowBtn);
        lv.setAdapter(mSupplyGoodsDetailAdapter);
    }

    private void initPw() {
        // The picker preselects the bill's current assistant number. A selection writes the name,
        // id and number onto the bill and saves it, and a null selection clears all three to "".
        // The title button then shows the name, or the placeholder text when the name is empty.
        // click(View) uses this name to decide whether confirming is allowed.
        mPopWindow = new SalePopupWindowSingleChoice(ConfirmSupplyGoodsActivity.this);
        mPopWindow.setSelectUserNo(mSupplyGoodsDto.getSupplyGoodsUserNo());
        mPopWindow.setData(shopAssistants);
        mPopWindow.setmOnItemClickListener(new SalePopupWindowSingleChoice.OnItemClickListener() {
            @Override
            public void onListener(ShopAssistant mAssistant) {
                if (mAssistant != null) {
                    mSupplyGoodsDto.setSupplyGoodsUser(mAssistant.getAssistantName());
                    mSupplyGoodsDto.setSupplyGoodsUserId(mAssistant.getId());
                    mSupplyGoodsDto.setSupplyGoodsUserNo(mAssistant.getAssistantNo());
                } else {
                    mSupplyGoodsDto.setSupplyGoodsUser("");
                    mSupplyGoodsDto.setSupplyGoodsUserId("");
                    mSupplyGoodsDto.setSupplyGoodsUserNo("");
                }
                try {
                    supplyGoodsDtoHelp.update(mSupplyGoodsDto);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(mSupplyGoodsDto.getSupplyGoodsUser())) {
                    titleBarView.setBtnRight(getString(R.string.SupplyGoodsUser));
                } else {
                    titleBarView.setBtnRight(mSupplyGoodsDto.getSupplyGoodsUser());
                }
            }
        });
    }

    /**
     * Sorts the given list in place, ascending by brand name with String.compareTo. The adapter is
     * not notified.
     */
    private void refreshlistview(List<SupplyGoodsDetailDto> billDeliveryDtls2) {
        Collections.sort(billDeliveryDtls2, new Comparator<SupplyGoodsDetailDto>() {
            @Override
            public int compare(SupplyGoodsDetailDto billDeliveryDtl1, SupplyGoodsDetailDto billDeliveryDtl2) {
                return billDeliveryDtl1.getGoodsBrandName().compareTo(billDeliveryDtl2.getGoodsBrandName());
            }
        });
    }

    /**
     * Goods and SKU DAOs come from DbMainManager, while shop brands come from DbManager. Only
     * Error is caught around scanner creation, so a constructor failing that way leaves both
     * scanners null and disables scanning. The shop number is read from the "shopNo" preference
     * with a null default, and every brand number found for it is appended to brandList.
     */
    private void initScan(){
        skuDao = DbMainManager.getInstance(getApplicationContext()).getDao(GoodsSku.class);
        goodsDao = DbMainManager.getInstance(ConfirmSupplyGoodsActivity.this).getDao(Goods.class);
        brandDao =  DbManager.getInstance(getApplicationContext()).getDao(ShopBrand.class);

        try {
            if(BLJavaScriptInterfaceObj.isPad(getApplicationContext())){
                qrScanUtil = new QrScanUtil(ConfirmSupplyGoodsActivity.this,qrresultListener);
            }else{
                barcodeScanCommon = new BarcodeScanCommon(ConfirmSupplyGoodsActivity.this,false,resultListener);
            }
        } catch (Error e) {
            e.printStackTrace();
        }

        shop = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo",null);
        QueryBuilder<ShopBrand, Integer> brandQueryBuilder = brandDao.queryBuilder();
        try {
            brandQueryBuilder.selectColumns("brandNo").where().eq("shopNo",shop);

            List<ShopBrand> list = brandQueryBuilder.query();
            for (ShopBrand sb : list){
                brandList.add(sb.getBrandNo());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Without a network this only shows a toast, and the list stays empty. The "isHttpsss"
     * preference picks the transport.
     */
    private void getSupplyGoodsDetail() {
        if (!NetUtil.isNetworkAvailable(this)) {
            ToastUtil.toasts(this, getString(R.string.noNetwork));
        } else {
            boolean isHttps = PreferenceUtils.getPrefBoolean(ConfirmSupplyGoodsActivity.this, "isHttpsss", false);
            startProgressDialog();
            if (isHttps) {
                getSupplyGoodsDetailHttps();
            } else {
                getSupplyGoodsDetailHttp();
            }

        }
    }

    /**
     * Sends billNo and shardingFlag. Both callbacks dismiss the dialog before showing the error or
     * handling the data.
     */
    private void getSupplyGoodsDetailHttps() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("billNo", mSupplyGoodsDto.getSupplyGoodsNo());
        params.put("shardingFlag", shardingFlag);
        HttpEngine.getInstance(ConfirmSupplyGoodsActivity.this).getSupplyGoodsDetail(params, new HttpListener<JSONObject>() {
            @Override
            public void fail(String error) {
                dismissProgressDialog();
                showToast(error);
            }

            @Override
            public void success(JSONObject response) {
                dismissProgressDialog();
                handleGetDataSuccess(response);
            }
        });
    }

    /**
     * Posts the same fields to the relative detail-list endpoint. The dialog is dismissed in
     * finish(), and JSONArray responses are ignored.
     */
    private void getSupplyGoodsDetailHttp() {
        RequestParams params = new RequestParams();
        params.put("billNo", mSupplyGoodsDto.getSupplyGoodsNo());
        params.put("shardingFlag", shardingFlag);
        AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/sell_repair_goods/detail/list"), params, new AsyncHttpUtil.JsonHttpHandler() {
            @Override
            public void success(JSONArray response) {

            }

            @Override
            public void success(JSONObject response) {
                handleGetDataSuccess(response);
            }

            @Override
            public void start() {

            }

            @Override
            public void finish() {
                dismissProgressDialog();
            }

            @Override
            public void fail(Throwable error) {
                showToast(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Any non-zero errorCode shows the server's message. Otherwise the body is parsed with Gson
     * into a ResultVo holding a list of detail lines.
     */
    private void handleGetDataSuccess(JSONObject object) {
        Log.d(TAG,"object="+object);
        if (object == null) {
            showToast(getString(R.string.noDataReturn));
        } else {
            String errorMessage = object.optString("errorMessage");
            int errorCode = object.optInt("errorCode");
            if (errorCode != 0) {
                showToast(errorMessage);
            } else {
                ResultVo<List<SupplyGoodsDetailDto>> resultVo = new ResultVo<List<SupplyGoodsDetailDto>>();
                Gson gson = new Gson();
                resultVo = gson.fromJson(object.toString(), new TypeToken<ResultVo<List<SupplyGoodsDetailDto>>>() {
                }.getType());
                // Gson builds an ArrayList for a List field by default, which this cast depends
                // on.
                ArrayList<SupplyGoodsDetailDto> list = (ArrayList<SupplyGoodsDetailDto>) resultVo.getData();
                if (list != null && list.size() > 0) {
                    int amount = 0;
                    int notifyAmount = 0;
                    // Lines whose uuid already exists locally are skipped. New lines get a default
                    // notify count, are inserted, and are added to the totals. For example, three
                    // new lines with counts 2, 1 and 4 give an amount of 7.
                    for (SupplyGoodsDetailDto detailDto : list) {
                        String uuid = detailDto.getUuid();
                        long count = 0;
                        try {
                            count = supplyGoodsDetailDtoHelp.queryBuilder().where().eq("uuid", uuid).countOf();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        if (count <= 0) {
                            if (detailDto.getSupplyGoodsNotifyCount() <= 0) {
                                detailDto.setSupplyGoodsNotifyCount(detailDto.getSupplyGoodsCount());
                            }
                            amount += detailDto.getSupplyGoodsCount();
                            notifyAmount += detailDto.getSupplyGoodsNotifyCount();
                            try {
                                supplyGoodsDetailDtoHelp.createIfNotExists(detailDto);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The full server list is shown in server order, because refreshlistview is
                    // not called on this path.
                    detailList = list;
                    mSupplyGoodsDto.setAmount(amount);
                    mSupplyGoodsDto.setNotifyAmount(notifyAmount);
                    amount_tv.setText(getString(R.string.SupplyGoodsAmount) + mSupplyGoodsDto.getAmount() + getString(R.string.piece));
                    notify_amount_tv.setText(getString(R.string.SupplyGoodsNotify) + mSupplyGoodsDto.getNotifyAmount() + getString(R.string.piece));
                    try {
                        supplyGoodsDtoHelp.update(mSupplyGoodsDto);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    mSupplyGoodsDetailAdapter.updateListView(detailList);
                } else {
                    showToast(getString(R.string.NotGoodsDetailData));
                }
            }
        }
    }


    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.confirm_btn:
                // Confirmation is blocked until an assistant name is set through the picker.
                if (TextUtils.isEmpty(mSupplyGoodsDto.getSupplyGoodsUser())) {
                    showToast(getString(R.string.Choice_SupplyGoodsUser));
                } else {
                    submitSupplyGoods();
                }
                break;
            default:
                break;
        }
    }

    private void submitSupplyGoods() {
        // Uses the same "isHttpsss" preference as the detail fetch to choose the transport.
        boolean isHttps = PreferenceUtils.getPrefBoolean(ConfirmSupplyGoodsActivity.this, "isHttpsss", false);
        //check network
        if (!NetUtil.isNetworkAvailable(ConfirmSupplyGoodsActivity.this)) {
            ToastUtil.toasts(ConfirmSupplyGoodsActivity.this, getString(R.string.noNetwork));
        } else {
            startProgressDialog();
            if (isHttps) {
                submitHttps();
            } else {
                submitHttp();
            }

        }
    }

    private void submitHttps() {
        // Parameters are built by UploadSupplyGoodsActivity from the bill and the current
        // detailList, with a final argument of 2. On failure this HTTPS path shows a toast and
        // finishes without changing the stored bill.
        HashMap<String, Object> params = UploadSupplyGoodsActivity.createHttpsHashMap(ConfirmSupplyGoodsActivity.this, mSupplyGoodsDto, detailList, 2);
        HttpEngine.getInstance(ConfirmSupplyGoodsActivity.this).submitSupplyGoods(params, new HttpListener<JSONObject>() {
            @Override
            public void fail(String error) {
                dismissProgressDialog();
                showToast(error);
                finish();
            }

            @Override
            public void success(JSONObject response) {
                dismissProgressDialog();
                handleUploadSuccess(response);
            }
        });
    }

    private void submitHttp() {
        // On a network failure the plain HTTP path records the error on the bill through
        // handleUploadFail, unlike the HTTPS path.
        RequestParams params = UploadSupplyGoodsActivity.createHttpRequestParams(ConfirmSupplyGoodsActivity.this, mSupplyGoodsDto, detailList, 2);
        AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/sell_repair_goods/modify_confirm"), params, new AsyncHttpUtil.JsonHttpHandler() {
            @Override
            public void success(JSONArray response) {

            }

            @Override
            public void success(JSONObject response) {
                handleUploadSuccess(response);
            }

            @Override
            public void start() {

            }

            @Override
            public void finish() {
                dismissProgressDialog();
            }

            @Override
            public void fail(Throwable error) {
                showToast(error.getLocalizedMessage());
                handleUploadFail(error.getLocalizedMessage());
            }
        });
    }

    private void handleUploadSuccess(JSONObject object) {
        // Success requires errorCode 0 and an empty errorMessage, which is stricter than the
        // detail fetch. On success the bill gets status 2, uploadStatus 0 and an empty failure
        // reason, so reopening it shows the read-only screen.
        dismissProgressDialog();
        if (object == null) {
            showToast(getString(R.string.noDataReturn));
            handleUploadFail(getString(R.string.noDataReturn));
        } else {
            String errorMessage = object.optString("errorMessage");
            int errorCode = object.optInt("errorCode");
            if (errorCode != 0 || !TextUtils.isEmpty(errorMessage)) {
                showToast(errorMessage);
                handleUploadFail(errorMessage);
            } else {
                mSupplyGoodsDto.setStatus(2);
                mSupplyGoodsDto.setUploadStatus(0);
                mSupplyGoodsDto.setUploadFailReason("");
                try {
                    supplyGoodsDtoHelp.update(mSupplyGoodsDto);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                showToast(getString(R.string.receiptSuccess));
                finish();
            }
        }
    }

    /**
     * Stores the reason with status 2 and uploadStatus 1. Since uploadStatus is not 0,
     * getIntentSupplyGoodsDto keeps the bill editable when it is reopened.
     */
    private void handleUploadFail(String failMsg) {
        mSupplyGoodsDto.setUploadFailReason(failMsg);
        mSupplyGoodsDto.setStatus(2);
        mSupplyGoodsDto.setUploadStatus(1);
        try {
            supplyGoodsDtoHelp.update(mSupplyGoodsDto);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        finish();
    }

    public void updateAmountTv() {
        // Reloads lines from the database when the list is empty. Only positive counts are summed,
        // for example counts 3, -1 and 2 give 5. The notify amount is not touched.
        if (detailList == null || detailList.size() <= 0) {
            queryDetailList();
        }
        int amount = 0;
        for (SupplyGoodsDetailDto dto : detailList) {
            if (dto.getSupplyGoodsCount() > 0) {
                amount += dto.getSupplyGoodsCount();
            }
        }
        mSupplyGoodsDto.setAmount(amount);
        try {
            supplyGoodsDtoHelp.update(mSupplyGoodsDto);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        amount_tv.setText(getString(R.string.SupplyGoodsAmount) + mSupplyGoodsDto.getAmount() + getString(R.string.piece));
    }

    /**
     * Reloads the bill's lines without sorting them and without notifying the adapter.
     */
    private void queryDetailList() {
        try {
            detailList = (ArrayList<SupplyGoodsDetailDto>) supplyGoodsDetailDtoHelp.queryBuilder().where().eq("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
