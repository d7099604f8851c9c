/*
 * Binds count detail rows (BillCheckstkDtlDto) showing item code, size, inventory quantity,
 * counted quantity and their difference. Positive differences get a leading plus sign.
 */
package com.mibedor.bellepos.adapter.inventory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.base.BaseListAdapter;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;

public class InventoryDetailDiffListAdapter extends BaseListAdapter {

    public InventoryDetailDiffListAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(final int positon, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.inventory_detail_diff_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemCode = (TextView) convertView.findViewById(R.id.noText);
            viewHolder.size = (TextView) convertView.findViewById(R.id.size);
            viewHolder.invQty = (TextView) convertView.findViewById(R.id.invQty);
            viewHolder.realQty = (TextView) convertView.findViewById(R.id.realQty);
            viewHolder.diffQty = (TextView) convertView.findViewById(R.id.diffQty);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The inherited list must hold BillCheckstkDtlDto items, or this cast fails.
        BillCheckstkDtlDto dto = (BillCheckstkDtlDto) list.get(positon);
        viewHolder.itemCode.setText(dto.getItemCode());
        viewHolder.size.setText(dto.getSizeNo());
        viewHolder.invQty.setText(dto.getInventoryQty() + "");
        viewHolder.realQty.setText(dto.getRealQty() + "");
        // Counted minus inventory: 12 against 10 gives 2, shown as "+2"; 8 against 10 gives -2,
        // which already carries its sign; equal values show "0".
        int diff = dto.getRealQty() - dto.getInventoryQty();
        // The plain value is written first, so a recycled row never keeps an earlier "+" text; a
        // positive value then overwrites it.
        viewHolder.diffQty.setText(diff + "");
        if (diff > 0){
            viewHolder.diffQty.setText("+" + diff);
        }
        return convertView;

    }

    class ViewHolder {
        private TextView itemCode;
        private TextView size;
        private TextView invQty;
        private TextView realQty;
        private TextView diffQty;
    }
}
