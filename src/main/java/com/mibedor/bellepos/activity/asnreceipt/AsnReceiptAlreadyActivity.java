/*
 * Shows a finished inspection: a BillAsn taken from the intent fills the header, and its receipt
 * detail lines are loaded from BillReceiptDao by the ASN bill number inside a Task and shown in a
 * list. Background steps report back with transfer code 100 for success, which doInUI uses to
 * refresh the adapter or open a dialog. The right title button switches between showing every line
 * and only the lines where the ASN quantity differs from the received quantity. Tapping a line
 * collects that item's details from every confirmed receipt that refers to this ASN bill and shows
 * them in a dialog. detailList is shared by the loader, the difference filter and the click
 * handler.
 */
package com.mibedor.bellepos.activity.asnreceipt;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.asnreceipt.AsnReceiptAlreadyAdapter;
import com.mibedor.bellepos.adapter.asnreceipt.AsnReceiptAlreadyDialogAdapter;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;
import com.mibedor.bellepos.bean.asnreceipt.BillReceipt;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.constant.BillStatusEnums;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.AsnReceiptDetailDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 验货已完成详情
 *
 */
public class AsnReceiptAlreadyActivity extends BaseActivity {

    private static final String TAG = "AsnReceiptAlreadyActivity";

    private View score_head;
    private TitleBarView title;
    private Button showdifferenceBtn;
    private ListView listView;
    private TextView goodsstateTv;// 订单状态
    private TextView billNoTv; // 订单号
    private TextView dateTv; // 日期
    private TextView goodssumTv; // 商品总数
    private TextView addressTv; // 门店
    private BillReceiptDao receiptDao;
    private BillAsn bill;



