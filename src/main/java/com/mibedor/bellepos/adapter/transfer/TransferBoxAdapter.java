package com.mibedor.bellepos.adapter.transfer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * Boxes of a transfer bill; each row is {box number, quantity}.
 */
public class TransferBoxAdapter extends BaseAdapter {

    private Context context;
    private List<String[]> data;

    public TransferBoxAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String[]> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.transfer_box_item, parent, false);
        }
        TextView boxNoTv = ViewHolderUtils.get(convertView, R.id.box_no_tv);
        TextView qtyTv = ViewHolderUtils.get(convertView, R.id.box_qty_tv);
        String[] box = data.get(position);
        boxNoTv.setText(box[0]);
        qtyTv.setText(box[1]);
        return convertView;
    }
}
