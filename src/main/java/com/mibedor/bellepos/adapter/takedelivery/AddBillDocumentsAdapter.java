/*
 * Lists pending delivery bills (BillDeliveryWaitList) as numbered rows. Each row shows the bill
 * number, store name, creation date, sent-out total with a piece suffix, and the bill type text.
 * Rows whose item is checked get a gray background, and all others are transparent. The
 * constructor stores the caller's list by reference, so later changes to it show up after the
 * caller calls notifyDataSetChanged. Widgets are looked up once when a row is inflated, cached in
 * a ViewHolder kept in the view's tag, and reused on later binds.
 */
package com.mibedor.bellepos.adapter.takedelivery;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.util.DateUtil;

import java.util.List;

public class AddBillDocumentsAdapter extends BaseAdapter {
    /**
     * Tag for the Logger call that logs each bound bill number.
     */
    private static final String TAG = "LeftTransferOneAdapter";
    private LayoutInflater mInflater;
    private Context context;
    private List<BillDeliveryWaitList> billDeliveryWaitLists;
    private String billType = null;

    public AddBillDocumentsAdapter(Context context, List<BillDeliveryWaitList> billDeliveryWaitLists) {
        this.context = context;
        this.billDeliveryWaitLists = billDeliveryWaitLists;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must not be null, since its size is read here
        // directly.
        return billDeliveryWaitLists.size();
    }

    @Override
    public BillDeliveryWaitList getItem(int position) {
        return billDeliveryWaitLists.get(position);
    }

    @Override
    public long getItemId(int positon) {
        // The id is just the position, so ids change whenever the list is reordered or edited.
        return positon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.left_goodsinto_two_listview_item, null);
            holder.numText = (TextView) convertView.findViewById(R.id.numText);
            holder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
            holder.goodsnoTextview = (TextView) convertView.findViewById(R.id.goodsno_textview);
            holder.warehouseTextview = (TextView) convertView.findViewById(R.id.warehouse_textview);
            holder.dateTextview = (TextView) convertView.findViewById(R.id.dateTv);
            holder.goodsstateTextview = (TextView) convertView.findViewById(R.id.goodsstateTv);
            holder.goodssumTextview = (TextView) convertView.findViewById(R.id.goodsSumTv);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set a color because a recycled row may still carry the previous item's
        // background.
        if (billDeliveryWaitLists.get(position).isChecked()) {
            holder.rel.setBackgroundColor(Color.GRAY);
        } else {
            holder.rel.setBackgroundColor(Color.TRANSPARENT);
        }
        // The addition happens before the string concatenation: position 0 shows "1", and position
        // 4 shows "5".
        holder.numText.setText(position + 1 + "");
        String billNo = billDeliveryWaitLists.get(position).getBillNo();
        // Logs each time a row is bound, including during scrolling.
        Logger.i(TAG, "billNo", billNo);
        holder.goodsnoTextview.setText(billNo);
        holder.warehouseTextview.setText(billDeliveryWaitLists.get(position).getStoreName());
        holder.dateTextview.setText(DateUtil.date("yyyy-MM-dd", billDeliveryWaitLists.get(position).getCreateTime()));
        // Example: a sent-out total of 12 is shown as 12 followed by the piece string.
        holder.goodssumTextview.setText(billDeliveryWaitLists.get(position).getSendOutTotalQty() + context.getString(R.string.piece));

        String status = billDeliveryWaitLists.get(position).getBillTypeStr();

        holder.goodsstateTextview.setText(status);
        return convertView;
    }

    /**
     * Being static, the holder keeps no reference to the adapter.
     */
    private static class ViewHolder {
        private RelativeLayout rel;
        private TextView numText, goodsnoTextview, warehouseTextview, dateTextview, goodsstateTextview, goodssumTextview;
    }
}
