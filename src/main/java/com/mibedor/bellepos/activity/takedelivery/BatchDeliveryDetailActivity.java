/*
 * Shows one delivery-receipt bill: the header comes from the bill passed in the launching Intent,
 * and its detail lines are loaded from the local database through a background Task into a
 * ListView. When a row's checked quantity is changed, the detail adapter calls back here. The
 * callback recomputes the bill's total checked quantity, shows it, and saves it on the bill
 * record. When box mode or RFID is on, the right title button switches the same ListView between
 * per-line rows and per-box totals built from the in-memory lines. Tapping a box opens its lines
 * in TakeDeliveryBoxActivity. Long-pressing a box asks for confirmation, then zeroes its checked
 * quantities in the database, in memory and in two RFID tables. Both views read the shared
 * billDeliveryDtls list.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.takedelivery.BatchDeliveryDetailAdapter;
import com.mibedor.bellepos.adapter.takedelivery.TakeDeliveryWaitBoxAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryBoxBean;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BatchDeliveryDetailActivity extends BaseActivity {

    private TextView billNotextview, datetextview, addresstextview, goodsstatetextview, goodssumtextview;
    private ListView listView;
    private BatchDeliveryDetailAdapter adapter;
    private TakeDeliveryWaitBoxAdapter boxAdapter;
    /**
     * Starts empty so the first adapter has a list before the query returns. The background task
     * later replaces this reference, and the box view, the box clear and the switch back to rows
     * all read whatever it holds then.
     */
    private List<BillDeliveryDtl> billDeliveryDtls = new ArrayList<>();
    private BillDeliveryDtlDao billDeliveryDetailDao;
    private BillDeliveryWaitListDao billDeliveryWaitListDao;
    private BillDeliveryWaitList billDeliveryWaitList;
    private View score_head;
    private TitleBarView title;
    private CommonProDialog commonProDialog;
    /**
     * Read once from the Intent bill and handed to every BatchDeliveryDetailAdapter this screen
     * creates.
     */
    private Integer status;
    /**
     * True while per-line rows are shown, so the next right-button press builds the box view; each
     * press flips it.
     */
    private boolean showBox = true;
    /**
     * Holds the last total from changeGoodsSumTextView, which resets it to zero before summing.
     */
    private int sum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchdeliverydetail);
        // Order matters: initDate reads the Intent, binds the adapter to the ListView and queries
        // through the detail DAO, so the DAOs and views must already exist.
        initDao();
        initTitleView();
        initView();
        initDate();
    }

    /**
     * 初始化Dao
     *
     */
    private void initDao() {
        billDeliveryDetailDao = BillDeliveryDtlDao.getInstance(getApplicationContext());
        billDeliveryWaitListDao = BillDeliveryWaitListDao.getInstance(getApplicationContext());
    }

    /**
     * 初始化标题栏
     */
    @Override
    protected void initTitleView() {
        score_head = findViewById(R.id.score_head);
        title = (TitleBarView) score_head.findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(onBtnLeftClickListener);
        title.setTitleText(getString(R.string.takeDelivery_detail));
        // The right button, and with it the whole box view and box clear, exists only when
        // BoxNoUtil.isBoxModeShop or ShopUtil.IsOpenRfid returns true; otherwise
        // onBtnRightClickListener is never attached.
        if (BoxNoUtil.isBoxModeShop(this) || ShopUtil.IsOpenRfid(getBaseContext())) {
            title.setBtnRight(R.drawable.icon_show_box);
            title.setBtnRightOnclickListener(onBtnRightClickListener);
        }
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        commonProDialog = new CommonProDialog(this);
        billNotextview = (TextView) findViewById(R.id.billNoTv);
        datetextview = (TextView) findViewById(R.id.dateTv);
        addresstextview = (TextView) findViewById(R.id.addressTv);
        goodsstatetextview = (TextView) findViewById(R.id.goodsstateTv);
        goodssumtextview = (TextView) findViewById(R.id.goodsSumTv);
        listView = (ListView) findViewById(R.id.lv);
    }

    /**
     * 初始化数据
     */
    private void initDate() {
        // The launching Intent must carry the bill under the key "billdeliverywaitlist"; if the
        // Intent has no extras, getExtras() returns null and this line throws.
        billDeliveryWaitList = (BillDeliveryWaitList) getIntent().getExtras().get("billdeliverywaitlist");
        status = billDeliveryWaitList.getStatus();
        // Bound to the still-empty list; doInUI refills it once the query returns.
        adapter = new BatchDeliveryDetailAdapter(getApplicationContext(), billDeliveryDtls, status);
        // Every add or subtract in a row comes back here, so the header total and the bill's
        // stored checked total follow the edited lines.
        adapter.setAddSubItemClickLister(new CallBackInterface() {
            @Override
            public void onChange() {
                changeGoodsSumTextView();
            }
        });
        listView.setAdapter(adapter);
        // The Task's hooks show the progress dialog in onstart, load the lines in doInBackground,
        // pass code 100 to doInUI through transfer, and dismiss the dialog in finish. The header
        // below is filled at once from the Intent bill, without waiting for this query.
        ThreadUtils
                .getInstance()
                .execuse(new Task(this) {
                    @Override
                    public void onstart() {
                        super.onstart();
                        commonProDialog.show();
                    }

                    @Override
                    public void doInBackground() {
                        // 从数据库中取出明细数据
                        billDeliveryDtls = billDeliveryDetailDao.queryByBillNoSortByItemCode(billDeliveryWaitList.getBillNo());
                        transfer("db", 100);
                    }

                    @Override
                    public void doInUI(Object result, Integer what) {
                        // Code 100 is the only code this task sends; code 101 would show the
                        // result text as a toast.
                        if (what == 100) {
                            adapter.updateListView(billDeliveryDtls);
                        } else if (what == 101) {
                            showToast(result.toString());
                        }
                    }

                    @Override
                    public void onErray(Object result, Integer what) {
                        // An error with a null result shows no toast.
                        if (result != null) {
                            showToast(getString(R.string.errortext) + "：" + result.toString());
                        }
                    }

                    @Override
                    public void finish() {
                        super.finish();
                        commonProDialog.dismiss();
                    }

                });

        // 主页面
        initBillDetailForView(billDeliveryWaitList);
    }

    /**
     * 初始化主页面
     */
    private void initBillDetailForView(BillDeliveryWaitList billDeliveryWaitList) {
        billNotextview.setText(billDeliveryWaitList.getBillNo());
        datetextview.setText(DateUtil.date("yyyy-MM-dd", billDeliveryWaitList.getCreateTime()));
        // Store number and store name are joined with no separator between them.
        addresstextview.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
        goodsstatetextview.setText(billDeliveryWaitList.getBillTypeStr());
        // Shows the checked total stored on the bill until changeGoodsSumTextView recomputes it
        // from the rows.
        goodssumtextview.setText(billDeliveryWaitList.getCheckTotalQty() + getString(R.string.tiao));
    }

    /**
     * Left empty because the title buttons use their own listeners below.
     */
    @Override
    protected void click(View view) {
    }

    /**
     * 标题栏的返回事件监听器
     */
    private View.OnClickListener onBtnLeftClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 标题栏的菜单事件监听器
     */
    private View.OnClickListener onBtnRightClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The first press builds the box summary; the next one restores the per-line rows.
            if (showBox) {
                title.setBtnRight(R.drawable.show_all_img);
                List<String> boxList = new ArrayList<>();
                // Box numbers are queried by bill number from the DAO, but the totals below are
                // summed from the in-memory billDeliveryDtls.
                boxList = BillDeliveryDtlDao.getInstance(getBaseContext()).getBillDeliveryBox(billDeliveryWaitList.getBillNo());
                List<TakeDeliveryBoxBean> deliveryBoxBeans = new ArrayList<>();
                if (!ListUtils.isEmpty(billDeliveryDtls)) {
                    int sendOutQty;
                    int checkQty;
                    // For each box, one pass over all lines adds up the sent-out and checked
                    // quantities of lines with that box number and collects those lines into the
                    // bean. For example, lines in box A with sent/checked 5/3 and 2/2 give
                    // sent-out 7, checked 5 and a difference of 2.
                    for (String dtl : boxList) {
                        sendOutQty = 0;
                        checkQty = 0;
                        TakeDeliveryBoxBean boxBean = new TakeDeliveryBoxBean();
                        for (BillDeliveryDtl deliveryDtl : billDeliveryDtls) {
                            // Calling equals on the box-list string means a line with a null box
                            // number simply doesn't match.
                            if (dtl.equals(deliveryDtl.getBoxNo())) {
                                sendOutQty += deliveryDtl.getSendOutQty();
                                checkQty += deliveryDtl.getCheckQty();
                                boxBean.addBillDeliveryDtls(deliveryDtl);
                            }
                        }
                        boxBean.SetBox(dtl);
                        boxBean.SetSendOutQty(sendOutQty);
                        boxBean.SetCheckTotalQty(checkQty);
                        // Difference is sent-out minus checked, so it is positive when fewer items
                        // were checked than were sent.
                        boxBean.setDiffSum(sendOutQty - checkQty);
                        deliveryBoxBeans.add(boxBean);
                    }
                    // Swapping the adapter replaces the detail rows; the item and long-press
                    // listeners below exist only for the box view and are removed when switching
                    // back.
                    boxAdapter = new TakeDeliveryWaitBoxAdapter(getBaseContext(), deliveryBoxBeans);
                    listView.setAdapter(boxAdapter);
                    boxAdapter.notifyDataSetChanged();
                    listView.invalidate();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TakeDeliveryBoxBean deliveryBoxBean = boxAdapter.getItem(position);
                            if (deliveryBoxBean != null) {
                                Intent intent = new Intent();
                                intent.putExtra("boxNo", deliveryBoxBean.getBox());
                                // The cast needs the list returned by getBillDeliveryDtls to be
                                // Serializable at runtime, or it throws ClassCastException.
                                intent.putExtra("BillDeliveryDtls", (Serializable) deliveryBoxBean.getBillDeliveryDtls());
                                intent.setClass(getBaseContext(), TakeDeliveryBoxActivity.class);
                                startActivity(intent);
                            }
                            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        }
                    });
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            TakeDeliveryBoxBean deliveryBoxBean = boxAdapter.getItem(position);
                            if (deliveryBoxBean != null) {
                                // Returning true consumes the long press, so the item click does
                                // not also fire.
                                clearByBoxNo(deliveryBoxBean);
                                return true;
                            }
                            return false;
                        }
                    });
                }
                // The next press takes the else branch and restores the detail rows.
                showBox = false;
            } else {
                title.setBtnRight(R.drawable.icon_show_box);
                showBox = true;
                // A fresh detail adapter is built over the current billDeliveryDtls, so checked
                // quantities zeroed by a box clear show in the rows. The change callback is
                // registered again on it.
                adapter = new BatchDeliveryDetailAdapter(getApplicationContext(), billDeliveryDtls, status);
                adapter.setAddSubItemClickLister(new CallBackInterface() {
                    @Override
                    public void onChange() {
                        changeGoodsSumTextView();
                    }
                });
                listView.setAdapter(adapter);
                // Removing the box listeners stops taps on detail rows from opening a box screen
                // or a clear prompt.
                listView.setOnItemClickListener(null);
                listView.setOnItemLongClickListener(null);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 更改总数的textview
     */
    private void changeGoodsSumTextView() {
        // Sums every row of the detail adapter held in the adapter field, even while the box view
        // is shown. For example, rows with checked 3, 0 and 2 give 5, which is shown followed by
        // the unit string and stored as the bill's checked total.
        sum = 0;
        for (int i = 0; i < adapter.getAllList().size(); i++) {
            sum += adapter.getItem(i).getCheckQty();
        }
        goodssumtextview.setText(sum + getString(R.string.tiao));
        // Every recompute also writes the bill record, so each row change costs one database
        // update.
        updateListCheckTotalQty(sum);
    }

    /**
     * 更新单据的实收数量
     */
    private void updateListCheckTotalQty(Integer checkTotalQty) {

        // Changes the bill object from the Intent in memory, then saves it through the wait-list
        // DAO.
        billDeliveryWaitList.setCheckTotalQty(checkTotalQty);
        billDeliveryWaitListDao.update(billDeliveryWaitList);

    }

    /**
     * 根据箱号，清除一整个箱的商品
     *
     * @param deliveryBoxBean
     */
    private void clearByBoxNo(final TakeDeliveryBoxBean deliveryBoxBean) {
        // Clearing runs only after the positive button; the negative button only records the
        // tracking event.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.operationHint));
        builder.setMessage(getString(R.string.isClearAllByBoxNo) + "\n箱号:" + deliveryBoxBean.getBox());
        builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                //要清除的箱号
                String boxNo = deliveryBoxBean.getBox();
                //单号
                String orderNo = "";
                if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
                    orderNo = billDeliveryWaitList.getBillNo();
                }
                try {
                    if (billDeliveryDtls != null) {
                        //更新单据过程表
                        billDeliveryDetailDao.setAllZeroByBillNoAndBoxNo(orderNo, boxNo);
                        int boxDiff = 0;
                        //修改全局的Dtl,用于更新页面
                        for (int i = 0; i < billDeliveryDtls.size(); i++) {
                            if (billDeliveryDtls.get(i).getBoxNo().equals(boxNo)) {
                                billDeliveryDtls.get(i).setCheckQty(0);
                                // With every checked quantity in the box now zero, the difference
                                // equals the box's total sent-out quantity; for example, lines
                                // sent 4 and 3 give a difference of 7.
                                boxDiff += billDeliveryDtls.get(i).getSendOutQty();
                            }
                        }
                        deliveryBoxBean.setDiffSum(boxDiff);

                    }
                    //更新箱的数量
                    deliveryBoxBean.SetCheckTotalQty(0);
                    //同步清除RFID表中的对应的数据
                    TakeDeliveryRfidDbManager.getInstance(BatchDeliveryDetailActivity.this).deleteRfidByBillNoAndBoxNo(orderNo, boxNo);
                    // Both the take-delivery RFID table and the record RFID table drop this bill's
                    // entries for the box, so scanned tags match the zeroed lines.
                    RecordRfidDbManager.getInstance(BatchDeliveryDetailActivity.this).deleteRfidByBillNoAndBoxNo(orderNo, boxNo);
                    //更新箱子和页面数量
                    changeGoodsSumTextView();
                    // changeGoodsSumTextView has just saved the new bill total from the detail
                    // adapter; this redraws the box rows with their new checked and difference
                    // values.
                    if (boxAdapter != null) {
                        boxAdapter.notifyDataSetChanged();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    showToast(getString(R.string.errortext) + "：" + e.getMessage());
                }
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        });
        builder.create().show();


    }

}
