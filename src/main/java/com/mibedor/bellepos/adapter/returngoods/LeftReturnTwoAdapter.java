/*
 * Shows chosen return bills as list rows with bill number, store name, creation date, sent-out
 * quantity and status. Each row's checkbox mirrors the bill's own checked flag. Rows are recycled
 * through a ViewHolder stored as the view's tag.
 */
package com.mibedor.bellepos.adapter.returngoods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.retrurngoods.BillReturnListBean;
import com.mibedor.bellepos.util.DateUtil;

import java.util.List;

/**
 *
 * @desc : 选择的单据
 */
public class LeftReturnTwoAdapter extends MyBaseAdapter<BillReturnListBean> {

    private Context context;
    /**
     * Kept as passed in; getViewItem reads rows from this list by position rather than through
     * getItem.
     */
    private List<BillReturnListBean> list;

    public LeftReturnTwoAdapter(Context context, List<BillReturnListBean> list) {
        super(list);
        this.context = context;
        this.list = list;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout parameters on the XML root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.left_goodsinto_one_listview_item, null);
            holder.goodsinto_checkBox = (CheckBox) convertView.findViewById(R.id.goodsinto_checkBox);
            holder.goodsnoTextview = (TextView) convertView.findViewById(R.id.goodsno_textview);
            holder.warehouseTextview = (TextView) convertView
                    .findViewById(R.id.warehouse_textview);
            holder.dateTextview = (TextView) convertView.findViewById(R.id.dateTv);
            holder.goodsstateTextview = (TextView) convertView
                    .findViewById(R.id.goodsstateTv);
            holder.goodssumTextview = (TextView) convertView
                    .findViewById(R.id.goodsSumTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.goodsnoTextview.setText(list.get(position).getBillNo());
        holder.warehouseTextview.setText(list.get(position).getStoreName());
        // Formats the creation time as year-month-day through DateUtil.
        holder.dateTextview.setText(DateUtil.date("yyyy-MM-dd", list.get(position)
                .getCreateTime()));
        // Quantity followed by the piece unit string, e.g. 12 and then that unit.
        holder.goodssumTextview.setText(list.get(position).getSendOutTotalQty() + context.getString(R.string.piece));
        holder.goodsstateTextview.setText(list.get(position).getStatusStr());
        // No listener is set here, so toggling the box does not update the bean's checked flag.
        holder.goodsinto_checkBox.setChecked(list.get(position).isChecked());

        return convertView;
    }

    /**
     * Declared static, so it holds no reference to the adapter.
     */
    public static class ViewHolder {
        private TextView goodsnoTextview;
        private TextView warehouseTextview;
        private TextView dateTextview;
        private TextView goodsstateTextview;
        private TextView goodssumTextview;
        public CheckBox goodsinto_checkBox;
    }

}
