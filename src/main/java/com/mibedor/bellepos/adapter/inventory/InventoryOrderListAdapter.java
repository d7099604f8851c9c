/*
 * Binds count bills into the order-row layout and switches between a numbered row and a checkbox
 * row through the editable flag. Bills not in STATUS_YES show their total quantity, an upload
 * label from the confirm flag, and a tag for checkAgain bills. The checkbox mirrors each bill's
 * own checkFlag rather than an adapter-held map. No click listener is set on the box here.
 */
package com.mibedor.bellepos.adapter.inventory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibedor.base.BaseListAdapter;
import com.mibedor.base.util.TimeUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;

public class InventoryOrderListAdapter extends BaseListAdapter {

    /**
     * Read on every bind to choose between the checkbox and the row number.
     */
    private boolean editable = false;

    public InventoryOrderListAdapter(Context context) {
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
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.checkAgain = (TextView) convertView.findViewById(R.id.type_text);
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
        // STATUS_YES rows hide both the upload label and the checkAgain tag, leaving the shop name
        // in the count field.
        if (billDto.getStatus() == BillCheckstkDto.STATUS_YES) {
            viewHolder.counTextView.setText(billDto.getShopName());
            viewHolder.resultTextView.setVisibility(View.GONE);
            viewHolder.checkAgain.setVisibility(View.GONE);
        } else {
            viewHolder.resultTextView.setVisibility(View.VISIBLE);
            viewHolder.counTextView.setText(String.format(mContext.getResources().getString(R.string.order_amount), billDto.getRealTotalQtys()));
            if (billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_NOT) {
                viewHolder.resultTextView.setText(billDto.getCheckTypeName());
                viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            } else {
                // After confirmation there are only two outcomes: uploaded or reloaded gives blue
                // with a fixed label, and every other flag, loading included, gives red.
                if (billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_UPLOAD
                        || billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_RELOAD) {
                    viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
                    viewHolder.resultTextView.setText("已上传");
                } else {
                    viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.resultTextView.setText("未上传");
                }
            }
            // A checkAgain value of 4 shows one fixed tag, 0 hides the tag, and any other value
            // shows the other fixed tag.
            if (billDto.getCheckAgain() == 4) {
                viewHolder.checkAgain.setText("续盘");
                viewHolder.checkAgain.setVisibility(View.VISIBLE);
            } else {
                if (billDto.getCheckAgain() == 0) {
                    viewHolder.checkAgain.setVisibility(View.GONE);
                } else {
                    viewHolder.checkAgain.setText("复盘");
                    viewHolder.checkAgain.setVisibility(View.VISIBLE);
                }
            }
        }

        // In edit mode the box replaces the row number and takes its state from the bean's
        // checkFlag. Outside edit mode the box is hidden and its checked state is left as it was.
        if (editable) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.numTextView.setVisibility(View.GONE);
            viewHolder.checkBox.setChecked(billDto.isCheckFlag());
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.numTextView.setVisibility(View.VISIBLE);
        }
        return convertView;

    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Only stores the flag; the list must be redrawn, for example with notifyDataSetChanged,
     * before rows switch mode.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private static class ViewHolder {
        private TextView numTextView;
        private TextView orderNoTextView;
        private TextView dateTextView;
        private TextView counTextView;
        private TextView resultTextView;
        private CheckBox checkBox;
        private TextView checkAgain;
    }


}
