/*
 * Binds pending delivery bills into batchdelivery_item rows for box-based delivery confirmation.
 * Each row shows the bill number and the source store number and name. In place of a piece count,
 * it shows the number of boxes with a box suffix. A bill flagged as having differences shows the
 * yesdiff text in its state field, and any other bill shows its bill type text.
 */
package com.mibedor.bellepos.adapter.takedelivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * 箱排线收货单确认适配器
 *
 */
public class BatchDeliveryBoxAdapter extends MyBaseAdapter<BillDeliveryWaitList> {
    private Context context;

    public BatchDeliveryBoxAdapter(Context context, List<BillDeliveryWaitList> myList) {
        super(myList);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.batchdelivery_item, parent, false);
        }
        TextView goodsstateTv = ViewHolderUtils.get(convertView, R.id.goodsstate_tv);
        TextView billnoTv = ViewHolderUtils.get(convertView, R.id.billno_tv);
        TextView addressTv = ViewHolderUtils.get(convertView, R.id.address_tv);
        TextView sumTv = ViewHolderUtils.get(convertView, R.id.sum_tv);
        BillDeliveryWaitList billDeliveryWaitList = getItem(position);
        billnoTv.setText(billDeliveryWaitList.getBillNo());
        // The store number and name are joined with no separator.
        addressTv.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
        // Example: a box count of 3 shows as 3 followed by the box string.
        sumTv.setText(billDeliveryWaitList.getBoxSum()
                + context.getString(R.string.box));
        // The state field always gets one of the two texts, so a recycled row never keeps another
        // bill's state.
        if (billDeliveryWaitList.getIsDiff()) {
            goodsstateTv.setText(context.getString(R.string.yesdiff));
        } else {
            goodsstateTv.setText(billDeliveryWaitList.getBillTypeStr() + "");
        }
        return convertView;
    }
}
