/*
 * Builds one row of the by-receiver goods list in its sports layout, overriding the parent's
 * getRowView. A null dto gives the header row, filled with column titles; otherwise the row shows
 * one goods line. Child views come from ViewHolderUtils, which caches them in the row's tag, so a
 * recycled row skips repeated lookups.
 */
package com.mibedor.bellepos.fragement.notify;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.util.ViewHolderUtils;

/**
 * @Description: 单据详情按收货方查看（运动版），货品行另有品牌、款式、系列与货位
 */
public class DetailOrderByShopSportsFragment extends DetailOrderByShopFragment {

    @Override
    protected View getRowView(BillTransferNtDtlDto dto, View convertView) {
        // Inflates only when the list has no recycled row to reuse; a reused row keeps its cached
        // child views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notify_detailbygoods_list_sports_item, null);
        }
        TextView itemNo = ViewHolderUtils.get(convertView, R.id.itemCode);
        TextView brandName = ViewHolderUtils.get(convertView, R.id.BrandName);
        TextView styleName = ViewHolderUtils.get(convertView, R.id.StyleName);
        TextView seriesName = ViewHolderUtils.get(convertView, R.id.SeriesName);
        TextView size = ViewHolderUtils.get(convertView, R.id.size);
        TextView notifyQty = ViewHolderUtils.get(convertView, R.id.notifyQty);
        TextView sendQty = ViewHolderUtils.get(convertView, R.id.sendQty);
        TextView waitQty = ViewHolderUtils.get(convertView, R.id.waitQty);
        TextView location = ViewHolderUtils.get(convertView, R.id.location);
        // A null dto marks the header row, and it uses the same layout as the data rows, so titles
        // and values line up column by column.
        if (dto == null) {
            itemNo.setText(getString(R.string.GoodsNo));
            brandName.setText(getString(R.string.brand));
            styleName.setText(getString(R.string.StyleName));
            seriesName.setText(getString(R.string.Series2));
            size.setText(getString(R.string.size));
            notifyQty.setText(getString(R.string.Notice));
            sendQty.setText(getString(R.string.YiSend));
            waitQty.setText(getString(R.string.NoSend));
            location.setText(getString(R.string.location));
        } else {
            itemNo.setText(dto.getItemCode());
            brandName.setText(dto.getBrandName());
            styleName.setText(dto.getItemStyleName());
            seriesName.setText(dto.getItemSeriesName());
            size.setText(dto.getSizeNo());
            // Quantities are turned into text by concatenation because setText with a bare int
            // would be read as a string resource id.
            notifyQty.setText(dto.getQty() + "");
            sendQty.setText(dto.getSendQty() + "");
            // Not yet sent is notified minus sent, for example 10 notified and 4 sent shows 6. It
            // is not clamped, so sending more than was notified shows a negative number.
            waitQty.setText((dto.getQty() - dto.getSendQty()) + "");
            location.setText(dto.getStorage());
        }
        return convertView;
    }
}
