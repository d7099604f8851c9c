/*
 * Renders the list of delivery bills, one row per bill, with a running number, bill number,
 * sending store, send-out date, a status label with a quantity, and a bill-type tag. The row
 * background flags batch bills first, then chaos bills, and otherwise uses a plain colour. Views
 * come through ViewHolderUtils from a recycled or newly inflated row. Every field is set on every
 * call, including blank values, so a recycled row never shows an earlier bill's data.
 */
package com.mibedor.bellepos.adapter.takedelivery;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * 收获单逻辑的Adapter
 */
public class DeliveryNoCheckAdapter extends MyBaseAdapter<BillDeliveryWaitList> {
    private Context context;

    /**
     * The context is kept for inflating rows and resolving the status and unit strings.
     */
    public DeliveryNoCheckAdapter(Context context, List<BillDeliveryWaitList> billDeliveryWaitLists) {
        super(billDeliveryWaitLists);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.left_goodsinto_two_listview_item, parent, false);
        }

        // ViewHolderUtils is used for every lookup, so each getViewItem call finds the child views
        // again from convertView.
        TextView numText = ViewHolderUtils.get(convertView, R.id.numText);
        TextView billNoTv = ViewHolderUtils.get(convertView, R.id.goodsno_textview);
        TextView addressTv = ViewHolderUtils.get(convertView, R.id.warehouse_textview);
        TextView dateTv = ViewHolderUtils.get(convertView, R.id.dateTv);
        TextView billStatusTv = ViewHolderUtils.get(convertView, R.id.goodsstateTv);
        TextView goodsumTv = ViewHolderUtils.get(convertView, R.id.goodsSumTv);
        TextView billStatus2Tv = ViewHolderUtils.get(convertView, R.id.billstate_textview);
        RelativeLayout rel = ViewHolderUtils.get(convertView, R.id.rel);
        BillDeliveryWaitList billDeliveryWaitList = getItem(position);

        // Batch is checked before chaos, so a bill that is both gets the batch colour.
        if (billDeliveryWaitList.isBatch()) {
            rel.setBackgroundColor(Color.parseColor("#818181"));
        } else if (billDeliveryWaitList.isChaos()) {
            rel.setBackgroundColor(Color.parseColor("#3FB3C7"));
        } else {
            rel.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        //编号
        numText.setText(position + 1 + "");
        // 调拨单号
        billNoTv.setText(billDeliveryWaitList.getBillNo());
        // 发货门店
        addressTv.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
        // With no send-out date the date is left blank.
        if (billDeliveryWaitList.getSendOutDate() != null) {
            // 发货日期
            dateTv.setText(DateUtil.date("yyyy-MM-dd", billDeliveryWaitList.getSendOutDate()));
        } else {
            // The date is cleared explicitly so a recycled row does not keep the previous bill's
            // date.
            dateTv.setText("");
        }

        //收货数量
        billStatus2Tv.setVisibility(View.VISIBLE);
        // The quantity column follows status: 1 shows the sent total, 2 the stock-in total, 9 the
        // check total. Any other status leaves both blank.
        if (billDeliveryWaitList.getStatus() == Constant.BILL_DELIVERY_NOT_RECEIVER) {//待收货
            billStatus2Tv.setText(context.getString(R.string.wait_TakeDelivery));
            // The quantity is followed by the piece unit string; for example, 12 sent pieces shows
            // 12 followed by that string.
            goodsumTv.setText(billDeliveryWaitList.getSendOutTotalQty() + context.getString(R.string.piece));
        } else if (billDeliveryWaitList.getStatus() == Constant.BILL_DELIVERY_RECEIVERED) {//已签收
            billStatus2Tv.setText(context.getString(R.string.Already_signed));
            goodsumTv.setText(billDeliveryWaitList.getStockInTotalQty() + context.getString(R.string.piece));
        } else if (billDeliveryWaitList.getStatus() == Constant.BILL_DELIVERY_CHECKED) {
            billStatus2Tv.setText(context.getString(R.string.TakeDelivery_Already)); //已收货
            goodsumTv.setText(billDeliveryWaitList.getCheckTotalQty() + context.getString(R.string.piece));
        } else {
            // Unknown statuses blank both the label and the quantity instead of keeping recycled
            // text.
            billStatus2Tv.setText("");
            goodsumTv.setText("");
        }
        String billType = billDeliveryWaitList.getBillTypeStr();
        // TextUtils.isEmpty covers both null and empty, and in either case the bill-type tag is
        // hidden rather than shown blank.
        if (TextUtils.isEmpty(billType)) {
            billStatusTv.setVisibility(View.GONE);
        } else {
            billStatusTv.setVisibility(View.VISIBLE);
            billStatusTv.setText(billType);
        }
        return convertView;
    }
}
