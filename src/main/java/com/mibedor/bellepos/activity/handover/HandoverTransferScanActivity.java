/*
 * Builds a transfer handover bill from scanned codes. Each code from the scanner or the barcode
 * field goes through parseBarcode, which treats it as a transfer box, then as a return box, and
 * otherwise as a bill number. In positive mode the code is added through addHandoverDetail, and in
 * negative mode it is removed through reduceHandoverDetail. Both paths update the same shared
 * state: the box-code and bill-number lists, the per-bill list, the per-box list, the handover
 * details, three counters, and the history rows, whose tags depend on whether bill view or box
 * view is active. On confirm, a driver dialog is shown if any bill needs one. The bill and its
 * details are then saved locally, uploaded when the device is online, and an upload of the
 * remaining in-transit data follows a successful upload.
 */
package com.mibedor.bellepos.activity.handover;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.returngoods.ReturnGoodsAlearyActivity;
import com.mibedor.bellepos.activity.transfer.TransferAlreadyActivity;
import com.mibedor.bellepos.bean.AuthorityDriver;
import com.mibedor.bellepos.bean.handover.BillHandOverDtlParamsDto;
import com.mibedor.bellepos.bean.handover.BillHandOverParamsDto;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.HandoverDao;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryReturnData;
import com.mibedor.bellepos.util.sync.SyncHandoverData;
import com.mibedor.bellepos.util.sync.SyncTransferBoxData;
import com.mibedor.bellepos.util.sync.SyncTransferData;
import com.mibedor.bellepos.util.synchttps.SyncDeliveryReturnDataHttps;
import com.mibedor.bellepos.util.synchttps.SyncTransferBoxDataHttps;
import com.mibedor.bellepos.util.synchttps.SyncTransferDataHttps;
import com.mibedor.bellepos.view.BarcodeEditText;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.dialog.HandoverSecretDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Every scan, button press and picked bill updates the fields below together. They must stay in
 * step: transferBeanList has one entry per bill, transferDetailDtlList has one entry per box,
 * details has one entry per bill that will be saved, and historyLayout shows either the bills or
 * the boxes, depending on isDocSwitchBox.
 */
public class HandoverTransferScanActivity extends BaseActivity {
    private TitleBarView titleBarView;
    private Button confirmButton;
    private ImageButton positiveButton;
    private ImageButton negativeButton;
    /**
     * Chooses what a scan does: true adds the scanned box or bill, false removes it. Only
     * setButton changes it.
     */
    private boolean isPositive = true;
    private ImageButton boxPlusButton;
    private ImageButton boxMinusButton;
    private ImageButton goodsPlusButton;
    private ImageButton goodsMinusButton;
    private BarcodeEditText barcodeEditText;
    private EditText boxTotalText;
    private EditText goodsTotalText;
    private LinearLayout historyLayout;

    /**
     * Box count shown in both boxNumText and boxTotalText. It is saved as the handover box
     * quantity. addBox, reduceBox and the box plus/minus buttons change it.
     */
    private int boxNum = 0;
    /**
     * Pieces actually handed over, saved as the handover quantity. Box scans add that box's
     * pieces, bill scans add the bill total, and the goods plus/minus buttons adjust it by one.
     */
    private int goodsNum = 0;// 当前实际商品件数
    /**
     * Sum of the sendOutQtys of the bills in details, saved as the bill's total quantity. It grows
     * only when a bill enters details, so the first box of a 20-piece bill adds 20 here even if
     * the box holds 8.
     */
    private int shouldGoodsNum = 0;// 应该交班商品件数
    private TextView boxNumText;
    private TextView goodsNumText;
    /**
     * Handover bill number, generated once in initView. It is saved with the bill and compared
     * with the sync callback's key to decide whether a failure belongs to this bill.
     */
    private String billNo;
    private ImageButton boxAndDocSwitch;// 单据与箱切换
    private BarcodeScanCommon barcodeScanCommon;// 扫描助手

    /**
     * Driver dialog. While it is showing, scanner results are written into it instead of being
     * parsed.
     */
    private HandoverSecretDialog dialog = null;
    private TransferBeanDao transferBeanDao;//调拨在途dao
    /**
     * One handover line per bill. addCount counts how many times the same bill number was added,
     * so a removal only deletes the line when the count is 1.
     */
    private List<BillHandOverDtlParamsDto> details;
    private TransferDetailDtlDao transferDetailDtlDao;//调拨在途箱明细dao
    /**
     * Raw ORM DAO used only for the grouped per-box sum query in addBillGoodsAndBox.
     */
    private Dao<TransferDetailDtl, String> transferDDlDto;//调拨在途箱明细dao
    /**
     * Upload-failure dialog, built on the first failure and reused afterwards.
     */
    private AlertDialog faildDialog;

    /**
     * Box codes accepted in this session. A code in this list cannot be added again in positive
     * mode, and only a code in this list can be removed in negative mode.
     */
    private List<String> boxNosList = new ArrayList<>();
    /**
     * Set per box scan: true when the box's bill has no entry in transferBeanList yet.
     * addBillGoods uses it to choose between creating a new handover line and only updating an
     * existing bill's count and rows.
     */
    private boolean isBoxNoExist = true;// 该调拨单是否尚未加入列表
    /**
     * True shows one history row per bill, tagged with a TransferBean. False shows one row per
     * box, tagged with a TransferDetailDtl. Every lookup over historyLayout casts the tags
     * according to this flag.
     */
    private boolean isDocSwitchBox = true;// 是否单据模式
    /**
     * Set by addBillGoodsAndBox when a bill scan matches a bill already in details. addBillGoods
     * then only redraws the count instead of adding a line.
     */
    private boolean isDocMoreAdd = false;//是否添加重复单据
    /**
     * One bill number per accepted box, so a bill with two boxes appears twice. It is passed to
     * the add-bill screen.
     */
    private List<String> boxBillNoList = new ArrayList<>();

