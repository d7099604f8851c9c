/*
 * Binds inventory-count bills (BillCheckstkDto) from the inherited list into the order-row layout.
 * For each bill it sets the count text and a colored status label from the bill's status and
 * confirm flag. It also keeps a per-position checked map: getView adds false for new positions and
 * unticks any bill whose checkAgain value is nonzero. setCheckIndex(-1) resets the map and
 * redraws. No checkbox is bound here, so checkIndex changes only through setCheckIndex.
 */
package com.mibedor.bellepos.adapter.inventory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.base.BaseListAdapter;
import com.mibedor.base.util.TimeUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;

import java.util.HashMap;

public class InventoryAgainListAdapter extends BaseListAdapter {

    private boolean editable = false;

    /**
     * Index of the selected row, or -1 for none.
     */
    private int checkIndex = -1;

    /**
     * Checked flags keyed by list position; getView adds entries as rows are drawn, so keys cover
     * only rows bound so far.
     */
    private HashMap<Integer, Boolean> checkMap = new HashMap<>();

    public InventoryAgainListAdapter(Context context) {
        super(context);
    }

    /**
     * Passing -1 writes false under every key from 0 to size-1 and then redraws; any other value
     * is only stored before the redraw. Example: with keys {0,1,2}, setCheckIndex(-1) leaves
     * {0:false,1:false,2:false}.
     */
    public void setCheckIndex(int checkIndex) {
        this.checkIndex = checkIndex;
        if (this.checkIndex == -1) {
            for (int i = 0; i < checkMap.size(); i++) {
                checkMap.put(i, false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int positon, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; the holder goes into the
            // tag so later binds skip the findViewById lookups.
            convertView = mInflater.inflate(R.layout.inventory_order_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
            viewHolder.orderNoTextView = (TextView) convertView.findViewById(R.id.order_no_text);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.order_date_text);
            viewHolder.resultTextView = (TextView) convertView.findViewById(R.id.result_text);
            viewHolder.counTextView = (TextView) convertView.findViewById(R.id.order_count_text);
            viewHolder.checkAgain = (TextView) convertView.findViewById(R.id.type_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The inherited list must hold BillCheckstkDto items at every position, or this cast
        // fails.
        final BillCheckstkDto billDto = (BillCheckstkDto) list.get(positon);

        viewHolder.dateTextView.setText(TimeUtil.getData(billDto.getCheckDate()));
        viewHolder.resultTextView.setText(billDto.getShopName());
        viewHolder.orderNoTextView.setText(billDto.getBillNo());
        // STATUS_YES bills show the shop name in the count field and hide the label; other bills
        // show the total quantity through the order_amount format and a visible label.
        if (billDto.getStatus() == BillCheckstkDto.STATUS_YES) {
            viewHolder.counTextView.setText(billDto.getShopName());
            viewHolder.resultTextView.setVisibility(View.GONE);
        } else {
            viewHolder.counTextView.setText(String.format(mContext.getResources().getString(R.string.order_amount), billDto.getRealTotalQtys()));
            viewHolder.resultTextView.setVisibility(View.VISIBLE);
            // Every branch sets both the text and the background, so a recycled row never keeps
            // the color of the item it showed before.
            if (billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_NOT) {
                viewHolder.resultTextView.setText(billDto.getCheckTypeName());
                viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
            } else {
                if (billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_UPLOAD
                        || billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_RELOAD) {
                    viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
                    viewHolder.resultTextView.setText("已上传");
                } else if (billDto.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES_LOADING) {
                    viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
                    viewHolder.resultTextView.setText("上传中");
                } else {
                    viewHolder.resultTextView.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.resultTextView.setText("未上传");
                }
            }
        }


        // The rel layout is hidden on every bind, whether the row is new or recycled.
        viewHolder.rel.setVisibility(View.GONE);
        // A position seen for the first time gets an explicit false, so later lookups find a key.
        if (checkMap != null && checkMap.get(positon) == null) {
            checkMap.put(positon, false);
        }
        // A nonzero checkAgain bill is unticked in the map each time it is drawn.
        if (billDto.getCheckAgain() != 0) {
            //复盘、续盘单据取消选中
            if (checkMap.get(positon) != null && checkMap.get(positon)) {
                checkMap.put(positon, false);

            }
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
        private TextView orderNoTextView;
        private TextView dateTextView;
        private TextView counTextView;
        private TextView resultTextView;
        private TextView checkAgain;
        private RelativeLayout rel;
    }
}
