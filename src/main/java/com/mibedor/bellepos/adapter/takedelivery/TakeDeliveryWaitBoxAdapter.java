/*
 * Lists one row per box, with sent, checked and difference totals taken directly from each
 * TakeDeliveryBoxBean. Rows use the holder pattern: views are looked up once when inflated and
 * cached in the view's tag.
 */
package com.mibedor.bellepos.adapter.takedelivery;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.takedelivery.TakeDeliveryBoxBean;

import java.util.List;

/**
 * 箱码的Adapter
 *
 */
public class TakeDeliveryWaitBoxAdapter extends
		MyBaseAdapter<TakeDeliveryBoxBean> {
	public Context context;

	public TakeDeliveryWaitBoxAdapter(Context context, List<TakeDeliveryBoxBean> dataList) {
		super(dataList);
		this.context = context;
	}

	@Override
	protected View getViewItem(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// On reuse the tag is read back as a ViewHolder, so every view given back to this adapter
		// must be one it inflated here.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.takedelivery_box_listview_item, null);
			holder = new ViewHolder();
			holder.itemBoxTv = (TextView) contentView
					.findViewById(R.id.goodsboxNoTv);
			holder.goodssumTv = (TextView) contentView
					.findViewById(R.id.goodssum);
			holder.realreceiveTv = (TextView) contentView
					.findViewById(R.id.realreceive);
			holder.diffSumTv = (TextView) contentView
					.findViewById(R.id.differentsum);

			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		TakeDeliveryBoxBean boxBean = getItem(position);
		// A line with an empty box code shows the notbox string instead of a blank cell.
		if(TextUtils.isEmpty(boxBean.getBox())){
			holder.itemBoxTv.setText(context.getString(R.string.notbox));
		} else {
			holder.itemBoxTv.setText(boxBean.getBox());
		}
		holder.goodssumTv.setText(boxBean.getSendOutQty() + "");
		holder.realreceiveTv.setText(boxBean.getCheckTotalQty() + "");
		// The difference comes from the bean as it is; nothing is computed here.
		holder.diffSumTv.setText(boxBean.getDiffSum() + "");
		return contentView;
	}

	/**
	 * Caches the four text views of one row so rebinding avoids repeated findViewById calls.
	 */
	public class ViewHolder {
		public TextView itemBoxTv;
		public TextView goodssumTv;
		public TextView realreceiveTv;
		public TextView diffSumTv;
	}

}
