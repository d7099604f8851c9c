package com.mibedor.bellepos.activity.outfactory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.takedelivery.AddGoodsActivity;
import com.mibedor.bellepos.adapter.outfactory.OutFactoryAddAdapter;
import com.mibedor.bellepos.bean.maindata.GoodsSku;
import com.mibedor.bellepos.bean.maindata.ShopBrand;
import com.mibedor.bellepos.bean.outfactory.OutFactoryBillBean;
import com.mibedor.bellepos.bean.outfactory.OutFactoryDetailsBean;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.dao.GoodsDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增退厂单
 */
public class OutFactoryAddActivity extends BaseActivity implements OnScanResultListener, OutFactoryAddAdapter.OfAddAdapterCallBack {
    private View mHeadView;
    private RadioGroup radioGroupType;
    private RadioGroup radioGroupTclx;
    private TextView mHinitTv;
    private TextView mTotalTv;
    private TextView mOrderUnitNameTv;
    private ListView mListView;

    private BarcodeScanCommon barcodeScanCommon;

    private List<OutFactoryDetailsBean> mList = new ArrayList<OutFactoryDetailsBean>();

    // 申请类型（1本厂,2外厂,默认为1）
    private int applyType = 1;
    // 退厂类型
    private int returnFactoryType = -1;
    // 正在提交中
    private boolean isSubmitting = false;

    private OutFactoryAddAdapter mAdapter;

    private String mOrderUnitNo; // 订货单位编号
    private String mBrandNos; // 品牌编号列表

    private ArrayList<ShopBrand> mShopBrandList;
    private OutFactoryBillBean mBill;

    private OutFactoryDetailsBean mCurrentOutFactoryDetailsBean;

    private String mShopNo;
    private boolean isShoeShop = false;

