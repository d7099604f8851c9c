/*
 * A screen for picking goods, and optionally shop assistants, for a sale from the local database.
 * It searches the inventory-price table in pages of 20, by typed or scanned keyword, and shows the
 * rows grouped by item code in a checkable list. Rows and assistants are checked by flags stored
 * on the bean objects themselves. On confirm, the checked goods go to FlashIntentUtils and the
 * checked assistants' ids, names and numbers go back as comma-joined result extras. Database work
 * runs in background Tasks, whose doInUI step updates the list or popup when the result code is
 * 100.
 */
package com.mibedor.bellepos.activity.sales;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.bean.InventoryPriceDto;
import com.mibedor.bellepos.bean.ShopAssistant;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.SalePopupWindow;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：添加销售商品
 */
public class AddSaleGoodsActivity extends BaseActivity {

    /**
     * Keys for the result Intent extras set in click; each value is a comma-joined string, or
     * empty when no assistant is chosen.
     */
    public static final String ASSISTANT_NO = "ASSISTANT_NO";
    public static final String ASSISTANT_NAME = "ASSISTANT_NAME";
    public static final String ASSISTANT_ID = "ASSISTANT_ID";
    private CustomListView mListView;
    private SearchTitleBarView titleBarView;
    private AddSaleGoodsAdapter mAdapter;

    /**
     * Both DAOs are untyped, so serch assigns the query builder to a typed QueryBuilder variable
     * without a cast check.
     */
    private Dao inventoryPriceDao;
    private Dao assistantDao;
    /** 商品信息列表 */
    private List<InventoryPriceDto> invPriceList = null;
    private BarcodeScanCommon barcodeScanUtil;

    /**
     * Row offset of the next page to query: reset to 0 by initList and advanced by pageSize on
     * each load-more.
     */
    private int start = 0;
    /**
     * Page size used for both the SQL limit and the footer test: a page that comes back full (20
     * rows) may have more after it.
     */
    private int pageSize = 20;
    private SalePopupWindow mPopWindow;
    /**
     * Every assistant row, loaded in the background by initData; the popup displays this same
     * list, so check flags set on it persist between openings.
     */
    private List<ShopAssistant> assistantList;
    /**
     * Comma-joined selections rebuilt on confirm; initData reads assistantId back to pre-check
     * matching assistants.
     */
    private String assistantNo="";
    private  String assistantName="";
    private String assistantId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The DAOs must exist before initList and initData start their background queries, so they
        // are fetched first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_add_goods);

        inventoryPriceDao = DbManager.getInstance(this).getDao(
                InventoryPriceDto.class);
        assistantDao = DbManager.getInstance(this).getDao(
                ShopAssistant.class);

        initTitleView();

        initView();

        // Empty key loads the first page of all goods; initData(false) preloads assistants without
        // opening the popup.
        initList("");

