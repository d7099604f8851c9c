/*
 * Fills each consignee row with the code and the store address of the bean at that position,
 * reusing recycled row views.
 */
package com.mibedor.bellepos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.ConsigneeCodeBean;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * Consignee list: the consignee's code and its address (full name).
 */
public class ConsigneeCodeAdapter extends MyBaseAdapter<ConsigneeCodeBean> {

	/**
	 * Used only to get the inflater for new rows.
	 */
	private Context context;

	public ConsigneeCodeAdapter(Context context, List<ConsigneeCodeBean> list) {
		super(list);
		this.context = context;
	}

	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is passed in; otherwise the old view is
		// refilled, so every field must be set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.consignee_code_item, parent, false);
		}
		TextView codeTv = ViewHolderUtils.get(convertView, R.id.consignee_code_tv);
		TextView addressTv = ViewHolderUtils.get(convertView, R.id.consignee_address_tv);
		ConsigneeCodeBean bean = getItem(position);
		codeTv.setText(bean.getConsigneeCode());
		addressTv.setText(bean.getStoreAddress());
		return convertView;
	}
}
