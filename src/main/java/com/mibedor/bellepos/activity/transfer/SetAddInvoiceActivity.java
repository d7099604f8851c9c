/*
 * Collects the header of a new transfer bill and saves it locally before goods are added. The
 * header holds the direction, date, consignee, transfer type, logistics method, shipper, bill
 * number, remark and add-goods flag. Picker screens are opened with startActivityForResult, and
 * their answers come back through onActivityResult, which fills the shared fields (billType,
 * storeNo, storeName, consigneecodebean, transferType, shipperInfo) and shows or hides the
 * logistics rows. On confirm, click runs a chain of checks, builds a TransferBean through
 * setByBillType and setLogistics, stores it with TransferBeanDao and hands it to a goods-entry
 * screen. The scanner helper follows the activity lifecycle and fills the logistics number.
 */
package com.mibedor.bellepos.activity.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.ConsigneeCodeActivity;
import com.mibedor.bellepos.activity.returngoods.GoodsDiliverMethodActivity;
import com.mibedor.bellepos.bean.ConsigneeCodeBean;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.maindata.Shop;
import com.mibedor.bellepos.bean.transfer.ShipperInfo;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every picker answer is kept in fields of this activity until confirm, so the order in which the
 * user visits the pickers does not matter, but a consignee must have been chosen before confirm
 * succeeds.
 */
public class SetAddInvoiceActivity extends BaseActivity {

    private RelativeLayout mAddTransferUserRl;

    private TextView date; //日期
    private TextView codetxt; //调入店铺
    private TextView addresstxt;  //地址
    private Button dcBtn; //调出
    private Button cdBtn; //调入
    private LinearLayout noLinear;
    private RelativeLayout compLinear;
    private TextView compEdit; //物流公司
    private EditText noEdit; //物流单号
    private ConsigneeCodeBean consigneecodebean;
    private TextView logisticsstyleTv;
    private RelativeLayout backWarehouseRe;
    private TextView backWarehouseText;
    private EditText remarkEt; //备注
    private String storeNo;
    private String storeName;
    /**
     * Starts at 1317 so that the first call to updateCdOrDbBtn highlights the dcBtn button; only
     * 1317 and 1319 are ever assigned, by the two direction buttons.
     */
    private int billType = 1317; //调出类型
    private long currenttime;
    private String code = "";
    private String method;
    private ShipperInfo shipperInfo;
    private EditText deliveryBarcodeTv;
    private BarcodeScanCommon barcodeScanCommon;
    private Dao<Shop, Integer> shopDao;
    private TransferBean bean;
    private TransferBeanDao transferBeanDao;// 调拨单数据库
    private String shopNo; // 登录店铺编码

    /**
     * Zero is the default and the value restored by resetDhText; any other value comes only from
     * the SelectTransTypeActivity result (code 22) and is copied into the saved bean.
     */
    private int transferType = 0;
    private TextView transferText;
    private String transferStr = "";
    private String transferLx = "";
    private int can_use_initial_business = 0;

    private String ShopcustomerNo; //登录人的区编
    private ImageView arrow;

    /**
     * Holds 1 after the user picks the first dialog item and 0 otherwise; it is saved unchanged as
     * the bean's suggest flag.
     */
    private int mIsNeedAddGoods = 0;//是否可以进行加，退货
    private TextView mTvAddGoodsResult;
    private String mAssistantName;

    /**
     * initDate must run before initView, because initView shows mAssistantName, which only
     * initDate loads from preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setaddinvoice);

        initDate();
        initTitleView();
        initView();
    }

    /**
     * Loads only data sources and preference values; no views are touched here, so it is safe to
     * call before the layout widgets are looked up.
     */
    private void initDate() {
        shopDao = DbManager.getInstance(getApplicationContext()).getDao(
                Shop.class);

        transferBeanDao = new TransferBeanDao(getApplicationContext());

        can_use_initial_business = PreferenceUtils.getPrefInt(this,
                "can_use_initial_business", 0);
        shopNo = PreferenceUtils.getPrefString(getApplicationContext(),
                "shopNo", null);
        mAssistantName = PreferenceUtils.getPrefString(getApplicationContext(),
                "assistant_name", "");
    }

