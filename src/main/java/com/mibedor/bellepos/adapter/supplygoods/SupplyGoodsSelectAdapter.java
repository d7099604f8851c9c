/*
 * Renders selectable rows of supply goods detail lines with stock, size and location plus a
 * checkbox. The selected flag lives on each dto, not in the view. A click flips that flag and
 * redraws the list, and binding sets the checkbox from the flag, so the checked state follows the
 * item as views are recycled.
 */
package com.mibedor.bellepos.adapter.supplygoods;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

public class SupplyGoodsSelectAdapter extends MyBaseAdapter<SupplyGoodsDetailDto> {

    private Context context;

    public SupplyGoodsSelectAdapter(Context context, List<SupplyGoodsDetailDto> list) {
        super(list);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_supply_goods_select_item, parent, false);
        }
        TextView stock_tv = ViewHolderUtils.get(convertView, R.id.stock_tv);
        TextView size_tv = ViewHolderUtils.get(convertView, R.id.size_tv);
        TextView cu_wei_tv = ViewHolderUtils.get(convertView, R.id.cu_wei_tv);
        final CheckBox select_cb = ViewHolderUtils.get(convertView, R.id.select_cb);
        final SupplyGoodsDetailDto mSupplyGoodsDetailDto = getItem(position);

        // Replaced on every bind so that it flips the flag of the dto this row currently shows.
        select_cb.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (mSupplyGoodsDetailDto.isSelected()) {
                    mSupplyGoodsDetailDto.setSelected(false);
                } else {
                    mSupplyGoodsDetailDto.setSelected(true);
                }
                // The redraw binds the rows again, and each checkbox is then set from its dto by
                // the code further down.
                notifyDataSetChanged();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        stock_tv.setText(mSupplyGoodsDetailDto.getGoodsStock() + "");
        // An empty value and the literal text "null" both clear the field, so a recycled row never
        // keeps the text of an earlier item.
        if (!TextUtils.isEmpty(mSupplyGoodsDetailDto.getSizeNo()) && !"null".equals(mSupplyGoodsDetailDto.getSizeNo())) {
            size_tv.setText(mSupplyGoodsDetailDto.getSizeNo());
        } else {
            size_tv.setText("");
        }
        if (!TextUtils.isEmpty(mSupplyGoodsDetailDto.getCuWei()) && !"null".equals(mSupplyGoodsDetailDto.getCuWei())) {
            cu_wei_tv.setText(mSupplyGoodsDetailDto.getCuWei());
        } else {
            cu_wei_tv.setText("");
        }
        // Both branches run on each bind, so a recycled checkbox never keeps the earlier row's
        // state. setChecked does not fire the click listener, so binding never flips the flag.
        if (mSupplyGoodsDetailDto.isSelected()) {
            select_cb.setChecked(true);
        } else {
            select_cb.setChecked(false);
        }
        return convertView;
    }

}
