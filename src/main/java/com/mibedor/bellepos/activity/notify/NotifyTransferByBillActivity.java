/*
 * Shows the detail lines of one transfer notification bill, lets the user pick a transport mode
 * and confirm the transfer out, then saves the result locally, uploads it and prints it. onCreate
 * builds the views and then calls initDate, which loads the lines through NotifyInfoDetailDao,
 * works out each line's waitQty and status from any scan records, and fills the list. The sure
 * button leads to sure(), which validates the inputs and builds a NotifyDeliveryDto. Once
 * confirmed, it saves through NotifyDao, updates the header status and uploads through one of four
 * sync methods, chosen by box mode and the "isHttpsss" preference. Each sync callback sets
 * isReloadData and calls print(key), which chooses a print style from the is_print_notify_tag
 * preference; initDate then runs again and either closes the screen or offers to transfer the
 * rest. The line list, the current adapter, logisticsMode, transferType and the flags isSure,
 * isFinish and isReloadData are shared by all of these paths.
 */
package com.mibedor.bellepos.activity.notify;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.JsonUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.transfer.ExpressActivity;
import com.mibedor.bellepos.adapter.notify.NotifyTransferByBillAdapter;
import com.mibedor.bellepos.adapter.notify.NotifyTransferByBoxAdapter;
import com.mibedor.bellepos.bean.notify.BillTransferNtBarDtlDto;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.BillTransferNtYdDto;
import com.mibedor.bellepos.bean.notify.NotifyAutoExpressBean;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.bean.notify.NotifyBoxBean;
import com.mibedor.bellepos.bean.notify.NotifyDeliveryDto;
import com.mibedor.bellepos.bean.transfer.ShipperInfo;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.NotifyRfidDbManager;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.common.MD5Util;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncNotifyBoxData;
import com.mibedor.bellepos.util.sync.SyncNotifyData;
import com.mibedor.bellepos.util.synchttps.SyncNotifyBoxDataHttps;
import com.mibedor.bellepos.util.synchttps.SyncNotifyDataHttps;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.TitleBarView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货通知单详情（按单）
 */
public class NotifyTransferByBillActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {
    private final static String TAG = "NotifyTransferByBillActivity";
    private TitleBarView titleBar;
    /**
     * Toggled by the right title button, and opened by sure() when no transport mode is chosen
     * yet; scanned barcodes are only written into noEdit while this panel is visible.
     */
    private LinearLayout handLayout;// 可隐藏
    private BarcodeEditText barcodeEditText;
    /**
     * checkagainBtn opens the scan screen, sureBtn starts sure() (or the auto-express dialog for
     * type 73), and wait_TransferBtn is relabelled in initView to act as the clear-scans button.
     */
    private Button checkagainBtn, sureBtn, wait_TransferBtn; // 再次抽查
    /**
     * The three transport buttons; their click handlers highlight one of them and set
     * logisticsMode to 2, 3 or 8 respectively.
     */
    private Button logisticsBtn, threeBtn, backBtn;
    /**
     * Rows holding the transport company and number; ThreeDistributionBtn shows them, and the
     * other two click handlers hide them.
     */
    private LinearLayout compLinear, noLinear;
    /**
     * Not typed by the user: filled with the shipper name from the ShipperInfo that
     * ExpressActivity returns with result code 23.
     */
    private TextView compEdit;
    /**
     * Shows which of two texts applies, depending on whether the chosen shipper's backWarehouse
     * equals "0"; hidden again by the mode-2 and mode-3 handlers.
     */
    private TextView backWarehouseText;
    /**
     * noEdit receives scanned barcodes and is sent as the transport number; remarkEt starts with
     * the intent's "remark" extra and is sent only when not empty.
     */
    private EditText noEdit, remarkEt;
    private ListView listview;
    private View btnLay;
    private RadioButton rdBtn1, rdBtn2;
    /**
     * Replaced by a new instance on every refreshListView call, so it always belongs to the list
     * currently shown; sure() saves the lines it returns from getAllList().
     */
    private NotifyTransferByBillAdapter adapter;// 按单
    /**
     * Only set while the box view is shown, and read by that view's item click listener.
     */
    private NotifyTransferByBoxAdapter boxAdapter;// 按箱
    /**
     * Taken from the intent's "barcode" extra and returned as "billNo" by finishResult, even after
     * showFinishDialog has put a different number into barcodeEditText.
     */
    private String billnocode;// 单据号

    private BarcodeScanCommon barcodeScanCommon;
    /**
     * Loaded by initDate and replaced by the list returned with result code 10; the first entry
     * supplies the bill number, shop number, store number and shopNoFrom that most queries and
     * deletions use.
     */
    private List<BillTransferNtDtlDto> billTransferNtDtlDtos;// 转储通知单操作详情集合
    private NotifyInfoDetailDao dao;
    private TransferDetailDtlDao transferDetailDtlDao;
    /**
     * Set from result code 23 and cleared when the user chooses to continue in showFinishDialog;
     * sure() copies its fields into the upload for mode 8 when transferType is not 73.
     */
    private ShipperInfo shipperInfo;
    /**
     * Labels beside the company and number fields; each mode handler rewrites their text to fit
     * the mode.
     */
    private TextView exCompany, exNo;// 快递文字
    /**
     * Zero makes sure() stop with a reminder; setAutoExpressViewStatus forces 8 for transferType
     * 73, and showFinishDialog resets it to 0 before re-applying that rule.
     */
    private int logisticsMode = 0;// 物流方式:0为没选，1为快递，
    // 2为物流公司，3为门店自提，4为集团配送,5为第三方物流，6为第三方配送，8为第三方
    private int transferType = 0;// 类型:0为门店调入,日调系统生成的,非实物单，不需输入出货单号和出货公司
    // ,其它类型不传默认为门店调入
    // 1为公司调出,3：配送调出
    // 门店调拨出库:73
    private int billType = 1317;// 单据类型:1317：仓调店、1319：店调店、1313：仓调仓、1320：店调仓、1322：暂估店调店
    /**
     * True means the next press of the diff button shows only lines whose counts don't add up; the
     * flag flips on each toggle.
     */
    private boolean isDiffShow = true;
    /**
     * Shared by the box-mode sync callbacks so a second upload failure reuses the dialog already
     * on screen instead of opening another one.
     */
    private AlertDialog dialog;
    /**
     * Blocks a second save while one confirmation is being handled; set before saving, and cleared
     * again on save failure or when showFinishDialog lets the user continue.
     */
    private boolean isSure = false;
    /**
     * True means the next press of the box button groups the scan records by box; false means it
     * returns to the line list.
     */
    private boolean showBox = true;
    /**
     * The notification bill from the intent's "data" extra; sure() copies its buyout, item order
     * type and recall fields into the upload, and showFinishDialog uses its bill number.
     */
    private NotifyBean bill;// 收货通知单
    /**
     * Every sync callback for the current bill sets this, whether the upload succeeded or not; it
     * then makes initDate close or prompt, and makes the back key return a result.
     */
    private boolean isReloadData = false; // 是否重新加载数据(作为是否返回值的判断)
    /**
     * Filled first from the cached preference JSON and then from the server; the names fill the
     * auto-express dialog, and the entry picked there supplies the transport company and shipper
     * number in sure().
     */
    private List<NotifyAutoExpressBean> mNotifyAutoExpressBeanList = new ArrayList<>();
    /**
     * -1 means nothing is chosen; the dialog's single-choice click sets it, and sure() reads it
     * before the dialog resets it.
     */
    private int mAutoDialogSelectedIndex = -1;

    /**
     * initTitleView and initView must run first because initDate writes into barcodeEditText,
     * rdBtn2 and the list view, and setAutoExpressViewStatus must follow initDate because it
     * depends on the transferType read from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifytransferbybill);
        initTitleView();
        initView();
        initDate();
        setAutoExpressViewStatus(true);
    }

    /**
     * Does nothing unless transferType is 73. In that case it hides the three mode buttons, shows
     * a fixed, unclickable auto button styled as pressed, and forces logisticsMode to 8. It
     * fetches the express list only when isNeedNet is true; showFinishDialog passes false so the
     * mode is restored without a new request.
     */
    private void setAutoExpressViewStatus(boolean isNeedNet) {
        if (transferType == 73) {
            threeBtn.setVisibility(View.GONE);
            logisticsBtn.setVisibility(View.GONE);
            backBtn.setVisibility(View.GONE);

            LinearLayout ll = (LinearLayout)findViewById(R.id.notify_ll_ys);
            Button btn = (Button)findViewById(R.id.btn_notify_auto);
            btn.setClickable(false);
            btn.setVisibility(View.VISIBLE);
            btn.setBackgroundResource(R.drawable.notify_btn_pressed);
            btn.setTextColor(Color.BLACK);
            ll.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            logisticsMode = 8;

            if (isNeedNet) {
                getAutoExpressInfo();
            }
        }
    }

