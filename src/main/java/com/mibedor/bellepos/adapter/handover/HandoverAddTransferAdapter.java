/*
 * Binds transfer bills to the same row layout as the delivery list, showing bill number, the shop
 * or store on the other side, the transfer kind, date, sent-out quantity and a checkbox. Rows are
 * inflated only when no recycled view is passed, and their child views are kept in a ViewHolder
 * stored as the view's tag. Each item is read from the list given to the constructor, indexed by
 * position, rather than through getItem. The bill type decides both the shop-or-store column and
 * the kind label, and the checkbox follows the bean's checked flag.
 */
package com.mibedor.bellepos.adapter.handover;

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

public class HandoverAddTransferAdapter extends MyBaseAdapter<TransferBean> {
    /**
     * The same list handed to the base adapter; every bind indexes it directly by position, so the
     * position must lie within its size.
     */
    private List<TransferBean> list;
    private Context context;

    public HandoverAddTransferAdapter(Context context, List<TransferBean> object) {
        super(object);
        list = object;
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the layout_ attributes on the row's XML root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.left_goodsinto_one_listview_item, null);
            viewHolder.goodsinto_checkBox = (CheckBox) convertView.findViewById(R.id.goodsinto_checkBox);
            viewHolder.goodsnoTextview = (TextView) convertView.findViewById(R.id.goodsno_textview);
            viewHolder.warehouseTextview = (TextView) convertView.findViewById(R.id.warehouse_textview);
            viewHolder.dateTextview = (TextView) convertView.findViewById(R.id.dateTv);
            viewHolder.goodsstateTextview = (TextView) convertView.findViewById(R.id.goodsstateTv);
            viewHolder.goodssumTextview = (TextView) convertView.findViewById(R.id.goodsSumTv);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows reuse the holder from their tag instead of repeating the view lookups.
            viewHolder = (ViewHolder) convertView.getTag();

        }

        viewHolder.goodsnoTextview.setText(list.get(position).getBillNo());
        // the bill type decides whether the shop or the store is shown
        if (list.get(position).getBillType() == BillType.SHOP_2_SHOP) {
            // Shop-to-shop types, plain or area, show the shop number and name joined without a
            // separator, e.g. S01 and Y give S01Y.
            viewHolder.warehouseTextview.setText(list.get(position).getShopNo() + list.get(position).getShopName());
            viewHolder.goodsstateTextview.setText(R.string.shop2shop);
        } else if (list.get(position).getBillType() == BillType.SHOP_2_STORE) {
            viewHolder.warehouseTextview.setText(list.get(position).getStoreNo() + list.get(position).getStoreName());
            viewHolder.goodsstateTextview.setText(R.string.shop2store);
        } else if (list.get(position).getBillType() == BillType.SHOP_2_SHOP_AREA) {
            viewHolder.warehouseTextview.setText(list.get(position).getShopNo() + list.get(position).getShopName());
            viewHolder.goodsstateTextview.setText(R.string.shop2shop_area);
        } else if (list.get(position).getBillType() == BillType.SHOP_2_STORE_AREA) {
            viewHolder.warehouseTextview.setText(list.get(position).getStoreNo() + list.get(position).getStoreName());
            viewHolder.goodsstateTextview.setText(R.string.shop2store_area);
        } else if (list.get(position).getBillType() == BillType.SHOP_2_BAD) {
            // SHOP_2_BAD shows the store, like the store types, and uses the shop2store label.
            viewHolder.warehouseTextview.setText(list.get(position).getStoreNo() + list.get(position).getStoreName());
            viewHolder.goodsstateTextview.setText(R.string.shop2store);
        } else {
            // Any other bill type clears both views so a recycled row drops the previous bill's
            // text.
            viewHolder.warehouseTextview.setText("");
            viewHolder.goodsstateTextview.setText("");
        }

        // Only a positive create time is formatted as yyyy-MM-dd; zero or less clears the date.
        if (list.get(position).getCreateTime() > 0) {
            viewHolder.dateTextview.setText(DateUtil.date("yyyy-MM-dd", list.get(position).getCreateTime()));
        } else {
            viewHolder.dateTextview.setText("");
        }

        // Joining the quantity with the piece string yields text, so setText shows the number
        // instead of reading it as a string resource id; a quantity of 5 shows as 5 followed by
        // the piece text.
        viewHolder.goodssumTextview.setText(list.get(position).getSendOutQtys() + context.getString(R.string.piece));
        viewHolder.goodsinto_checkBox.setChecked(list.get(position).isChecked());
        return convertView;
    }


    public static class ViewHolder {
        /**
         * The only public holder field; the text views are private and reachable only from this
         * adapter.
         */
        public CheckBox goodsinto_checkBox;
        private TextView goodsnoTextview;
        private TextView warehouseTextview;
        private TextView dateTextview;
        private TextView goodsstateTextview;
        private TextView goodssumTextview;

    }

}