    /**
     * Starts empty so the adapter built in initView has a list before loading finishes; the loader
     * replaces it later.
     */
    private List<BillReceiptDetail> detailList = new ArrayList<BillReceiptDetail>();
    private AsnReceiptAlreadyAdapter adapter;
    /**
     * Lines for the detail dialog, rebuilt on each tap.
     */
    private List<BillReceiptDetail> details;
    private AsnReceiptDetailDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takedelivery_already);
        initTitleView();
        initView();
        // Must come after initView because it writes to the text views and adapter created there.
        initDate();
    }

    @Override
    protected void initTitleView() {
        score_head = findViewById(R.id.score_head);
        title = ((TitleBarView) score_head.findViewById(R.id.title_bar));
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                AsnReceiptAlreadyActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        title.setTitleText(getString(R.string.AlreadyTakeDetail));
        title.setBtnRight(R.drawable.show_differ_img);
        title.setBtnRightOnclickListener(onBtnRightClickListener);
    }

    @Override
    protected void initView(){
        showdifferenceBtn = (Button) findViewById(R.id.showDifferenceBtn);
        goodsstateTv = (TextView) findViewById(R.id.goodsstateTv);
        billNoTv = (TextView) findViewById(R.id.billNoTv);
        dateTv = (TextView) findViewById(R.id.dateTv);
        goodssumTv = (TextView) findViewById(R.id.goodsSumTv);
        addressTv = (TextView) findViewById(R.id.addressTv);
        // This button stays hidden; differences are toggled from the title's right button.
        showdifferenceBtn.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.lv);
        adapter = new AsnReceiptAlreadyAdapter(getApplicationContext(), detailList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    private void initDate(){
        receiptDao = BillReceiptDao.getInstance(getApplicationContext());
        // The intent must carry a BillAsn under "bill"; the lines below dereference it.
        bill = (BillAsn) getIntent().getSerializableExtra("bill");
        // Starts the detail load, which completes through the task's callbacks, while the header
        // is filled in below.
        showDetailInListview();
        billNoTv.setText(bill.getBillNo());
        dateTv.setText(DateUtil.dateWithoutTime(bill.getCreateTime()));
        // Store number and name are joined with no separator.
        addressTv.setText(bill.getStoreNo() + bill.getStoreName());
        // status is a string parsed to an Integer here, so a non-numeric value throws
        // NumberFormatException.
        goodsstateTv.setText(BillStatusEnums.getTextByStatus(Integer.valueOf(bill.status)));
        goodssumTv.setText(bill.getSum() + getString(R.string.piece));
    }

    /**
     * The progress dialog opens in onstart and closes in finish; code 100 refreshes the adapter
     * with the loaded list and code 101 shows obj as a toast.
     */
    private void showDetailInListview() {
        ThreadUtils.getInstance().execuse(new Task(this) {
            @Override
            public void onstart() {
                super.onstart();
                startProgressDialog();
            }

            @Override
            public void doInBackground() {
                // Replaces detailList itself, so the adapter only sees the new rows once
                // updateListView runs for code 100.
                detailList = receiptDao.queryListByAsnBillNo(bill.billNo, 100);
                transfer("成功", 100);
            }

            @Override
            public void doInUI(Object obj, Integer what) {
                if (what == 100) {
                    adapter.updateListView(detailList);
                } else if (what == 101) {
                    showToast(obj.toString());
                }
            }

            @Override
            public void onErray(Object exception, Integer type) {
                showToast(exception.toString());
            }

            @Override
            public void finish() {
                super.finish();
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void click(View v) {
        v.getId();
    }

     /**
      * True while the full list is shown, meaning the next click filters to differences.
      */
     private Boolean showDiff = true;  

     /**
      * Keeps rows whose ASN and received quantities differ, with null counted as 0: asn 10 and
      * received 8 gives 2 (kept), asn 5 and received null gives 5 (kept), asn 3 and received 5
      * gives -2 (kept), both null gives 0 (removed). It removes through the iterator and edits
      * detailList in place, so the full rows are gone; switching back reloads them from the DAO
      * through showDetailInListview.
      */
     private void showDiff() {
         if (showDiff) {
             title.setBtnRight(R.drawable.show_all_img);
             if (!ListUtils.isEmpty(detailList)) {
                 for (Iterator<BillReceiptDetail> billDetail = detailList.iterator();billDetail.hasNext();) {
                     BillReceiptDetail detail = billDetail.next();
                     int receiptQty;
                     if (detail.receiptQty == null) {
                         receiptQty = 0;
                     }else {
                         receiptQty = detail.receiptQty;
                     }
                     int purchaseQty;
                     if (detail.asnQty == null) {
                         purchaseQty = 0;
                     } else {
                         purchaseQty = detail.asnQty;
                     }
                     int diffQty = purchaseQty - receiptQty;
                     if (diffQty == 0) {
                         billDetail.remove();
                     }
                 }
                 adapter.updateListView(detailList);
             }
             showDiff = false;
         } else {
            title.setBtnRight(R.drawable.show_differ_img);
            showDetailInListview();
            showDiff = true;
         }

     }
    /**
     * A null row only records the click; otherwise a Task gathers the item's lines from confirmed
     * receipts, and no dialog opens when none are found.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (detailList.get(position) == null) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            } else {
                ThreadUtils.getInstance().execuse(new Task(getApplicationContext()) {
                    @Override
                    public void doInBackground() {
                        // Reads the row at the tapped position when the task's background step
                        // runs.
                        String itemCode = detailList.get(position).itemCode;
                        String asnBillNo = bill.billNo;
                        // Only receipts in CONFIRM status that refer to this ASN bill contribute
                        // lines.
                        List<BillReceipt> receipts = receiptDao.getBillByRef(asnBillNo, BillStatusEnums.CONFIRM.getStatus());
                        details = new ArrayList<>();
                        if (receipts != null) {
                            for (BillReceipt receipt : receipts) {
                                details.addAll(receiptDao.queryByBillNoAndItemCode(receipt.billNo, itemCode));
                            }
                        }
                        transfer("db", 100);
                    }

                    @Override
                    public void doInUI(Object obj, Integer what) {
                        if (what == 100) {
                            if (!ListUtils.isEmpty(details)) {
                                AsnReceiptAlreadyDialogAdapter detailAdapter = new AsnReceiptAlreadyDialogAdapter(getApplicationContext(), details);
                                dialog = new AsnReceiptDetailDialog(AsnReceiptAlreadyActivity.this, detailAdapter,2);
                                dialog.show();
                            }
                        } else if (what == 101) {
                            ToastUtil.toasts(getApplicationContext(), obj.toString());
                        }
                    }
                });
                // Click tracking runs once the task has been handed to ThreadUtils.
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        }
    };

    /**
     * Each press switches between the full and difference-only lists and swaps the button icon.
     */
    private View.OnClickListener onBtnRightClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            showDiff();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