        initData(false);

    }

    @Override
    protected void initView() {
        mListView = (CustomListView) findViewById(R.id.listview);
        Button sureBtn = (Button)findViewById(R.id.sureBtn);

        sureBtn.setOnClickListener(this);
        mListView.setOnRefreshListener(onRefreshListener);
        mListView.setOnLoadListener(onLoadMoreListener);

        mAdapter = new AddSaleGoodsAdapter();
        mListView.setAdapter(mAdapter);

        try {
            // 实例化扫描工具，设备不支持扫描时提示
            barcodeScanUtil = new BarcodeScanCommon(this, false, resultListener);
        } catch (Error e) {
            // On a device without scanning support barcodeScanUtil stays null, which is why
            // onResume, onPause and the scan callback check it.
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    @Override
    protected void initTitleView() {

        titleBarView = (SearchTitleBarView) findViewById(R.id.title);
        titleBarView.changeBackground(R.drawable.off_line_bg);
        titleBarView.changeSearchBackground(R.drawable.off_title_search_bg);
        titleBarView.setSearchHint(R.string.inv_title);

        titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitle("");
        titleBarView.setBtnRight(R.drawable.off_line_user);

        titleBarView
                .setLeftOnclickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Back closes the screen without setting a result.
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

        titleBarView
                .setDeleteBtnOnclickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        titleBarView.setSearchText("");
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        // A keyboard search action reruns the query from the first page with the current text.
        titleBarView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean flag = false;
                        // Returning true marks the action as handled.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            String key = titleBarView.getSearchText();
                            initList(key);
                            flag = true;
                        }
                        return flag;
                    }
                });
        titleBarView
                .setsearchTvOnclickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Closing the search bar clears the keyword only when there is one.
                        titleBarView.hideSearch();
                        if (!titleBarView.getSearchText().isEmpty()) {
                            titleBarView.setSearchText("");
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        // Every text change also reruns the search from offset 0, so typing filters the list as it
        // goes.
        titleBarView.setTextChangedListener(new CallBackInterface() {
            @Override
            public void onChange() {
                String searchKey = titleBarView.getSearchText();
                initList(searchKey);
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

        titleBarView.setRightIvOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // First tap builds the popup: if assistants are not loaded yet, initData(true)
                // loads them and opens it when done; otherwise it fills and shows at once. Later
                // taps just reshow the popup with the data it already has.
                if (mPopWindow == null) {
                    mPopWindow = new SalePopupWindow(AddSaleGoodsActivity.this);

                    if(ListUtils.isEmpty(assistantList)) {
                        initData(true);
                    }else{
                        showPopWin(titleBarView, assistantList);
                    }
                } else {
                    mPopWindow.showPop(titleBarView);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Fills the popup with the given assistants and anchors it to the title bar.
     */
    private void showPopWin(View v, List<ShopAssistant> list) {
        mPopWindow.setData(list);
        mPopWindow.showPop(titleBarView);
    }

    /**
     * Loads all assistants and re-checks those whose id appears in assistantId; isShowPop decides
     * whether the popup opens when loading succeeds.
     */
    private void initData(final boolean isShowPop){

        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInBackground() {

                try {
                    assistantList = assistantDao.queryBuilder().query();

                    String[] assiIds = null;
                    // A comma means several ids: for example "a1,a3" splits into two ids and both
                    // matching assistants get checked.
                    if(!TextUtils.isEmpty(assistantId)  && assistantId.contains(",")){
                        assiIds = assistantId.split(",");
                    }

                    // Without a comma the whole string is one id compared directly; an empty
                    // assistantId checks nothing.
                    if(assiIds == null && !TextUtils.isEmpty(assistantId)){
                        for(ShopAssistant shpAssis : assistantList){
                            if(shpAssis.getId().equals(assistantId)){
                                shpAssis.setIsCheck(true);
                            }
                        }
                    }else if(assiIds != null){
                        for(int i=0;i<assistantList.size();i++){
                            for(int j=0; j<assiIds.length;j++){
                                if(assistantList.get(i).getId().equals(assiIds[j])){
                                    assistantList.get(i).setIsCheck(true);
                                }
                            }

                        }

                    }

                    // Code 100 is success and 101 is a database error; only 100 combined with
                    // isShowPop opens the popup.
                    transfer("db", 100);

                } catch (SQLException e) {
                    transfer("db", 101);
                    e.printStackTrace();
                }


            }

            @Override
            public void doInUI(Object object, Integer what) {

                if (what == 100 && isShowPop) {
                    showPopWin(titleBarView, assistantList);
                }
            }

            @Override
            public void finish() {
            }
        });


    }
    @Override
    protected void onResume() {
        // The scanner follows the activity lifecycle only when it was constructed.
        if (barcodeScanUtil != null)
            barcodeScanUtil.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (barcodeScanUtil != null)
            barcodeScanUtil.onPause();
        super.onPause();
    }

    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String code) {
            // Scanned codes longer than 14 characters are cut to their first 14, so an
            // 18-character code searches on its first 14 characters.
            if (!TextUtils.isEmpty(code) && code.length() > 14) {
                code = code.substring(0, 14);
            }
            titleBarView.setSearchText(code);

            if (barcodeScanUtil != null)
                barcodeScanUtil.notification();
            // The scan result becomes the search text and runs a fresh first-page search.
            initList(code);
        }
    };
    /**
     * 下拉刷新
     */
    private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            initList(titleBarView.getSearchText());
        }
    };
    /**
     * 上拉加载
     */
    private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {


        @Override
        public void onLoadMore() {
            // Advancing the offset before querying: from 0, the first load-more asks for rows 20
            // to 39.
            start += pageSize;
            serch(start, pageSize, titleBarView.getSearchText());
        }
    };


    /**
     * Starts a new search: null is treated as no filter, and start is reset so the results replace
     * the list instead of being appended.
     */
    private void initList(String keybord) {
        String searchKey = keybord == null ? "" : keybord;
        start = 0;
        serch(start, pageSize, searchKey);
    }

    /**
     * 搜索
     */
    private void serch(final int start, final int pagesize, final String keybord) {

        // Fetches the DAO again if it is missing so the background query has one to use.
        if (inventoryPriceDao == null) {
            inventoryPriceDao = DbManager.getInstance(this).getDao(
                    InventoryPriceDto.class);
        }

        ThreadUtils.getInstance().execuse(new Task(AddSaleGoodsActivity.this) {

            @Override
            public void doInBackground() {
                try {
                    QueryBuilder<InventoryPriceDto, String> invPriceBuilder = inventoryPriceDao
                            .queryBuilder();
                    // The start parameter shadows the field, so the task uses the offset captured
                    // when serch was called.
                    invPriceBuilder.limit(pagesize).offset(start);
                    if (!TextUtils.isEmpty(keybord)) {
                        // The keyword is bound through SelectArg with wildcards on both sides, so
                        // "12" matches an item code or item name containing 12 anywhere, such as
                        // "A12B".
                        invPriceBuilder.where().like("itemCode", new SelectArg("%" + keybord + "%")).or().like("itemName", new SelectArg("%" + keybord + "%"));
                    }
                    List<InventoryPriceDto> dto = invPriceBuilder.query();
                    // Load-more builds a new list of the old rows plus the new page and swaps it
                    // in. The row objects are reused, so check flags on earlier pages survive; an
                    // offset-0 query replaces the list outright.
                    if (start > 0 && invPriceList != null) {
                        List<InventoryPriceDto> merged = new ArrayList<InventoryPriceDto>(invPriceList);
                        merged.addAll(dto);
                        invPriceList = merged;
                    } else {
                        invPriceList = dto;
                    }
                    // A full page (20 rows) shows the load-more footer; a short page such as 7
                    // rows hides it.
                    boolean isShowFooter = false;
                    if (dto != null && dto.size() >= pageSize)
                        isShowFooter = true;
                    transfer(isShowFooter, 100);

                } catch (SQLException e) {
                    transfer("db", 101);
                    e.printStackTrace();
                }
            }

            @Override
            public void doInUI(Object object, Integer what) {
                // The boolean cast matches the footer flag sent with code 100; on code 101 the
                // list and footer are left unchanged.
                if (what == 100) {
                    boolean isShowFooter = (boolean) object;
                    if (isShowFooter) {
                        mListView.showFooterView();
                    } else {
                        mListView.hideFooterView();
                    }
                    if (mAdapter != null) {
                        mAdapter.setData(invPriceList);
                    }
                }
            }

            @Override
            public void finish() {
                // Both the pull-to-refresh and load-more indicators are ended after every query,
                // whichever started it.
                mListView.onRefreshComplete();
                mListView.onLoadMoreComplete();
            }
        });
    }


    @Override
    protected void click(View v) {

        switch (v.getId()) {
            case R.id.sureBtn:
                // Confirm collects the checked rows from the adapter's current list; with no list
                // or no checked row it shows a toast and keeps the screen open.
                if (mAdapter != null && mAdapter.getList() != null) {

                    List<InventoryPriceDto> checkGoods = new ArrayList<InventoryPriceDto>();
                    for (InventoryPriceDto pri : mAdapter.getList()) {
                        if (pri.getIsCheck()) {
                            checkGoods.add(pri);
                        }
                    }

                    if (ListUtils.isEmpty(checkGoods)) {
                        ToastUtil.toastL(getApplicationContext(), getString(R.string.uncheckedGoods));
                        return;
                    }
                    // Assistant strings are rebuilt only from a popup that was opened and has
                    // data; otherwise the values from before are returned unchanged.
                    if (mPopWindow != null && mPopWindow.getList() != null) {

                        // Clearing first means the strings hold exactly the current checks, joined
                        // in list order: checked numbers "001" and "002" give "001,002".
                        if(mPopWindow.getList().size()>0){
                            assistantNo = "";
                            assistantId = "";
                            assistantName = "";
                        }
                        for (ShopAssistant assis : mPopWindow.getList()) {
                            if (assis.getIsCheck()) {
                                if(TextUtils.isEmpty(assistantNo)){
                                    assistantNo = assis.getAssistantNo();
                                }else{
                                    assistantNo = assistantNo+","+assis.getAssistantNo();
                                }

                                if(TextUtils.isEmpty(assistantName)){
                                    assistantName = assis.getAssistantName();
                                }else{
                                    assistantName = assistantName+","+assis.getAssistantName();
                                }

                                if(TextUtils.isEmpty(assistantId)){
                                    assistantId = assis.getId();
                                }else{
                                    assistantId = assistantId+","+assis.getId();
                                }
                            }
                        }
                    }

                    // The checked goods are handed over through FlashIntentUtils instead of the
                    // Intent, while the assistant strings travel as extras with RESULT_OK.
                    FlashIntentUtils.getInstance().putExtra(checkGoods);
                    Intent intent = new Intent();
                    intent.putExtra(ASSISTANT_ID, assistantId);
                    intent.putExtra(ASSISTANT_NAME, assistantName);
                    intent.putExtra(ASSISTANT_NO, assistantNo);
                    setResult(RESULT_OK,intent);
                    finish();
                } else {
                    ToastUtil.toastL(getApplicationContext(), getString(R.string.uncheckedGoods));
                    return;
                }
                break;
        }
    }


    /**
     * Adapter over the current goods list; selection state is read from and written to each
     * InventoryPriceDto's check flag.
     */
    class AddSaleGoodsAdapter extends BaseAdapter {

        List<InventoryPriceDto> dataList = null;

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        /**
         * Replaces the reference and redraws; serch always passes a new or rebuilt list, never one
         * edited in place.
         */
        public void setData(List<InventoryPriceDto> dto) {
            dataList = dto;
            notifyDataSetChanged();
        }

        public List<InventoryPriceDto> getList() {
            return dataList;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Recycled rows reuse their ViewHolder from the tag, so every visible property below
            // must be set again for each position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.add_sales_goods_item, null);
                viewHolder = new ViewHolder();
                viewHolder.rel1 = (RelativeLayout) convertView
                        .findViewById(R.id.rel1);
                viewHolder.itemCodeTv = (TextView) convertView
                        .findViewById(R.id.itemCodeTv);
                viewHolder.goodsnameTv = (TextView) convertView
                        .findViewById(R.id.goodsnameTv);
                viewHolder.goodsColorTv = (TextView) convertView
                        .findViewById(R.id.goodsColorTv);
                viewHolder.line1 = (LinearLayout) convertView
                        .findViewById(R.id.line1);
                viewHolder.line2 = (LinearLayout) convertView
                        .findViewById(R.id.line2);
                viewHolder.chk = (CheckBox) convertView
                        .findViewById(R.id.chk);

                viewHolder.sizeTv = (TextView) convertView
                        .findViewById(R.id.sizeTv);
                viewHolder.expandImg = (TextView) convertView
                        .findViewById(R.id.expandImg);
                viewHolder.qty = (TextView) convertView.findViewById(R.id.qtyTv);
                viewHolder.listPrice = (TextView) convertView.findViewById(R.id.listPrice);
                viewHolder.salePrice = (TextView) convertView.findViewById(R.id.salePrice);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (dataList != null && dataList.size() > position) {

                final InventoryPriceDto invPriceDto = dataList.get(position);

                // The checkbox only mirrors the bean's flag; the actual toggle happens on the
                // row's click listener.
                viewHolder.chk.setChecked(invPriceDto.getIsCheck());
                viewHolder.itemCodeTv.setText(invPriceDto.getItemCode());
                viewHolder.goodsnameTv.setText(invPriceDto.getItemName());
                viewHolder.sizeTv.setText(invPriceDto.getSizeNo());
                viewHolder.goodsColorTv.setText(invPriceDto.getColorName());

                // Negative available quantity is shown as 0; this line expects getAvailableQty to
                // be non-null.
                viewHolder.qty.setText(String.valueOf(invPriceDto.getAvailableQty().intValue() < 0 ? 0 : invPriceDto.getAvailableQty().intValue()));
                // A missing tag or sale price is shown as "--".
                viewHolder.listPrice.setText(invPriceDto.getTagPrice() == null ? "--" : String.valueOf(invPriceDto.getTagPrice()));
                viewHolder.salePrice.setText(invPriceDto.getSalePrice() == null ? "--" : String.valueOf(invPriceDto.getSalePrice()));
                // line1 is made visible again first because a recycled row may have hidden it.
                viewHolder.line1.setVisibility(View.VISIBLE);
                // Rows for the same item code form one group: the header part (rel1) and line1
                // appear only when the code differs from the previous row's.
                if (position > 0) {
                    Logger.i(TAG, "position", position + "");
                    if (invPriceDto.getItemCode().equals(dataList.get(position - 1).getItemCode())) {
                        viewHolder.rel1.setVisibility(View.GONE);
                        viewHolder.line1.setVisibility(View.GONE);
                    } else {
                        viewHolder.rel1.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.rel1.setVisibility(View.VISIBLE);
                }


                // The bottom-of-group background goes on the last row of a group, either when the
                // next row's code differs or on the final row. For codes A, A, B: row 0 gets the
                // middle background, row 1 the down background, row 2 the down background.
                if (position < getCount() - 1) {
                    if (!invPriceDto.getItemCode().equals(
                            dataList.get(position + 1).getItemCode())) {
                        viewHolder.line2
                                .setBackgroundResource(R.drawable.transfer_down_bg);
                    } else {
                        viewHolder.line2
                                .setBackgroundResource(R.drawable.transfer_middle_bg);
                    }
                } else {
                    viewHolder.line2
                            .setBackgroundResource(R.drawable.transfer_down_bg);
                }
                //点击切换选中状态
                viewHolder.line2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Flips the selection flag on the row object and redraws so the checkbox
                        // follows.
                        if (invPriceDto.getIsCheck()) {
                            invPriceDto.setIsCheck(false);
                        } else {
                            invPriceDto.setIsCheck(true);
                        }
                        notifyDataSetChanged();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });


            } else {
                convertView = null;
            }
            return convertView;
        }

        /**
         * Cached child views of one row, stored in the row's tag so recycled rows skip
         * findViewById.
         */
        class ViewHolder {

            private TextView expandImg;
            public LinearLayout line2;
            public LinearLayout line1;
            public TextView goodsnameTv;
            public TextView sizeTv;
            public TextView goodsColorTv;
            public TextView itemCodeTv;
            public RelativeLayout rel1;
            public CheckBox chk;
            private TextView qty;
            private TextView listPrice;
            private TextView salePrice;

        }
    }

}
