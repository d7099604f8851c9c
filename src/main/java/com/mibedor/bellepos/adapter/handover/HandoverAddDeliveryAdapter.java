/*
 * Binds bills waiting for delivery to reusable list rows, each showing a checkbox, bill number,
 * source store, date, status and quantity. getViewItem inflates a row only when no recycled view
 * is passed, keeps its child views in a ViewHolder stored as the view's tag, then fills every
 * field from the bean at that position. The bill status picks both the status label and which of
 * three quantities is shown, and the checkbox follows the bean's own checked flag.
 */
package com.mibedor.bellepos.adapter.handover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.util.DateUtil;

import java.util.List;

public class HandoverAddDeliveryAdapter extends MyBaseAdapter<BillDeliveryWaitList> {
    private Context context;

    public HandoverAddDeliveryAdapter(Context context, List<BillDeliveryWaitList> billDeliveryWaitList) {
        super(billDeliveryWaitList);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root means the layout_ attributes on the XML root are not
            // applied; the list attaches the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.left_goodsinto_one_listview_item, null);
            viewHolder.goodsintoChk = (CheckBox) convertView.findViewById(R.id.goodsinto_checkBox);
            viewHolder.goodsnoTv = (TextView) convertView.findViewById(R.id.goodsno_textview);
            viewHolder.warehouseTv = (TextView) convertView.findViewById(R.id.warehouse_textview);
            viewHolder.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
            viewHolder.goodsstateTv = (TextView) convertView.findViewById(R.id.goodsstateTv);
            viewHolder.goodssumTv = (TextView) convertView.findViewById(R.id.goodsSumTv);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder as its tag, so the findViewById lookups
            // run once per inflated row rather than on every bind.
            viewHolder = (ViewHolder) convertView.getTag();

        }
        BillDeliveryWaitList deliverybean = getItem(position);
        viewHolder.goodsnoTv.setText(deliverybean.getBillNo());

        // Store number and name are joined with no separator, so number A01 and name X show as
        // A01X.
        viewHolder.warehouseTv.setText(deliverybean.getStoreNoFrom() + deliverybean.getStoreNameFrom());
        // Each status shows the quantity for its own stage, followed by the piece string: the
        // sent-out quantity while waiting, the stock-in quantity once signed, and the checked
        // quantity once taken.
        if (deliverybean.getStatus() == Constant.BILL_DELIVERY_NOT_RECEIVER) {
            viewHolder.goodsstateTv.setText(context.getString(R.string.wait_TakeDelivery));
            viewHolder.goodssumTv.setText(deliverybean.getSendOutTotalQty() + context.getString(R.string.piece));
        } else if (deliverybean.getStatus() == Constant.BILL_DELIVERY_RECEIVERED) {
            viewHolder.goodsstateTv.setText(context.getString(R.string.Already_signed));
            viewHolder.goodssumTv.setText(deliverybean.getStockInTotalQty() + context.getString(R.string.piece));
        } else if (deliverybean.getStatus() == Constant.BILL_DELIVERY_CHECKED) {
            viewHolder.goodsstateTv.setText(context.getString(R.string.TakeDelivery_Already));
            viewHolder.goodssumTv.setText(deliverybean.getCheckTotalQty() + context.getString(R.string.piece));
        }
        // Only a positive create time is formatted as yyyy-MM-dd; a zero time clears the date so a
        // recycled row never keeps the previous bill's date.
        if (deliverybean.getCreateTime() > 0) {
            viewHolder.dateTv.setText(DateUtil.date("yyyy-MM-dd", deliverybean.getCreateTime()));
        } else {
            viewHolder.dateTv.setText("");
        }
        // The checked state is set from the bean on every bind, because a recycled checkbox still
        // shows the state of the row that used it before.
        viewHolder.goodsintoChk.setChecked(deliverybean.isChecked());
        return convertView;
    }

    public static class ViewHolder {
        public CheckBox goodsintoChk;
        private TextView goodsnoTv;
        private TextView warehouseTv;
        private TextView dateTv;
        private TextView goodsstateTv;
        private TextView goodssumTv;
    }


}