    /**
     * Pieces in the box of the current scan. It is added to or subtracted from goodsNum.
     */
    private int boxGoodsNum = 0;// 当前箱商品件数
    /**
     * True while the current scan resolved to a box, false for a bill number or a bill picked from
     * the list screen.
     */
    private boolean isBoxHandover = false;//是否箱交班
    /**
     * One entry per bill in this handover. boxNums is the count shown on the bill row.
     */
    private List<TransferBean> transferBeanList = new ArrayList<>();//地址调拨单列表
    /**
     * One entry per box. Entries come from scanned boxes, return boxes built in parseBarcode, or
     * the grouped query run when a whole bill is added.
     */
    private List<TransferDetailDtl> transferDetailDtlList = new ArrayList<>();//箱数据列表

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_handover_scan);
        initTitleView();
        initView();
        // initData runs last. It creates the DAOs before the scanner, because scanner results go
        // straight to parseBarcode, which queries transferDetailDtlDao.
        initData();
    }

    @Override
    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        titleBarView.setTitleText(getString(R.string.addTransferHandover));
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        // Both title buttons are handled in click(): the left one finishes the screen and the
        // right one opens the add-bill list.
        titleBarView.setBtnLeftOnclickListener(this);
        titleBarView.setBtnRightText(R.string.add2);
        titleBarView.setBtnRightOnclickListener(this);
    }

    @Override
    protected void initView() {
        confirmButton = (Button) findViewById(R.id.confirmBtn);
        positiveButton = (ImageButton) findViewById(R.id.positiveBtn);
        negativeButton = (ImageButton) findViewById(R.id.negativeImgBtn);
        boxPlusButton = (ImageButton) findViewById(R.id.box_plus_btn);
        boxMinusButton = (ImageButton) findViewById(R.id.box_minus_btn);
        goodsPlusButton = (ImageButton) findViewById(R.id.goods_plus_btn);
        goodsMinusButton = (ImageButton) findViewById(R.id.goods_minus_btn);
        barcodeEditText = (BarcodeEditText) findViewById(R.id.barcodeEdtTxt);

        boxTotalText = (EditText) findViewById(R.id.box_edit);
        goodsTotalText = (EditText) findViewById(R.id.goods_edit);
        historyLayout = (LinearLayout) findViewById(R.id.historyLayout);
        boxNumText = (TextView) findViewById(R.id.one_num);
        goodsNumText = (TextView) findViewById(R.id.two_num);
        boxAndDocSwitch = (ImageButton) findViewById(R.id.boxNoBtn);
        // The bill/box view toggle is made visible on this screen. click() routes it to
        // docSwitchBox or boxSwitchDoc.
        boxAndDocSwitch.setVisibility(View.VISIBLE);

        // Generated once per screen instance. The same number is shown at the top and saved with
        // the handover.
        billNo = BillNoUtil.generateHandoverBillNo(getApplicationContext());
        ((TextView) this.findViewById(R.id.billNo)).setText(getString(R.string.billNo2) + billNo);

        confirmButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        boxPlusButton.setOnClickListener(this);
        boxMinusButton.setOnClickListener(this);
        goodsPlusButton.setOnClickListener(this);
        goodsMinusButton.setOnClickListener(this);
        boxAndDocSwitch.setOnClickListener(this);
        // The Enter action of the barcode field leads to parseBarcode through
        // onEditorActionListener. Unlike the scanner, this path plays no sound for the result.
        barcodeEditText.setBarcodeEditActionListner(onEditorActionListener);
        // The screen starts in positive mode. setButton disables the positive button so the
        // disabled one marks the active mode.
        setButton(positiveButton);
    }

    private void initData() {
        transferDDlDto = DbManager.getInstance(this).getDao(TransferDetailDtl.class);
        transferBeanDao = new TransferBeanDao(getApplicationContext());
        transferDetailDtlDao = new TransferDetailDtlDao(getApplicationContext());
        details = new ArrayList<>();
        try {
            // Created after the DAOs because its listener parses scans at once. An Error here
            // means no scan hardware is available. The field is then left null, which is why
            // onResume, onPause and onDestroy check it.
            barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
        } catch (Error e) {
            showToast(R.string.no_scan_device);
            e.printStackTrace();
        }
    }

    //回车的时候将内容去空格后进行解析
    private BarcodeEditText.BarcodeEditActionListner onEditorActionListener = new BarcodeEditText.BarcodeEditActionListner() {
        @Override
        public void result() {
            // Typed input is trimmed, and an empty field is ignored without any toast.
            String barcode = barcodeEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(barcode))
                parseBarcode(barcode);
        }
    };

    // 扫描结束后的监听
    private OnScanResultListener resultListener = new OnScanResultListener() {
        @Override
        public void onResult(String barcode) {
            // While the driver dialog is open, a scan fills its text instead of being treated as a
            // box or bill. Otherwise the parse result picks the success sound or the alarm.
            if (dialog != null && dialog.isShowing()) {
                dialog.setText(barcode);
            } else if (parseBarcode(barcode)) {
                barcodeScanCommon.notification();
            } else {
                barcodeScanCommon.notificationAlarm();
            }
        }
    };

    /**
     * Returns true only when the code was accepted as an add or a removal. Both box lookups run
     * before any branch. A transfer box wins over a return box with the same code, and a code
     * matching neither is tried as a bill number. The box branches update the box lists first, and
     * the shared tail below removes those entries again if the add is rejected.
     */
    private boolean parseBarcode(String barcodeStr) {
        TransferBean transferBean;
        //查看箱编码是否存在,存在查看是否存在该单据
        TransferDetailDtl transferDetailDtl = transferDetailDtlDao.queryByBoxNo(barcodeStr);
        // 如果没有存在该箱再查退货单据是否存在
        BillDeliveryReturnDtl billDeliveryReturnDtl = HandoverDao.getInstance(getApplicationContext()).queryByBoxNo(barcodeStr);
        // Transfer box path. isBoxHandover tells addBillGoodsAndBox and reduceHandoverDetail to
        // count this box's pieces instead of the whole bill.
        if (transferDetailDtl != null) {
            isBoxHandover = true;
            // A box whose bill is not returned by getTransferBillByBillNo is rejected with the box
            // code in the message, before any list is changed.
            transferBean = TransferBillByBillNo(transferDetailDtl.getBillNo());
            if (transferBean == null) {
                ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.BoxNot), barcodeStr));
                return false;
            }
            //已有扫描过的箱编号
            if (boxNosList.size() != 0) {
                // Rescanning an accepted box: positive mode rejects it as a duplicate, and
                // negative mode prepares its removal.
                if (boxNosList.contains(barcodeStr)) {
                    if (isPositive) {
                        ToastUtil.toasts(getApplicationContext(), getString(R.string.BoxDataAdd));
                        return false;
                    } else {
                        // Only the list entry is removed here. Counts, history rows and bill
                        // counts are updated in reduceHandoverDetail, using boxGoodsNum. The break
                        // is needed because removing from the list inside a for-each loop would
                        // fail on the next iteration.
                        boxGoodsNum = transferDetailDtl.getSendOutQty();
                        for (TransferDetailDtl td : transferDetailDtlList) {
                            if (td.getBoxNo().equals(barcodeStr)) {
                                transferDetailDtlList.remove(td);
                                break;
                            }
                        }
                    }
                } else {
                    //该箱编号不存在判断是否正数
                    if (isPositive) {
                        // New box for a bill that may already be listed. The stored entry's box
                        // count and the scanned bean's count are both raised, so the row drawn
                        // later shows the new count whichever object it uses. Example: stored
                        // entry at 2, new box, both become 3 and isBoxNoExist becomes false.
                        boxNosList.add(barcodeStr);
                        boxBillNoList.add(transferDetailDtl.getBillNo());
                        isBoxNoExist = true;
                        if (transferBeanList.size() > 0) {
                            for (int i = 0; i < transferBeanList.size(); i++) {
                                if (transferBeanList.get(i).getBillNo().equals(transferBean.getBillNo())) {
                                    transferBean.setBoxNums(transferBeanList.get(i).getBoxNums() + 1);
                                    transferBeanList.get(i).setBoxNums(transferBeanList.get(i).getBoxNums() + 1);
                                    isBoxNoExist = false;
                                }
                            }
                        }
                        // No entry for this bill yet: the scanned bean becomes the bill's entry,
                        // with a count of 1.
                        if (isBoxNoExist) {
                            transferBean.setBoxNums(1);
                            transferBeanList.add(transferBean);
                        }
                        boxGoodsNum = transferDetailDtl.getSendOutQty();
                        isBoxHandover = true;
                        transferDetailDtlList.add(transferDetailDtl);
                    } else {
                        // Negative mode only removes boxes already accepted, so an unknown box is
                        // refused.
                        ToastUtil.toasts(getApplicationContext(), getString(R.string.NoDeleteBox));
                        return false;
                    }
                }

            } else {
                //该箱编号不存在判断是否正数
                isBoxNoExist = true;
                // First box of the session. The lists are empty, so the bill is always new and
                // starts at one box.
                if (isPositive) {
                    boxNosList.add(barcodeStr);
                    boxBillNoList.add(transferBean.getBillNo());
                    boxGoodsNum = transferDetailDtl.getSendOutQty();
                    isBoxHandover = true;
                    transferBean.setBoxNums(1);
                    transferBeanList.add(transferBean);
                    transferDetailDtlList.add(transferDetailDtl);
                } else {
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.NoDeleteBox));
                    return false;
                }
            }

        } else if (billDeliveryReturnDtl != null) {
            // Return box path. It follows the same rules as the transfer box path, but the box
            // line is built from the return table.
            isBoxHandover = true;
            // A return box has no transfer line, so the box lists below get one made from its
            // return lines, with the pieces of all its lines.
            transferDetailDtl = new TransferDetailDtl();
            transferDetailDtl.setBillNo(billDeliveryReturnDtl.getBillNo());
            transferDetailDtl.setBoxNo(barcodeStr);
            try {
                // Sums sendOutQty over all return lines with this box code. Example: lines of 3
                // and 5 pieces give a box of 8. On a query error the scan fails without a toast,
                // so the scanner plays its alarm.
                transferDetailDtl.setSendOutQty((int) DbManager.getInstance(this).getDao(BillDeliveryReturnDtl.class)
                        .queryRawValue("SELECT sum(sendOutQty) FROM " + BillDeliveryReturnDtl.TABLENAME + " WHERE boxNo = ?", barcodeStr));
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
            // The return bill is also fetched through getTransferBillByBillNo, so return bills and
            // transfer bills share the checks below.
            transferBean = TransferBillByBillNo(billDeliveryReturnDtl.getBillNo());
            if (transferBean == null) {
                ToastUtil.toasts(getApplicationContext(), String.format(getString(R.string.BoxNot), barcodeStr));
                return false;
            }
            //已有扫描过的箱编号
            if (boxNosList.size() != 0) {
                // Same duplicate and removal rules as for transfer boxes above.
                if (boxNosList.contains(barcodeStr)) {
                    if (isPositive) {
                        ToastUtil.toasts(getApplicationContext(), getString(R.string.BoxDataAdd));
                        return false;
                    } else {
                        boxGoodsNum = transferDetailDtl.getSendOutQty();
                        for (TransferDetailDtl td : transferDetailDtlList) {
                            if (td.getBoxNo().equals(barcodeStr)) {
                                transferDetailDtlList.remove(td);
                                break;
                            }
                        }
                    }
                } else {
                    //该箱编号不存在判断是否正数
                    if (isPositive) {
                        // New return box: same count update as for transfer boxes. Example: stored
                        // entry at 1, the entry and the bean both become 2.
                        boxNosList.add(barcodeStr);
                        boxBillNoList.add(transferDetailDtl.getBillNo());
                        isBoxNoExist = true;
                        if (transferBeanList.size() > 0) {
                            for (int i = 0; i < transferBeanList.size(); i++) {
                                if (transferBeanList.get(i).getBillNo().equals(transferBean.getBillNo())) {
                                    transferBean.setBoxNums(transferBeanList.get(i).getBoxNums() + 1);
                                    transferBeanList.get(i).setBoxNums(transferBeanList.get(i).getBoxNums() + 1);
                                    isBoxNoExist = false;
                                }
                            }
                        }
                        if (isBoxNoExist) {
                            transferBean.setBoxNums(1);
                            transferBeanList.add(transferBean);
                        }
                        boxGoodsNum = transferDetailDtl.getSendOutQty();
                        isBoxHandover = true;
                        transferDetailDtlList.add(transferDetailDtl);
                    } else {
                        ToastUtil.toasts(getApplicationContext(), getString(R.string.NoDeleteBox));
                        return false;
                    }
                }

            } else {
                //该箱编号不存在判断是否正数
                isBoxNoExist = true;
                // First return box of the session starts its bill at one box.
                if (isPositive) {
                    boxNosList.add(barcodeStr);
                    boxBillNoList.add(transferDetailDtl.getBillNo());
                    boxGoodsNum = transferDetailDtl.getSendOutQty();
                    isBoxHandover = true;
                    transferBean.setBoxNums(1);
                    transferBeanList.add(transferBean);
                    transferDetailDtlList.add(transferDetailDtl);
                } else {
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.NoDeleteBox));
                    return false;
                }
            }

        } else {
            //该编码不是箱编码,按单据编码查询
            isBoxHandover = false;
            // Bill-number path. isBoxNoExist is forced to true so addBillGoods takes the new-bill
            // or repeat-bill branch instead of the existing-box branch.
            isBoxNoExist = true;
            transferBean = TransferBillByBillNo(barcodeStr);
        }
        //判断是否存在该单据
        if (transferBean != null) {
            //单据收货和箱收货都是只能添加一次
            if (!transferBean.isHandover()) {
                // A bill already marked handed over is refused in both modes. Otherwise the mode
                // picks add or remove.
                if (isPositive) {
                    //正数
                    if (!addHandoverDetail(transferBean)) {
                        // When an add is refused for a box scan, the box's entries are taken back
                        // out of the lists so the same box can be scanned again later.
                        if (isBoxHandover) {
                            transferBeanList.remove(transferBean);
                            transferDetailDtlList.remove(transferDetailDtl);
                            boxNosList.remove(barcodeStr);
                            boxBillNoList.remove(transferBean.getBillNo());
                        }
                        return false;
                    }
                } else {
                    //负数
                    if (!reduceHandoverDetail(transferBean, barcodeStr)) {
                        // Removal failures have already shown their own toast inside
                        // reduceHandoverDetail.
                        return false;
                    }
                }
            } else {
                // Handed-over bill: the box entries added above for this scan are taken back out
                // before returning.
                ToastUtil.toasts(getApplicationContext(), getString(R.string.TakeBillAlreadyHandover));
                if (isBoxHandover) {
                    transferBeanList.remove(transferBean);
                    transferDetailDtlList.remove(transferDetailDtl);
                    boxNosList.remove(barcodeStr);
                }
                return false;
            }
        } else {
            // Neither a known box nor a bill number returned by the query.
            ToastUtil.toasts(getApplicationContext(), getString(R.string.NotBillOrHandover));
            return false;
        }
        return true;
    }

    //根据单号查询单据
    private TransferBean TransferBillByBillNo(String newBillNo) {
        // Returns null both when no bill matches and when the query fails. A failed query
        // therefore shows QueryBillFail here and then NotBillOrHandover in parseBarcode.
        TransferBean transferBean = null;
        try {
            transferBean = HandoverDao.getInstance(getApplicationContext()).getTransferBillByBillNo(newBillNo);
        } catch (SQLException e) {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.QueryBillFail));
            e.printStackTrace();
        }
        return transferBean;
    }

    // 数据从历史中移除并减少箱数
    private boolean reduceHandoverDetail(TransferBean transferBean, String barcodeStr) {
        // Returns true when a row or line was removed. flag is never set, so every path that does
        // not return early yields false. A box removal takes out one box. A bill removal lowers
        // addCount, or, on its last add, removes the bill together with all its boxes.
        boolean flag = false;
        if (transferBean != null) {
            if (isBoxHandover) {
                // Removing a box needs at least one accepted box code.
                if (boxNosList.size() > 0) {
                    // remove(Object) drops only the first match, so one box removes one copy of
                    // its bill number. Example: [A, A] becomes [A].
                    boxNosList.remove(barcodeStr);
                    boxBillNoList.remove(transferBean.getBillNo());
                    reduceBox();
                    // Box pieces come off the counted total, clamped at zero. Example: goodsNum 3
                    // minus a 5-piece box gives 0, not -2.
                    goodsNum -= boxGoodsNum;
                    goodsNum = (goodsNum > 0) ? goodsNum : 0;
                    goodsNumText.setText("" + goodsNum);
                    goodsTotalText.setText("" + goodsNum);
                    if (transferBeanList.size() > 0) {
                        for (int i = 0; i < transferBeanList.size(); i++) {
                            if (transferBeanList.get(i).getBillNo().equals(transferBean.getBillNo())) {
                                // The scanned bean gets the stored count minus one, clamped at 0.
                                // When the stored count would reach 0, the bill leaves
                                // transferBeanList and its full total comes off shouldGoodsNum.
                                // Example: count 1 with a 20-piece bill gives 0 boxes, the entry
                                // is removed and 20 is subtracted.
                                transferBean.setBoxNums((transferBeanList.get(i).getBoxNums() - 1) > 0 ? (transferBeanList.get(i).getBoxNums() - 1) : 0);
                                if ((transferBeanList.get(i).getBoxNums() - 1) > 0) {
                                    transferBeanList.get(i).setBoxNums(transferBeanList.get(i).getBoxNums() - 1);
                                } else {
                                    shouldGoodsNum -= transferBean.getSendOutQtys();
                                    shouldGoodsNum = (shouldGoodsNum > 0) ? shouldGoodsNum : 0;
                                    transferBeanList.remove(i);
                                }
                            }
                        }
                        // Drops the removed box's row data so the box view no longer lists it.
                        for (int i = 0; i < transferDetailDtlList.size(); i++) {
                            if (barcodeStr.equals(transferDetailDtlList.get(i).getBoxNo())) {
                                transferDetailDtlList.remove(i);
                            }
                        }
                        // Finds the history row to update. In bill view the tag is matched by bill
                        // number, in box view by box code.
                        for (int j = 0; j < historyLayout.getChildCount(); j++) {
                            if (historyLayout.getChildAt(j).getTag() != null) {
                                if (isDocSwitchBox) {
                                    if (transferBean.getBillNo().equals(((TransferBean) historyLayout.getChildAt(j).getTag()).getBillNo())) {
                                        // Bill view: the bill's row is replaced with a fresh row
                                        // showing the lowered count. When the count reaches 0, the
                                        // row is not redrawn and the bill's handover line is
                                        // dropped instead.
                                        historyLayout.removeViewAt(j);
                                        if (transferBean.getBoxNums() > 0) {
                                            refreshLinerLayout(transferBean);
                                        } else {
                                            for (int k = 0; k < details.size(); k++) {
                                                if (details.get(k).getRefBillNo().equals(transferBean.getBillNo())) {
                                                    details.remove(k);
                                                }
                                            }
                                        }
                                        // When no row is left, both lists are emptied so no box or
                                        // bill data outlives the visible history.
                                        if (historyLayout.getChildCount() == 0) {
                                            if (transferBeanList.size() > 0)
                                                transferBeanList.clear();
                                            if (transferDetailDtlList.size() > 0) {
                                                transferDetailDtlList.clear();
                                            }
                                        }
                                        // Returns after the first matching row, so at most one row
                                        // is changed per scan.
                                        return true;
                                    }
                                } else {
                                    if (barcodeStr.equals(((TransferDetailDtl) historyLayout.getChildAt(j).getTag()).getBoxNo())) {
                                        historyLayout.removeViewAt(j);
                                        // Box view: only this box's row goes away. The bill's
                                        // handover line is dropped only when its box count has
                                        // reached 0.
                                        if (transferBean.getBoxNums() <= 0) {
                                            for (int k = 0; k < details.size(); k++) {
                                                if (details.get(k).getRefBillNo().equals(transferBean.getBillNo())) {
                                                    details.remove(k);
                                                }
                                            }
                                        }
                                        if (historyLayout.getChildCount() == 0) {
                                            if (transferBeanList.size() > 0)
                                                transferBeanList.clear();
                                            if (transferDetailDtlList.size() > 0) {
                                                transferDetailDtlList.clear();
                                            }
                                        }
                                        return true;
                                    }
                                }
                            }
                        }
                    } else {
                        // Box codes remain, but there is no bill entry left to lower.
                        ToastUtil.toastL(getApplicationContext(), getString(R.string.NoDeleteBoxBill));
                    }

                } else {
                    // No box has been accepted yet, so there is nothing to remove.
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.NoDeleteBox));
                }
            } else {
                // Bill-number removal only works on bills that have a handover line.
                if (details.size() > 0) {
                    for (int i = 0; i < details.size(); i++) {
                        if (details.get(i).getRefBillNo().equals(transferBean.getBillNo())) {
                            // Each bill removal lowers the box count by one, matching the addBox
                            // call made for every bill addition.
                            reduceBox();
                            // A bill added several times only loses one add, and pieces stay
                            // unchanged. Example: addCount 2 becomes 1, and boxNum 3 becomes 2.
                            if (details.get(i).getAddCount() > 1) {
                                details.get(i).setAddCount(details.get(i).getAddCount() - 1);
                            } else {
                                // Last add of the bill: its full total comes off both counters,
                                // clamped at 0. The handover line and every copy of the bill
                                // number in boxBillNoList are removed.
                                goodsNum -= transferBean.getSendOutQtys();
                                goodsNum = goodsNum > 0 ? goodsNum : 0;
                                shouldGoodsNum -= transferBean.getSendOutQtys();
                                shouldGoodsNum = shouldGoodsNum > 0 ? shouldGoodsNum : 0;
                                goodsNumText.setText("" + goodsNum);
                                goodsTotalText.setText("" + goodsNum);
                                details.remove(i);
                                boxBillNoList.removeAll(Collections.singletonList(transferBean.getBillNo()));
                                for (int j = 0; j < transferBeanList.size(); j++) {
                                    if (transferBeanList.get(j).getBillNo().equals(transferBean.getBillNo())) {
                                        transferBeanList.remove(j);
                                    }
                                }
                                // Iterator removal lets the bill's box entries be deleted while
                                // the loop walks over the list.
                                Iterator<TransferDetailDtl> billTfdIDtlter = transferDetailDtlList.iterator();
                                // Box view: each box of the bill loses its list entry, its code in
                                // boxNosList and its history row.
                                if (!isDocSwitchBox) {
                                    while (billTfdIDtlter.hasNext()) {
                                        TransferDetailDtl tdDtl = billTfdIDtlter.next();
                                        if (tdDtl.getBillNo().equals(transferBean.getBillNo())) {
                                            boxNosList.remove(tdDtl.getBoxNo());
                                            for (int j = 0; j < historyLayout.getChildCount(); j++) {
                                                if (historyLayout.getChildAt(j).getTag() != null) {
                                                    if (tdDtl.getBoxNo().equals(((TransferDetailDtl) historyLayout.getChildAt(j).getTag()).getBoxNo())) {
                                                        historyLayout.removeViewAt(j);
                                                    }
                                                }
                                            }
                                            billTfdIDtlter.remove();
                                        }
                                    }
                                    return true;
                                } else {
                                    // Bill view: box entries are removed first, then the single
                                    // row tagged with this bill.
                                    while (billTfdIDtlter.hasNext()) {
                                        TransferDetailDtl tfdDtl = billTfdIDtlter.next();
                                        if (tfdDtl.getBillNo().equals(transferBean.getBillNo())) {
                                            boxNosList.remove(tfdDtl.getBoxNo());
                                            billTfdIDtlter.remove();
                                        }
                                    }
                                    for (int j = 0; j < historyLayout.getChildCount(); j++) {
                                        if (historyLayout.getChildAt(j).getTag() != null) {
                                            if (transferBean.getBillNo().equals(((TransferBean) historyLayout.getChildAt(j).getTag()).getBillNo())) {
                                                historyLayout.removeViewAt(j);
                                                return true;
                                            }
                                        }
                                    }
                                }
                                return true;
                            }
                            return true;
                        } else if (i == details.size() - 1) {
                            // The toast appears only once the last line has been checked without
                            // finding the bill.
                            ToastUtil.toasts(getApplicationContext(), getString(R.string.NoAddBillNoRemove));
                        }
                    }

                } else {
                    // No bills have been added, so a bill number cannot be removed.
                    ToastUtil.toastL(getApplicationContext(), getString(R.string.NoDeleteBill));
                }
            }
        }
        return flag;
    }

    // 数据添加到历史中
    private boolean addHandoverDetail(TransferBean transferBean) {
        // Checks run in order: the bill must exist, its status must not be 0, and it must not be
        // handed over yet. Each failure shows its own message and returns false so parseBarcode
        // can take back box entries.
        if (transferBean != null) {
            if (transferBean.getStatus() != 0) {
                if (!transferBean.isHandover()) {
                    if (!addBillGoodsAndBox(transferBean)) {
                        return false;
                    }
                } else {
                    ToastUtil.toasts(getApplicationContext(), getString(R.string.TransferBillAlreadyHandover));
                    return false;
                }
            } else {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.BillNoFromConfirm));
                return false;
            }
        } else {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.NotTransferBill));
            return false;
        }
        return true;
    }

    private boolean addBillGoodsAndBox(TransferBean transferBean) {
        // Cleared on every call, so only this call's bill scan can mark a repeat.
        isDocMoreAdd = false;
        // The box count goes up before the branch, so box scans, new bills and repeated bills each
        // add one box.
        addBox();
        // isBoxHandover is true only while the current scan is a box. Box additions skip the
        // per-box query below, and bill additions go through it.
        if (isBoxHandover) {
            if (!addBillGoods(transferBean)) return false;
        } else {
            // Bill path: the query below fetches the bill's boxes so the box view can list them.
            try {
                //按箱汇总该单据的在途明细
                String sqlString = "SELECT billNo,boxNo,sum(sendOutQty) FROM billtransfer_wait_detail WHERE billNo = ? GROUP BY boxNo";
                List<String[]> results;
                // Groups in-transit lines of this bill by box code. Columns are bill number, box
                // code and summed pieces. Example: box X with lines of 2 and 4 pieces gives one
                // row with 6.
                GenericRawResults<String[]> rawResults = transferDDlDto.queryRaw(sqlString, transferBean.getBillNo());
                results = rawResults.getResults();
                //第一次添加单据
                if (details.size() == 0) {
                    // With no handover lines yet the bill is always new. It is listed with a count
                    // of 1, whatever number of boxes the query returns.
                    transferBean.setBoxNums(1);
                    transferBeanList.add(transferBean);
                    if (results != null) {
                        for (String[] resultArray : results) {
                            // Rows whose sum came back empty or as the text "null" are skipped, so
                            // no box line gets a missing quantity.
                            if (!String.valueOf(resultArray[2]).equals("null") && !TextUtils.isEmpty(resultArray[2])) {
                                TransferDetailDtl transferDetailDtl2;
                                transferDetailDtl2 = new TransferDetailDtl();
                                transferDetailDtl2.setBillNo(resultArray[0]);
                                transferDetailDtl2.setBoxNo(resultArray[1]);
                                transferDetailDtl2.setSendOutQty(Integer.valueOf(resultArray[2]));
                                transferDetailDtlList.add(transferDetailDtl2);
                            }
                        }
                    }
                    if (!addBillGoods(transferBean)) return false;
                } else {
                    //第二次以上添加单据
                    for (int i = 0; i < details.size(); i++) {
                        // Every line with this bill number gets its addCount raised, and the bill
                        // counts as a repeat.
                        if (details.get(i).getRefBillNo().equals(transferBean.getBillNo())) {
                            details.get(i).setAddCount(details.get(i).getAddCount() + 1);
                            isDocMoreAdd = true;
                        }
                    }
                    //不是重复单据
                    if (!isDocMoreAdd) {
                        // Different bill: listed with a count of 1, and its boxes are added from
                        // the query as for the first bill.
                        transferBean.setBoxNums(1);
                        transferBeanList.add(transferBean);
                        if (results != null) {
                            for (String[] resultArray : results) {
                                if (!String.valueOf(resultArray[2]).equals("null") && !TextUtils.isEmpty(resultArray[2])) {
                                    TransferDetailDtl transferDetailDtl2;
                                    transferDetailDtl2 = new TransferDetailDtl();
                                    transferDetailDtl2.setBillNo(resultArray[0]);
                                    transferDetailDtl2.setBoxNo(resultArray[1]);
                                    transferDetailDtl2.setSendOutQty(Integer.valueOf(resultArray[2]));
                                    transferDetailDtlList.add(transferDetailDtl2);
                                }
                            }
                        }
                    } else {
                        //重复单据
                        if (transferBeanList.size() > 0) {
                            // Repeated bill: the stored count and the bean's count both go up by
                            // one, so the redrawn row shows the new value.
                            for (int i = 0; i < transferBeanList.size(); i++) {
                                if (transferBeanList.get(i).getBillNo().equals(transferBean.getBillNo())) {
                                    transferBean.setBoxNums(transferBeanList.get(i).getBoxNums() + 1);
                                    transferBeanList.get(i).setBoxNums(transferBeanList.get(i).getBoxNums() + 1);
                                }
                            }
                        }
                    }
                    // Pieces and rows for the new or repeated bill are settled in addBillGoods.
                    if (!addBillGoods(transferBean)) return false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    // 添加单据商品数量,更新历史编辑框
    private boolean addBillGoods(TransferBean transferBean) {
        // Box of a bill already listed: the bill's current rows are removed, this box's pieces are
        // added, and the rows are redrawn. No new handover line is made and shouldGoodsNum is
        // unchanged, because the bill was counted when it first entered details.
        if (!isBoxNoExist) {
            if (isDocSwitchBox) {
                for (int j = 0; j < historyLayout.getChildCount(); j++) {
                    if (historyLayout.getChildAt(j).getTag() != null) {
                        if (transferBean.getBillNo().equals(((TransferBean) historyLayout.getChildAt(j).getTag()).getBillNo())) {
                            historyLayout.removeViewAt(j);
                        }
                    }
                }
            } else {
                // Box view: rows of every box of this bill, including the one just added to the
                // list, are removed so that refreshLinerLayout can redraw them all without
                // duplicates.
                Iterator<TransferDetailDtl> transferDetDtlIter = transferDetailDtlList.iterator();
                while (transferDetDtlIter.hasNext()) {
                    TransferDetailDtl tfdDtl = transferDetDtlIter.next();
                    if (tfdDtl.getBillNo().equals(transferBean.getBillNo())) {
                        for (int j = 0; j < historyLayout.getChildCount(); j++) {
                            if (historyLayout.getChildAt(j).getTag() != null) {
                                if (tfdDtl.getBoxNo().equals(((TransferDetailDtl) historyLayout.getChildAt(j).getTag()).getBoxNo())) {
                                    historyLayout.removeViewAt(j);
                                }
                            }
                        }
                    }
                }
            }
            goodsNum += boxGoodsNum;
            goodsNumText.setText("" + goodsNum);
            goodsTotalText.setText("" + goodsNum);
            refreshLinerLayout(transferBean);
        } else {
            if (!isDocMoreAdd) {
                // New bill: one handover line whose actual and handover quantities are both the
                // bill total, starting at addCount 1.
                BillHandOverDtlParamsDto handoverDetail = new BillHandOverDtlParamsDto();
                handoverDetail.setRefBillNo(transferBean.getBillNo());
                handoverDetail.setRefBillType(transferBean.getBillType());
                handoverDetail.setActualQty(transferBean.getSendOutQtys());
                handoverDetail.setHandOverQty(transferBean.getSendOutQtys());
                handoverDetail.setAddCount(1);
                handoverDetail.setShopName(transferBean.getShopName());
                handoverDetail.setStoreName(transferBean.getStoreName());
                details.add(handoverDetail);
                // A box adds only its own pieces, while a bill adds its full total. shouldGoodsNum
                // always takes the full total. Example: first 8-piece box of a 20-piece bill gives
                // goodsNum +8 and shouldGoodsNum +20.
                if (isBoxHandover) {
                    goodsNum += boxGoodsNum;
                } else {
                    goodsNum += transferBean.getSendOutQtys();
                }
                shouldGoodsNum += transferBean.getSendOutQtys();
                goodsNumText.setText("" + goodsNum);
                goodsTotalText.setText("" + goodsNum);
                refreshLinerLayout(transferBean);
            } else {
                //重复单据只需要更新它的箱数量
                if (isDocSwitchBox) {
                    // Repeated bill in bill view: only the count on its row changes, so the row is
                    // swapped for a new one. In box view nothing is redrawn, and pieces are
                    // unchanged in both views.
                    for (int j = 0; j < historyLayout.getChildCount(); j++) {
                        if (historyLayout.getChildAt(j).getTag() != null) {
                            if (transferBean.getBillNo().equals(((TransferBean) historyLayout.getChildAt(j).getTag()).getBillNo())) {
                                historyLayout.removeViewAt(j);
                            }
                        }
                    }
                    refreshLinerLayout(transferBean);
                }
            }
        }
        return true;
    }

    //向上层layout添加item
    private void refreshLinerLayout(TransferBean transferBean) {
        // New rows are inserted at index 0, so the latest bill or box appears on top. Return and
        // store-bound bill types show the store name after the number, and other types show the
        // shop name.
        if (isDocSwitchBox) {
            LinearLayout linearLayout1 = new LinearLayout(this);
            linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams textviewParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams textviewParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f);
            TextView textView11 = new TextView(this);
            textView11.setEllipsize(TextUtils.TruncateAt.END);
            textView11.setSingleLine(true);
            textView11.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView11.setPadding(5, 12, 0, 12);
            if (transferBean.getBillType() == BillType.SHOP_2_BAD || transferBean.getBillType() == BillType.SHOP_2_STORE || transferBean.getBillType() == BillType.SHOP_2_STORE_AREA) {
                textView11.setText(transferBean.getBillNo() + ";" + getString(R.string.Sendto) + transferBean.getStoreName());
            } else {
                textView11.setText(transferBean.getBillNo() + ";" + getString(R.string.Sendto) + transferBean.getShopName());
            }
            textView11.getLayoutParams();
            TextView textView12 = new TextView(this);
            textView12.setText(transferBean.getBoxNums() + "");
            textView12.setTextColor(Color.BLUE);
            textView12.setPadding(5, 12, 2, 12);
            textView12.setLayoutParams(textviewParams2);
            linearLayout1.addView(textView11);
            linearLayout1.addView(textView12);
            linearLayout1.setTag(transferBean);
            linearLayout1.setOnClickListener(textClickListener);
            // Only bill rows get the click listener, so textClickListener only ever sees
            // TransferBean tags.
            historyLayout.addView(linearLayout1, 0);
        } else {
            // Box view: one row per listed box of this bill, showing its pieces. The tag is the
            // box entry that reduceHandoverDetail and addBillGoods match on.
            for (TransferDetailDtl transferDetailDtl : transferDetailDtlList) {
                if (transferBean.getBillNo().equals(transferDetailDtl.getBillNo())) {
                    LinearLayout linearLayout1 = new LinearLayout(this);
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout.LayoutParams textviewParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    LinearLayout.LayoutParams textviewParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f);
                    TextView textView11 = new TextView(this);
                    textView11.setEllipsize(TextUtils.TruncateAt.END);
                    textView11.setSingleLine(true);
                    textView11.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    textView11.setPadding(5, 12, 0, 12);
                    if (transferBean.getBillType() == BillType.SHOP_2_BAD || transferBean.getBillType() == BillType.SHOP_2_STORE || transferBean.getBillType() == BillType.SHOP_2_STORE_AREA) {
                        textView11.setText(transferDetailDtl.getBoxNo() + ";" + getString(R.string.Sendto) + transferBean.getStoreName());
                    } else {
                        textView11.setText(transferDetailDtl.getBoxNo() + ";" + getString(R.string.Sendto) + transferBean.getShopName());
                    }
                    textView11.getLayoutParams();
                    TextView textView12 = new TextView(this);
                    textView12.setText(transferDetailDtl.getSendOutQty() + "");
                    textView12.setTextColor(Color.BLUE);
                    textView12.setPadding(5, 12, 2, 12);
                    textView12.setLayoutParams(textviewParams2);
                    linearLayout1.addView(textView11);
                    linearLayout1.addView(textView12);
                    linearLayout1.setTag(transferDetailDtl);
                    historyLayout.addView(linearLayout1, 0);
                }
            }
        }
    }

    /**
     * Shows the new count in both the label and the editable total.
     */
    private void addBox() {
        boxNum++;
        boxNumText.setText("" + boxNum);
        boxTotalText.setText("" + boxNum);
    }

    /**
     * Never goes below 0, so extra removals leave the count at 0.
     */
    private void reduceBox() {
        if (boxNum > 0) {
            boxNum--;
            boxNumText.setText("" + boxNum);
            boxTotalText.setText("" + boxNum);
        }
    }

    @Override
    protected void click(View arg0) {
        // Button dispatch. Only the scan paths keep the lists, details and history in step. The
        // plus and minus buttons change the counters alone.
        switch (arg0.getId()) {
            case R.id.boxNoBtn:
                // Toggles between bill view and box view. Each switch clears the history and
                // rebuilds it from the lists.
                if (isDocSwitchBox) {
                    docSwitchBox();
                } else {
                    boxSwitchDoc();
                }
                break;
            case R.id.box_minus_btn:
                reduceBox();
                break;
            case R.id.box_plus_btn:
                addBox();
                break;
            case R.id.confirmBtn:
                showConfirmDialog();
                break;
            case R.id.goods_minus_btn:
                // Manual goods changes alter only goodsNum, never shouldGoodsNum. The saved bill
                // can therefore carry a handover quantity that differs from the bill totals.
                if (goodsNum > 0) {
                    goodsNum--;
                    goodsNumText.setText("" + goodsNum);
                    goodsTotalText.setText("" + goodsNum);
                }
                break;
            case R.id.goods_plus_btn:
                goodsNum++;
                goodsNumText.setText("" + goodsNum);
                goodsTotalText.setText("" + goodsNum);
                break;
            case R.id.negativeImgBtn:
                // Both mode buttons go through setButton, which picks the mode from the view's id.
                setButton(arg0);

                break;
            case R.id.positiveBtn:
                setButton(arg0);
                break;
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:
                //添加调拨单列表按钮
                Intent intent = new Intent(getApplicationContext(), HandoverAddTransferBillActivity.class);
                // Sends the bill numbers of the accepted boxes to the picker. Its result comes
                // back in onActivityResult with result code 11.
                intent.putStringArrayListExtra("boxBillNoList", (ArrayList<String>) boxBillNoList);
                startActivityForResult(intent, 10);
                break;
            default:
                break;
        }
    }

    //单据箱切换监听,转为箱模式
    private void docSwitchBox() {
        // Box view needs at least one listed bill. Otherwise a hint is shown and the view stays in
        // bill mode.
        if (transferBeanList.size() == 0) {
            ToastUtil.toasts(this, getString(R.string.Scan_BoxData));
        } else {
            // Boxes are drawn bill by bill in list order. Each row is inserted at the top, so the
            // last bill's last box ends up first.
            isDocSwitchBox = false;
            boxAndDocSwitch.setBackgroundResource(R.drawable.icon_list2);
            if (historyLayout != null) {
                historyLayout.removeAllViews();
            }
            for (TransferBean transferBean : transferBeanList) {
                for (TransferDetailDtl transferDetailDtl : transferDetailDtlList) {
                    if (transferBean.getBillNo().equals(transferDetailDtl.getBillNo())) {
                        LinearLayout linearLayout1 = new LinearLayout(this);
                        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        LinearLayout.LayoutParams textviewParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                        LinearLayout.LayoutParams textviewParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f);
                        TextView textView11 = new TextView(this);
                        textView11.setEllipsize(TextUtils.TruncateAt.END);
                        textView11.setSingleLine(true);
                        textView11.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        textView11.setLayoutParams(textviewParams1);
                        textView11.setPadding(5, 12, 0, 12);
                        if (transferBean.getBillType() == BillType.SHOP_2_BAD || transferBean.getBillType() == BillType.SHOP_2_STORE || transferBean.getBillType() == BillType.SHOP_2_STORE_AREA) {
                            textView11.setText(transferDetailDtl.getBoxNo() + ";" + getString(R.string.Sendto) + transferBean.getStoreName());
                        } else {
                            textView11.setText(transferDetailDtl.getBoxNo() + ";" + getString(R.string.Sendto) + transferBean.getShopName());
                        }
                        textView11.getLayoutParams();
                        TextView textView12 = new TextView(this);
                        textView12.setText(transferDetailDtl.getSendOutQty() + "");
                        textView12.setTextColor(Color.BLUE);
                        textView12.setPadding(5, 12, 2, 12);
                        textView12.setLayoutParams(textviewParams2);
                        linearLayout1.addView(textView11);
                        linearLayout1.addView(textView12);
                        linearLayout1.setTag(transferDetailDtl);
                        // Box rows get no click listener and carry the box entry as their tag.
                        historyLayout.addView(linearLayout1, 0);
                    }
                }
            }
        }
    }

    //单据箱切换监听,转为单据模式
    private void boxSwitchDoc() {
        // Unlike the switch to box view, this runs even with an empty list, which simply leaves
        // the history blank.
        isDocSwitchBox = true;
        if (historyLayout != null) {
            historyLayout.removeAllViews();
        }
        boxAndDocSwitch.setBackgroundResource(R.drawable.icon_box);
        // One clickable row per bill, showing its box count, with the bean as the tag.
        for (TransferBean transferBean : transferBeanList) {
            LinearLayout linearLayout1 = new LinearLayout(this);
            linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams textviewParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams textviewParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 8.0f);
            TextView textView11 = new TextView(this);
            textView11.setEllipsize(TextUtils.TruncateAt.END);
            textView11.setSingleLine(true);
            textView11.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView11.setLayoutParams(textviewParams1);
            textView11.setPadding(5, 12, 0, 12);
            if (transferBean.getBillType() == BillType.SHOP_2_BAD || transferBean.getBillType() == BillType.SHOP_2_STORE || transferBean.getBillType() == BillType.SHOP_2_STORE_AREA) {
                textView11.setText(transferBean.getBillNo() + ";" + getString(R.string.Sendto) + transferBean.getStoreName());
            } else {
                textView11.setText(transferBean.getBillNo() + ";" + getString(R.string.Sendto) + transferBean.getShopName());
            }
            textView11.getLayoutParams();
            TextView textView12 = new TextView(this);
            textView12.setText(transferBean.getBoxNums() + "");
            textView12.setTextColor(Color.BLUE);
            textView12.setPadding(5, 12, 2, 12);
            textView12.setLayoutParams(textviewParams2);
            linearLayout1.setOnClickListener(textClickListener);
            linearLayout1.addView(textView11);
            linearLayout1.addView(textView12);
            linearLayout1.setTag(transferBean);
            historyLayout.addView(linearLayout1, 0);
        }
    }

    private View.OnClickListener textClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the detail screen for the tapped bill. Return bills open the stored return
            // record found by bill number, and other bills pass the bean itself.
            if (v.getTag() == null) {
                return;
            }
            TransferBean transferBean = (TransferBean) v.getTag();
            if (transferBean == null) {
                return;
            }
            Intent intent = new Intent();
            if (transferBean.getBillType() == BillType.SHOP_2_BAD) {
                Dao<BillReturnListBean, String> dao = DbManager.getInstance(HandoverTransferScanActivity.this.getApplicationContext()).getDao(BillReturnListBean.class);
                try {
                    BillReturnListBean biReturn = dao.queryBuilder().where()
                            .eq("billNo", transferBean.getBillNo())
                            .queryForFirst();
                    // When no return record matches, the tap does nothing. A query error is only
                    // logged.
                    if (biReturn != null) {
                        intent.putExtra("billDeliveryReturn", biReturn);
                        intent.setClass(HandoverTransferScanActivity.this, ReturnGoodsAlearyActivity.class);
                        startActivity(intent);
                    }
                } catch (SQLException e) {
                    Logger.e(TAG, getString(R.string.QueryReturnBillFail));
                    e.printStackTrace();
                }
            } else {
                intent.putExtra("transferBean", transferBean);
                intent.putExtra("title", getString(R.string.TransferAlreadyDetail));
                intent.setClass(HandoverTransferScanActivity.this, TransferAlreadyActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 11) {
            // Only result code 11 is handled, and the request code is not checked. The picked
            // bills come through FlashIntentUtils, not through the Intent extras.
            @SuppressWarnings("unchecked")
            List<TransferBean> selectedBills = (List<TransferBean>) FlashIntentUtils.getInstance().getExtra();
            Logger.i(TAG, "transferBean1.size()", selectedBills.size() + "");
            if (!ListUtils.isEmpty(selectedBills)) {
                // Picked bills are added as whole bills, not boxes, so each one goes through the
                // new-bill or repeat-bill branch of addBillGoodsAndBox.
                this.isBoxHandover = false;
                this.isBoxNoExist = true;
                for (int i = 0; i < selectedBills.size(); i++) {
                    // Each picked bill adds one box and its pieces. The boolean result is not
                    // used.
                    addBillGoodsAndBox(selectedBills.get(i));
                }
            }
        }
    }

    private void showConfirmDialog() {
        // Saving needs at least one handover line.
        if (details != null && details.size() > 0) {
            boolean isShowDialog = false;
            // Stops at the first bill whose logistics mode is 2. Return bills are looked up in the
            // return table, and others in the transfer table.
            for (BillHandOverDtlParamsDto billHandOverDtlParamsDto : details) {
                if (billHandOverDtlParamsDto.getRefBillType() == BillType.SHOP_2_BAD) {//如果是退货单
                    if (HandoverDao.getInstance(getApplicationContext()).querDeliveryReturn(billHandOverDtlParamsDto.getRefBillNo()).getLogisticsMode() == 2) {
                        isShowDialog = true;
                        break;
                    }
                } else {
                    if (transferBeanDao.getBillByNo(billHandOverDtlParamsDto.getRefBillNo()).getLogisticsMode() == 2) {
                        isShowDialog = true;
                        break;
                    }
                }
            }
            if (isShowDialog) {
                // The dialog is built once. Its callback saves the handover with the driver picked
                // in it.
                if (dialog == null) {
                    dialog = new HandoverSecretDialog(this, new HandoverSecretDialog.OnConfirmListener() {
                        @Override
                        public void result(AuthorityDriver driver) {
                            saveHandover(driver);
                        }
                    });
                }
                dialog.show();
            } else {
                // No bill needs a driver, so the bill is saved with the driver fields left unset.
                saveHandover(null);
            }
        } else {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.uncheckedHandoverBill));
        }
    }

    /**
     * 保存交班单据到数据库同时调用同步接口通知服务器保存交班单据
     *
     * @param driver 司机信息,可为null
     */
    private void saveHandover(AuthorityDriver driver) {
        // 先写入DB,如果没有联网直接提示成功
        if (details != null && details.size() > 0) {
            // Bill totals: the all quantity is the sum of bill totals, the handover quantity is
            // the counted pieces, and the box quantity is the box count. Example: 8 and 7 pieces
            // from one 20-piece bill give 20, 15 and 2.
            final BillHandOverParamsDto bill = new BillHandOverParamsDto();
            bill.setAllQty(shouldGoodsNum);
            bill.setBillNo(billNo);
            bill.setCreateTime(new Date(System.currentTimeMillis()));
            bill.setCreateUser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
            bill.setHandOverBoxQty(boxNum);

            // Driver name and number are set only when the driver dialog was used.
            if (driver != null) {
                bill.setHandOverInUser(driver.getDriverName());
                bill.setDriverNo(driver.getDriverNo());
            }
            bill.setHandOverOutUser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
            bill.setHandOverQty(goodsNum);
            bill.setHandOverTime(new Date(System.currentTimeMillis()));
            bill.setHandOverType(BillHandOverParamsDto.TYPE_TRANSFER);
            bill.setShopName(PreferenceUtils.getPrefString(getApplicationContext(), "shopName", ""));
            bill.setShopNo(PreferenceUtils.getPrefString(getApplicationContext(), "shopNo", ""));
            // The status starts at 0.
            bill.setStatus(0);
            bill.setStoreNo(PreferenceUtils.getPrefString(getApplicationContext(), "storeNo", ""));
            bill.setUpdateTime(new Date(System.currentTimeMillis()));
            bill.setUpdateUser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
            // The bill and its lines are saved locally before any upload. If the local save fails,
            // the screen stays open with all scans intact.
            boolean result = HandoverDao.getInstance(getApplicationContext()).saveHandoverBillAndDetail(bill, details);
            if (result) {
                // Offline, the local save alone counts as success, and the screen closes without
                // uploading.
                if (NetUtil.isNetworkAvailable(getApplicationContext())) {
                    startProgressDialog();
                    SyncHandoverData syncHandoverData = new SyncHandoverData(getApplicationContext(), new SyncDataCallback() {

                        @Override
                        public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
                            // After a successful upload, the in-transit data is uploaded as well,
                            // and the screen closes.
                            if (isSuccess) {
                                ToastUtil.toasts(getApplicationContext(), getString(R.string.receiptSuccess));
                                upBillWaitTransferDetail();
                                finish();
                            } else {
                                // Failures are shown only when they carry no key or this bill's
                                // number. The dialog's OK button closes the screen.
                                if (TextUtils.isEmpty(key) || key.equals(bill.getBillNo())) {
                                    if (faildDialog == null) {
                                        faildDialog = AlertDialogUtil.createOneBtnDialog(HandoverTransferScanActivity.this, new AlertDialogUtil.OneBtnCallBack() {

                                            @Override
                                            public void ok() {
                                                finish();
                                            }
                                        }, getString(R.string.uploadFail), desc, getString(R.string.sure));
                                    }
                                    if (!faildDialog.isShowing())
                                        faildDialog.show();
                                }
                            }
                            // The progress dialog is dismissed on every callback, success or
                            // failure.
                            dismissProgressDialog();
                        }
                    });
                    syncHandoverData.uploadData();
                } else {
                    // Same message as a successful upload. The progress dismissal has no effect
                    // when none was started.
                    confrimSuccess();
                }
            } else {
                ToastUtil.toasts(getApplicationContext(), getString(R.string.receiptFail));
            }
        } else {
            ToastUtil.toasts(getApplicationContext(), getString(R.string.uncheckedHandoverBill));
        }
    }

    private void confrimSuccess() {
        dismissProgressDialog();
        ToastUtil.toasts(getApplicationContext(), getString(R.string.receiptSuccess));
        this.finish();
    }

    private void setButton(View v) {
        if (v != null) {
            // The disabled button marks the active mode. Any view other than the negative button
            // selects positive mode.
            if (v.getId() == negativeButton.getId()) {
                negativeButton.setEnabled(false);
                positiveButton.setEnabled(true);
                isPositive = false;
            } else {
                negativeButton.setEnabled(true);
                positiveButton.setEnabled(false);
                isPositive = true;
            }
        }
    }

    /**
     * 上传在途未验收数据
     */
    private void upBillWaitTransferDetail() {
        // Runs only with a connection. Box-mode shops upload box data alone, and other shops
        // upload transfer data followed by return data.
        if (NetUtil.isNetworkConnected(getApplicationContext())) {
            if (BoxNoUtil.isBoxModeShop(getApplicationContext())) {
                // The stored preference picks the HTTPS uploaders and defaults to plain HTTP.
                boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
                if (isHttps) {
                    syncTransferBoxDataHttps();
                } else {
                    syncTransferBoxDataHttp();
                }
            } else {
                boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
                if (isHttps) {
                    syncTransferDataHttps();
                    SyncDeliveryReturnDataHttps();
                } else {
                    syncTransferDataHttp();
                    SyncDeliveryReturnDataHttp();
                }
            }
        }

    }

    void SyncDeliveryReturnDataHttp() {
        // Fire-and-forget upload: the callback ignores the result, and the screen finishes right
        // after starting it.
        SyncDeliveryReturnData syncTransferBoxData = new SyncDeliveryReturnData(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
            }
        });
        syncTransferBoxData.uploadReturnBill();
    }

    void SyncDeliveryReturnDataHttps() {
        // HTTPS version of the return-bill upload. Its result is also ignored.
        SyncDeliveryReturnDataHttps syncTransferBoxData = new SyncDeliveryReturnDataHttps(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
            }
        });
        syncTransferBoxData.uploadReturnBill();
    }

    void syncTransferBoxDataHttp() {
        // Box-mode in-transit upload. Its result is ignored.
        SyncTransferBoxData syncTransferBoxData = new SyncTransferBoxData(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
            }
        });
        syncTransferBoxData.upBillWaitTransferDetail();
    }

    void syncTransferBoxDataHttps() {
        // HTTPS box-mode in-transit upload. Its result is ignored.
        SyncTransferBoxDataHttps syncTransferBoxData = new SyncTransferBoxDataHttps(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
            }
        });
        syncTransferBoxData.upBillWaitTransferDetail();
    }

    void syncTransferDataHttp() {
        // In-transit upload for shops not in box mode. Its result is ignored.
        SyncTransferData syncTransferData = new SyncTransferData(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
            }
        });
        syncTransferData.upBillWaitTransferDetail();
    }

    void syncTransferDataHttps() {
        // HTTPS in-transit upload for shops not in box mode. Its result is ignored.
        SyncTransferDataHttps syncTransferData = new SyncTransferDataHttps(getApplicationContext(), new SyncDataCallback() {
            @Override
            public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
            }
        });
        syncTransferData.upBillWaitTransferDetail();
    }

    @Override
    protected void onResume() {
        // The scanner follows the activity lifecycle. It is null when no scan device was found in
        // initData.
        if (barcodeScanCommon != null)
            barcodeScanCommon.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The scanner is paused before the activity pauses.
        if (barcodeScanCommon != null)
            barcodeScanCommon.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The scanner is released before the activity is destroyed.
        if (barcodeScanCommon != null)
            barcodeScanCommon.onDestroy();
        super.onDestroy();
    }

}
