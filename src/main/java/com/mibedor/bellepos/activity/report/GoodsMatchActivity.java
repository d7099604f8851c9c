/*
 * Builds a comparison table of shop counts and per-brand goods and SKU counts, setting the local
 * database against the server's figures for the shop stored under the "shopNo" preference.
 * onCreate counts local shops on a background task. When the network is available, it also
 * requests the online shop count and the per-brand online quantities, over either AsyncHttpUtil or
 * HttpEngine as the "isHttpsss" preference selects. A successful goods response is parsed into
 * onlineList, and updateGoodsData then merges local counts into one row per online brand. With no
 * network, or when the goods request fails, updateGoodsData builds rows from the local ShopBrand
 * links of shopNo instead. The onlineList and items fields are written on the background task and
 * handed to the adapter in doInUI.
 */
package com.mibedor.bellepos.activity.report;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.ResultVo;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.report.BrandItemQtyDto;
import com.mibedor.bellepos.bean.report.GoodsMatchItem;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货品比对表
 */
public class GoodsMatchActivity extends BaseActivity  {

    private ListView mListView;
    private ListAdapter mAdapter;
    /**
     * lcShop shows the local Shop row count, and olShop shows the count returned by the shop_count
     * request.
     */
    private TextView lcShop;
    private TextView olShop;
    /**
     * Goods and SKU DAOs come from DbMainManager, while the Shop and ShopBrand DAOs come from
     * DbManager.
     */
    private Dao<Goods, String> goodsDao;
    private Dao<GoodsSku, String> skuDao;
    private Dao<Shop, Integer> shopDao;
    private Dao<ShopBrand, Integer> shopBrandDao;
    /**
     * Read from the "shopNo" preference with an empty default; when it is empty both downloads
     * only log and toast, and the local branch queries ShopBrand with an empty shopNo.
     */
    private String shopNo;
    /**
     * Stays null until a goods download succeeds; whether it holds at least one entry decides
     * which branch updateGoodsData takes.
     */
    private List<BrandItemQtyDto> onlineList;
    private ProgressDialog progressDialog;
    /**
     * Rebuilt on every updateGoodsData run and passed by reference to the adapter, which reads it
     * in getView.
     */
    private ArrayList<GoodsMatchItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_match);

        // Title and views are set up before initData because its callbacks write to lcShop, olShop
        // and mAdapter.
        initTitleView();

        initView();

        initData();
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
        lcShop = (TextView) findViewById(R.id.lcShop);
        olShop = (TextView) findViewById(R.id.olShop);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        goodsDao = DbMainManager.getInstance(this).getDao(Goods.class);
        skuDao = DbMainManager.getInstance(this).getDao(GoodsSku.class);
        shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
        shopBrandDao = DbManager.getInstance(this).getDao(ShopBrand.class);
        shopDao = DbManager.getInstance(this).getDao(Shop.class);
        // 本地门店数
        updateShopData();
        // Online, the table is filled only after the goods request ends: success and failure both
        // lead to updateGoodsData. Offline, it goes straight to the local-only branch.
        if (NetUtil.isNetworkAvailable(this)) {
            // 下载线上门店数和各品牌商品数
            downloadShopInfo();
            downloadGoodsInfo();
        } else {
            updateGoodsData();
        }
    }

    /** 获取本地门店数量 */
    private void updateShopData() {
        // The what codes passed to transfer in doInBackground are the ones doInUI checks: 100
        // carries the count and 101 carries an error message.
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    lcShop.setText(obj.toString());
                } else if (what == 101) {
                    ToastUtil.toastL(GoodsMatchActivity.this, obj.toString());
                }
            }

            @Override
            public void doInBackground() {
                try {
                    // Counts every row of the local shop table; the count is not filtered by
                    // shopNo.
                    long total = shopDao.queryBuilder().countOf();
                    transfer(total, 100);
                } catch (SQLException e) {
                    e.printStackTrace();
                    transfer(e.getMessage(), 101);
                }
            }
        });
    }

    /** 更新商品数量 */
    private void updateGoodsData() {
        // The dialog is shown here and hidden at the start of doInUI for either result code.
        showProgress();
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void doInUI(Object obj, Integer what) {
                hideProgress();
                if (what == 100) {
                    mAdapter.setData(items);
                    mAdapter.notifyDataSetChanged();
                } else if (what == 101) {
                    ToastUtil.toastL(GoodsMatchActivity.this, obj.toString());
                }
            }

            @Override
            public void doInBackground() {
                // Online branch, taken when the server returned at least one brand; otherwise rows
                // come from the local ShopBrand table.
                if (onlineList != null && onlineList.size() >= 1) {
                    items = new ArrayList<GoodsMatchItem>();
                    // Builds a comma-separated SQL list for IN clauses: brands A01 and B'2 give
                    // 'A01','B''2' once the trailing comma is dropped.
                    String brands = "";
                    for (int i = 0; i < onlineList.size(); i++) {
                        String brandNo = onlineList.get(i).getBrandNo();
                        brands += quoteLiteral(brandNo) + ",";
                        // Each online brand gets a row carrying its online goods and SKU counts;
                        // local counts are filled in by the matching loop below.
                        GoodsMatchItem item = new GoodsMatchItem();
                        item.setBrandName(onlineList.get(i).getBrandName());
                        item.setBrandNo(onlineList.get(i).getBrandNo());
                        item.setOlGoods(onlineList.get(i).getItemQty());
                        item.setOlSku(onlineList.get(i).getSkuQty());
                        items.add(item);
                    }
                    if (brands.length() > 0) {
                        brands = brands.substring(0, brands.length() - 1);
                    }
                    ArrayList<GoodsMatchItem> itemList = getAllGoodsCountByBrandNo(brands);
                    ArrayList<GoodsMatchItem> skuList = getAllSkuCountByBrandNo(brands);
                    // Local counts are matched to rows by brandNo. A brand with no local goods or
                    // SKU rows keeps its local fields unset by this loop.
                    for (GoodsMatchItem item : items) {
                        for (GoodsMatchItem s : skuList) {
                            if (item.getBrandNo().equals(s.getBrandNo())) {
                                item.setLcSku(s.getLcSku());
                            }
                        }
                        for (GoodsMatchItem i : itemList) {
                            if (item.getBrandNo().equals(i.getBrandNo())) {
                                item.setLcGoods(i.getLcGoods());
                            }
                        }
                    }
                    if (null != items && items.size() >= 1) {
                        transfer("\u6210\u529f", 100);
                    } else {
                        transfer("fail", 101);
                    }
                } else {
                    try {
                        // Local branch: the brand list is limited to brands linked to the current
                        // shopNo in ShopBrand.
                        List<ShopBrand> shopBrandList = shopBrandDao.queryBuilder().where().eq("shopNo", shopNo).query();
                        items = new ArrayList<GoodsMatchItem>();
                        String brands = "";
                        for (ShopBrand shopBrand : shopBrandList) {
                            brands += quoteLiteral(shopBrand.getBrandNo()) + ",";
                        }
                        // With no linked brands, an error message goes to the UI and the task
                        // returns with items empty; doInUI still hides the dialog.
                        if (brands.length() > 0) {
                            brands = brands.substring(0, brands.length() - 1);
                        } else {
                            transfer("\u672c\u5730\u5e97\u94fa\u54c1\u724c\u5173\u7cfb\u8868\u672a\u540c\u6b65\u66f4\u65b0\u6216\u672a\u5b8c\u6210\u540c\u6b65\uff01", 101);
                            return;
                        }
                        ArrayList<GoodsMatchItem> itemList = getAllGoodsCountByBrandNo(brands);
                        ArrayList<GoodsMatchItem> skuList = getAllSkuCountByBrandNo(brands);
                        // In this branch a row exists only for a brand that has at least one local
                        // goods record. Rows carry brandNo, brand name and local counts; no
                        // online counts are set.
                        for (GoodsMatchItem i : itemList) {
                            i.setBrandName(getNameByBrandNo(i.getBrandNo()));
                            for (GoodsMatchItem s : skuList) {
                                if (i.getBrandNo().equals(s.getBrandNo())) {
                                    i.setLcSku(s.getLcSku());
                                }
                            }
                        }
                        items = itemList;
                        transfer("\u6210\u529f", 100);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        transfer(e.getMessage(), 101);
                    }
                }
            }
        });
    }

    private void downloadShopInfo() {
        // The "isHttpsss" preference picks HttpEngine when true and AsyncHttpUtil otherwise; both
        // paths end in handleGetShopMatchSuccess.
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        if (isHttps) {
            shopInfoHttps();
        } else {
            shopInfoHttp();
        }
    }

    /**
     * Sends a GET to mobile_pos/shop_count with shopNo. Only a JSON object response is acted on;
     * on failure or an array response, olShop keeps its current text.
     */
    private void shopInfoHttp() {
        RequestParams params = new RequestParams();
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, getString(R.string.shopNoisNull));
            ToastUtil.toasts(getApplicationContext(), R.string.shopNoisNull);
        } else {

            params.put("shopNo", shopNo);
            AsyncHttpUtil.get(UrlConstants.getUrl(this, "mobile_pos/shop_count"), params, new AsyncHttpUtil.JsonHttpHandler() {

                @Override
                public void success(JSONArray array) {
                }

                @Override
                public void success(JSONObject obj) {
                    // {"success":true,"message":null,"data":775}
                    handleGetShopMatchSuccess(obj);
                }

                @Override
                public void start() {
                }

                @Override
                public void finish() {
                }

                @Override
                public void fail(Throwable error) {

                }
            });
        }
    }

    /**
     * Same request through HttpEngine.getShopMatch; a failure is ignored and olShop is left
     * unchanged.
     */
    private void shopInfoHttps() {

        HashMap<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, getString(R.string.shopNoisNull));
            ToastUtil.toasts(getApplicationContext(), R.string.shopNoisNull);
        } else {

            params.put("shopNo", shopNo);
            HttpEngine.getInstance(this).getShopMatch(params, new HttpListener<JSONObject>() {

                @Override
                public void success(JSONObject response) {
                    handleGetShopMatchSuccess(response);
                }

                @Override
                public void fail(String error) {
                }
            });
        }
    }
    /**
     * Reads the integer under "data", so the sample response shows 775. A missing or non-integer
     * field throws JSONException, which is logged, and olShop is not updated.
     */
    private void handleGetShopMatchSuccess(JSONObject obj) {
        try {
            int count = obj.getInt("data");
            olShop.setText(String.valueOf(count));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void downloadGoodsInfo() {
        boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
        if (isHttps) {
            goodsInfoHttps();
        } else {
            goodsInfoHttp();
        }
    }

    /**
     * GET to mobile_pos/itemskuQty with shopNo. start shows the dialog, and it is hidden later by
     * updateGoodsData's doInUI. On failure onlineList stays null, so updateGoodsData takes the
     * local branch. With an empty shopNo no request is made and the table is not filled.
     */
    private void goodsInfoHttp() {
        RequestParams params = new RequestParams();
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, getString(R.string.shopNoisNull));
            ToastUtil.toasts(getApplicationContext(), R.string.shopNoisNull);
        } else {

            params.put("shopNo", shopNo);
            AsyncHttpUtil.get(UrlConstants.getUrl(this, "mobile_pos/itemskuQty"), params, new AsyncHttpUtil.JsonHttpHandler() {

                @Override
                public void success(JSONArray array) {
                }

                @Override
                public void success(JSONObject response) {
                    handleGetGoodsMatchSuccess(response);
                }

                @Override
                public void start() {
                    showProgress();
                }

                @Override
                public void finish() {
                }

                @Override
                public void fail(Throwable error) {
                    updateGoodsData();
                }
            });
        }
    }

    /**
     * HttpEngine variant of the goods request; it has no start hook, so the dialog comes only from
     * updateGoodsData. Failure falls back to the local branch in the same way.
     */
    private void goodsInfoHttps() {

        HashMap<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(shopNo)) {
            Logger.e(TAG, getString(R.string.shopNoisNull));
            ToastUtil.toasts(getApplicationContext(), R.string.shopNoisNull);
        } else {

            params.put("shopNo", shopNo);
            HttpEngine.getInstance(this).getGoodsMatch(params, new HttpListener<JSONObject>() {

                @Override
                public void success(JSONObject response) {
                    handleGetGoodsMatchSuccess(response);
                }

                @Override
                public void fail(String error) {
                    updateGoodsData();
                }
            });
        }
    }

    /**
     * Gson maps the whole response into ResultVo and keeps only its data list. If data is null or
     * empty, updateGoodsData falls back to the local branch.
     */
    private void handleGetGoodsMatchSuccess(JSONObject obj) {
        Logger.i(TAG, obj.toString());
        ResultVo<List<BrandItemQtyDto>> resultVo = new ResultVo<List<BrandItemQtyDto>>();
        final Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type List<BrandItemQtyDto>, so the
        // list elements are built as BrandItemQtyDto.
        resultVo = gson.fromJson(obj.toString(), new TypeToken<ResultVo<List<BrandItemQtyDto>>>() {}.getType());
        onlineList = resultVo.getData();
        updateGoodsData();
    }

    /**
     * 响应点击事件
     *
     * @param v
     */
    @Override
    protected void click(View v) {
        // Only the title bar's left button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化标题
     */
    @Override
    protected void initTitleView() {

        // The left button's listener is this activity, so taps reach click.
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleView);
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
        titleBarView.setTitleText(R.string.matchTable);

    }

    /** 根据品牌编号查询商品数量 */
    public long getGoodsByBrandNo(String brandNo) throws SQLException {
        // Counts goods rows with the given brandNo; a null or empty brandNo gives 0 without a
        // query.
        if (TextUtils.isEmpty(brandNo)) {
            return 0;
        }
        return goodsDao.queryBuilder().where().eq("brandNo", brandNo).countOf();
    }

    /** 根据品牌编号查询品牌名字 */
    public String getNameByBrandNo(String brandNo) throws SQLException {
        // Takes the brand name from the first goods record with that brandNo; a null or empty
        // brandNo returns "".
        String name = "";
        if (!TextUtils.isEmpty(brandNo)) {
            Goods goods = goodsDao.queryBuilder().where().eq("brandNo", brandNo).queryForFirst();
            name = goods.getBrandName();
        }
        return name;
    }

    /** 获取品牌的SKU数 */
    public long getSkuByBrandNo(String brandNo) throws SQLException {
        // Counts SKU rows whose itemNo belongs to a goods record of the brand, with brandNo passed
        // as a bound argument. It links SKUs by itemNo, whereas getAllSkuCountByBrandNo links them
        // by goods_id.
        if (TextUtils.isEmpty(brandNo)) {
            return 0;
        }
        String sql = "Select count(itemNo) from main_goods_sku where itemNo in (select itemNo from main_goods"
                + " where brandNo=?);";
        return skuDao.queryRawValue(sql, brandNo);
    }

    /** 生成SQL字符串字面量 */
    private static String quoteLiteral(String value) {
        // Wraps the value in single quotes and doubles any embedded quote, so O'Neil becomes
        // 'O''Neil'. A null value becomes 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Returns one item per brand that has at least one main_goods row; brands with no goods rows
     * produce no item. Column 0 is the brandNo and column 1 the count parsed as a long. A null
     * argument gives an empty list, and an SQLException is logged and leaves the list as filled so
     * far.
     */
    public ArrayList<GoodsMatchItem> getAllGoodsCountByBrandNo(String brands) {
        ArrayList<GoodsMatchItem> results = new ArrayList<GoodsMatchItem>();
        if (brands != null) {
            try {
                String sqlString = "SELECT i.brandNo,count(i.id) FROM main_goods i ";
                String sql2 = " where i.brandNo IN (" + brands + ") GROUP BY i.brandNo";
                GenericRawResults<String[]> rawResults = skuDao.queryRaw(sqlString + sql2);
                for (String[] resultArray : rawResults) {
                    if (resultArray != null) {
                        GoodsMatchItem bean = new GoodsMatchItem();
                        int index = 0;
                        bean.setBrandNo(resultArray[index++]);
                        bean.setLcGoods(Long.parseLong(resultArray[index++]));
                        results.add(bean);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Counts SKUs per brand through their goods record. Because the WHERE clause filters on
     * i.brandNo, SKUs without a matching goods row are dropped even with the LEFT JOIN. A null
     * argument or an SQLException behaves as in getAllGoodsCountByBrandNo.
     */
    public ArrayList<GoodsMatchItem> getAllSkuCountByBrandNo(String brands) {
        ArrayList<GoodsMatchItem> results = new ArrayList<GoodsMatchItem>();
        if (brands != null) {
            try {
                String sqlString = "SELECT i.brandNo,count(s.id) FROM main_goods_sku s LEFT JOIN main_goods"
                        + " i ON s.goods_id=i.id";
                String sql2 = " where i.brandNo IN (" + brands + ") GROUP BY i.brandNo";
                GenericRawResults<String[]> rawResults = skuDao.queryRaw(sqlString + sql2);
                for (String[] resultArray : rawResults) {
                    if (resultArray != null) {
                        GoodsMatchItem bean = new GoodsMatchItem();
                        int index = 0;
                        bean.setBrandNo(resultArray[index++]);
                        bean.setLcSku(Long.parseLong(resultArray[index++]));
                        results.add(bean);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Displays the list last given to setData; getItem and getItemId return fixed values, so rows
     * are read directly from list by position.
     */
    class ListAdapter extends BaseAdapter {

        private ArrayList<GoodsMatchItem> list;

        @Override
        public int getCount() {
            return null == list ? 0 : list.size();
        }

        public void setData(ArrayList<GoodsMatchItem> item) {
            list = item;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the Holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            Holder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.goods_match_list_item, null);
                holder = new Holder();
                holder.brand = (TextView) convertView.findViewById(R.id.brand);
                holder.lcGoods = (TextView) convertView.findViewById(R.id.lcGoods);
                holder.lcSku = (TextView) convertView.findViewById(R.id.lcSku);
                holder.olGoods = (TextView) convertView.findViewById(R.id.olGoods);
                holder.olSku = (TextView) convertView.findViewById(R.id.olSku);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // All four counts are printed with String.valueOf, so whatever a field holds is shown
            // as text.
            GoodsMatchItem item = list.get(position);
            holder.brand.setText(item.getBrandName());
            holder.lcGoods.setText(String.valueOf(item.getLcGoods()));
            holder.lcSku.setText(String.valueOf(item.getLcSku()));
            holder.olGoods.setText(String.valueOf(item.getOlGoods()));
            holder.olSku.setText(String.valueOf(item.getOlSku()));
            return convertView;
        }

        class Holder {
            private TextView brand;
            private TextView lcGoods;
            private TextView lcSku;
            private TextView olGoods;
            private TextView olSku;
        }
    }

    // 显示正在加载
    private void showProgress() {
        // The dialog is created once and reused. It is cancelable, so a tap outside can dismiss it
        // before loading ends.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
        }
        // An exception thrown by show is caught and logged, so a failed show does not stop the
        // caller.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 关闭正在加载
    private void hideProgress() {
        // Does nothing if the dialog was never created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
