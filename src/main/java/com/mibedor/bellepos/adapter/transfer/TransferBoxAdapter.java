/*
 * Lists the boxes of a transfer bill, one row per two-element string array holding box number and
 * quantity.
 */
package com.mibedor.bellepos.adapter.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * Boxes of a transfer bill; each row is {box number, quantity}.
 */
public class TransferBoxAdapter extends MyBaseAdapter<String[]> {

    private Context context;

    public TransferBoxAdapter(Context context) {
        // Starts with no list, so getCount reports 0 rows until setData supplies one.
        super(null);
        this.context = context;
    }

    /**
     * Swaps in the new list and refreshes through updateListView; passing null empties the list
     * view again.
     */
    public void setData(List<String[]> data) {
        updateListView(data);
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.transfer_box_item, parent, false);
        }
        TextView boxNoTv = ViewHolderUtils.get(convertView, R.id.box_no_tv);
        TextView qtyTv = ViewHolderUtils.get(convertView, R.id.box_qty_tv);
        // Each array needs at least two entries, index 0 the box number and index 1 the quantity;
        // a shorter array throws when it is read.
        String[] box = getItem(position);
        boxNoTv.setText(box[0]);
        qtyTv.setText(box[1]);
        return convertView;
    }
}
