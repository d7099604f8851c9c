/*
 * Binds each RfidSearchBean to a row of rfid_search_goods_detail_adapter_item, filling in the
 * sku's goods code, size number, colour name and the bean's signal. The line1 layout is shown only
 * on the first row, so it works as a single header above all rows.
 */
package com.mibedor.bellepos.adapter.rfid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.rfid.RfidSearchBean;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * rfid查询详情列表适配器
 */
public class RFIDSearchListViewDetailAdapter extends MyBaseAdapter<RfidSearchBean> {
    private final static String TAG = RFIDSearchListViewDetailAdapter.class.getSimpleName();
    private Context context;

    public RFIDSearchListViewDetailAdapter(Context context, List<RfidSearchBean> beans) {
        super(beans);
        this.context = context;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed only for layout params; attachToRoot is false because the list
            // view adds the returned row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.rfid_search_goods_detail_adapter_item,
                    parent, false);
        }
        final LinearLayout lv1 = ViewHolderUtils.get(convertView, R.id.line1);
        final LinearLayout layout = ViewHolderUtils.get(convertView, R.id.line2);
        TextView itemCodeTv = ViewHolderUtils.get(convertView, R.id.rfid_search_itemCode);
        TextView itemSizeTv = ViewHolderUtils.get(convertView, R.id.rfid_search_itemSize);
        TextView itemColorTv = ViewHolderUtils.get(convertView, R.id.rfid_search_itemColor);
        TextView signalTv = ViewHolderUtils.get(convertView, R.id.rfid_search_signal_tv);
        // A recycled view may come from row 0, so visibility is set in both branches. Only
        // position 0 keeps line1 visible.
        if (position > 0) {
            lv1.setVisibility(View.GONE);
        } else {
            lv1.setVisibility(View.VISIBLE);
        }
        RfidSearchBean bean = getItem(position);

        // The bean's sku and that sku's goods must be non-null, or binding this row throws.
        itemCodeTv.setText(bean.getSku().getGoods().getCode());
        itemSizeTv.setText(bean.getSku().getSizeNo());
        itemColorTv.setText(bean.getSku().getGoods().getColorName());
        signalTv.setText(bean.getSignal());
        return convertView;
    }

}
