/*
 * Renders one row per supply goods bill: a row number, the bill number, the amount with a
 * localized label, the date part of the create time and a status label. It only displays values;
 * no listeners are set.
 */
package com.mibedor.bellepos.adapter.supplygoods;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoods;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

public class SupplyGoodsOnlineAdapter extends MyBaseAdapter<SupplyGoods> {
    private Context context;

    public SupplyGoodsOnlineAdapter(Context context, List<SupplyGoods> list) {
        super(list);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_supply_goods_item, parent, false);
        }
        TextView no_tv = ViewHolderUtils.get(convertView, R.id.no_tv);
        TextView supply_no_tv = ViewHolderUtils.get(convertView, R.id.supply_no_tv);
        TextView date_tv = ViewHolderUtils.get(convertView, R.id.date_tv);
        TextView count_tv = ViewHolderUtils.get(convertView, R.id.count_tv);
        TextView status_tv = ViewHolderUtils.get(convertView, R.id.status_tv);

        SupplyGoods mSupplyGoods = getItem(position);
        // Row numbers start at 1, so position 0 shows "1".
        no_tv.setText((position + 1) + "");
        supply_no_tv.setText(mSupplyGoods.getBillNo());
        // The label and amount are joined by a full-width colon, so an amount of 12 shows as the
        // label followed by "：12".
        count_tv.setText(context.getString(R.string.amount) + "：" + mSupplyGoods.getAmount());
        // Only the first 10 characters of the create time are shown. Shorter or empty values clear
        // date_tv, so a recycled row does not keep its earlier text.
        if (!TextUtils.isEmpty(mSupplyGoods.getCreateTime()) && mSupplyGoods.getCreateTime().length() >= 10) {
            date_tv.setText(mSupplyGoods.getCreateTime().substring(0, 10));
        } else {
            date_tv.setText("");
        }
        // Status codes 0, 1 and 2 each map to a string resource; these three are the only values
        // that set status_tv.
        int status = mSupplyGoods.getStatus();
        if (status == 0) {
            status_tv.setText(context.getString(R.string.bill));
        } else if (status == 1) {
            status_tv.setText(context.getString(R.string.AlreadySubmission));
        } else if (status == 2) {
            status_tv.setText(context.getString(R.string.SupplyGoodsAlready));
        }

        return convertView;
    }

}
