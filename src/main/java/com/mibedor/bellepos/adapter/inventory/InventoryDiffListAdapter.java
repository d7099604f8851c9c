/*
 * Binds count detail rows (BillCheckstkDtlDto) into the diff list layout: item code, color, name,
 * size, inventory and counted quantities, and their difference. Each bind reuses a recycled row's
 * holder when one is given and rewrites every field, so no value from the earlier item stays.
 */
package com.mibedor.bellepos.adapter.inventory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.base.BaseListAdapter;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;

public class InventoryDiffListAdapter extends BaseListAdapter {

    public InventoryDiffListAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(final int positon, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.inventory_diff_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.goodsNo = (TextView) convertView.findViewById(R.id.noText);
            viewHolder.color = (TextView) convertView.findViewById(R.id.colorView);
            viewHolder.name = (TextView) convertView.findViewById(R.id.nameText);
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
        viewHolder.goodsNo.setText(dto.getItemCode());
        viewHolder.color.setText(dto.getColorName());
        viewHolder.size.setText(dto.getSizeNo());
        viewHolder.name.setText(dto.getItemName());
        // The int quantities are turned into text by string concatenation, because an int passed
        // to setText would be read as a resource id.
        viewHolder.invQty.setText(dto.getInventoryQty() + "");
        viewHolder.realQty.setText(dto.getRealQty() + "");
        // Counted minus inventory with no forced sign: 7 against 10 shows -3, and 12 against 10
        // shows 2.
        viewHolder.diffQty.setText((dto.getRealQty() - dto.getInventoryQty()) + "");
        return convertView;

    }

    class ViewHolder {
        private TextView goodsNo;
        private TextView name;
        private TextView size;
        private TextView color;
        private TextView invQty;
        private TextView realQty;
        private TextView diffQty;
    }
}
