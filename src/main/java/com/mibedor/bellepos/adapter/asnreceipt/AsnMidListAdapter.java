/*
 * Binds BillAsn items to rows of the middle bill list, recycling row views through a ViewHolder
 * stored in each view's tag. Each row shows the bill number, the supplier number and name, the
 * send-out date, a 1-based sequence number, a count from getSum, and an uploaded or not-uploaded
 * label taken from isupLoad. The editable flag, set by the caller through setEditable, hides the
 * sequence number column while it is true. Rows only pick up a change to the flag the next time
 * they are bound.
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

public class AsnMidListAdapter extends MyBaseAdapter<BillAsn> {



    private Context context;

    /** 是否处于编辑状态 */
    private boolean editable;

    public AsnMidListAdapter(Context context, List<BillAsn> list) {
        super(list);
        this.context = context;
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
    protected View getViewItem(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Without a recycled view the layout is inflated and its children are cached in a new
        // holder; a recycled view brings its holder back through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.right_goodsinto_listview_item, null);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.numText);
            viewHolder.goodsnoTextview = (TextView) convertView.findViewById(R.id.goodsno_textview);
            viewHolder.warehouseTextview = (TextView) convertView.findViewById(R.id.warehouse_textview);
            viewHolder.dateTextview = (TextView) convertView.findViewById(R.id.dateTv);
            viewHolder.goodsstateTextview = (TextView) convertView.findViewById(R.id.goodsstateTv);
            viewHolder.goodssumTextview = (TextView) convertView.findViewById(R.id.goodsSumTv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BillAsn billAsn = getItem(position);
        //显示单据编号
        viewHolder.goodsnoTextview.setText(billAsn.getBillNo());

        //显示供应商名称
        String supplierName = billAsn.getSupplierNo() + billAsn.getSupplierName();
        // Number and name are concatenated directly, so "S01" and "Shoes" show as "S01Shoes", and
        // a null part shows as "null".
        viewHolder.warehouseTextview.setText(supplierName);

        //显示单据日期
        if (billAsn.sendOutDate != null) {
            viewHolder.dateTextview.setText(billAsn.getSendOutDate());
        } else {
            // Cleared explicitly so a recycled row does not keep another bill's date.
            viewHolder.dateTextview.setText("");
        }
        //显示编号
        viewHolder.numText.setText(position + 1 + "");
        //显示商品的种类
        viewHolder.goodssumTextview.setText(billAsn.getSum() + context.getString(R.string.two));
        // The upload state is read from getAllList() at the same position instead of from billAsn,
        // so it depends on that list having the same order as getItem.
        if (((BillAsn) getAllList().get(position)).isupLoad()) {
            viewHolder.goodsstateTextview.setText(context.getString(R.string.uploaded));
        } else {
            viewHolder.goodsstateTextview.setText(context.getString(R.string.notUploaded));
        }
        // Both branches set visibility because a recycled row may carry the other state; while
        // editable the number column is GONE and takes no space.
        if (isEditable()) {
            viewHolder.numText.setVisibility(View.GONE);
        } else {
            viewHolder.numText.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView numText;
        private TextView goodsnoTextview;
        private TextView warehouseTextview;
        private TextView dateTextview;
        private TextView goodsstateTextview;
        private TextView goodssumTextview;
    }

}
