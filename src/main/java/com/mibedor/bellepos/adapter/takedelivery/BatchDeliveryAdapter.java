/*
 * Binds pending delivery bills into batchdelivery_item rows for batch delivery confirmation. Each
 * row shows the bill number, the source store number and name run together, the checked total with
 * a piece suffix, and the bill type text. Unlike BatchChaosDeliveryAdapter, it never touches the
 * totalSum field, which keeps whatever state the layout gives it.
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
 * 批量收货确认适配器
 *
 */
public class BatchDeliveryAdapter extends MyBaseAdapter<BillDeliveryWaitList> {
    private Context context;

    public BatchDeliveryAdapter(Context context, List<BillDeliveryWaitList> myList) {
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
        // The store number and name are joined with no separator, so "S01" and "Main" show as
        // "S01Main".
        addressTv.setText(billDeliveryWaitList.getStoreNoFrom() + billDeliveryWaitList.getStoreNameFrom());
        // Only the checked quantity is shown; the sent-out total is not shown in this adapter.
        sumTv.setText(billDeliveryWaitList.getCheckTotalQty()
                + context.getString(R.string.piece));
        goodsstateTv.setText(billDeliveryWaitList.getBillTypeStr()+ "");
        return convertView;
    }
}
