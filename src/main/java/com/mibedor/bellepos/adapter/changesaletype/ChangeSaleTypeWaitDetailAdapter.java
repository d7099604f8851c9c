/*
 * Binds one row per ChangeSaleTypeDetailBean, grouped by item code, with code, size, brand and
 * adjusted quantity. A header line shows only on the first row, and the background marks whether
 * the next row has the same item code. In edit mode the add and sub buttons change the adjusted
 * quantity by one, and tapping the quantity opens a CSTAdjustEditDialog whose result() callback
 * sets it. Tapping the item code shows a dialog with code, size and brand. Each change redraws the
 * list and calls the CallBackInterface's onChange, so setAddSubItemClickLister has to be called
 * before any edit.
 */
package com.mibedor.bellepos.adapter.changesaletype;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeDetailBean;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.dialog.CSTAdjustEditDialog;

import java.util.List;

/**
 * 销售类型调整单详情 adapter
 */
public class ChangeSaleTypeWaitDetailAdapter extends MyBaseAdapter<ChangeSaleTypeDetailBean> implements CSTAdjustEditDialog.ChangeListener {
    private static final String TAG = "ChangeSaleTypeWaitDetailAdapter";
    private Context context;
    /**
     * Fixed at construction; it decides whether the controls are shown and whether click listeners
     * are attached.
     */
    private boolean mIsEdit;
    private int mType = 0;

    public ChangeSaleTypeWaitDetailAdapter(Context context, List<ChangeSaleTypeDetailBean> billDtls, Integer type, boolean isEdit) {
        super(billDtls);
        this.context = context;
        mType = type;
        this.mIsEdit = isEdit;
    }

