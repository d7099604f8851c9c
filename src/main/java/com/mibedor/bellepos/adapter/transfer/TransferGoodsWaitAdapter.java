/*
 * Shows the lines of one transfer bill as a list and, while edit mode is on, lets the user change
 * a row's sent quantity, delete a row or change its box number. Consecutive rows with the same
 * item code are grouped under one header. Each change is written to its TransferDetailDtlDao
 * record first. The adapter then redraws, and for quantity changes and deletions it calls onChange
 * on the CallBackInterface given to setAddSubItemClickLister. Typed quantities come back from
 * TransGoodsChangeDialog through result, and box changes go through one reused AlertDialog that
 * shares boxnoString with the row that opened it.
 */
package com.mibedor.bellepos.adapter.transfer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.dialog.TransGoodsChangeDialog;
import com.mibedor.bellepos.view.dialog.TransferMsgDialog;

import java.util.List;

/**
 * 调拨单货品详情列表适配器
 */
public class TransferGoodsWaitAdapter extends MyBaseAdapter<TransferDetailDtl> implements TransGoodsChangeDialog.ChangeListener {
    private static final String TAG = "TransferGoodsWaitAdapter";
    /**
     * Off by default, so the delete, add and subtract controls start invisible and tapping the box
     * number or the quantity does nothing until setisedit(true) is called.
     */
    private boolean isedit = false;
    /**
     * One confirmation dialog serves every row; each delete tap replaces its submit listener, so
     * confirming acts on the row tapped last.
     */
    private TransferMsgDialog dialog;
    private TransferDetailDtlDao transferDetailDtlDao;
    /**
     * Invoked directly after each add, subtract, delete and dialog-confirmed quantity change, so
     * it has to be set before the user can do any of those.
     */
    private CallBackInterface mAddSubItemClickLister;
    private Context context;
    /**
     * Created on the first box-number edit and reused after that; clearSqlData dismisses it and
     * shows it again for each new row.
     */
    private Dialog boxNodialog;
    private TextView msg;
    /**
     * Created lazily in showDialog with this adapter as its ChangeListener, then reused for every
     * row.
     */
    private TransGoodsChangeDialog changeDialog;
    /**
     * Holds the trimmed box number of the row whose box dialog was opened last. Batch renaming
     * matches rows against it. If that row's box number is null, it is null too and batch
     * renaming matches no row.
     */
    private String boxnoString = "";
    //0不显示条码 1显示条码
    private int show_plateCode;

    /**
     * The plate-code preference is read once here with a default of 0, so the plate code stays
     * hidden unless the stored value is 1, and later changes to the preference are not seen by
     * this adapter.
     */
    public TransferGoodsWaitAdapter(Context context, List<TransferDetailDtl> beans2) {
        super(beans2);
        this.context = context;
        dialog = new TransferMsgDialog(context, context.getString(R.string.confirm_delete_item));
        transferDetailDtlDao = new TransferDetailDtlDao(context);
        show_plateCode = PreferenceUtils.getPrefInt(context, "is_show_platecode", 0);
    }

    /**
     * Only sets the flag; each row's controls change the next time getViewItem runs for it.
     */
    public void setisedit(boolean isedit) {
        this.isedit = isedit;
    }

