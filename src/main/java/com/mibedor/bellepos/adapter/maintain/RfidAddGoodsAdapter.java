/*
 * Lists CLRfidInfoDto records as numbered rows that show item code, size and a fixed amount. A row
 * view is inflated only when there is none to recycle. Its four text views are then looked up and
 * refilled from the item at that position.
 */
package com.mibedor.bellepos.adapter.maintain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.rfid.CLRfidInfoDto;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

public class RfidAddGoodsAdapter extends MyBaseAdapter<CLRfidInfoDto>{
	private Context context;

	public RfidAddGoodsAdapter(Context context, List<CLRfidInfoDto> list) {
		super(list);
		this.context = context;
	}

	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_rfid_addgoods, parent, false);
		}
		TextView index = ViewHolderUtils.get(convertView, R.id.index);
		TextView itemCode = ViewHolderUtils.get(convertView, R.id.itemCode);
		TextView size = ViewHolderUtils.get(convertView, R.id.size);
		TextView amount = ViewHolderUtils.get(convertView, R.id.amount);

		// The index is one-based, so position 0 shows 1. The amount is always 1 because each
		// record stands for one row.
		index.setText((position+1)+"");
		CLRfidInfoDto clRfidInfoDto = getItem(position);
		itemCode.setText(clRfidInfoDto.getItemCode());
		size.setText(clRfidInfoDto.getSizeNo());
		amount.setText("1");
		return convertView;
	}
	
	
}
