/*
 * Shows a goods receipt made against a shipping notice (ASN) that arrives in the intent, lists its
 * lines and confirms it. On start it reuses a receipt in MAKEBILL status that references the ASN.
 * If there is none, it creates one, with lines derived from each ASN line's send-out quantity
 * minus quantities on receipts already confirmed. Lines load a page at a time through a scroll
 * listener, or grouped by box when the title bar's right button switches currentPage; tapping a
 * row opens a dialog of that row's lines, and edits there are summed back into the row. Confirming
 * saves the receipt as CONFIRM, marks the ASN OVER or PARTRECEIPT according to confirmType,
 * uploads when online and then closes the screen. Background tasks and UI callbacks share
 * billReceipt, bill, detailList, pageNo, isLoad and currentPage as fields.
 */
package com.mibedor.bellepos.activity.asnreceipt;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.asnreceipt.AsnReceiptDetailAdapter;
import com.mibedor.bellepos.adapter.asnreceipt.AsnReceiptDetailBoxAdapter;
import com.mibedor.bellepos.adapter.asnreceipt.AsnReceiptDetailDialogAdapter;
import com.mibedor.bellepos.adapter.asnreceipt.OnAddSubItemClickLister;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.asnreceipt.BillAsnDetail;
import com.mibedor.bellepos.bean.asnreceipt.BillReceipt;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.constant.BillStatusEnums;
import com.mibedor.bellepos.db.impl.BillAsnDao;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.RandomUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncBillReceiptData;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;
import com.mibedor.bellepos.view.dialog.AsnDetailDialog;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * click(View) handles the ids of the buttons that register this activity as their listener, so new
 * buttons need a case there as well as setOnClickListener(this).
 */
public class AsnWaitActivity extends BaseActivity {

    /**
     * Adapter for the item-code grouped list; refreshlistview replaces it on every reload, so
     * other code must not keep an old reference.
     */
    private AsnReceiptDetailAdapter adapter;
    /**
     * Built fresh for each tapped row; its onChange callback reads the dialog rows back from it to
     * total them.
     */
    private AsnReceiptDetailDialogAdapter detailAdapter;
    /**
     * Created on the first box query and reused after that, with new data passed in through
     * updateListView.
     */
    private AsnReceiptDetailBoxAdapter boxAdapter;
    private TitleBarView title;
    /**
     * Lines of the tapped item (and box, in box view), filled by the background query in
     * onItemClick and read in its doInUI.
     */
    private List<BillReceiptDetail> details;
    private TextView billNotexTv;
    private TextView dateTv;
    private TextView addressTv;
    private TextView goodsstateTv;
    private TextView goodssumTv;
    private TextView goodsboxTv;
    private View scoreHeadView;
    private CommonProDialog commonProDialog;
    private UIAlertDialog confirmBackDialog;

    private Button surebtn, checkagainBtn;


    private AsnDetailDialog asnDetailDialog = null;
    /**
     * Holds only page 0 of the grouped lines; later pages go straight into the adapter through
     * add2Bottom. The re-check button and confirmReceiptBill both refuse to go on when it is
     * empty.
     */
    private List<BillReceiptDetail> detailList = new ArrayList<BillReceiptDetail>();
    /**
     * Box-grouped lines from the last queryBoxData call; it is replaced, not appended to, on each
     * call.
     */
    private List<BillReceiptDetail> detailBoxList = new ArrayList<BillReceiptDetail>();
    private boolean surebtnClick = true;
    /**
     * Position of the last tapped row, which the dialog's onChange callback uses to write totals
     * back into the list that was tapped.
     */
    private int pos = 0;


    private BillAsnDao dao;
    private BillReceiptDao receiptDao;
    private BillReceipt billReceipt;
    private BillAsn bill;
    private ListView lv;
    private View mEndRootView;
    /**
     * True while a page load is running or once no further page exists; the scroll listener
     * requests a page only while it is false.
     */
    private boolean isLoad;
    /**
     * Zero-based page index passed to queryByBillNoGroupByItemCode; refreshListData resets it to 0
     * and each scroll load adds one.
     */
    private int pageNo = 0;

    /**
     * Set to 100 or 50 right before confirmReceiptBill runs; it is stored as the receipt's
     * partialOrOver value and picks the ASN's new status.
     */
    private int confirmType = 0;
    /**
     * Chooses which list the ListView shows, which icon the title shows and which list onItemClick
     * reads from.
     */
    private int currentPage = PAGE_ALL;
    private long boxCount = 0;
    /**
     * Upload-failure dialog, made on the first failure and shown again on later ones instead of
     * building a new one.
     */
    private AlertDialog dialog;

