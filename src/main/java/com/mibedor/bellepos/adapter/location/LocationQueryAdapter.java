/*
 * Shows query results for one item's sizes, with available quantity, storage locations and a
 * checkbox on each row. The checkbox state is kept on each bean rather than in the view, so the
 * selection lives in the data list and rows rebuilt while scrolling show it again. Every row is
 * inflated anew, so its listeners always refer to their own position's bean.
 */
package com.mibedor.bellepos.adapter.location;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.view.LocationPopupWindow;

/**
 * 货位查询
 */
public class LocationQueryAdapter extends MyBaseAdapter<LocationBean.ItemsBean> {

        private Activity context;
        private LocationBean locationBean;
        /**
         * Rows are the bean's items list.
         */
        public LocationQueryAdapter(Activity context, LocationBean locationBean) {
            super(locationBean.getItems());
            this.context = context;
            this.locationBean = locationBean;
        }

        @Override
        protected View getViewItem(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row without using convertView, so each listener captures
            // the holder and bean of this position only.
            View view = LayoutInflater.from(context).inflate(R.layout.location_query_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.sizeNoTv = (TextView) view.findViewById(R.id.sizeCod_Text);
            viewHolder.inventoryTv = (TextView) view.findViewById(R.id.invQty_Text);
            viewHolder.locationNoTv = (TextView) view.findViewById(R.id.locationNo_Text);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.CheckBox);

            final LocationBean.ItemsBean locationDtl = getItem(position);
            viewHolder.sizeNoTv.setText(locationDtl.getSizeNo());
            viewHolder.inventoryTv.setText(locationDtl.getAvailableQty()+"");
            // A null storage shows as a single space.
            viewHolder.locationNoTv.setText(locationDtl.getStorage() == null ? " " : locationDtl.getStorage());
            // Restores the stored selection, since a newly inflated row starts from the layout's
            // default state.
            viewHolder.checkBox.setChecked(locationDtl.isCheck());
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // The checkbox has already toggled when onClick runs, so its current state is
                    // copied to the bean.
                    boolean isChecked = viewHolder.checkBox.isChecked();
                    locationDtl.setCheck(isChecked);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            //点击查看全部货位
            viewHolder.locationNoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                   // An empty storage opens no popup; otherwise the full storage text is shown,
                   // anchored to the location field.
                   if (!TextUtils.isEmpty(locationDtl.getStorage())){
                       LocationPopupWindow popupWindow = new LocationPopupWindow(context,locationDtl.getStorage());
                       popupWindow.showPop(viewHolder.locationNoTv);
                   }
                   // The analytics event is recorded even when no popup opens.
                   SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

            return view;
        }

        public class ViewHolder {

            public TextView sizeNoTv;
            public TextView inventoryTv;
            public TextView locationNoTv;
            public CheckBox checkBox;
        }
}
