/*
 * Shows location query results across items, with item code, brand, size, available quantity and
 * storage for each bean. The item code, brand and storage fields each open a LocationPopupWindow
 * with their full text when tapped; a field with empty text opens nothing. Every row is inflated
 * anew on each call, so the listeners close over the views and bean of their own position.
 */
package com.mibedor.bellepos.adapter.location;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.view.LocationPopupWindow;

public class LocationQueryGoodAdapter extends MyBaseAdapter<LocationBean.ItemsBean> {

    private Activity context;
    private LocationBean locationBean;

    /**
     * Rows are the bean's items list; the bean is also kept in a field.
     */
    public LocationQueryGoodAdapter(Activity context, LocationBean locationBean) {
        super(locationBean.getItems());
        this.context = context;
        this.locationBean = locationBean;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a fresh row and holder are built for every position.
        View view = LayoutInflater.from(context).inflate(R.layout.location_good_query_item, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.itemCodeTv = (TextView) view.findViewById(R.id.itemCodeTv);
        viewHolder.brandNameTv = (TextView) view.findViewById(R.id.brandNameTv);
        viewHolder.sizeNoTv = (TextView) view.findViewById(R.id.sizeCod_Text);
        viewHolder.inventoryTv = (TextView) view.findViewById(R.id.invQty_Text);
        viewHolder.locationTv = (TextView) view.findViewById(R.id.locationTv);

        final LocationBean.ItemsBean locationDtl = getItem(position);
        viewHolder.sizeNoTv.setText(locationDtl.getSizeNo());
        viewHolder.inventoryTv.setText(locationDtl.getAvailableQty() + "");
        // A null item code is shown as a single space, while brand and storage are passed through
        // as they are.
        viewHolder.itemCodeTv.setText(locationDtl.getItemCode() == null ? " " : locationDtl.getItemCode());
        viewHolder.brandNameTv.setText(locationDtl.getBrandName());
        viewHolder.locationTv.setText(locationDtl.getStorage());

        // Each popup is anchored to the field that was tapped and shows that field's full value.
        viewHolder.itemCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Checks the same value that would be shown, so a null or empty item code opens no
                // popup.
                if (!TextUtils.isEmpty(locationDtl.getItemCode())) {
                    LocationPopupWindow popupWindow = new LocationPopupWindow(context, locationDtl.getItemCode());
                    popupWindow.showPop(viewHolder.itemCodeTv);
                }
                // The analytics click event is recorded whether or not a popup opened.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        viewHolder.locationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Storage follows the same rule: an empty value opens nothing.
                if (!TextUtils.isEmpty(locationDtl.getStorage())) {
                    LocationPopupWindow popupWindow = new LocationPopupWindow(context, locationDtl.getStorage());
                    popupWindow.showPop(viewHolder.locationTv);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Brand follows the same rule as item code and storage, with its popup anchored to the
        // brand field.
        viewHolder.brandNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if (!TextUtils.isEmpty(locationDtl.getBrandName())) {
                    LocationPopupWindow popupWindow = new LocationPopupWindow(context, locationDtl.getBrandName());
                    popupWindow.showPop(viewHolder.brandNameTv);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        return view;
    }

    /**
     * Plain field holder; it is not stored in a tag, because rows are never reused here.
     */
    public class ViewHolder {
        public TextView locationTv;
        public TextView brandNameTv;
        public TextView itemCodeTv;
        public TextView sizeNoTv;
        public TextView inventoryTv;
    }
}
