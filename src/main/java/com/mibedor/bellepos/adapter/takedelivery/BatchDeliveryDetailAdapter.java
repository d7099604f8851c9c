/*
 * Renders delivery-detail rows grouped by item code, with sent, checked and difference quantities,
 * and lets the user step the checked quantity with add and subtract buttons. The rows are expected
 * to be sorted so that equal item codes sit next to each other. A row that repeats the previous
 * code hides its header parts, and the bottom background marks the last row of a group. Each
 * button press changes that row's bean through setCheckQtyAndStockInQtyByStatus, writes it through
 * the DAO in updateBillDeliveryDtl, redraws the list and notifies the registered callback. The
 * callback must be set with setAddSubItemClickLister before any press, because the click path
 * calls it without a null check.
 */
package com.mibedor.bellepos.adapter.takedelivery;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.CircleView;

import java.util.List;

/**
 * 收货统计Adapter
 */
public class BatchDeliveryDetailAdapter extends MyBaseAdapter<BillDeliveryDtl> {

    private static final String TAG = "TakeDeliveryWaitAdapter";
    private Context context;
    private BillDeliveryDtlDao billDeliveryDtlDao;
    /**
     * Decides which quantities a button press changes. Only the values 1 and 2 have an effect in
     * setCheckQtyAndStockInQtyByStatus, and the value must be non-null because the comparison
     * there unboxes it.
     */
    private Integer status; // 发货状态
    private CallBackInterface callBackInterface;

    public BatchDeliveryDetailAdapter(Context context, List<BillDeliveryDtl> list, Integer status) {
        super(list);
        this.context = context;
        this.status = status;
        // The DAO is fetched once per adapter, and every quantity update writes through this
        // instance.
        this.billDeliveryDtlDao = BillDeliveryDtlDao.getInstance(context);
    }

    /**
     * Replaced on every getViewItem call. Each listener bound to a row's buttons captures that
     * row's own bean, so this field only ever holds the most recently built one.
     */
    private View.OnClickListener onclickListener;