    /**
     * Values for currentPage: the item-grouped paged list.
     */
    private static final int PAGE_ALL = 0;
    /**
     * Value for currentPage: the box-grouped list from queryBoxData.
     */
    private static final int PAGE_BOX = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asnwait);
        // DAOs must exist before initDate, which queries receiptDao at once.
        initDao();
        initTitleView();
        // Views must be bound before initDate, since the reload it starts writes into lv and
        // goodsboxTv.
        initView();
        initDate();
    }

    private void initDao() {
        dao = BillAsnDao.getInstance(getApplicationContext());
        receiptDao = BillReceiptDao.getInstance(getApplicationContext());
    }

    @Override
    protected void initTitleView() {
        scoreHeadView = findViewById(R.id.score_head);
        // The title bar sits inside the score_head layout, so it is looked up in that view, not in
        // the activity.
        title = (TitleBarView) scoreHeadView.findViewById(R.id.title_bar);
        // 导航条上控件事件处理
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(onBtnLeftClickListener);
        title.setTitleText(getString(R.string.takeDelivery_detail));
        title.setRightMoreVis(View.VISIBLE);
        title.setBtnRightMoreClickListener(this);
        // Always starts on the full list so the icon set by changeTitle matches the list that
        // initDate loads.
        currentPage = PAGE_ALL;
        changeTitle();
    }

    /**
     * Sets the right-button icon from currentPage: one drawable while the full list shows, another
     * while the box view shows.
     */
    private void changeTitle() {
        if (currentPage == PAGE_ALL) {
            title.setBtnRightMore(R.drawable.icon_show_box);
        } else {
            title.setBtnRightMore(R.drawable.show_all_img);
        }
    }

    /**
     * Going back to the full list reloads page 0 through refreshListData, which builds a new
     * adapter; this is skipped before the list or adapter exists. The box view always runs a fresh
     * query.
     */
    private void changeAdapter() {
        if (currentPage == PAGE_ALL) {
            if (lv == null || adapter == null) {
                return;
            }
            refreshListData(false);
        } else {
            queryBoxData();
        }
    }

    /**
     * Loads the box-grouped lines for the current receipt and binds boxAdapter to the ListView,
     * with the progress dialog shown from onstart until finish.
     */
    private void queryBoxData() {
        ThreadUtils.getInstance().execuse(new Task(AsnWaitActivity.this) {
            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
                detailBoxList = receiptDao.queryByBillNoGroupByItemCodeBox(billReceipt.getBillNo());
                // Code 100 is what doInUI checks before binding the rows.
                this.transfer("成功", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    if (boxAdapter == null) {
                        boxAdapter = new AsnReceiptDetailBoxAdapter(getBaseContext(), detailBoxList);
                    }
                    if (null != lv) {
                        boxAdapter.updateListView(detailBoxList);
                        // Setting the adapter each time takes the ListView away from the item
                        // adapter while the box view shows.
                        lv.setAdapter(boxAdapter);
                    }
                }
            }

            @Override
            public void onErray(Object obj, Integer what) {
                showToast(obj.toString());
            }

            @Override
            public void finish() {
                super.finish();
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void initView() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Progress dialog shared by refreshListData and the online branch of confirmReceiptBill.
        commonProDialog = new CommonProDialog(this);
        surebtn = (Button) findViewById(R.id.sureBtn);
        surebtn.setText(getString(R.string.confirm_billDelivery));
        checkagainBtn = (Button) findViewById(R.id.checkAgainBtn);
        billNotexTv = (TextView) findViewById(R.id.billNoTv);
        dateTv = (TextView) findViewById(R.id.dateTv);
        addressTv = (TextView) findViewById(R.id.addressTv);
        goodsstateTv = (TextView) findViewById(R.id.goodsstateTv);
        goodssumTv = (TextView) findViewById(R.id.goodsSumTv);
        goodsboxTv = (TextView) findViewById(R.id.goodsBoxTv);
        lv = (ListView) findViewById(R.id.lv);
        checkagainBtn.setOnClickListener(this);
        surebtn.setOnClickListener(this);
        // The remark area in the shared layout is hidden on this screen.
        findViewById(R.id.remark_lay).setVisibility(View.GONE);
        // Footer with a spinner, shown only while the scroll listener loads another page.
        mEndRootView = mInflater.inflate(R.layout.refresh_footer, null);
        mEndRootView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
        mEndRootView.setVisibility(View.GONE);
        // The footer comes after the data rows, so the positions of the data rows still match
        // adapter indices.
        lv.addFooterView(mEndRootView);
        lv.setOnItemClickListener(onItemClickListener);
        lv.setOnScrollListener(myScrollListener());
    }

    /**
     * Asks the DAO for the receipt's box count and shows it with the box suffix; refreshListData
     * calls it after each reload, so the count follows the saved lines.
     */
    private void showBox() {
        boxCount = receiptDao.getDetailBoxCount(billReceipt.getBillNo());
        goodsboxTv.setText(boxCount + getString(R.string.box));
        goodsboxTv.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a yes/no dialog for leaving with unsaved data: yes finishes the activity, no only
     * closes the dialog.
     */
    private void initConfirmBackDialog() {
        confirmBackDialog = new UIAlertDialog(this);
        confirmBackDialog.setTitle(getString(R.string.have_NotsaveData_IsBack));
        confirmBackDialog.setActionButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        confirmBackDialog.setCancelButton(getString(R.string.no), new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                confirmBackDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Deletes the RFID records that are neither saved nor confirmed for this receipt's bill
     * number; an empty bill number is passed when there is no receipt.
     */
    private void deleteUnsaveAndUnconfirmRfid() {
        ThreadUtils.getInstance().execuse(new Task(AsnWaitActivity.this) {
            @Override
            public void doInBackground() {
                String orderNo = "";
                if (billReceipt != null && !TextUtils.isEmpty(billReceipt.getBillNo())) {
                    orderNo = billReceipt.getBillNo();
                }
                TakeDeliveryRfidDbManager.getInstance(AsnWaitActivity.this).deleteUnsaveAndUnconfirm(orderNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
            }
        });
    }

    /**
     * Tells whether imported, unsaved RFID records exist for this receipt's bill number, with an
     * empty bill number used when there is no receipt.
     */
    private boolean hasUnSaveRfid() {
        String orderNo = "";
        if (billReceipt != null && !TextUtils.isEmpty(billReceipt.getBillNo())) {
            orderNo = billReceipt.getBillNo();
        }
        return TakeDeliveryRfidDbManager.getInstance(this).hasImportUnsaveRfid(orderNo);
    }

    /**
     * onScroll records whether the last item, the footer counted, is in view; a later idle or
     * fling state then starts one page load if none is running. Example: 20 rows plus the footer
     * gives 21 items, and with item 5 first and 16 visible, 5 + 16 = 21, so the end is reached.
     */
    private AbsListView.OnScrollListener myScrollListener() {
        AbsListView.OnScrollListener myListener = new AbsListView.OnScrollListener() {
            private boolean isEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (isEnd) {
                        if (!isLoad) {
                            mEndRootView.setVisibility(View.VISIBLE);
                            // Set before the load starts so that more scroll events cannot request
                            // the same page again.
                            isLoad = true;
                            pageNo++;
                            getListData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    isEnd = true;
                } else {
                    isEnd = false;
                }
            }

        };
        return myListener;
    }

    /**
     * Reads the ASN from the "bill" extra and looks for a receipt in MAKEBILL status that refers
     * to it. If none is found it creates one and passes true, so refreshListData first generates
     * the lines; otherwise the first match is used as is.
     */
    private void initDate() {
        pageNo = 0;
        bill = (BillAsn) getIntent().getSerializableExtra("bill");
        List<BillReceipt> bills = receiptDao.getBillByRef(bill.getBillNo(), BillStatusEnums.MAKEBILL.getStatus());
        boolean initReceipt = ListUtils.isEmpty(bills);
        if (initReceipt) {
            billReceipt = generateBillOffLine();
        } else {
            if (bills != null && bills.size() != 0) {
                billReceipt = bills.get(0);
            }
        }
        refreshListData(initReceipt);
        if (null != billReceipt) {
            initBillDetailForView(billReceipt);
        }
    }

    /**
     * Appends page pageNo to the adapter. Rows coming back set isLoad false, so doInUI appends
     * them and a later scroll may load more; an empty or failed page sets it true, nothing is
     * appended and loading stops.
     */
    private void getListData() {
        ThreadUtils.getInstance().execuse(new Task(AsnWaitActivity.this) {
            private List<BillReceiptDetail> tempList = null;

            @Override
            public void doInUI(Object obj, Integer what) {
                if (!isLoad) {
                    adapter.add2Bottom(tempList);
                }
                mEndRootView.setVisibility(View.GONE);
            }

            @Override
            public void doInBackground() {
                // Starts as an empty list, so an exception in the query leaves it empty and ends
                // paging instead of leaving it null.
                tempList = new ArrayList<BillReceiptDetail>();
                try {
                    tempList = receiptDao.queryByBillNoGroupByItemCode(billReceipt.getBillNo(),pageNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tempList != null && tempList.size() > 0) {
                    isLoad = false;
                } else {
                    isLoad = true;
                }
            }
        });
    }

    /**
     * With isInit set, first writes the lines for a new receipt, then always reloads page 0 and
     * resets the paging state. Fewer than 20 rows, or none, sets isLoad so that scrolling asks for
     * nothing more: 12 rows stop paging, while 20 rows let the end of the list load page 1.
     */
    private void refreshListData(final boolean isInit) {
        ThreadUtils.getInstance().execuse(new Task(AsnWaitActivity.this) {
            @Override
            public void onstart() {
                super.onstart();
                commonProDialog.show();
            }

            @Override
            public void doInBackground() {
                if (null != billReceipt) {
                    if (isInit) {
                        // Lines are written before the page is read, so the first reload of a new
                        // receipt already shows them.
                        addBillReceiptDetail(bill, billReceipt.getBillNo());
                    }
                    pageNo = 0;
                    isLoad = false;
                    detailList = receiptDao.queryByBillNoGroupByItemCode(billReceipt.getBillNo(), pageNo);
                }
                this.transfer("db", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    // An empty result keeps the previous adapter and rows on screen.
                    if (!ListUtils.isEmpty(detailList)) {
                        refreshlistview(detailList);
                    }
                    if (detailList == null || detailList.size() < 20) {
                        isLoad = true;
                    }
                } else if (what == 101) {
                    ToastUtil.toasts(getApplicationContext(), obj.toString());
                }
                // Runs after every reload, so the box count follows any lines changed by the
                // barcode screen.
                showBox();
            }

            @Override
            public void onErray(Object obj, Integer what) {
                if (obj != null) {
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.errortext) + "：" + obj.toString());
                    // The progress dialog is closed here too when an error is reported.
                    commonProDialog.dismiss();
                }
            }

            @Override
            public void finish() {
                super.finish();
                commonProDialog.dismiss();
            }
        });

    }

    /**
     * Returns the receipt that addBillReceipt builds and saves under a new ASN-style bill number.
     */
    private BillReceipt generateBillOffLine() {
        BillReceipt billReceipt = new BillReceipt();
        billReceipt.setBillType(1304);
        billReceipt.setStoreNo(bill.getStoreNo());
        String receiptBillNo = BillNoUtil.generateAsnBillNo(getApplicationContext());
        return addBillReceipt(bill, receiptBillNo);
    }

    /**
     * Adds up stockInQty over every CONFIRM receipt that refers to the same ASN, for the line
     * matching item, size and box, with a null box matched as "". Example: two confirmed receipts
     * holding 3 and 2 give 5; a receipt with no matching line adds nothing.
     */
    private int getReceiptedNum(BillAsn billAsn, BillAsnDetail asnDetail) {
        int nums = 0;
        List<BillReceipt> billList = receiptDao.getBillByRef(billAsn.getBillNo(), BillStatusEnums.CONFIRM.getStatus());
        for (BillReceipt receipt : billList) {
            BillReceiptDetail detail = receiptDao.getDetailReceiptNum(receipt.getBillNo(), asnDetail.getItemNo(), asnDetail.getSizeNo(), asnDetail.getBoxNo() == null ? "" : asnDetail.getBoxNo());
            if (detail != null) {
                nums += detail.getStockInQty();
            }
        }
        return nums;
    }

    /**
     * For each ASN line, stockInQty is send-out (null as 0) minus the quantity already received,
     * and only positive results are saved. Example: send-out 10 and received 4 give stockInQty 6
     * and willReceiptQty 10 − 6 − 4 = 0; send-out 10 and received 10 give no line. An SQLException
     * stops the loop, and lines saved before it stay saved.
     */
    private void addBillReceiptDetail(BillAsn billAsn, String receiptBillNo) {
        try {
            List<BillAsnDetail> asnDetailList = dao.getAsnDetailList(billAsn);
            for (BillAsnDetail asnDetail : asnDetailList) {
                BillReceiptDetail receiptDetail = new BillReceiptDetail();
                int receiptedNum = getReceiptedNum(billAsn, asnDetail);
                //生成明细主键
                receiptDetail.setId(RandomUtils.getCreateUUID());
                receiptDetail.setBillNo(receiptBillNo);
                //发货数量减去已确认收货数量
                receiptDetail.setStockInQty((asnDetail.getSendOutQty() == null ? 0 : asnDetail.getSendOutQty()) - receiptedNum);
                if (receiptDetail.getStockInQty() > 0) {
                    receiptDetail.setSkuNo(asnDetail.getSkuNo());
                    receiptDetail.setItemCode(asnDetail.getItemCode());
                    receiptDetail.setItemName(asnDetail.getItemName());
                    receiptDetail.setItemNo(asnDetail.getItemNo());
                    receiptDetail.setBarcode(asnDetail.getBarcode());
                    receiptDetail.setColorName(asnDetail.getColorName());
                    receiptDetail.setColorNo(asnDetail.getColorNo());
                    receiptDetail.setPurchasePrice(asnDetail.getPurchasePrice());
                    receiptDetail.setCost(asnDetail.getCost());
                    receiptDetail.setTagPrice(asnDetail.getTagPrice());
                    receiptDetail.setBrandName(asnDetail.getBrandName());
                    receiptDetail.setBrandNo(asnDetail.getBrandNo());
                    receiptDetail.setCategoryNo(asnDetail.getCategoryNo());
                    receiptDetail.setSizeNo(asnDetail.getSizeNo());
                    receiptDetail.setSizeKind(asnDetail.getSizeKind());
                    //箱号
                    receiptDetail.setBoxNo(asnDetail.getBoxNo() == null ? "" : asnDetail.getBoxNo());
                    //ASN发货数量
                    receiptDetail.setAsnQty(asnDetail.getSendOutQty());
                    //已收货数量
                    receiptDetail.setReceiptQty(asnDetail.getReceiptQty());
                    //差异数量
                    receiptDetail.setWillReceiptQty((asnDetail.getSendOutQty() == null ? 0 : asnDetail.getSendOutQty())
                            - (receiptDetail.getStockInQty() == null ? 0 : receiptDetail.getStockInQty()) - receiptedNum);
                    receiptDao.createOrUpdateDetail(receiptDetail);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Builds the receipt header in MAKEBILL status from the ASN, saves it with createOrUpdate and
     * returns it. Creator and auditor come from the "username" preference, "" when it is unset,
     * and every time field is set to the current time.
     */
    private BillReceipt addBillReceipt(BillAsn billAsn, String receiptBillNo) {
        String users = PreferenceUtils.getPrefString(getApplicationContext(), "username", "");
        BillReceipt billReceipt = new BillReceipt();
        //已制单
        billReceipt.setStatus(BillStatusEnums.MAKEBILL.getStatus());
        billReceipt.setId(RandomUtils.getCreateUUID());
        //创建时间
        billReceipt.setCreateTime(DateUtil.getCurrentDateTimeString());
        //创建人
        billReceipt.setCreateUser(users);
        billReceipt.setBillType(1304);
        //ASN外键引用
        billReceipt.setRefBillNo(billAsn.getBillNo());
        billReceipt.setRefBillType(billAsn.getBillType());
        // The ASN's status is stored as a string, joined onto "".
        billReceipt.setRefBillStatus("" + billAsn.getStatus());
        billReceipt.setAuditor(users);
        billReceipt.setBillNo(receiptBillNo);
        //发货人-叫货人
        billReceipt.setMerchandiser(billAsn.getAuditor());
        //收货日期
        billReceipt.setStockInDate(DateUtil.getCurrentDateTimeString());
        billReceipt.setSendOutDate(billAsn.getSendOutDate());
        billReceipt.setContractNo(billAsn.getContractNo());
        billReceipt.setInvoiceNo(billAsn.getInvoiceNo());
        //收货人
        billReceipt.setMerchandiser(users);
        billReceipt.setOrderNo(billAsn.getOrderNo());
        billReceipt.setSysNo(billAsn.getSysNo());
        billReceipt.setBizType(billAsn.getBizType());
        billReceipt.setOrderUnitNo(billAsn.getOrderUnitNo());
        billReceipt.setOrderUnitName(billAsn.getOrderUnitName());
        billReceipt.setCompanyNo(billAsn.getCompanyNo());
        billReceipt.setStoreName(billAsn.getStoreName());
        //供应商
        billReceipt.setSupplierNo(billAsn.getSupplierNo());
        billReceipt.setSupplierName(billAsn.getSupplierName());
        //收发点
        billReceipt.setStoreNo(billAsn.getStoreNo());
        //合计数量
        billReceipt.setSum(billAsn.getSum());
        //审核时间
        billReceipt.setAuditTime(DateUtil.getCurrentDateTimeString());
        billReceipt.setUpdateTime(DateUtil.getCurrentDateTimeString());
        receiptDao.createOrUpdate(billReceipt);
        return billReceipt;
    }

    /**
     * Fills the header views from the receipt: send-out date without its time, status text from
     * BillStatusEnums and the total with a unit suffix.
     */
    private void initBillDetailForView(BillReceipt billReceipt) {
        billNotexTv.setText(billReceipt.getBillNo());
        dateTv.setText(DateUtil.dateWithoutTime(billReceipt.getSendOutDate()));
        addressTv.setText(billReceipt.getStoreName());
        String status = BillStatusEnums.getTextByStatus(billReceipt.getStatus());
        goodsstateTv.setText(status);
        goodssumTv.setText(billReceipt.getSum() + getString(R.string.two));
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            // Re-checking is refused while page 0 of the lines is empty.
            case R.id.checkAgainBtn:
                // 再验
                if (detailList.size() > 0) {
                    gotoTakeDeliveryBarcodeActivity();
                } else {
                    showToast(getString(R.string.DetailNull_notScan));
                }
                break;
            case R.id.sureBtn:
                // 确认
                ifConfirmBill();
                if (surebtnClick) {
                    surebtnClick = false;
                }
                break;
            // Each tap flips currentPage and then refreshes the icon and the list to match.
            case R.id.title_btn_right_more:
                if (currentPage == PAGE_BOX) {
                    currentPage = PAGE_ALL;
                    changeTitle();
                    changeAdapter();
                } else {
                    currentPage = PAGE_BOX;
                    changeTitle();
                    changeAdapter();
                }
                break;
        }
    }

    /**
     * Has the RFID manager save its pending records for this receipt's bill number, with an empty
     * bill number when there is no receipt.
     */
    private void makeRfidSave() {
        ThreadUtils.getInstance().execuse(new Task(AsnWaitActivity.this) {
            @Override
            public void doInBackground() {
                String orderNo = "";
                if (billReceipt != null && !TextUtils.isEmpty(billReceipt.getBillNo())) {
                    orderNo = billReceipt.getBillNo();
                }
                TakeDeliveryRfidDbManager.getInstance(AsnWaitActivity.this).makeDtoToSave(orderNo);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
            }
        });
    }

    /**
     * Both buttons open AsnReceiptBarcodeActivity with the receipt and differ only in the
     * "isclear" flag. Request code 10 is used, and onActivityResult reloads on result code 11
     * whatever the request code.
     */
    private void gotoTakeDeliveryBarcodeActivity() {
        final UIAlertDialog alertDialog = new UIAlertDialog(this);
        alertDialog.setTitle(getString(R.string.is_or_no_clean_Takesum));
        alertDialog.setActionButton(getString(R.string.clean),
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), AsnReceiptBarcodeActivity.class);
                        intent.putExtra("bill", billReceipt);
                        intent.putExtra("isclear", true);
                        startActivityForResult(intent, 10);
                        alertDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });

        alertDialog.setCancelButton(getString(R.string.noclean),
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), AsnReceiptBarcodeActivity.class);
                        intent.putExtra("bill", billReceipt);
                        intent.putExtra("isclear", false);
                        startActivityForResult(intent, 10);
                        alertDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
        alertDialog.show();
    }

    private void refreshlistview(List<BillReceiptDetail> billReceiptDetails) {
        // Sorts the caller's list in place by item code before it is bound, so detailList keeps
        // the same order as the rows shown.
        Collections.sort(billReceiptDetails, new Comparator<BillReceiptDetail>() {
            @Override
            public int compare(BillReceiptDetail billDeliveryDtl1, BillReceiptDetail billDeliveryDtl2) {
                return billDeliveryDtl1.getItemCode().compareTo(billDeliveryDtl2.getItemCode());
            }
        });
        // A new adapter is made for every reload, and it takes over any pages appended to the old
        // one.
        adapter = new AsnReceiptDetailAdapter(getApplicationContext(), billReceiptDetails);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        lv.invalidate();
        // The change callback on the main list does nothing; totals are written back from the
        // detail dialog instead.
        adapter.setAddSubItemClickLister(new OnAddSubItemClickLister() {

            @Override
            public void onChange() {

            }
        });
    }

    /**
     * Stores the tapped position and loads every line of that row's item code, also matching the
     * box number in the box view, then shows them in AsnDetailDialog. The dialog's onChange adds
     * up stockInQty and the absolute willReceiptQty of its rows and writes both onto the tapped
     * row: rows of 3 and 2 with differences −1 and 2 give 5 and 3.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
            pos = position;
            ThreadUtils.getInstance().execuse(new Task(getApplicationContext()) {
                @Override
                public void doInBackground() {
                    if (currentPage == PAGE_ALL) {
                        // A null row returns before transfer, so no dialog opens.
                        if (detailList.get(position) == null) {
                            return;
                        }
                        String itemCode = adapter.getItem(pos).getItemCode();
                        details = receiptDao.queryByBillNoAndItemCode(billReceipt.getBillNo(), itemCode);
                    } else {
                        if (detailBoxList.get(position) == null) {
                            return;
                        }
                        String itemCode = boxAdapter.getItem(pos).getItemCode();
                        details = receiptDao.queryByBillNoAndItemCode(billReceipt.getBillNo(), itemCode, boxAdapter.getItem(pos).getBoxNo());
                    }
                    this.transfer("db", 100);
                }

                @Override
                public void doInUI(Object obj, Integer what) {
                    if (what == 100) {
                        if (!ListUtils.isEmpty(details)) {
                            // The dialog adapter is rebuilt for each tap, so onChange always
                            // totals the rows of the row being edited.
                            detailAdapter = new AsnReceiptDetailDialogAdapter(getApplicationContext(), details);
                            detailAdapter.setAddSubItemClickLister(new OnAddSubItemClickLister() {
                                @Override
                                public void onChange() {
                                    int num = 0;
                                    int diffnum = 0;
                                    if (currentPage == PAGE_ALL) {
                                        for (int i = 0; i < detailAdapter.getAllList().size(); i++) {
                                            num = num + detailAdapter.getItem(i).getStockInQty();
                                            diffnum = diffnum
                                                    + Math.abs(detailAdapter.getItem(i).getWillReceiptQty());
                                        }
                                        // Only the in-memory row and its adapter change here; the
                                        // value shown is the dialog's total.
                                        detailList.get(pos).setStockInQty(num);
                                        detailList.get(pos).setWillReceiptQty(diffnum);
                                        adapter.updateListView(detailList);
                                    } else {
                                        for (int i = 0; i < detailAdapter.getAllList().size(); i++) {
                                            num = num + detailAdapter.getItem(i).getStockInQty();
                                            diffnum = diffnum
                                                    + Math.abs(detailAdapter.getItem(i).getWillReceiptQty());
                                        }
                                        detailBoxList.get(pos).setStockInQty(num);
                                        detailBoxList.get(pos).setWillReceiptQty(diffnum);
                                        boxAdapter.updateListView(detailBoxList);
                                    }
                                }
                            });
                            asnDetailDialog = new AsnDetailDialog(AsnWaitActivity.this,
                                    detailAdapter, 2);
                            asnDetailDialog.show();
                        }
                    } else if (what == 101) {
                        ToastUtil.toasts(getApplicationContext(), obj.toString());
                    }
                }

                @Override
                public void onErray(Object obj, Integer what) {
                    if (obj != null) {
                        ToastUtil.toasts(getApplicationContext(), getString(R.string.errortext) + "："
                                + obj.toString());
                    }
                }
            });
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };
    /**
     * The title bar's back button takes the same path as the hardware back key.
     */
    private View.OnClickListener onBtnLeftClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            clickBack();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Created while the activity is built on the main thread, so runnables posted by postMessage
     * run on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * 确认
     */
    private void ifConfirmBill() {
        final UIAlertDialog alertDialog = new UIAlertDialog(this);
        alertDialog.setTitle(getString(R.string.isOrNoConfirm));
        alertDialog.setActionButton(getString(R.string.sure), new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                alertDialog.dismiss();
                confirmBill();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        alertDialog.setCancelButton(getString(R.string.cannel),
                new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
        alertDialog.show();
    }

    /**
     * Reads every saved line of the receipt. If any still has willReceiptQty above 0 the user
     * picks partial receipt (50) or finished (100); otherwise 100 is used without asking.
     */
    protected void confirmBill() {
        List<BillReceiptDetail> allDetailList = receiptDao.queryByBillNoSortByItemCode(this.billReceipt.getBillNo());
        boolean showDailog = false;
        for (BillReceiptDetail detail : allDetailList) {
            // A null difference counts as 0, so lines without one never bring up the choice.
            if ((detail.getWillReceiptQty() == null ? 0 : detail.getWillReceiptQty()) > 0) {
                showDailog = true;
                break;
            }
        }
        if (showDailog) {
            final UIAlertDialog alertDialog = new UIAlertDialog(this);
            alertDialog.setTitle(getString(R.string.isOrNoAsn));
            alertDialog.setActionButton(getString(R.string.batchesAsn), new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    confirmType = 50;
                    confirmReceiptBill();
                    alertDialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            alertDialog.setCancelButton(getString(R.string.end), new View.OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    confirmType = 100;
                    confirmReceiptBill();
                    alertDialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            alertDialog.show();
        } else {
            confirmType = 100;
            confirmReceiptBill();
        }
    }

    /**
     * Posts through the handler, so the toast, closing the dialog and finishing happen on the main
     * thread even when an upload callback calls it.
     */
    private void postMessage(final String msg) {
        Runnable startAct = new Runnable() {
            @Override
            public void run() {
                showToast(msg);
                dismissProgressDialog();
                finish();
            }
        };
        handler.post(startAct);
    }

    /**
     * Marks the receipt confirmed and updates the ASN in the background, then uploads when online
     * or closes the screen when offline. Code 100 means the save succeeded; 101 carries a message
     * to show.
     */
    private void confirmReceiptBill() {
        ThreadUtils.getInstance().execuse(new Task(AsnWaitActivity.this) {
            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
                // Checks only detailList, the first page of lines, before saving anything.
                if (ListUtils.isEmpty(detailList)) {
                    this.transfer(getString(R.string.billDelivery_detail_null), 101);
                    return;
                } else {
                    try {
                        // Only the leading yyyy-MM-dd part of each string is parsed, so the check
                        // compares calendar days. Neither the receipt nor the ASN is saved when the
                        // send-out day is after today. A string that cannot be parsed ends in the
                        // catch block and its message is shown.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = sdf.parse(bill.getSendOutDate());
                        Date dateNow = sdf.parse(DateUtil.getCurrentDateTimeString());
                        if (date.after(dateNow)) {
                            this.transfer(getString(R.string.CurrentDateLessFromDate), 101);
                            return;
                        }
                        // The receipt is saved before the ASN, so an error on the ASN save leaves
                        // the receipt in CONFIRM status already.
                        billReceipt.setStatus(BillStatusEnums.CONFIRM.getStatus());
                        billReceipt.setAuditor(PreferenceUtils.getPrefString(getApplicationContext(), "username", ""));
                        billReceipt.setAuditTime(DateUtil.getCurrentDateTimeString());
                        billReceipt.setUpdateTime(DateUtil.getCurrentDateTimeString());
                        billReceipt.setConfirmFlag(1);
                        billReceipt.setPartialOrOver(confirmType);
                        receiptDao.createOrUpdate(billReceipt);

                        //更新Asn单据状态
                        if (confirmType == 100) {
                            bill.setStatus(BillStatusEnums.OVER.getStatus());
                        } else if (confirmType == 50) {
                            bill.setStatus(BillStatusEnums.PARTRECEIPT.getStatus());
                        }
                        dao.createOrUpdate(bill);
                        this.transfer("db", 100);
                    } catch (Exception e) {
                        this.transfer(e.getMessage(), 101);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    // Offline, the save counts as done and the screen closes without an upload.
                    if (NetUtil.isNetworkConnected(getApplicationContext())) {
                        commonProDialog.show();
                        SyncBillReceiptData syncBillReceiptData = new SyncBillReceiptData(getApplicationContext(), new SyncDataCallback() {
                            @Override
                            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                                if (isSuccess) {
                                    postMessage(getString(R.string.receiptSuccess));
                                    commonProDialog.dismiss();
                                } else {
                                    // The dialog is made on the first failure only; its OK button
                                    // closes it and finishes the activity.
                                    if (dialog == null) {
                                        dialog = AlertDialogUtil.createOneBtnDialog(AsnWaitActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                                            @Override
                                            public void ok() {
                                                dialog.dismiss();
                                                AsnWaitActivity.this.finish();
                                            }
                                        }, getString(R.string.uploadFail), desc, getString(R.string.sure));
                                    }
                                    if (!dialog.isShowing()) {
                                        dialog.show();
                                    }
                                    commonProDialog.dismiss();
                                }
                            }
                        });
                        // When this query returns exactly one confirmed receipt that is not
                        // uploaded, the current receipt is uploaded; otherwise the ASN object is
                        // passed to uploadReceipt instead.
                        List<BillReceipt> billLists = receiptDao.queryByStatusAndisUpload(BillStatusEnums.CONFIRM.getStatus(), false, 1);
                        if (billLists.size() == 1) {
                            syncBillReceiptData.uploadReceipt(billReceipt);
                        } else {
                            syncBillReceiptData.uploadReceipt(bill);
                        }
                    } else {
                        postMessage(getString(R.string.receiptSuccess));
                        commonProDialog.dismiss();
                        finish();
                    }
                } else if (what == 101) {
                    if (obj != null) {
                        ToastUtil.toasts(getApplicationContext(), obj.toString());
                    }
                }
            }

            @Override
            public void finish() {
                super.finish();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Result code 11 from the barcode screen reloads page 0 without making the lines again; other
     * results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 11) {
            refreshListData(false);
        }
    }

    /**
     * The back key runs clickBack and then still passes the event to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            clickBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 返回键关闭页面
     */
    private void clickBack() {
        finish();
    }

    /**
     * Does only what the superclass does.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
