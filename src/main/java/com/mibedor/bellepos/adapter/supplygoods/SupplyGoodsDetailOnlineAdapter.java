/*
 * Renders read-only rows of supply goods detail lines, showing item code, size, location, brand,
 * the count and the notify count side by side. Rows are grouped visually by brand, with a header
 * only where the brand changes from the row above. Tapping the location or item code opens a
 * LocationPopupWindow with that text. Nothing here changes or saves data.
 */
package com.mibedor.bellepos.adapter.supplygoods;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.LocationPopupWindow;

import java.util.List;

public class SupplyGoodsDetailOnlineAdapter extends MyBaseAdapter<SupplyGoodsDetailDto> {

    private Context context;

    public SupplyGoodsDetailOnlineAdapter(Context context, List<SupplyGoodsDetailDto> list) {
        super(list);
        this.context = context;
    }

    @Override
    protected View getViewItem(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_supply_goods_detail_item_online, parent, false);
        }
        final LinearLayout brand_layout = ViewHolderUtils.get(convertView, R.id.brand_layout);
        final TextView brand_tv = ViewHolderUtils.get(convertView, R.id.brand_Name);
        final TextView item_code_tv = ViewHolderUtils.get(convertView, R.id.item_code_tv);
        TextView size_tv = ViewHolderUtils.get(convertView, R.id.size_tv);
        final TextView cu_wei_tv = ViewHolderUtils.get(convertView, R.id.cu_wei_tv);
        TextView count_tv = ViewHolderUtils.get(convertView, R.id.count_tv);
        TextView notify_count_tv = ViewHolderUtils.get(convertView, R.id.notify_count_tv);

        final SupplyGoodsDetailDto detailDto=getItem(position);
        item_code_tv.setText(detailDto.getGoodsItemCode());
        //shuliang
        count_tv.setText(detailDto.getSupplyGoodsCount() + "");
        // Each count comes from its own getter and is shown as a decimal string.
        notify_count_tv.setText(detailDto.getSupplyGoodsNotifyCount() + "");
        // An empty value and the literal text "null" both clear the field, so a recycled row never
        // keeps a stale size or location.
        if (!TextUtils.isEmpty(detailDto.getSizeNo()) && !"null".equals(detailDto.getSizeNo())) {
            size_tv.setText(detailDto.getSizeNo());
        } else {
            size_tv.setText("");
        }
        if (!TextUtils.isEmpty(detailDto.getCuWei()) && !"null".equals(detailDto.getCuWei())) {
            cu_wei_tv.setText(detailDto.getCuWei());
        } else {
            cu_wei_tv.setText("");
        }
        brand_tv.setText(detailDto.getGoodsBrandName());
        // For brands A, A, B the header is visible at positions 0 and 2 and hidden at 1.
        if (position > 0) {
            if (detailDto.getGoodsBrandName().equals(getItem(position - 1).getGoodsBrandName())) {
                brand_layout.setVisibility(View.GONE);
            } else {
                brand_layout.setVisibility(View.VISIBLE);
            }
        } else {
            brand_layout.setVisibility(View.VISIBLE);
        }

        cu_wei_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The popup opens only for a location that passes the same blank rule as when
                // binding, anchored to the location view.
                if (!TextUtils.isEmpty(detailDto.getCuWei()) && !"null".equals(detailDto.getCuWei())) {
                    LocationPopupWindow popupWindow = new LocationPopupWindow(context, detailDto.getCuWei());
                    popupWindow.showPop(cu_wei_tv);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        item_code_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The item code is checked only for emptiness before its popup opens.
                if (!TextUtils.isEmpty(detailDto.getGoodsItemCode())) {
                    LocationPopupWindow popupWindow = new LocationPopupWindow(context, detailDto.getGoodsItemCode());
                    popupWindow.showPop(item_code_tv);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        return convertView;
    }

}
