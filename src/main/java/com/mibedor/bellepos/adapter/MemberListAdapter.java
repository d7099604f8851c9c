/*
 * Lists member menu modules, showing each MenuModule's name and an icon that BindModuleByCode
 * looks up from the module code. Views are recycled through a tagged Holder. Subclasses can supply
 * other icons by overriding getModuleIcon.
 */
package com.mibedor.bellepos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedor.base.BaseListAdapter;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.MenuModule;
import com.mibedor.bellepos.util.BindModuleByCode;

public class MemberListAdapter extends BaseListAdapter{

	public MemberListAdapter(Context context) {
		super(context);
	}
	
	class Holder {
		private ImageView icon;
		private TextView title;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Holder h = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.module_listview_item, null);
			h = new Holder();
			h.title = (TextView)convertView.findViewById(R.id.nameText);
			h.icon = (ImageView) convertView.findViewById(R.id.icon_img);
			convertView.setTag(h);
		}else{
			h = (Holder)convertView.getTag();
		}
		
		// The inherited list is untyped, so every entry must be a MenuModule or this cast throws.
		MenuModule model = (MenuModule) list.get(position);
		h.title.setText(model.getModuleName());
		String moduleCode = model.getModuleCode();
		int imgResId = getModuleIcon(moduleCode);
		
		// A result of 0 means no icon is mapped, and clearing the drawable keeps a recycled row
		// from showing another module's icon.
		if(imgResId!=0){
			h.icon.setImageResource(imgResId);
		}else{
			h.icon.setImageDrawable(null);
		}
		
		return convertView;
	}

	/**
	 * This is the hook for icon lookup; overriding it changes icons without touching getView.
	 */
	protected int getModuleIcon(String moduleCode) {
		return BindModuleByCode.getMemberModuleIcon(moduleCode);
	}
}