    @Override
    protected void initTitleView() {
        // The title bar is found inside the score_head include, so the lookup goes through that
        // container first.
        TitleBarView title = (TitleBarView) findViewById(R.id.score_head)
                .findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        title.setTitleText(getString(R.string.add_transfer));
    }

    @Override
    protected void initView() {
        compLinear = (RelativeLayout) findViewById(R.id.rel4);
        noLinear = (LinearLayout) findViewById(R.id.rel5);
        compEdit = (TextView) findViewById(R.id.exCompany);
        noEdit = (EditText) findViewById(R.id.exNo);
        remarkEt = (EditText) findViewById(R.id.remark);

        RelativeLayout relStyle = (RelativeLayout) findViewById(R.id.relStyle);
        date = (TextView) findViewById(R.id.dateTv);
        // This moment serves as the default date shown and as the starting value for the date
        // picker; confirm takes a new timestamp before it compares dates.
        currenttime = System.currentTimeMillis();
        date.setText(DateUtil.date("yyyy-MM-dd", currenttime));
        codetxt = (TextView) findViewById(R.id.codeTv);
        addresstxt = (TextView) findViewById(R.id.addressTv);
        Button sureBtn = (Button) findViewById(R.id.sureBtn);
        Button cannelBtn = (Button) findViewById(R.id.cannelbtn);
        dcBtn = (Button) findViewById(R.id.dcBtn);
        cdBtn = (Button) findViewById(R.id.cdBtn);
        RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.rel1);
        RelativeLayout rel2 = (RelativeLayout) findViewById(R.id.rel2);
        RelativeLayout rel8 = (RelativeLayout) findViewById(R.id.rel8);
        backWarehouseRe = (RelativeLayout) findViewById(R.id.rel9);
        backWarehouseText = (TextView) findViewById(R.id.backWarehouse);
        transferText = (TextView) findViewById(R.id.dhTv);
        logisticsstyleTv = (TextView) findViewById(R.id.logisticsStyleTv);
        method = getString(R.string.logisticsstyle);
        logisticsstyleTv.setText(method);
        deliveryBarcodeTv = (EditText) findViewById(R.id.deliveryBarcodeTv);

        // Called before any click so the button backgrounds match the default billType of 1317.
        updateCdOrDbBtn();
        // Building the scanner helper can throw an Error on devices without a scanner; the field
        // then stays null, which is why onResume, onPause, onDestroy and the scan listener all
        // check it for null.
        try {
            barcodeScanCommon = new BarcodeScanCommon(this, false,
                    resultListener);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
        // The bill number field starts with a generated number that the user may edit or replace;
        // confirm later requires its length to be between 13 and 18.
        deliveryBarcodeTv.setText(BillNoUtil
                .generateTransferBillNo(getApplicationContext()));

        // The activity itself is the listener for each view registered here, and the ids used are
        // the ones that click switches on.
        rel1.setOnClickListener(this);
        rel2.setOnClickListener(this);
        rel8.setOnClickListener(this);
        relStyle.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        cannelBtn.setOnClickListener(this);
        dcBtn.setOnClickListener(this);
        cdBtn.setOnClickListener(this);
        // The watcher is attached after the generated number is set, so that first value is not
        // passed through the uppercase conversion.
        deliveryBarcodeTv.addTextChangedListener(textWatcher);

        // transferLx keeps the label for the normal transfer type, so resetDhText can restore it
        // after the direction changes.
        transferLx = getResString(R.string.transferNormal);
        transferStr = transferLx;
        transferText.setText(transferStr);
        arrow = findViewById(R.id.arrow);
        arrow.setOnClickListener(this);

        mTvAddGoodsResult = findViewById(R.id.add_yes_no);
        findViewById(R.id.add_rl).setOnClickListener(this);

        TextView assistantName = findViewById(R.id.add_transfer_user_name);
        assistantName.setText(mAssistantName);
        mAddTransferUserRl = findViewById(R.id.add_transfer_user);
    }


