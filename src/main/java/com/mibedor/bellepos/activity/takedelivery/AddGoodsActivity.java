/*
 * Lets the user search goods SKUs in the local database and send the ticked ones back to the
 * calling screen. Searches are limited to brands the current shop carries, or to a brand list
 * passed in by the caller. onCreate builds the title bar and list, then reads the launch intent's
 * action and extras into fields that later shape each query. Title-bar searches go through
 * initList, which resets paging and calls serch. serch runs the brand, goods and SKU queries in a
 * Task and hands the rows to the UI step, which sorts them by goods code and then either replaces
 * or appends the adapter's contents. The confirm button collects the checked SKUs, hands them to
 * FlashIntentUtils and finishes with RESULT_OK.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.AddGoodsAdapter;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.SearchTitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 新增商品
 */
public class AddGoodsActivity extends BaseActivity {

    private static final String TAG = "AddGoodsActivity";
    private SearchTitleBarView titleBarView;
    private AddGoodsAdapter adapter;
    private Button surebtn;
    private CustomListView listView;
    /**
     * Backing list handed to the adapter in initView; serch's task keeps its results in its own
     * field of the same name, not here.
     */
    private List<GoodsSku> goodsSkus = new ArrayList<GoodsSku>();
    private CommonProDialog commonProDialog;
    /**
     * 本次查询需要展示的数据数量
     */
    private int pageSize = 100;
    /**
     * 本次查询起始位置
     */
    private int PageStart = 0;
    /**
     * Other shop's number, read from extra "intent_bill_no_to"; for SHOP_2_SHOP bills it narrows
     * the brands to those both shops carry.
     */
    private String mToNO; // 收货店仓
    /**
     * Set true only for the "transferBarcode" and "notifyBarcode" actions; it gates the bill-type
     * switch in serch.
     */
    private boolean mIsTBill = false;
    private int mTBillType;
    private boolean mIsClearList = false;
    /**
     * Fetched again on every serch call, just before the task starts, and read by that task's
     * query step.
     */
    private Dao skuDao;
    private Dao goodsDao;
    private Dao brandDao;
    /**
     * Check-stock bill read from extra "data" when the activity is launched with
     * ACTION_FROM_INV_COUNTING.
     */
    private BillCheckstkDto bill;
    /**
     * Intent action compared in initDate and in click to choose the brand source and the confirm
     * behaviour.
     */
    public static final String ACTION_FROM_INV_COUNTING = "inv_counting";
    /**
     * 从外厂外包界面跳转过来携带的品牌List
     */
    private ArrayList<ShopBrand> mBrandNoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addgoods);

        // initDate runs after the views exist; the fields it sets are only read once a search
        // runs.
        initTitleView();
        initView();
        initDate();
    }

    @Override
    protected void initTitleView() {

        titleBarView = (SearchTitleBarView) findViewById(R.id.title);
        titleBarView.setSearchHint(getString(R.string.goodsinto_title_hint3));
        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnRight(R.drawable.title_serch_bg);
        titleBarView.setTitle("");
        titleBarView.setRightIvOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View arg0) {
                String s = titleBarView.getSearchText();
                // Search runs only for text of four or more characters, so "123" does nothing
                // while "1234" queries.
                if (!TextUtils.isEmpty(s)&&s.length()>=4){
                    initList(s);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
            }
        });
        titleBarView.setLeftOnclickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBarView.setDeleteBtnOnclickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View arg0) {
                titleBarView.setSearchText("");
                // Resetting CurrentStr lets the same text run again, because initList skips text
                // equal to the last search.
                CurrentStr = "";
                SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
            }
        });
        titleBarView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = titleBarView.getSearchText();
                    if (!TextUtils.isEmpty(s)&&s.length()>=4){
                        initList(s);
                    }

                    // The search action is consumed even when the text is too short and no query
                    // runs.
                    return true;
                }
                return false;
            }
        });
        titleBarView.setsearchTvOnclickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Closing the search box clears only the text; the loaded list and CurrentStr stay
                // as they are.
                titleBarView.hideSearch();
                if(!titleBarView.getSearchText().isEmpty()){
                    titleBarView.setSearchText("");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleBarView.setTextChangedListener(new CallBackInterface() {
            @Override
            public void onChange() {
                String s = titleBarView.getSearchText();
                if (!TextUtils.isEmpty(s)&&s.length()>=4){
                }

            }
        });
        titleBarView.setsearchBtnOnclickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                titleBarView.showSearch();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    private String CurrentStr = "";
    private String mSearchKey = "";
    /**
     * Runs only when the text differs from the last search. It then resets the offset, stores the
     * key for load-more, empties the adapter and queries the first page of pageSize (100) rows.
     * The SQLException caught here can only come from serch's DAO lookups, since query errors are
     * handled inside the task.
     */
    private void initList(String s){
        if (!CurrentStr.equals(s)){
            CurrentStr = s;
            PageStart = 0;
            mSearchKey = s;
            // 防止多个查询结果的冲突问题
            adapter.clearAllList();
            try {
                 if (!TextUtils.isEmpty(s)) {
                      commonProDialog.show();
                      serch(0,pageSize,s);//按输入条件查询
            }else {
                      // An empty key lists goods from every allowed brand, and no progress dialog
                      // is shown.
                      serch(0,pageSize,"");//不输入查询条件查询
            }
            } catch (SQLException e) {
                e.printStackTrace();
            }
    }
}
    @Override
    protected void initView() {
        commonProDialog = new CommonProDialog(this);
        surebtn = (Button) this.findViewById(R.id.sureBtn);
        listView = (CustomListView) findViewById(R.id.listview);
        surebtn.setOnClickListener(this);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnLoadListener(onLoadMoreListener);
        adapter = new AddGoodsAdapter(getApplicationContext(), goodsSkus);
        listView.setAdapter(adapter);
        listView.onRefreshComplete();

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /**
     * Page offsets assume a first page of 100 rows and 20-row pages after it: the first load-more
     * reads from 100, the next from 120, then 140.
     */
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            try {
                //每页展示数量发生变化时需要兼容修改此处起始位置
                if (PageStart==0){
                    PageStart = PageStart + pageSize;//跳过首页已加载的数据
                }else {
                    PageStart = PageStart + 20;//加20条数据
                }
                // Uses the text that produced the first page.
                serch(PageStart,20,mSearchKey);//联查的条件同首页
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    };

    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            initList(titleBarView.getSearchText());
        }
    };

    /**
     * 查询
     *
     * @param pageStart 起始位置
     * @param pageSize 获取数量
     * @param key 商品编号查询条件，为空时不按编号过滤
     * @throws SQLException
     */
    private void serch(final int pageStart, final int pageSize, final String key) throws SQLException {
        // SKU and goods tables come from the main-data database, the brand table from the other
        // database.
        skuDao = DbMainManager.getInstance(getApplicationContext()).getDao(GoodsSku.class);
        goodsDao = DbMainManager.getInstance(getApplicationContext()).getDao(Goods.class);
        brandDao = DbManager.getInstance(getApplicationContext()).getDao(ShopBrand.class);
        // doInBackground builds and runs the query, then reports code 100 through transfer on
        // success or 101 on an SQL error; doInUI acts only on 100.
        ThreadUtils.getInstance().execuse(new Task(this) {
            // This query's own page and clear flag, so an overlapping query cannot replace them
            // before doInUI reads them.
            private List<GoodsSku> goodsSkus;
            private boolean mIsClearList;

            @Override
            public void doInBackground() {
                try {
                    Logger.i(TAG, "异步线程");
                    // Current shop number from preferences under "shopNo"; it is null if never
                    // stored.
                    String shop = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", null);
                    QueryBuilder skuQueryBuilder = skuDao.queryBuilder();
                    QueryBuilder goodsQueryBuilder = goodsDao.queryBuilder();
                    QueryBuilder brandQueryBuilder = brandDao.queryBuilder();
                    // Default brand subquery: every brand listed for the current shop.
                    brandQueryBuilder.selectColumns("brandNo").where().eq("shopNo", shop);
                    if (mIsTBill) {
                        switch (mTBillType) {
                            case BillType.SHOP_2_SHOP:
                              //追加品牌库存比较的条件，需要调拨两方都含有此品牌
                                brandQueryBuilder.selectColumns("brandNo").where().in("shopNo", shop, mToNO);
                                brandQueryBuilder.groupBy("brandNo").having("count(brandNo)=2");
                                break;
                            default:
                                break;
                        }
                    }

                    //外厂外包跳转界面携带品牌过来,按从外厂外包界面传过来的品牌查询
                    List<ShopBrand> brandNos =null;
                    // For "out_factory" the brand list comes from the intent and no brand query
                    // runs.
                    if ("out_factory".equals(actionFrom))
                        brandNos = mBrandNoList;
                    else brandNos = brandQueryBuilder.query();

                    // Brand numbers are flattened into strings for the IN clause of the goods
                    // subquery.
                    List<String> list =new ArrayList<String>();
                    for (ShopBrand brandNo: brandNos) {
                        list.add(brandNo.getBrandNo());
                    }

                    // Limit and offset apply to SKU rows, not to goods codes.
                    skuQueryBuilder.limit(pageSize).offset(pageStart);
                    Logger.i(TAG, "start", pageStart + "");
                    Logger.i(TAG, "pagesize", pageSize + "");
                    // Goods are grouped by code and return itemNo. With a key, the code must
                    // contain it anywhere, so "1234" matches "AB1234C".
                    if (TextUtils.isEmpty(key)){
                        //按照品牌进行商品编号的group by,联查输入的数据item查找出要展示
                        goodsQueryBuilder.groupBy("code").selectColumns("itemNo").where().in("brandNo", list);
                    }else {
                        //添加商品编号作为like条件查询item
                        goodsQueryBuilder.groupBy("code").selectColumns("itemNo").where().in("brandNo", list).and().like("code", "%" + key + "%");
                    }

                    // Keeps SKUs whose itemNo is among the items the goods subquery returns.
                    skuQueryBuilder.where().in("itemNo", goodsQueryBuilder);
                    // Kept in this task's field, so its UI step sees this query's rows.
                    goodsSkus = skuQueryBuilder.query();
                    Logger.i(TAG, "goodsSkus", goodsSkus.toString());
                    // A query from offset 0 replaces the adapter's contents; later pages are
                    // appended.
                    if (pageStart == 0) {
                        mIsClearList = true;
                    } else {
                        mIsClearList = false;
                    }
                    transfer("db", 100);
                } catch (SQLException e) {
                    transfer("db", 101);
                    e.printStackTrace();
                }

            }

            @Override
            public void doInUI(Object t, Integer type) {
                // The dialog is dismissed for every result code, including 101.
                commonProDialog.dismiss();
                if (type == 100) {
                    if(goodsSkus!=null){
                        // A footer is shown when the page returned at least 20 rows, hinting that
                        // more may follow. A first page of 37 rows shows it; a load-more returning
                        // 12 hides it.
                        if (goodsSkus.size()>=20){
                            listView.showFooterView();
                        }else {
                            listView.hideFooterView();
                        }
                        //排序
                        Collections.sort(goodsSkus, new Comparator<GoodsSku>() {
                            @Override
                            public int compare(GoodsSku e1,GoodsSku e2){
                                return e1.getGoods().getCode().compareTo(e2.getGoods().getCode());
                            }
                        });
                        // Clearing just before adding ensures a first page replaces anything
                        // loaded before it.
                        if (mIsClearList) {
                            adapter.clearAllList();
                        }
                        if (!ListUtils.isEmpty(goodsSkus)) {
                            adapter.add2Bottom(goodsSkus);
                        }
                    }else {
                        showToast(getString(R.string.unableObtainSKU));
                    }

                }
            }

            @Override
            public void onErray(Object t, Integer type) {
              // Logs the payload when one is given, then shows a generic task error.
              if (t!=null){
                  Logger.e(TAG,"obj = " , t.toString());
              }
                commonProDialog.dismiss();
                showToast(getString(R.string.task_onErray));
            }

            @Override
            public void finish() {
                // Resets the dialog and the list's refresh and load-more states whatever the
                // outcome.
                commonProDialog.dismiss();
                listView.onRefreshComplete();
                listView.onLoadMoreComplete();
            }
        });

    }

    private String actionFrom;
    /**
     * Stores the intent action in actionFrom, which serch and click read later, and loads the
     * extras each action needs.
     */
    private void initDate() {
        actionFrom = getIntent().getAction();
        if (ACTION_FROM_INV_COUNTING.equals(actionFrom)) {
            bill = (BillCheckstkDto) getIntent().getExtras().get("data");
        } else if ("transferBarcode".equals(actionFrom)
                || "notifyBarcode".equals(actionFrom)) {
            mIsTBill = true;
            // Falls back to "" and 0 when the extras lack these keys.
            mToNO = getIntent().getExtras().getString("intent_bill_no_to", "");
            mTBillType = getIntent().getExtras().getInt("intent_bill_type", 0);
        }else if ("out_factory".equals(actionFrom)){
            // Brand list passed as a serializable extra under "brandNos".
            mBrandNoList = (ArrayList<ShopBrand> )getIntent().getSerializableExtra("brandNos");
        }
    }


    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.sureBtn:
                List<GoodsSku> ischeckedGoodsSkus = new ArrayList<GoodsSku>();
                // Collects checked SKUs from every page loaded into the adapter, not just the
                // visible rows.
                for (GoodsSku sku : adapter.getAllList()) {
                    if (sku.getIscheck()) {
                        ischeckedGoodsSkus.add(sku);
                    }
                }

                // Every action finishes the same way, except "rfid_search_goods", which allows
                // exactly one selection.
                if (ischeckedGoodsSkus != null && ischeckedGoodsSkus.size() > 0) {
                    if (ACTION_FROM_INV_COUNTING.equals(actionFrom)) {
                        finishToBarcodeActivity(ischeckedGoodsSkus);
                    } else if ("transferBarcode".equals(actionFrom)) {
                        finishToBarcodeActivity(ischeckedGoodsSkus);
                    } else if ("rfid_search_goods".equals(actionFrom)) {
                        if (ischeckedGoodsSkus.size() > 1) {
                            showToast("只能单选！");
                            return;
                        }
                        finishToBarcodeActivity(ischeckedGoodsSkus);
                    } else {
                        finishToBarcodeActivity(ischeckedGoodsSkus);
                    }
                } else {
                    showToast(getString(R.string.uncheckedGoods));
                }
                break;
        }
    }

    /**
     * 选择完商品更新其他页面数据，并返回至其他页面
     *
     * @param ischeckedGoodsSkus
     */
    private void finishToBarcodeActivity(List<GoodsSku> ischeckedGoodsSkus) {
        // The result itself carries no data; the selected SKUs are handed over through the
        // FlashIntentUtils instance before finishing.
        FlashIntentUtils.getInstance().putExtra(ischeckedGoodsSkus);
        setResult(RESULT_OK);
        finish();
    }
}
