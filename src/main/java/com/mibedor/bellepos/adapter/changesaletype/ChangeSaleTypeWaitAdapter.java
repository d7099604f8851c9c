/*
 * Binds one row per ChangeSaleTypeBillBean with a one-based ordinal, bill number, creation date
 * without the time part, the creating user after an operator label, and the total adjusted
 * quantity followed by a piece unit. Views are recycled through a Holder kept in the view's tag.
 * removeBill drops a bill from the adapter's list and redraws the rows at once.
 */
package com.mibedor.bellepos.adapter.changesaletype;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.changesaletype.ChangeSaleTypeBillBean;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * 销售类型调整单 adapter
 */
public class ChangeSaleTypeWaitAdapter extends MyBaseAdapter<ChangeSaleTypeBillBean> {
    private static final String TAG = "ChangeSaleTypeWaitAdapter";

    private Context context;

    public ChangeSaleTypeWaitAdapter(Context context, List<ChangeSaleTypeBillBean> billList) {
        super(billList);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflating against the parent with attach set to false gives the row the parent's
            // layout params without adding it to the list view.
            convertView = LayoutInflater.from(context).inflate(R.layout.change_sale_type_wait_adapter_item, parent, false);
            holder.numText = (TextView) ViewHolderUtils.get(convertView, R.id.numText);//第几项
            holder.billNoTv = (TextView) ViewHolderUtils.get(convertView, R.id.adapter_billno_textview);//单号
            holder.dateTextView = (TextView) ViewHolderUtils.get(convertView, R.id.dateTv);//日期
            holder.itemNumTv = (TextView) ViewHolderUtils.get(convertView, R.id.adapter_itemSumTv);//件数
            holder.userTv = (TextView) ViewHolderUtils.get(convertView, R.id.adapter_cst_wait_user);//操作人
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Position 0 shows "1".
        holder.numText.setText((position + 1) + "");

        ChangeSaleTypeBillBean bill = getItem(position);

        String billNo = bill.getBillNo();
        holder.billNoTv.setText(billNo);
        // DateUtil strips the time part, so the row shows the creation date only.
        holder.dateTextView.setText(DateUtil.dateWithoutTime(bill.getCreateTime()));
        holder.userTv.setText(context.getString(R.string.OperateUser) + bill.getCreateUser());//操作人
        int qty = bill.getAdjustQtyTotal();
        // The total is an int and is shown followed by the piece unit string.
        holder.itemNumTv.setText(qty + context.getString(R.string.piece));
        return convertView;
    }

    /**
     * 删除一单
     */
    public void removeBill(ChangeSaleTypeBillBean bean) {
        // Removes the first element equal to the bean from the list getAllList returns. If there
        // is no match the list stays the same, but the view is still redrawn.
        getAllList().remove(bean);
        notifyDataSetChanged();
    }

    class Holder {
        private TextView numText;
        private TextView billNoTv;
        private TextView dateTextView;
        private TextView itemNumTv;
        private TextView userTv;
    }

}
