/*
 * Runs a point-of-sale order screen. It builds order lines from goods handed over by the starting
 * screen, goods picked in the add-goods screen, scanned barcodes, or a stored order reopened by
 * its order number. It keeps a running total, applies an order-wide discount percentage, and saves
 * the order header and its lines to the local database. State is shared between handlers:
 * ocOrderDtlList is the same list the adapter shows, totalPrice tracks the sum of line amounts,
 * and orderNo with mainDto decides whether a save creates or updates. Child screens are started
 * for a result and come back through onActivityResult, keyed by the CODE_ request codes.
 */
package com.mibedor.bellepos.activity.sales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.InventoryPriceDto;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.sales.OcOrderDtlDto;
import com.mibedor.bellepos.bean.sales.OcOrderMainDto;
import com.mibedor.bellepos.bean.sales.ProMainDto;
import com.mibedor.bellepos.bean.sales.SalePayWayDto;
import com.mibedor.bellepos.bean.sales.SaleWildcardDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.DensityUtils;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncInventoryPriceData;
import com.mibedor.bellepos.util.sync.SyncProMainData;
import com.mibedor.bellepos.util.sync.SyncReduceReasonData;
import com.mibedor.bellepos.util.sync.SyncSalePayWayData;
import com.mibedor.bellepos.util.sync.SyncSaleWildCardData;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenu;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenuCreator;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenuItem;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenuListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 销售订单
 */
