/*
 * Binds count bills into the order-row layout with a 1-based row number and a colored label chosen
 * from the bill's status alone. Every row shows the shop name in the count field. The confirm flag
 * and checkAgain value, which the other order adapters display, are not read here.
 */
package com.mibedor.bellepos.adapter.inventory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.base.BaseListAdapter;
import com.mibedor.base.util.TimeUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;

public class InventoryOnlineOrderListAdapter extends BaseListAdapter {

    private boolean editable = false;

    public InventoryOnlineOrderListAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(final int positon, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.inventory_order_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.numTextView = (TextView) convertView.findViewById(R.id.numText);
            viewHolder.orderNoTextView = (TextView) convertView.findViewById(R.id.order_no_text);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.order_date_text);
            viewHolder.resultTextView = (TextView) convertView.findViewById(R.id.result_text);
            viewHolder.counTextView = (TextView) convertView.findViewById(R.id.order_count_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BillCheckstkDto billDto = (BillCheckstkDto) list.get(positon);
        // Row numbers start at 1, so position 0 shows "1".
        viewHolder.numTextView.setText((positon + 1) + "");
        viewHolder.dateTextView.setText(TimeUtil.getData(billDto.getCheckDate()));
        viewHolder.resultTextView.setText(billDto.getShopName());
        viewHolder.orderNoTextView.setText(billDto.getBillNo());
        viewHolder.counTextView.setText(billDto.getShopName());


        //单据状态
        if (billDto.getStatus() == BillCheckstkDto.STATUS_NO){
            viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.red));
            viewHolder.resultTextView.setText(mContext.getString(R.string.bill));
        }else if (billDto.getStatus() == BillCheckstkDto.STATUS_YES){
            viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            viewHolder.resultTextView.setText(mContext.getString(R.string.confirmed));
        }else{
            viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
            viewHolder.resultTextView.setText(mContext.getString(R.string.blankOut));
        }

        return convertView;

    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private static class ViewHolder {
        private TextView numTextView;
        private TextView orderNoTextView;
        private TextView dateTextView;
        private TextView counTextView;
        private TextView resultTextView;
    }


}
