/*
 * Lets a shop user look up a product by scanned or typed barcode or code fragment, see its
 * per-size storage locations fetched from the server, and add, replace or clear those locations. A
 * lookup runs checkBarcode, then a local SKU query filtered by authorised brands, then either a
 * fuzzy goods search or a brand chooser when needed, then ThreadcheckBarcode, then initTop and
 * getLocationMsg, and ends in handleSuccess, which stores the server's LocationBean and fills the
 * edit list. The add, edit and delete buttons open a LocationEditDialog whose submit fills each
 * item's upload storage and calls uploadData, which may first validate the entered locations
 * before uploading. Only a successful upload copies upload storage into storage. The fields goods,
 * locationBean, CheckGoods and editDialog carry state between these steps, and scans go to
 * whichever edit dialog is open before falling back to a new search.
 */
package com.mibedor.bellepos.activity.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.location.LocationEditAdapter;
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
import com.mibedor.bellepos.util.FileUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.OnSubmitListener;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncLocationData;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;
import com.mibedor.bellepos.view.dialog.LocationEditDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 货位维护
 */
public class LocationMaintainActivity extends BaseActivity {
    private SearchTitleBarView titleBarView;
    private BarcodeScanCommon barcodeScanCommon;
    /**
     * Shop number read from preferences in initData; it is sent with every location request and
     * limits the brand queries to this shop.
     */
    private String shop;
    /**
     * Chooses between the HttpEngine path and the AsyncHttpUtil path for both the location lookup
     * and the uploads; read from the preference key "isHttpsss".
     */
    private boolean isHttps;
    /**
     * Compared with "U010102" to decide whether entered locations are checked on the server before
     * upload, and whether the edit dialog stays open after an edit submit.
     */
    private String organTypeNo;
    private Dao skuDao;
    private Dao goodsDao;
    private Dao brandDao;
    private Dialog brandDialog;

    /**
     * checkBarcode recreates the goods and SKU builders for each lookup, so ThreadcheckGood adds
     * its where clause to a builder made for that lookup.
     */
    QueryBuilder goodsQueryBuilder;
    QueryBuilder skuQueryBuilder;
    QueryBuilder brandQueryBuilder;
    private LocationSearchAdapter searchAdapter;
    /**
     * Authorised brand string from the preference "SAVE_ALL_BRAND_ARRAY"; GoodsDao uses it to drop
     * SKUs of other brands.
     */
    private String brandStr;
    /**
     * Shown when a code fragment matches more than one goods; its row positions index into
     * CheckGoods.
     */
    private ListView SearchListView;
    private ListView listView;
    private TextView itemCodeTv;//产品条码
    private TextView itemSeriesNameTv;//系列编码
    private TextView brandNameTv;//品牌名称
    private TextView goodNameTv;//货品名称
    private TextView colorTv;//颜色
    private TextView categoryNoTv;//品类
    private TextView tagPriceTv;//吊牌价
    private TextView salePriceTv;//零售价
    private TextView sexTv;//性别
    /**
     * Matches for the last barcode after brand filtering; the brand chooser reads from it by row
     * index, so it must keep its order while that dialog is open.
     */
    private List<GoodsSku> CheckGoodsSkus = new ArrayList<>(); // 货品尺码信息
    /**
     * Goods found by the fuzzy code search; replaced on the background thread and read by the
     * search list and its click handler.
     */
    private List<Goods> CheckGoods = new ArrayList<>(); // 货品信息

    private LocationEditAdapter editAdapter;
    /**
     * Currently selected goods; every lookup path sets it before ThreadcheckBarcode, and its code
     * and itemNo decide the location request and which response bean is kept.
     */
    private Goods goods; //货品信息
    /**
     * Built from goods in initTop, then replaced by the matching server bean in handleSuccess; the
     * buttons and dialogs all work on its items.
     */
    private LocationBean locationBean;
    private Button add_btn;
    private Button delete_btn;
    private Button edit_btn;

