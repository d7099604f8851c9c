/*
 * Shows home grid entries from HomeGridviewBean items, each with an icon and a name. One position
 * can be marked as selected: that item shows its clicked drawable, while every other item shows
 * its normal drawable.
 */
package com.mibedor.bellepos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.HomeGridviewBean;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

public class HomeAdapter extends MyBaseAdapter<HomeGridviewBean> {


	private Context context;
	/**
	 * -1 matches no position, so no item is highlighted until setSeclection is called.
	 */
	private int clickTemp = -1;

	public HomeAdapter(Context context,List<HomeGridviewBean> list) {
		
		super(list);
		this.context=context;
	}
	
	/**
	 * Only stores the position; the caller must refresh the adapter before the highlight appears.
	 */
	public void setSeclection(int position) {  
        clickTemp = position;  
    } 

	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {
		if (null==convertView) {
			convertView=LayoutInflater.from(context).inflate(R.layout.gridview_item,parent, false);
		}
		
		ImageView ItemImage = ViewHolderUtils.get(convertView, R.id.ItemImage);
		TextView ItemText = ViewHolderUtils.get(convertView, R.id.ItemText);
		
		HomeGridviewBean homeGridviewBean = getItem(position);
		// The background is set on every bind, so a recycled view never keeps the highlight of the
		// item it showed before.
		if (clickTemp == position) {  
			ItemImage.setBackgroundResource(homeGridviewBean.getOnclickdrawableId());
        }
		else{
			ItemImage.setBackgroundResource(homeGridviewBean.getNormaldrawableId());
		}
		ItemText.setText(homeGridviewBean.getDrawableName());
		return convertView;
	}

}
