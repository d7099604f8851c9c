/*
 * Lists CLRfidInfoBean records, one row each, with item code, size and bill type name. A recycled
 * row view is reused when one is given, and every bind rewrites all three texts, so no value from
 * the view's previous row stays visible.
 */
package com.mibedor.bellepos.adapter.maintain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.rfid.CLRfidInfoBean;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

public class RfidGoodsAdapter extends MyBaseAdapter<CLRfidInfoBean>{
	private Context context;

	public RfidGoodsAdapter(Context context, List<CLRfidInfoBean> list) {
		super(list);
		this.context = context;
	}

	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Passing parent with attach false lets the item root's layout params apply while the
			// list itself adds the view.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_rfid_cllist, parent, false);
		}
		TextView itemCode = ViewHolderUtils.get(convertView, R.id.itemCode);
		TextView size = ViewHolderUtils.get(convertView, R.id.size);
		TextView type = ViewHolderUtils.get(convertView, R.id.type);

		CLRfidInfoBean clRfidInfoDto = getItem(position);
		itemCode.setText(clRfidInfoDto.getItemCode());
		size.setText(clRfidInfoDto.getSizeNo());
		type.setText(clRfidInfoDto.getBillTypeName());
		return convertView;
	}
	
	
}