    private View.OnClickListener onclickListener;

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        // There is no holder, so views are looked up through ViewHolderUtils on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.change_sale_type_wait_detail_adapter_item, parent, false);
        }
        TextView itemCodeTv = (TextView) ViewHolderUtils.get(convertView, R.id.cst_detail_item_itemCode);//货号
        LinearLayout lv1 = (LinearLayout) ViewHolderUtils.get(convertView, R.id.line1);
        LinearLayout lv2 = (LinearLayout) ViewHolderUtils.get(convertView, R.id.line2);
        TextView itemSizeTv = (TextView) ViewHolderUtils.get(convertView, R.id.cst_detail_item_itemSize);//尺码
        TextView itemBrandTv = (TextView) ViewHolderUtils.get(convertView, R.id.cst_detail_item_itemBrand);//商品品牌
        TextView adjustQtyTv = (TextView) ViewHolderUtils.get(convertView, R.id.cst_detail_item_editSum);//修改后数量
        Button add = (Button) ViewHolderUtils.get(convertView, R.id.add);//数量加
        Button sub = (Button) ViewHolderUtils.get(convertView, R.id.sub);//数量减
        // The controls are only ever hidden, never shown again. This works because mIsEdit never
        // changes, so no recycled view needs them restored.
        if (!mIsEdit) {
            add.setVisibility(View.INVISIBLE);
            sub.setVisibility(View.INVISIBLE);
            adjustQtyTv.setBackground(null);
        }
        // The header line appears only above the first row.
        if (position > 0) {
            lv1.setVisibility(View.GONE);
        } else {
            lv1.setVisibility(View.VISIBLE);
        }
        final ChangeSaleTypeDetailBean billDtl = getItem(position);
        // Each row is compared with the next one, so rows with the same item code must sit next to
        // each other. Example: codes A, A, B give row 0 the middle background, and rows 1 and 2
        // the bottom background (row 2 as the last row).
        if (position < getCount() - 1) {
            if (!billDtl.getItemCode().equals(getItem(position + 1).getItemCode())) {
                lv2.setBackgroundResource(R.drawable.transfer_down_bg);
            } else {
                lv2.setBackgroundResource(R.drawable.transfer_middle_bg);
            }
        } else {
            lv2.setBackgroundResource(R.drawable.transfer_down_bg);
        }

        itemCodeTv.setText(billDtl.getItemCode());
        Logger.i(TAG,"goodsNo",billDtl.getItemCode());
        itemSizeTv.setText(billDtl.getSizeNo());//尺码
        itemBrandTv.setText(billDtl.getBrandName());//商品品牌
        int qty = billDtl.getAdjustQty();
        adjustQtyTv.setText(billDtl.getAdjustQty() + "");//调整数量
        // Rebuilt on each bind and captures this row's detail, so the buttons of a recycled view
        // edit the item they now show.
        onclickListener = new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add://加号
                        int ieditSumAdd;
                        ieditSumAdd = billDtl.getAdjustQty() + 1;
                        setAdjustQtyAndStockInQtyByStatus(billDtl, ieditSumAdd);
                        notifyDataSetChanged();
                        callBackInterface.onChange();
                        break;
                    case R.id.sub:
                        // At 0 the tap does nothing and onChange is not called, so the sub button
                        // never takes the quantity below zero.
                        if (billDtl.getAdjustQty() >= 1) {
                            int updateCheck;
                            updateCheck = billDtl.getAdjustQty() - 1;

                            setAdjustQtyAndStockInQtyByStatus(billDtl, updateCheck);
                            notifyDataSetChanged();
                            callBackInterface.onChange();
                        }
                        break;
                    case R.id.cst_detail_item_editSum://修改数量
                        showDialog(billDtl);
                        break;
                    case R.id.cst_detail_item_itemCode:
                        showLongTextDialog(billDtl);
                        break;
                    default:
                        break;
                }
                // Runs for every click, including a sub tap that was ignored.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        // Listeners are attached only in edit mode, so read-only rows ignore taps.
        if (mIsEdit) {
            add.setOnClickListener(onclickListener);
            sub.setOnClickListener(onclickListener);
            adjustQtyTv.setOnClickListener(onclickListener);
            itemCodeTv.setOnClickListener(onclickListener);
        }
        return convertView;
    }

    /**
     * 显示长文本dialog
     */
    private void showLongTextDialog(ChangeSaleTypeDetailBean dtl) {
        // The message fills the CSTDeleteCode format with code, size and brand. The positive
        // button only reports the click to tracking, and the dialog then closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(context.getString(R.string.remind))
                .setMessage(String.format(context.getString(R.string.CSTDeleteCode),dtl.getItemCode(),dtl.getSizeNo(),dtl.getBrandName()))
                .setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                });
        builder.create().show();
    }

    /**
     * Created on first use and reused; each showDialog call points it at the tapped detail.
     */
    private CSTAdjustEditDialog changeDialog;

    private void showDialog(ChangeSaleTypeDetailBean billDtl) {
        if (changeDialog == null) {
            // The adapter passes itself as the ChangeListener, so the dialog's outcome arrives at
            // result().
            changeDialog = new CSTAdjustEditDialog(context, this);
        }
        changeDialog.setBillDetail(billDtl);
        changeDialog.show();
    }


    /**
     * Only sets the adjusted quantity in memory; no stock-in value is set and nothing is stored.
     */
    private void setAdjustQtyAndStockInQtyByStatus(ChangeSaleTypeDetailBean billDtl, int checkQty) {
        billDtl.setAdjustQty(checkQty);
    }

    /**
     * Called on every successful edit without a null check.
     */
    private CallBackInterface callBackInterface;

    public CallBackInterface getAddSubItemClickLister() {
        return callBackInterface;
    }

    public void setAddSubItemClickLister(CallBackInterface addSubItemClickLister) {
        this.callBackInterface = addSubItemClickLister;
    }


    /**
     * Dialog callback: when success is false nothing changes. Otherwise count becomes the adjusted
     * quantity, the list redraws and the owner is told.
     */
    @Override
    public void result(boolean success, int count, ChangeSaleTypeDetailBean bean) {
        if (success) {
            setAdjustQtyAndStockInQtyByStatus(bean, count);
            notifyDataSetChanged();
            callBackInterface.onChange();
        }
    }


}
