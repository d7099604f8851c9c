/*
 * Lists delivery bills for received goods. Each row shows a 1-based row number, the bill number,
 * the source store number joined to its name, the send-out date as yyyy-MM-dd, the checked total
 * quantity with a piece unit, and whether the bill has been uploaded. Views are looked up through
 * ViewHolderUtils and reused when the list recycles them.
 */
package com.mibedor.bellepos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * 已收货列表适配器
 *
 */
public class RightGoodsIntoAdapter extends
        MyBaseAdapter<BillDeliveryWaitList> {

    private Context context;

    public RightGoodsIntoAdapter(Context context,
                                 List<BillDeliveryWaitList> listViewBeans) {
        super(listViewBeans);
        this.context = context;

    }
    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with parent and false applies the parent's layout params without attaching
            // the view, which the adapter's caller does.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.right_goodsinto_listview_item, parent, false);
        }
        TextView numText = ViewHolderUtils.get(convertView, R.id.numText);
        TextView goodsnoTextview = ViewHolderUtils.get(convertView, R.id.goodsno_textview);
        TextView warehouseTextview = ViewHolderUtils.get(convertView, R.id.warehouse_textview);
        TextView dateTextview = ViewHolderUtils.get(convertView, R.id.dateTv);
        TextView goodsstateTextview = ViewHolderUtils.get(convertView, R.id.goodsstateTv);
        TextView goodssumTextview = ViewHolderUtils.get(convertView, R.id.goodsSumTv);

        BillDeliveryWaitList billDeliveryWaitList = getItem(position);
        goodsnoTextview.setText(billDeliveryWaitList.getBillNo());
        // The store number and name are joined with no separator between them.
        warehouseTextview.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
        // The send-out date is a timestamp; longValue() unboxes it before formatting.
        dateTextview.setText(DateUtil.date("yyyy-MM-dd", billDeliveryWaitList.getSendOutDate().longValue()));
        numText.setText((position + 1) + "");
        // The quantity is followed directly by the localized piece unit.
        goodssumTextview.setText(billDeliveryWaitList.getCheckTotalQty() + "" + context.getString(R.string.piece));
        // The state text is set on both branches so a recycled row never shows the previous bill's
        // upload state.
        if (billDeliveryWaitList.isIsupLoad()) {
            goodsstateTextview.setText(context.getString(R.string.uploaded));
        } else {
            goodsstateTextview.setText(context.getString(R.string.notUploaded));
        }

        return convertView;
    }
}
