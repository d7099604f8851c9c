/*
 * Fills one page of a module grid that always has six cells, taking module names from a shared
 * list. The page number picks the slice, so page 0 shows entries 0 to 5 and page 1 shows entries 6
 * to 11. Each cell's height is a quarter of the height from ModuleActivity.getWindowHeight(). A
 * cell whose index runs past the list, or whose name is blank after trimming, is not given text or
 * an icon.
 */
package com.mibedor.bellepos.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.ModuleActivity;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private static final String TAG = "GridViewAdapter";

	class ViewHolder {
		private ImageView icon;
		private TextView tile;
	}

	private Context context;
	private List<String> modules;
	private int pageNum;

	public GridViewAdapter(Context context, List<String> modules, int pageNum) {
		super();

		Log.i(TAG, "--GridViewAdapter--GridViewAdapter()");

		this.context = context;
		this.modules = modules;
		this.pageNum = pageNum;

		Log.i(TAG, "modules = " + modules.toString());
		Log.i(TAG, "position = " + pageNum);
		Log.i(TAG, "--------------------------------");
	}

	@Override
	public int getCount() {
		Log.i(TAG, "--GridViewAdapter--getCount()");
		// Every page reports six cells even when fewer modules remain, and getView handles the
		// missing ones.
		return 6;
	}

	@Override
	public Object getItem(int position) {

		Log.i(TAG, "--GridViewAdapter--getItem()");

		return position;
	}

	@Override
	public long getItemId(int position) {
		Log.i(TAG, "--GridViewAdapter--getItemId()");
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i(TAG, "--GridViewAdapter--getView()");

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.module_subitem_gridview, null);

			holder.icon = (ImageView) convertView.findViewById(R.id.iv_grid_item_icon);
			holder.tile = (TextView) convertView.findViewById(R.id.tv_grid_item_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int listheight = ModuleActivity.getWindowHeight();
		// For a height of 1200 pixels each cell is 300 pixels tall, so the six cells fill one and
		// a half times that height.
		int gridheight = listheight / 4;

		AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridheight);
		convertView.setLayoutParams(param);

		// Maps a cell to its list index; with pageNum 2 and position 3 this gives 2 * 6 + 3 = 15.
		int listposition = pageNum * 6 + position;
		
		Log.i(TAG, "listposition = " + listposition);

		// An index past the end of the list is skipped below, so the cell stays unfilled instead
		// of the page failing.
		try {

			Log.i(TAG, "<※※※※※※※※※※※※※※※※※※※※>");
			Log.i(TAG, "  listposition = " + listposition);
			Log.i(TAG, "  modules.size() =  " + modules.size());
			Log.i(TAG, "<※※※※※※※※※※※※※※※※※※※※>");
			if (listposition < modules.size()) {
				String ModuleName = modules.get(listposition).trim();

				// Names that trim to empty are skipped, so a blank entry leaves its cell without
				// new text or an icon.
				if (!TextUtils.isEmpty(ModuleName)) {
					holder.tile.setText(ModuleName);

					Log.i(TAG, "<------------------------->");
					Log.i(TAG, "  ModuleName = " + ModuleName);
					Log.i(TAG, " 设置图片 listposition = " + listposition);
					Log.i(TAG, "<------------------------->");
					// Every filled cell gets the same icon whatever its module name is.
					holder.icon.setImageResource(R.drawable.ic_launcher);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
