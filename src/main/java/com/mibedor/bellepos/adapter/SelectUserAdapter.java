/*
 * Shows ShopAssistant entries one row each, with the assistant name in one text field and the
 * assistant number in the other. Rows are recycled through a ViewHolder kept as the row's tag, and
 * every bind also logs both values.
 */
package com.mibedor.bellepos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.ShopAssistant;

import java.util.List;

public class SelectUserAdapter extends BaseAdapter {

	private static final String TAG = "";
	private List<ShopAssistant> shopAssistants;
	private LayoutInflater mInflater;
	private Context context;

	public SelectUserAdapter(Context context, List<ShopAssistant> shopAssistants) {
		// The list is kept by reference, so later changes to the caller's list appear on the next
		// refresh.
		this.shopAssistants = shopAssistants;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return shopAssistants.size();
	}

	@Override
	public Object getItem(int position) {
		return shopAssistants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, not a value taken from the assistant.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Only a freshly inflated row looks up its two TextViews; a recycled row gets them back
		// from the tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.selectuser_listview_item, null);
			viewHolder.realname_textview = (TextView) convertView
					.findViewById(R.id.realname_textview);
			viewHolder.telphone_textview = (TextView) convertView
					.findViewById(R.id.telphone_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Logger.i(TAG, "AssistantNo", shopAssistants.get(position).getAssistantNo());
		Logger.i(TAG, "AssistantName", shopAssistants.get(position).getAssistantName());
		viewHolder.realname_textview.setText(shopAssistants.get(position).getAssistantName());
		viewHolder.telphone_textview.setText(shopAssistants.get(position).getAssistantNo());
		return convertView;
	}

	private static class ViewHolder {
		TextView realname_textview;
		TextView telphone_textview;
	}
}