    /**
     * Set only in ThreadcheckGood and cleared in its doInUI, so codes arriving during a fuzzy
     * search are dropped; the direct SKU path never sets it.
     */
    private boolean isLoading = false;//串码正在查询中...

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_maintain);
        // initData runs before initView, so DAOs, the brand list and the scanner exist before any
        // view can start a lookup.
        initData();
        initTitleView();
        initView();
    }

    @Override
    protected void onResume() {
        // The null check is needed because initData leaves the scanner null when its constructor
        // throws.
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

    /**
     * Reads preferences, opens DAOs from two databases (goods and SKUs from DbMainManager, shop
     * brands from DbManager) and preloads the shop's brand numbers. resultListener is a field
     * initializer, so it is already set when passed to the scanner here.
     */
    private void initData() {
        try {
            // Catches Error rather than Exception: without scan hardware barcodeScanCommon stays
            // null and typing in the title bar is the only input.
            barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
        } catch (Error error) {
            // 手机未搭载扫码设备
            showToast(R.string.no_scan_device);
            error.printStackTrace();
        }
        isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        shop = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", null);
        organTypeNo = PreferenceUtils.getPrefString(getApplicationContext(), "organTypeNo", "");
        skuDao = DbMainManager.getInstance(getApplicationContext()).getDao(GoodsSku.class);
        goodsDao = DbMainManager.getInstance(getApplicationContext()).getDao(Goods.class);
        brandDao = DbManager.getInstance(getApplicationContext()).getDao(ShopBrand.class);

        try {
            skuQueryBuilder = skuDao.queryBuilder();
            goodsQueryBuilder = goodsDao.queryBuilder();
            brandQueryBuilder = brandDao.queryBuilder();
            // Only brandNo is selected, filtered by shop; if this fails brandList stays empty and
            // ThreadcheckGood runs the query again.
            brandQueryBuilder.selectColumns("brandNo").where().eq("shopNo", shop);
            List<ShopBrand> list = brandQueryBuilder.query();
            for (ShopBrand sb : list) {
                brandList.add(sb.getBrandNo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.lv);
        itemCodeTv = (TextView) findViewById(R.id.itemCodeTv);
        brandNameTv = (TextView) findViewById(R.id.brandNameTv);
        goodNameTv = (TextView) findViewById(R.id.goodNameTv);
        colorTv = (TextView) findViewById(R.id.colorTv);

        add_btn = (Button) findViewById(R.id.add_btn);
        edit_btn = (Button) findViewById(R.id.edit_btn);
        delete_btn = (Button) findViewById(R.id.delete_btn);

        SearchListView = (ListView) findViewById(R.id.searchListView);

        add_btn.setOnClickListener(this);
        edit_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        // Row positions match CheckGoods because the search adapter was built from that list.
        SearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSearchView();
                goods = CheckGoods.get(position);
                //选中后赋值
                ThreadcheckBarcode();
            }
        });
    }

    /**
     * Starts a new LocationBean holding only header fields, so the header shows before the server
     * answers; items arrive only through handleSuccess.
     */
    private void initTop() {
        locationBean = new LocationBean();
        locationBean.setItemCode(goods.getCode());
        locationBean.setItemName(goods.getName());
        locationBean.setBrandName(goods.getBrandName());
        locationBean.setColorName(goods.getColorName());

        itemCodeTv.setText(locationBean.getItemCode());
        brandNameTv.setText(locationBean.getBrandName());
        goodNameTv.setText(locationBean.getItemName());
        colorTv.setText(locationBean.getColorName());
        // Made visible here and hidden again in ThreadcheckBarcode when no goods is found.
        findViewById(R.id.location_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initTitleView() {
        titleBarView = (SearchTitleBarView) findViewById(R.id.titleView);
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);//返回按钮
        titleBarView.setTitle("");
        titleBarView.setSearchHint(getString(R.string.GoodNoBarcode));//设置EditText提示内容
        titleBarView.setLeftOnclickListener(this);//返回上页
        titleBarView.setBtnRight(R.drawable.title_serch_bg);
        titleBarView.setRightIvOnclickListener(this);//搜索按钮
        // The IME search key here and the right icon in click both start checkBarcode with the
        // typed text.
        titleBarView.setOnEditorActionListener(oneditoractionlistener);
        titleBarView.setDeleteBtnOnclickListener(deleteTextClickListener);//删除所输入内容
    }

    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcodeStr) {
            // 波段扫描提示音
            barcodeScanCommon.notification();
            String barcode = barcodeStr.trim();
            // Routing order is the activity's edit dialog, then the adapter's own dialog, then a
            // new search. Inside a dialog the code is appended after a comma, e.g. field "A1" plus
            // scan "B2" gives "A1,B2"; an empty field takes the code alone so no leading comma
            // appears.
            if (editDialog != null && editDialog.isShowing()) {
                if (TextUtils.isEmpty(editDialog.getEditText())) {
                    editDialog.setEditText(barcode);
                } else {
                    editDialog.setEditText(editDialog.getEditText() + "," + barcode);
                }
            } else if (editAdapter != null && editAdapter.isDialogShowing()) {
                if (TextUtils.isEmpty(editAdapter.getEditText())) {
                    editAdapter.setEditText(barcode);
                } else {
                    editAdapter.setEditText(editAdapter.getEditText() + "," + barcode);
                }
            } else {
                // The search box is filled before checkBarcode so it shows what was scanned.
                titleBarView.setSearchText(barcode);
                checkBarcode(barcode);
            }
        }
    };

    private TextView.OnEditorActionListener oneditoractionlistener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean flag = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                String barcode = titleBarView.getSearchText();
                if (!TextUtils.isEmpty(barcode)) {
                    checkBarcode(barcode);
                }
                // Returns true only for the search action, leaving other editor actions to default
                // handling.
                flag = true;
            }
            return flag;
        }
    };

    View.OnClickListener deleteTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text also closes an open fuzzy-search list.
            titleBarView.setSearchText("");
            hideSearchView();
        }
    };

    /**
     * Brand numbers of the current shop, used as the IN filter of the fuzzy goods search; filled
     * in initData or, if still empty, in ThreadcheckGood.
     */
    private List<String> brandList = new ArrayList<>();

    /**
     * 校验串码，可能存在多个barcode，选择多个时需要弹窗选择，根据是否多个进行后续操作
     */
    private void checkBarcode(String barcode) {
        try {
            if (isLoading) return;//正在查询中，直接返回
            // Length is checked on the untrimmed text; codes under 4 characters, e.g. "123", only
            // raise a hint.
            if (barcode.length() < 4) {
                showToast(R.string.goodsinto_title_hint4);
                return;
            }
            skuQueryBuilder = skuDao.queryBuilder();
            goodsQueryBuilder = goodsDao.queryBuilder();

            brandStr = PreferenceUtils.getPrefString(getApplicationContext(), "SAVE_ALL_BRAND_ARRAY", "");
            // Exact barcode lookup on the trimmed text, then filtered by the authorised brand
            // string.
            CheckGoodsSkus = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(barcode.trim());
            //过滤只对授权品牌的条码
            CheckGoodsSkus = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBrand(CheckGoodsSkus, brandStr);
            // Dispatch on match count: none falls back to a fuzzy code search, one selects its
            // goods directly, more opens a brand chooser.
            if (CheckGoodsSkus.size() <= 1) {
                if (CheckGoodsSkus.size() == 0) {
                    ThreadcheckGood(barcode);
                } else {
                    goods = CheckGoodsSkus.get(0).getGoods();
                    ThreadcheckBarcode();
                }
            } else {
                String[] array = new String[CheckGoodsSkus.size()];
                for (int i = 0; i < CheckGoodsSkus.size(); i++) {
                    // Each row is brand name, a newline, a colon and the goods code; the title
                    // shows the first match's barcode, shared by all matches since they came from
                    // that barcode.
                    array[i] = CheckGoodsSkus.get(i).getGoods().getBrandName() + "\n:" + CheckGoodsSkus.get(i).getGoods().getCode();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.choice_brand) + "：\n("
                        + getString(R.string.barcode) + CheckGoodsSkus.get(0).getBarcode() + ")"); //提示：同个barcode 存在多个品牌；
                builder.setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row, in the same order as CheckGoodsSkus.
                        goods = CheckGoodsSkus.get(which).getGoods();
                        ThreadcheckBarcode();
                    }
                });
                brandDialog = builder.create();
                brandDialog.setCancelable(true);
                brandDialog.show();
            }
        } catch (Exception e) {
            // Errors are only printed; isLoading is not set yet on this path, so no flag is left
            // stuck.
            e.printStackTrace();
        }
    }

    /**
     * Runs on the caller's thread. It opens the progress dialog that getLocationMsg or the
     * response handlers later close; with no goods it closes it at once and hides the location
     * panel.
     */
    private void ThreadcheckBarcode() {
        startProgressDialog(); //开启查询中
        if (goods == null) {
            findViewById(R.id.location_layout).setVisibility(View.INVISIBLE);
            dismissProgressDialog();//关闭查询中
            showToast(getString(R.string.no_barcode_goods));
        } else {
            initTop();
            getLocationMsg();
        }
    }

    /**
     *  先根据串码，在根据条件查询所有货品
     */
    private void ThreadcheckGood(String barcode) {
        // Set before the task starts so checkBarcode drops new codes until doInUI runs.
        isLoading = true;
        startProgressDialog(); //开启查询中
        ThreadUtils.getInstance().execuse(new Task(LocationMaintainActivity.this) {
            @Override
            public void doInBackground() {
                try {
                    // Loads the shop's brands here if initData could not, since the search below
                    // needs them.
                    if (brandList == null || brandList.size() <= 0) {
                        QueryBuilder brandQueryBuilder = brandDao.queryBuilder();
                        brandQueryBuilder.selectColumns("brandNo").where().eq("shopNo", shop);
                        List<ShopBrand> list = brandQueryBuilder.query();
                        for (ShopBrand sb : list) {
                            brandList.add(sb.getBrandNo());
                        }
                    }
                    //根据货号查询
                    Log.e("根据货号查询开始---", "根据货号查询开始");
                    // Matches every goods whose code contains the text, e.g. "123" matches
                    // "A1234", limited to brands in brandList.
                    goodsQueryBuilder
                            .where()
                            .in("brandNo", brandList) //加品牌限制
                            .and()
                            .like("code", "%" + barcode + "%");
                    // Assigned on the background thread before transfer, so doInUI sees the new
                    // list.
                    CheckGoods = goodsQueryBuilder.query();
                    // doInUI shows the message for what 101 and otherwise acts when result is non-null.
                    transfer("成功", 100);
                } catch (Exception e) {
                    transfer(getString(R.string.QueryBarcode_GoodsError), 101);
                    e.printStackTrace();
                }
            }

            @Override
            public void doInUI(Object result, Integer what) {
                isLoading = false;
                if (what != null && what == 101) {
                    dismissProgressDialog();//关闭查询中
                    showToast(String.valueOf(result));
                    return;
                }
                if (result != null) {
                    // No match shows a toast; several fill the pick list and close progress;
                    // exactly one continues as a selection, leaving progress open until the
                    // location request ends.
                    if (CheckGoods.size() == 0) {
                        dismissProgressDialog();//关闭查询中
                        showToast(getString(R.string.no_barcode_goods));//无对应货品
                    } else if (CheckGoods.size() > 1) {
                        initSearchList();
                        dismissProgressDialog();//关闭查询中
                    } else {
                        goods = CheckGoods.get(0);
                        ThreadcheckBarcode();
                    }
                }
            }
        });
    }

    /**
     * The adapter is created only for the first bean that has items; later beans refresh or clear
     * it, and until then editAdapter stays null.
     */
    private void initList() {
        if (editAdapter == null) {
            if (!ListUtils.isEmpty(locationBean.getItems())) {
                editAdapter = new LocationEditAdapter(this, locationBean);
                listView.setAdapter(editAdapter);
            }
        } else {
            if (ListUtils.isEmpty(locationBean.getItems())) {
                editAdapter.clearAllList();
            } else {
                editAdapter.updateListView(locationBean.getItems());
            }
        }
    }

    private void initSearchList() {
        // Shows the pick list, then creates its adapter once and afterwards only swaps or clears
        // its data.
        if (SearchListView.getVisibility() == View.GONE) {
            SearchListView.setVisibility(View.VISIBLE);
        }
        if (searchAdapter == null) {
            searchAdapter = new LocationSearchAdapter(this, CheckGoods);
            SearchListView.setAdapter(searchAdapter);
        } else {
            if (ListUtils.isEmpty(CheckGoods)) {
                searchAdapter.clearAllList();
            } else {
                searchAdapter.updateListView(CheckGoods);
            }
        }
    }

    private void getLocationMsg() {
        // Without network no handler will run, so the progress dialog from ThreadcheckBarcode is
        // closed here.
        if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
            dismissProgressDialog();//关闭查询中
            ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
            return;
        }
        if (isHttps) {
            getLocationMsgHttps();
        } else {
            getLocationMsgHttp();
        }
    }

    /**
     * Handler for the AsyncHttpUtil path; only JSONObject replies reach handleSuccess, while
     * start, finish and array replies do nothing.
     */
    private AsyncHttpUtil.JsonHttpHandler getLocationMsgHttpHandler = new AsyncHttpUtil.JsonHttpHandler() {

        @Override
        public void finish() {
        }

        @Override
        public void start() {
        }

        @Override
        public void success(JSONArray response) {
        }

        @Override
        public void success(JSONObject response) {
            //关闭查询中
            handleSuccess(response);
        }

        @Override
        public void fail(Throwable ex) {
            // Only the exception message is passed on to the toast.
            handleFail(ex.getMessage());
        }
    };

    /**
     * 请求货位，http
     */
    private void getLocationMsgHttp() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        // Both request paths send the same three values: shop, the goods code as itemCode, and the
        // stored shardingFlag, empty when unset.
        params.put("shopNo", shop);//门店编号
        params.put("itemCode", goods.getCode()); //货品编号
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", ""));
        AsyncHttpUtil.post(UrlConstants.getUrl(getApplicationContext(), "mobile_pos/inventory/goods_search_list"), params, getLocationMsgHttpHandler);
    }

    /**
     * 请求货位，https
     */
    private void getLocationMsgHttps() {
        // Same parameters as the plain path, sent through HttpEngine; both callbacks end in the
        // shared handlers.
        Map<String, String> params = new HashMap<>();
        params.put("shopNo", shop);
        params.put("itemCode", goods.getCode()); //货品编号
        params.put("shardingFlag", PreferenceUtils.getPrefString(this, "shardingFlag", ""));
        HttpEngine.getInstance(this).getGoodsSearchList(params, new HttpListener<JSONObject>() {
            @Override
            public void success(JSONObject response) {
                handleSuccess(response);
            }

            @Override
            public void fail(String error) {
                handleFail(error);
            }
        });
    }

    /**
     * Parses the reply with Gson and keeps the bean whose itemNo equals the selected goods'
     * itemNo; if none matches, locationBean stays the header-only bean from initTop. initList runs
     * on every branch so the list reflects the current bean, and CheckItems runs only when it has
     * items.
     */
    private void handleSuccess(JSONObject response) {
        try {
            dismissProgressDialog();//关闭查询中
            ResultVo resultVo = new ResultVo();
            Gson gson = new Gson();
            // The TypeToken keeps the generic List<LocationBean> type so data decodes into
            // LocationBean objects.
            resultVo = gson.fromJson(response.toString(), new TypeToken<ResultVo<List<LocationBean>>>() {
            }.getType());
            if (!ListUtils.isEmpty(((List<LocationBean>) resultVo.getData()))) {
                List<LocationBean> locationBeanList = (List<LocationBean>) resultVo.getData();
                //根据itemNo筛选出当前货号信息
                for (LocationBean bean : locationBeanList) {
                    if (bean.getItemNo().equals(goods.getItemNo())) {
                        locationBean = bean;
                        break;
                    }
                }
                if (ListUtils.isEmpty(locationBean.getItems())) {
                    initList();
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.GoodNo_NoSize));
                } else {
                    initList();
                    CheckItems(locationBean.getItems());
                }
            } else {
                initList();
                ToastUtil.toasts(getApplicationContext(), getString(R.string.GoodNo_NoSize));
            }
        } catch (Exception e) {
            // Parse and lookup errors land here with a toast; the progress dialog was already
            // closed at the top.
            ToastUtil.toasts(getApplicationContext(), getString(R.string.QueryGoodNoSizeFail));
            e.printStackTrace();
        }
    }

    /**
     * Opens the add dialog (mode 0, empty initial text) on its own only when no item has any
     * storage, e.g. a new product with nothing stored; if any item has storage nothing opens and
     * the buttons are used instead.
     */
    private void CheckItems(List<LocationBean.ItemsBean> beanList) {
        boolean isFirst = true;
        for (LocationBean.ItemsBean bean : beanList) {
            if (!FileUtil.isEmpty(bean.getStorage())) {
                isFirst = false;
                break;
            }
        }
        if (isFirst) {
            editDialog = new LocationEditDialog(this, locationBean.getItemCode(), "", 0, new OnSubmitListener() {
                @Override
                public void onResult(String Str) {
                    // The entered text is normalized by strWay before being assigned to items and
                    // uploaded.
                    String s = strWay(Str);
                    for (LocationBean.ItemsBean locationDtl : locationBean.getItems()) {
                        if (TextUtils.isEmpty(locationDtl.getStorage())) {
                            locationDtl.setUploadStorage(s);
                        } else {
                            for (String storage : s.split(",")) {
                                for (String str : locationDtl.getStorage().split(",")) {
                                    if (!storage.equals(str)) {
                                        locationDtl.setUploadStorage(locationDtl.getStorage() + "," + s);
                                    }
                                }
                            }
                        }
                    }
                    // Storage itself stays unchanged here; uploadData copies upload storage into
                    // it only after a successful upload.
                    uploadData(s, locationBean.getItems());
                    editAdapter.notifyDataSetChanged();
                }
            });
            editDialog.show();
        }
    }

    private void handleFail(String err) {
        dismissProgressDialog();//关闭查询中
        // The server or client error text is appended after the fixed failure message.
        ToastUtil.toasts(getApplicationContext(), getString(R.string.QueryGoodNoSizeFail) + "：" + err);
    }

    /**
     * Reused by all three buttons and cleared at each use.
     */
    private StringBuffer buffer = new StringBuffer();//拼接输入
    private LocationEditDialog editDialog;

    /**
     * Splits on commas, drops empty parts and repeats in first-seen order, and rejoins. E.g.
     * "A1,,B2,A1," splits into A1, "", B2, A1 (split drops the trailing empty part) and returns
     * "A1,B2". Null, empty or all-empty input returns a single space instead of "", so callers
     * always get a non-empty string.
     */
    public static String strWay(String text) {
        String s;
        if (TextUtils.isEmpty(text)) {
            return " ";
        }
        String[] str = text.split(",");
        List<String> list = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length; i++) {
            if (TextUtils.isEmpty(str[i])) {
                continue;
            }
            if (!list.contains(str[i])) {
                list.add(str[i]);
                sb.append(str[i] + ",");
            }
        }
        if (TextUtils.isEmpty(sb.toString())) {
            return " ";
        }
        // Cuts the comma appended after the last kept part.
        s = sb.toString().substring(0, sb.toString().length() - 1);
        return s;
    }

    /**
     * Largest number of locations on any one item, recomputed before add and edit and passed to
     * the dialog.
     */
    int maxsum = 0;

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_right:
                String barcode = titleBarView.getSearchText();
                if (!TextUtils.isEmpty(barcode)) {
                    checkBarcode(barcode);
                }
                break;
            case R.id.back_img:
                finish();
                break;
            case R.id.add_btn:
                // Add (mode 0): the dialog starts with the union of all items' locations, and each
                // submission is merged into every item's storage through strWay, e.g. stored
                // "B2,A1" plus entered "A1" gives "B2,A1".
                if (!ListUtils.isEmpty(locationBean.getItems())) {
                    buffer.setLength(0);//清空上次拼接内容
                    maxsum = 0;
                    for (LocationBean.ItemsBean locationDtl : locationBean.getItems()) {
                        if (!TextUtils.isEmpty(locationDtl.getStorage())) {
                            buffer.append(locationDtl.getStorage() + ",");
                            // E.g. items with "A1,A2" and "A2" give buffer "A1,A2,A2,", initial
                            // text "A1,A2" and maxsum 2.
                            int sum = locationDtl.getStorage().split(",").length;
                            if (maxsum < sum) {
                                maxsum = sum;
                            }
                        }
                    }
                    editDialog = new LocationEditDialog(this, locationBean.getItemCode(), strWay(buffer.toString()), 0, new OnSubmitListener() {
                        @Override
                        public void onResult(String Str) {
                            String s = strWay(Str);
                            for (LocationBean.ItemsBean locationDtl : locationBean.getItems()) {
                                if (TextUtils.isEmpty(locationDtl.getStorage())) {
                                    locationDtl.setUploadStorage(s);
                                } else {
                                    locationDtl.setUploadStorage(strWay(locationDtl.getStorage() + "," + s));
                                }
                            }
                            uploadData(s, locationBean.getItems());
                            editAdapter.notifyDataSetChanged();
                        }
                    });
                    editDialog.setMaxSum(maxsum);
                    editDialog.show();
                }
                break;
            case R.id.edit_btn:
                // Edit (mode 1): same initial text and maxsum as add, but every item's upload
                // storage is replaced by the submitted list instead of merged.
                if (!ListUtils.isEmpty(locationBean.getItems())) {
                    buffer.setLength(0);//清空上次拼接内容
                    maxsum = 0;
                    for (LocationBean.ItemsBean locationDtl : locationBean.getItems()) {
                        if (!TextUtils.isEmpty(locationDtl.getStorage())) {
                            buffer.append(locationDtl.getStorage() + ",");
                            int sum = locationDtl.getStorage().split(",").length;
                            if (maxsum < sum) {
                                maxsum = sum;
                            }
                        }
                    }
                    editDialog = new LocationEditDialog(this, locationBean.getItemCode(), strWay(buffer.toString()), 1, new OnSubmitListener() {
                        @Override
                        public void onResult(String Str) {
                            String s = strWay(Str);
                            for (LocationBean.ItemsBean locationDtl : locationBean.getItems()) {
                                locationDtl.setUploadStorage(s);
                            }
                            uploadData(s, locationBean.getItems());
                            // For "U010102" the dialog stays open here; uploadData closes it only
                            // after the server accepts the entry, so a rejected entry can be
                            // corrected in place.
                            if (!organTypeNo.equals("U010102")) {
                                editDialog.dismiss();
                            }
                            editAdapter.notifyDataSetChanged();
                        }
                    });
                    editDialog.setMaxSum(maxsum);
                    editDialog.show();
                }
                break;
            case R.id.delete_btn:
                // Delete (mode 2): submitting ignores the dialog text, clears every item's upload
                // storage and calls the list overload directly, skipping the validation step.
                if (!ListUtils.isEmpty(locationBean.getItems())) {
                    buffer.setLength(0);//清空上次拼接内容
                    for (LocationBean.ItemsBean locationDtl : locationBean.getItems()) {
                        if (!TextUtils.isEmpty(locationDtl.getStorage())) {
                            buffer.append(locationDtl.getStorage() + ",");
                        }
                    }
                    editDialog = new LocationEditDialog(this, locationBean.getItemCode(), strWay(buffer.toString()), 2, new OnSubmitListener() {
                        @Override
                        public void onResult(String Str) {
                            for (LocationBean.ItemsBean bean : locationBean.getItems()) {
                                bean.setUploadStorage("");
                            }
                            uploadData(locationBean.getItems());
                            editDialog.dismiss();
                            editAdapter.notifyDataSetChanged();
                        }
                    });
                    editDialog.show();
                }
                break;
        }
    }

    /**
     * 上传数据至服务器校验
     *
     * @param storage    输入
     * @param itemsBeans 货品+合并
     */
    public void uploadData(String storage, final List<LocationBean.ItemsBean> itemsBeans) {
        // Two steps for "U010102": the entered string is first checked through SyncLocationData,
        // and only a successful check closes the dialog and uploads the items; a failed check
        // shows desc and leaves the dialog open. Other organ types close and upload at once.
        // Without network nothing is sent.
        if (organTypeNo.equals("U010102")) {
            if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
            } else {
                startProgressDialog();
                SyncLocationData locationData = new SyncLocationData(LocationMaintainActivity.this, new SyncDataCallback() {
                    @Override
                    public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                        dismissProgressDialog();
                        if (isSuccess) {
                            if (editDialog != null && editDialog.isShowing()) {
                                editDialog.dismiss();
                            }
                            uploadData(itemsBeans);
                        } else {
                            ToastUtil.toasts(getApplicationContext(), desc);
                        }
                    }
                });
                if (isHttps) {
                    locationData.CheckStorageHttps(storage);
                } else {
                    locationData.CheckStorageHttp(storage);
                }
            }
        } else {
            if (editDialog != null && editDialog.isShowing()) {
                editDialog.dismiss();
            }
            uploadData(itemsBeans);
        }
    }

    private CommonProDialog uploadDialog;//上传加载框

    public void uploadData(final List<LocationBean.ItemsBean> itemsBeans) {
        if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.netError));
        } else {
            // The dialog is built once and reused; it cannot be cancelled, so it stays up until
            // the sync callback dismisses it.
            if (uploadDialog == null) {
                uploadDialog = new CommonProDialog(this, getString(R.string.LocationUploading));
                uploadDialog.setCancelable(false);
            }
            uploadDialog.show();
            SyncLocationData locationData = new SyncLocationData(LocationMaintainActivity.this, new SyncDataCallback() {
                @Override
                public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                    uploadDialog.dismiss();
                    // desc is shown on both success and failure.
                    ToastUtil.toasts(getApplicationContext(), desc);
                    if (isSuccess) {
                        //更新货位
                        for (LocationBean.ItemsBean itemsBean : itemsBeans) {
                            itemsBean.setStorage(itemsBean.getUploadStorage());
                        }
                        editAdapter.notifyDataSetChanged();
                    }
                }
            });
            // Both paths send the same items; only the transport differs.
            if (isHttps) {
                locationData.uploadDataHttps(itemsBeans);
            } else {
                locationData.uploadDataHttp(itemsBeans);
            }
        }
    }

    public void hideSearchView() {
        if (SearchListView.getVisibility() == View.VISIBLE) {
            SearchListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open pick list; the next one finishes the activity.
        if (SearchListView.getVisibility() == View.VISIBLE) {
            hideSearchView();
        } else {
            finish();
        }
    }
}
