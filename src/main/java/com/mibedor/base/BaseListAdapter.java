/*
 * Supplies list rows from a list of BaseModel. Count and item come from that list, and the row
 * position doubles as the item id; subclasses build each row view.
 */
package com.mibedor.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of BaseModel rows; subclasses supply getView.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<BaseModel> list = new ArrayList<BaseModel>();

	public BaseListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setList(List<BaseModel> list) {
		// Keeps the caller's list by reference rather than copying it, so later changes to it show
		// up after notifyDataSetChanged.
		this.list = list;
	}

	public List<BaseModel> getList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list passed to setList reads as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
