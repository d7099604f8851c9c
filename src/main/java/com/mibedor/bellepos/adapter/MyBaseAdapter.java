package com.mibedor.bellepos.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a List of T. The list passed in is used as it is, not copied, so the caller and
 * the adapter share one list; updateListView replaces it.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	private List<T> list;

	public MyBaseAdapter(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewItem(position, convertView, parent);
	}

	protected abstract View getViewItem(int position, View convertView, ViewGroup parent);

	public List<T> getAllList() {
		return list;
	}

	public void updateListView(List<T> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void clearAllList() {
		if (list != null) {
			list.clear();
		}
		notifyDataSetChanged();
	}

	public void add2Bottom(List<T> more) {
		list.addAll(more);
		notifyDataSetChanged();
	}
}
