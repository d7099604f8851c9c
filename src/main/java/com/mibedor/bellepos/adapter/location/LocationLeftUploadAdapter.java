/*
 * Lists pending location records awaiting upload, showing item code, size and scan count. A header
 * is shown above the first row only. Tapping the item code opens a popup with the record's
 * storage, or a placeholder text when there is none. The delete button asks for confirmation,
 * removes the record from the list passed to the constructor, and then notifies the owner through
 * DeleteCallBack, which is left to refresh the view or related data.
 */
package com.mibedor.bellepos.adapter.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.view.LocationPopupWindow;

import java.util.List;

/**
 * 待上传货位数据列表
 */
public class LocationLeftUploadAdapter extends MyBaseAdapter<LocationBean.ItemsBean> {

    /**
     * The list reference the constructor received; deletions are made on it directly.
     */
    private List<LocationBean.ItemsBean> mGoodStorageList;
    /**
     * May be null. A deletion then still removes the item, but no one is notified.
     */
    private DeleteCallBack mDeleteCallBack;
    private Context context;

    public LocationLeftUploadAdapter(Context context, List<LocationBean.ItemsBean> locationBean, DeleteCallBack callBack) {
        super(locationBean);
        this.context = context;
        this.mGoodStorageList = locationBean;
        this.mDeleteCallBack = callBack;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // Rows are recycled through the ViewHolder tag, so every field, including the header's
        // visibility, is set again on each call.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_location_upload_item, null);
            viewHolder.title = (LinearLayout) convertView.findViewById(R.id.location_list_item_title_ll);
            viewHolder.itemCode =  (TextView) convertView.findViewById(R.id.itemCode);
            viewHolder.sizeNo = (TextView) convertView.findViewById(R.id.sizeNo);
            viewHolder.total = (TextView) convertView.findViewById(R.id.total);
            viewHolder.deleteBtn = (ImageView) convertView.findViewById(R.id.delete_btn);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The title block acts as a list header. It is visible on position 0 and explicitly hidden
        // elsewhere, so a recycled first row does not repeat it further down.
        if(  position  == 0 ){
            viewHolder.title.setVisibility(View.VISIBLE);
        }else{
            viewHolder.title.setVisibility(View.GONE);
        }

        final LocationBean.ItemsBean locationDtl = getItem(position);
        viewHolder.sizeNo.setText(locationDtl.getSizeNo());
        viewHolder.itemCode.setText(locationDtl.getItemCode());
        // Shows the scan count, not the available quantity used by the other location lists.
        viewHolder.total.setText(String.valueOf(locationDtl.getScanCount()));
        viewHolder.itemCode.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The popup falls back to the location_none_text string when storage is null or
                // empty, so a tap always shows something.
                if(!TextUtils.isEmpty(locationDtl.getStorage())){
                    LocationPopupWindow popupWindow = new LocationPopupWindow(context,locationDtl.getStorage());
                    popupWindow.showPop(view);
                }else {
                    LocationPopupWindow popupWindow = new LocationPopupWindow(context, context.getString(R.string.location_none_text));
                    popupWindow.showPop(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The confirmation message lists item code, brand and size on separate lines so
                // the user can see which record will be removed.
                String msg = "货号：" + locationDtl.getItemCode()
                        + "\n品牌：" + locationDtl.getBrandName()
                        + "\n尺码：" + locationDtl.getSizeNo()
                        + "\n是否确认删除？";
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage(msg);
                // Cancel only records the analytics event; the list is untouched.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface d, int id) {
                        // List.remove(Object) drops the first element equal to this bean. Nothing
                        // here calls notifyDataSetChanged, so refreshing is left to the callback.
                        mGoodStorageList.remove(locationDtl);
                        if (mDeleteCallBack != null) {
                            mDeleteCallBack.onDeleteCallBack();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(d, id);
                    }
                });
                builder.create().show();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public LinearLayout title;

        public TextView itemCode;
        public TextView sizeNo;
        public TextView total;
        private ImageView deleteBtn;
    }

    /**
     * Implemented by the owner to react after a record has been removed from the list.
     */
    public interface DeleteCallBack {
        public void onDeleteCallBack();
    }

}
