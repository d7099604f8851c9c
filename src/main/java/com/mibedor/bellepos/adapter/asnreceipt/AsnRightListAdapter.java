/*
 * Binds one row per BillAsn with a one-based ordinal, bill number, supplier number and name,
 * send-out date, item count with a unit, bill status text and a receipt-status label. Rows are
 * recycled through a ViewHolder kept in the view's tag. Every text view is set on each bind, so a
 * recycled row shows nothing left over from an earlier item.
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
import com.mibedor.bellepos.constant.BillStatusEnums;

import java.util.List;

public class AsnRightListAdapter extends MyBaseAdapter<BillAsn> {

    private static final String TAG = "AsnRightListAdapter";
    /**
     * Created once in the constructor and reused for every inflation.
     */
    private LayoutInflater mInflater;

    private Context context;

    public AsnRightListAdapter(Context context, List<BillAsn> billList) {
        super(billList);
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        AsnRightListAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new AsnRightListAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.left_goodsinto_two_listview_item, null);
            holder.numText = (TextView) convertView.findViewById(R.id.numText);//序号
            holder.billNoTv = (TextView) convertView.findViewById(R.id.goodsno_textview);
            holder.addressTv = (TextView) convertView.findViewById(R.id.warehouse_textview);
            holder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            holder.billStatusTv = (TextView) convertView.findViewById(R.id.goodsstateTv);
            holder.goodsumTv = (TextView) convertView.findViewById(R.id.goodsSumTv);
            holder.billStatus2Tv = (TextView) convertView.findViewById(R.id.billstate_textview);//收货状态

            convertView.setTag(holder);
        } else {
            holder = (AsnRightListAdapter.ViewHolder) convertView.getTag();
        }
        // Display numbering starts at 1, so position 0 shows "1".
        holder.numText.setText((position + 1) + "");

        String billNo = getItem(position).getBillNo();
        holder.billNoTv.setText(billNo);
        // Supplier number and name are joined directly, with no separator.
        holder.addressTv.setText(getItem(position).getSupplierNo() + getItem(position).getSupplierName());
        // When the send-out date is null, the date view is cleared.
        if (getItem(position).getSendOutDate() != null) {
            holder.dateTv.setText(getItem(position).getSendOutDate());
        } else {
            holder.dateTv.setText("");
        }
        // The count is followed by the R.string.two suffix text.
        holder.goodsumTv.setText(getItem(position).getSum() + context.getString(R.string.two));
        // The status code is mapped to its display text through BillStatusEnums.
        holder.billStatusTv.setText(BillStatusEnums.getTextByStatus(getItem(position).getStatus()));

        // Only these three statuses set the receipt-status text. For any other status the view
        // is cleared.
        if (getItem(position).getStatus() == BillStatusEnums.CONFIRM.getStatus()) { //待收货
            holder.billStatus2Tv.setText(context.getString(R.string.wait_TakeDelivery));
        } else if (getItem(position).getStatus() == BillStatusEnums.OVER.getStatus()) {//已收货
            holder.billStatus2Tv.setText(context.getString(R.string.AlreadyAsn));
        } else if (getItem(position).getStatus() == BillStatusEnums.PARTRECEIPT.getStatus()) {//部分收货
            holder.billStatus2Tv.setText(context.getString(R.string.TakeDelivery_Already));
        } else {
            holder.billStatus2Tv.setText("");
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView numText;
        private TextView billNoTv;//收货单号
        private TextView addressTv;//供应商
        private TextView dateTv;//时间
        private TextView billStatusTv;//单据状态
        private TextView billStatus2Tv;//收货状态
        private TextView goodsumTv;//件数
    }

}