    /**
     * Fills one row, reusing convertView when one is given. Views are found through
     * ViewHolderUtils, except the plate-code pair, which is looked up with findViewById on each
     * call. The listeners set here capture this position and this row's object.
     */
    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.transfer_wait_listview_item, parent, false);
        }

        TextView itemCode = (TextView) ViewHolderUtils.get(convertView, R.id.itemCodeTv);
        TextView boxNo = (TextView) ViewHolderUtils.get(convertView, R.id.boxNoText);
        TextView goodssize_txt = (TextView) ViewHolderUtils.get(convertView, R.id.noticesum_txt);
        TextView ColorName = (TextView) ViewHolderUtils.get(convertView, R.id.goodsColorTv);
        TextView goodsname = (TextView) ViewHolderUtils.get(convertView, R.id.goodsnameTv);
        RelativeLayout rel1 = (RelativeLayout) ViewHolderUtils.get(convertView, R.id.rel1);
        final LinearLayout line1 = (LinearLayout) ViewHolderUtils.get(convertView, R.id.line1);
        LinearLayout line2 = (LinearLayout) ViewHolderUtils.get(convertView, R.id.line2);
        ImageView deleteImg = (ImageView) ViewHolderUtils.get(convertView, R.id.delete_img);
        Button addBtn = (Button) ViewHolderUtils.get(convertView, R.id.addBtn);
        TextView goodsumEdt = (TextView) ViewHolderUtils.get(convertView, R.id.goodsum_edt);
        Button subBtn = (Button) ViewHolderUtils.get(convertView, R.id.sub_btn);
        TextView realreceiveTxt = (TextView) ViewHolderUtils.get(convertView, R.id.realreceive_txt);
        TextView price_txt = (TextView) ViewHolderUtils.get(convertView, R.id.sizeTv);
        LinearLayout plateCodeView = (LinearLayout) convertView.findViewById(R.id.plateCode_layout);
        TextView plateCode = (TextView) convertView.findViewById(R.id.plateCode_text);


        final TransferDetailDtl transferDetailDtl = this.getItem(position);
        itemCode.setText(transferDetailDtl.getItemCode());
        boxNo.setText(transferDetailDtl.getBoxNo());
        goodssize_txt.setText(transferDetailDtl.getSizeNo());
        ColorName.setText(transferDetailDtl.getColorName());
        Logger.i(TAG, "itemName", transferDetailDtl.getItemName());
        goodsname.setText(transferDetailDtl.getItemName());
        // Quantities are shown by appending them to an empty string, so a quantity of 3 appears as
        // "3".
        goodsumEdt.setText(transferDetailDtl.getSendOutQty() + "");
        realreceiveTxt.setText(transferDetailDtl.getStockInQty() + "");
        Logger.i(TAG, "Cost", transferDetailDtl.getCost());
        price_txt.setText(transferDetailDtl.getCost());

        if (getAllList() != null && position <= getAllList().size()) {
            if (isedit) {
                deleteImg.setVisibility(View.VISIBLE);
                addBtn.setVisibility(View.VISIBLE);
                subBtn.setVisibility(View.VISIBLE);

                deleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The listener is replaced at each tap and captures this row and position,
                        // so only the row whose delete icon was tapped last is removed on confirm.
                        dialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {
                            @Override
                            public void ok() {
                                Logger.i(TAG, "dialog--delete 删除操作");
                                Logger.i(TAG, "要删除的itemcode ", transferDetailDtl.getItemCode());
                                // The database row is matched by bill, item code, size and box
                                // number. The list entry at this position is then removed so the
                                // redraw no longer shows it.
                                transferDetailDtlDao.deleteByItemCodeAndSize(transferDetailDtl.getBillNo(),
                                        transferDetailDtl.getItemCode(),
                                        transferDetailDtl.getSizeNo(),
                                        transferDetailDtl.getBoxNo());
                                getAllList().remove(position);
                                notifyDataSetChanged();
                                mAddSubItemClickLister.onChange();
                                // RFID cleanup uses two keys: bill, item code and box in the
                                // transfer store, and bill and SKU in the recorded-scan store.
                                TransferRfidDbManager.getInstance(context).deleteRfid(transferDetailDtl.getBillNo(),
                                        transferDetailDtl.getItemCode(), transferDetailDtl.getBoxNo());
                                //扫描的RFID也要同步删除
                                RecordRfidDbManager.getInstance(context).deleteRfidSkuId(transferDetailDtl.getBillNo(), transferDetailDtl.getSkuNo());
                            }
                        });
                        dialog.show();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                deleteImg.setVisibility(View.INVISIBLE);
                addBtn.setVisibility(View.INVISIBLE);
                subBtn.setVisibility(View.INVISIBLE);
            }
        }
        // Only the first row of each run of equal item codes shows the header (rel1, line1 and the
        // plate code). For item codes A, A, B, rows 0 and 2 show it and row 1 hides it.
        if (position > 0) {
            Logger.i(TAG, "position", position + "");
            if (transferDetailDtl.getItemCode().equals(getItem(position - 1).getItemCode())) {
                rel1.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            } else {
                rel1.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);
                //显示platecode（条码）
                if (!TextUtils.isEmpty(transferDetailDtl.getPlateCode()) && show_plateCode == 1) {
                    plateCodeView.setVisibility(View.VISIBLE);
                    plateCode.setText(transferDetailDtl.getPlateCode());
                } else {
                    plateCodeView.setVisibility(View.GONE);
                }
            }
        } else {
            rel1.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            //显示platecode（条码）
            if (!TextUtils.isEmpty(transferDetailDtl.getPlateCode()) && show_plateCode == 1) {
                plateCodeView.setVisibility(View.VISIBLE);
                plateCode.setText(transferDetailDtl.getPlateCode());
            } else {
                plateCodeView.setVisibility(View.GONE);
            }
        }
        // The background marks where a group ends. For A, A, B, row 0 gets the middle background,
        // row 1 gets the bottom one because the next code differs, and row 2 gets it because it is
        // the last row.
        if (position < getCount() - 1) {
            if (!transferDetailDtl.getItemCode().equals(getItem(position + 1).getItemCode())) {
                line2.setBackgroundResource(R.drawable.transfer_down_bg);
            } else {
                line2.setBackgroundResource(R.drawable.transfer_middle_bg);
            }
        } else {
            line2.setBackgroundResource(R.drawable.transfer_down_bg);
        }
        // One listener per row handles all four tappable views by id and works on the captured
        // transferDetailDtl.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.boxNoText:
                        if (isedit) {
                            clearSqlData(transferDetailDtl);
                        }
                        break;
                    case R.id.addBtn:
                        Logger.i(TAG, "add");
                        // In RFID edit mode, add, subtract and quantity taps only record the
                        // click. The early return skips the trackViewOnClick at the end so each
                        // click is tracked once.
                        if (ShopUtil.isRfidEdit(context)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // No upper bound: each tap adds 1, saves the row, redraws and notifies the
                        // listener.
                        transferDetailDtl.setSendOutQty(transferDetailDtl.getSendOutQty() + 1);
                        transferDetailDtlDao.update(transferDetailDtl);
                        notifyDataSetChanged();
                        mAddSubItemClickLister.onChange();
                        break;
                    case R.id.sub_btn:
                        if (ShopUtil.isRfidEdit(context)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Quantity cannot go below zero. At 1 a tap makes it 0; at 0 nothing is
                        // written and onChange is not called.
                        if (transferDetailDtl.getSendOutQty() >= 1) {
                            transferDetailDtl.setSendOutQty(transferDetailDtl.getSendOutQty() - 1);
                            transferDetailDtlDao.update(transferDetailDtl);
                            notifyDataSetChanged();
                            mAddSubItemClickLister.onChange();
                        }
                        break;
                    case R.id.goodsum_edt:
                        if (ShopUtil.isRfidEdit(context)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // The quantity dialog opens only in edit mode; the new value arrives later
                        // through result.
                        if (isedit) {
                            showDialog(transferDetailDtl);
                        }
                        break;
                    default:
                        break;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        boxNo.setOnClickListener(onClickListener);
        subBtn.setOnClickListener(onClickListener);
        addBtn.setOnClickListener(onClickListener);
        goodsumEdt.setOnClickListener(onClickListener);
        return convertView;
    }

    public CallBackInterface getAddSubItemClickLister() {
        return mAddSubItemClickLister;
    }

    public void setAddSubItemClickLister(CallBackInterface addSubItemClickLister) {
        this.mAddSubItemClickLister = addSubItemClickLister;
    }

    /**
     * Binds the shared dialog to this row before showing it, so result receives the row that was
     * tapped.
     */
    private void showDialog(TransferDetailDtl transferDetailDtl) {
        if (changeDialog == null) {
            changeDialog = new TransGoodsChangeDialog(context, this);
        }
        changeDialog.setBill(transferDetailDtl);
        changeDialog.show();

    }

    /**
     * Nothing happens unless refresh is true. count replaces the sent quantity instead of being
     * added to it: a row at 5 with count 2 ends up at 2.
     */
    @Override
    public void result(boolean refresh, int count, TransferDetailDtl transferDetailDtl) {
        if (refresh) {

            transferDetailDtl.setSendOutQty(count);
            transferDetailDtlDao.update(transferDetailDtl);
            notifyDataSetChanged();
            mAddSubItemClickLister.onChange();

        }

    }

    /**
     * Shows the box-number dialog for one row. The layout is set again on every call, so the
     * buttons get new listeners for this row and the edit field starts from the layout each time.
     */
    private void clearSqlData(final TransferDetailDtl transferDetailDtl) {

        if (boxNodialog == null) {
            boxNodialog = new AlertDialog.Builder(context).create();
        } else {
            boxNodialog.dismiss();
        }
        boxNodialog.setCancelable(true);
        boxNodialog.show();
        Window window = boxNodialog.getWindow();
        window.setContentView(R.layout.dialog_alter_boxno);
        // An AlertDialog whose content is set after show keeps FLAG_ALT_FOCUSABLE_IM, which keeps
        // the soft keyboard from the EditText; clearing it lets the user type a box number.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        msg = (TextView) window.findViewById(R.id.msg);
        // Reset on every call so the Batch button never matches rows against the box number of a
        // row opened earlier.
        boxnoString = null;
        if (transferDetailDtl.getBoxNo() != null) {
            boxnoString = transferDetailDtl.getBoxNo().trim();
            msg.setText(context.getString(R.string.current_boxno) + boxnoString);
        }
        final EditText boxEditText = (EditText) window
                .findViewById(R.id.editText1);

        Button ok = (Button) window.findViewById(R.id.okBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Three checks in order: the box number must not be empty, must pass
                // BoxNoUtil.CheckSpecialStr, and the same bill and SKU must not already have a row
                // with that box number. Each failure shows a toast and leaves the dialog open.
                String boxNo = boxEditText.getText().toString().trim();
                if (boxNo == null || boxNo.isEmpty()) {
                    ToastUtil.toasts(context, context.getString(R.string.please_input_boxno));
                } else if (!BoxNoUtil.CheckSpecialStr(boxNo)) {
                    ToastUtil.toasts(context, context.getResources().getString(R.string.boxNoNotAllowSpecialStr));
                } else if (transferDetailDtlDao.queryBySkuNoAndBoxNo(transferDetailDtl.getBillNo(), transferDetailDtl.getSkuNo(), boxNo) !=
                        null) {
                    //调拨箱号不能重复
                    ToastUtil.toasts(context, context.getResources().getString(R.string.transferBoxFail));
                } else {
                    // Only this row changes. The dialog closes after the update, and onChange is
                    // not called for box changes.
                    transferDetailDtl.setBoxNo(boxNo);
                    transferDetailDtlDao.update(transferDetailDtl);
                    notifyDataSetChanged();
                    boxNodialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        Button Batch = (Button) window.findViewById(R.id.BatchBtn);
        Batch.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                String boxNo = boxEditText.getText().toString().trim();
                if (boxNo == null || boxNo.isEmpty()) {
                    ToastUtil.toasts(context, context.getString(R.string.please_input_boxno));
                } else if (!BoxNoUtil.CheckSpecialStr(boxNo)) {
                    ToastUtil.toasts(context, context.getResources().getString(R.string.boxNoNotAllowSpecialStr));
                } else if (transferDetailDtlDao.queryBySkuNoAndBoxNo(transferDetailDtl.getBillNo(), transferDetailDtl.getSkuNo(), boxNo) !=
                        null) {
                    //调拨箱号不能重复
                    ToastUtil.toasts(context, context.getResources().getString(R.string.transferBoxFail));
                } else {
                    // Each loaded row whose trimmed box number equals boxnoString is moved to the
                    // new box, unless its own SKU already has that box in its bill. Example: rows
                    // with SKUs S1 and S2 in box B1 are moved to B2 while S2 already has a B2 row,
                    // so S1 moves and S2 stays in B1.
                    for (TransferDetailDtl transferdetailDtl : getAllList()) {
                        // Stored box numbers are trimmed before they are compared.
                        if (transferdetailDtl.getBoxNo() != null && transferdetailDtl.getBoxNo().trim().equals(boxnoString)) {
                            if (transferDetailDtlDao.queryBySkuNoAndBoxNo(transferdetailDtl.getBillNo(), transferdetailDtl.getSkuNo(), boxNo) ==
                                    null) {
                                transferdetailDtl.setBoxNo(boxNo);
                                transferDetailDtlDao.update(transferdetailDtl);
                            }
                        }
                    }
                    // Redraws once after the loop instead of after each updated row.
                    notifyDataSetChanged();
                    boxNodialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        Button cancel = (Button) window.findViewById(R.id.cancelBtn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Closes without saving; the row and the list stay as they were.
                boxNodialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

}