public class SaleOrderActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Message code that the clock thread posts once a second; the handler matches it to refresh
     * the current-time label.
     */
    private static final int msgKey = 1;
    /**
     * Request codes for startActivityForResult; onActivityResult picks its branch by these values.
     */
    public static final int CODE_GOODS = 0;
    public static final int CODE_WILDCARD = 1;
    public static final int CODE_COLLECTION = 2;
    public static final int CODE_DETAIL = 3;
    private String remark;
    private ListAdapter mAdapter;
    private SwipeMenuListView mListView;
    private TextView money;
    private String vipCard;
    private TextView vipInfo;
    private SaleWildcardDto wildcard;
    /**
     * Order-wide discount as a percentage of sale price, for example 80 for 80 percent; null means
     * no discount is applied.
     */
    private BigDecimal normalDiscount;
    private String outDate;
    private String shopNo;
    private String createUser;
    private String shopName;
    private TextView billNo;
    /**
     * Intent extra key, used both to receive an order to reopen and to hand the saved order number
     * to the collection screen.
     */
    public static final String ORDER_NO = "ORDER_NO";
    /**
     * Empty or null while the order has never been saved; once set, createOrder updates the stored
     * header instead of creating a new one.
     */
    private String orderNo;
    /**
     * Order lines on screen; after setData the adapter holds this same list, so a swipe delete in
     * the adapter also removes the line here.
     */
    private List<OcOrderDtlDto> ocOrderDtlList;
    private Dao proMainDao;
    private Dao ocOrderDtlDao;
    private Dao ocOrderMainDao;
    /**
     * Sum of line amounts shown in the money label; addGoods and the swipe delete change it step
     * by step, while discountGoods and a returned line edit recompute it from all lines.
     */
    private BigDecimal totalPrice = new BigDecimal(0);
    private TextView remarkTv;
    /**
     * Stored header of the order being edited; createOrder reuses this object so an update keeps
     * its creation fields.
     */
    private OcOrderMainDto mainDto = null;
    private TextView saleTime;
    private TextView currentTime;
    private BarcodeScanCommon barcodeScanUtil;               // 扫描
    private Dao inventoryPriceDao;
    /**
     * Written by the background barcode lookup in serch and read afterwards in its doInUI; null
     * there means no goods match the barcode.
     */
    private InventoryPriceDto scanGoods;

    /**
     * Gives every row one swipe action, which the click listener receives as index 0 and treats as
     * delete.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // 想这个过程跟listView重写getview方法有点像
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            // 140 dp is converted to pixels for the screen's density before it is used as the menu
            // width.
            deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics()));
            // 直接设置标题，这种方式不能设置图标
            deleteItem.setTitle("删除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            // 添加菜单项
            menu.addMenuItem(deleteItem);
        }
    };

    // 监听某个item中的某个子item被点击事件
    private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // 这里的position其实就是点中item的位置 index是申明侧滑菜单项的位置
            switch (index) {
                // Subtracts the line amount from the total, clamps it at zero and removes the row;
                // for example, a total of 300 with a 120 line gives 180.
                case 0: // 删除
                    OcOrderDtlDto dto = mAdapter.getItem(position);
                    if (dto != null && totalPrice != null) {
                        totalPrice = totalPrice.subtract(dto.getAmount());
                        // compareTo returns -1 only when the total has gone below zero.
                        if (totalPrice.compareTo(BigDecimal.ZERO) == -1) {
                            totalPrice = new BigDecimal(0);
                        }
                        money.setText("￥" + String.valueOf(totalPrice));
                    }
                    // The row leaves the list shared with ocOrderDtlList, so the next createOrder
                    // no longer writes this line, because it deletes all stored lines first.
                    mAdapter.deleteItem(position);
                    break;
            }
            return false;
        }
    };

    /**
     * Created while the activity is constructed, so it handles the clock thread's messages on that
     * thread's looper, where updating the TextView is allowed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgKey:
                    long sysTime = System.currentTimeMillis();
                    // Formats the current time to the second; a new formatter is built on each
                    // tick.
                    CharSequence sysTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sysTime));
                    currentTime.setText(sysTimeStr);
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: DAOs and preference values are read before initData, which queries by
        // orderNo; views exist before initData writes them; goods handed over from the starting
        // screen are added last, with the default assistant.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_order);

        proMainDao = DbManager.getInstance(this).getDao(ProMainDto.class);
        ocOrderMainDao = DbManager.getInstance(this).getDao(OcOrderMainDto.class);
        ocOrderDtlDao = DbManager.getInstance(this).getDao(OcOrderDtlDto.class);
        createUser = PreferenceUtils.getPrefString(this, "username", "");
        shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
        shopName = PreferenceUtils.getPrefString(this, "shopName", "");
        orderNo = getIntent().getStringExtra(ORDER_NO);
        // The flash holder may carry a list of goods picked before this screen opened;
        // ListUtils.isEmpty guards a null or empty list.
        @SuppressWarnings("unchecked")
        List<InventoryPriceDto> ischeckedGoods = (List<InventoryPriceDto>) FlashIntentUtils.getInstance().getExtra();
        initTitleView();
        initView();
        // 数据检查
        checkData();
        initData();
        new TimeThread().start();
        if (!ListUtils.isEmpty(ischeckedGoods)) {
            // 带入已选商品
            for (InventoryPriceDto goodsSku : ischeckedGoods) {
                addGoods(goodsSku, null, null, null);
            }
        }
    }

    @Override
    protected void initView() {
        mListView = (SwipeMenuListView) findViewById(R.id.saleList);
        // The remark footer is added before setAdapter, because older Android versions reject
        // addFooterView after an adapter has been set; the footer sits at position getCount().
        View remarkView = getLayoutInflater().inflate(R.layout.sales_order_remark, null);
        remarkTv = (TextView) remarkView.findViewById(R.id.remark);
        mListView.addFooterView(remarkView);
        mAdapter = new ListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // set creator
        mListView.setMenuCreator(creator);
        // set SwipeListener
        mListView.setOnMenuItemClickListener(onMenuItemClickListener);
        Button settleBtn = (Button) findViewById(R.id.syBtn);
        settleBtn.setOnClickListener(this);
        Button gqBtn = (Button) findViewById(R.id.gqBtn);
        gqBtn.setOnClickListener(this);
        vipInfo = (TextView) findViewById(R.id.vip);
        money = (TextView) findViewById(R.id.money);
        billNo = (TextView) findViewById(R.id.billNo);
        saleTime = (TextView) findViewById(R.id.saleTime);
        currentTime = (TextView) findViewById(R.id.currentTime);
        // If the scanner cannot be created, the Error is caught and barcodeScanUtil stays null,
        // and onResume, onPause and the scan listener all check for that.
        try {
            barcodeScanUtil = new BarcodeScanCommon(this, false, resultListener);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }

    }

    @Override
    protected void initTitleView() {
        // The left button goes back, the right button adds goods and the extra right button opens
        // the customer screen; all three send their clicks to click().
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.changeBackground(R.drawable.off_line_bg);
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg, R.string.salesTitle);
        titleBarView.setTitleText("");
        titleBarView.setBtnRight(R.drawable.small_add_normal);
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setBtnRightOnclickListener(this);
        titleBarView.setRightMoreVis(View.VISIBLE);
        titleBarView.setBtnRightMore(R.drawable.member_icon);
        titleBarView.setBtnRightMoreClickListener(this);
    }

    private void initData() {
        // The sale date is today as yyyy-MM-dd; a reopened order keeps its stored out date,
        // because createOrder only sets it on creation.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        outDate = format.format(new Date(System.currentTimeMillis()));
        saleTime.setText(outDate);
        // With an order number, the header and its lines are loaded in the task's background step,
        // and doInUI fills the labels from them.
        if (!TextUtils.isEmpty(orderNo)) {
            startProgressDialog();
            ThreadUtils.getInstance().execuse(new Task(this) {

                @Override
                public void doInUI(Object obj, Integer what) {
                    // Only code 100, which is sent after both queries succeed, fills the screen;
                    // on code 101 the progress dialog is also dismissed in finish.
                    if (what == 100) {
                        // uithread
                        if (mainDto != null) {
                            billNo.setText("订单号" + mainDto.getOrderNo());
                            vipCard = mainDto.getVipNo();
                            // The shown total comes from the stored header amount, not from adding
                            // up the loaded lines.
                            totalPrice = mainDto.getAmount();
                            remark = mainDto.getRemark();
                            money.setText("￥" + String.valueOf(totalPrice));
                            if (!TextUtils.isEmpty(vipCard)) {
                                vipInfo.setText(vipCard);
                            }
                            if (!TextUtils.isEmpty(remark) && remarkTv != null) {
                                remarkTv.setText(remark);
                            }
                        }
                        if (ocOrderDtlList != null && mAdapter != null) {
                            // The loaded list becomes the list the adapter shares from here on.
                            mAdapter.setData(ocOrderDtlList);
                        }
                        dismissProgressDialog();
                    }
                }

                @Override
                public void doInBackground() {
                    // back thread
                    try {
                        mainDto = (OcOrderMainDto) ocOrderMainDao.queryBuilder().where().eq("orderNo", orderNo)
                                .queryForFirst();
                        ocOrderDtlList = ocOrderDtlDao.queryBuilder().where().eq("orderNo", orderNo).query();
                        // The discount is rebuilt from header fields so the customer screen and
                        // the next save see it; normalDiscount itself is not set here.
                        wildcard = new SaleWildcardDto();
                        wildcard.setWildcardNo(mainDto.getWildcardNo());
                        wildcard.setWildcardName(mainDto.getWildcardName());
                        wildcard.setNormalDiscount(mainDto.getWildcardDiscount());
                        transfer("db", 100);
                    } catch (SQLException e) {
                        transfer("db", 101);
                        e.printStackTrace();
                    }
                }

                @Override
                public void finish() {
                    dismissProgressDialog();
                }
            });
        }

    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.gqBtn:
                // Suspending saves the order, shows the number that createOrder assigned, then
                // resets the screen for a new order.
                boolean create = createOrder();
                if (create) {
                    ToastUtil.toastL(getApplicationContext(), "挂起成功，订单号：" + orderNo);
                    clearData();
                }
                break;

            case R.id.title_btn_left:
                // A reopened order simply closes; a new order with lines first asks whether to
                // save it; an empty screen closes at once.
                if (!TextUtils.isEmpty(orderNo)) {
                    finish();
                    return;
                }
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    showDialog();
                } else {
                    finish();
                }
                break;
            case R.id.title_btn_right:
                // Picked goods come back through the flash holder under CODE_GOODS.
                Intent intent = new Intent(this, AddSaleGoodsActivity.class);
                startActivityForResult(intent, CODE_GOODS);
                break;
            case R.id.title_btn_right_more:
                Intent intent2 = new Intent(this, CustomerInformationActivity.class);
                // Sends the current card number, plus any discount through the flash holder; the
                // chosen ones come back under CODE_WILDCARD.
                intent2.putExtra("VIP_CARD", vipCard);
                if (wildcard != null) {
                    FlashIntentUtils.getInstance().putExtra(wildcard);
                }
                startActivityForResult(intent2, CODE_WILDCARD);
                break;
            case R.id.syBtn:
                // Checkout saves first and opens the collection screen only if the save succeeded;
                // a RESULT_OK from it clears the screen.
                boolean createOrder = createOrder();
                if (createOrder) {
                    Intent collect = new Intent(this, CollectMoneyActivity.class);
                    collect.putExtra(ORDER_NO, orderNo);
                    startActivityForResult(collect, CODE_COLLECTION);
                }
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position < getCount() leaves out the remark footer, whose position equals the line
        // count.
        if (mAdapter != null && position < mAdapter.getCount() && mAdapter.getItem(position) != null) {
            // The tapped line goes through the flash holder; an edited line comes back under
            // CODE_DETAIL.
            FlashIntentUtils.getInstance().putExtra(mAdapter.getItem(position));
            Intent intent = new Intent(this, SaleDetailActivity.class);
            startActivityForResult(intent, CODE_DETAIL);
        }
        // Reports the row click to the analytics tracking helper.
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_GOODS) {
            if (resultCode == RESULT_OK) {
                // Assistant values start from the saved defaults and are replaced by the returned
                // extras; if the returned id is empty, all three fall back to the defaults
                // together, so id, number and name come from one source.
                String aName = PreferenceUtils.getPrefString(getApplication(), "assistant_name", "");
                String aId = PreferenceUtils.getPrefString(getApplicationContext(), "assistant_id", "");
                String aNo = PreferenceUtils.getPrefString(getApplicationContext(), "assistant_no", "");

                if (data != null) {
                    aId = data.getStringExtra("ASSISTANT_ID");
                    aNo = data.getStringExtra("ASSISTANT_NO");
                    aName = data.getStringExtra("ASSISTANT_NAME");
                }

                if (TextUtils.isEmpty(aId)) { // 为空取默认导购

                    aName = PreferenceUtils.getPrefString(getApplication(), "assistant_name", "");
                    aId = PreferenceUtils.getPrefString(getApplicationContext(), "assistant_id", "");
                    aNo = PreferenceUtils.getPrefString(getApplicationContext(), "assistant_no", "");
                }
                @SuppressWarnings("unchecked")
                List<InventoryPriceDto> ischeckedGoods = (List<InventoryPriceDto>) FlashIntentUtils.getInstance()
                        .getExtra();
                // Each returned goods item adds one unit, either to a matching line or as a new
                // line.
                for (InventoryPriceDto goodsSku : ischeckedGoods) {
                    addGoods(goodsSku, aId, aNo, aName);
                }

            }
        } else if (requestCode == CODE_WILDCARD) {
            if (resultCode == RESULT_OK) {

                // The returned discount replaces the old one; a null result means the order no
                // longer has a discount.
                wildcard = (SaleWildcardDto) FlashIntentUtils.getInstance().getExtra();
                vipCard = data.getStringExtra("VIP_CARD");
                if (!TextUtils.isEmpty(vipCard)) {
                    vipInfo.setText(vipCard);
                }else{
                	vipInfo.setText("暂无会员信息");
                }
                // With no discount selected, discountGoods receives null and sets lines that were
                // not edited by hand back to their sale price.
                BigDecimal discount = null;
                if (wildcard != null) {
                    discount = wildcard.getNormalDiscount();
                }

                discountGoods(discount);
            }
        } else if (requestCode == CODE_COLLECTION) {

            if (resultCode == RESULT_OK) {
                clearData();

            }

        } else if (requestCode == CODE_DETAIL) {
            if (resultCode == RESULT_OK) {
                OcOrderDtlDto dtl = (OcOrderDtlDto) FlashIntentUtils.getInstance().getExtra();
                if (dtl != null && !ListUtils.isEmpty(ocOrderDtlList)) {
                    for (OcOrderDtlDto dtlDto : ocOrderDtlList) {
                        if (dtl.getId() == dtlDto.getId()) {
                        }
                    }
                    // 更新页面
                    totalPrice = new BigDecimal(0);
                    for (OcOrderDtlDto dto : ocOrderDtlList) {
                        totalPrice = totalPrice.add(dto.getAmount());
                    }
                    money.setText("￥" + totalPrice);
                    mAdapter.setData(ocOrderDtlList);
                }
            }
        }
    }

    /**
     * Stores the new discount and reprices every line. Lines flagged isChange 1 keep their settle
     * price, and the others are priced from their sale price. Amounts and the total are then
     * rebuilt. Returns early when there was no discount before and none now.
     */
    private void discountGoods(BigDecimal discount) {
        if (discount == null && normalDiscount == null) {
            return;
        }
        if (discount != null && normalDiscount != null && discount == normalDiscount) {
            return;
        }

        // Stored even when null, so later additions in addGoods also stop applying a discount.
        normalDiscount = discount;
        if (ocOrderDtlList != null) {
            totalPrice = new BigDecimal(0);
            for (OcOrderDtlDto dtlDto : ocOrderDtlList) {
                BigDecimal salePrice = dtlDto.getSalePrice();
                BigDecimal settlePrice = dtlDto.getSettlePrice();
                int isChange = dtlDto.getIsChange();// 0：结算价格没改 1：改了
                // Lines not edited by hand restart from the sale price, which lets removing the
                // discount restore the sale price.
                if (salePrice != null && (settlePrice == null || isChange == 0)) {
                    settlePrice = salePrice;
                }
                if (salePrice != null && normalDiscount != null && isChange == 0) {
                    // Dividing by 100 always gives an exact decimal, so BigDecimal.divide does not
                    // throw. Example: sale 199.90 at 85 gives 169.915, rounded half up to 169.92;
                    // two units make an amount of 339.84.
                    settlePrice = salePrice.multiply(normalDiscount.divide(new BigDecimal(100)))
                            .setScale(2, RoundingMode.HALF_UP);
                }
                dtlDto.setSettlePrice(settlePrice);
                dtlDto.setAmount(settlePrice.multiply(new BigDecimal(dtlDto.getQty())));
                // The total is the sum of the new line amounts, so any earlier running value is
                // discarded.
                totalPrice = totalPrice.add(dtlDto.getAmount());
            }
            money.setText("￥" + totalPrice);
            mAdapter.setData(ocOrderDtlList);
        }

    }

    // 添加商品
    private void addGoods(final InventoryPriceDto goods, String aId, String aNo, String aName) {
        if (ocOrderDtlList == null) {
            ocOrderDtlList = new ArrayList<OcOrderDtlDto>();
        }

        if (ocOrderDtlList != null && ocOrderDtlList.size() > 0) {
            for (OcOrderDtlDto ocOrderDtlDto : ocOrderDtlList) {
                String skuNo = ocOrderDtlDto.getSkuNo();
                String dtlAssistantId = ocOrderDtlDto.getAssistantId();
                if (skuNo.equals(goods.getSkuNo())) {
                    if (aId != null && dtlAssistantId != null && aId.equals(dtlAssistantId)) { // 选的有导购
                        // 有这个商品
                        ocOrderDtlDto.setQty(ocOrderDtlDto.getQty() + 1);
                        // The amount is recomputed as settle price times the new quantity, and the
                        // total grows by one settle price; for example, a 50.00 line going from 2
                        // to 3 units reaches 150.00 and adds 50.00 to the total.
                        ocOrderDtlDto.setAmount(ocOrderDtlDto.getSettlePrice().multiply(
                                new BigDecimal(ocOrderDtlDto.getQty())));
                        totalPrice = totalPrice.add(ocOrderDtlDto.getSettlePrice());
                        money.setText("￥" + totalPrice);
                        mAdapter.setData(ocOrderDtlList);
                        return;
                    } else if (TextUtils.isEmpty(aId) && dtlAssistantId != null) { // 没选导购,已有默认导购

                        // The default assistant id from preferences; a same-SKU line held by
                        // another assistant stays a separate line.
                        String assistantId = PreferenceUtils.getPrefString(getApplicationContext(), "assistant_id", "");

                        if (dtlAssistantId.equals(assistantId)) {
                            // 有这个商品,且是默认导购
                            ocOrderDtlDto.setQty(ocOrderDtlDto.getQty() + 1);
                            ocOrderDtlDto.setAmount(ocOrderDtlDto.getSettlePrice().multiply(
                                    new BigDecimal(ocOrderDtlDto.getQty())));
                            totalPrice = totalPrice.add(ocOrderDtlDto.getSettlePrice());
                            money.setText("￥" + totalPrice);
                            mAdapter.setData(ocOrderDtlList);
                            return;
                        }
                    }
                }
            }
        }
        // A fresh line object, filled in the background step; it joins the list only in doInUI, on
        // code 100.
        final OcOrderDtlDto ocOrderDtlDto = new OcOrderDtlDto();
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    // The line is appended here, not in the background step, and the adapter is
                    // then given the list again so it refreshes.
                    ocOrderDtlList.add(ocOrderDtlDto);
                    mAdapter.setData(ocOrderDtlList);
                    // totalPrice was already raised by this line's amount in the background step.
                    money.setText("￥" + String.valueOf(totalPrice));
                }
            }

            @Override
            public void doInBackground() {
                String proNo = goods.getProNo();
                ocOrderDtlDto.setSkuNo(goods.getSkuNo());// SKU编号
                ocOrderDtlDto.setItemNo(goods.getItemNo());// 商品编号
                ocOrderDtlDto.setSizeNo(goods.getSizeNo());// 尺码编号
                ocOrderDtlDto.setItemCode(goods.getItemCode());// 商品编码
                ocOrderDtlDto.setItemName(goods.getItemName());// 商品名称
                ocOrderDtlDto.setBrandNo(goods.getBrandNo());// 品牌编号
                ocOrderDtlDto.setBrandName(goods.getBrandName());// 品牌名称
                ocOrderDtlDto.setItemFlag((short)0);// 是否商品折扣赠品
                // A missing tag or sale price counts as zero.
                BigDecimal tagPrice = goods.getTagPrice() == null ? new BigDecimal(0) : goods.getTagPrice();// 吊牌价格
                BigDecimal salePrice = goods.getSalePrice() == null ? new BigDecimal(0) : goods.getSalePrice();// 原价(吊牌优惠后的价格)
                ocOrderDtlDto.setTagPrice(tagPrice);// 吊牌价格
                ocOrderDtlDto.setSalePrice(salePrice);// 原价(吊牌优惠后的价格)
                BigDecimal settlePrice = salePrice;// 结算价就给原价
                // The discount applies only when it is above zero. Example: sale 120.00 at 80
                // gives a settle price of 96.00.
                if (normalDiscount != null && normalDiscount.compareTo(BigDecimal.ZERO) == 1) {// 如果有万能折扣的话，结算价就是原价*万能折扣
                    // 5折相当于原价的一半
                    settlePrice = settlePrice.multiply(normalDiscount.divide(new BigDecimal(100)))
                            .setScale(2, RoundingMode.HALF_UP);
                    ;
                }
                ocOrderDtlDto.setSettlePrice(settlePrice);// 结算价

                // A new line has no quantity yet, so it starts at 1.
                int qty = (ocOrderDtlDto.getQty() == null ? 1 : ocOrderDtlDto.getQty() + 1);// 数量

                ocOrderDtlDto.setQty(qty);
                ocOrderDtlDto.setAmount(settlePrice.multiply(new BigDecimal(qty)));// 金额(=订单明细的结算价*数量)
                // At creation the discounted price equals the line amount.
                ocOrderDtlDto.setDiscPrice(ocOrderDtlDto.getAmount());// 券后价
                // The running total is changed in the background step and read later in doInUI.
                totalPrice = totalPrice.add(ocOrderDtlDto.getAmount());
                // The promotion number and name from the goods are kept unless the promotion table
                // has a row for that number, which overwrites them below.
                ocOrderDtlDto.setProNo(goods.getProNo());// 活动编号
                ocOrderDtlDto.setProName(goods.getProName());// 活动名称
                ocOrderDtlDto.setItemDiscount(new BigDecimal(0));// 商品折扣
                ocOrderDtlDto.setColorNo(goods.getColorNo());// ColorNo
                ocOrderDtlDto.setColorName(goods.getColorName());// ColorName
                ocOrderDtlDto.setSizeKind(goods.getSizeKind());// SizeKind
                ocOrderDtlDto.setCategoryNo(goods.getCategoryNo());// CategoryNo

                ocOrderDtlDto.setReturnExchangeNum(0);// 已退换货数量
                ocOrderDtlDto.setAcrossSaleFlag(0);// 跨店标记
                ocOrderDtlDto.setPickupStatus(2);// 取货状态
                ocOrderDtlDto.setTakeOffType(0);// 摘牌类型
                ocOrderDtlDto.setSpecialSellFlag((short)0);// 特卖标记
                ocOrderDtlDto.setCreateUser(createUser);// 创建人
                // With no assistant chosen, the line takes the default assistant from preferences.
                if (TextUtils.isEmpty(aId)) {
                    ocOrderDtlDto.setAssistant(PreferenceUtils.getPrefString(getApplication(), "assistant_name", ""));
                    ocOrderDtlDto.setAssistantId(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_id",
                            ""));
                    ocOrderDtlDto.setAssistantNo(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_no",
                            ""));
                } else {
                    ocOrderDtlDto.setAssistant(aName);
                    ocOrderDtlDto.setAssistantId(aId);
                    ocOrderDtlDto.setAssistantNo(aNo);
                }

                ProMainDto proMain = null;
                try {
                    // A SQL failure sends code 101 but still reaches transfer 100 below, so the
                    // line is added without promotion details.
                    proMain = (ProMainDto) proMainDao.queryBuilder().where().eq("proNo", proNo).queryForFirst();
                } catch (SQLException e) {
                    transfer(null, 101);
                    e.printStackTrace();
                }

                if (proMain != null) {
                    ocOrderDtlDto.setProName(proMain.getProName());// 活动名称
                    ocOrderDtlDto.setProNo(proMain.getProNo());// 活动编号
                    ocOrderDtlDto.setProStartTime(proMain.getStartTime());// 活动开始时间
                    ocOrderDtlDto.setProEndTime(proMain.getEndTime());// 活动结束时间
                    ocOrderDtlDto.setDiscount(proMain.getRate());// 基础折扣
                    ocOrderDtlDto.setDiscountCode(proMain.getRateCode());
                    ocOrderDtlDto.setDiscountType(proMain.getRateType());
                    ocOrderDtlDto.setBillingCode(proMain.getBillingCode());// 计费方式
                    ocOrderDtlDto.setLaunchType(proMain.getLaunchType());// 发起方类型
                    ocOrderDtlDto.setLaunchTypeName(proMain.getLaunchTypeStr());// 发起方类型名称
                    ocOrderDtlDto.setActivityType(proMain.getActivityType());// 活动类别
                    ocOrderDtlDto.setActivityTypeName(proMain.getActivityTypeStr());// 活动类型名称
                    ocOrderDtlDto.setStrength(proMain.getStrength());// 活动强度
                    Integer virtualFlag = proMain.getVirtualFlag();
                    // The promotion's integer flags are narrowed to short, and null stays null.
                    ocOrderDtlDto.setVirtualFlag(virtualFlag == null ? null : virtualFlag.shortValue());// 是否虚拟款号
                    Integer properties = proMain.getProperties();
                    ocOrderDtlDto.setProperties(properties == null ? null : properties.shortValue());// 活动属性
                }

                transfer(null, 100);
            }

            @Override
            public void finish() {
            }
        });
    }

    // 创建订单
    private boolean createOrder() {
        // An order needs at least one line; without one this returns false, as a failed write does.
        if (mAdapter == null || mAdapter.getList() == null || mAdapter.getList().size() < 1) {
            ToastUtil.toastL(getApplicationContext(), "请先选择商品");
            return false;
        }
        // Totals over all lines: quantities are summed, each price kind is summed as price times
        // quantity, and scores are summed without quantity. Example: tag prices 100 x 2 and 80 x 1
        // give 280.
        int qtyAmount = 0;
        BigDecimal tagPriceAmount = new BigDecimal(0);
        BigDecimal salePriceAmount = new BigDecimal(0);
        BigDecimal discPriceAmount = new BigDecimal(0);
        BigDecimal settleAmount = new BigDecimal(0);
        BigDecimal reduceAmount = new BigDecimal(0);
        Integer baseScoreAmount = 0;
        Integer proScoreAmount = 0;
        Integer costScoreAmount = 0;
        List<OcOrderDtlDto> dtlList = mAdapter.getList();
        for (OcOrderDtlDto dtlDto : dtlList) {
            int qty = dtlDto.getQty();
            qtyAmount += qty;
            BigDecimal tagPrice = dtlDto.getTagPrice();
            if (tagPrice != null) {
                tagPriceAmount = tagPriceAmount.add((tagPrice.multiply(new BigDecimal(qty))));
            }
            BigDecimal salePrice = dtlDto.getSalePrice();
            if (salePrice != null) {
                salePriceAmount = salePriceAmount.add(salePrice.multiply(new BigDecimal(qty)));
            }
            BigDecimal discPrice = dtlDto.getDiscPrice();
            if (discPrice != null) {
                discPriceAmount = discPriceAmount.add(discPrice.multiply(new BigDecimal(qty)));
            }
            BigDecimal settlePrice = dtlDto.getSettlePrice();
            if (settlePrice != null) {
                settleAmount = settleAmount.add(settlePrice.multiply(new BigDecimal(qty)));
            }
            BigDecimal reducePrice = dtlDto.getReducePrice();
            if (reducePrice != null) {
                reduceAmount = reduceAmount.add(reducePrice.multiply(new BigDecimal(qty)));
            }

            Integer baseScore = dtlDto.getBaseScore();
            if (baseScore != null) {
                baseScoreAmount += baseScore;
            }
            Integer proScore = dtlDto.getProScore();
            if (proScore != null) {
                proScoreAmount += proScore;
            }
            Integer costScore = dtlDto.getCostScore();
            if (costScore != null) {
                costScoreAmount += costScore;
            }
        }
        // Replaced below by mainDto when the order has already been stored.
        OcOrderMainDto ocOrderMainDto = new OcOrderMainDto();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 创建人
        String userNo = "";
        String userName = createUser;

        MobilePosUser userInfo = null;
        try {
            // The first stored POS user for this shop, if any, supplies the user name and number;
            // otherwise the name from preferences is used and the number stays empty.
            userInfo = (MobilePosUser) DbManager.getInstance(getApplicationContext()).getDao(MobilePosUser.class).queryBuilder().where().eq("shopNo", shopNo).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(TAG, "get userInfo from db error!");
        }
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getUserName())) {
                userName = userInfo.getUserName();
            }
            if (userInfo.getUserId() != null) {
                userNo = String.valueOf(userInfo.getUserId());
            }
        }

        if (mainDto != null) {
            ocOrderMainDto = mainDto;
        }
        String order = "";
        String createTime = "";
        // Editing only refreshes the update stamps. A new order gets a generated bill number,
        // shown at once, and fixed type, source and status codes.
        if (!TextUtils.isEmpty(orderNo)) {
            // 修改已有订单
            createTime = format.format(new Date(System.currentTimeMillis()));
            ocOrderMainDto.setUpdateTime(createTime);
            ocOrderMainDto.setUpdateUser(userName);
            ocOrderMainDto.setUpdateUserNo(userNo);
        } else {
            order = BillNoUtil.generateSaleOrderId(this);
            billNo.setText("订单号" + order);
            ocOrderMainDto.setOrderNo(order);// 订单号
            ocOrderMainDto.setShopNo(shopNo);// 门店编号
            ocOrderMainDto.setShopName(shopName);// 门店名称
            ocOrderMainDto.setOutDate(outDate);// 销售日期
            ocOrderMainDto.setOrderType((short)0);// 订单类型
            ocOrderMainDto.setBusinessType((short)0);// 业务类型
            ocOrderMainDto.setOrderSource((short)4);// 订单来源
            ocOrderMainDto.setStatus((short)41);// 订单状态
            ocOrderMainDto.setTakeMode((short)0);// 取货方式
            ocOrderMainDto.setLogisticsMode((short)1);// 订单确认后能否改为配送
            ocOrderMainDto.setCreateUser(userName);// 创建人
            ocOrderMainDto.setCreateUserNo(userNo);// 创建人编号
            ocOrderMainDto.setUpdateUserNo(userNo);// 更新人编号
            // The creation and update times share one timestamp string, which is also stamped on
            // every line below.
            createTime = format.format(new Date(System.currentTimeMillis()));
            ocOrderMainDto.setCreateTime(createTime); // 创建时间
            ocOrderMainDto.setUpdateTime(createTime); // 更新时间
        }

        ocOrderMainDto.setQty(qtyAmount);// 订单总数量 =订单明细的数量之和
        ocOrderMainDto.setTagPriceAmount(tagPriceAmount);// 吊牌价合计=订单明细(吊牌价格*数量)的和
        ocOrderMainDto.setSalePriceAmount(salePriceAmount);// 原价合计=订单明细(原价*数量)的和
        ocOrderMainDto.setSettleAmount(settleAmount);// 结算合计金额=订单明细(结算单价*数量)之和
        ocOrderMainDto.setReduceAmount(reduceAmount);// 减价金额=订单明细(减价金额*数量)之和
        ocOrderMainDto.setDiscPriceAmount(settleAmount);// 券后价合计金额，同结算合计
        ocOrderMainDto.setTotalRebateAmount(new BigDecimal(0));// 返利总额
        // Non-members earn no scores; for members the base score is the integer part of the settle
        // total, for example 339.84 gives 339.
        if (TextUtils.isEmpty(vipCard)) {
            // 非会员没积分
            ocOrderMainDto.setBaseScore(0);// 基本积分
            ocOrderMainDto.setProScore(0);// 活动积分
            ocOrderMainDto.setCostScore(0);// 会员卡费用积分
        }else{
            ocOrderMainDto.setBaseScore(settleAmount.intValue());// 基本积分 =结算合计
            ocOrderMainDto.setProScore(proScoreAmount);// 活动积分 =订单明细之和
            ocOrderMainDto.setCostScore(costScoreAmount);// 会员卡费用积分 =订单明细之和
        }

        // With no discount, the discount fields on a reused header are cleared to null.
        if (wildcard != null) {
            ocOrderMainDto.setWildcardNo(wildcard.getWildcardNo());// 折扣码
            ocOrderMainDto.setWildcardName(wildcard.getWildcardName());// 折扣名称
            ocOrderMainDto.setWildcardDiscount(wildcard.getNormalDiscount());// 折扣值
        } else {
            ocOrderMainDto.setWildcardNo(null);// 折扣码
            ocOrderMainDto.setWildcardName(null);// 折扣名称
            ocOrderMainDto.setWildcardDiscount(null);// 折扣值
        }
        ocOrderMainDto.setAllAmount(settleAmount);// 商品结算价合计金额
        ocOrderMainDto.setAmount(settleAmount);// 券后总额
        ocOrderMainDto.setVipNo(vipCard);// 会员卡的卡号
        // The remark is read from the footer's editable text whenever it has one; otherwise the
        // remark field keeps its last value.
        if (remarkTv != null && remarkTv.getEditableText() != null) {
            remark = remarkTv.getEditableText().toString();
        }
        ocOrderMainDto.setRemark(remark);// 备注
        // Header assistant fields always come from the default preferences, not from the lines'
        // assistants.
        ocOrderMainDto.setAssistantId(PreferenceUtils.getPrefString(getApplication(), "assistant_id", ""));// 导购id
        ocOrderMainDto.setAssistantName(PreferenceUtils.getPrefString(getApplication(), "assistant_name", ""));// 导购姓名
        ocOrderMainDto.setAssistantNo(PreferenceUtils.getPrefString(getApplication(), "assistant_no", ""));// 导购编号

        // The main row is written before its detail rows. For a new order, orderNo and mainDto are
        // set once it is stored, so later saves take the update branch and leave the creation
        // fields untouched.
        try {
            // A SQL failure in this or the following writes returns false, as no lines do.
            if (!TextUtils.isEmpty(orderNo)) {
                ocOrderMainDao.update(ocOrderMainDto);
            } else {
                ocOrderMainDao.create(ocOrderMainDto);
                // orderNo and mainDto are set only after the insert succeeds, so a failed insert
                // leaves the order unsaved.
                orderNo = order;
                mainDto = ocOrderMainDto;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // All stored lines of the order are deleted and the current lines written again, so
            // lines removed on screen also leave the database.
            DeleteBuilder<OcOrderDtlDto, String> deleteBuilder = ocOrderDtlDao.deleteBuilder();
            deleteBuilder.where().eq("orderNo", orderNo);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        for (OcOrderDtlDto dtlDto : dtlList) {
            try {
                dtlDto.setOrderNo(orderNo);// 订单号
                dtlDto.setOcOrderMainDto(ocOrderMainDto);
                dtlDto.setCreateTime(createTime);// 订单明细创建时间
                dtlDto.setUpdateTime(createTime);// 订单明细更新时间

                // For members, each line's base score is the integer part of its amount; the other
                // scores are zero either way.
                if (TextUtils.isEmpty(vipCard)) {
                    dtlDto.setBaseScore(0);// 基本积分
                    dtlDto.setProScore(0);// 活动积分
                    dtlDto.setCostScore(0);// 会员卡费用积分
                }else{
                    // baseScore 取金额而不是结算价
                    dtlDto.setBaseScore(dtlDto.getAmount().intValue());// 基本积分 =金额
                    dtlDto.setProScore(0);// 活动积分
                    dtlDto.setCostScore(0);// 会员卡费用积分
                }
                ocOrderDtlDao.createOrUpdate(dtlDto);
            } catch (SQLException e) {
                e.printStackTrace();
                // A failure here leaves the header, the delete and any lines already written in
                // place.
                return false;
            }
        }
        return true;
    }

    /**
     * Resets the screen to a blank new order; giving the adapter null empties it and hides the
     * list view.
     */
    private void clearData() {
        orderNo = null;
        mainDto = null;
        wildcard = null;
        normalDiscount = null;
        ocOrderDtlList = null;
        totalPrice = new BigDecimal(0);
        mAdapter.setData(ocOrderDtlList);
        remark = "";
        remarkTv.setText("");
        money.setText("");
        vipCard = null;
        vipInfo.setText("暂无会员信息");
        billNo.setText("订单号");
    }

    // 弹窗提示
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remind);
        builder.setMessage(R.string.saveRemind);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // Confirming saves the order and closes the screen even when the save failed; only
                // a success shows the order-number toast.
                boolean create = createOrder();
                if (create) {
                    ToastUtil.toastL(getApplicationContext(), "挂起成功，订单号：" + orderNo);
                }
                finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only reports the click, and the screen stays open.
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    // 检查数据
    private void checkData() {
        // Both the inventory price table and the payment way table must have rows before selling;
        // if either is empty, the download prompt appears. A SQL error is only printed.
        Dao inventoryPriceDao = DbManager.getInstance(getApplicationContext()).getDao(InventoryPriceDto.class);
        Dao payWayDao = DbManager.getInstance(getApplicationContext()).getDao(SalePayWayDto.class);
        try {
            List<InventoryPriceDto> priceList = inventoryPriceDao.queryBuilder().query();
            List<SalePayWayDto> payWayList = payWayDao.queryBuilder().query();
            if (ListUtils.isEmpty(priceList) || ListUtils.isEmpty(payWayList)) {
                showDownloadDialog();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The prompt cannot be cancelled, so the user must either download or leave. Without a network
     * the screen shows an error and closes.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remind);
        builder.setMessage(R.string.downloadRemind);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {

                if (NetUtil.isNetworkAvailable(getApplicationContext())) {// 有网络的情况下下载主数据

                    downloadMainData();

                } else {
                    ToastUtil.toastL(getApplicationContext(), R.string.netError);
                    finish();
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();
    }

    // 下载主数据
    private void downloadMainData() {
        /*********************** baseData 主数据下载初始化 *************************************/
        SyncInventoryPriceData syncInvPrice = SyncInventoryPriceData.getInstance(this);
        // Only the inventory price sync reports to this callback, so the progress dialog closes on
        // its first result, success or failure. The other syncs are not waited for.
        syncInvPrice.setSyncDataCallBack(syncDataCallback);
        // If an inventory price sync is already running, the user is told and no sync is started.
        if (syncInvPrice.isloading) {
            ToastUtil.toastL(this, getResString(R.string.isLoading));
            return;
        }

        // The other syncs are created fresh on every call and start right after the inventory
        // price sync.
        SyncProMainData syncProMain = new SyncProMainData(this);
        SyncSalePayWayData syncSalePayWay = new SyncSalePayWayData(this);
        SyncSaleWildCardData syncSaleWildCard = new SyncSaleWildCardData(this);
        SyncReduceReasonData syncReduceReason = new SyncReduceReasonData(this);
        /*********************** baseData 主数据下载开始 *************************************/
        startProgressDialog();
        syncInvPrice.downloadData();
        syncSalePayWay.downloadData();
        syncProMain.downloadData();
        syncSaleWildCard.downloadData();
        syncReduceReason.downloadData();
    }

    /**
     * 数据同步回调(同步成功或失败时关闭进度框)
     */
    private SyncDataCallback syncDataCallback = new SyncDataCallback() {

        @Override
        public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
            // Any result, success or failure, closes the dialog; the module, key and description
            // are ignored.
            dismissProgressDialog();
        }
    };

    /**
     * Shows order lines from the list reference it was given, not a copy; a null list shows
     * nothing and hides the list view.
     */
    class ListAdapter extends BaseAdapter {

        private List<OcOrderDtlDto> orderDtlList;

        public void setData(List<OcOrderDtlDto> mList) {
            this.orderDtlList = mList;
            notifyDataSetChanged();
            // The list view is made visible again when a list arrives and hidden when null is set,
            // changing only when the visibility differs.
            if (mList != null && mListView.getVisibility() != View.VISIBLE) {
                mListView.setVisibility(View.VISIBLE);
            } else if (mList == null && mListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
            }
        }

        public List<OcOrderDtlDto> getList() {
            return orderDtlList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return orderDtlList == null ? 0 : orderDtlList.size();
        }

        @Override
        public OcOrderDtlDto getItem(int position) {
            return orderDtlList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers identify a row by its position.
            return 0;
        }

        /**
         * A position past the end is ignored; a valid one is removed from the shared list and the
         * view refreshed.
         */
        public void deleteItem(int position) {
            if (orderDtlList != null && orderDtlList.size() > position) {
                orderDtlList.remove(position);
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Recycled row views keep their looked-up TextViews in a Holder set as the tag, so
            // findViewById runs only when a row is first inflated.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.sales_order_item, null);

                holder.itemCode = (TextView) convertView.findViewById(R.id.itemCode);
                holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.proName = (TextView) convertView.findViewById(R.id.proName);
                holder.qty = (TextView) convertView.findViewById(R.id.qty);
                holder.itemSize = (TextView) convertView.findViewById(R.id.itemSize);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (orderDtlList != null && orderDtlList.size() >= position) {// 这里控制list的position的范围
                OcOrderDtlDto dtlDto = orderDtlList.get(position);
                holder.itemCode.setText(dtlDto.getItemCode());
                holder.itemName.setText(dtlDto.getItemName());
                // The quantity is shown with an X before it, for example X3.
                holder.qty.setText("X" + dtlDto.getQty());
                holder.proName.setText(dtlDto.getProName());
                holder.price.setText(String.valueOf(dtlDto.getSettlePrice()));
                holder.itemSize.setText(dtlDto.getSizeNo());
            } else {
                convertView = null;
            }
            return convertView;
        }

        /**
         * Caches one row's TextViews between getView calls.
         */
        class Holder {
            private TextView itemCode;
            private TextView itemName;
            private TextView itemSize;
            private TextView price;
            private TextView proName;
            private TextView qty;

        }

    }

    public class TimeThread extends Thread {
        @Override
        public void run() {
            // The clock ticks once a second until the activity is destroyed. An interrupt is
            // printed and the clock keeps ticking.
            while (!isDestroyed()) {
                try {
                    Thread.sleep(1000);
                    // Each tick posts a new message with what set to msgKey, which the handler
                    // uses to refresh the current time.
                    Message msg = new Message();
                    msg.what = msgKey;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // The scanner is forwarded resume and pause only when it was created in initView.
        if (barcodeScanUtil != null) {
            barcodeScanUtil.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (barcodeScanUtil != null) {
            barcodeScanUtil.onPause();
        }
        super.onPause();
    }

    /**
     * Looks up goods by barcode in the background and adds one unit of the match with the default
     * assistant; with an empty barcode no filter is applied and the first stored goods row is
     * taken.
     */
    private void serch(final String keybord) {

        if (inventoryPriceDao == null) {
            // The DAO is fetched lazily on the first scan and reused afterwards.
            inventoryPriceDao = DbManager.getInstance(this).getDao(InventoryPriceDto.class);
        }

        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    if (scanGoods != null) {
                        addGoods(scanGoods, null, null, null);
                    } else {
                        ToastUtil.toastL(getApplicationContext(), "无对应条码货品");
                    }
                }
            }

            @Override
            public void doInBackground() {
                try {
                    QueryBuilder<InventoryPriceDto, String> invPriceBuilder = inventoryPriceDao.queryBuilder();
                    if (!TextUtils.isEmpty(keybord)) {
                        invPriceBuilder.where().eq("barcode", keybord);
                    }
                    scanGoods = invPriceBuilder.queryForFirst();

                    // Code 100 is sent whether or not a row matched; doInUI tells the two cases
                    // apart by whether scanGoods is null.
                    transfer(true, 100);
                } catch (SQLException e) {
                    // A SQL failure sends code 101, which doInUI ignores, so nothing is added and
                    // no toast appears.
                    transfer("db", 101);
                    e.printStackTrace();
                }
            }

            @Override
            public void finish() {
            }
        });
    }

    private OnScanResultListener resultListener = new OnScanResultListener() {

        @Override
        public void onResult(String barcodeStr) {
            // The scanner's notification call runs first, when a scanner exists; then the barcode
            // is looked up.
            if (barcodeScanUtil != null) {
                barcodeScanUtil.notification();
            }
            serch(barcodeStr);
        }

    };

}
