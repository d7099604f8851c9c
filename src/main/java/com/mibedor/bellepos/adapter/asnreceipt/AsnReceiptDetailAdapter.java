/*
 * Binds BillReceiptDetail lines to rows showing a 1-based sequence number, the item code, a
 * shortened item name, the ASN quantity, the stocked-in quantity, and the pending quantity from
 * getWillReceiptQty in a colored CircleView. Null quantities display as 0. A listener of type
 * OnAddSubItemClickLister can be stored and read back through its accessors; getViewItem does not
 * call it.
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

public class AsnReceiptDetailAdapter extends MyBaseAdapter<BillReceiptDetail> {
    private static final String TAG = "AsnReceiptDetailAdapter";
    private Context context;
    /**
     * Set only through setAddSubItemClickLister; it stays null until a caller sets it.
     */
    private OnAddSubItemClickLister mAddSubItemClickLister;

    public AsnReceiptDetailAdapter(Context context, List<BillReceiptDetail> list) {
        super(list);
        this.context = context;
    }

    @Override
    protected View getViewItem(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A fresh row is inflated and its children cached in a new holder; a recycled row gives
        // its holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asndetail_item, null);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.numText);
            viewHolder.goodsNo = (TextView) convertView.findViewById(R.id.itemNo);
            viewHolder.goodsname = (TextView) convertView.findViewById(R.id.goodsname);
            viewHolder.goodssum = (TextView) convertView.findViewById(R.id.goodssum);
            viewHolder.realreceive = (TextView) convertView.findViewById(R.id.receicesum);
            viewHolder.differentsum = (CircleView) convertView.findViewById(R.id.diffsum);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The header labels are found and set fake-bold on each bind, because they are not cached
        // in the holder.
        TextView goodssumTb= (TextView) convertView.findViewById(R.id.goodssum_tb);
        goodssumTb.getPaint().setFakeBoldText(true);
        TextView realsumTb= (TextView) convertView.findViewById(R.id.realsum_tb);
        realsumTb.getPaint().setFakeBoldText(true);
        TextView diffsumTb= (TextView) convertView.findViewById(R.id.diffsum_tb);
        diffsumTb.getPaint().setFakeBoldText(true);
        BillReceiptDetail billReceiptDetail = getItem(position);
        viewHolder.goodsNo.setText(billReceiptDetail.getItemCode());
        // Parenthesised so the sum is computed first: position 0 shows "1".
        viewHolder.numText.setText((position + 1) + "");
        // Names longer than 10 characters show their first 10 plus "..", so a 15-character name is
        // cut by 5 characters. The name must be non-null.
        viewHolder.goodsname.setText(getItem(position).getItemName().length() > 10 ? getItem(position).getItemName().substring(0, 10) + ".." : getItem(position).getItemName());
        viewHolder.goodssum.setText(billReceiptDetail.getAsnQty()==null ? 0 + "" : billReceiptDetail.getAsnQty().intValue() + "");

        // The received column shows getStockInQty, not a receipt quantity, with null shown as "0".
        viewHolder.realreceive.setText(billReceiptDetail.getStockInQty() == null ? 0 + "" : billReceiptDetail.getStockInQty().intValue() + "");

        // The pending quantity is taken as 0 when null and converted to text for display and for
        // the color check.
        String differentsum = (billReceiptDetail.getWillReceiptQty() == null ? 0 : billReceiptDetail.getWillReceiptQty().intValue()) + "";
        viewHolder.differentsum.setText(differentsum + "");
        // The check compares the text with "0", so any nonzero value is red, positive or negative;
        // -2 and 3 are both red, and only exactly 0 gets the other color.
        if (!differentsum.equals("0")) {
            viewHolder.differentsum.setBackgroundColor(Color.parseColor("#FF0000"));
        } else {
            viewHolder.differentsum.setBackgroundColor(Color.parseColor("#F3733F"));
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView numText;
        public TextView goodsNo;
        public TextView goodsname;
        public TextView goodssum;
        public TextView realreceive;
        public CircleView differentsum;
    }

    public OnAddSubItemClickLister getAddSubItemClickLister() {
        return mAddSubItemClickLister;
    }

    public void setAddSubItemClickLister(OnAddSubItemClickLister mAddSubItemClickLister) {
        this.mAddSubItemClickLister = mAddSubItemClickLister;
    }

}