    /**
     * 是否需加退货弹框
     */
    private void showDialogIsNeedAddGoods() {

        // The item order matters: index 0 is the yes label and maps to flag 1; any other index
        // maps to 0.
        List<String> brands = new ArrayList<>();
        brands.add(getString(R.string.yes));
        brands.add(getString(R.string.no));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_goods_yes_no));
        // Because the dialog cannot be cancelled, it closes only once the user picks an item, so
        // the flag and its label are always updated together.
        builder.setCancelable(false);
        builder.setItems(brands.toArray(new String[0]), (dialog, which) -> {
            if (which == 0) {
                mIsNeedAddGoods = 1;
                mTvAddGoodsResult.setText(R.string.yes);
            } else {
                mIsNeedAddGoods = 0;
                mTvAddGoodsResult.setText(R.string.no);
            }
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        builder.create().show();
    }

    @Override
    protected void click(View view) {
        Intent intent;
        // Request codes 100 to 104 are passed to the pickers, but onActivityResult tells the
        // answers apart by result code, not request code.
        switch (view.getId()) {
            case R.id.add_rl:
                showDialogIsNeedAddGoods();
                break;
            case R.id.arrow:
                intent = new Intent(this, ExpressActivity.class);
                intent.putExtra("transferType", transferType);
                // ExpressActivity gets shop_store true for 1317 and false for 1319, so the same
                // shipper list is shown for the direction now selected.
                if(billType == 1317){
                    intent.putExtra("shop_store", true);
                }else if(billType == 1319){
                    intent.putExtra("shop_store", false);
                }
                startActivityForResult(intent, 104);
                break;
            case R.id.cannelbtn:
                finish();
                break;
            case R.id.cdBtn:
                // Changing direction also resets the transfer type, because the type list is
                // chosen for a given billType.
                billType = 1319;
                updateCdOrDbBtn();
                resetDhText();
                break;
            case R.id.dcBtn:
                billType = 1317;
                updateCdOrDbBtn();
                resetDhText();
                break;
            case R.id.rel1:
                DatePickUtil.TransshowDateDialog(this,
                        date, DateUtil.date("yyyy-MM-dd", currenttime)).show();
                break;
            case R.id.rel2:
                intent = new Intent(this, ConsigneeCodeActivity.class);
                intent.putExtra("billType", billType);
                startActivityForResult(intent, 100);
                break;
            case R.id.rel8:
                intent = new Intent(this, SelectTransTypeActivity.class);
                intent.putExtra("BILL_TYPE",billType);
                startActivityForResult(intent, 103);
                break;
            case R.id.relStyle:
                intent = new Intent(this, GoodsDiliverMethodActivity.class);
                intent.putExtra("transferType",transferType);
                startActivityForResult(intent, 102);
                break;
            case R.id.sureBtn: // 确认
                // The whole save path runs only when isTheButtonCanClick accepts this view with
                // the argument 1000. Each break inside the nested checks leaves the switch, so a
                // failed check shows its toast and saves nothing.
                if (isTheButtonCanClick(view, 1000)) {
                    currenttime = System.currentTimeMillis();
                    String dateStr = getTextStr(date);
                    String current = DateUtil.date("yyyy-MM-dd", currenttime);
                    // Both date checks compare the chosen date text with today's date in
                    // yyyy-MM-dd form; a true result from either helper stops the save with its
                    // own toast.
                    if (DatePickUtil.checkDate2(dateStr, current) == true) {
                        ToastUtil.toasts(SetAddInvoiceActivity.this,
                                getString(R.string.transfer_date_min));
                        break;
                    } else if (DatePickUtil.checkDateTime(dateStr, current)) {
                        ToastUtil.toasts(SetAddInvoiceActivity.this,
                                getString(R.string.transfer_date_15days));
                        break;
                    }
                    // storeNo is assigned only from a result code 20 answer, together with
                    // consigneecodebean, so an empty storeNo means no consignee has been chosen
                    // and the storeNull toast at the end is shown.
                    String mcode = storeNo;
                    if (!TextUtils.isEmpty(storeNo)) {
                        // This local method shadows the field and holds the label on screen, which
                        // is what setLogistics maps to a number; the placeholder label counts as
                        // not chosen.
                        String method = getTextStr(logisticsstyleTv);
                        if (isNull(method) || method.equals(this.getString(R.string.logisticsstyle))) {
                            showToast(getString(R.string.choose_transfer_mode));
                        } else {
                            if (isNull(getTextStr(deliveryBarcodeTv))) {
                                showToast(getString(R.string.transfer_input_barcode));
                            } else {
                                // The bounds are inclusive: a 12 character number is rejected,
                                // while 13 and 18 characters pass.
                                if (getTextStr(deliveryBarcodeTv).length() < 13
                                        || getTextStr(deliveryBarcodeTv).length() > 18) {
                                    showToast(getString(R.string.transfer_barcode_length));
                                    break;
                                }
                                String transCompany = compEdit.getText()
                                        .toString().trim();
                                String transNo = noEdit.getEditableText()
                                        .toString().trim();
                                String remark = remarkEt.getEditableText()
                                        .toString();
                                // isExpress is true only for the threeDistribution label. In that
                                // mode an empty company always blocks the save, but an empty
                                // number blocks it only when shipperInfo exists with backWarehouse
                                // "0" and accountType "0" or "2".
                                if (isExpress(logisticsstyleTv.getText()
                                        .toString())
                                        && (TextUtils.isEmpty(transCompany) || (TextUtils
                                        .isEmpty(transNo)))) {
                                    if (TextUtils.isEmpty(transCompany)) {
                                        showToast(getResString(R.string.transportNull));
                                        break;
                                    }
                                    if (TextUtils.isEmpty(transNo)) {
                                        if (shipperInfo != null && shipperInfo.getBackWarehouse().equals("0") && (shipperInfo.getAccountType().equals("0") || shipperInfo
                                                .getAccountType().equals("2"))) {
                                            showToast(getResString(R.string.transportNoNull));
                                            break;
                                        }
                                    }
                                }
                                // The 36 character limit applies only to the two modes that show
                                // the number row; in the other modes the value is not saved.
                                if ((isExpress(logisticsstyleTv.getText()
                                        .toString()) || logisticsstyleTv
                                        .getText()
                                        .toString()
                                        .equals(getResString(R.string.thirdPartyLogistics)))
                                        && transNo.length() > 36) {
                                    showToast(getResString(R.string.transferNoError));
                                    break;
                                }
                                // The entered bill number must not already exist in the local
                                // database; one match is enough to block the save.
                                List<TransferBean> transferBeans = transferBeanDao.queryByBillNo(getTextStr(deliveryBarcodeTv));
                                if (transferBeans.size() > 0) {
                                    showToast(getString(R.string.transfer_bill_exist));
                                } else {
                                    try {
                                        // The first MobilePosUser row supplies the source shop and
                                        // store names; the shop and store numbers come from
                                        // preferences instead.
                                        MobilePosUser posUser = (MobilePosUser) DbManager
                                                .getInstance(
                                                        getApplicationContext())
                                                .getDao(MobilePosUser.class)
                                                .queryBuilder().queryForFirst();
                                        bean = new TransferBean();
                                        // setByBillType fills the destination fields and the
                                        // logistics mode before the common fields below; it relies
                                        // on bean having just been created.
                                        setByBillType(mcode, method);
                                        bean.setCreateTime(System
                                                .currentTimeMillis());
                                        // The send-out date is parsed from the date TextView, so a
                                        // date picked in the dialog replaces the default today.
                                        bean.setSendOutDate(DateUtil
                                                .stingToLong(date));
                                        bean.setSendOutQtys(0);
                                        bean.setShopNoFrom(PreferenceUtils
                                                .getPrefString(getApplicationContext(),
                                                        "shopNo", ""));
                                        bean.setShopNameFrom(posUser
                                                .getShopName());
                                        bean.setStoreNoFrom(PreferenceUtils
                                                .getPrefString(getApplicationContext(),
                                                        "storeNo", ""));
                                        bean.setStoreNameFrom(posUser
                                                .getStoreShortName());
                                        bean.setCreateUser(PreferenceUtils
                                                .getPrefString(getApplicationContext(),
                                                        "assistant_name", ""));
                                        bean.setBillNo(getTextStr(deliveryBarcodeTv));
                                        bean.setSendOutQtys(0);
                                        bean.setStatus(0);
                                        bean.setStatusName(getString(R.string.bill));
                                        bean.setChecked(false);
                                        bean.setIsupLoad(false);
                                        bean.setTransferType(transferType);
                                        if (!TextUtils.isEmpty(remark))
                                            bean.setSendOutRemark(remark);
                                        // Shipper details are copied only in threeDistribution
                                        // mode and only if a shipper was picked; company and
                                        // number are copied for both this mode and third-party
                                        // logistics.
                                        if (isExpress(logisticsstyleTv.getText()
                                                .toString())) {
                                            if (shipperInfo != null) {
                                                bean.setShipperNo(shipperInfo
                                                        .getShipperNo());
                                                bean.setShipperTypeNo(shipperInfo
                                                        .getShipperTypeNo());
                                                bean.setShipperTypeName(shipperInfo
                                                        .getShipperTypeName());
                                                bean.setAccountType(shipperInfo
                                                        .getAccountType());
                                                bean.setBackWarehouse(shipperInfo
                                                        .getBackWarehouse());

                                            }
                                            bean.setTransportCompany(transCompany);
                                            bean.setTransportNo(transNo);
                                        } else if (logisticsstyleTv
                                                .getText()
                                                .toString()
                                                .equals(getResString(R.string.thirdPartyLogistics))) {
                                            bean.setTransportCompany(transCompany);
                                            bean.setTransportNo(transNo);
                                        }
                                        //设置发车锁车是否 需要加退货字段
                                        bean.setSuggestFlag(mIsNeedAddGoods);
                                        // The bean is stored before navigation, so the next screen
                                        // receives a bill that already exists in the database.
                                        transferBeanDao.createOrUpdate(bean);
                                        // Shops in box mode go to the box screen, all others to
                                        // the plain goods screen; both receive the same bean as
                                        // the transferBean extra, and this screen closes.
                                        if (BoxNoUtil.isBoxModeShop(getApplicationContext())) {
                                            Intent intent2 = new Intent(
                                                    getApplicationContext(),
                                                    AddInvoiceBoxActivity.class);
                                            intent2.putExtra("transferBean",
                                                    bean);
                                            startActivity(intent2);
                                            finish();
                                        } else {
                                            Intent intent2 = new Intent(
                                                    getApplicationContext(),
                                                    AddInvoiceActivity.class);
                                            intent2.putExtra("transferBean",
                                                    bean);
                                            startActivity(intent2);
                                            finish();
                                        }

                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                        showToast(e.toString());
                                    }
                                }
                            }

                        }
                    } else {
                        showToast(getString(R.string.storeNull));
                    }

                }

                break;

        }
    }


    /**
     * For 1319 only the store number and name are set, taken from the chosen consignee. For 1317
     * the consignee code becomes the shop number, and the store number and name come from
     * consigneecodebean, with storeName as a fallback when its store name is null. storeName holds
     * the consignee's address, as set in onActivityResult.
     */
    private void setByBillType(String mcode, String method) {
        if (billType == 1319) {
            bean.setBillType(billType);

            bean.setBillTypeName(getString(R.string.shop2store));
            bean.setStoreNo(mcode);
            bean.setStoreName(storeName);
            setLogistics(method);

        } else if (billType == 1317) {
            bean.setBillType(billType);
            bean.setBillTypeName(getString(R.string.shop2shop));
            bean.setShopNo(mcode);

            bean.setShopName(storeName);
            bean.setStoreNo(consigneecodebean.getStoreNo());
            bean.setStoreName(consigneecodebean.getStoreName() != null ? consigneecodebean
                    .getStoreName() : storeName);
            setLogistics(method);
        }
    }

    /**
     * Maps the on-screen method label to a numeric mode by comparing it with string resources:
     * express 1, warehouseTransport 2, shopTakeTheir 3, specialLine 4, thirdPartyLogistics 5,
     * expressBack 6, threeDistribution 8. Any other label keeps 0, and the label itself is always
     * saved as the mode name.
     */
    private void setLogistics(String method) {
        // 物流方式
        int logisticsMode = 0;
        if (method.equals(getString(R.string.express))) { // 快递

            logisticsMode = 1;
        } else if (method.equals(getResString(R.string.warehouseTransport))) {
            // 仓库送货
            logisticsMode = 2;
        } else if (method.equals(getResString(R.string.shopTakeTheir))) {
            // 店铺自取
            logisticsMode = 3;
        } else if (method.equals(getString(R.string.specialLine))) { // 专线

            logisticsMode = 4;
        } else if (method.equals(getResString(R.string.thirdPartyLogistics))) { // 第三方物流公司
            logisticsMode = 5;
        } else if (method.equals(getResString(R.string.expressBack))) { // 快递退
            logisticsMode = 6;
        } else if (method.equals(getResString(R.string.threeDistribution))) { // 第三方配送
            logisticsMode = 8;
        }
        bean.setLogisticsMode(logisticsMode);
        bean.setLogisticsModeName(method); // 物流方式名称
    }

    /**
     * Swaps the two button backgrounds so that the selected direction looks pressed. The consignee
     * label is reset, but storeNo and consigneecodebean are left as they were.
     */
    private void updateCdOrDbBtn() {
        codetxt.setText(getString(R.string.transfer_code));
        if (billType == 1319) {
            cdBtn.setBackgroundResource(R.drawable.new_transfer_cd_pressed);
            dcBtn.setBackgroundResource(R.drawable.new_transfer_dc_normal);
        } else if (billType == 1317) {
            cdBtn.setBackgroundResource(R.drawable.new_transfer_cd_normal);
            dcBtn.setBackgroundResource(R.drawable.new_transfer_dc_pressed);
        }
    }

    //当调拨出入方式切换时，初始化调拨类型。
    private void resetDhText() {
        // Restores type 0 and the normal label and hides the assistant row, which only type 64
        // shows.
        transferStr = transferLx;
        transferType = 0;
        mAddTransferUserRl.setVisibility(View.GONE);
        transferText.setText(transferStr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 20: the consignee code becomes storeNo, its store address becomes storeName, and
        // the label shows both, for example "C01(address)".
        if (20 == resultCode) { // 调入店铺
            consigneecodebean = (ConsigneeCodeBean) data.getExtras().get(
                    "consigneeCodeBean");
            String consigneeCode = consigneecodebean.getConsigneeCode();
            String storeAddress = consigneecodebean.getStoreAddress();
            storeNo = consigneeCode;
            storeName = storeAddress;
            codetxt.setText(String.format("%s(%s)", consigneeCode, storeAddress));
        } else if (21 == resultCode) { // 物流方式
            // Code 21: when the new method differs from the one on screen, company, number and
            // back-warehouse text are cleared, so values from another mode are not carried over.
            code = data.getExtras().getString("code");
            method = data.getExtras().getString("method");
            if (logisticsstyleTv.getText() != null
                    && !logisticsstyleTv.getText().toString().equals(method)) {
                compEdit.setText("");
                noEdit.setText("");
                backWarehouseText.setText("");
            }
            logisticsstyleTv.setText(method);
        } else if (22 == resultCode) {
            transferType = data.getExtras().getInt("transferType");
            transferStr = data.getExtras().getString("transferStr");
            // Code 22: type 64 returns the logistics label to the placeholder and clears the
            // shipper texts, which forces a new method choice before confirm, and it shows the
            // assistant row; any other type hides that row.
            if (transferType == 64) {
                //该调拨类型下物流方式重置为“请选择”
                method = this.getString(R.string.logisticsstyle);
                logisticsstyleTv.setText(R.string.logisticsstyle);
                compEdit.setText("");
                noEdit.setText("");
                backWarehouseText.setText("");
                mAddTransferUserRl.setVisibility(View.VISIBLE);
            } else {
                mAddTransferUserRl.setVisibility(View.GONE);
            }
            transferText.setText(transferStr);
        } else if (23 == resultCode) {
            // Code 23: the chosen shipper's name fills the company field, and its backWarehouse
            // value "0" selects the noexpressBack text; any other value selects isexpressBack.
            shipperInfo = (ShipperInfo) data.getExtras()
                    .getSerializable("shipperInfo");
            compEdit.setText(shipperInfo.getShipperName());
            backWarehouseText.setText(shipperInfo.getBackWarehouse().equals("0") ? getString(R.string.noexpressBack) : getString(R.string.isexpressBack));
            backWarehouseRe.setVisibility(View.VISIBLE);

        }

        // The visibility rules run after every result, including unknown codes, so the rows always
        // match the method label now shown.
        if (logisticsstyleTv == null || logisticsstyleTv.getText() == null) {
            compLinear.setVisibility(View.GONE);
            noLinear.setVisibility(View.GONE);
            backWarehouseRe.setVisibility(View.GONE);
        } else {
            String logisticsStr = logisticsstyleTv.getText().toString();
            if (isExpress(logisticsStr)
                    || logisticsStr
                    .equals(getResString(R.string.thirdPartyLogistics))) {
                // 物流方式为第三方配送或第三方物流公司时，显示物流公司、物流单号文本框，否则隐藏。
                compLinear.setVisibility(View.VISIBLE);
                noLinear.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);

                compEdit.setHint(getResString(R.string.transportComp));
                noEdit.setHint(getResString(R.string.transportNo));

            } else {
                // In every mode other than threeDistribution and third-party logistics, the
                // company, number and back-warehouse rows are hidden; their texts stay in the
                // fields but are not saved in those modes.
                compLinear.setVisibility(View.GONE);
                noLinear.setVisibility(View.GONE);
                backWarehouseRe.setVisibility(View.GONE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // The scanner helper is resumed before super and paused before super, following the
        // activity's own lifecycle.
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
        // Releasing the scanner before super.onDestroy keeps it from staying active after the
        // screen is gone.
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
        super.onDestroy();

    }

    /**
     * Converts the bill number to upper case as the user types. The watcher removes itself before
     * setText, because setText would otherwise call onTextChanged again without end, then adds
     * itself back. The cursor is moved to the end, since setText would place it at the start.
     */
    TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            deliveryBarcodeTv.removeTextChangedListener(this);
            deliveryBarcodeTv.setText(s.toString().toUpperCase());
            deliveryBarcodeTv.setSelection(s.toString().length());
            deliveryBarcodeTv.addTextChangedListener(this);
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * A scan fills the logistics number only in threeDistribution mode, trimmed of spaces, and
     * then calls notification on the helper; in other modes the scan is ignored.
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcodeStr) {
            if (isExpress(logisticsstyleTv.getText().toString())) {
                if (noEdit != null) {
                    noEdit.setText(barcodeStr.trim());
                    if (barcodeScanCommon != null) {
                        barcodeScanCommon.notification();
                    }
                }
            }
        }
    };

    /**
     * Returns true only when the label equals the threeDistribution string exactly; an empty or
     * null label gives false.
     */
    private boolean isExpress(String str) {
        return !TextUtils.isEmpty(str) && str.equals(getResString(R.string.threeDistribution));
    }

}