    private Map<String, Boolean> cacheItemsMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_factory_add);
        mShopNo = PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", null);
        getShopIsShoes(mShopNo);
        initTitleView();
        initView();
        initData();
        barcodeScan();
    }

    private void initData() {
        if(mAdapter == null ){
            mAdapter = new OutFactoryAddAdapter(this, mList, applyType, this);
        }
        mListView.setAdapter(mAdapter);
        setTotalTextView();
    }

    private void setTextViewText(int tvId, String text) {
        ((TextView) mHeadView.findViewById(tvId)).setText(text);
    }

    private void barcodeScan() {
        try {

            barcodeScanCommon = new BarcodeScanCommon(OutFactoryAddActivity.this, false, OutFactoryAddActivity.this);
        } catch (Error e) {
            this.showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.of_add_listView);
        mHeadView = LayoutInflater.from(this).inflate(R.layout.activity_out_factory_add_head, null);
        mHinitTv = (TextView) mHeadView.findViewById(R.id.of_add_twc_hinit_tv);
        mOrderUnitNameTv = (TextView) mHeadView.findViewById(R.id.of_add_kddh_et); // 订货单位
        mListView.addHeaderView(mHeadView, null, false);
        mTotalTv = (TextView) findViewById(R.id.of_add_total);
        findViewById(R.id.of_add_ok_btn).setOnClickListener(this);
        final RelativeLayout rl = (RelativeLayout) mHeadView.findViewById(R.id.of_add_tclx_rl);
        final View viewLine = mHeadView.findViewById(R.id.of_add_tclx_line);
        final RelativeLayout rlStore = (RelativeLayout) mHeadView.findViewById(R.id.of_add_head_receive_rl);
        final View viewLineStore = mHeadView.findViewById(R.id.of_add_head_receive_line);
        radioGroupType = (RadioGroup) findViewById(R.id.of_add_radioGroup_type);
        radioGroupTclx = (RadioGroup) findViewById(R.id.of_add_radioGroup_tcType);

        radioGroupType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(final RadioGroup group, int checkedId) {
                View v = radioGroupType.findViewById(checkedId);
                if (v != null && v.isPressed()) {
                    Logger.i("radioGroupType::点击");
                    switch (checkedId) {
                        case R.id.of_add_check_tbc: // 退本厂

                            showTwoBtnDialog("请确认申请类型是否切换为【退本厂】？", false, new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isTheButtonCanClick(this,1500)) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                radioGroupType.check(R.id.of_add_check_twc);
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                applyType = 1;
                                                returnFactoryType = -1;
                                                mHinitTv.setText(R.string.of_add_tbc_hinit);
                                                rl.setVisibility(View.GONE);
                                                viewLine.setVisibility(View.GONE);
                                                rlStore.setVisibility(View.VISIBLE); // 收货仓库只有退本厂才显示
                                                viewLineStore.setVisibility(View.VISIBLE);
                                                mAdapter = null;
                                                mList.clear();
                                                initData();

                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            });
                            break;
                        case R.id.of_add_check_twc: // 退外厂
                            showTwoBtnDialog("请确认申请类型是否切换为【退外厂】？", false, new DialogInterface.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isTheButtonCanClick(this,1500)) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                radioGroupType.check(R.id.of_add_check_tbc);
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                applyType = 2;
                                                returnFactoryType = -1;
                                                mHinitTv.setText(R.string.of_add_twc_hinit);
                                                rl.setVisibility(View.VISIBLE);
                                                viewLine.setVisibility(View.VISIBLE); // 退厂类型分割线
                                                rlStore.setVisibility(View.GONE); // 收货仓库只有退本厂才显示
                                                viewLineStore.setVisibility(View.GONE); // 收货仓库分割线
                                                if (isShoeShop) {
                                                    returnFactoryType = 1;
                                                    radioGroupTclx.check(R.id.of_add_check_fxtc);
                                                    findViewById(R.id.of_add_check_cctc).setVisibility(View.INVISIBLE);
                                                }else {
                                                    radioGroupTclx.clearCheck();
                                                }
                                                mList.clear();
                                                mAdapter = null;
                                                initData();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                } else {
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                }
            }
        });
        radioGroupTclx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View v = radioGroupTclx.findViewById(checkedId);
                if (v != null && v.isPressed()) {
                    Logger.i("radioGroupTclx::点击");
                    switch (checkedId) {
                        case R.id.of_add_check_cctc:
                            returnFactoryType = 0;
                            break;
                        case R.id.of_add_check_fxtc:
                            returnFactoryType = 1;
                            break;
                        default:
                            break;
                    }
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                } else {
                    SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
                }
            }
        });

        mHeadView.findViewById(R.id.of_add_hgdw_rl).setOnClickListener(this); // 订货单位

        // 键盘消失的方法,ListView开始滚动的时候调用
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:// 空闲
                        break;
                    case SCROLL_STATE_FLING:// 滑翔, 用户在手指离开屏幕之前,由于用力的方式,各自的加速度不一样,屏幕会滚动一下
                    case SCROLL_STATE_TOUCH_SCROLL:// 触摸后滚动
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View v = getCurrentFocus();
                        if (imm != null && v != null) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘
                        }
                        break;
                }
            }

            /**参数说明：
             * view:表示当前ListView对象
             * firstVisibleItem:表示在当前屏幕显示的第一个listitem在整个listview中的位置（下标从0开始）
             * visibleItemCount:表示在当前屏幕可以见到的listitem的个数
             * totalItemCount:表示整个listview拥有的listitem的个数
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    /**
     * 设置合计数
     */
    @SuppressLint("DefaultLocale")
    private void setTotalTextView() {
        int total = 0;
        if (applyType == 2) {// 外厂
            for (OutFactoryDetailsBean bean : mList) {
                total += bean.getQty();
            }
        } else {
            total = mList.size();
        }
        String totalStr = String.format("共： %d 件", total);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(totalStr);
        for (int i = 0; i < totalStr.length(); i++) {
            if (Character.isDigit(totalStr.charAt(i))) {
                spannableString.setSpan(new TextAppearanceSpan(this, R.style.of_text_view_style_blue), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mTotalTv.setText(spannableString);
    }

    @Override
    protected void initTitleView() {
        TitleBarView titleBar = (TitleBarView) findViewById(R.id.title).findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.of_add_title));
        titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBar.setBtnLeftOnclickListener(this);
        titleBar.setBtnRight(R.drawable.title_search_normal);
        titleBar.setBtnRightOnclickListener(this);

    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right: // 新增商品
                if(isTheButtonCanClick(v,1500)){
                    if (TextUtils.isEmpty(mOrderUnitNo)) {
                        showToast(R.string.of_add_no_orderUnitNo_msg);
                        break;
                    }
                    Intent intent = new Intent(getApplicationContext(), AddGoodsActivity.class);
                    intent.setAction("out_factory");
                    intent.putExtra("brandNos", mShopBrandList);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.of_add_hgdw_rl: // 订货单位
                if(isTheButtonCanClick(v,1500)){
                    Intent intent1 = new Intent(this, OutFactorySelectOrderUnitActivity.class);
                    startActivityForResult(intent1, 102);
                }
                break;
            case R.id.of_add_ok_btn: // 提交
                if (isTheButtonCanClick(v,1500)) {
                    if (TextUtils.isEmpty(mOrderUnitNo)) {
                        showToast(R.string.of_add_no_orderUnitNo_msg);
                        break;
                    }
                    if (applyType == 2 && returnFactoryType == -1) {
                        showToast("请先选择退场类型！");
                        break;
                    }
                    if (mList.size() <= 0) {
                        showToast("请先添加商品！");
                        break;
                    }
                    if (applyType == 1) {
                        boolean hasNotSelectReasons = false;
                        for (OutFactoryDetailsBean bean : mList) {
                            if (TextUtils.isEmpty(bean.getReturnReason())) {
                                showToast("存在未选择退残原因的明细！");
                                hasNotSelectReasons = true;
                                break;
                            }
                        }
                        if(hasNotSelectReasons)
                            break;
                    }
                    showTwoBtnDialog(getString(R.string.of_main_adapter_tips_commit), new DialogInterface.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(DialogInterface dialog,int which) {
                            if (isTheButtonCanClick(dialog,1500))
                            commitHttp();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(String result) {
        if (isSubmitting)
            return;
        if (TextUtils.isEmpty(mOrderUnitNo)) {
            showToast(R.string.of_add_no_orderUnitNo_msg);
            barcodeScanCommon.notificationRem();
        } else {
            checkBarcode(result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) { // 新增商品
            if (requestCode == 0) {
                List<GoodsSku> ischeckedGoodsSkus = (List<GoodsSku>) FlashIntentUtils.getInstance().getExtra();
                findItemInPos(ischeckedGoodsSkus);
            }

        } else if (resultCode == 21) { // 订货单位值返回

            if (data != null && data.getExtras() != null) {

                String orderUnitNo = data.getExtras().getString("code");
                String orderUnitName = data.getExtras().getString("method");
                mShopBrandList = (ArrayList<ShopBrand>) data.getSerializableExtra("shopBeanList");
                if (!orderUnitNo.equals(mOrderUnitNo)) {
                    mList.clear(); // 当修改订货单位时，清空集合
                    refreshListView();
                }

                // 判断商品是否为空（订货单位切换后判断）
                if (TextUtils.isEmpty(orderUnitNo) || TextUtils.isEmpty(orderUnitName) || mShopBrandList == null)
                    return;
                mOrderUnitNo = orderUnitNo;
                mOrderUnitNameTv.setText(orderUnitName);

                StringBuffer sb = new StringBuffer();
                for (ShopBrand cw : mShopBrandList) {
                    sb.append(cw.getBrandNo() + ",");
                }
                mBrandNos = sb.toString().substring(0, sb.toString().length() - 1);
                Logger.i("mBrandNos = " + mBrandNos);
            }
        } else if (resultCode == 666) { // 退残原因返回
            if (data != null && data.getExtras() != null && mCurrentOutFactoryDetailsBean != null) {
                String reasons = data.getExtras().getString("reasonNames"); // 退残原因
                String reasonNos = data.getExtras().getString("reasonNos"); // 退残原因编号
                mCurrentOutFactoryDetailsBean.setReturnReasonStr(reasons);
                mCurrentOutFactoryDetailsBean.setReturnReason(reasonNos);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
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
        cacheItemsMap.clear();
        super.onDestroy();
    }

    /**
     * 扫码检查条码
     *
     * @param result
     */
    private void checkBarcode(String result) {
        try {

            if (result.length() < 4) {// 长度小于4提示输入有误
                showToast(getString(R.string.location_manager_input_barcode_hinit));
            } else {// 查询出的商品按订货单位的品牌过滤，过滤后仍有多个时让用户选择品牌

                List<GoodsSku> skuList = GoodsDao.getInstance(getApplicationContext()).getTransferSkuByBarcodeOnly(result.trim());
                if (skuList != null && skuList.size() > 0) {
                    for (Iterator<GoodsSku> iter = skuList.iterator(); iter.hasNext(); ) {
                        GoodsSku sku = iter.next();
                        // contains
                        if (!("," + mBrandNos + ",").contains("," + sku.getGoods().getBrandNo().trim() + ",")) {
                            iter.remove();
                        }
                    }

                    if (skuList.size() <= 0) {
                        showToast(String.format(getString(R.string.of_add_scan_barcode_error_msg1), result.trim()));
                        barcodeScanCommon.notificationRem();
                    } else if (skuList.size() == 1) {
                        threadCheckBarcode(skuList.get(0));
                    } else {// 大于1
                        String[] array = new String[skuList.size()];
                        for (int i = 0; i < skuList.size(); i++) {
                            array[i] = skuList.get(i).getGoods().getBrandName() + "\n:" + skuList.get(i).getGoods().getCode();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.choice_brand) + "：\n(" + getString(R.string.barcode) + skuList.get(0).getBarcode() + ")");
                        builder.setItems(array, new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                threadCheckBarcode(skuList.get(which));
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
                        Dialog brandDialog = builder.create();
                        brandDialog.setCancelable(true);
                        brandDialog.show();
                    }
                } else {
                    threadCheckBarcode(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查条码商品是否符合当前申请类型，未缓存时向服务器查询
     *
     * @param sku
     */
    private void threadCheckBarcode(GoodsSku sku) {
        if (sku == null) {
            showToast(getString(R.string.no_barcode_goods));
            barcodeScanCommon.notificationRem();
        } else if (cacheItemsMap.containsKey(sku.getItemNo())) {
            String msg; // 本厂，外厂
            if (applyType == 1) {
                msg = "本厂";
            } else {
                msg = "外厂";
            }
            if (applyType == 1 && cacheItemsMap.get(sku.getItemNo())) { // 本厂
                addItem(sku);
            } else if (applyType == 2 && !cacheItemsMap.get(sku.getItemNo())) {
                addItem(sku);
            } else {
                showToast("条码" + sku.getBarcode() + "非【" + msg + "】货品！");
                barcodeScanCommon.notificationRem();
            }
        } else {
            List<GoodsSku> list = new ArrayList<GoodsSku>();
            list.add(sku);
            findItemInPos(list);
        }
    }

    private void addItem(GoodsSku sku) {
        if (applyType == 2) { // 外厂
            for (OutFactoryDetailsBean bean : mList) {
                if (sku.getId().equals(bean.getGoodsSku().getId())) {
                    bean.setQty(bean.getQty() + 1);
                    barcodeScanCommon.notification();
                    refreshListView();
                    return;
                }
            }
        }
        // 本厂退货直接添加数量为1
        OutFactoryDetailsBean bean = new OutFactoryDetailsBean();
        bean.setGoodsSku(sku);
        bean.setBrandNo(sku.getGoods().getBrandName()); // 品牌
        bean.setRemark(""); // 备注
        bean.setItemCode(sku.getGoods().getCode());
        bean.setReturnReasonStr("");
        bean.setReturnReason("");
        bean.setReturnDate("");
        bean.setSaleDate("");
        bean.setSizeNo(sku.getSizeNo());
        bean.setQty(1);
        mList.add(bean);
        refreshListView();
        barcodeScanCommon.notification();
    }

    private void refreshListView() {
        mAdapter.notifyDataSetChanged();
        setTotalTextView();
    }

    @Override
    public void onReasonButtonClick(OutFactoryDetailsBean bean, int position) {
        if(isTheButtonCanClick(bean,1500)){
            mCurrentOutFactoryDetailsBean = bean;
            Intent intent1 = new Intent(this, OutFactorySelectReasonActivity.class);
            startActivityForResult(intent1, 103);
        }
    }

    @Override
    public void onDeleteButtonClick(OutFactoryDetailsBean bean, int position) {
        if (isTheButtonCanClick(bean,1500)) {
            mList.remove(bean);
            refreshListView();
        }
    }

    @Override
    public void closeKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (inputManager != null && v != null) {
            inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onUpdataSum() {
        setTotalTextView();
    }

    private void showTwoBtnDialog(String msg, boolean isCancelable, DialogInterface.OnClickListener doubleListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.remind);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.cancle, doubleListener);
        builder.setPositiveButton(R.string.sure, doubleListener);
        builder.setCancelable(isCancelable);
        builder.create().show();
    }

    /**
     * 检测是否有emoji表情
     *
     * @param source
     * @return
     */
    public static boolean isEmoji(String source) {
        Pattern emoji = Pattern.compile("[^\\u0000-\\uFFFF]");// 检测，如过有就返回ture
        Matcher emojiMatcher = emoji.matcher(source);
        return emojiMatcher.find();
    }

    /**
     * 保存提交退厂单
     */
    private void commitHttp() {
        if (isSubmitting)
            return;
        if (!NetUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.noNetwork));
            return;
        }
        isSubmitting = true;
        startProgressDialog();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("applyType", applyType); // 申请类型
        params.put("storeNoFrom", PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", null)); // 门店代码
        params.put("storeNameFrom", PreferenceUtils.getPrefString(getApplicationContext(), "shopName", null)); // 门店名称
        params.put("companyNo", PreferenceUtils.getPrefString(getApplicationContext(), "companyNo", null)); // 公司编码
        params.put("orderUnitNo", mOrderUnitNo); // 订货单位编号
        params.put("orderUnitName", mOrderUnitNameTv.getText().toString()); // 订货单位名称
        if (applyType == 1) {
            params.put("storeNo", "Z7554"); // 收货仓代码
            params.put("storeName", "大浪质检仓"); // 收货仓名称
        }
        if (returnFactoryType != -1)
            params.put("returnFactoryType", returnFactoryType); // 退场类型
        params.put("createUser", PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", "")); // 创建人
        ArrayList<HashMap<String, Object>> body = new ArrayList<>();
        for (OutFactoryDetailsBean bean : mList) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("itemNo", bean.getGoodsSku().getGoods().getItemNo()); // 商品编号
            map.put("itemCode", bean.getGoodsSku().getGoods().getCode()); // 商品货号
            map.put("itemName", bean.getGoodsSku().getGoods().getName()); // 商品名
            map.put("brandNo", bean.getGoodsSku().getGoods().getBrandNo()); // 品牌编号
            map.put("brandName", bean.getGoodsSku().getGoods().getBrandName()); // 品牌
            map.put("colorNo", bean.getGoodsSku().getGoods().getColorNo()); // 颜色编号
            map.put("colorName", bean.getGoodsSku().getGoods().getColorName()); // 颜色
            map.put("sizeKind", bean.getGoodsSku().getSizeKind()); // 尺码类别
            map.put("sizeNo", bean.getGoodsSku().getSizeNo()); // 尺码
            map.put("qty", bean.getQty()); // 数量
            map.put("categoryNo", bean.getGoodsSku().getGoods().getCategoryNo()); // 商品品类

            if (applyType == 1) {
                map.put("remark", bean.getRemark()); // 备注
                map.put("returnReason", bean.getReturnReason()); // 退残原因编码，多个以","分隔
                map.put("saleDate", bean.getSaleDate()); // 销售日期
                map.put("returnDate", bean.getReturnDate()); // 退残日期
            }
            body.add(map);
        }
        params.put("insertedList", GsonImpl.get().toJson(body)); // 明细

        startProgressDialog();
        HttpEngine.getInstance(this).saveAndSubmitOutFactoryBill(params, new HttpListener<JSONObject>() {
            @Override
            public void fail(String error) {
                isSubmitting = false;
                showToast(error);
                dismissProgressDialog();
            }

            @Override
            public void success(JSONObject json) {
                try {
                    isSubmitting = false;
                    dismissProgressDialog();
                    final int errorCode = json.optInt("errorCode");
                    String str = json.optString("errorMessage");
                    if (errorCode == Constant.ErrorCode.SUCCESS && TextUtils.isEmpty(str)) {
                        str = "提交成功";
                    }
                    if (MD5Util.isTW(getApplicationContext())) {
                        str = MD5Util.JChineseConvertor(str);
                    }
                    final AlertDialog dialog = AlertDialogUtil.createOneBtnDialog(OutFactoryAddActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                        @Override
                        public void ok() {
                            if (errorCode == Constant.ErrorCode.SUCCESS) {
                                setResult(1638);
                                finish();
                            }
                        }
                    }, "提示", str, getString(R.string.sure));
                    dialog.show();
                } catch (NullPointerException e) {
                    showToast("服务器返回数据异常！");
                    e.printStackTrace();
                } catch (Exception e) {
                    showToast("服务器返回数据异常！");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 查询商品的业态类型（本厂/外厂），符合当前申请类型的商品加入明细
     *
     * @param goods
     */
    private void findItemInPos(final List<GoodsSku> goods) {
        if (!NetUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.noNetwork));
            barcodeScanCommon.notificationRem();
            return;
        }
        if (goods == null || goods.size() <= 0) {
            ToastUtil.toastL(getApplicationContext(), "查询的条码不能为空！");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        JSONArray array = new JSONArray();
        for (GoodsSku goodsSku1 : goods) {
            array.put(goodsSku1.getItemNo());
        }

        StringBuilder sb = new StringBuilder();
        for (GoodsSku goodsSku1 : goods) {
            sb.append(goodsSku1.getItemNo()).append(",");
        }
        String itemNos = sb.toString().substring(0, sb.toString().length() - 1);
        params.put("itemNos", itemNos);
        startProgressDialog();
        HttpEngine.getInstance(this).findItemInPosOutFactoryBill(params, new HttpListener<JSONObject>() {
            @Override
            public void fail(String error) {
                showToast("网络异常");
                dismissProgressDialog();
            }

            @Override
            public void success(JSONObject json) {
                try {
                    dismissProgressDialog();
                    int errorCode = json.optInt("errorCode");
                    String errorMessage = json.optString("errorMessage");
                    if (errorCode != Constant.ErrorCode.SUCCESS) {
                        if (!isNull(errorMessage)) {
                            ToastUtil.toastL(getApplicationContext(), errorMessage);
                        } else {
                            ToastUtil.toastL(getApplicationContext(), "获取商品信息异常!");
                        }
                        barcodeScanCommon.notificationRem();
                    } else {
                        JSONArray data = json.optJSONArray("data");
                        if (data.length() > 0) {
                            for (int i=0; i<data.length(); i++) {
                                JSONObject object = data.optJSONObject(i);
                                String itemNo = object.optString("itemNo");
                                String supplierBizType = object.optString("bizType"); // 商品业态类型：0-本厂，1-外厂
                                cacheItemsMap.put(itemNo, "0".equals(supplierBizType));
                            }
                            List<GoodsSku> tmpList = new ArrayList<>();
                            StringBuilder errorBarcode = new StringBuilder();
                            for (GoodsSku goodsSku1 : goods) {
                                if (applyType == 1 && cacheItemsMap.get(goodsSku1.getItemNo())) { // 本厂
                                    tmpList.add(goodsSku1);
                                } else if (applyType == 2 && !cacheItemsMap.get(goodsSku1.getItemNo())) {
                                    tmpList.add(goodsSku1);
                                } else {
                                    errorBarcode.append(goodsSku1.getBarcode()).append(",");
                                }
                            }

                            String msg; // 本厂，外厂
                            if (applyType == 1) {
                                msg = "本厂";
                            } else {
                                msg = "外厂";
                            }
                            if (tmpList.size() <= 0) {
                                showToast("查询的条码非【" + msg + "】货品！");
                                barcodeScanCommon.notificationRem();
                            } else {
                                for (GoodsSku goodsSku1 : tmpList) {
                                    addItem(goodsSku1);
                                }
                                if (!TextUtils.isEmpty(errorBarcode.toString())) {
                                    showToast("条码" + errorBarcode.toString() + "非【" + msg + "】货品");
                                    barcodeScanCommon.notificationRem();
                                }
                            }
                        } else {
                            ToastUtil.toastL(getApplicationContext(), "获取商品信息异常!");
                            barcodeScanCommon.notificationRem();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 查询是否退鞋单门店
     *
     * @param shopCode
     */
    private void getShopIsShoes(String shopCode) {
        if (!NetUtil.isNetworkAvailable(this)) {
            showToast(getString(R.string.noNetwork));
            return;
        }
        if (TextUtils.isEmpty(shopCode)) {
            ToastUtil.toastL(getApplicationContext(), "店铺编码不能为空！");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("shopNo", shopCode.trim().toUpperCase());
        startProgressDialog();
        HttpEngine.getInstance(this).checkShopRecallProcessOutFactoryBill(params, new HttpListener<JSONObject>() {
            @Override
            public void fail(String error) {
                dismissProgressDialog();
            }

            @Override
            public void success(JSONObject json) {
                dismissProgressDialog();
                int errorCode = json.optInt("errorCode");
                String errorMessage = json.optString("errorMessage");
                if (errorCode != Constant.ErrorCode.SUCCESS) {
                    if (!isNull(errorMessage)) {
                        ToastUtil.toastL(getApplicationContext(), errorMessage);
                    }
                    return;
                } else {
                    isShoeShop =  json.optBoolean("data", false);
                }
            }
        });
    }

    /**
     * 显示确定取消对话框
     */
    private void showTwoBtnDialog(String msg, DialogInterface.OnClickListener doubleListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OutFactoryAddActivity.this);
        builder.setTitle(R.string.remind);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.cancle, null);
        builder.setPositiveButton(R.string.sure, doubleListener);
        builder.create().show();
    }
}
