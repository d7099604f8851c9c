/*
 * Collects the header of a new return bill, validates it and stores it locally before moving on to
 * the waiting list. click() opens picker screens with startActivityForResult. onActivityResult
 * fills shared fields (consigneeCode, storeAddress, gradeTypeStr, shipperInfo and the logistics
 * label), which the confirm branch later reads. The bill number is generated once in initView and
 * checked against the database on confirm, so the same bill cannot be saved twice. An optional
 * barcode scanner, driven by the resume, pause and destroy callbacks, writes scanned codes into
 * the logistics number field when the chosen mode is three-level distribution.
 */
package com.mibedor.bellepos.activity.returngoods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.ConsigneeCodeActivity;
import com.mibedor.bellepos.activity.transfer.ExpressActivity;
import com.mibedor.bellepos.bean.ConsigneeCodeBean;
import com.mibedor.bellepos.bean.MobilePosUser;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.transfer.ShipperInfo;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDao;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.DatePickUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 新增退货单
 *
 */
public class SetAddReturnGoodsActivity extends BaseActivity {
    
    private static final String TAG = SetAddReturnGoodsActivity.class.getSimpleName();

    private TextView date;

    /**
     * Stored as the bill's suggest flag. It is 1 when the user answers yes in the dialog and 0
     * otherwise, including when the dialog is never opened.
     */
    private int mIsNeedAddGoods = 0;

    private RelativeLayout rel9;
    private TextView compEdit;
    private EditText noEdit;
    private RelativeLayout compLinear;
    private LinearLayout noLinear;
    private TextView logisticsstyle;
    private String consigneeCode;
    private String storeAddress;
    private TextView code;

    /**
     * Set when the activity is created and refreshed on each confirm. The date row and the date
     * picker start from the day it represents.
     */
    private long currenttime = System.currentTimeMillis();

    /**
     * Label of the grade chosen on the ReturnStyleActivity screen. It stays null until a result
     * with code 25 arrives, and the confirm branch rejects the bill while it is empty.
     */
    private String gradeTypeStr;
    private TextView gradeTypeTv;

    private EditText remarkEt;
    private TextView backWarehouseText;
    /**
     * Set only from a result with code 23 and never cleared, so it keeps its value if the
     * logistics mode is changed later.
     */
    private ShipperInfo shipperInfo;

    private ImageView arrow;
    private BillDeliveryReturnDao returnDao;
    private String billNo;

    private TextView mTvAddGoodsResult;

