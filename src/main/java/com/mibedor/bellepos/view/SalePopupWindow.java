/*
 * Full-screen multi-select picker of shop assistants shown from the right edge. setData marks the
 * assistant whose number matches the stored "assistant_no" preference, then hands that same list
 * to the adapter. Each row is a toggle that flips its assistant's isCheck flag in place, so
 * getList() returns the caller's own objects carrying the current selection.
 */
package com.mibedor.bellepos.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.ShopAssistant;

import java.util.List;

/**
 * 销售员
 */
public class SalePopupWindow {
	private Context mContext;
	private PopupWindow mPopupWindow;
	private ListView popList;
	private ListAdapter mAdapter;

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public SalePopupWindow(Context context) {
		this.mContext = context;

		// 获取自定义布局文件的视图
		View contentView = LayoutInflater.from(this.mContext).inflate(
				R.layout.sale_pop_win, null);
		popList = (ListView) contentView.findViewById(R.id.popList);
		mAdapter = new ListAdapter();
		popList.setAdapter(mAdapter);

		// 创建PopupWindow实例,宽高充满
		mPopupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);

		// 设置pop可点击，为false点击事件无效，默认为true
		mPopupWindow.setTouchable(true);
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch go on to the popup's normal handling.
				return false;
			}
		});
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				R.color.transparent));

		// 点击内容区域关闭弹窗
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				// Returning false after dismissing leaves the touch unconsumed.
				return false;
			}
		});
	}

	public void showPop(View view) {
		if (mPopupWindow != null) {
			// Gravity.RIGHT with zero offsets anchors the popup to the right side of the window
			// that holds view.
			mPopupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
		}
	}

	public void setData(List<ShopAssistant> list){
        // Only matching assistants are set to checked; other flags are left as they were, so
        // earlier selections survive and several can be checked at once. An assistant with a null
        // number never matches.
        String currUserNo = PreferenceUtils.getPrefString(mContext, "assistant_no", "");
        for(ShopAssistant assistant : list){
            String userNo = assistant.getAssistantNo();
            if(currUserNo.equals(userNo)){
                assistant.setIsCheck(true);
            }
        }
		if(mAdapter == null){
			mAdapter = new ListAdapter();
		}
		mAdapter.setData(list);
	}
	public List<ShopAssistant> getList(){
		return mAdapter != null ? mAdapter.getList() : null;
	}
	class ListAdapter extends BaseAdapter {
		private List<ShopAssistant> assistantList;

		public void setData(List<ShopAssistant> list) {
			assistantList = list;
			notifyDataSetChanged();
		}
		public List<ShopAssistant> getList(){
			return assistantList;
		}
		@Override
		public int getCount() {
			return assistantList == null ? 0 : assistantList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sale_pop_item, null);
				holder.names = (ToggleButton) convertView
						.findViewById(R.id.names);
				// The holder kept in the tag lets a recycled row reuse its ToggleButton without
				// another findViewById.
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (assistantList != null && assistantList.size() >= position) {
				final ShopAssistant assistant = assistantList.get(position);
				final String name = assistant.getAssistantName();
				// The same label is used for both states, so the toggle shows the name whether it
				// is checked or not.
				holder.names.setTextOff(name);
				holder.names.setTextOn(name);
				holder.names.setText(name);
				holder.names.setChecked(assistant.getIsCheck());
				// Attached on every bind so a recycled row acts on its current assistant; the flag
				// changes on the bean and the redraw makes each row read it again.
				holder.names.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View view) {
						boolean isCheck = assistant.getIsCheck();
						assistant.setIsCheck(!isCheck);
						notifyDataSetChanged();

						SensorsDataAutoTrackHelper.trackViewOnClick(view);
					}
				});
			} else {
				convertView = null;
			}
			return convertView;
		}

		class Holder {
			ToggleButton names;
		}

	}
}
