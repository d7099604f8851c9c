/*
 * Renders the read-only detail rows of an outgoing-to-factory record. Each line pairs a localized
 * label with the item's code, size, brand name, quantity, return reason, explanation or dates.
 * Views are cached in a ViewHolder in the row's tag. Optional text fields pass through
 * getNoNullString, so a missing value shows as just its label.
 */
package com.mibedor.bellepos.adapter.outfactory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.outfactory.OutFactoryDetailsBean;

import java.util.List;

public class OutFactoryDetailsAdapter extends MyBaseAdapter<OutFactoryDetailsBean> {

    private Context context;


    public OutFactoryDetailsAdapter(Context context, List<OutFactoryDetailsBean> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected View getViewItem(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A new row is inflated and its views looked up only when no recycled view is offered;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_out_factory_details_item, parent, false);
            viewHolder.itemCode = (TextView) convertView.findViewById(R.id.of_main_details_lv_itemCode);
            viewHolder.sizeNo = (TextView) convertView.findViewById(R.id.of_main_details_lv_sizeNo);
            viewHolder.brandNo = (TextView) convertView.findViewById(R.id.of_main_details_lv_brandNo);
            viewHolder.total = (TextView) convertView.findViewById(R.id.of_main_details_lv_total);
            viewHolder.reason = (TextView) convertView.findViewById(R.id.of_main_details_lv_reason);
            viewHolder.explain = (TextView) convertView.findViewById(R.id.of_main_details_lv_explaine);
            viewHolder.saleDate = (TextView) convertView.findViewById(R.id.of_main_details_lv_saleDate);
            viewHolder.returnDate = (TextView) convertView.findViewById(R.id.of_main_details_lv_returnDate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OutFactoryDetailsBean entity = getItem(position);

        viewHolder.itemCode.setText(context.getString(R.string.GoodsNo2) + entity.getItemCode());
        viewHolder.sizeNo.setText(context.getString(R.string.SizeNo2) + entity.getSizeNo());
        viewHolder.brandNo.setText(context.getString(R.string.brand2) + entity.getBrandName());
        // Quantity is appended directly; a qty of 3 shows as the amount label, a full-width colon,
        // then 3.
        viewHolder.total.setText(context.getString(R.string.amount) + "：" + entity.getQty());
        // Without the wrapper, a null reason would be concatenated as the text "null".
        viewHolder.reason.setText(context.getString(R.string.of_detail_reason) + getNoNullString(entity.getReturnReasonStr()));
        viewHolder.explain.setText(context.getString(R.string.of_detail_explain) + getNoNullString(entity.getRemark()));
        viewHolder.saleDate.setText(context.getString(R.string.of_detail_saleDate) + getNoNullString(entity.getSaleDate()));
        viewHolder.returnDate.setText(context.getString(R.string.of_detail_returnDate) + getNoNullString(entity.getReturnDate()));


        return convertView;
    }

    /**
     * Always false, so an attached ListView never shows its empty view.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Holds the row's eight TextViews so a recycled row is rebound without findViewById.
     */
    public class ViewHolder {
        private TextView itemCode;
        private TextView sizeNo;
        private TextView brandNo;
        private TextView total;
        private TextView reason;
        private TextView explain;
        private TextView saleDate;
        private TextView returnDate;

    }

    /**
     * Maps null and "" to ""; any other string, including one of only spaces, is returned
     * unchanged.
     */
    private String getNoNullString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        } else {
            return str;
        }
    }
}