    private BarcodeScanCommon barcodeScanCommon;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setaddreturngoods);
        initTitleView();
        initView();
        returnDao = new BillDeliveryReturnDao(getApplicationContext());

        try {// 如果出现异常，就说明没有扫描设备
            // Only an Error is caught here. On failure the field stays null, which is why every
            // lifecycle override and the scan listener check it before use.
            barcodeScanCommon = new BarcodeScanCommon(this, true, resultListener);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    @Override
    protected void initTitleView() {
        TitleBarView title = (TitleBarView) findViewById(R.id.score_head).findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(titleBtnLeftlistener);
        title.setTitleText(getString(R.string.AddReturnGoods));
    }

    @Override
    protected void initView() {
        RelativeLayout rel0 = (RelativeLayout) findViewById(R.id.rel0);
        RelativeLayout rel4 = (RelativeLayout) findViewById(R.id.rel4);
        RelativeLayout rel1 = (RelativeLayout) findViewById(R.id.rel1);
        date = (TextView) findViewById(R.id.dateTv);
        rel9 = (RelativeLayout) findViewById(R.id.rel9);
        date.setText(DateUtil.date("yyyy-MM-dd", currenttime));
        RelativeLayout rel2 = (RelativeLayout) findViewById(R.id.rel2);
        code = (TextView) findViewById(R.id.codeTv);
        logisticsstyle = (TextView) findViewById(R.id.logisticsStyleTv);
        Button surebtn = (Button) findViewById(R.id.sureBtn);
        Button cannelbtn = (Button) findViewById(R.id.cannelbtn);
        TextView deliveryBarcodeTxt = (TextView) findViewById(R.id.deliveryBarcodeTv);

        // 生成退货单据号
        billNo = BillNoUtil.generateReturnBillNo(this);
        deliveryBarcodeTxt.setText(billNo);

        // 监听
        surebtn.setOnClickListener(this);
        // Every row and button registered here is routed to click(), which dispatches on the view
        // id.
        cannelbtn.setOnClickListener(this);
        rel1.setOnClickListener(this);
        rel2.setOnClickListener(this);
        rel4.setOnClickListener(this);
        rel0.setOnClickListener(this);

        compEdit = (TextView) findViewById(R.id.exCompany);
        noEdit = (EditText) findViewById(R.id.exNo);
        compLinear = (RelativeLayout) findViewById(R.id.rel6);
        noLinear = (LinearLayout) findViewById(R.id.rel7);
        arrow = (ImageView) findViewById(R.id.arrow);
        arrow.setOnClickListener(this);

        gradeTypeTv = (TextView) findViewById(R.id.gradetype_tv);

        remarkEt = (EditText) findViewById(R.id.remark);
        backWarehouseText = (TextView) findViewById(R.id.backWarehouseText);

        mTvAddGoodsResult = (TextView)findViewById(R.id.add_yes_no);
        // The add_rl row opens the yes/no dialog that sets mIsNeedAddGoods.
        findViewById(R.id.add_rl).setOnClickListener(this);
    }

    /**
     * Offers yes and no as list items, with index 0 meaning yes. The dialog cannot be cancelled,
     * so the user must pick one. The pick updates both the flag and the visible label.
     */
    private void showDialogIsNeedAddGoods() {
        List<String> brands = new ArrayList<String>();
        brands.add(getString(R.string.yes));
        brands.add(getString(R.string.no));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_goods_yes_no));
        builder.setCancelable(false);
        builder.setItems(brands.toArray(new String[]{}), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    mIsNeedAddGoods = 1;
                    mTvAddGoodsResult.setText(R.string.yes);
                } else {
                    mIsNeedAddGoods = 0;
                    mTvAddGoodsResult.setText(R.string.no);
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.add_rl:// 是否增加商品
                showDialogIsNeedAddGoods();
                break;
            case R.id.sureBtn:
                // 避免单据号重复提交
                List<BillReturnListBean> transferBeans = returnDao.queryByBillNo(billNo);
                // Any stored row with this bill number means the bill was already saved, so
                // confirming stops here. billNo is generated only once, in initView.
                if (transferBeans != null && transferBeans.size() > 0) {
                    showToast(getResString(R.string.billNoError));
                    break;
                }

                // The chosen date is compared against today as recomputed at this moment, not
                // against the time the screen was created.
                currenttime = System.currentTimeMillis();
                String dateStr = this.getTextStr(date);
                String current = DateUtil.date("yyyy-MM-dd",currenttime);
                // The checks run in order and only the first failing one shows a toast: the two
                // date checks first, then a missing store, a missing logistics mode and a missing
                // grade.
                if (DatePickUtil.checkDate2(dateStr, current)) {
                    ToastUtil.toasts(this, getString(R.string.transfer_date_min));
                } else if (DatePickUtil.checkDateTime(dateStr, current)) {
                    ToastUtil.toasts(this, getString(R.string.transfer_date_15days));
                } else if (TextUtils.isEmpty(consigneeCode) || TextUtils.isEmpty(storeAddress)) {
                    ToastUtil.toasts(this, getResString(R.string.storeNull));
                } else {
                    String s = this.getTextStr(logisticsstyle);
                    // A label that still holds the placeholder logisticsstyle string counts as no
                    // mode chosen.
                    if (TextUtils.isEmpty(s) || s.equals(getResString(R.string.logisticsstyle))) {
                        ToastUtil.toasts(this, getResString(R.string.transferTypeRemind));
                    } else {
                        if (TextUtils.isEmpty(gradeTypeStr)) {
                            ToastUtil.toasts(this, getResString(R.string.gradeNull));
                        } else {
                            // 自定义商品等级
                            int gradeType = 0;
                            // Maps the grade label back to a number: kc gives 1, sz gives 3, and
                            // any other label, yc included, stays 0.
                            if (gradeTypeStr.equals(getResString(R.string.kc))) {
                                gradeType = 1;
                            } else if (gradeTypeStr.equals(getResString(R.string.sz))) {
                               gradeType = 3;
                            }

                            // 自定义物流类型
                            int logisticsMode = 0;
                            // Maps the mode label to a number: express 1, warehouseTransport 2,
                            // shopTakeTheir 3, specialLine 4, thirdPartyLogistics 5, expressBack
                            // 6, threeDistribution 8. Any other label leaves 0.
                            if (s.equals(getResString(R.string.express))) {
                                logisticsMode = 1;
                            } else if (s.equals(getResString(R.string.warehouseTransport))) {
                                logisticsMode = 2;
                            } else if (s.equals(getResString(R.string.shopTakeTheir))) {
                                logisticsMode = 3;
                            } else if (s.equals(getResString(R.string.specialLine))) {
                                logisticsMode = 4;
                            } else if (s.equals(getResString(R.string.thirdPartyLogistics))) {
                                logisticsMode = 5;
                            } else if (s.equals(getResString(R.string.expressBack))) {
                                logisticsMode = 6;
                            } else if (s.equals(getResString(R.string.threeDistribution))) {//三级配送
                                logisticsMode = 8;
                            }

                            String transCompany = compEdit.getText().toString().trim();
                            String transNo = noEdit.getEditableText().toString().trim();//物流单号
                            // 三级配送
                            if (isExpress(s)) {
                                // For three-level distribution, filling both fields passes
                                // straight through, and a missing company always blocks. A missing
                                // number blocks only when shipperInfo is set with backWarehouse
                                // "0" and accountType "0" or "2". With no shipper chosen, an empty
                                // number is accepted.
                                if(!TextUtils.isEmpty(transCompany) && !TextUtils.isEmpty(transNo)){
                                }else if(TextUtils.isEmpty(transCompany)){
                                    showToast(getResString(R.string.transportNull));
                                    break;
                                }else if(TextUtils.isEmpty(transNo)
                                        && shipperInfo != null
                                        && shipperInfo.getBackWarehouse().equals("0")
                                        && (shipperInfo.getAccountType().equals("0")||shipperInfo.getAccountType().equals("2"))){
                                    showToast(getResString(R.string.transportNoNull));
                                    break;
                                }
                            }

                            // Third-party logistics needs both company and number, with no
                            // conditions on the shipper.
                            if (s.equals(getResString(R.string.thirdPartyLogistics))) {
                                if (TextUtils.isEmpty(transCompany) || TextUtils.isEmpty(transNo)) {
                                    showToast(getResString(R.string.expressNull));
                                    break;
                                }
                            }

                            // 校验物流单号长度
                            if ((isExpress(s) || s.equals(getResString(R.string.thirdPartyLogistics)))
                                    && transNo.length() > 36) {// 物流单号过长
                                // Reached when the mode takes a transport number and that number
                                // is longer than 36 characters. An empty number passes this check.
                                showToast(getResString(R.string.transferNoError));
                                break;
                            }

                            try {
                                // Shop and store names come from the first stored user row. The
                                // matching codes and the creating user come from preferences.
                                MobilePosUser posUser = (MobilePosUser) DbManager.getInstance(getApplicationContext()).getDao(MobilePosUser.class).queryBuilder().queryForFirst();// 门店信息和用户信息

                                BillReturnListBean billDeliveryReturn = new BillReturnListBean();
                                billDeliveryReturn.setBillNo(billNo);
                                // The record id comes from its own generator and is separate from
                                // the displayed bill number.
                                billDeliveryReturn.setId(BillNoUtil.generateReturnId(getApplicationContext()));
                                billDeliveryReturn.setBillType(1324);
                                billDeliveryReturn.setGradeType(gradeType);
                                billDeliveryReturn.setGradeTypeStr(gradeTypeStr);
                                billDeliveryReturn.setCreateTime(System.currentTimeMillis());
                                // 用户信息
                                billDeliveryReturn.setCreateUser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
                                // 门店信息
                                billDeliveryReturn.setShopNoFrom(PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", ""));
                                billDeliveryReturn.setShopNameFrom(posUser.getShopName());
                                billDeliveryReturn.setStoreNoFrom(PreferenceUtils.getPrefString(getApplicationContext(), "storeNo", ""));
                                billDeliveryReturn.setStoreNameFrom(posUser.getStoreShortName());
                                billDeliveryReturn.setStoreNo(consigneeCode);
                                billDeliveryReturn.setStoreName(storeAddress);
                                billDeliveryReturn.setSendOutTotalQty(0);
                                billDeliveryReturn.setStatus(0);
                                billDeliveryReturn.setStatusStr(getString(R.string.bill));
                                billDeliveryReturn.setUpLoad(false);
                                billDeliveryReturn.setLogisticsMode(logisticsMode);
                                billDeliveryReturn.setLogisticsModeStr(s);
                                // Shipper fields are copied only for three-level distribution and
                                // only if a shipper was picked. Transport company and number are
                                // saved for that mode and for third-party logistics. For every
                                // other mode they stay unset, even if the fields still hold text.
                                if(isExpress(s)){
                                    if (shipperInfo != null){
                                        billDeliveryReturn.setShipperNo(shipperInfo.getShipperNo());//收寄方编号
                                        billDeliveryReturn.setShipperTypeNo(shipperInfo.getShipperTypeNo());//收寄方类型编号
                                        billDeliveryReturn.setShipperTypeName(shipperInfo.getShipperTypeName());//收寄方类型名称
                                        billDeliveryReturn.setAccountType(shipperInfo.getAccountType());//	账户类型
                                        billDeliveryReturn.setBackWarehouse(shipperInfo.getBackWarehouse());//	是否需要返仓
                                    }
                                    billDeliveryReturn.setTransportCompany(transCompany);
                                    billDeliveryReturn.setTransportNo(transNo);
                                }else if(s.equals(getResString(R.string.thirdPartyLogistics))){
                                    billDeliveryReturn.setTransportCompany(transCompany);
                                    billDeliveryReturn.setTransportNo(transNo);
                                }
                                
                                // An empty remark leaves the bean's remark unset rather than
                                // storing an empty string.
                                String remark = remarkEt.getEditableText().toString();
                                if (!TextUtils.isEmpty(remark)) {
                                    billDeliveryReturn.setRemark(remark);
                                }
                                billDeliveryReturn.setSuggestFlag(mIsNeedAddGoods);

                                // After this write, the same bill number triggers the duplicate
                                // check at the top of this branch.
                                returnDao.createOrUpdate(billDeliveryReturn);

                                // The new bean is handed to the waiting list, and this screen
                                // finishes so that pressing back does not return to the filled
                                // form.
                                Intent intent = new Intent(getApplicationContext(), ReturnGoodsWaitActivity.class);
                                intent.putExtra("IS_FROM_CREATE", true);
                                intent.putExtra("billDeliveryReturn", billDeliveryReturn);// 传入单据数据，以便等待列表显示
                                startActivity(intent); 
                                finish();
                            } catch (SQLException e) {
                                e.printStackTrace();
                                showToast(String.valueOf(e.getMessage()));
                            }
                        }
                    }
                }
                break;
            case R.id.cannelbtn:
                finish();
                break;
            case R.id.rel1:
                // The picker writes the chosen date into the date view, starting from the day held
                // in currenttime.
                DatePickUtil.TransshowDateDialog(this, date, DateUtil.date("yyyy-MM-dd", currenttime)).show();
                break;
            case R.id.rel2:
                // Request codes 100 to 103 are passed, but onActivityResult ignores them and
                // dispatches on result codes instead.
                Intent intent1 = new Intent(this, ConsigneeCodeActivity.class);
                intent1.putExtra("billType", 1319);
                intent1.putExtra("isReturnGoods", true);// 退
                startActivityForResult(intent1, 100);
                break;
            case R.id.rel4:
                Intent intent = new Intent(this, GoodsDiliverMethodActivity.class);
                startActivityForResult(intent, 101);
                break;
            case R.id.arrow:
                Intent sendr2shop = new Intent(this, ExpressActivity.class);
                sendr2shop.putExtra("shop_store", false);
                startActivityForResult(sendr2shop, 102);
                break;
            case R.id.rel0:
                Intent returnstyleintent = new Intent(this, ReturnStyleActivity.class);
                startActivityForResult(returnstyleintent, 103);
                break;
        }
    }

    /**
     * Returns without extras are ignored entirely, and super is skipped in that case. Otherwise
     * the result code selects the field: 20 store, 21 logistics mode, 23 shipper, 25 grade.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null || data.getExtras() == null) {
            return;
        }
        if (20 == resultCode) {
            ConsigneeCodeBean consigneecodebean = (ConsigneeCodeBean) data.getExtras().get("consigneeCodeBean");
            // Confirm requires both consigneeCode and storeAddress to be non-empty.
            consigneeCode = consigneecodebean.getConsigneeCode();
            storeAddress = consigneecodebean.getStoreAddress();

            // Shown as the code followed by the address in parentheses: code A1 with address X
            // gives "A1(X)".
            code.setText(String.format("%s(%s)", consigneeCode, storeAddress));
        } else if (21 == resultCode) {
            String method = data.getExtras().getString("method");
            
            // 如果选择改变了
            if (logisticsstyle.getText() != null && !logisticsstyle.getText().toString().equals(method)) {
                compEdit.setText("");
                noEdit.setText("");
            }

            logisticsstyle.setText(method);

            // Only three-level distribution and third-party logistics show the company and number
            // rows plus the shipper arrow. Other modes hide those rows and the return-to-warehouse
            // row rel9.
            if (isExpress(method) || method.equals(getResString(R.string.thirdPartyLogistics))) {
                compLinear.setVisibility(View.VISIBLE);
                noLinear.setVisibility(View.VISIBLE);
                arrow.setVisibility(View.VISIBLE);
                compEdit.setHint(getResString(R.string.transportComp));
                noEdit.setHint(getResString(R.string.transportNo));
            } else {
                compLinear.setVisibility(View.GONE);
                noLinear.setVisibility(View.GONE);
                rel9.setVisibility(View.GONE);
            }
        } else if (resultCode == 23){
            ShipperInfo  shipperInfo = (ShipperInfo) data.getExtras().getSerializable("shipperInfo");
            // A null shipper leaves the previous selection and its fields untouched.
            if(shipperInfo != null){
                this.shipperInfo = shipperInfo;
                compEdit.setText(shipperInfo.getShipperName());
                // backWarehouse "0" selects the noexpressBack text and any other value selects
                // isexpressBack; rel9 is then made visible to show it.
                backWarehouseText.setText(shipperInfo.getBackWarehouse().equals("0")?getString(R.string.noexpressBack):getString(R.string.isexpressBack));  //返仓描述
                rel9.setVisibility(View.VISIBLE);
            }
        } else if (resultCode == 25) {

            // Uses the same "method" extra key as the mode result; only result code 25 tells the
            // two apart.
            gradeTypeStr = data.getExtras().getString("method");

            gradeTypeTv.setText(gradeTypeStr);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The title bar back button closes the form without saving anything.
     */
    private View.OnClickListener titleBtnLeftlistener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    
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
        super.onDestroy();
    }
    
    private OnScanResultListener resultListener = new OnScanResultListener() {
        
        @Override
        public void onResult(String barcodeStr) {
            // 三级配送时，把扫描结果填入物流单号
            String logisticsstyleTxt = getTextStr(logisticsstyle);
            // Scans are ignored unless the mode is three-level distribution, and a scan replaces
            // whatever number was typed.
            if (!TextUtils.isEmpty(logisticsstyleTxt) && isExpress(logisticsstyleTxt)) {
                if (noEdit != null){
                    noEdit.setText(barcodeStr);

                    // 提示
                    if (barcodeScanCommon != null) {
                        barcodeScanCommon.notification();
                    }
                }
            }
        }
    };
    
    // 是否为三级配送
    private boolean isExpress(String logisticsstyleTxt){
        // True only for the threeDistribution label; empty or null text gives false.
        return !TextUtils.isEmpty(logisticsstyleTxt)&&(logisticsstyleTxt.equals(getResString(R.string.threeDistribution)));
    }
}
