/*
 * Binds BillReceiptDetail lines to rows of a dialog list grouped by bill number. A row's header
 * block with the bill number is shown only when its bill number differs from the row above, so
 * consecutive lines of one bill sit under a single header. This only groups correctly if lines of
 * one bill are adjacent in the list. Each row shows size, ASN, received and stocked-in quantities,
 * with nulls counted as 0, and a colored CircleView holding ASN minus received minus stocked-in.
 */
package com.mibedor.bellepos.adapter.asnreceipt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.view.CircleView;

import java.util.List;

public class AsnReceiptAlreadyDialogAdapter extends MyBaseAdapter<BillReceiptDetail> {
    private static String TAG = "AsnReceiptAlreadyDialogAdapter";
    private Context context;

    public AsnReceiptAlreadyDialogAdapter(Context context, List<BillReceiptDetail> list) {
        super(list);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and look up child views only for a fresh row; a recycled row returns its holder
        // from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asnreceipt_listview_detail_item, null);
            viewHolder.rel1 = (RelativeLayout) convertView.findViewById(R.id.rel1);
            viewHolder.billNo = (TextView) convertView.findViewById(R.id.billNo);
            viewHolder.goodssize = (TextView) convertView.findViewById(R.id.goodssize);
            viewHolder.goodssum = (TextView) convertView.findViewById(R.id.goodssum);
            viewHolder.line = (LinearLayout) convertView.findViewById(R.id.line);
            viewHolder.realgoodssum = (TextView) convertView.findViewById(R.id.realgoodssum);
            viewHolder.evegoodssum = (TextView) convertView.findViewById(R.id.evegoodssum);
            viewHolder.goodsstate = (TextView) convertView.findViewById(R.id.goodsstate);
            viewHolder.differentsum = (CircleView) convertView.findViewById(R.id.differentsum);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Position 0 always shows its header; later rows compare their bill number with the row
        // above. Bills A, A, B give headers at positions 0 and 2 only. Every branch sets
        // visibility because a recycled view may carry the other state.
        if (position > 0) {
            // The current line's billNo must be non-null, since equals is called on it.
            if (((BillReceiptDetail)getItem(position)).billNo.equals(getItem(position-1).getBillNo())) {
                viewHolder.rel1.setVisibility(View.GONE);
            } else {
                viewHolder.rel1.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.rel1.setVisibility(View.VISIBLE);
        }
        viewHolder.billNo.setText(getItem(position).getBillNo());
        viewHolder.goodssize.setText(getItem(position).getSizeNo());
        // Each quantity shows "0" when null and otherwise its intValue.
        viewHolder.goodssum.setText(getItem(position).getAsnQty()==null ? 0 + "" : getItem(position).getAsnQty().intValue() + "");
        viewHolder.realgoodssum.setText(getItem(position).getReceiptQty()==null ? 0 + "" : getItem(position).getReceiptQty().intValue() + "");
        viewHolder.evegoodssum.setText(getItem(position).getStockInQty()==null ? 0 + "" : getItem(position).getStockInQty().intValue() + "");

            // Three-way difference with nulls as 0. ASN 10, received 6 and stocked-in 3 give "1";
            // ASN 10, received 6 and stocked-in 6 give "-2".
            String differentsum = ((getItem(position).getAsnQty()==null ? 0 : getItem(position).getAsnQty().intValue())
                    - (getItem(position).getReceiptQty()==null ? 0 : getItem(position).getReceiptQty().intValue())
                    - (getItem(position).getStockInQty()==null ? 0 : getItem(position).getStockInQty().intValue())) + "";
            viewHolder.differentsum.setText(differentsum + "");
            // The text is parsed back to an int for its sign: positive is red, negative is green,
            // zero gets a third color.
            if (Integer.parseInt(differentsum) > 0) {
                viewHolder.differentsum.setBackgroundColor(Color.parseColor("#FF0000"));
            } else if (Integer.parseInt(differentsum) < 0) {
                viewHolder.differentsum.setBackgroundColor(Color.parseColor("#00CC00"));
            } else {
                viewHolder.differentsum.setBackgroundColor(Color.parseColor("#F3733F"));
            }

        return convertView;
    }

    private static class ViewHolder {
        public LinearLayout line1;
        public RelativeLayout rel1;
        public LinearLayout line;
        public TextView goodsname;
        public TextView goodsColor;
        public TextView billNo;
        public TextView goodssize;
        public TextView goodssum;
        public TextView realgoodssum;
        public TextView evegoodssum;
        public TextView goodsstate;
        public TextView itemNo;
        public CircleView differentsum;
    }

}
