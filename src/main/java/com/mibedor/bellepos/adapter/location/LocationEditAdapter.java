/*
 * Lists the sizes of one item with their available quantity and storage locations, and offers add,
 * edit and delete actions on each size through a GoodsLocationEditDialog. Each dialog result is
 * written into the row bean's upload storage. The bean is then handed, as a single-element list,
 * to uploadData on the owning LocationMaintainActivity. The most recently opened dialog is kept in
 * a field so the activity can read or set its input text and check whether it is showing.
 */
package com.mibedor.bellepos.adapter.location;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.location.LocationMaintainActivity;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.location.LocationBean;
import com.mibedor.bellepos.util.OnSubmitListener;
import com.mibedor.bellepos.view.LocationPopupWindow;
import com.mibedor.bellepos.view.dialog.GoodsLocationEditDialog;

import java.util.ArrayList;
import java.util.List;

public class LocationEditAdapter extends MyBaseAdapter<LocationBean.ItemsBean> {

    private LocationMaintainActivity context;
    /**
     * Holds the last dialog opened from any row. It is replaced each time a button is pressed and
     * is read by the text accessors at the bottom.
     */
    private GoodsLocationEditDialog editDialog;
    private LocationBean locationBean;

    /**
     * Reused container for the bean sent to uploadData. It is cleared before each add, so only one
     * row is uploaded per action.
     */
    private List<LocationBean.ItemsBean> uploadBeans = new ArrayList<>();

    /**
     * Rows come from the bean's items list. The bean itself is kept for its item code, which every
     * dialog receives.
     */
    public LocationEditAdapter(LocationMaintainActivity context,LocationBean locationBean) {
        super(locationBean.getItems());
        this.context = context;
        this.locationBean = locationBean;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so the final references
        // captured by the listeners below always belong to this position.
        View view = LayoutInflater.from(context).inflate(R.layout.goods_location_edit_item, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.sizeNoTv = (TextView) view.findViewById(R.id.sizeCod_Text);
        viewHolder.inventoryTv = (TextView) view.findViewById(R.id.invQty_Text);
        viewHolder.locationNoTv = (TextView) view.findViewById(R.id.locationNo_Text);

        viewHolder.addBtn = (ImageView) view.findViewById(R.id.add_btn);
        viewHolder.editBtn = (ImageView) view.findViewById(R.id.edit_btn);
        viewHolder.deleteBtn = (ImageView) view.findViewById(R.id.delete_btn);

        final LocationBean.ItemsBean locationDtl = getItem(position);
        viewHolder.sizeNoTv.setText(locationDtl.getSizeNo());
        viewHolder.inventoryTv.setText(locationDtl.getAvailableQty()+"");
        // A null storage is shown as a single space.
        viewHolder.locationNoTv.setText(locationDtl.getStorage() == null ? " " : locationDtl.getStorage());

        //点击查看全部货位
        viewHolder.locationNoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // An empty storage opens nothing; otherwise a popup shows the full storage text.
                if (!TextUtils.isEmpty(locationDtl.getStorage())){
                    LocationPopupWindow popupWindow = new LocationPopupWindow(context,locationDtl.getStorage());
                    popupWindow.showPop(viewHolder.locationNoTv);
                }
                // The analytics click event is recorded whether or not a popup opened.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        //添加货位
        viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The add button passes mode 0 to the dialog, together with the item code, current
                // storage and size.
                editDialog = new GoodsLocationEditDialog(context,locationBean.getItemCode(),locationDtl.getStorage(), locationDtl.getSizeNo(),0, new OnSubmitListener() {
                    @Override
                    public void onResult(String result) {
                        // The dialog result goes through strWay before comparison, and that same
                        // value is also passed to uploadData.
                        String s = LocationMaintainActivity.strWay(result);
                        // Existing storage is a comma-separated list, and the new location is
                        // appended unless it already appears. With storage "A1,B2", a new "B2"
                        // leaves "A1,B2" and a new "C3" gives "A1,B2,C3". This works because every
                        // non-matching pass writes the appended form, while a match overwrites it
                        // with the original and stops the loop.
                        if (!TextUtils.isEmpty(locationDtl.getStorage())) {
                            //判断是否存在重复货位
                            String[] storages = locationDtl.getStorage().split(",");
                            //如果相同保留原货位
                            for (String str : storages) {
                                if (str.equals(s)){
                                    locationDtl.setUploadStorage(locationDtl.getStorage());
                                    break;
                                }
                                //并拼接上原来货位
                                locationDtl.setUploadStorage(locationDtl.getStorage() + "," + s);
                            }
                        } else {
                            // With no current storage, the new location alone becomes the upload
                            // value.
                            locationDtl.setUploadStorage(s);
                        }
                        uploadBeans.clear();
                        uploadBeans.add(locationDtl);
                        context.uploadData(s,uploadBeans);
                    }
                });
                editDialog.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        //编辑货位
        viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                     // Edit passes mode 1, and its result replaces the whole storage instead of
                     // being appended.
                     editDialog = new GoodsLocationEditDialog(context,locationBean.getItemCode(),locationDtl.getStorage(), locationDtl.getSizeNo(), 1, new OnSubmitListener() {
                    @Override
                    public void onResult(String result) {
                        String s = LocationMaintainActivity.strWay(result);
                        locationDtl.setUploadStorage(s);
                        uploadBeans.clear();
                        uploadBeans.add(locationDtl);
                        context.uploadData(s,uploadBeans);
                    }
                });
                editDialog.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        //删除货位
        viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                      editDialog = new GoodsLocationEditDialog(context,locationBean.getItemCode(),locationDtl.getStorage(), locationDtl.getSizeNo(), 2, new OnSubmitListener() {
                    @Override
                    public void onResult(String result) {
                        // Delete passes mode 2, uploads an empty storage through the uploadData
                        // overload without a location string, and then closes the dialog itself.
                        locationDtl.setUploadStorage("");
                        uploadBeans.clear();
                        uploadBeans.add(locationDtl);
                        context.uploadData(uploadBeans);
                        editDialog.dismiss();
                    }
                });
                editDialog.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return view;
    }

    public class ViewHolder {

        public TextView sizeNoTv;
        public TextView inventoryTv;
        public TextView locationNoTv;

        private ImageView deleteBtn;
        public ImageView editBtn;
        public ImageView addBtn;

    }

    //存储当前输入框文字

    public void setEditText(String str){
        // Input is ignored unless a dialog exists and is on screen.
        if (editDialog != null && editDialog.isShowing()){
            editDialog.setEditText(str);
        }
    }

    public String getEditText(){
        // Returns a single space rather than null when no dialog is showing.
        return editDialog != null && editDialog.isShowing() ? editDialog.getEditText() : " ";
    }

    //获取当前dialog状态
    public boolean isDialogShowing(){
        // Lets the activity decide whether input should go to the open dialog.
        return editDialog != null && editDialog.isShowing();
    }

}
