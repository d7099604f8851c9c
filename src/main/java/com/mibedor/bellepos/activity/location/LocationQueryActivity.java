/*
 * Looks up where goods are stored in a shop and prints price tags, in two modes switched by
 * queryType: goods query (0) and storage-location query (1). A scan, the soft-keyboard search key
 * or the title search button feeds the search text in. In mode 0, checkBarcode resolves the text
 * against local SKU and goods tables, asking the user to choose when several goods match.
 * ThreadcheckBarcode then fills the header and requests per-size locations over HTTP or HTTPS.
 * handleSuccess fills the size list, and initBarcode attaches barcodes so print can send checked
 * sizes to the printer. In mode 1, paged results for a location key accumulate in itemsBeans until
 * the server total is reached.
 */
package com.mibedor.bellepos.activity.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.location.LocationQueryAdapter;
import com.mibedor.bellepos.adapter.location.LocationQueryGoodAdapter;
import com.mibedor.bellepos.adapter.location.LocationSearchAdapter;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品查询总页面
 */
public class LocationQueryActivity extends BaseActivity {
    private ListView listView;//数据展示
    private CustomListView goodlistView;
    private TextView itemCodeTv;//商品自编码
    private TextView brandNameTv;//品牌
    private TextView goodNameTv;//商品名称
    private TextView colorTv;//颜色
    private Button add_btn;//加
    private Button sub_btn;//减
    private Button print_btn;//打印
    private Button query_type_btn;
    private TextView numTv;
    private SearchTitleBarView titleBarView;//搜索界面
    private LocationSearchAdapter searchAdapter;
    private LocationQueryAdapter editAdapter;
    private LocationQueryGoodAdapter queryGoodAdapter;
    /**
     * The goods being queried, set by checkBarcode, the brand dialog, the search list or
     * ThreadcheckGood; ThreadcheckBarcode treats null as "nothing found".
     */
    private Goods goods;//待查询商品信息
    /**
     * In mode 0, initTop first sets this to a header-only bean built from goods, and handleSuccess
     * replaces it with the server entry whose itemNo matches; in mode 1 it holds the items
     * accumulated over all loaded pages.
     */
    private LocationBean locationBean;
    /**
     * Filtered view of locationBean that the size list adapter shows; setListViewData rebuilds its
     * items from locationBean, sharing the same item objects.
     */
    private LocationBean mListViewLocationBean;
    /**
     * Mode 1 only: every bean received so far across pages; its size is compared with the server
     * total to decide whether more pages exist.
     */
    private List<LocationBean> locationBeanList = new ArrayList<>();
    /**
     * Checked sizes for the current print job, cleared at the start of each print.
     */
    private List<LocationBean.ItemsBean> printDtls = new ArrayList<>();//打印的尺码信息
    private CheckBox checkBox;//全选
    private RadioGroup Price_RadioGroup;//打印价格类型
    private String shop;//门店
    private String brandStr;
    private Dao skuDao;//商品尺码信息
    /**
     * Recreated by checkBarcode on each search and reused by initBarcode, so initBarcode depends
     * on a checkBarcode call having run first.
     */
    private QueryBuilder skuQueryBuilder;//商品尺码信息
    private Dao goodsDao;//商品信息
    /**
     * Also recreated by checkBarcode; ThreadcheckGood adds its brand and code conditions to this
     * builder.
     */
    private QueryBuilder goodsQueryBuilder;
    private Dao brandDao;
    private QueryBuilder brandQueryBuilder;
    private ListView SearchListView;//搜索名单
    /**
     * Brand numbers authorised for the shop, loaded in initData; ThreadcheckGood reloads them when
     * the list is still empty and uses them in an "in" condition.
     */
    private List<String> brandList = new ArrayList<>();//授权品牌集合
    private Dialog brandDialog = null;
    private List<GoodsSku> CheckGoodsSkus = new ArrayList<>();//搜索到的尺码
    private List<GoodsSku> PrintGoodsSkus = new ArrayList<>();//打印商品的尺码
    private List<Goods> CheckGoods = new ArrayList<>();//搜索到的商品
    private BarcodeScanCommon barcodeScanCommon;//scan
    /**
     * True while ThreadcheckGood's background query runs; checkBarcode ignores new input during
     * that time.
     */
    private boolean isLoading = false;
    /**
     * Copies per tag; sub_btn never lets it drop below 1.
     */
    private int num = 1;//打印的数量
    /**
     * 0 selects the tag price and 1 the retail price, following the radio group listener.
     */
    private int PriceType = 1;//价格类型
    private LinearLayout bottom_btn_layout;//打印区域
    private LinearLayout bottom_layout;//打印区域
    private LinearLayout top_layout;//基础信息区域
    private LinearLayout top_location_layout;//基础信息区域
    private BasePrinter mPrinter;//打印机
    /**
     * Printer model index read from the "printBModel" preference and passed to getPrinter.
     */
    private int printTagChoice;
    private int queryType = 0;//0商品查询，1库位查询
    /**
     * Page requested in mode 1: a new search resets it to 1, load-more increments it, and
     * handleFail steps it back after a failed load-more.
     */
    private int pageNo = 1;
    private CheckBox mLocationCb;//显示全部尺码
    /**
     * Read from the "isHttpsss" preference; true routes both query modes through HttpEngine, false
     * through AsyncHttpUtil.
     */
    private boolean isHttps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before the views are wired, so the DAOs, shop number and brand list
        // already exist before any listener can start a query.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_query);
        initData();
        initTitleView();
        initView();
    }

    @Override
    protected void onResume() {
        // barcodeScanCommon stays null when its constructor threw, so every lifecycle hook checks
        // it first.
        if (null != barcodeScanCommon) {
            barcodeScanCommon.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != barcodeScanCommon) {
            barcodeScanCommon.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (null != barcodeScanCommon) {
            barcodeScanCommon.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 数据初始化
     */
    private void initData() {

        // Catches Error rather than Exception; on a device without a scanner it shows a toast,
        // leaves barcodeScanCommon null, and typed searches still work.
        try {//Scan
            barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);}
        catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
        isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        // The shop number, possibly null if it was never stored, goes into every brand query and
        // server request.
        shop = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", null);
        // SKU and goods tables come from DbMainManager, while the shop-brand table on the next
        // lines comes from DbManager.
        skuDao = DbMainManager.getInstance(getApplicationContext()).getDao(GoodsSku.class);
        goodsDao = DbMainManager.getInstance(getApplicationContext()).getDao(Goods.class);
        brandDao = DbManager.getInstance(getApplicationContext()).getDao(ShopBrand.class);
        printTagChoice = PreferenceUtils.getPrefInt(this, "printBModel", 0);
        // If this query fails, brandList stays empty and ThreadcheckGood tries again before its
        // fuzzy search.
        try {//获取授权品牌集合
            brandQueryBuilder = brandDao.queryBuilder();
            brandQueryBuilder.selectColumns("brandNo").where().eq("shopNo", shop);
            List<ShopBrand> list = brandQueryBuilder.query();
            for (ShopBrand sb : list) {
                brandList.add(sb.getBrandNo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initView() {
        listView = (ListView) findViewById(R.id.lv);
        goodlistView = (CustomListView) findViewById(R.id.top_lv);
        itemCodeTv = (TextView) findViewById(R.id.itemCodeTv);
        brandNameTv = (TextView) findViewById(R.id.brandNameTv);
        goodNameTv = (TextView) findViewById(R.id.goodNameTv);
        colorTv = (TextView) findViewById(R.id.colorTv);
        add_btn = (Button) findViewById(R.id.add_btn);
        sub_btn = (Button) findViewById(R.id.sub_btn);
        print_btn = (Button) findViewById(R.id.print_btn);
        numTv = (TextView) findViewById(R.id.numTv);
        checkBox = (CheckBox) findViewById(R.id.All_CheckBox);
        Price_RadioGroup = (RadioGroup) findViewById(R.id.Price_RadioGroup);
        query_type_btn = (Button) findViewById(R.id.query_type_btn);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        top_location_layout = (LinearLayout) findViewById(R.id.top_location_layout);
        bottom_btn_layout = (LinearLayout) findViewById(R.id.bottom_btn_layout);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        SearchListView = (ListView) findViewById(R.id.searchListView);
        mLocationCb = (CheckBox) findViewById(R.id.location_cb_all_sizeNo);
        print_btn.setOnClickListener(this);
        add_btn.setOnClickListener(this);
        sub_btn.setOnClickListener(this);
        query_type_btn.setOnClickListener(this);
        findViewById(R.id.goto_storage_manager_btn).setOnClickListener(this);
        // Checks or unchecks every item of locationBean, including sizes hidden by the size
        // filter; the visible rows are the same objects, so notifying the adapter redraws them.
        checkBox.setOnClickListener(new View.OnClickListener() {//全选监听事件
            public void onClick(View v) {
                if (locationBean != null
                        && !ListUtils.isEmpty(locationBean.getItems())) {
                    boolean isCheck = checkBox.isChecked();
                    for (LocationBean.ItemsBean locationDtl : locationBean
                            .getItems()) {
                        locationDtl.setCheck(isCheck);
                    }
                    if (editAdapter != null) {
                        editAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Switches between showing only the scanned size and showing all sizes; all checks are
        // cleared first so no size hidden by the switch stays selected for printing.
        mLocationCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationBean != null
                        && !ListUtils.isEmpty(locationBean.getItems())) {
                    //先清空全选状态
                    for (LocationBean.ItemsBean bean : locationBean.getItems()) {
                        bean.setCheck(false);
                    }
                    boolean isCheck = mLocationCb.isChecked();
                    setListViewData(isCheck);
                    if (editAdapter != null) {
                        editAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        Price_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.tagPrice_radio) {//吊牌价
                    PriceType = 0;
                } else if (checkedId == R.id.salePrice_radio) {//零售价
                    PriceType = 1;
                }
            }
        });
        // Positions line up with CheckGoods because initSearchList gives that same list to the
        // adapter.
        SearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                hideSearchView();//关闭搜索界面
                goods = CheckGoods.get(position);
                ThreadcheckBarcode();
            }
        });
    }

    /**
     * 初始化标题栏
     */
    protected void initTitleView() {
        titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);// 初始化返回键
        titleBarView.setTitle("");
        titleBarView.setSearchHint(getString(R.string.GoodNoBarcode));
        titleBarView.setLeftOnclickListener(this);
        titleBarView.setBtnRight(R.drawable.title_serch_bg);// 初始化查询
        titleBarView.setRightIvOnclickListener(this);
        titleBarView.setOnEditorActionListener(oneditoractionlistener);
        titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);// 删除键
    }

    /**
     * 上层信息封装
     */
    private void initTop() {
        // In mode 0 the bean built here has header fields only; handleSuccess later replaces it
        // with the server's bean that carries the sizes.
        bottom_btn_layout.setVisibility(View.GONE);
        if (queryType == 0) {//商品查询
            locationBean = new LocationBean();
            locationBean.setItemCode(goods.getCode());
            locationBean.setItemName(goods.getName());
            locationBean.setBrandName(goods.getBrandName());
            locationBean.setColorName(goods.getColorName());
            itemCodeTv.setText(locationBean.getItemCode());
            brandNameTv.setText(locationBean.getBrandName());
            goodNameTv.setText(locationBean.getItemName());
            colorTv.setText(locationBean.getColorName());
            top_layout.setVisibility(View.VISIBLE);
            bottom_layout.setVisibility(View.VISIBLE);
        } else {//库位查询
            top_location_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据条码获取商品
     *
     * @param shopBarcode
     */
    private void checkBarcode(String shopBarcode) {
        // Example: "123" is rejected with a toast, while "1234" goes on; the length check uses the
        // untrimmed text and only the lookup trims it. Zero matching SKUs fall back to a fuzzy
        // code search, one is used directly, and several open a chooser dialog.
        try {
            if (!isLoading) {
                if (shopBarcode.length() < 4) {
                    showToast(R.string.goodsinto_title_hint4);
                } else {
                    skuQueryBuilder = skuDao.queryBuilder();
                    goodsQueryBuilder = goodsDao.queryBuilder();
                    // SKUs found by barcode are filtered again by the brand list saved under
                    // "SAVE_ALL_BRAND_ARRAY", read fresh on each search.
                    brandStr = PreferenceUtils.getPrefString(
                            getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
                    CheckGoodsSkus = GoodsDao
                            .getInstance(getApplicationContext())
                            .getTransferSkuByBarcodeOnly(shopBarcode.trim());
                    CheckGoodsSkus = GoodsDao
                            .getInstance(getApplicationContext())
                            .getTransferSkuByBrand(CheckGoodsSkus, brandStr);

                    // Cleared so a fuzzy-search hit leaves no SKU, which later makes handleSuccess
                    // show all sizes instead of one.
                    mTempCurrentGoodsSku = null;

                    if (CheckGoodsSkus.size() <= 1) {
                        if (0 == CheckGoodsSkus.size()) {
                            //本地按编码模糊查询
                            ThreadcheckGood(shopBarcode);
                        } else {
                            goods = CheckGoodsSkus.get(0).getGoods();
                            mTempCurrentGoodsSku = CheckGoodsSkus.get(0);
                            ThreadcheckBarcode();
                        }
                    } else {
                        // Each choice reads "brand name", a newline, then ":code"; the click
                        // handler indexes CheckGoodsSkus with the same position.
                        String[] array = new String[CheckGoodsSkus.size()];
                        for (int i = 0; i < CheckGoodsSkus.size(); i++) {
                            array[i] = CheckGoodsSkus.get(i).getGoods()
                                    .getBrandName()
                                    + "\n:"
                                    + CheckGoodsSkus.get(i).getGoods().getCode();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setTitle(getString(R.string.choice_brand)
                                + "："
                                + "\n("
                                + getString(R.string.barcode)
                                + CheckGoodsSkus.get(0).getBarcode() + ")");
                        builder.setItems(array,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        goods = CheckGoodsSkus.get(which).getGoods();
                                        mTempCurrentGoodsSku = CheckGoodsSkus.get(which);
                                        ThreadcheckBarcode();
                                    }
                                });
                        brandDialog = builder.create();
                        brandDialog.setCancelable(true);
                        brandDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过条码查询
     */
    private void ThreadcheckBarcode() {
        // On success the progress dialog stays open until getLocationMsg's offline branch or a
        // network callback closes it.
        startProgressDialog();
        if (null == goods) {
            inLayout();
            dismissProgressDialog();
            showToast(getString(R.string.no_barcode_goods));
        } else {
            initTop();
            getLocationMsg();
        }
    }

    /**
     * 通过商品编码模糊查询
     *
     * @param shopBarcode
     */
    private void ThreadcheckGood(final String shopBarcode) {
        // Runs the goods query on a worker Task and reports through transfer with code 100 for
        // success or 101 for failure; doInUI then branches on that code.
        isLoading = true;
        startProgressDialog();
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInBackground() {
                try {
                    // Reloads the authorised brands when initData could not load them.
                    if (null == brandList || brandList.size() <= 0) {
                        QueryBuilder builder = brandDao.queryBuilder();
                        builder.selectColumns("brandNo").where()
                                .eq("shopNo", shop);
                        List<ShopBrand> list = builder.query();
                        for (ShopBrand sb : list) {
                            brandList.add(sb.getBrandNo());
                        }
                    }
                    // Matches any authorised-brand goods whose code contains the text; since
                    // checkBarcode needs at least 4 characters, the shortest pattern is "%xxxx%".
                    goodsQueryBuilder.where().in("brandNo", brandList).and()
                            .like("code", "%" + shopBarcode + "%");
                    CheckGoods = goodsQueryBuilder.query();
                    transfer("成功", 100);
                } catch (Exception e) {
                    transfer(getString(R.string.QueryBarcode_GoodsError), 101);
                    e.printStackTrace();
                }
            }

            @Override
            public void doInUI(Object obj, Integer resultId) {
                isLoading = false;
                // Code 101 means the query threw. Otherwise zero results give a toast, several
                // show the pick list, and exactly one goes straight to the location lookup.
                if (null != obj && Integer.valueOf(101).equals(resultId)) {
                    dismissProgressDialog();
                    showToast(getString(R.string.QueryBarcode_GoodsError));
                } else if (null != obj) {
                    if (CheckGoods.size() == 0) {
                        dismissProgressDialog();
                        showToast(getString(R.string.no_barcode_goods));
                    } else if (CheckGoods.size() > 1) {
                        initSearchList();
                        dismissProgressDialog();
                    } else {
                        goods = CheckGoods.get(0);
                        ThreadcheckBarcode();
                    }
                }
            }
        });
    }

    /**
     * 清空内层信息
     */
    private void inLayout() {
        top_layout.setVisibility(View.GONE);
        bottom_layout.setVisibility(View.GONE);
    }

    /**
     * 信息列表的初始化
     */
    private void initList() {

        // Mode 0 unchecks both boxes for the new result; setChecked does not fire their click
        // listeners, so the filter is not rebuilt here. The adapter is created lazily on the first
        // non-empty result and afterwards updated or cleared.
        if (queryType == 0) {
            checkBox.setChecked(false);
            mLocationCb.setChecked(false);
            if (editAdapter == null) {
                if (mListViewLocationBean != null && !ListUtils.isEmpty(mListViewLocationBean.getItems())) {
                    editAdapter = new LocationQueryAdapter(
                            LocationQueryActivity.this, mListViewLocationBean);
                    listView.setAdapter(editAdapter);
                }
            } else {
                if (mListViewLocationBean != null && !ListUtils.isEmpty(mListViewLocationBean.getItems())) {
                    editAdapter.updateListView(mListViewLocationBean.getItems());
                } else {
                    editAdapter.clearAllList();
                }
            }
        } else {
            // Mode 1 uses the load-more list; the load-more listener is attached only once, when
            // its adapter is first created.
            if (queryGoodAdapter == null) {
                if (locationBean != null
                        && !ListUtils.isEmpty(locationBean.getItems())) {
                    queryGoodAdapter = new LocationQueryGoodAdapter(
                            LocationQueryActivity.this, locationBean);
                    goodlistView.setAdapter(queryGoodAdapter);
                    goodlistView.setOnLoadListener(onLoadMoreListener);
                    goodlistView.onRefreshComplete();

                }
            } else {
                if (locationBean != null
                        && !ListUtils.isEmpty(locationBean.getItems())) {
                    queryGoodAdapter.updateListView(locationBean.getItems());
                    goodlistView.onRefreshComplete();
                    goodlistView.onLoadMoreComplete();
                } else {
                    queryGoodAdapter.clearAllList();
                }
            }
        }

    }

    /**
     * 初始化搜索名单
     */
    private void initSearchList() {
        // The pick list is only used in mode 0; in mode 1 it is simply hidden.
        if (queryType == 0) {
            if (SearchListView.getVisibility() == View.GONE) {
                SearchListView.setVisibility(View.VISIBLE);
            }
            if (searchAdapter == null) {
                searchAdapter = new LocationSearchAdapter(
                        LocationQueryActivity.this, CheckGoods);
                SearchListView.setAdapter(searchAdapter);
            } else {
                if (ListUtils.isEmpty(CheckGoods)) {
                    searchAdapter.clearAllList();
                } else {
                    searchAdapter.updateListView(CheckGoods);
                }
            }
        } else {
            hideSearchView();
        }
    }

    /**
     * 获取商品库位信息
     */
    private void getLocationMsg() {
        // Offline, the progress dialog opened by ThreadcheckBarcode is closed here because no
        // callback will close it.
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            if (isHttps) {
                getLocationMsgHttps();
            } else {
                getLocationMsgHttp();
            }
        } else {
            dismissProgressDialog();
            ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
        }
    }

    /**
     * http获取
     */
    private void getLocationMsgHttp() {
        // Same endpoint as the mode 1 request, but keyed by itemCode instead of goodStorageKey;
        // the shared handler picks the parser by queryType.
        RequestParams params = new RequestParams();
        params.put("shopNo", shop);
        params.put("itemCode", goods.getCode());
        String shardingFlag = PreferenceUtils.getPrefString(LocationQueryActivity.this, "shardingFlag", "");
        params.put("shardingFlag", shardingFlag);

        AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/inventory/goods_search_list"), params, getLocationMsgHttpHandler);
    }

    /**
     * https获取
     */
    private void getLocationMsgHttps() {
        // Same request through HttpEngine; unlike the HTTP handler, its success always goes to
        // handleSuccess.
        HashMap map = new HashMap<>();
        map.put("shopNo", shop);
        map.put("itemCode", goods.getCode());
        String shardingFlag = PreferenceUtils.getPrefString(LocationQueryActivity.this, "shardingFlag", "");
        map.put("shardingFlag", shardingFlag);

        HttpEngine.getInstance(this).getGoodsSearchList(map, new HttpListener<JSONObject>() {

            @Override
            public void success(JSONObject result) {
                handleSuccess(result);
            }

            @Override
            public void fail(String error) {
                handleFail(error);
            }
        });
    }

    /**
     * Shared by both HTTP requests; success(JSONObject) checks queryType when the response
     * arrives, array responses are ignored, and failures go to handleFail.
     */
    private AsyncHttpUtil.JsonHttpHandler getLocationMsgHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {
        @Override
        public void start() {

        }

        @Override
        public void success(JSONObject response) {
            if (queryType == 0) {
                handleSuccess(response);
            } else {
                handleLocationGoodSuccess(response);
            }
        }

        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void fail(Throwable error) {
            handleFail(error.getMessage());
        }

        @Override
        public void finish() {

        }
    };

    /**
     * Parses the response into ResultVo<List<LocationBean>> with a TypeToken so Gson keeps the
     * generic list type, then keeps the entry whose itemNo equals the queried goods'.
     */
    private void handleSuccess(JSONObject response) {
        try {
            dismissProgressDialog();
            ResultVo<List<LocationBean>> resultVo = new ResultVo<>();
            Gson gson = new Gson();
            resultVo = gson.fromJson(response.toString(), new TypeToken<ResultVo<List<LocationBean>>>() {
            }.getType());
            if (!ListUtils.isEmpty(resultVo.getData())) {
                List<LocationBean> locationBeanList = resultVo.getData();
                for (LocationBean bean : locationBeanList) {
                    if (bean.getItemNo().equals(goods.getItemNo())) {
                        locationBean = bean;//商品库位信息
                        // A fresh, empty filtered bean is made for each matched result;
                        // setListViewData relies on it not being null.
                        mListViewLocationBean = new LocationBean();
                        mListViewLocationBean.setItems(new ArrayList<LocationBean.ItemsBean>());
                        break;
                    }
                }

                // When the selected bean has no items, the list is refreshed and a "no sizes"
                // message is shown instead of a size filter.
                if (ListUtils.isEmpty(locationBean.getItems())) {
                    initList();
                    showFailToast();
                } else {
                    // The SKU found during the search becomes the active filter only now that
                    // locations exist. Example: a barcode scan of size 38 shows just the size-38
                    // row and reveals mLocationCb, while a code search (null SKU) lists all sizes
                    // and hides it.
                    mCurrentGoodsSku = mTempCurrentGoodsSku;
                    setListViewData(mCurrentGoodsSku == null);

                    if (mCurrentGoodsSku != null) {
                        mLocationCb.setVisibility(View.VISIBLE);
                    } else {
                        mLocationCb.setVisibility(View.INVISIBLE);
                    }
                    initList();
                    //开启线程获取尺码条码信息
                    initBarcode();
                }
            } else {
                initList();
                showFailToast();
            }
        } catch (Exception e) {
            // Any parse failure, or a missing match that leaves a field null, ends here with a
            // parse-error toast.
            initList();
            ToastUtil.toasts(getApplicationContext(), getString(R.string.ResolveDataFail));
            e.printStackTrace();
        }
    }

    /**
     * Example: sizes 36, 37 and 38 with an active SKU of size 37 give only [37] when isCheck is
     * false and all three when it is true; with no active SKU all sizes are copied whatever
     * isCheck is. The break keeps at most one row for a single size.
     */
    private void setListViewData(boolean isCheck) {

        mListViewLocationBean.getItems().clear();
        for (LocationBean.ItemsBean bean : locationBean.getItems()) {
            if (mCurrentGoodsSku != null) {
                //选择全部尺码时，全部加入
                if (isCheck) {
                    mListViewLocationBean.getItems().add(bean);
                    continue;
                }

                if (bean.getSizeNo().equals(mCurrentGoodsSku.getSizeNo())) {
                    mListViewLocationBean.getItems().add(bean);
                    break;
                }
            } else {
                mListViewLocationBean.getItems().add(bean);
            }
        }
    }

    private void handleFail(String error) {
        // A failed load-more steps the page back, so the next load-more asks for it again.
        if (pageNo > 1) {
            pageNo--;
        }
        // Refreshes the list with whatever data remains, closes the progress dialog, and shows a
        // mode-specific message with the error text appended.
        initList();
        dismissProgressDialog();
        if (queryType == 0) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.QueryGoodNoSizeFail) + "：" + error);
        } else {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.QueryLocationDataFail) + "：" + error);
        }
    }

    /**
     * 库位信息不存在的提示信息
     */
    private void showFailToast() {
        if (queryType == 0) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.GoodNo_NoSize));
        } else {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.LocationNotGoodsMsg));
        }
    }

    /**
     * 获取商品的条码信息
     */
    private void initBarcode() {
        //开启线程查询打印商品的条码
        ThreadUtils.getInstance().excute(new Runnable() {
            // Runs off the UI thread and writes barcodes straight into the item objects shared
            // with the visible list.
            @Override
            public void run() {
                try {
                    // Loads every SKU of the goods' itemNo through the builder prepared by
                    // checkBarcode.
                    PrintGoodsSkus = skuQueryBuilder.where().eq("itemNo", goods.getItemNo()).query();
                    for (GoodsSku goodsSku : PrintGoodsSkus) {
                        for (LocationBean.ItemsBean itemsBean : locationBean.getItems()) {
                            if (goodsSku.getSizeNo().equals(itemsBean.getSizeNo())) {
                                // A SKU's own barcode is preferred; otherwise the first entry of
                                // its goods-barcode collection is used, and a size with neither
                                // keeps no barcode.
                                if (!TextUtils.isEmpty(goodsSku.getBarcode())) {
                                    itemsBean.setBarcode(goodsSku.getBarcode());
                                } else {
                                    if (null != goodsSku.getGoodsBarcodes() && !goodsSku.getGoodsBarcodes().isEmpty()) {
                                        itemsBean.setBarcode(goodsSku.getGoodsBarcodes().iterator().next().getBarcode());
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打印
     */
    private void print() {
        // With no location items nothing happens; with items but no SKUs loaded yet, the user is
        // asked to retry.
        if (locationBean == null || ListUtils.isEmpty(locationBean.getItems())) {//库位信息为空,不能打印
        } else if (ListUtils.isEmpty(PrintGoodsSkus)) {//打印商品的尺码为空,不能打印
            showToast("正在获取商品条码,请稍后重试!");
        } else {
            printDtls.clear();
            // A separate bean carries the header, the copy count and the price type so the
            // displayed locationBean is not changed by printing.
            LocationBean Bean = new LocationBean();
            Bean.setItemCode(locationBean.getItemCode());
            Bean.setBrandName(locationBean.getBrandName());
            Bean.setColorName(locationBean.getColorName());
            Bean.setItemName(locationBean.getItemName());
            Bean.setPrintNum(num);
            Bean.setPriceType(PriceType);
            List<String> size = new ArrayList<>();
            // Only checked sizes are printed, yet every size goes into the size list; example: 3
            // sizes with 2 checked give 2 items and 3 sizes.
            for (LocationBean.ItemsBean locationDtl : locationBean.getItems()) {//打印尺码集合
                if (locationDtl.isCheck()) {
                    printDtls.add(locationDtl);
                }
                size.add(locationDtl.getSizeNo());
            }

            if (printDtls.size() == 0) {//打印尺码为空
                ToastUtil.toasts(this, getString(R.string.ChecklistPrintGoods));
            } else {
                Bean.setItems(printDtls);
                Bean.setSizes(size);
                // The printer wrapper is made on the first print and reused afterwards.
                if (null == mPrinter) {
                    mPrinter = new BasePrinter(this);
                }
                mPrinter.getPrinter(printTagChoice).GoodTagPrint(Bean, 100006);
            }
        }
    }


    protected void click(View v) {
        // Any click first closes the goods pick list.
        hideSearchView();
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.title_right:
                String shopBarcode = titleBarView.getSearchText();//输入框内容
                if (!TextUtils.isEmpty(shopBarcode)) {
                    if (queryType == 0) {
                        checkBarcode(shopBarcode);
                    } else {
                        // A new location search always starts again from the first page.
                        pageNo = 1;
                        getLocationGoodMsg();
                    }
                }
                break;
            case R.id.add_btn://加
                num++;
                numTv.setText(num + "");
                break;
            case R.id.sub_btn://减
                // Keeps the copy count at least 1; the early return skips updating numTv.
                if (num == 1) {
                    return;
                }
                num = num - 1;
                numTv.setText(num + "");
                break;
            case R.id.print_btn:// 打印
                print();
                break;
            // Toggling the mode also swaps the search hint, clears the search text, and turns the
            // title bar's text-change listener on in goods mode and off in location mode.
            case R.id.query_type_btn:
                if (queryType == 0) {
                    queryType = 1;
                    query_type_btn.setText(getString(R.string.SwitchGoodsQuery));
                    titleBarView.setSearchHint(getString(R.string.location));
                    titleBarView.setSearchText("");// 设置为空
                    titleBarView.setTextChangedListener(false);
                } else {
                    queryType = 0;
                    query_type_btn.setText(getString(R.string.SwitchLocationQuery));
                    titleBarView.setSearchHint(getString(R.string.GoodNoBarcode));
                    titleBarView.setSearchText("");// 设置为空
                    titleBarView.setTextChangedListener(true);
                }
                break;
            case R.id.goto_storage_manager_btn:
                // Opens the location manager and closes this screen.
                gotoActivity(LocationManagerActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取库位上商品信息
     */
    private void getLocationGoodMsg() {
        // Unlike getLocationMsg, this opens its own progress dialog because no earlier step has
        // opened one.
        startProgressDialog();
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            if (isHttps) {
                getLocationGoodMsgHttps();
            } else {
                getLocationGoodMsgHttp();
            }
        } else {
            dismissProgressDialog();
            ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
        }
    }

    /**
     * http获取
     */
    private void getLocationGoodMsgHttp() {
        RequestParams params = new RequestParams();
        params.put("shopNo", shop);
        // Sends the current search text as the location key together with pageNo and PAGE_SIZE; a
        // load-more reuses whatever text the search box holds.
        params.put("goodStorageKey", titleBarView.getSearchText());
        params.put("pageNo", pageNo);
        params.put("pageSize", PAGE_SIZE);
        String shardingFlag = PreferenceUtils.getPrefString(LocationQueryActivity.this, "shardingFlag", "");
        params.put("shardingFlag", shardingFlag);

        AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/inventory/goods_search_list"), params, getLocationMsgHttpHandler);
    }

    /**
     * https获取
     */
    private void getLocationGoodMsgHttps() {
        HashMap map = new HashMap<>();
        map.put("shopNo", shop);
        map.put("goodStorageKey", titleBarView.getSearchText());
        map.put("pageNo", pageNo);
        map.put("pageSize", PAGE_SIZE);
        String shardingFlag = PreferenceUtils.getPrefString(LocationQueryActivity.this, "shardingFlag", "");
        map.put("shardingFlag", shardingFlag);
        HttpEngine.getInstance(this).getGoodsSearchList(map, new HttpListener<JSONObject>() {

            @Override
            public void success(JSONObject result) {
                handleLocationGoodSuccess(result);
            }

            @Override
            public void fail(String error) {
                handleFail(error);
            }
        });
    }

    /**
     * Mode 1 items collected across pages; cleared when page 1 arrives and set as locationBean's
     * items after each page.
     */
    List<LocationBean.ItemsBean> itemsBeans = new ArrayList<>();

    private void handleLocationGoodSuccess(JSONObject response) {
        try {
            dismissProgressDialog();
            // A missing "data" object means no result; then the server's errorMessage is shown if
            // present, or the generic "no goods on this location" text.
            JSONObject jsonObject = response.optJSONObject("data");
            String errorMessage = response.optString("errorMessage");
            if (jsonObject != null) {
                int total = jsonObject.optInt("total");
                JSONArray array = jsonObject.getJSONArray("result");
                if (locationBean == null) {
                    locationBean = new LocationBean();
                }
                if (pageNo == 1) {
                    itemsBeans.clear();
                    locationBeanList.clear();
                }
                // Each result element is parsed as its own LocationBean; its items are appended to
                // the running list and the bean is counted in locationBeanList.
                for (int i = 0; i < array.length(); i++) {
                    Logger.i(TAG, "json", array.get(i).toString());
                    LocationBean bean = GsonImpl.get().toObject(array.get(i).toString(), LocationBean.class);
                    itemsBeans.addAll(bean.getItems());
                    locationBeanList.add(bean);
                }

                locationBean.setItems(itemsBeans);
                // Example with total 25 and PAGE_SIZE 10: after page 1 ten beans are held, 10 <
                // 25, so the footer shows; after page 3 all 25 are held and it hides. An empty
                // page always hides it.
                if (array.length() <= 0) {
                    goodlistView.hideFooterView();
                } else if (total > locationBeanList.size()) {
                    goodlistView.showFooterView();
                } else {
                    goodlistView.hideFooterView();
                }
                initTop();
                if (ListUtils.isEmpty(locationBean.getItems())) {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        ToastUtil.toasts(getApplicationContext(), errorMessage);
                    } else {
                        ToastUtil.toasts(getApplicationContext(), getString(R.string.LocationNotGoodsMsg));
                    }
                }
            } else {
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtil.toasts(getApplicationContext(), errorMessage);
                } else {
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.LocationNotGoodsMsg));
                }
            }
            // Called in both branches so the list always reflects the latest data or gets cleared.
            initList();
        } catch (Exception e) {
            initList();
            ToastUtil.toasts(getApplicationContext(), getString(R.string.ResolveDataFail));
            e.printStackTrace();
        }
    }


    /**
     * 扫码结果监听器
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {//监听对象
        // A scan trims the code, puts it in the search box, then routes exactly like a typed
        // search.
        public void onResult(String barcode) {
            barcode = barcode.trim();
            titleBarView.setSearchText(barcode);
            if (queryType == 0) {
                checkBarcode(barcode);
            } else {
                pageNo = 1;
                getLocationGoodMsg();
            }
        }
    };

    /**
     * 软键盘搜索键监听
     */
    private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
        // Only the search action is handled and consumed; it hides the keyboard and routes like
        // the search button, while an empty box is ignored.
        public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
            boolean flag = false;
            if (arg1 == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) arg0
                        .getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(arg0.getApplicationWindowToken(),
                            0);
                }
                String shopBarcode = titleBarView.getSearchText();//输入框内容
                if (!TextUtils.isEmpty(shopBarcode)) {
                    if (queryType == 0) {
                        checkBarcode(shopBarcode);
                    } else {
                        pageNo = 1;
                        getLocationGoodMsg();
                    }
                }
                flag = true;
            }
            return flag;
        }
    };

    /**
     * 搜索框删除时,搜索名单也删除的监听事件
     */
    View.OnClickListener deleteTextClickListener = new View.OnClickListener() {

        // Clearing the search box also closes any goods pick list.
        @Override
        public void onClick(View v) {
            titleBarView.setSearchText("");// 设置为空
            hideSearchView();
        }
    };

    /**
     * Size filter used by setListViewData; copied from mTempCurrentGoodsSku only after
     * handleSuccess finds locations, so a failed lookup leaves the current list's filter
     * unchanged.
     */
    private GoodsSku mCurrentGoodsSku = null;
    /**
     * SKU picked during the current search, or null after a fuzzy code search; held until the
     * server answers.
     */
    private GoodsSku mTempCurrentGoodsSku = null;

    public void hideSearchView() {//隐藏搜索列表
        if (SearchListView.getVisibility() == View.VISIBLE) {
            SearchListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the pick list; only when it is hidden does back close the
        // screen.
        if (SearchListView.getVisibility() == View.VISIBLE) {
            hideSearchView();
        } else {
            finish();
        }
    }

    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {//加载更多数据
            // Moves to the next page before the request; handleFail moves it back if the request
            // fails.
            pageNo++;
            getLocationGoodMsg();
        }
    };

    /**
     * Page size sent in mode 1 requests.
     */
    private int PAGE_SIZE = 10;
}
