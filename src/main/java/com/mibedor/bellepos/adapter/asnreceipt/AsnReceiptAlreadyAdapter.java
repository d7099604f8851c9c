/*
 * Binds BillReceiptDetail lines to rows that show the item code, a shortened item name, the ASN
 * quantity, the received quantity and their difference in a colored CircleView. Missing quantities
 * count as 0. The sign of the difference picks the badge color, so shortfalls, overages and exact
 * matches look different. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package com.mibedor.bellepos.adapter.asnreceipt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.view.CircleView;

import java.util.List;

public class AsnReceiptAlreadyAdapter extends MyBaseAdapter<BillReceiptDetail> {
    private static String TAG = "AsnReceiptAlreadyAdapter";
    private Context context;

    public AsnReceiptAlreadyAdapter(Context context, List<BillReceiptDetail> list) {
        super(list);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate and cache child views only when no recycled row is given; otherwise reuse the
        // holder stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asndetail_item, null);
            viewHolder.itemNo = (TextView) convertView.findViewById(R.id.itemNo);
            viewHolder.goodsname = (TextView) convertView.findViewById(R.id.goodsname);
            viewHolder.goodssum = (TextView) convertView.findViewById(R.id.goodssum);
            viewHolder.realgoodssum = (TextView) convertView.findViewById(R.id.receicesum);
            viewHolder.differentsum = (CircleView) convertView.findViewById(R.id.diffsum);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The three header labels are looked up and made fake-bold on every bind rather than
        // cached in the holder. setFakeBoldText draws heavier strokes with the existing paint, so
        // no bold typeface is needed.
        TextView goodssumTb= (TextView) convertView.findViewById(R.id.goodssum_tb);
        goodssumTb.getPaint().setFakeBoldText(true);
        TextView realsumTb= (TextView) convertView.findViewById(R.id.realsum_tb);
        realsumTb.getPaint().setFakeBoldText(true);
        TextView diffsumTb= (TextView) convertView.findViewById(R.id.diffsum_tb);
        diffsumTb.getPaint().setFakeBoldText(true);
        // Names longer than 10 characters are cut to their first 10 followed by "..", so a
        // 12-character name shows 10 characters and "..". The name must not be null here.
        viewHolder.goodsname.setText(getItem(position).getItemName().length()>10 ?  getItem(position).getItemName().substring(0, 10)+".." : getItem(position).getItemName());
        viewHolder.itemNo.setText(getItem(position).getItemCode());
        // A null quantity shows "0"; otherwise the integer part from intValue is shown.
        viewHolder.goodssum.setText(getItem(position).getAsnQty()==null ? 0 + "" : getItem(position).getAsnQty().intValue() + "");
        viewHolder.realgoodssum.setText(getItem(position).getReceiptQty()==null ? 0 + "" : getItem(position).getReceiptQty().intValue() + "");

        // ASN minus received, each null taken as 0. ASN 10 and received 7 give "3"; ASN 5 and
        // received 8 give "-3".
        String differentsum = ((getItem(position).getAsnQty()==null ? 0 : getItem(position).getAsnQty().intValue()) - (getItem(position).getReceiptQty()==null ? 0 : getItem(position).getReceiptQty().intValue())) + "";
        viewHolder.differentsum.setText(differentsum + "");
        // The string is parsed back to an int to compare its sign. A positive difference, meaning
        // fewer were received than expected, gets red; a negative one gets green; zero gets a
        // third color.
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
        public TextView itemNo;
        public TextView goodsname;
        public TextView goodssum;
        public TextView realgoodssum;
        public CircleView differentsum;
    }
}