    @Override
    protected View getViewItem(final int position, View convertView,
                               ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.takedelivery_listview_item, parent, false);
        }

        final RelativeLayout rv = ViewHolderUtils.get(convertView, R.id.takedelivery_listview_item_rel1);
        TextView itemCodeTv = ViewHolderUtils.get(convertView, R.id.itemCodeTv);
        TextView goodsColorTv = ViewHolderUtils.get(convertView, R.id.goodsColorTv);
        TextView goodsnameTv = ViewHolderUtils.get(convertView, R.id.goodsnameTv);
        LinearLayout lv1 = ViewHolderUtils.get(convertView, R.id.line1);
        LinearLayout lv2 = ViewHolderUtils.get(convertView, R.id.line2);
        TextView goodssizeTv = ViewHolderUtils.get(convertView, R.id.goodssize);
        TextView goodssumTv = ViewHolderUtils.get(convertView, R.id.goodssum);
        TextView realreceiveTv = ViewHolderUtils.get(convertView, R.id.realreceive);
        LinearLayout boxLayout = ViewHolderUtils.get(convertView, R.id.boxNoLayout);
        TextView goodsboxon = ViewHolderUtils.get(convertView, R.id.goodsboxNoTv);
        Button addBtn = ViewHolderUtils.get(convertView, R.id.add);
        Button subBtn = ViewHolderUtils.get(convertView, R.id.sub);
        CircleView differentsumCv = ViewHolderUtils.get(convertView, R.id.differentsum);
        //加载数据
        if (position > 0) {
            Logger.i(TAG, "position", position + "");
            // A row whose item code equals the previous row's code hides the item header and first
            // line, so each group shows one header. For example, codes A, A, B show headers only
            // at positions 0 and 2. Both branches set visibility because recycled views keep their
            // old state.
            if (getItem(position).getItemCode().equals(getItem(position - 1).getItemCode())) {
                rv.setVisibility(View.GONE);
                lv1.setVisibility(View.GONE);
            } else {
                rv.setVisibility(View.VISIBLE);
                lv1.setVisibility(View.VISIBLE);
            }
        } else {
            // The first row has no predecessor, so its header is always shown.
            rv.setVisibility(View.VISIBLE);
            lv1.setVisibility(View.VISIBLE);
        }

        final BillDeliveryDtl billDeliveryDtl = getItem(position);

        // The bottom background closes a group with transfer_down_bg when the next code differs or
        // this is the last row, and uses transfer_middle_bg otherwise. For codes A, A, B this
        // gives middle, down, down.
        if (position < getCount() - 1) {
            if (!billDeliveryDtl.getItemCode().equals(getItem(position + 1).getItemCode())) {
                lv2.setBackgroundResource(R.drawable.transfer_down_bg);
            } else {
                lv2.setBackgroundResource(R.drawable.transfer_middle_bg);
            }
        } else {
            lv2.setBackgroundResource(R.drawable.transfer_down_bg);
        }

        itemCodeTv.setText(billDeliveryDtl.getItemCode());
        Logger.i(TAG, "goodsNo", billDeliveryDtl.getItemCode());
        goodsColorTv.setText(billDeliveryDtl.getColorName());
        goodsnameTv.setText(billDeliveryDtl.getItemName());
        goodssizeTv.setText(billDeliveryDtl.getSizeNo());
        // The empty string is appended so setText receives text rather than an int, which it would
        // treat as a resource id.
        goodssumTv.setText(billDeliveryDtl.getSendOutQty() + "");
        realreceiveTv.setText(billDeliveryDtl.getCheckQty() + "");

        // The box-number row appears only when the box number is non-null and non-empty.
        if (billDeliveryDtl.getBoxNo() != null && !billDeliveryDtl.getBoxNo().isEmpty()) {
            boxLayout.setVisibility(View.VISIBLE);
            goodsboxon.setText(billDeliveryDtl.getBoxNo());
        } else {
            boxLayout.setVisibility(View.GONE);
        }
        // Difference is sent minus checked: sent 5 and checked 3 shows 2. Since add has no upper
        // bound, checked can pass sent and the difference goes negative.
        differentsumCv.setText(billDeliveryDtl.getSendOutQty() - billDeliveryDtl.getCheckQty() + "");
        differentsumCv.setBackgroundColor(Color.parseColor("#F3733F"));

        onclickListener = new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.add:
                        Logger.i(TAG, "add");
                        // In RFID edit mode a press is only tracked and the quantity stays
                        // unchanged. The early return skips the tracking call at the end, so it is
                        // made here.
                        if (ShopUtil.isRfidEdit(context)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Add raises the checked quantity by one with no cap.
                        int i1 = billDeliveryDtl.getCheckQty() + 1;
                        setCheckQtyAndStockInQtyByStatus(billDeliveryDtl, i1);
                        updateBillDeliveryDtl(billDeliveryDtl);
                        callBackInterface.onChange();
                        break;
                    case R.id.sub:
                        Logger.i(TAG, "sub");
                        if (ShopUtil.isRfidEdit(context)) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        // Subtract only acts when the checked quantity is at least 1, so it never
                        // goes below zero. At 0 the press is only tracked.
                        if (billDeliveryDtl.getCheckQty() >= 1) {
                            int i2 = billDeliveryDtl.getCheckQty() - 1;
                            setCheckQtyAndStockInQtyByStatus(billDeliveryDtl, i2);
                            updateBillDeliveryDtl(billDeliveryDtl);
                            callBackInterface.onChange();
                        }
                        break;
                }
                // Analytics tracking for presses that pass the RFID check.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        addBtn.setOnClickListener(onclickListener);
        subBtn.setOnClickListener(onclickListener);

        return convertView;
    }

    /**
     * 修改发货单明细数据
     *
     * @param billDeliveryDtl
     */
    private void updateBillDeliveryDtl(BillDeliveryDtl billDeliveryDtl) {
        // The row is flagged as updated before the DAO write, so the stored detail carries the
        // flag. notifyDataSetChanged then redraws the row with the new numbers.
        billDeliveryDtl.setDetailstatus(Constant.BILL_DELIVERY_DETAIL_STATUS_UPDATE);
        billDeliveryDtlDao.update(billDeliveryDtl);
        notifyDataSetChanged();
        callBackInterface.onChange();
    }

    /**
     * 根据单据状态, 设置入库数量或者复核数量
     *
     * @param billDeliveryDtl
     * @param checkQty
     */
    private void setCheckQtyAndStockInQtyByStatus(BillDeliveryDtl billDeliveryDtl, int checkQty) {
        // Status 1 also sets the stock-in quantity equal to the sent quantity, and status 2
        // changes only the checked quantity. Any other status changes nothing, yet the caller
        // still writes, redraws and notifies.
        if (status == 1) {
            billDeliveryDtl.setStockInQty(billDeliveryDtl.getSendOutQty());
            billDeliveryDtl.setCheckQty(checkQty);
        } else if (status == 2) {
            billDeliveryDtl.setCheckQty(checkQty);
        }
    }

    public CallBackInterface getAddSubItemClickLister() {
        return callBackInterface;
    }

    /**
     * Registers the callback run after each add or subtract.
     */
    public void setAddSubItemClickLister(CallBackInterface addSubItemClickLister) {
        this.callBackInterface = addSubItemClickLister;
    }

}
