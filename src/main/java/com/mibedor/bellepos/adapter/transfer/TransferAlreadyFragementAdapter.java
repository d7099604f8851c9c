/*
 * Binds uploaded and pending transfer bills into checkable rows, and tracks ticked bills in an
 * insertion-ordered map keyed by bill number. On each bind a row's box is set from a static
 * position-to-boolean map supplied through setIsSelected. When that map is empty or shorter than
 * the position, the ticked map sets the box instead. When the position map decides, binding also
 * adds or removes the bill in the ticked map, while clicks change only the ticked map.
 * getCheckList returns the ticked bills and clearAllCheckList empties them.
 */
package com.mibedor.bellepos.adapter.transfer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 业务描述 调拨货后已传
 */
public class TransferAlreadyFragementAdapter extends MyBaseAdapter<TransferBean> {
    private static final String TAG = "LeftTransferOneAdapter";
    private Context context;
    /*这个包含正确的校验单据*/
    private LinkedHashMap<String, TransferBean> checkBean = new LinkedHashMap<String, TransferBean>();
    /**
     * @Fields isSelected 用来记录用户的选择
     */
    private static HashMap<Integer, Boolean> isSelected;

    public TransferAlreadyFragementAdapter(Context context, List<TransferBean> saleLiushuiList) {
        super(saleLiushuiList);
        LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Every row shows a clickable checkbox and hides the row number. Both maps are created here if
     * null, so binding works before setIsSelected is ever called.
     */
    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.left_goodsinto_two_listview_item, parent, false);
        }
        TextView numText = ViewHolderUtils.get(convertView, R.id.numText);
        TextView goodsnoTextview = ViewHolderUtils.get(convertView, R.id.goodsno_textview);
        TextView warehouseTextview = ViewHolderUtils.get(convertView, R.id.warehouse_textview);
        TextView dateTextview = ViewHolderUtils.get(convertView, R.id.dateTv);
        TextView goodsstateTextview = ViewHolderUtils.get(convertView, R.id.goodsstateTv);
        TextView goodssumTextview = ViewHolderUtils.get(convertView, R.id.goodsSumTv);
        final CheckBox checkBox = ViewHolderUtils.get(convertView, R.id.checkBox);
        TransferBean transferBean = getItem(position);
        final String billNo = transferBean.getBillNo();
        //设置校验
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setClickable(true);
        numText.setVisibility(View.GONE);

        if (checkBean == null) {
            checkBean = new LinkedHashMap<String, TransferBean>();
        }
        if (isSelected == null) {
            isSelected = new HashMap<Integer, Boolean>();
        }
        // An empty map means each box shows whether its bill is in checkBean. checkBean is left as it is in that case.
        if (isSelected.isEmpty()) {
            checkBox.setChecked(checkBean.containsKey(billNo));
        } else {
            Log.e(TAG, isSelected.size() + "----->" + position);
            // The position map decides only when it has more entries than the position. With 3
            // entries, rows 0 to 2 follow it and row 3 falls back to the ticked map. A true entry
            // adds the bean under its bill number and a false one removes it, so rebinding brings
            // the ticked map in line with the position map.
            if (isSelected.size() > position) {
                checkBox.setChecked(getIsSelected().get(position));
                if (getIsSelected().get(position)) {
                    checkBean.put(billNo, transferBean);
                } else {
                    if (checkBean.containsKey(billNo)) {
                        checkBean.remove(billNo);
                    }
                }
            } else {
                checkBox.setChecked(checkBean.containsKey(billNo));
            }
        }
        goodsnoTextview.setText(transferBean.getBillNo());//单号
        // Unlike the other transfer adapters, number and name are joined with a space here.
        if (transferBean.getBillType() == BillType.SHOP_2_SHOP) {
            warehouseTextview.setText(transferBean.getShopNo() + " " + transferBean.getShopName());
        } else if (transferBean.getBillType() == BillType.SHOP_2_STORE) {
            warehouseTextview.setText(transferBean.getStoreNo() + " " + transferBean.getStoreName());
        } else if (transferBean.getBillType() == BillType.SHOP_2_SHOP_AREA) {
            warehouseTextview.setText(transferBean.getShopNo() + " " + transferBean.getShopName());
        } else if (transferBean.getBillType() == BillType.SHOP_2_STORE_AREA) {
            warehouseTextview.setText(transferBean.getStoreNo() + " " + transferBean.getStoreName());
        } else {
            warehouseTextview.setText("");
        }

        dateTextview.setText(DateUtil.date("yyyy-MM-dd", transferBean.getCreateTime()));
        goodssumTextview.setText(transferBean.getSendOutQtys() + context.getString(R.string.piece));//货品数量
        // Status text comes from the upload flags, not the bean's status name. Uploaded is checked
        // first, then uploading, and any other bill shows not uploaded.
        Boolean isupload = transferBean.isIsupLoad();
        if (isupload) {
            goodsstateTextview.setText(context.getString(R.string.uploaded));//状态
        } else {
            if (transferBean.isUploading()) {
                goodsstateTextview.setText(context.getString(R.string.uploadedIng));
            } else
                goodsstateTextview.setText(context.getString(R.string.notUploaded));//状态
        }

        // Clicks update checkBean only and never write isSelected. On rebind the box is set again
        // from isSelected, or from checkBean when that map is empty or shorter than the position.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The box has already toggled when onClick runs, so isChecked gives the new state,
                // and that state is copied into the ticked map.
                boolean ischeck = checkBox.isChecked();
                if (ischeck) {
                    checkBean.put(billNo, transferBean);
                } else {
                    if (checkBean.containsKey(billNo)) {
                        checkBean.remove(billNo);//取消选择时候，移出map
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return convertView;
    }

    /**
     * Returns ticked bills in the order they were first ticked, because the map is a
     * LinkedHashMap. A bill that is unticked and ticked again moves to the end. Returns null when
     * nothing is ticked.
     */
    public List<TransferBean> getCheckList() {
        //获取位置1:迭代器
        java.util.Iterator<java.util.Map.Entry<java.lang.String, TransferBean>> iter = checkBean.entrySet().iterator();
        //创建一个list，用于装载数据
        List<TransferBean> list = new ArrayList<TransferBean>();
        //循环
        while (iter.hasNext()) {
            java.util.Map.Entry<java.lang.String, TransferBean> entry = iter.next();
            TransferBean bean = entry.getValue();
            list.add(bean);
        }
        if (list == null || list.size() <= 0) {
            list = null;
        }
        return list;
    }

    //清除所有勾选的数据
    public void clearAllCheckList() {
        // clear() empties the ticked map; boxes redraw from it only on their next rebind.
        if (checkBean != null) {
            checkBean.remove(getCheckList());
            checkBean.clear();
        }
    }

    /**
     * The position map is static, so every instance of this adapter shares it and it outlives any
     * one of them. setIsSelected replaces it for all instances.
     */
    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        TransferAlreadyFragementAdapter.isSelected = isSelected;
    }
}
