/*
 * Shows one pending delivery bill for stock-in checking, lets the user compare sent-out and
 * checked quantities, and commits the result. A background task loads the bill's detail lines into
 * billDeliveryDtls, the list that the totals, the three list views (all lines, differences merged
 * per item and size, one row per box) and both save paths read. Temporary save rewrites the lines
 * and RFID records in one transaction and leaves the status alone. Confirm runs the same
 * transaction, asks for a stock-in date near the send-out date, sets status 9 and uploads when
 * online. The scan screen gets and returns the lines through FlashIntentUtils, and onDestroy
 * removes unsaved RFID data.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.takedelivery.TakeDeliveryWaitAdapter;
import com.mibedor.bellepos.adapter.takedelivery.TakeDeliveryWaitBoxAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryBoxBean;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryData;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * directions: 待出库单详情
 */
public class TakeDeliveryWaitBoxActivity extends BaseActivity {
    /**
     * Shows either a TakeDeliveryWaitAdapter of detail lines or, in box view, a
     * TakeDeliveryWaitBoxAdapter, depending on which toggle ran last.
     */
    private ListView lv;
    private View scoreHeadView;
    private TitleBarView title;
    /**
     * Adapter built in initDate. refreshlistview binds its own local adapter instead, but
     * temporary save and confirm still take their lines from this instance through getAllList.
     */
    private TakeDeliveryWaitAdapter adapter;
    private TextView billNotexTv, dateTv, addressTv, goodsstateTv, goodssumTv, remark, sureMsg;
    private Button checkagainBtn, surebtn, wait_takeDelivery;
    private BillDeliveryWaitList billDeliveryWaitList;
    private BillDeliveryWaitListDao billDeliveryWaitListDao;
    private BillDeliveryDtlDao billDeliveryDetailDao;
    /**
     * Bill detail lines. The background query replaces this list, adapter.getAllList() replaces it
     * before each save, and the list returned from the scan screen replaces it in
     * onActivityResult.
     */
    private List<BillDeliveryDtl> billDeliveryDtls = new ArrayList<>();
    /**
     * Parsed from the examined-number label when the date dialog opens, then stored on the bill by
     * billDeliveryWaitListDaoUpdate.
     */
    private int checkTotalQty = 0;
    private TextView deliverNum, examineNum, differenceNum;
    /**
     * Sent-out total from changeGoodsSumTextView, used as the first number in the red difference
     * hint.
     */
    private int sum = 0;
    private EditText stockInrk;
    private String remarkStr = "";
    private String stockInremarkStr = "";
    private RelativeLayout deliverLay;
    /**
     * Bill status from the intent. It is passed to every TakeDeliveryWaitAdapter this screen
     * creates.
     */
    private Integer status;
    private int examineSum;
    /**
     * Signed total of sendOut minus check over all lines, so plus and minus lines cancel. A line
     * at +2 and another at -2 give 0 and no red hint.
     */
    private int differenceSum;
    private AlertDialog dialog;
    private CommonProDialog commonProDialog;
    /**
     * True means the next right-button press shows the difference view. False means it restores
     * the full list.
     */
    private Boolean showDiff = true;
    /**
     * True means the next press of the extra title button builds the box view. False means it
     * returns to the detail list.
     */
    private boolean showBox = true;
    private TakeDeliveryWaitBoxAdapter boxAdapter;
    /**
     * Guard against double confirm. It is cleared when the sure button is accepted and set back on
     * error, on dialog OK or cancel, at upload start and when the zero-box warning appears.
     */
    private boolean surebtnClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takedelivery_wait);
        // The DAOs come first because initDate's background load and both save paths use them.
        initDao();
        initTitleView();
        initView();
        // Runs after initView because it writes the remark, the stock-in remark and the adapter
        // into views found there.
        initDate();
    }

    private void initDao() {
        billDeliveryDetailDao = BillDeliveryDtlDao.getInstance(getApplicationContext());
        billDeliveryWaitListDao = BillDeliveryWaitListDao.getInstance(getApplicationContext());
    }

    @Override
    protected void initTitleView() {
        scoreHeadView = findViewById(R.id.score_head);
        title = (TitleBarView) scoreHeadView.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(onBtnLeftClickListener);
        title.setTitleText(getString(R.string.takeDelivery_detail));
        title.setBtnRight(R.drawable.show_differ_img);
        title.setBtnRightOnclickListener(onBtnRightClickListener);
        title.setRightMoreVis(View.VISIBLE);
        title.setBtnRightMore(R.drawable.icon_show_box);
        title.setBtnRightMoreClickListener(onBtnRightMoreClickListener);
    }

    /**
     * Falls back to an empty bill number when the bill or its number is missing, and asks the RFID
     * manager whether that bill has imported RFID data not yet saved.
     */
    private boolean hasUnSaveRfid() {
        String orderNo = "";
        if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
            orderNo = billDeliveryWaitList.getBillNo();
        }
        return TakeDeliveryRfidDbManager.getInstance(this).hasImportUnsaveRfid(orderNo);
    }

    private OnClickListener onBtnLeftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            clickBack();
        }
    };

    /**
     * Difference view. Lines whose own sendOut minus check is nonzero are grouped by item code and
     * size, and a new summary line is built for each group whose net difference is nonzero; equal
     * lines with the same key are then added in. Example: one item and size in box 1 with send 3,
     * check 1 and in box 2 with send 1, check 2 nets 2-1=1, giving send 4, check 3. A box 3 line
     * with send 2, check 2 raises it to send 6, check 5.
     */
    private OnClickListener onBtnRightClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // When there are no lines the list is not rebuilt, but the icon and showDiff still
            // switch.
            if (showDiff) {
                title.setBtnRight(R.drawable.show_all_img);
                if (!ListUtils.isEmpty(billDeliveryDtls)) {
                    // Dtls collects lines with their own difference; sameDtls collects lines whose
                    // sent and checked counts match.
                    List<BillDeliveryDtl> Dtls = new ArrayList<>();
                    List<BillDeliveryDtl> sameDtls = new ArrayList<>();
                    for (BillDeliveryDtl transferDetailDtl : billDeliveryDtls) {
                        int checkQty = transferDetailDtl.getCheckQty();
                        int sendOutQty = transferDetailDtl.getSendOutQty();
                        int diff = sendOutQty - checkQty;
                        if (diff != 0) {
                            Dtls.add(transferDetailDtl);
                        } else {
                            sameDtls.add(transferDetailDtl);
                        }
                    }
                    List<BillDeliveryDtl> checkedDtls = new ArrayList<>();
                    List<BillDeliveryDtl> totalDiffDtls = new ArrayList<>();
                    if (!ListUtils.isEmpty(Dtls)) {
                        for (int i = 0; i < Dtls.size(); i++) {
                            BillDeliveryDtl diffDtl = Dtls.get(i);
                            boolean isChecked = false;
                            // Skips a key already summarised, so each item and size pair yields at
                            // most one summary. equals requires non-null item codes and sizes.
                            for (BillDeliveryDtl tmpDtl : checkedDtls) {
                                if (diffDtl.getItemCode().equals(tmpDtl.getItemCode())
                                        && (diffDtl.getSizeNo().equals(tmpDtl.getSizeNo()))) {
                                    isChecked = true;
                                    break;
                                }
                            }
                            if (isChecked != true) {
                                checkedDtls.add(diffDtl);
                                // Starts from this line's difference and adds every later line
                                // with the same key. Lines that cancel leave totalDif at 0.
                                int totalDif = (diffDtl.getSendOutQty()) - diffDtl.getCheckQty();
                                for (int j = i + 1; j < Dtls.size(); j++) {
                                    BillDeliveryDtl tmpDtl = Dtls.get(j);
                                    if (diffDtl.getItemCode().equals(tmpDtl.getItemCode())
                                            && (diffDtl.getSizeNo().equals(tmpDtl.getSizeNo()))) {
                                        int diff = (tmpDtl.getSendOutQty()) - (tmpDtl.getCheckQty());
                                        totalDif += diff;
                                    }
                                }
                                List<BillDeliveryDtl> diffDtls = new ArrayList<>();
                                // A group whose differences cancel out, such as +2 and -2,
                                // produces no summary row.
                                if (totalDif != 0) {
                                    diffDtls.add(diffDtl);
                                    for (int k = i + 1; k < Dtls.size(); k++) {
                                        BillDeliveryDtl tmpDtl = Dtls.get(k);
                                        if (diffDtl.getItemCode().equals(tmpDtl.getItemCode())
                                                && (diffDtl.getSizeNo().equals(tmpDtl.getSizeNo()))) {
                                            diffDtls.add(tmpDtl);
                                        }
                                    }
                                    int totalSendQty = 0;
                                    int totalCheckQty = 0;
                                    for (BillDeliveryDtl tmpDtl : diffDtls) {
                                        totalSendQty += tmpDtl.getSendOutQty();
                                        totalCheckQty += tmpDtl.getCheckQty();
                                    }
                                    int totalDelta = totalCheckQty - totalSendQty;
                                    // The summary is a fresh object, so merging never changes the
                                    // stored lines. It copies the name fields from the group's
                                    // first line and has no box number.
                                    BillDeliveryDtl tmpTotDtl = new BillDeliveryDtl();
                                    tmpTotDtl.setItemCode(diffDtls.get(0).getItemCode());
                                    tmpTotDtl.setColorName(diffDtls.get(0).getColorName());
                                    tmpTotDtl.setItemName(diffDtls.get(0).getItemName());
                                    tmpTotDtl.setSizeNo(diffDtls.get(0).getSizeNo());
                                    tmpTotDtl.setSendOutQty(totalSendQty);
                                    tmpTotDtl.setCheckQty(totalCheckQty);
                                    totalDiffDtls.add(tmpTotDtl);
                                }
                            }
                        }

                        // 已盘点的sku数量可能也不完全准确,需综合考虑相同sku和不同sku各盘点的数量
                        if (!ListUtils.isEmpty(totalDiffDtls)) {
                            // Only groups with a nonzero net difference have summaries. Adding an
                            // equal line raises sent and checked totals by the same amount, so the
                            // displayed difference stays the same and only the totals grow.
                            for (BillDeliveryDtl sameDtl : sameDtls) {
                                for (BillDeliveryDtl diffDtl : totalDiffDtls) {
                                    if (sameDtl.getItemCode().equals(diffDtl.getItemCode())
                                            && (sameDtl.getSizeNo().equals(diffDtl.getSizeNo()))) {
                                        diffDtl.setSendOutQty(diffDtl.getSendOutQty() + sameDtl.getSendOutQty());
                                        diffDtl.setCheckQty(diffDtl.getCheckQty() + sameDtl.getCheckQty());
                                    }
                                }
                            }
                        }

                    }
                    // refreshlistview sorts the summaries by item code. isShow false tells the
                    // adapter to hide the box column.
                    refreshlistview(totalDiffDtls, false);// 抽取差异设置为不显示箱列表
                    // The no-difference placeholder appears when every group cancelled out or had
                    // no difference.
                    if (ListUtils.isEmpty(totalDiffDtls)) {
                        findViewById(R.id.no_differ).setVisibility(View.VISIBLE);
                    }
                }
                showDiff = false;
            } else {
                // Back to every line, with the box column shown. refreshlistview also re-sorts
                // billDeliveryDtls in place.
                findViewById(R.id.no_differ).setVisibility(View.GONE);
                title.setBtnRight(R.drawable.show_differ_img);
                showDiff = true;
                refreshlistview(billDeliveryDtls, true);// 全部显示设置为需显示箱列表
            }
        }
    };

    /**
     * Box view. One bean is built for each box number the DAO returns for the bill, holding that
     * box's lines and sent, checked and difference totals. Example: box lines with send 5, check 3
     * and send 2, check 2 give a box with send 7, check 5, diff 2.
     */
    private OnClickListener onBtnRightMoreClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (showBox) {
                findViewById(R.id.no_differ).setVisibility(View.GONE);
                title.setBtnRightMore(R.drawable.show_all_img);
                List<String> boxList = new ArrayList<>();
                // The box numbers come from the database, while the quantities are summed from the
                // lines in memory, including unsaved edits.
                boxList = BillDeliveryDtlDao.getInstance(getBaseContext()).getBillDeliveryBox(billDeliveryWaitList.getBillNo());
                List<TakeDeliveryBoxBean> deliveryBoxBeans = new ArrayList<>();
                // With no lines loaded the list keeps its current adapter, but showBox still
                // becomes false.
                if (!ListUtils.isEmpty(billDeliveryDtls)) {
                    for (String boxNo : boxList) {
                        int sendOutQty = 0;
                        int checkQty = 0;
                        TakeDeliveryBoxBean boxBean = new TakeDeliveryBoxBean();
                        for (BillDeliveryDtl deliveryDtl : billDeliveryDtls) {
                            // An empty box number collects the lines that have no box number.
                            // Otherwise lines are matched by equal box number.
                            if (TextUtils.isEmpty(boxNo)) {
                                if (TextUtils.isEmpty(deliveryDtl.getBoxNo())) {
                                    sendOutQty += deliveryDtl.getSendOutQty();
                                    checkQty += deliveryDtl.getCheckQty();
                                    boxBean.addBillDeliveryDtls(deliveryDtl);
                                }
                            } else {
                                if (boxNo.equals(deliveryDtl.getBoxNo())) {
                                    sendOutQty += deliveryDtl.getSendOutQty();
                                    checkQty += deliveryDtl.getCheckQty();
                                    boxBean.addBillDeliveryDtls(deliveryDtl);
                                }
                            }
                        }
                        boxBean.SetBox(boxNo);
                        boxBean.SetSendOutQty(sendOutQty);
                        boxBean.SetCheckTotalQty(checkQty);
                        int diff = 0;
                        diff = sendOutQty - checkQty;
                        boxBean.setDiffSum(diff);
                        deliveryBoxBeans.add(boxBean);
                    }
                    // Replacing the adapter removes the detail view's add and subtract handling
                    // until refreshlistview binds a detail adapter again. That call also removes
                    // the two item listeners set here.
                    boxAdapter = new TakeDeliveryWaitBoxAdapter(getBaseContext(), deliveryBoxBeans);
                    lv.setAdapter(boxAdapter);
                    boxAdapter.notifyDataSetChanged();
                    lv.invalidate();
                    lv.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Opens TakeDeliveryBoxActivity with the box number and that box's
                            // lines, passed as a Serializable extra.
                            TakeDeliveryBoxBean deliveryBoxBean = boxAdapter.getItem(position);
                            if (deliveryBoxBean == null) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("boxNo", deliveryBoxBean.getBox());
                            intent.putExtra("BillDeliveryDtls", (Serializable) deliveryBoxBean.getBillDeliveryDtls());
                            intent.setClass(getBaseContext(), TakeDeliveryBoxActivity.class);
                            startActivity(intent);
                        }
                    });
                    // Long press offers to clear the box's checked counts. Returning true consumes
                    // the press so no click follows.
                    lv.setOnItemLongClickListener(new OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            TakeDeliveryBoxBean deliveryBoxBean = boxAdapter.getItem(position);
                            if (deliveryBoxBean == null) {
                                return false;
                            }
                            clearByBoxNo(deliveryBoxBean);
                            return true;
                        }
                    });
                }
                showBox = false;
            } else {
                // Returns to the full detail list with boxes shown. showDiff keeps whatever value
                // it had.
                findViewById(R.id.no_differ).setVisibility(View.GONE);
                title.setBtnRightMore(R.drawable.icon_show_box);
                refreshlistview(billDeliveryDtls, true); // 显示箱列表
                showBox = true;
            }
        }
    };

    @Override
    protected void initView() {
        // One progress dialog is shared by the initial load, which shows it in onstart and
        // dismisses it in finish.
        commonProDialog = new CommonProDialog(this);
        surebtn = (Button) findViewById(R.id.sureBtn);
        surebtn.setText(getString(R.string.confirm_billDelivery)); //确定出库单
        wait_takeDelivery = (Button) findViewById(R.id.wait_TransferBtn);
        wait_takeDelivery.setText(getString(R.string.temporary_save));
        wait_takeDelivery.setVisibility(View.VISIBLE);
        // These buttons and the remark label use the activity as listener. Their ids are handled
        // in click.
        wait_takeDelivery.setOnClickListener(this);
        checkagainBtn = (Button) findViewById(R.id.checkAgainBtn);
        billNotexTv = (TextView) findViewById(R.id.billNoTv);
        dateTv = (TextView) findViewById(R.id.dateTv);
        addressTv = (TextView) findViewById(R.id.addressTv);
        goodsstateTv = (TextView) findViewById(R.id.goodsstateTv);
        goodssumTv = (TextView) findViewById(R.id.goodsSumTv);
        lv = (ListView) findViewById(R.id.lv);
        checkagainBtn.setOnClickListener(this);
        surebtn.setOnClickListener(this);
        remark = (TextView) findViewById(R.id.remark);
        // The send-out remark label acts as a button that opens the full remark in a dialog.
        remark.setOnClickListener(this);
        deliverNum = (TextView) findViewById(R.id.deliver_num);
        examineNum = (TextView) findViewById(R.id.examine_num);
        differenceNum = (TextView) findViewById(R.id.difference_num);
        deliverLay = (RelativeLayout) findViewById(R.id.deliver_lay);
        deliverLay.setVisibility(View.VISIBLE);
        View ig = findViewById(R.id.imageView1);
        ig.setBackgroundResource(R.drawable.no_differ_bg);
        View take_remark = findViewById(R.id.take_remark_lay);
        take_remark.setVisibility(View.VISIBLE);
        // This field holds the stock-in remark, prefilled in initDate and saved on the bill when
        // the date dialog is confirmed.
        stockInrk = (EditText) findViewById(R.id.take_remark);
        // The back-confirmation dialog is built once here and reused by clickBack.
        initConfirmBackDialog();

    }

    /**
     * Preference value read in initDate, default 0. It takes part in the rule that disables
     * counting.
     */
    private int IS_OPEN_DIFF_TAKEDELIVERY = 0;

    private void initDate() {
        // 获取差异出库单是否开启配置
        IS_OPEN_DIFF_TAKEDELIVERY = PreferenceUtils.getPrefInt(this, "is_open_diff_takedelivery", 0);

        // The bill comes from the "billdeliverywaitlist" extra, so the screen must be started with
        // it.
        billDeliveryWaitList = (BillDeliveryWaitList) this.getIntent().getExtras().get("billdeliverywaitlist");
        remarkStr = billDeliveryWaitList.getSendOutRemark();
        stockInremarkStr = billDeliveryWaitList.getStockInRemark();
        // The remark label stays in its layout state unless the bill has a send-out remark.
        if (!TextUtils.isEmpty(remarkStr)) {
            remark.setVisibility(View.VISIBLE);
            remark.setText(String.format("%s", remarkStr));
        }
        if (!TextUtils.isEmpty(stockInremarkStr)) {
            stockInrk.setText(String.format("%s", stockInremarkStr));
        }
        status = billDeliveryWaitList.getStatus();
        // Created with the still-empty list. The real lines are handed over when the background
        // query reports state 100.
        adapter = new TakeDeliveryWaitAdapter(this, billDeliveryDtls, status);
        // Any quantity change in the adapter recomputes the three totals.
        adapter.setAddSubItemClickLister(new CallBackInterface() {
            @Override
            public void onChange() {
                changeGoodsSumTextView();
            }
        });
        // 若开启了差异单,点击盘点不跳转到二次盘点页面
        if ((billDeliveryWaitList != null && ((billDeliveryWaitList.getBillType() == 1328)
                || (billDeliveryWaitList.getBillType() == 1320))
                && IS_OPEN_DIFF_TAKEDELIVERY == 0) || billDeliveryWaitList.getCreateType() == 1) {
            // 手工单不能盘点
            checkagainBtn.setBackgroundResource(R.drawable.inv_gray_bg);
            // Counting is disabled and the adapter is put into cross-zone mode for bill type 1328
            // or 1320 while the preference is 0, and for createType 1. refreshlistview also
            // applies this to buyout items; this setup does not.
            checkagainBtn.setClickable(false);
            adapter.setCrossZone(true);
        }

        lv.setAdapter(adapter);
        // The "buttonvisible" extra is unboxed directly, so it must be present. False hides both
        // confirm and count buttons, leaving temporary save.
        Boolean buttonVisible = (Boolean) this.getIntent().getExtras().get("buttonvisible");
        if (!buttonVisible) {
            surebtn.setVisibility(View.GONE);
            checkagainBtn.setVisibility(View.GONE);
        }
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void onstart() {
                super.onstart();
                commonProDialog.show();
            }

            @Override
            public void doInBackground() {
                // Lines come back sorted by item code. transfer with state 100 passes control to
                // doInUI.
                billDeliveryDtls = billDeliveryDetailDao.queryByBillNoSortByItemCode(billDeliveryWaitList.getBillNo());
                transfer("db", 100);
            }

            @Override
            public void doInUI(Object o, Integer state) {
                if (state == 100) {
                    // The adapter gets the loaded list, then the header and totals are filled from
                    // the bill and the lines.
                    adapter.updateListView(billDeliveryDtls);
                    initBillDetailForView(billDeliveryWaitList);
                } else if (state == 101) {
                    showToast(o.toString());
                }
            }

            @Override
            public void onErray(Object o, Integer state) {
                if (o != null)
                    showToast(getString(R.string.errortext) + "：" + o.toString());
            }

            @Override
            public void finish() {
                super.finish();
                commonProDialog.dismiss();
            }
        });
    }

    /**
     * Fills the header: bill number, creation date as yyyy-MM-dd, source store number and name
     * joined with no separator, and the bill-type label, hidden when empty.
     */
    private void initBillDetailForView(BillDeliveryWaitList billDeliveryWaitList) {
        billNotexTv.setText(billDeliveryWaitList.getBillNo());
        dateTv.setText(DateUtil.date("yyyy-MM-dd", billDeliveryWaitList.getCreateTime()));
        addressTv.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());

        String billType = billDeliveryWaitList.getBillTypeStr();
        if (TextUtils.isEmpty(billType)) {
            goodsstateTv.setVisibility(View.GONE);
        } else {
            goodsstateTv.setText(billType);
        }

        // Shows the bill's own send-out total with the unit string. changeGoodsSumTextView then
        // fills the totals computed from the loaded lines.
        goodssumTv.setText(billDeliveryWaitList.getSendOutTotalQty() + getString(R.string.tiao));
        changeGoodsSumTextView();
    }

    //防止重复提交
    boolean mIsCanClickZCBtn = true;

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.checkAgainBtn:
                gotoTakeDeliveryBarcodeActivity();
                break;
            case R.id.remark:
                // Shows the full send-out remark. The button callback does nothing.
                AlertDialog dialog = AlertDialogUtil.createOneBtnDialog(this, new AlertDialogUtil.OneBtnCallBack() {
                    @Override
                    public void ok() {
                    }
                }, getString(R.string.remark2), remarkStr, getString(R.string.sure));
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.sureBtn:
                // Before confirming, lists boxes whose checked quantity in memory adds up to 0,
                // using the box numbers from getBillDeliveryBoxSumZero. Example: a box with lines
                // checked 0 and 0 is listed, while a box with one line checked 1 is not.
                if (surebtnClick == true) {
                    surebtnClick = false;
                    List<String> boxNos = new ArrayList<>();
                    if (!ListUtils.isEmpty(billDeliveryDtls)) {
                        List<String> boxNos1 = new ArrayList<>();
                        boxNos1 = billDeliveryDetailDao.getBillDeliveryBoxSumZero(billDeliveryWaitList.getBillNo());
                        for (String boxNo : boxNos1) {
                            // Empty box numbers are skipped and lines with a null box number never
                            // match, so unboxed lines never trigger the warning.
                            if (!TextUtils.isEmpty(boxNo)) {
                                int sum = 0;
                                for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
                                    if (billDeliveryDtl.getBoxNo() != null && billDeliveryDtl.getBoxNo().equals(boxNo)) {
                                        sum += billDeliveryDtl.getCheckQty();
                                    }
                                }
                                if (sum == 0) {
                                    boxNos.add(boxNo);
                                }
                            }
                        }
                    }
                    // With no zero boxes the confirm starts at once. Otherwise the boxes are
                    // listed one per line, and the guard is reopened because the dialog's sure
                    // button calls confirmDeliceryDetail directly.
                    if (ListUtils.isEmpty(boxNos)) {
                        confirmDeliceryDetail();
                    } else {
                        StringBuffer sb = new StringBuffer();
                        for (String boxNo : boxNos) {
                            sb.append(boxNo + "\n");
                        }
                        showBoxSumZeroDialog(sb.toString());
                        surebtnClick = true;
                    }
                }
                break;
            case R.id.wait_TransferBtn:
                if (mIsCanClickZCBtn) {
                    mIsCanClickZCBtn = false;
                    // Takes the adapter's list so edited quantities are saved rather than the
                    // loaded copy.
                    billDeliveryDtls = adapter.getAllList();
                    ThreadUtils.getInstance().execuse(new Task(this) {

                        @Override
                        public void doInUI(Object o, Integer state) {
                            mIsCanClickZCBtn = true;
                            if (state != null && state == 101 && o != null) {
                                showToast(o.toString());
                            }
                        }

                        @Override
                        public void doInBackground() {
                            try {
                                // Autocommit is off for the line DAO, so the delete, rewrite and
                                // RFID save are committed together. Any exception rolls back and
                                // reports the generic error text as state 101.
                                DbManager.setAutoCommit(billDeliveryDetailDao.getRawDao(), false);
                                // DeleteByBillNoAndSendOutQty runs for this bill first, then every
                                // in-memory line is written back with createOrUpdate.
                                billDeliveryDetailDao.DeleteByBillNoAndSendOutQty(billDeliveryWaitList.getBillNo());
                                for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
                                    // For a bill with status 1, each line's stock-in quantity is
                                    // set to its send-out quantity before saving.
                                    if (billDeliveryWaitList.getStatus() == 1) {
                                        billDeliveryDtl.setStockInQty(billDeliveryDtl.getSendOutQty());
                                    }
                                    billDeliveryDetailDao.createOrUpdate(billDeliveryDtl);
                                }
                                makeRfidSave();
                                DbManager.commit(billDeliveryDetailDao.getRawDao(), null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                DbManager.rollBack(billDeliveryDetailDao.getRawDao(), null);
                                transfer(getString(R.string.errortext), 101);
                            }
                        }
                    });

                }
                break;
        }
    }

    // 保存rfid
    private void makeRfidSave() {
        String orderNo = "";
        if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
            orderNo = billDeliveryWaitList.getBillNo();
        }
        TakeDeliveryRfidDbManager.getInstance(this).makeDtoToSave(orderNo);
        RecordRfidDbManager.getInstance(this).makeDtoToSave(orderNo);
    }

    /**
     * Asks whether to clear earlier counts before opening the scan screen. Both choices pass the
     * current lines through FlashIntentUtils and the bill from this screen's intent, with request
     * code 10. Only the clear choice sends isclear true.
     */
    private void gotoTakeDeliveryBarcodeActivity() {
        UIAlertDialog alertDialog = new UIAlertDialog(this);
        alertDialog.setTitle(getString(R.string.is_or_no_clean_Takesum));
        alertDialog.setActionButton(getString(R.string.clean), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existing RFID records and checked quantities are wiped only when RFID is
                // enabled. Without RFID, clearing only sends isclear true.
                if (ShopUtil.IsOpenRfid(getBaseContext())) {
                    // 清除rfid
                    clearAllRfid();
                    resetStockInQtys(billDeliveryDtls);
                }
                // The list object itself is handed over. onActivityResult reads the returned list
                // from the same holder.
                FlashIntentUtils.getInstance().putExtra(billDeliveryDtls);
                Intent intent = new Intent();
                intent.setClass(TakeDeliveryWaitBoxActivity.this, TakeDeliveryBoxBarcodeActivity.class);
                // The bill is re-read from the launch intent, replacing the field with that
                // extra's object.
                billDeliveryWaitList = (BillDeliveryWaitList) getIntent().getExtras().get("billdeliverywaitlist");
                intent.putExtra("billdeliverywaitlist", billDeliveryWaitList);
                intent.putExtra("isclear", true);//跳转到盘点界面 是否需要清除之前盘的数量
                startActivityForResult(intent, 10);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelButton(getString(R.string.noclean), new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlashIntentUtils.getInstance().putExtra(billDeliveryDtls);
                Intent intent = new Intent();
                intent.setClass(TakeDeliveryWaitBoxActivity.this, TakeDeliveryBoxBarcodeActivity.class);
                billDeliveryWaitList = (BillDeliveryWaitList) getIntent().getExtras().get("billdeliverywaitlist");
                intent.putExtra("billdeliverywaitlist", billDeliveryWaitList);
                intent.putExtra("isclear", false);//跳转到盘点界面 是否需要清除之前盘的数量
                startActivityForResult(intent, 10);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Formats the default date and parses picker text. Lenient parsing, the SimpleDateFormat
     * default, also accepts unpadded text such as month 3 written as 3.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private LinearLayout timeChoice, datePickerLay;
    private TextView choiceEndTime;
    /**
     * sendOutDate is the bill's send-out time in milliseconds. stockInDate is the chosen stock-in
     * time saved on confirm, defaulting to now or to a later send-out time.
     */
    private long sendOutDate;
    private long stockInDate;

    /**
     * 确认出库单
     */
    private void confirmDeliceryDetail() {
        // Confirm runs in three steps through this task's states. The background save reports 102,
        // which opens the date dialog. That dialog's OK posts 100, which uploads. Errors arrive as
        // 101.
        billDeliveryDtls = adapter.getAllList();
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();//转圈
            }

            @Override
            public void doInBackground() {
                // An empty line list is reported as state 101 with the empty-detail message, and
                // nothing is written.
                if (ListUtils.isEmpty(billDeliveryDtls)) {
                    transfer(getString(R.string.billDelivery_detail_null), 101);
                } else {
                    try {
                        DbManager.setAutoCommit(billDeliveryDetailDao.getRawDao(), false);
                        // 保存rfid
                        makeRfidSave();

                        billDeliveryDetailDao.DeleteByBillNoAndSendOutQty(billDeliveryWaitList.getBillNo());
                        for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
                            if (billDeliveryWaitList.getStatus() == 1) {
                                billDeliveryDtl.setStockInQty(billDeliveryDtl.getSendOutQty());
                            }
                            billDeliveryDetailDao.createOrUpdate(billDeliveryDtl);
                        }
                        DbManager.commit(billDeliveryDetailDao.getRawDao(), null);
                        dismissProgressDialog();
                        // State 102 moves to the date dialog. The bill status is not changed until
                        // that dialog's OK.
                        transfer("db", 102);//点击确定出库单调用
                    } catch (Exception e) {
                        DbManager.rollBack(billDeliveryDetailDao.getRawDao(), null);
                        transfer(e.getMessage(), 101);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void doInUI(Object o, Integer state) {
                // Reached from the date dialog's OK after the bill was updated to status 9.
                // Online, the bill is uploaded. Offline, the local result is kept and the screen
                // closes.
                if (state == 100) {
                    surebtnClick = true;
                    if (NetUtil.isNetworkConnected(getApplicationContext())) {
                        SyncDeliveryData syncDeliveryData = new SyncDeliveryData(getApplicationContext(),
                                new SyncDataCallback() {

                                    @Override
                                    public void SyncResult(boolean result, int moduleCode, String key, String errorListToStr) {
                                        // The callback ignores results whose key is not this
                                        // bill's number.
                                        if (key.equals(billDeliveryWaitList.getBillNo())) {
                                            if (result) {
                                                dismissProgressDialog();
                                                showToast(getString(R.string.confirm_billDelivery_complete));
                                                TakeDeliveryWaitBoxActivity.this.finish();
                                            } else {

                                                //需要等进度条完毕在弹弹框 所以打印出上传的信息
                                                dismissProgressDialog();
                                                // The failure dialog is built only once. A later
                                                // failure reuses the error text and module code from
                                                // the first failure.
                                                if (dialog == null) {
                                                    dialog = AlertDialogUtil.createOneBtnDialog(TakeDeliveryWaitBoxActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                                                        @Override
                                                        public void ok() {
                                                            // After a failure with module code 24, OK deletes
                                                            // this bill's lines, the bill and its network error
                                                            // records locally before closing.
                                                            if (moduleCode == 24) {// 状态码为24时,要删除数据
                                                                BillDeliveryDtlDao.getInstance(TakeDeliveryWaitBoxActivity.this).DeleteByBillNo(billDeliveryWaitList.getBillNo());
                                                                BillDeliveryWaitListDao.getInstance(TakeDeliveryWaitBoxActivity.this).deleteByBillNo(billDeliveryWaitList);
                                                                NetErrorMsgDao.getInstance(TakeDeliveryWaitBoxActivity.this).deleteByBillNo(billDeliveryWaitList.getBillNo());
                                                            }
                                                            dialog.dismiss();
                                                            TakeDeliveryWaitBoxActivity.this.finish();
                                                        }
                                                    }, getString(R.string.uploadFail), errorListToStr, getString(R.string.sure));
                                                }

                                                if (!dialog.isShowing()) {
                                                    dialog.show();
                                                }
                                            }
                                        }
                                    }
                                });
                        syncDeliveryData.upDeliceryListDetail();
                    } else {
                        showToast(getString(R.string.confirm_billDelivery_complete));
                        TakeDeliveryWaitBoxActivity.this.finish();
                    }
                } else if (state == 101) {
                    // Errors reopen the sure button and drop the progress dialog. The transaction
                    // was already rolled back in the background step.
                    surebtnClick = true;
                    dismissProgressDialog();
                    if (o != null)
                        showToast(o.toString());
                } else if (state == 102) {
                    // Builds the stock-in date dialog. It defaults to today, or to the send-out
                    // day when that is later than now.
                    timeChoice = (LinearLayout) getLayoutInflater().inflate(R.layout.msg_dialog_date_picker, null);
                    datePickerLay = (LinearLayout) timeChoice.findViewById(R.id.datePicker_lay);
                    choiceEndTime = (TextView) timeChoice.findViewById(R.id.choice_endtime);
                    sureMsg = (TextView) timeChoice.findViewById(R.id.msg_text);
                    choiceEndTime.setText(simpleDateFormat.format(new Date()));
                    sendOutDate = billDeliveryWaitList.getSendOutDate();
                    if (sendOutDate > new Date().getTime()) {
                        choiceEndTime.setText(DateUtil.toDatebyDay(sendOutDate));
                        stockInDate = sendOutDate;
                    } else {
                        stockInDate = new Date().getTime();
                    }
                    // Reads the examined total back from its label, which changeGoodsSumTextView
                    // always writes as a plain integer.
                    checkTotalQty = Integer.valueOf(examineNum.getText().toString());
                    // A zero count shows the zero-quantity warning. Otherwise the hint gives the
                    // count, and any nonzero net difference switches to the red hint. Example:
                    // sent 10, checked 8 gives difference 2 and the red text with 10 and 8.
                    if (checkTotalQty == 0) {
                        sureMsg.setText(getString(R.string.TakeDelivery_ZeroSum));
                    } else {
                        sureMsg.setText(String.format(getString(R.string.TakeDelivery_Hint), "" + checkTotalQty));
                        if (differenceSum != 0) {
                            sureMsg.setTextColor(Color.RED);
                            sureMsg.setText(String.format(getString(R.string.TakeDelivery_diff_Hint), sum, checkTotalQty));
                        }
                    }
                    // c starts at the displayed date, so the picker opens there. If parsing fails
                    // it stays at the current time.
                    Calendar c = Calendar.getInstance();
                    try {
                        Date date = simpleDateFormat.parse(choiceEndTime.getText().toString().trim());
                        c.setTime(date);
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }

                    datePickerLay.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Dialog pickerDialog = new DatePickerDialog(TakeDeliveryWaitBoxActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePicker dp, int year, int monthOfYear, int dayOfMonth) {
                                            // DatePicker months start at 0, hence +1. The text is
                                            // not zero-padded and relies on lenient parsing.
                                            String checkTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                            final long previousStockInDate = stockInDate;
                                            try {
                                                stockInDate = simpleDateFormat.parse(checkTime).getTime();
                                                // Formatting and reparsing truncates the send-out
                                                // time to local midnight, so a pick on the send-out
                                                // day itself passes the lower check.
                                                long sendOutDay = simpleDateFormat
                                                        .parse(simpleDateFormat.format(new Date(sendOutDate))).getTime();

                                                // The accepted stock-in day runs from the send-out
                                                // day up to 15 days after the send-out time. The
                                                // picked day parses to local midnight and is
                                                // compared with the send-out day.
                                                Calendar calendar = Calendar.getInstance();
                                                calendar.setTimeInMillis(sendOutDate);
                                                calendar.add(Calendar.DATE, 15);
                                                // 收货时间早于出发时间
                                                if (stockInDate < sendOutDay) {
                                                    ToastUtil.toasts(TakeDeliveryWaitBoxActivity.this,
                                                            getString(R.string.TakeDate_Less_FromDate));
                                                    stockInDate = previousStockInDate; // 保留之前选择的时间
                                                } else if (stockInDate > calendar.getTimeInMillis()) {
                                                    // 收货时间大于出发时间+15
                                                    ToastUtil.toasts(TakeDeliveryWaitBoxActivity.this,
                                                            getString(R.string.TakeDate_Greater_FromDate));
                                                    stockInDate = previousStockInDate; // 保留之前选择的时间
                                                } else {
                                                    // Only an accepted date changes the shown text and
                                                    // moves c, so reopening the picker starts from the
                                                    // last valid choice.
                                                    choiceEndTime.setText(checkTime);
                                                    c.setTime(simpleDateFormat.parse(choiceEndTime.getText().toString().trim()));
                                                }


                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, c.get(Calendar.YEAR), // 传入年份
                                    c.get(Calendar.MONTH), // 传入月份
                                    c.get(Calendar.DAY_OF_MONTH) // 传入天数
                            );
                            pickerDialog.show();
                        }
                    });

                    AlertDialog.Builder builder = new AlertDialog.Builder(TakeDeliveryWaitBoxActivity.this);
                    builder.setTitle(getString(R.string.remind));
                    builder.setView(timeChoice);
                    // Not cancelable, so the only ways out are OK, which finalises, and cancel,
                    // which keeps the saved lines and the unchanged status.
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Tip: 会更改状态,点击一次,要加缓冲界面
                            startProgressDialog(); //转圈
                            // Writes status 9, the totals and the chosen date to the bill on the
                            // UI thread. Posting state 100 back into doInUI above starts the
                            // upload.
                            billDeliveryWaitListDaoUpdate();
                            transfer("db", 100);
                            surebtnClick = true;
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            surebtnClick = true;
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    private void billDeliveryWaitListDaoUpdate() {
        // Stores the checked total read when the date dialog opened, not a fresh recount.
        billDeliveryWaitList.setCheckTotalQty(checkTotalQty);
        // 当点了确定出库单后将该张移货单的状态修改为 本地已完成
        billDeliveryWaitList.setStatus(9);
        billDeliveryWaitList.setChecked(false);
        // Auditor and updater both come from the "assistant_name" preference, empty if unset, and
        // both times use the current clock.
        billDeliveryWaitList.setInAuditor(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
        billDeliveryWaitList.setInAuditTime(new Date().getTime());
        billDeliveryWaitList.setUpdateUser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
        billDeliveryWaitList.setUpdateTime(new Date().getTime());
        billDeliveryWaitList.setStockInDate(stockInDate);
        // The stock-in remark is whatever the edit field holds when OK is pressed.
        billDeliveryWaitList.setStockInRemark(getTextStr(stockInrk));
        billDeliveryWaitListDao.update(billDeliveryWaitList);
    }

    /**
     * Sorts the given list in place by item code, which must be non-null, then binds a new
     * adapter. That adapter's change callback recomputes totals from billDeliveryDtls, not from
     * the displayed list, so in difference view the totals still cover every line.
     */
    private void refreshlistview(final List<BillDeliveryDtl> originalDevCheckDtls, boolean isShow) {
        Collections.sort(originalDevCheckDtls, new Comparator<BillDeliveryDtl>() {
            @Override
            public int compare(BillDeliveryDtl billDeliveryDtl1, BillDeliveryDtl billDeliveryDtl2) {
                return billDeliveryDtl1.getItemCode().compareTo(billDeliveryDtl2.getItemCode());
            }
        });
        TakeDeliveryWaitAdapter adapter = new TakeDeliveryWaitAdapter(this, originalDevCheckDtls, status);
        adapter.setShowBox(isShow);
        if ((billDeliveryWaitList != null && ((billDeliveryWaitList.getBillType() == 1328)
                || (billDeliveryWaitList.getBillType() == 1320))
                && IS_OPEN_DIFF_TAKEDELIVERY == 0)
                || (billDeliveryWaitList != null && billDeliveryWaitList.getCreateType() == 1) // 手工单不能盘点
                || (billDeliveryWaitList.getBuyoutItem() == 1)) { // 越界商品不能修改数量
            adapter.setCrossZone(true);
        }
        lv.setAdapter(adapter);
        // Clears the box view's click and long-press listeners so detail rows do not open boxes.
        lv.setOnItemClickListener(null);
        lv.setOnItemLongClickListener(null);
        adapter.notifyDataSetChanged();
        lv.invalidate();
        adapter.setAddSubItemClickLister(new CallBackInterface() {
            @Override
            public void onChange() {
                changeGoodsSumTextView();
            }
        });
    }

    /**
     * Lists boxes with no checked quantity. Cancel does nothing; sure proceeds with the confirm
     * regardless.
     */
    private void showBoxSumZeroDialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.boxNo) + "\n" + str + getString(R.string.TakeDelivery_ZeroSum_isTake));
        builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                confirmDeliceryDetail();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 11 carries an updated line list from the scan screen through
        // FlashIntentUtils. It is sorted, given to the main adapter, rebound and re-totalled, even
        // if the difference or box view was showing.
        if (resultCode == 11) {
            billDeliveryDtls = (List<BillDeliveryDtl>) FlashIntentUtils.getInstance().getExtra();
            Collections.sort(billDeliveryDtls, new Comparator<BillDeliveryDtl>() {
                @Override
                public int compare(BillDeliveryDtl billDeliveryDtl1, BillDeliveryDtl billDeliveryDtl2) {
                    return billDeliveryDtl1.getItemCode().compareTo(billDeliveryDtl2.getItemCode());
                }
            });
            Logger.i(TAG, "billDeliveryDtls", billDeliveryDtls.toString());
            adapter.updateListView(billDeliveryDtls);
            lv.setAdapter(adapter);
            lv.invalidate();
            changeGoodsSumTextView();
        } else if (requestCode == 10) {
            if (adapter != null && lv != null) {
                adapter.updateListView(billDeliveryDtls);
                lv.invalidate();
            }
        }
    }

    /**
     * Recomputes the three totals from billDeliveryDtls. Example: lines with send 5, check 4 and
     * send 3, check 3 give sent 8, examined 7, difference 1. The difference can be negative when
     * more was checked than sent.
     */
    private void changeGoodsSumTextView() {
        sum = 0;
        examineSum = 0;
        differenceSum = 0;
        for (int i = 0; i < billDeliveryDtls.size(); i++) {
            sum = billDeliveryDtls.get(i).getSendOutQty() + sum;
            examineSum = billDeliveryDtls.get(i).getCheckQty() + examineSum;
            differenceSum = (billDeliveryDtls.get(i).getSendOutQty() - billDeliveryDtls.get(i).getCheckQty()) + differenceSum;
        }
        examineNum.setText("" + examineSum);
        differenceNum.setText("" + differenceSum);
        deliverNum.setText(sum + getString(R.string.tiao));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through clickBack and consumed, so unsaved RFID data triggers a prompt
        // instead of closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clickBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Warns only when RFID is enabled and the bill has unsaved imported RFID. Otherwise the screen
     * closes at once.
     */
    private void clickBack() {
        // 判断是否有未 保存的rfid，若有进行提示
        if (ShopUtil.IsOpenRfid(getBaseContext()) && hasUnSaveRfid()) {
            if (confirmBackDialog != null) {
                if (!confirmBackDialog.isShowing()) {
                    // 提示
                    confirmBackDialog.show();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Built in initView. Yes closes without saving; no only closes the prompt.
     */
    private UIAlertDialog confirmBackDialog;

    private void initConfirmBackDialog() {
        confirmBackDialog = new UIAlertDialog(this);
        confirmBackDialog.setTitle(getString(R.string.have_NotsaveData_IsBack));
        confirmBackDialog.setActionButton(getString(R.string.yes), new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmBackDialog.setCancelButton(getString(R.string.no), new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBackDialog.dismiss();
            }
        });
    }

    // 删除rfid 未保存 同时 置为未上传的也要删除
    private void deleteUnsaveAndUnconfirmRfid() {
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void doInUI(Object o, Integer state) {

            }

            @Override
            public void doInBackground() {
                String orderNo = "";
                if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
                    orderNo = billDeliveryWaitList.getBillNo();
                }
                TakeDeliveryRfidDbManager.getInstance(TakeDeliveryWaitBoxActivity.this).deleteUnsaveAndUnconfirm(orderNo);
                RecordRfidDbManager.getInstance(TakeDeliveryWaitBoxActivity.this).deleteUnsaveAndUnconfirm(orderNo);
            }
        });
    }

    // 清除rfid
    private void clearAllRfid() {
        ThreadUtils.getInstance().execuse(new Task(this) {

            @Override
            public void doInUI(Object o, Integer state) {

            }

            @Override
            public void doInBackground() {
                String orderNo = "";
                if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
                    orderNo = billDeliveryWaitList.getBillNo();
                }
                TakeDeliveryRfidDbManager.getInstance(TakeDeliveryWaitBoxActivity.this).deleteRfid(orderNo);
                RecordRfidDbManager.getInstance(TakeDeliveryWaitBoxActivity.this).deleteRfid(orderNo);
            }
        });
    }

    // 清空盘点数量
    private void resetStockInQtys(List<BillDeliveryDtl> billDeliveryDetailDtls) {
        // Zeroes the stored checked quantities for the bill, then those in memory. A SQLException
        // is only logged, and the in-memory values are still set to 0.
        if (billDeliveryDetailDtls != null) {
            try {
                billDeliveryDetailDao.setAllZeroByBillNo(billDeliveryWaitList.getBillNo());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < billDeliveryDetailDtls.size(); i++) {
                billDeliveryDetailDtls.get(i).setCheckQty(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including after a successful confirm, when RFID is enabled.
        super.onDestroy();
        // 删除未保存的rfid 同时 置为未上传的也要删除
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            deleteUnsaveAndUnconfirmRfid();
        }
    }

    /**
     * After the user confirms, zeroes one box's checked quantities in the database and in memory,
     * sets the box's difference to its whole send-out total and updates the screen totals. It then
     * deletes that box's RFID records and refreshes the box list. Example: a box with lines sent 4
     * and 2 ends with check 0 and diff 6.
     */
    private void clearByBoxNo(final TakeDeliveryBoxBean deliveryBoxBean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.operationHint));
        builder.setMessage(getString(R.string.isClearAllByBoxNo) + "\n箱号:" + deliveryBoxBean.getBox());
        builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String boxNo = deliveryBoxBean.getBox();
                String orderNo = "";
                if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
                    orderNo = billDeliveryWaitList.getBillNo();
                }
                try {
                    if (billDeliveryDtls != null) {
                        billDeliveryDetailDao.setAllZeroByBillNoAndBoxNo(orderNo, boxNo);
                        int boxDiff = 0;
                        for (int i = 0; i < billDeliveryDtls.size(); i++) {
                            // Lines with a null box number are never matched, so a bean for the
                            // empty box number clears only lines whose box number is an empty
                            // string.
                            if (billDeliveryDtls.get(i).getBoxNo() != null && billDeliveryDtls.get(i).getBoxNo().equals(boxNo)) {
                                billDeliveryDtls.get(i).setCheckQty(0);
                                boxDiff += billDeliveryDtls.get(i).getSendOutQty();
                            }
                        }
                        deliveryBoxBean.setDiffSum(boxDiff);
                        changeGoodsSumTextView();
                    }
                    // 箱总数也清0
                    deliveryBoxBean.SetCheckTotalQty(0);
                    // 清空rfid
                    TakeDeliveryRfidDbManager.getInstance(TakeDeliveryWaitBoxActivity.this).deleteRfidByBillNoAndBoxNo(orderNo, boxNo);
                    RecordRfidDbManager.getInstance(TakeDeliveryWaitBoxActivity.this).deleteRfidByBillNoAndBoxNo(orderNo, boxNo);
                    // 箱列表页形式
                    if (boxAdapter != null) {
                        boxAdapter.notifyDataSetChanged();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }
}