    /**
     * Used only for transferType 73. It lists the loaded express names, and the list order matches
     * mNotifyAutoExpressBeanList, so choice i stands for entry i. An empty or null list only shows
     * a toast, and sure() is never reached.
     */
    private void showAutoExpressDialog() {
        if (null != mNotifyAutoExpressBeanList && mNotifyAutoExpressBeanList.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            List<String> tempList = new ArrayList<>();
            for (NotifyAutoExpressBean list : mNotifyAutoExpressBeanList) {
                tempList.add(list.getLogisticsName());
            }
            final String[] items = tempList.toArray(new String[tempList.size()]);
            builder.setTitle(R.string.notify_auto_express_dialog_title);
            // Starting at -1 leaves no entry pre-checked, so the user must tap one before
            // confirming counts.
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mAutoDialogSelectedIndex = i;
                }
            });
            // The listener is left null here and attached in onShow, because a builder-supplied
            // positive button always dismisses the dialog, while this one must stay open when
            // nothing is selected.
            builder.setPositiveButton(R.string.sure, null);

            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (-1 != mAutoDialogSelectedIndex) {
                                dialog.dismiss();
                                // sure() reads mAutoDialogSelectedIndex right away, before it
                                // returns, so the index is reset only afterwards.
                                sure();
                                mAutoDialogSelectedIndex = -1;
                            } else {
                                showToast(getString(R.string.notify_auto_express_dialog_error));
                            }
                        }
                    });
                }
            });
            // Not cancelable, so the dialog can only be left by choosing an entry and pressing the
            // positive button.
            dialog.setCancelable(false);
            dialog.show();
        } else {
            showToast(getString(R.string.notify_auto_express_null));
        }
    }

    /**
     * Rebuilds the screen from the database and runs again after every upload callback, so it must
     * reload the lines rather than trust the ones in memory. For each line it sets waitQty and may
     * set status to 1, using one of two rule sets depending on whether scan records exist. Whether
     * the action row ends up visible then decides if any work remains.
     */
    @SuppressLint("NewApi")
    private void initDate() {
        transferDetailDtlDao = new TransferDetailDtlDao(this);
        // The print settings are read again on each reload, so a preference change takes effect
        // after the next upload.
        is_print_notify_tag = PreferenceUtils.getPrefInt(this, "is_print_notify_tag", 0);
        printTagChoice = PreferenceUtils.getPrefInt(this, "printBModel", 0);

        // getExtras() must be non-null here; this DTO supplies the query keys and the billType.
        BillTransferNtDtlDto billTransferNtDtlDto = ((BillTransferNtDtlDto) getIntent().getExtras().get("billTransferNtDtlDto"));
        billnocode = getIntent().getExtras().getString("barcode", "");
        transferType = getIntent().getExtras().getInt("transferType");
        bill = (NotifyBean) getIntent().getSerializableExtra("data");
        barcodeEditText.setText(billnocode);
        dao = NotifyInfoDetailDao.getInstance(getApplicationContext());
        billTransferNtDtlDtos = dao.queryBillTransferNtDtlDtoList(
                billTransferNtDtlDto.getNotifyBean().getBillNo(),
                billTransferNtDtlDto.getShopNo(), billTransferNtDtlDto.getStoreNo());
        // Hidden by default and shown below only when some line still has work; initDate uses this
        // visibility as the "work remaining" signal at the end.
        findViewById(R.id.line_below_ref).setVisibility(View.GONE);

        boolean isclean = false;//是否已经扫瞄过
        // Scan records are looked up with the first line's keys; with no lines, isclean stays
        // false and both loops do nothing.
        if (billTransferNtDtlDtos.size() > 0) {
            List<BillTransferNtBarDtlDto> billTransferNtBarYdDtos = NotifyDao.getInstance(getApplicationContext()).getBillTransferNtBarYdDtl
                    (billTransferNtDtlDtos.get(0).getNotifyBean().getBillNo(), billTransferNtDtlDtos.get(0).getShopNo(), billTransferNtDtlDtos.get(0).getStoreNo(), billTransferNtDtlDtos.get(0).getShopNoFrom());
            if (billTransferNtBarYdDtos.size() > 0) {
                isclean = true;
            }
        }

        if (isclean) {
            for (int i = 0; i < billTransferNtDtlDtos.size(); i++) {
                //判断是否差异中
                boolean status = true;
                int WaitQty = 0;
                // Only lines with no diff reason and status 0 are worked out from the scan
                // records; all other lines get waitQty 0 and then reach the completion checks
                // below.
                if (isNull(billTransferNtDtlDtos.get(i).getDiffReason()) && billTransferNtDtlDtos.get(i).getStatus() == 0) {
                    //根据skuno查询未接收数
                    WaitQty = NotifyDao.getInstance(getApplicationContext()).getTransferNtBarYdDtlWaitQtys(billTransferNtDtlDtos.get(i).getNotifyBean().getBillNo(), billTransferNtDtlDtos.get(i).getShopNo(), billTransferNtDtlDtos.get(i).getStoreNo(), billTransferNtDtlDtos.get(i).getShopNoFrom(), billTransferNtDtlDtos.get(i).getSkuNo());
                    // A result of -1 from the query is handled apart from real counts. Example:
                    // qty 0 and sendQty 3 first give waitQty -3, and the qty-0 check below then
                    // marks the line done with waitQty 0.
                    if (WaitQty == -1) {
                        //当其中-1时,未接收数为0
                        billTransferNtDtlDtos.get(i).setWaitQty(0);
                        if (billTransferNtDtlDtos.get(i).getQty() == 0) {
                            //当其中-1时,如果0签sendqty>qty,未接收数为负数
                            billTransferNtDtlDtos.get(i).setWaitQty(billTransferNtDtlDtos.get(i).getQty() - billTransferNtDtlDtos.get(i).getSendQty());
                        }
                    } else {
                        //差异原因不为空
                        String diffReason = NotifyDao.getInstance(getApplicationContext()).getBillTransferNtBarYdDto(billTransferNtDtlDtos.get(i).getNotifyBean().getBillNo(), billTransferNtDtlDtos.get(i).getShopNo(), billTransferNtDtlDtos.get(i).getStoreNo(), billTransferNtDtlDtos.get(i).getShopNoFrom(), billTransferNtDtlDtos.get(i).getSkuNo()).getDiffReason();
                        // A count of zero or more comes with the diff reason stored on the scan
                        // record, and both replace the values in memory.
                        billTransferNtDtlDtos.get(i).setWaitQty(WaitQty);
                        billTransferNtDtlDtos.get(i).setDiffReason(diffReason);
                        findViewById(R.id.line_below_ref).setVisibility(View.VISIBLE);//按钮
                        // With zero units waiting on a line that has scans, the status flag blocks
                        // the completion checks below, so the line stays at status 0 instead of
                        // being closed.
                        if (WaitQty == 0) {
                            status = false;
                        }
                    }
                } else {
                    billTransferNtDtlDtos.get(i).setWaitQty(0);
                }

                // Example for qty 5 with diff reason set: waitQty is 0, the local WaitQty is still
                // 0 (not -1) and status is true, so the line is marked done. With qty 0 the line
                // is only closed when the query returned -1.
                if (billTransferNtDtlDtos.get(i).getQty() == 0) {
                    if (billTransferNtDtlDtos.get(i).getWaitQty() != 0) {
                        if (WaitQty == -1 && status) {
                            //设置为完成
                            billTransferNtDtlDtos.get(i).setStatus(1);
                            billTransferNtDtlDtos.get(i).setWaitQty(0);
                        }
                    }
                } else {
                    if (billTransferNtDtlDtos.get(i).getWaitQty() <= 0) {
                        if (WaitQty != -1 && status) {
                            //设置为完成
                            billTransferNtDtlDtos.get(i).setStatus(1);
                            billTransferNtDtlDtos.get(i).setWaitQty(0);
                        }
                    }
                }
                // Any line with units still waiting makes the action row visible.
                if (billTransferNtDtlDtos.get(i).getWaitQty() > 0) {
                    findViewById(R.id.line_below_ref).setVisibility(View.VISIBLE);//显示按钮
                }
            }
        } else {
            // With no scans yet, waitQty is qty minus sendQty. Example: qty 10, sendQty 4 gives 6
            // and shows the row; qty 10, sendQty 10 gives 0 and marks the line done; qty 0,
            // sendQty 2 gives -2, which is cleared to 0 and marked done.
            for (int i = 0; i < billTransferNtDtlDtos.size(); i++) {
                //未开始扫瞄
                if (isNull(billTransferNtDtlDtos.get(i).getDiffReason()) && billTransferNtDtlDtos.get(i).getStatus() == 0) {
                    billTransferNtDtlDtos.get(i).setWaitQty(billTransferNtDtlDtos.get(i).getQty() - billTransferNtDtlDtos.get(i).getSendQty());
                } else {
                    billTransferNtDtlDtos.get(i).setWaitQty(0);
                }
                if (billTransferNtDtlDtos.get(i).getQty() == 0) {
                    if (billTransferNtDtlDtos.get(i).getWaitQty() != 0) {
                        //设置为完成
                        billTransferNtDtlDtos.get(i).setStatus(1);
                        billTransferNtDtlDtos.get(i).setWaitQty(0);
                    }
                } else if (billTransferNtDtlDtos.get(i).getWaitQty() <= 0) {
                    //设置为完成
                    billTransferNtDtlDtos.get(i).setStatus(1);
                    billTransferNtDtlDtos.get(i).setWaitQty(0);
                }

                if (billTransferNtDtlDtos.get(i).getWaitQty() > 0) {
                    findViewById(R.id.line_below_ref).setVisibility(View.VISIBLE);//显示按钮
                }
            }
        }

        // The scanner constructor throws an Error on devices without a scanner. The screen then
        // works without scanning, and barcodeScanCommon stays null; the lifecycle methods check
        // for that. It is made once, so onPause unregisters the receiver that onResume registered.
        if (barcodeScanCommon == null)
            try {
                barcodeScanCommon = new BarcodeScanCommon(this, false,
                        onResultListener);
            } catch (Error e) {
                showToast(R.string.no_scan_device);
                e.printStackTrace();
            }

        Logger.i(TAG, "billTransferNtDtlDtos", billTransferNtDtlDtos.toString());
        // Always shows the full list; isDiffShow is left as it was.
        refreshListView(billTransferNtDtlDtos);

        // Bill type 1319 changes the label of the second transfer-type radio button; billType is
        // also used by the arrow click and onCheckedChanged.
        String transferStr = getResString(R.string.transferTm);
        billType = billTransferNtDtlDto.getBillType();
        if (billType == 1319) {
            transferStr = getResString(R.string.transferGj);
        }
        rdBtn2.setText(transferStr);

        // isSure is cleared here so that, after continuing, the user can confirm a second transfer
        // of the remaining lines.
        if (isReloadData) {// 提交后重新加载：无待处理数据则关闭，否则提示是否继续
            if (findViewById(R.id.line_below_ref).getVisibility() == View.GONE) {
                finishResult();
                finish();
            } else {
                showFinishDialog();
                isSure = false;
            }
        }
    }

    /**
     * A new adapter starts with its own display settings, so callers apply setShowDiff to this new
     * instance. Clearing the item click listener stops a box-view listener from carrying over to
     * the line list.
     */
    private void refreshListView(List<BillTransferNtDtlDto> billTransferNtDtlDtos2) {
        adapter = new NotifyTransferByBillAdapter(this, billTransferNtDtlDtos2);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(null);
    }

    /**
     * @Description 初始化头部信息
     */
    @Override
    protected void initTitleView() {
        titleBar = (TitleBarView) findViewById(R.id.titleBar);
        titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        titleBar.setTitleText(getString(R.string.NotifyDetailed));
        titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBar.setBtnRight(R.drawable.icon_expand_down);
        titleBar.setRightMoreVis(View.VISIBLE);
        titleBar.setBtnRightMore(R.drawable.show_differ_img);
        titleBar.setBtnRightMoreClickListener(NotifyTransferByBillActivity.this);
        titleBar.setBtnLeftOnclickListener(NotifyTransferByBillActivity.this);
        titleBar.setBtnRightOnclickListener(NotifyTransferByBillActivity.this);
        if (BoxNoUtil.isBoxModeShop(this)) {
            titleBar.setTitleText(getString(R.string.Detailed));
            titleBar.setRightBoxVis(View.VISIBLE);
            titleBar.setBtnRighBox(R.drawable.icon_show_box);
            titleBar.setBtnBoxClickListener(onBtnRightMoreClickListener);
        }
    }

    /**
     * @Description 初始化界面组件
     */
    @Override
    protected void initView() {

        handLayout = (LinearLayout) findViewById(R.id.rel1);
        handLayout.setVisibility(View.GONE);
        barcodeEditText = (BarcodeEditText) findViewById(R.id.barcodeEditText);
        logisticsBtn = (Button) findViewById(R.id.logistics_btn);
        threeBtn = (Button) findViewById(R.id.wuliu_btn);
        backBtn = (Button) findViewById(R.id.back_btn);
        compLinear = (LinearLayout) findViewById(R.id.rel4);
        noLinear = (LinearLayout) findViewById(R.id.rel5);
        compEdit = (TextView) findViewById(R.id.exCompany);
        noEdit = (EditText) findViewById(R.id.exNo);
        remarkEt = (EditText) findViewById(R.id.remark);
        listview = (ListView) findViewById(R.id.listview);
        exCompany = (TextView) findViewById(R.id.exCompany_text);
        exNo = (TextView) findViewById(R.id.exNo_text);
        // The remark from the previous screen is kept only when not empty, so an empty extra never
        // overwrites the field.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("remark"))) {
            remarkEt.setText(getIntent().getStringExtra("remark"));
        }

        // Transparent, zero-height dividers and no padding let each row draw its own spacing.
        listview.setDivider(new ColorDrawable(getResources().getColor(
                R.color.transparent)));
        listview.setDividerHeight(0);
        listview.setPadding(0, 0, 0, 0);
        listview.setVerticalScrollBarEnabled(false);
        btnLay = (View) findViewById(R.id.line_below_ref);
        checkagainBtn = (Button) findViewById(R.id.checkAgainBtn);
        sureBtn = (Button) findViewById(R.id.sureBtn);
        // The reused layout button is given a new label and made visible so it serves as the
        // clear-scans button handled by showCleanAlertDialog.
        sureBtn.setText(getString(R.string.sure_tranfer));
        wait_TransferBtn = (Button) findViewById(R.id.wait_TransferBtn);
        wait_TransferBtn.setText(getString(R.string.clean));
        wait_TransferBtn.setVisibility(View.VISIBLE);
        checkagainBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        wait_TransferBtn.setOnClickListener(this);

        logisticsBtn.setOnClickListener(this);
        threeBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        rdBtn1 = (RadioButton) findViewById(R.id.dhBtn1);
        rdBtn2 = (RadioButton) findViewById(R.id.dhBtn2);
        RadioGroup rdGroup = (RadioGroup) findViewById(R.id.rdGroup);
        // Changing the radio group overwrites transferType through onCheckedChanged.
        rdGroup.setOnCheckedChangeListener(this);

        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        arrow.setOnClickListener(this);

        backWarehouseText = (TextView) findViewById(R.id.backWarehouseText);

    }

    /**
     * @Description 点击事件入口
     */
    @Override
    protected void click(View v) {
        if (v.getId() == R.id.title_btn_left) {
            finish();
        }
        // Toggles the transport panel and swaps the arrow icon to match its state.
        if (v.getId() == R.id.title_btn_right) {
            if (handLayout.getVisibility() == View.GONE) {
                handLayout.setVisibility(View.VISIBLE);
                titleBar.setBtnRight(R.drawable.icon_expand_up);
            } else {
                handLayout.setVisibility(View.GONE);
                titleBar.setBtnRight(R.drawable.icon_expand_down);
            }
        } else if (v.getId() == R.id.title_btn_right_more) {
            if (isDiffShow) {// 全部
                findViewById(R.id.no_differ).setVisibility(View.GONE);
                findViewById(R.id.imageView1).setBackgroundResource(
                        R.drawable.no_differ_bg);

                List<BillTransferNtDtlDto> tmpBillTransferNtDtlDtos = new ArrayList<>();
                for (int i = 0; i < billTransferNtDtlDtos.size(); i++) {
                    BillTransferNtDtlDto tmp = billTransferNtDtlDtos.get(i);
                    int total = 0;
                    if (tmp.getStatus() == 1) {
                        total = tmp.getSendQty();
                    } else {
                        total = tmp.getSendQty() + tmp.getWaitQty();
                    }

                    if (tmp.getQty() != total) {
                        tmpBillTransferNtDtlDtos.add(tmp);
                    }
                }

                refreshListView(tmpBillTransferNtDtlDtos);
                adapter.setShowDiff(isDiffShow);
                adapter.notifyDataSetChanged();
                listview.invalidate();
                if (ListUtils.isEmpty(tmpBillTransferNtDtlDtos)) {
                    findViewById(R.id.no_differ).setVisibility(View.VISIBLE);
                }

                titleBar.setBtnRightMore(R.drawable.show_all_img);
                isDiffShow = false;
            } else {// 差异
                findViewById(R.id.no_differ).setVisibility(View.GONE);
                refreshlistview();// 刷新数据
            }
        } else if (v == logisticsBtn) {
            WarehouseTransportBtn();
        } else if (v == threeBtn) {
            ShopTakeTheirBtn();
        } else if (v == backBtn) {
            ThreeDistributionBtn();
        } else if (v == wait_TransferBtn) {
            showCleanAlertDialog();
        } else if (v == checkagainBtn) {// 再次抽查,进入条码界面
            if (!BoxNoUtil.isBoxModeShop(getBaseContext())) {
                FlashIntentUtils.getInstance().putExtra(adapter.getAllList());
                Intent intent = new Intent(getApplicationContext(),
                        NotifyBarcodeActivity.class);
                intent.putExtra("billNo", barcodeEditText.getText().toString()
                        .trim());
                intent.putExtra("transferType", transferType);
                startActivityForResult(intent, 10);
            } else {
                FlashIntentUtils.getInstance().putExtra(adapter.getAllList());
                Intent intent = new Intent(getApplicationContext(),
                        OperationModeActivity.class);
                intent.putExtra("billNo", barcodeEditText.getText().toString()
                        .trim());
                intent.putExtra("transferType", transferType);
                startActivityForResult(intent, 10);
            }
        } else if (v == sureBtn) {// 确认提交操作详情,保存数据操作详情明细表、同时更新操作详情表的未接收数(提交后，不在此单据)
            // For transferType 73 a network is needed first, because the auto-express dialog must
            // pick an entry before sure() runs.
            if (73 == transferType) {
                if (NetUtil.isNetworkAvailable(getApplicationContext())) {
                    showAutoExpressDialog();
                } else {
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.notify_auto_express_dialog_no_net_error));
                }
            } else {
                sure();
            }
        } else if (v.getId() == R.id.arrow) {
            // shop_store is true for bill types 1317 and 1320, false for 1319 and 1322, and left
            // out for any other type; the screen's result comes back as ShipperInfo with result
            // code 23.
            Intent intent = new Intent(this, ExpressActivity.class);
            if (billType == 1317 || billType == 1320) {
                intent.putExtra("shop_store", true);
            } else if (billType == 1319 || billType == 1322) {
                intent.putExtra("shop_store", false);
            }
            startActivityForResult(intent, 11);
        }
    }

    /**
     * 同步转储通知按箱--http
     *
     * @param notifyDeliveryDto
     */
    void SyncNotifyBoxDataHttp(final NotifyDeliveryDto notifyDeliveryDto) {
        SyncNotifyBoxData syncNotifyData = new SyncNotifyBoxData(
                getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode,
                                   String key, String desc) {
                if (key.equals( notifyDeliveryDto.getBillNo())) {
                    isReloadData = true;// 重置为true，重新加载进入
                    if (isSuccess) {
                        if (transferType == 73) {
                            AlertDialog dialog = AlertDialogUtil.createOneBtnDialog(NotifyTransferByBillActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                                @Override
                                public void ok() {
                                    initDate();
                                }
                            }, getString(R.string.uploadsucc), desc, getString(R.string.sure));
                            // The dialog is skipped if the activity is already finishing, since a
                            // window can't be attached to an activity that is going away.
                            if (!dialog.isShowing() && !NotifyTransferByBillActivity.this.isFinishing()) {
                                dialog.show();
                            }
                            isFinish = false;
                            print(key);
                        } else {
                            isFinish = false;
                            print(key);
                            initDate();
                        }
                    } else {
                        if (TextUtils.isEmpty(key) || key.equals(notifyDeliveryDto.getBillNo())) {
                            // Reusing the field means repeated failures leave only one failure
                            // dialog on screen; its button reloads the lines.
                            if (dialog == null || !dialog.isShowing()) {
                                dialog = AlertDialogUtil.createOneBtnDialog(NotifyTransferByBillActivity.this,
                                        new AlertDialogUtil.OneBtnCallBack() {

                                            @Override
                                            public void ok() {
                                                initDate();
                                            }
                                        }, getString(R.string.uploadFail), desc,
                                        getString(R.string.sure));
                            }
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                            isFinish = false;
                            print(key);
                        }
                    }
                    // The progress dialog started in sure() is dismissed only when the callback is
                    // for this bill.
                    dismissProgressDialog();
                }
            }
        });
        syncNotifyData.uploadData();

    }
    /**
     * 同步转储通知按箱--https
     *
     * @param notifyDeliveryDto
     */
    void SyncNotifyBoxDataHttps(final NotifyDeliveryDto notifyDeliveryDto) {
        SyncNotifyBoxDataHttps syncNotifyData = new SyncNotifyBoxDataHttps(
                getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode,
                                   String key, String desc) {
                if (!key.equals( notifyDeliveryDto.getBillNo())) {
                    Logger.e(TAG, "不是这个单：" + key);
                    return;
                } else {
                    Logger.e(TAG, "============是这个单：" + key);
                }
                isReloadData = true;// 重置为true，重新加载进入
                if (isSuccess) {
                    if (transferType == 73) {//自动调出
                        AlertDialog dialog =  AlertDialogUtil.createOneBtnDialog(NotifyTransferByBillActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                            @Override
                            public void ok() {
                                initDate();
                            }
                        }, getString(R.string.uploadsucc), desc, getString(R.string.sure));
                        if (!dialog.isShowing() && !NotifyTransferByBillActivity.this.isFinishing()) {
                            dialog.show();
                        }
                        isFinish = false;
                        print(key);
                    } else {
                        isFinish = false;
                        print(key);
                        initDate();
                    }
                } else {
                    if (TextUtils.isEmpty(key) || key.equals( notifyDeliveryDto.getBillNo())) {

                        if (dialog == null || !dialog.isShowing()) {
                            dialog = AlertDialogUtil.createOneBtnDialog(NotifyTransferByBillActivity.this,
                                    new AlertDialogUtil.OneBtnCallBack() {

                                        @Override
                                        public void ok() {
                                            initDate();
                                        }
                                    }, getString(R.string.uploadFail), desc,
                                    getString(R.string.sure));
                        }
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                        isFinish = false;
                        print(key);
                    }
                }
                dismissProgressDialog();
            }
        });
        syncNotifyData.uploadData();

    }
    /**
     * 同步转储通知单 --http
     *
     * @param notifyDeliveryDto
     */
    void syncNotifyDataHttp(final NotifyDeliveryDto notifyDeliveryDto) {
        SyncNotifyData syncNotifyData = new SyncNotifyData(
                getApplicationContext(), new SyncDataCallback() {

            @Override
            public void SyncResult(boolean isSuccess, int moduleCode,
                                   String key, String desc) {

                if (!key.equals( notifyDeliveryDto.getBillNo())) {
                    Logger.e(TAG, "不是这个单：" + key);
                    return;
                } else {
                    Logger.e(TAG, "============是这个单：" + key);
                }

                isReloadData = true;// 重置为true，重新加载进入
                if (isSuccess) {
                    if (transferType == 73) {
                        AlertDialog dialog = AlertDialogUtil.createOneBtnDialog(NotifyTransferByBillActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                            @Override
                            public void ok() {
                                initDate();
                            }
                        }, getString(R.string.uploadsucc), desc, getString(R.string.sure));
                        if (!dialog.isShowing() && !NotifyTransferByBillActivity.this.isFinishing()) {
                            dialog.show();
                        }
                        isFinish = false;
                        print(key);
                    } else {
                        isFinish = false;
                        print(key);
                        initDate();
                    }
                } else {

                    if (TextUtils.isEmpty(key) || key.equals( notifyDeliveryDto.getBillNo())) {
                        AlertDialog dialog = AlertDialogUtil.createOneBtnDialog(NotifyTransferByBillActivity.this,
                                new AlertDialogUtil.OneBtnCallBack() {

                                    @Override
                                    public void ok() {
                                        initDate();
                                    }
                                }, getString(R.string.uploadFail), desc,
                                getString(R.string.sure));
                        if (!dialog.isShowing() && !NotifyTransferByBillActivity.this.isFinishing()) {
                            dialog.show();
                        }
                        isFinish = false;
                        print(key);
                    }
                }
                dismissProgressDialog();
            }
        });
        syncNotifyData.uploadData();

    }
    /**
     * 同步转储通知单 --https
     *
     * @param notifyDeliveryDto
     */
    void syncNotifyDataHttps(final NotifyDeliveryDto notifyDeliveryDto) {
        SyncNotifyDataHttps syncNotifyData = new SyncNotifyDataHttps(
                getApplicationContext(), new SyncDataCallback() {

            @Override
            public void SyncResult(boolean isSuccess, int moduleCode,
                                   String key, String desc) {

                if (!key.equals( notifyDeliveryDto.getBillNo())) {
                    Logger.e(TAG, "不是这个单：" + key);
                    return;
                } else {
                    Logger.e(TAG, "============是这个单：" + key);
                }

                isReloadData = true;// 重置为true，重新加载进入
                if (isSuccess) {
                    if(transferType == 73){
                        AlertDialog dialog =  AlertDialogUtil.createOneBtnDialog(NotifyTransferByBillActivity.this, new AlertDialogUtil.OneBtnCallBack() {
                            @Override
                            public void ok() {
                                initDate();
                            }
                        }, getString(R.string.uploadsucc), desc, getString(R.string.sure));
                        if (!dialog.isShowing() && !NotifyTransferByBillActivity.this.isFinishing()) {
                            dialog.show();
                        }
                        isFinish = false;
                        print(key);
                    }else{
                        isFinish = false;
                        print(key);
                        initDate();
                    }
                } else {

                    if (TextUtils.isEmpty(key) || key.equals( notifyDeliveryDto.getBillNo())) {
                        AlertDialog dialog =  AlertDialogUtil.createOneBtnDialog(NotifyTransferByBillActivity.this,
                                new AlertDialogUtil.OneBtnCallBack() {

                                    @Override
                                    public void ok() {
                                        initDate();
                                    }
                                }, getString(R.string.uploadFail), desc,
                                getString(R.string.sure));
                        if (!dialog.isShowing() && !NotifyTransferByBillActivity.this.isFinishing()) {
                            dialog.show();
                        }
                        isFinish = false;
                        print(key);
                    }
                }
                dismissProgressDialog();
            }
        });
        syncNotifyData.uploadData();

    }

    /**
     * 按设置的打印方式打印调拨单
     */
    private void print(String key) {
        if (is_print_notify_tag == 0 && isFinish) {
            finishActivity();
        } else if (is_print_notify_tag == 1) {
            printTransferBean(key);
            if (isFinish) {
                finishActivity();
            }
        } else if (is_print_notify_tag == 2) {
            getLocationMsg(key);
        } else if (is_print_notify_tag == 3) {
            getBoxMsg(key);
        }
    }

    /**
     * 修改通知单表对应收货通知书的状态 1.已完成
     */
    private void updateBillTransferNtYd() {
        Dao billTransferNtYdDao = DbManager.getInstance(this).getDao(
                BillTransferNtYdDto.class);
        BillTransferNtDtlDto ntDtlDto = billTransferNtDtlDtos.get(0);
        try {
            // 开始事物
            DbManager.setAutoCommit(billTransferNtYdDao, false);
            // 更新操作判断是否是且精确等于参考单号
            BillTransferNtYdDto transferNtYdDto = (BillTransferNtYdDto) billTransferNtYdDao
                    .queryBuilder()
                    .where()
                    .eq("billNo", ntDtlDto.getNotifyBean().getBillNo())
                    .and()
                    .eq("refBillNo", getTextStr(barcodeEditText))
                    .queryForFirst();
            if (transferNtYdDto != null) {
                transferNtYdDto.setstatus(1);// 已经从selected修改为已完成
                billTransferNtYdDao.update(transferNtYdDto);
            }
            // 提交事物
            DbManager.commit(billTransferNtYdDao, null);
        } catch (SQLException e) {
            e.printStackTrace();
            DbManager.rollBack(billTransferNtYdDao, null);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Read from the "is_print_notify_tag" preference, default 0; print() branches on values 0 to
     * 3.
     */
    private int is_print_notify_tag;// 接收后打印
    /**
     * Read from the "printBModel" preference and passed to getPrinter to choose the printer model
     * for every print style.
     */
    private int printTagChoice;// 接收后打印
    /**
     * Created on the first print and reused for later ones.
     */
    private BasePrinter mPrinter;// 打印

    /**
     * 选择面交
     */
    private void selectMentionBtn() {
        Logger.i(TAG, "transitBtn单击");
        logisticsBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        threeBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        backBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        logisticsBtn.setTextColor(Color.parseColor("#3fb2c7"));
        threeBtn.setTextColor(Color.parseColor("#3fb2c7"));
        backBtn.setTextColor(Color.parseColor("#3fb2c7"));
        logisticsMode = 3;
        compLinear.setVisibility(View.GONE);
        noLinear.setVisibility(View.GONE);
    }

    /**
     * 选择快递
     */
    private void selectExpressBtn() {
        Logger.i(TAG, "expressBtn单击");
        logisticsBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        threeBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        backBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        logisticsBtn.setTextColor(Color.parseColor("#3fb2c7"));
        threeBtn.setTextColor(Color.parseColor("#3fb2c7"));
        backBtn.setTextColor(Color.parseColor("#3fb2c7"));
        logisticsMode = 1;
        compLinear.setVisibility(View.VISIBLE);
        noLinear.setVisibility(View.VISIBLE);
        exNo.setText(getString(R.string.expressNo));
        exCompany.setText(getString(R.string.expressCompany));
        compEdit.setText("");
        noEdit.setText("");
    }

    /**
     * 选择物流
     */
    private void selectTransitBtn() {
        Logger.i(TAG, "transitBtn单击");
        logisticsBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        threeBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        backBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        logisticsBtn.setTextColor(Color.parseColor("#3fb2c7"));
        threeBtn.setTextColor(Color.parseColor("#3fb2c7"));
        backBtn.setTextColor(Color.parseColor("#3fb2c7"));
        logisticsMode = 2;
        compLinear.setVisibility(View.GONE);
        noLinear.setVisibility(View.GONE);
    }

    /**
     * 选择物流
     */
    private void selectLogisticsBtn() {
        Logger.i(TAG, "logisticsBtn单击");
        logisticsBtn.setBackgroundResource(R.drawable.notify_btn_pressed);
        threeBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        backBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        logisticsBtn.setTextColor(Color.BLACK);
        threeBtn.setTextColor(Color.parseColor("#3fb2c7"));
        backBtn.setTextColor(Color.parseColor("#3fb2c7"));
        logisticsMode = 4;
        compLinear.setVisibility(View.GONE);
        noLinear.setVisibility(View.GONE);
    }

    /**
     * 选择第三方
     */
    private void selectThreeBtn() {
        Logger.i(TAG, "threeBtn单击");
        logisticsBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        backBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        threeBtn.setBackgroundResource(R.drawable.notify_btn_pressed);
        logisticsBtn.setTextColor(Color.parseColor("#3fb2c7"));
        backBtn.setTextColor(Color.parseColor("#3fb2c7"));
        threeBtn.setTextColor(Color.BLACK);
        logisticsMode = 5;
        compLinear.setVisibility(View.VISIBLE);
        noLinear.setVisibility(View.VISIBLE);
        exNo.setText(getString(R.string.transportNo2));
        exCompany.setText(getString(R.string.transportCompany2));
        compEdit.setText("");
        noEdit.setText("");
    }

    /**
     * 选择第三方配送
     */
    private void selectBackBtn() {
        Logger.i(TAG, "backBtn单击");
        logisticsBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        threeBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        backBtn.setBackgroundResource(R.drawable.notify_btn_pressed);
        logisticsBtn.setTextColor(Color.parseColor("#3fb2c7"));
        threeBtn.setTextColor(Color.parseColor("#3fb2c7"));
        backBtn.setTextColor(Color.BLACK);
        logisticsMode = 6;
        compLinear.setVisibility(View.VISIBLE);
        noLinear.setVisibility(View.VISIBLE);
        exNo.setText(getString(R.string.expressNo));
        exCompany.setText(getString(R.string.expressCompany));
        compEdit.setText("");
        noEdit.setText("");
    }
    //仓店调拨
    private void WarehouseTransportBtn() {
        logisticsBtn.setBackgroundResource(R.drawable.notify_btn_pressed);
        threeBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        backBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        logisticsBtn.setTextColor(Color.BLACK);
        threeBtn.setTextColor(Color.parseColor("#3fb2c7"));
        backBtn.setTextColor(Color.parseColor("#3fb2c7"));
        logisticsMode = 2;
        compLinear.setVisibility(View.GONE);
        noLinear.setVisibility(View.GONE);
        backWarehouseText.setVisibility(View.GONE);
    }
    //店调店 门店配送
    private void ShopTakeTheirBtn() {
        logisticsBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        backBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        threeBtn.setBackgroundResource(R.drawable.notify_btn_pressed);
        logisticsBtn.setTextColor(Color.parseColor("#3fb2c7"));
        backBtn.setTextColor(Color.parseColor("#3fb2c7"));
        threeBtn.setTextColor(Color.BLACK);
        logisticsMode = 3;
        compLinear.setVisibility(View.GONE);
        noLinear.setVisibility(View.GONE);
        backWarehouseText.setVisibility(View.GONE);
    }
    //第三方配送
    private void ThreeDistributionBtn() {
        logisticsBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        threeBtn.setBackgroundResource(R.drawable.notify_btn_normal);
        backBtn.setBackgroundResource(R.drawable.notify_btn_pressed);
        logisticsBtn.setTextColor(Color.parseColor("#3fb2c7"));
        threeBtn.setTextColor(Color.parseColor("#3fb2c7"));
        backBtn.setTextColor(Color.BLACK);
        logisticsMode = 8;
        compLinear.setVisibility(View.VISIBLE);
        noLinear.setVisibility(View.VISIBLE);
        exNo.setText(getString(R.string.transportNo));
        exCompany.setText(getString(R.string.transportComp));
        compEdit.setText("");
        noEdit.setText("");

    }

    /**
     * Scans are ignored while the transport panel is closed; when it is open, the scanner's
     * notification runs and the code replaces the transport number.
     */
    private OnScanResultListener onResultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcodeStr) {
            if (handLayout.getVisibility() == View.VISIBLE) {
                barcodeScanCommon.notification();
                noEdit.setText(barcodeStr);
            }
        }

    };

    /**
     * Box view for box-mode shops. It builds one NotifyBoxBean per waiting box number from the
     * scan records. A record belongs to a box when both the box string and the record's box number
     * are empty or null, or when they are equal. Each record's qty always counts toward the box's
     * sent-out total.
     */
    private View.OnClickListener onBtnRightMoreClickListener = new View.OnClickListener() {// 按箱
        @Override
        public void onClick(View v) {
            if (showBox) {
                findViewById(R.id.no_differ).setVisibility(View.GONE);
                findViewById(R.id.imageView1).setBackgroundResource(
                        R.drawable.no_boxno_bg);

                titleBar.setBtnRighBox(R.drawable.show_all_img);

                // Both queries use the first line's keys; when no scan records exist, no boxes are
                // built even if box numbers were returned.
                List<String> boxList = NotifyDao.getInstance(getApplicationContext())
                        .getTransferNtBarYdDtlWaitboxNos(
                                billTransferNtDtlDtos.get(0).getNotifyBean().getBillNo(),
                                billTransferNtDtlDtos.get(0).getShopNo(),
                                billTransferNtDtlDtos.get(0).getStoreNo(),
                                billTransferNtDtlDtos.get(0).getShopNoFrom());

                List<BillTransferNtBarDtlDto> dtls = NotifyDao.getInstance(getApplicationContext())
                        .getBillTransferNtBarYdDtl(
                                billTransferNtDtlDtos.get(0).getNotifyBean().getBillNo(),
                                billTransferNtDtlDtos.get(0).getShopNo(),
                                billTransferNtDtlDtos.get(0).getStoreNo(),
                                billTransferNtDtlDtos.get(0).getShopNoFrom());

                List<NotifyBoxBean> deliveryBoxBeans = new ArrayList<>();
                if (!ListUtils.isEmpty(dtls)) {
                    for (String boxNo : boxList) {
                        int qty = 0;
                        int sendQty = 0;
                        int diffQty = 0;
                        NotifyBoxBean boxBean = new NotifyBoxBean();
                        for (BillTransferNtBarDtlDto deliveryDtl : dtls) {
                            if (boxNo.isEmpty() && deliveryDtl.getBoxNo() == null
                                    || boxNo.equals(deliveryDtl.getBoxNo())) {

                                // Example for an open record with qty 5, sendQty 1, waitQty 3:
                                // checked rises by 3 and diff by -1. A finished record adds
                                // nothing to checked and adds sendQty minus qty to diff.
                                if (deliveryDtl.getStatus() == 1) {
                                    sendQty += 0;
                                    diffQty += (deliveryDtl.getSendQty() - deliveryDtl.getQty());
                                } else {
                                    sendQty += deliveryDtl.getWaitQty();
                                    diffQty += (deliveryDtl.getWaitQty() - deliveryDtl.getQty() + deliveryDtl
                                            .getSendQty());
                                }
                                qty += deliveryDtl.getQty();
                                boxBean.addBillDeliveryDtls(deliveryDtl);
                            }
                        }
                        boxBean.SetBox(boxNo);
                        boxBean.SetSendOutQty(qty);
                        boxBean.SetCheckTotalQty(sendQty);
                        boxBean.setDiffSum(diffQty);
                        deliveryBoxBeans.add(boxBean);
                    }
                }

                boxAdapter = new NotifyTransferByBoxAdapter(getBaseContext(),
                        deliveryBoxBeans);
                listview.setAdapter(boxAdapter);
                boxAdapter.notifyDataSetChanged();
                listview.invalidate();

                // Opens the detail screen for the tapped box with that box's records;
                // refreshListView removes this listener when the line list comes back.
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        NotifyBoxBean deliveryBoxBean = (NotifyBoxBean) boxAdapter
                                .getItem(position);
                        if (deliveryBoxBean == null) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("boxNo", deliveryBoxBean.getBox());
                        intent.putExtra("BillTransferNtDtls", (Serializable) deliveryBoxBean.getBillDeliveryDtls());
                        intent.setClass(getBaseContext(),
                                NotifyBoxDetailActivity.class);
                        startActivity(intent);
                    }
                });
                // The empty-state view is shown when there are no box numbers, with its image
                // switched to the box version above.
                if (ListUtils.isEmpty(boxList)) {
                    findViewById(R.id.no_differ).setVisibility(View.VISIBLE);
                }

                showBox = false;

            } else {
                findViewById(R.id.no_differ).setVisibility(View.GONE);

                titleBar.setBtnRighBox(R.drawable.icon_show_box);
                // Forcing isDiffShow to false makes refreshlistview show the full line list and
                // reset the diff icon, whatever diff state was shown before.
                isDiffShow = false;
                refreshlistview();
                showBox = true;
            }
        }
    };

    /**
     * 清除扫码
     */
    private void showCleanAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remind));
        builder.setMessage(getString(R.string.IsClearScanRecord));
        builder.setNegativeButton(getString(R.string.cannel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        builder.setPositiveButton(getString(R.string.clear),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // With no lines, nothing is deleted and the zeroing loop does nothing.
                        if (billTransferNtDtlDtos.size() > 0) {
                            BillTransferNtDtlDto bean = billTransferNtDtlDtos.get(0);
                            NotifyDao.getInstance(
                                    getApplicationContext())
                                    .deleteBillTransferNtBarYdDtl(
                                            bean.getNotifyBean().getBillNo(),
                                            bean.getShopNo(),
                                            bean.getStoreNo(),
                                            bean.getShopNoFrom());

                            if (TextUtils.isEmpty(bean.getShopNo())) {
                                NotifyRfidDbManager.getInstance(
                                        NotifyTransferByBillActivity.this)
                                        .deleteRfid(bean.getNotifyBean().getBillNo(),
                                                bean.getStoreNo());
                                RecordRfidDbManager.getInstance(
                                        NotifyTransferByBillActivity.this)
                                        .deleteRfid(bean.getNotifyBean().getBillNo(),
                                                bean.getStoreNo());
                            } else {

                                NotifyRfidDbManager.getInstance(
                                        NotifyTransferByBillActivity.this)
                                        .deleteRfid(bean.getNotifyBean().getBillNo(),
                                                bean.getShopNo());
                                RecordRfidDbManager.getInstance(
                                        NotifyTransferByBillActivity.this)
                                        .deleteRfid(bean.getNotifyBean().getBillNo(),
                                                bean.getShopNo());

                            }

                        }
                        for (BillTransferNtDtlDto billTransferNtDtlDto : billTransferNtDtlDtos) {
                            billTransferNtDtlDto.setWaitQty(0);
                        }
                        adapter.updataList(billTransferNtDtlDtos);
                    }
                });
        builder.show();
    }

    /**
     * 打印调拨单
     */
    private void printTransferBean(String billNo) {
        TransferBeanDao transferBeanDao = new TransferBeanDao(
                getApplicationContext());
        TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
        if (transferBean == null) {
            ToastUtil.toasts(getApplicationContext(),
                    getString(R.string.get_print_bill_fail));
        } else {
            if (mPrinter == null) {// 打印
                mPrinter = new BasePrinter(this);
            }
            mPrinter.getPrinter(printTagChoice).notifySinglePrint(transferBean, 0,true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10) {
            // 接收已扫描的扫码详情
            billTransferNtDtlDtos = (List<BillTransferNtDtlDto>) (FlashIntentUtils
                    .getInstance().getExtra());
            Logger.i(TAG, "billTransferNtDtlDtos",
                    billTransferNtDtlDtos + "");
            adapter.notifyDataSetChanged();
            adapter.getAllList();
        } else if (resultCode == 11) {
            int WaitQtys = data.getExtras().getInt("WaitQtys",0);
            int position = data.getExtras().getInt("position", 0);
            BillTransferNtDtlDto dtlDto = adapter.getAllList().get(position);
            dtlDto.setWaitQty(WaitQtys);
            // Example: qty 10, sendQty 4 and a returned count of 6 meets the 6 still expected, so
            // the diff reason is removed; a count of 5 keeps it.
            if( dtlDto.getWaitQty() >= (dtlDto.getQty()-dtlDto.getSendQty())){
                dtlDto.setDiffReason(null);
            }
        }else if(23 == resultCode){
            ShipperInfo shipperInfo = (ShipperInfo) data.getExtras().getSerializable("shipperInfo");
            this.shipperInfo = shipperInfo;
            compEdit.setText(shipperInfo.getShipperName());
            // A backWarehouse of "0" selects the noexpressBack text and any other value selects
            // isexpressBack.
            backWarehouseText.setText(shipperInfo.getBackWarehouse().equals("0") ? getString(R.string.noexpressBack) : getString(R.string.isexpressBack));
            backWarehouseText.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        adapter.notifyDataSetInvalidated();
    }

    @Override
    protected void onResume() {
        if (barcodeScanCommon != null)
            barcodeScanCommon.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Both Error and Exception are caught so a scanner failure cannot stop the activity from
        // pausing.
        if (barcodeScanCommon != null)
            try {
                barcodeScanCommon.onPause();
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
        // With RFID turned on, RFID records not yet saved or confirmed for this bill are removed
        // on a background thread when the screen closes.
        if (ShopUtil.IsOpenRfid(getBaseContext())) {
            deleteUnsaveAndUnconfirmRfid();
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.dhBtn1:// 0，转储
                transferType = 0;
                break;
            case R.id.dhBtn2:// 1，调拨
                if (billType == 1319) {
                    transferType = 1;
                } else {
                    transferType = 3;
                }
                break;
        }
    }

    /**
     * 收货成功返回数据至主界面
     */
    private void finishResult() {
        Intent intent = new Intent();
        intent.putExtra("billNo", billnocode);
        setResult(200, intent);
    }

    /**
     * 刷新数据
     */
    private void refreshlistview() {
        if (isDiffShow) {
            List<BillTransferNtDtlDto> tmpBillTransferNtDtlDtos = new ArrayList<>();
            for (int i = 0; i < billTransferNtDtlDtos.size(); i++) {
                BillTransferNtDtlDto tmp = billTransferNtDtlDtos.get(i);
                int total = 0;
                if (tmp.getStatus() == 1) {
                    total = tmp.getSendQty();
                } else {
                    total = tmp.getSendQty() + tmp.getWaitQty();
                }

                if (tmp.getQty() != total) {
                    tmpBillTransferNtDtlDtos.add(tmp);
                }
            }
            adapter.setShowDiff(isDiffShow);
            refreshListView(tmpBillTransferNtDtlDtos);
            adapter.notifyDataSetChanged();
            listview.invalidate();

            titleBar.setBtnRightMore(R.drawable.show_all_img);
            isDiffShow = false;
        } else {
            adapter.setShowDiff(isDiffShow);
            refreshListView(billTransferNtDtlDtos);
            adapter.notifyDataSetChanged();
            listview.invalidate();

            titleBar.setBtnRightMore(R.drawable.show_differ_img);
            isDiffShow = true;
        }
    }

    /**
     * 获取物流信息
     *
     * @param billNo
     */
    public void getLocationMsg(String billNo) {
        // The server location lookup needs a Wi-Fi connection, not just any network; otherwise the
        // printout uses the local shop location map for the bill.
        if (NetUtil.isWifiConnected(this)) {
            boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
            if(isHttps){
                getLocationMsgHttps(billNo);
            }else {
                getLocationMsgHttp(billNo);
            }
        } else {
            TransferBeanDao transferBeanDao = new TransferBeanDao(
                    getApplicationContext());
            TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
            if (transferBean == null) {
                ToastUtil.toasts(getApplicationContext(),
                        getString(R.string.get_print_bill_fail));
                if (isFinish) {
                    finishActivity();
                }
            } else {
                initPrintUtil(transferBean,
                        ShopUtil.getshopLocation(getBaseContext(), transferBean));
                if (isFinish) {
                    finishActivity();
                }
            }
        }
    }

    /**
     * 初始化打印使用的库
     */
    private void initPrintUtil(TransferBean transferBean, HashMap<String, TmsLocation> map) {
        if (mPrinter == null) {
            mPrinter = new BasePrinter(this);
        }
        mPrinter.getPrinter(printTagChoice).transferSinglePrintTms(transferBean, map, Constant.TRANSFER_BARCODE_PRINT_TMS, true);
    }

    /**
     * The storeList parameter is the bill's shop number for types 1317 and 1320 and its store
     * number for 1319 and 1322; other types send no parameter. On failure it prints with local
     * location data and, when isFinish is set, calls finish() directly, so that path shows no
     * success toast and sets no result.
     */
    void getLocationMsgHttp(final String billNo) {
        TransferBeanDao transferBeanDao = new TransferBeanDao(
                getApplicationContext());
        final TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
        if (transferBean == null) {
            ToastUtil.toasts(getApplicationContext(),
                    getString(R.string.get_print_bill_fail));
            if (isFinish) {
                finishActivity();
            }
        } else {
            startProgressDialog();
            RequestParams requestParams = new RequestParams();
            if (transferBean.getBillType() == 1317
                    || transferBean.getBillType() == 1320) {
                requestParams.put("storeList", transferBean.getShopNo());
            } else if (transferBean.getBillType() == 1319
                    || transferBean.getBillType() == 1322) {
                requestParams.put("storeList", transferBean.getStoreNo());
            }

            AsyncHttpUtil.get(UrlConstants.getUrl(this, "mobile_pos/bill_info/list"),
                    requestParams, new AsyncHttpUtil.JsonHttpHandler() {
                        @Override
                        public void start() {

                        }

                        @Override
                        public void finish() {

                        }

                        @Override
                        public void success(JSONObject jsonObject) {
                            handleGetLocationMsgSuccess(jsonObject, billNo, transferBean);
                        }

                        @Override
                        public void success(JSONArray jsonArray) {

                        }

                        @Override
                        public void fail(Throwable error) {
                            dismissProgressDialog();
                            initPrintUtil(transferBean, ShopUtil.getshopLocation(getBaseContext(), transferBean));
                            if (isFinish) {
                                NotifyTransferByBillActivity.this.finish();
                            }
                        }
                    });
        }
    }
    /**
     * HTTPS version of the location request, with the same storeList rules and fallback on
     * failure.
     */
    void getLocationMsgHttps(final String billNo) {
        TransferBeanDao transferBeanDao = new TransferBeanDao(
                getApplicationContext());
        final TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
        if (transferBean == null) {
            ToastUtil.toasts(getApplicationContext(),
                    getString(R.string.get_print_bill_fail));
            if (isFinish) {
                finishActivity();
            }
        } else {
            startProgressDialog();
            HashMap requestParams = new HashMap<>();
            if (transferBean.getBillType() == 1317
                    || transferBean.getBillType() == 1320) {
                requestParams.put("storeList", transferBean.getShopNo());
            } else if (transferBean.getBillType() == 1319
                    || transferBean.getBillType() == 1322) {
                requestParams.put("storeList", transferBean.getStoreNo());
            }
            HttpEngine.getInstance(this).getTmsLocationMsg(requestParams, new HttpListener<JSONObject>() {
                @Override
                public void success(JSONObject jsonObject) {
                    handleGetLocationMsgSuccess(jsonObject, billNo, transferBean);
                }

                @Override
                public void fail(String error) {
                    dismissProgressDialog();
                    initPrintUtil(transferBean, ShopUtil.getshopLocation(getBaseContext(), transferBean));
                    if (isFinish) {
                        finish();
                    }
                }
            });
        }
    }
    /**
     * Every entry in "data" is stored under the same billNo key, so only the last entry is kept.
     * Example: two locations leave only the second in the map. A missing or empty array, or any
     * parse error, falls back to the local shop location before printing.
     */
    void handleGetLocationMsgSuccess(JSONObject jsonObject, String billNo, TransferBean transferBean) {
        dismissProgressDialog();
        HashMap<String, TmsLocation> map = new HashMap<>();
        try {
            JSONArray json = jsonObject.optJSONArray("data");
            if (json != null && json.length() > 0) {
                for (int i = 0; i < json.length(); i++) {
                    com.mibedor.bellepos.bean.transfer.TmsLocation tmsLocation = GsonImpl.get().toObject(json.get(i).toString(), com.mibedor.bellepos.bean.transfer.TmsLocation.class);
                    map.put(billNo, tmsLocation);
                }
            } else {
                map = ShopUtil.getshopLocation(getBaseContext(), transferBean);
            }
            initPrintUtil(transferBean, map);
            if (isFinish) {
                finishActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
            initPrintUtil(transferBean, ShopUtil.getshopLocation(getBaseContext(), transferBean));
            if (isFinish) {
                finishActivity();
            }
        }
    }

    /**
     * 获取箱号信息
     *
     * @param billNo
     */
    private void getBoxMsg(String billNo) {
        TransferBeanDao transferBeanDao = new TransferBeanDao(
                getApplicationContext());
        TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
        if (transferBean == null) {
            ToastUtil.toasts(getApplicationContext(),
                    getString(R.string.get_print_bill_fail));
            if (isFinish) {
                finishActivity();
            }
        } else {
            HashMap<String, List<String[]>> Billmap = new HashMap<>();
            List<String[]> boxList = transferDetailDtlDao
                    .getBoxNo(billNo);
            Billmap.put(billNo, boxList);
            if (mPrinter == null) {// 打印
                mPrinter = new BasePrinter(this);
            }
            mPrinter.getPrinter(printTagChoice).transferSinglePrintBox(transferBean, Billmap, Constant.TRANSFER_BARCODE_PRINT_BOX, true);
            if (isFinish) {
                finishActivity();
            }
        }
    }

    /**
     * Starts true and is set false only by the sync callbacks, so only the offline print path can
     * close the screen from inside print().
     */
    private boolean isFinish = true;

    /**
     * Shows the success toast, returns result 200 with billnocode, and closes the screen.
     */
    private void finishActivity() {
        ToastUtil.toasts(getApplicationContext(),
                getString(R.string.receiptSuccess));
        finishResult();
        finish();
    }

    /**
     * 删除未保存和未确认提交的rfid
     */
    private void deleteUnsaveAndUnconfirmRfid() {
        ThreadUtils.getInstance().execuse(
                new Task(this) {
                    @Override
                    public void doInBackground() {
                        String orderNo = "";
                        if (billTransferNtDtlDtos.isEmpty()) {
                            return;
                        }
                        BillTransferNtDtlDto BillTransferNtDtlDto = billTransferNtDtlDtos.get(0);
                        if (BillTransferNtDtlDto != null
                                && !TextUtils.isEmpty(BillTransferNtDtlDto.getNotifyBean()
                                .getBillNo())) {
                            orderNo = BillTransferNtDtlDto.getNotifyBean().getBillNo();
                        }
                        if (TextUtils.isEmpty(BillTransferNtDtlDto.getShopNo())) {
                            NotifyRfidDbManager.getInstance(
                                    NotifyTransferByBillActivity.this)
                                    .deleteUnsaveAndUnconfirm(orderNo,
                                            BillTransferNtDtlDto.getStoreNo());
                            RecordRfidDbManager.getInstance(
                                    NotifyTransferByBillActivity.this)
                                    .deleteUnsaveAndUnconfirm(orderNo,
                                            BillTransferNtDtlDto.getStoreNo());
                        } else {
                            NotifyRfidDbManager.getInstance(
                                    NotifyTransferByBillActivity.this)
                                    .deleteUnsaveAndUnconfirm(orderNo,
                                            BillTransferNtDtlDto.getShopNo());
                            RecordRfidDbManager.getInstance(
                                    NotifyTransferByBillActivity.this)
                                    .deleteUnsaveAndUnconfirm(orderNo,
                                            BillTransferNtDtlDto.getShopNo());
                        }
                    }

                    @Override
                    public void doInUI(Object obj, Integer what) {

                    }
                });
    }

    /***
     * 返回键：适配器的对话框打开时先关闭对话框；已提交过数据时带结果返回上一界面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isApply = true; // 是否对父类事件进行重写
        // 如果对话框是打开的话就关闭,返回true表示事件已经处理
        if (adapter != null && adapter.isShowing()) {
            adapter.dimissDialog();
            isApply = true;
        } else if (isReloadData && keyCode == KeyEvent.KEYCODE_BACK) { // 提示返回数据返回主界面
            finishResult();
            finish(); // 结束自身
            isApply = false;
        } else {
            isApply = super.onKeyDown(keyCode, event);
        }
        return isApply;
    }

    /**
     * 通知单未完成时提示是否继续转出
     */
    private void showFinishDialog() {
        Dialog dialog = AlertDialogUtil.createTwonBtnDialog(this, new AlertDialogUtil.TwoBtnCallBack() {
            @Override
            public void ok() {
                shipperInfo = null;
                compEdit.setText("");
                noEdit.setText("");
                remarkEt.setText("");
                logisticsMode = 0;
                logisticsBtn.setBackgroundResource(R.drawable.notify_btn_normal);
                backBtn.setBackgroundResource(R.drawable.notify_btn_normal);
                threeBtn.setBackgroundResource(R.drawable.notify_btn_normal);
                logisticsBtn.setTextColor(Color.parseColor("#3fb2c7"));
                backBtn.setTextColor(Color.parseColor("#3fb2c7"));
                threeBtn.setTextColor(Color.parseColor("#3fb2c7"));

                BillTransferNtYdDto billTransferNtYdDto;
                // Bill type 1317 looks up the header by shop number and other types by store
                // number, both with shopNoFrom and status 0.
                if (billTransferNtDtlDtos.get(0).getBillType() == 1317) {
                    billTransferNtYdDto = NotifyDao
                            .getInstance(getBaseContext())
                            .getBillTransferNtYdDto(
                                    bill.getBillNo(),
                                    billTransferNtDtlDtos.get(0).getShopNo(),
                                    billTransferNtDtlDtos.get(0).getShopNoFrom(),
                                    0);
                } else {
                    billTransferNtYdDto = NotifyDao
                            .getInstance(getBaseContext())
                            .getBillTransferNtYdDto(
                                    bill.getBillNo(),
                                    billTransferNtDtlDtos.get(0).getStoreNo(),
                                    billTransferNtDtlDtos.get(0).getShopNoFrom(),
                                    0);
                }
                // A new number is needed because sure() rejects any bill number that already has a
                // delivery record; it reuses the open header's refBillNo or generates a fresh
                // transfer number.
                if (billTransferNtYdDto != null) {
                    barcodeEditText.setText(billTransferNtYdDto.getrefBillNo());
                } else {
                    barcodeEditText.setText(BillNoUtil.generateTransferBillNo(getApplicationContext()));
                }
                // Passing false restores mode 8 and the auto layout for type 73 without fetching
                // the express list again.
                setAutoExpressViewStatus(false);
            }

            @Override
            public void cancel() {
                finishResult();
                finish();
            }
        }, "", getString(R.string.NotifyNoEndIsNoFrom), getString(R.string.sure), getString(R.string.cannel));
        dialog.show();
    }

    /**
     * Checks run in this order: a mode is chosen, the bill number is 13 to 18 characters long, the
     * mode-specific transport rules pass, and for type 73 an express entry is selected. Then at
     * least one line must be pending and no delivery record may exist for the number. After
     * confirmation it saves, updates the header and uploads or prints.
     */
    private void sure() {
        if (logisticsMode == 0) {
            ToastUtil.toastL(getApplicationContext(),
                    R.string.transferTypeRemind);// 必输项，确认调出的传送方式后重新确认提交
            // Opens the transport panel so the user can see where to pick a mode.
            if (handLayout.getVisibility() == View.GONE) {
                handLayout.setVisibility(View.VISIBLE);
                titleBar.setBtnRight(R.drawable.icon_expand_up);
            }
        } else {// 获取数据同步至服务器
            NotifyDeliveryDto notifyDeliveryDto = new NotifyDeliveryDto();
            if (!isNull(getTextStr(barcodeEditText))) {
                // Example: a 12-character number shows the length toast, while 13 and 18
                // characters both pass.
                if (getTextStr(barcodeEditText).length() >= 13
                        && getTextStr(barcodeEditText).length() <= 18) {
                    String transCompany = compEdit.getText().toString();
                    String transNo = noEdit.getEditableText().toString();
                    String remark = remarkEt.getEditableText().toString();
                    if (!TextUtils.isEmpty(remark))
                        notifyDeliveryDto.setRemark(remark);

                    // For mode 8 outside type 73 the company is always required. The number is
                    // required only when a shipper is chosen whose backWarehouse is "0" and whose
                    // accountType is "0" or "2"; with accountType "1" an empty number is accepted.
                    if (logisticsMode == 8 && transferType != 73) {
                        notifyDeliveryDto.setTransportCompany(transCompany);
                        notifyDeliveryDto.setTransportNo(transNo);

                        if (transCompany.isEmpty() || transNo.isEmpty()) {
                            if (transCompany.isEmpty()) {
                                ToastUtil.toasts(getApplicationContext(),
                                        R.string.transportNull);// 运输公司必输，先填写运输公司后再提交
                                return;
                            }
                            if (transNo.isEmpty() && shipperInfo != null && shipperInfo.getBackWarehouse().equals("0") &&
                                    (shipperInfo.getAccountType().equals("0") || shipperInfo.getAccountType().equals("2"))) {
                                showToast(getResString(R.string.transportNoNull));
                                return;
                            }
                        }
                        if (shipperInfo != null) {
                            notifyDeliveryDto.setShipperNo(shipperInfo.getShipperNo());
                            notifyDeliveryDto.setShipperTypeNo(shipperInfo.getShipperTypeNo());
                            notifyDeliveryDto.setShipperTypeName(shipperInfo.getShipperTypeName());
                            notifyDeliveryDto.setAccountType(shipperInfo.getAccountType());
                            notifyDeliveryDto.setBackWarehouse(shipperInfo.getBackWarehouse());
                        }
                    }

                    // Mode 5 needs both company and number, and both cases show the same company
                    // reminder.
                    if (logisticsMode == 5) {
                        notifyDeliveryDto.setTransportCompany(transCompany);
                        notifyDeliveryDto.setTransportNo(transNo);
                        if (transCompany.isEmpty() || transNo.isEmpty()) {
                            ToastUtil.toasts(getApplicationContext(),
                                    R.string.transportNull); // 运输公司必输，先填写运输公司后再提交
                            return;
                        }
                    }

                    // The selected entry's name goes into both the transport company and the
                    // shipper type name, and its logistics number becomes the shipper number; the
                    // transport number is sent empty. A missing or out-of-range selection stops
                    // with a toast.
                    if (transferType == 73 && logisticsMode == 8) {// 门店调拨出库且为三方物流时,使用所选的自动呼叫快递信息
                        if (mNotifyAutoExpressBeanList != null && mNotifyAutoExpressBeanList.size() > 0 &&
                                mAutoDialogSelectedIndex >= 0 && mAutoDialogSelectedIndex < mNotifyAutoExpressBeanList.size()) {
                            notifyDeliveryDto.setTransportCompany(mNotifyAutoExpressBeanList.get
                                    (mAutoDialogSelectedIndex).getLogisticsName());
                            notifyDeliveryDto.setTransportNo("");

                            notifyDeliveryDto.setShipperNo(mNotifyAutoExpressBeanList.get(mAutoDialogSelectedIndex).getLogisticsNo());
                            notifyDeliveryDto.setShipperTypeName(mNotifyAutoExpressBeanList.get(mAutoDialogSelectedIndex).getLogisticsName());

                        } else {
                            showToast(getString(R.string.notify_auto_express_info_error));
                            return;
                        }
                    }

                    // The number sent is whatever barcodeEditText holds now, which after
                    // showFinishDialog may differ from billnocode.
                    notifyDeliveryDto.setBillNo(getTextStr(barcodeEditText));
                    notifyDeliveryDto.setLogisticsMode(logisticsMode);
                    notifyDeliveryDto.setOperatorUser(PreferenceUtils
                            .getPrefString(getApplicationContext(),
                                    "assistant_name",
                                    ""));
                    // 取当前时间
                    notifyDeliveryDto.setSendOutDate(new Date(System
                            .currentTimeMillis()));
                    notifyDeliveryDto.setOutAuditTime(new Date(System
                            .currentTimeMillis()));
                    notifyDeliveryDto.setTransferType(transferType);
                    notifyDeliveryDto.setBuyoutItem(bill.getBuyoutItem());// 赠品头字段
                    notifyDeliveryDto.setItemOrderType(bill.getItemOrderType());
                    notifyDeliveryDto.setRecallTargetBillNo(bill.getRecallTargetBillNo());

                    // Sums waitQty over every line for the confirmation message. Example: waiting
                    // counts 6, 0 and 2 show 8.
                    int qtyNum = 0;// 移动总数（确认接收时）
                    // With no lines at all, sure() ends here without any message.
                    if (adapter.getAllList() != null
                            && adapter.getAllList().size() > 0) {
                        // 至少需有一条等待数大于0或有差异原因的待处理明细
                        for (int i = 0; i < adapter.getAllList().size(); i++) {
                            // Stops at the first line with units waiting, or with a diff reason
                            // while still open; reaching the last line without one shows the
                            // reminder. Example: three lines all at 0 with no reason trigger it at
                            // the third.
                            if (adapter.getAllList().get(i).getWaitQty() > 0
                                    || (!isNull(adapter.getAllList().get(i)
                                    .getDiffReason()) && adapter.getAllList()
                                    .get(i).getStatus() == 0))
                                break;
                            if (i == adapter.getAllList().size() - 1) {
                                ToastUtil.toasts(getApplicationContext(), getString( R.string.FromSumBigZero));
                                return;
                            }
                        }

                        for (int j = 0; j < adapter.getAllList().size(); j++) {
                            qtyNum += adapter.getAllList().get(j).getWaitQty();
                        }
                        // 判断通知单操作详情头表记录是否存在
                        try {
                            // A delivery record already stored under this number means it was
                            // submitted before, so a second submission is refused.
                            NotifyDeliveryDto notifyDelivery = NotifyDao
                                    .getInstance(getApplicationContext())
                                    .getNotifeDelivery(
                                            notifyDeliveryDto.getBillNo());
                            if (notifyDelivery != null) {
                                ToastUtil.toasts(getApplicationContext(),
                                        getString(R.string.transfer_bill_exist));
                                return;
                            }
                            // 提示框
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    this);
                            builder.setTitle(getString(R.string.remind));
                            builder.setMessage(String.format(getString(R.string.FromSumIsConfirmFrom), qtyNum));
                            builder.setNegativeButton(
                                    getString(R.string.cannel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {
                                        }
                                    });
                            builder.setPositiveButton(
                                    getString(R.string.sure),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {
                                            // Guards against a second tap on the positive button
                                            // while the first save is running.
                                            if (isSure)
                                                return;
                                            isSure = true;
                                            try {
                                                // 更新数据到数据库
                                                boolean result = NotifyDao
                                                        .getInstance(
                                                                getApplicationContext())
                                                        .saveNotifyTransferByEditList(
                                                                notifyDeliveryDto,
                                                                adapter.getAllList());
                                                // The header row is only updated after the lines and
                                                // delivery are saved successfully.
                                                if (result) {
                                                    // 修改通知单表对应收货通知书的状态 由selected修改为 已完成
                                                    updateBillTransferNtYd();
                                                    if (NetUtil
                                                            .isNetworkAvailable(getApplicationContext())) {
                                                        // The progress dialog is dismissed by the sync
                                                        // callback for this bill.
                                                        startProgressDialog();
                                                        //判断是否开启按箱模式
                                                        if(!BoxNoUtil.isBoxModeShop(getBaseContext())){
                                                            //按单同步
                                                            boolean isHttps = PreferenceUtils.getPrefBoolean(NotifyTransferByBillActivity.this, "isHttpsss", false);
                                                            if(isHttps){
                                                                syncNotifyDataHttps(notifyDeliveryDto);
                                                            }else {
                                                                syncNotifyDataHttp(notifyDeliveryDto);
                                                            }
                                                        }else {
                                                            //按箱
                                                            boolean isHttps = PreferenceUtils.getPrefBoolean(NotifyTransferByBillActivity.this, "isHttpsss", false);
                                                            if(isHttps){
                                                                SyncNotifyBoxDataHttps(notifyDeliveryDto);
                                                            }else {
                                                                SyncNotifyBoxDataHttp(notifyDeliveryDto);
                                                            }

                                                        }
                                                    } else {
                                                        // Type 73 reaches this branch only if the network
                                                        // dropped after the dialog's check; the data is
                                                        // already saved locally, but nothing is printed or
                                                        // uploaded here.
                                                        if (transferType == 73) {
                                                            ToastUtil.toasts(getApplicationContext(), "\u81ea\u52a8\u547c\u53eb\u5feb\u9012\u4e0d\u5141\u8bb8\u65e0\u7f51\u7edc\uff0c\u8bf7\u786e\u4fdd\u6709\u7f51\u7edc\u7684\u60c5\u51b5\u4e0b\u518d\u5c1d\u8bd5\u786e\u8ba4\u8f6c\u51fa");
                                                        }else{
                                                            // Without network, other types treat the local save
                                                            // as the receipt and print at once; isFinish is
                                                            // still true unless an upload ran earlier, so print
                                                            // may close the screen.
                                                            ToastUtil.toasts(getApplicationContext(), getString(R.string.receiptSuccess));
                                                            // 无网络时直接打印
                                                            print(notifyDeliveryDto.getBillNo());
                                                        }
                                                    }
                                                } else {
                                                    // Clearing isSure lets the user try the confirmation
                                                    // again after a failed save.
                                                    isSure = false;
                                                    ToastUtil
                                                            .toasts(getApplicationContext(),
                                                                    getString(R.string.receiptFail));
                                                }
                                            } catch (SQLException e) {
                                                isSure = false;
                                                ToastUtil
                                                        .toasts(getApplicationContext(),
                                                                getString(R.string.receiptFail));
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            builder.create().show();
                        } catch (SQLException e) {
                            // A database error while checking for an existing delivery shows the
                            // failure toast, and no dialog appears.
                            ToastUtil.toasts(getApplicationContext(),
                                    getString(R.string.receiptFail));
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.transfer_barcode_length));
                }
            } else {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.Input_Barcode));
            }
        }
    }

    /**
     * Does nothing without network, not even the progress dialog. The cached list is loaded first,
     * so the dialog still has entries if the request fails. The request needs the "shopNo"
     * preference; without it, the progress dialog is dismissed and a toast is shown.
     */
    private void getAutoExpressInfo() {
        if (NetUtil.isNetworkAvailable(getApplicationContext())) {
            startProgressDialog();

            String tempJson = PreferenceUtils.getPrefString(getApplicationContext(),
                    "AUTO_EXPRESS_INFO_LIST", null);
            if (!TextUtils.isEmpty(tempJson)) {
                try {
                    parseAutoExpressInfo(tempJson);
                } catch (JSONException e) {
                    showToast(getString(R.string.dataErry) + "1:: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            Map requestParams = new HashMap<>();
            String shopNo = PreferenceUtils.getPrefString(getApplicationContext()
                    , "shopNo", null);
            if (null != shopNo && !shopNo.isEmpty()) {
                requestParams.put("shopNo", shopNo);
                HttpEngine.getInstance(this).getAutoExpressInfoList(requestParams,
                        new HttpListener<JSONObject>() {
                            @Override
                            public void fail(String error) {
                                dismissProgressDialog();
                                showToast(getString(R.string.dataErry) + error);
                            }

                            @Override
                            public void success(JSONObject response) {
                                handleGetAutoExpressInfo(response);
                                dismissProgressDialog();
                            }
                        });
            } else {
                dismissProgressDialog();
                ToastUtil.toasts(this, R.string.shopNoisNull);
                Logger.e(TAG, getString(R.string.shopNoisNull));
            }
        }
    }

    /**
     * A non-zero errorCode shows the server's message, converted first when MD5Util.isTW is true.
     * A missing "data" array throws JSONException, and a missing field can throw
     * NullPointerException; both are caught and shown as toasts.
     */
    private void handleGetAutoExpressInfo(JSONObject response) {
        try {
            int errorCode = JsonUtil.getInt(response, "errorCode");
            String errorMessage = JsonUtil.getString(response, "errorMessage");
            if (MD5Util.isTW(getApplicationContext())) {
                errorMessage = MD5Util.JChineseConvertor(errorMessage);
            }
            if (errorCode != 0) {
                showToast(getString(R.string.dataErry) + errorMessage);
            } else {
                // The list is emptied before parsing, so a successful but empty response drops the
                // entries loaded from the cache, while the cached string itself is kept.
                mNotifyAutoExpressBeanList.clear();
                JSONArray array = response.getJSONArray("data");
                if (null != array && array.length() > 0) {
                    int code = parseAutoExpressInfo(array.toString());
                    if (-1 == code) {
                        showToast(getString(R.string.notify_auto_express_null));
                    }
                } else {
                    showToast(getString(R.string.notify_auto_express_null));
                }
            }
        } catch (JSONException e) {
            showToast(getString(R.string.dataErry) + e.getMessage());
            e.printStackTrace();
        } catch (NullPointerException e) {
            showToast(getString(R.string.ContentGetFail));
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 after replacing the list and caching the raw JSON string, or -1 for an empty
     * string or empty array, leaving the list and the cache as they were. Example: "[]" returns
     * -1. Malformed JSON throws JSONException to the caller.
     */
    private int parseAutoExpressInfo(String json) throws JSONException {
        int result = -1;
        if (!TextUtils.isEmpty(json)) {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                mNotifyAutoExpressBeanList.clear();
                for (int index = 0; index < array.length(); index++) {
                    mNotifyAutoExpressBeanList.add(GsonImpl.get().toObject(array.get(index)
                                    .toString(), NotifyAutoExpressBean.class)
                    );
                }
                PreferenceUtils.setPrefString(getApplicationContext(),
                        "AUTO_EXPRESS_INFO_LIST", json);
                result = 1;
            }
        }
        return result;
    }
}
