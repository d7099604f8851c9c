/*
 * Shows a fixed four-entry user-centre menu in a ListView. onCreate fills list_menu with icon,
 * title and mark resources, then attaches an inner BaseAdapter that renders each entry from that
 * list. Item clicks are only reported to the analytics helper.
 */
package com.milerio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milerio.classes.MenuItemInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心主界面2：以列表显示菜单
 * */
public class UserCenterActivity2 extends Activity 
{
	private ListView lv_menu;

	/**
	 * Filled once in onCreate with four entries that all share the same mark drawable. The adapter
	 * reads it directly, so its size is the row count.
	 */
	private List<MenuItemInfo> list_menu = new ArrayList<MenuItemInfo>();

	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The list is filled before super.onCreate and before the adapter exists, so the first
		// layout pass already sees all four entries.
		list_menu.add(new MenuItemInfo(R.drawable.hyc_usercenter_user,
				"用户中心", R.drawable.hyc_usercenter_icon00));
		list_menu.add(new MenuItemInfo(R.drawable.hyc_usercenter_person,
				"个人中心", R.drawable.hyc_usercenter_icon00));
		list_menu.add(new MenuItemInfo(R.drawable.hyc_usercenter_coupon,
				"优惠券", R.drawable.hyc_usercenter_icon00));
		list_menu.add(new MenuItemInfo(R.drawable.hyc_usercenter_event,
				"优惠活动", R.drawable.hyc_usercenter_icon00));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyc_activity_usercenter2);
		lv_menu = (ListView) findViewById(R.id.usercenter_lv_menu);
		myAdapter = new MyAdapter();
		lv_menu.setAdapter(myAdapter);
		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SensorsDataInstrumented
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// A click only records the event; no navigation happens.
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			}
		});
	}

	private class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return list_menu.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return list_menu.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			// Row ids are simply the positions 0 to 3.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused when ListView passes one in, so inflation happens only when
			// convertView is null.
			if (convertView == null) 
			{
				convertView = getLayoutInflater().inflate(R.layout.hyc_usercenter_menu_item, null);
			}
			// The child views are looked up again on every call, and then filled from the entry at
			// this position.
			ImageView iv_icon = (ImageView) convertView.
					findViewById(R.id.usercenter_menu_item_iv_icon);
			TextView tv_title = (TextView) convertView.
					findViewById(R.id.usercenter_menu_item_tv_title);
			ImageView iv_mark = (ImageView) convertView.
					findViewById(R.id.usercenter_menu_item_iv_mark);
			MenuItemInfo menuItemInfo = list_menu.get(position);
			// Icon and mark are applied as view backgrounds from the entry's drawable resource
			// ids, not as image content.
			iv_icon.setBackgroundDrawable(getResources()
					.getDrawable(menuItemInfo.getIcon()));
			tv_title.setText(menuItemInfo.getStr_title());
			iv_mark.setBackgroundDrawable(getResources()
					.getDrawable(menuItemInfo.getMark()));
			return convertView;
		}
	}
}
