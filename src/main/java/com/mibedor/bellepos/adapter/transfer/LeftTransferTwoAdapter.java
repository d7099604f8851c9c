/*
 * Binds transfer bills into list rows showing bill number, warehouse column, creation date,
 * send-out quantity, status and a checkbox. The checkbox only mirrors each bean's own checked
 * flag. The adapter keeps no selection of its own and sets no click handling, so the ticked state
 * lives in the beans.
 */
package com.mibedor.bellepos.adapter.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.constant.BillType;
import com.mibedor.bellepos.util.DateUtil;

import java.util.List;

/**
 * 业务描述 货后 adapter
 */
public class LeftTransferTwoAdapter extends MyBaseAdapter<TransferBean> {
    private Context context;
    /**
     * Rows are read from this list by position rather than through getItem.
     */
    private List<TransferBean> list;

    public LeftTransferTwoAdapter(Context context, List<TransferBean> saleLiushuiList) {
        super(saleLiushuiList);
        this.list = saleLiushuiList;
        this.context = context;
    }

    /**
     * The first call for a view inflates the row layout and caches its child views in a ViewHolder
     * stored as the view's tag. Recycled views get the holder back from the tag, so the layout is
     * not searched again.
     */
    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.left_goodsinto_one_listview_item, null);
            viewHolder.goodsinto_checkBox = (CheckBox) convertView.findViewById(R.id.goodsinto_checkBox);
            viewHolder.goodsnoTextview = (TextView) convertView.findViewById(R.id.goodsno_textview);
            viewHolder.warehouseTextview = (TextView) convertView.findViewById(R.id.warehouse_textview);
            viewHolder.dateTextview = (TextView) convertView.findViewById(R.id.dateTv);
            viewHolder.goodsstateTextview = (TextView) convertView.findViewById(R.id.goodsstateTv);
            viewHolder.goodssumTextview = (TextView) convertView.findViewById(R.id.goodsSumTv);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.goodsnoTextview.setText(list.get(position).getBillNo());//单号

        // The warehouse column follows the same rule as LeftTransferOneAdapter. Other bill types
        // show an empty column.
        if (list.get(position).getBillType() == BillType.SHOP_2_SHOP) {
            viewHolder.warehouseTextview.setText(list.get(position).getShopNo() + list.get(position).getShopName());
        } else if (list.get(position).getBillType() == BillType.SHOP_2_STORE) {
            viewHolder.warehouseTextview.setText(list.get(position).getStoreNo() + list.get(position).getStoreName());
        } else if (list.get(position).getBillType() == BillType.SHOP_2_SHOP_AREA) {
            viewHolder.warehouseTextview.setText(list.get(position).getShopNo() + list.get(position).getShopName());
        } else if (list.get(position).getBillType() == BillType.SHOP_2_STORE_AREA) {
            viewHolder.warehouseTextview.setText(list.get(position).getStoreNo() + list.get(position).getStoreName());
        } else {
            viewHolder.warehouseTextview.setText("");
        }
        // Unlike LeftTransferOneAdapter, the date column shows the creation time, not the send-out
        // date.
        viewHolder.dateTextview.setText(DateUtil.date("yyyy-MM-dd", list.get(position).getCreateTime()));
        viewHolder.goodssumTextview.setText(list.get(position).getSendOutQtys() + context.getString(R.string.piece));//货品数量
        viewHolder.goodsstateTextview.setText(list.get(position).getStatusName());//状态
        // Set on every bind so a recycled row never keeps the previous bill's tick.
        viewHolder.goodsinto_checkBox.setChecked(list.get(position).isChecked());
        return convertView;
    }

    /**
     * Holds a row's child views for reuse between binds; only the checkbox field is public.
     */
    public static class ViewHolder {
        public CheckBox goodsinto_checkBox;
        private TextView goodsnoTextview, warehouseTextview, dateTextview, goodsstateTextview, goodssumTextview;
    }

}
