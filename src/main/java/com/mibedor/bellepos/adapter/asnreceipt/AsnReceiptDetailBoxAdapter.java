/*
 * Binds BillReceiptDetail lines grouped by box number. A box header appears above the first line
 * of each box, and lines are numbered from 1 within their box. The header shows the box number and
 * a count fetched from BillReceiptDao for the bill and box; this query runs each time a header row
 * is bound. Line rows show the item code, a shortened name, the ASN and stocked-in quantities, and
 * a CircleView with the pending quantity, colored by whether it is nonzero. Grouping compares each
 * item only with its neighbours, so the lines of one box must be adjacent in the list.
 */
package com.mibedor.bellepos.adapter.asnreceipt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.asnreceipt.BillReceiptDetail;
import com.mibedor.bellepos.db.impl.BillReceiptDao;
import com.mibedor.bellepos.view.CircleView;

import java.util.List;

public class AsnReceiptDetailBoxAdapter extends MyBaseAdapter<BillReceiptDetail> {
    private Context context;
    /**
     * Scratch value for the in-box sequence number. Every bind overwrites it before it is shown,
     * so it carries no meaning between calls.
     */
    private int number = 1;

    public AsnReceiptDetailBoxAdapter(Context context, List<BillReceiptDetail> list) {
        super(list);
        this.context = context;
    }

    @Override
    protected
    View getViewItem(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Inflate and cache child views, including the box header views, only for a fresh row;
        // recycled rows reuse the holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asndetail_box_item, null);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.numText);
            viewHolder.goodsNo = (TextView) convertView.findViewById(R.id.itemNo);
            viewHolder.goodsname = (TextView) convertView.findViewById(R.id.goodsname);
            viewHolder.goodssum = (TextView) convertView.findViewById(R.id.goodssum);
            viewHolder.realreceive = (TextView) convertView.findViewById(R.id.receicesum);
            viewHolder.differentsum = (CircleView) convertView.findViewById(R.id.diffsum);
            viewHolder.topView = (LinearLayout) convertView.findViewById(R.id.asndetail_top_view);
            viewHolder.boxNoText = (TextView) convertView.findViewById(R.id.top_boxno);
            viewHolder.diffSumText = (TextView) convertView.findViewById(R.id.top_diffsum);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The header labels are looked up and set fake-bold again on every bind.
        TextView goodssumTb= (TextView) convertView.findViewById(R.id.goodssum_tb);
        goodssumTb.getPaint().setFakeBoldText(true);
        TextView realsumTb= (TextView) convertView.findViewById(R.id.realsum_tb);
        realsumTb.getPaint().setFakeBoldText(true);
        TextView diffsumTb= (TextView) convertView.findViewById(R.id.diffsum_tb);
        diffsumTb.getPaint().setFakeBoldText(true);

        BillReceiptDetail billReceiptDetail = getItem(position);
        viewHolder.goodsNo.setText(billReceiptDetail.getItemCode());
        // Names over 10 characters become their first 10 plus ".."; the name must be non-null.
        viewHolder.goodsname.setText(getItem(position).getItemName().length() > 10 ? getItem(position).getItemName().substring(0, 10) + ".." : getItem(position).getItemName());
        viewHolder.goodssum.setText(billReceiptDetail.getAsnQty() == null ? 0 + "" : billReceiptDetail.getAsnQty().intValue() + "");

        // The received column shows the stocked-in quantity, with null shown as "0".
        viewHolder.realreceive.setText(billReceiptDetail.getStockInQty() == null ? 0 + "" : billReceiptDetail.getStockInQty().intValue() + "");

        String differentsum = (billReceiptDetail.getWillReceiptQty() == null ? 0 : billReceiptDetail.getWillReceiptQty().intValue()) + "";
        viewHolder.differentsum.setText(differentsum + "");
        // Text comparison with "0": any nonzero pending quantity, negative included, is red, and
        // only 0 gets the other color.
        if (!differentsum.equals("0")) {
            viewHolder.differentsum.setBackgroundColor(Color.parseColor("#FF0000"));
        } else {
            viewHolder.differentsum.setBackgroundColor(Color.parseColor("#F3733F"));
        }

        //设置盒号，如果上一个商品的盒号和当前不一样，则需要重新设置
        if (position > 0) {
            // Same box as the row above: the header is hidden, and the number is counted by
            // walking back while box numbers match. For boxes A, A, A at positions 0–2, binding
            // position 2 starts at 1, adds one for position 1 and one for position 0, and shows 3.
            // The walk makes one comparison per earlier line of the box on every bind. getBoxNo
            // must be non-null.
            if (billReceiptDetail.getBoxNo().equals(getItem(position - 1).getBoxNo())) {
                viewHolder.topView.setVisibility(View.GONE);
                number = 1;
                for (int i = position; i > 0 && billReceiptDetail.getBoxNo().equals(getItem(i - 1).getBoxNo()); i--) {
                    number++;
                }
            } else {
                // A new box: the header is filled and shown, and numbering restarts at 1.
                viewHolder.boxNoText.setText(billReceiptDetail.getBoxNo());
                // The count from getDetailDiffCount is followed by the R.string.two text. It is
                // queried during binding, once for each header row bound.
                viewHolder.diffSumText.setText(BillReceiptDao.getInstance(context).getDetailDiffCount(billReceiptDetail.getBillNo(), billReceiptDetail.getBoxNo()) + context.getString(R.string.two));
                viewHolder.topView.setVisibility(View.VISIBLE);
                number = 1;
            }
        } else {
            // Position 0 always starts a box, so the header is filled and shown exactly as for a
            // new box.
            viewHolder.diffSumText.setText(BillReceiptDao.getInstance(context).getDetailDiffCount(billReceiptDetail.getBillNo(), billReceiptDetail.getBoxNo()) + context.getString(R.string.two));
            viewHolder.boxNoText.setText(billReceiptDetail.getBoxNo());
            viewHolder.topView.setVisibility(View.VISIBLE);
            number = 1;
        }
        // Shows the in-box number computed above, so the first line of each box shows "1".
        viewHolder.numText.setText(number + "");

        return convertView;
    }

    private static class ViewHolder {
        public TextView boxNoText;
        public TextView diffSumText;
        public CircleView differentsum;
        public TextView goodsNo;
        public TextView goodsname;
        public TextView goodssum;
        public TextView numText;
        public TextView realreceive;
        public LinearLayout topView;
    }

}
