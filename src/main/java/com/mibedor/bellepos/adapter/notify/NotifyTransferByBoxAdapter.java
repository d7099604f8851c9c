/*
 * Lists the boxes of a notice with box number, sent quantity, checked total and difference. A row
 * view is inflated once, and its four text views are found and kept in a ViewHolder tag. Recycled
 * views reuse that holder, and each bind overwrites all four texts from the item at that position.
 */
package com.mibedor.bellepos.adapter.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.notify.NotifyBoxBean;

import java.util.List;

/**
 * 通知单箱号列表
 */
public class NotifyTransferByBoxAdapter extends MyBaseAdapter<NotifyBoxBean> {
	public Context context;


	/**
	 * Inner, non-static holder for the four text views of one row.
	 */
	public class ViewHolder {
		public TextView itemBoxTv,goodssumTv,realreceiveTv,diffSumTv;
	}
	public NotifyTransferByBoxAdapter(Context context, List<NotifyBoxBean> billTransferDtlList) {
		super(billTransferDtlList);
		this.context = context;
	}

	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.notify_detail_box_item, null);
			viewHolder = new ViewHolder();
			//箱号
			viewHolder.itemBoxTv = (TextView)convertView.findViewById(R.id.goodsboxNoTv);
			//交货总数
			viewHolder.goodssumTv = (TextView)convertView.findViewById(R.id.goodssum);
			//实交总数
			viewHolder.realreceiveTv = (TextView)convertView.findViewById(R.id.realreceive);
			//差异总数
			viewHolder.diffSumTv = (TextView)convertView.findViewById(R.id.differentsum);
			convertView.setTag(viewHolder);
		}else{
			viewHolder =(ViewHolder) convertView.getTag();
		}

		NotifyBoxBean boxBean = getItem(position);
		viewHolder.itemBoxTv.setText(boxBean.getBox());
		// Counts are joined with an empty string so setText gets text; an int would be read as a
		// resource id.
		viewHolder.goodssumTv.setText(boxBean.getSendOutQty()+"");
		viewHolder.realreceiveTv.setText(boxBean.getCheckTotalQty()+"");
		viewHolder.diffSumTv.setText(boxBean.getDiffSum()+"");

		return convertView;
	}

}
