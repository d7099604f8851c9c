/*
 * Lists received-goods rows from ImitateDateBean2 items, with four text columns taken from each
 * bean. Views are recycled through a static ViewHolder kept in the view tag.
 */
package com.mibedor.bellepos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.takedelivery.ImitateDateBean2;

import java.util.List;

/**
 * 已收货列表适配器
 *
 */
public class RealTakeDeliveryAdapter extends MyBaseAdapter<ImitateDateBean2> {

	private Context context;
    /**
     * Rows are read from this reference to the constructor list rather than through getItem.
     */
    private List<ImitateDateBean2> bean2s;

	public RealTakeDeliveryAdapter(Context context,
								   List<ImitateDateBean2> listViewBeans) {
		super(listViewBeans);
		this.context = context;
        this.bean2s = listViewBeans;
		
	}
	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shouldtakedelivery_listview_item, null);
			viewHolder.billno_tv = (TextView) convertView.findViewById(R.id.billno_tv);
			viewHolder.sr_tv = (TextView) convertView.findViewById(R.id.sr_tv);
			viewHolder.rr_tv = (TextView) convertView.findViewById(R.id.rr_tv);
			viewHolder.diff_tv = (TextView) convertView.findViewById(R.id.diff_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        String s = bean2s.get(position).getBillNo();
        // The columns are filled in this order: bill number, then color into sr_tv, size into
        // rr_tv and sum into diff_tv.
        viewHolder.billno_tv.setText(s);
        viewHolder.sr_tv.setText(bean2s.get(position).getColor());
        viewHolder.rr_tv.setText(bean2s.get(position).getSize());
        viewHolder.diff_tv.setText(bean2s.get(position).getSum());

		return convertView;
	}
	/**
	 * Being static, the holder keeps no reference to the adapter.
	 */
	private static class ViewHolder {
		private TextView billno_tv;
		private TextView sr_tv;
		private TextView rr_tv;
		private TextView diff_tv;
	}

}
