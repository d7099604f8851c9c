/*
 * Shows each Goods as one list row with its code and brand name, for a search by item code. The
 * row builder inflates a new location_search_item layout on every call and fills its two text
 * views from the item at that position.
 */
package com.mibedor.bellepos.adapter.location;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.maindata.Goods;

import java.util.List;

/**
 * 定位搜索adapter（用于搜索货号对应列表显示）
 */
public class LocationSearchAdapter extends MyBaseAdapter<Goods> {

    private Activity context;
    private List<Goods> goodsList;

    public LocationSearchAdapter(Activity context, List<Goods> goodsList) {
        super(goodsList);
        this.context = context;
        this.goodsList = goodsList;
    }


    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {

        //引入resource
        convertView = LayoutInflater.from(context).inflate(R.layout.location_search_item,null);

        // The holder only groups the two text views for this call; it is not set as the row view's
        // tag.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ItemCodeTv = (TextView) convertView.findViewById(R.id.itemCode_Text);
        viewHolder.BrandNameTv = (TextView) convertView.findViewById(R.id.brandName_Text);

        Goods item = getItem(position);
        viewHolder.ItemCodeTv.setText(item.getCode());
        viewHolder.BrandNameTv.setText(item.getBrandName());
        return convertView;
    }

    public class ViewHolder {

        /**
         * One field per text view of the row layout, filled from itemCode_Text and brandName_Text.
         */
        public TextView ItemCodeTv,BrandNameTv;

    }

}
