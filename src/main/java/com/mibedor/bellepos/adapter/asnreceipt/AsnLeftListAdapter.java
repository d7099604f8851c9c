/*
 * Binds each BillAsn in the list to one row of the left-hand bill list, reusing row views through
 * a ViewHolder kept in each view's tag. A row shows a 1-based sequence number, the bill number,
 * the supplier number and name joined together, the send-out date, a status label chosen from the
 * status code, and a count built from getSum. The editable flag is only stored and read back
 * through its accessors; it does not change how a row is drawn here.
 */
package com.mibedor.bellepos.adapter.asnreceipt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.asnreceipt.BillAsn;

import java.util.List;

public class AsnLeftListAdapter extends MyBaseAdapter<BillAsn> {
    private static final String TAG = "LeftTransferOneAdapter";

    /**
     * Created once in the constructor from the given context, so each new row can be inflated
     * without looking the inflater up again.
     */
    private LayoutInflater mInflater;
    private Context context;
    private List<BillAsn> billList;

    /** 是否处于编辑状态 */
    private boolean editable;  //编辑状态一共有编辑和非编辑两种状态

    public AsnLeftListAdapter(Context context,List<BillAsn> billList) {
        super(billList);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.billList = billList;
    }

    /**
     * 设置是否应当处于可编辑状态
     *
     * @param editable
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    protected View getViewItem(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are cached in a new ViewHolder; otherwise the holder cached by setTag is
        // read back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.left_goodsinto_two_listview_item, null);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.numText);
            viewHolder.billNoTv = (TextView) convertView.findViewById(R.id.goodsno_textview);
            viewHolder.addressTv = (TextView) convertView.findViewById(R.id.warehouse_textview);
            viewHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            viewHolder.billStatusTv = (TextView) convertView.findViewById(R.id.goodsstateTv);
            viewHolder.goodsumTv = (TextView) convertView.findViewById(R.id.goodsSumTv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BillAsn billAsn = getItem(position);
        //设置编号显示
        viewHolder.numText.setText(position + 1 + "");

        //设置单号
        String billNo = billAsn.getBillNo();
        viewHolder.billNoTv.setText(billNo);

        //显示供应商名称
        String supplierName = billAsn.getSupplierNo() + billAsn.getSupplierName();
        // Supplier number and name are joined with no separator, so "S01" and "Shoes" give
        // "S01Shoes"; a null part appears as the text "null".
        viewHolder.addressTv.setText(supplierName);

        //显示单据日期
        if (billAsn.sendOutDate != null) {
            // The else branch clears the text so a recycled row does not keep the previous bill's
            // date when this bill has none.
            viewHolder.dateTv.setText(billAsn.getSendOutDate());
        } else {
            viewHolder.dateTv.setText("");
        }
        //显示单据状态，如已确认或者未完成

        String billStatus = billAsn.getStatus() == 5 ? context.getString(R.string.Confirm) : context.getString(R.string.Unfinished);
        // Only status code 5 maps to the Confirm string; any other code, including 0, shows
        // Unfinished.
        viewHolder.billStatusTv.setText(billStatus);

        //显示商品的种类
        viewHolder.goodsumTv.setText(billAsn.getSum() + context.getString(R.string.two));

        // Set on every bind so a recycled row always shows its sequence number.
        viewHolder.numText.setVisibility(View.VISIBLE);

        return convertView;
    }

    private static class ViewHolder {
        private TextView numText;
        private TextView billNoTv;
        private TextView addressTv;
        private TextView dateTv;
        private TextView billStatusTv;
        private TextView goodsumTv;
    }


}
