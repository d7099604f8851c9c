/*
 * Shows one row per bean with its bill number, should-receive quantity, actually-received quantity
 * and difference as text. A ViewHolder is stored in each new row's tag and read back from recycled
 * rows, so the four child views are looked up only once per inflated row.
 */
package com.mibedor.bellepos.adapter.takedelivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.takedelivery.ImitateDateBean;

import java.util.List;

/**
 * 应收数量Adapter
 *
 */
public class ShouldTakeDeliveryAdapter extends MyBaseAdapter<ImitateDateBean> {

    private Context context;
    /**
     * getViewItem reads rows from this reference rather than through getItem.
     */
    private List<ImitateDateBean> beans;

    public ShouldTakeDeliveryAdapter(Context context, List<ImitateDateBean> beans) {
        super(beans);
        this.context = context;
        this.beans = beans;
    }

    @Override
    protected View getViewItem(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated with a null parent, so layout parameters on the layout's root
            // element are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.shouldtakedelivery_listview_item, null);
            viewHolder.billno_tv = (TextView) convertView.findViewById(R.id.billno_tv);
            viewHolder.sr_tv = (TextView) convertView.findViewById(R.id.sr_tv);
            viewHolder.rr_tv = (TextView) convertView.findViewById(R.id.rr_tv);
            viewHolder.diff_tv = (TextView) convertView.findViewById(R.id.diff_tv);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries its holder in the tag from the inflate branch.
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // All four values are set on every call, so a recycled row shows only the current bean.
        viewHolder.billno_tv.setText(beans.get(position).getBillNo());
        viewHolder.sr_tv.setText(beans.get(position).getShouldReceiver());
        viewHolder.rr_tv.setText(beans.get(position).getRealReceiver());
        viewHolder.diff_tv.setText(beans.get(position).getDiff());
        return convertView;
    }
    private static class ViewHolder{
        //编号
        private TextView billno_tv;
        //应收数量
        private TextView sr_tv;
        //实际收货
        private TextView rr_tv;
        //差异
        private TextView diff_tv;
    }
}
