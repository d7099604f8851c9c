/*
 * Lists bills that have network errors, showing each bill number beside a row number that starts
 * at 1. Rows are bound by looking up views through ViewHolderUtils.
 */
package com.mibedor.bellepos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * 订单异常Adapter
 */

public class MsgErrorAdapter extends MyBaseAdapter<NetErrorMsgBean> {

    /**
     * This is the same list that was passed to the superclass, and rows read from it directly
     * rather than through getItem.
     */
    private List<NetErrorMsgBean> netErrorMsgBeans;
    private LayoutInflater mInflater;

    public MsgErrorAdapter(Context context , List<NetErrorMsgBean> netErrorMsgBeans) {
        super(netErrorMsgBeans);
        this.mInflater = LayoutInflater.from(context);
        this.netErrorMsgBeans = netErrorMsgBeans;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_msg_error_list, null);
        }

        TextView billNoTv = ViewHolderUtils.get(convertView, R.id.order_no_text);
        TextView numTv = ViewHolderUtils.get(convertView, R.id.numText);

        billNoTv.setText(netErrorMsgBeans.get(position).getBillNo());
        // Numbering starts at 1, so position 0 is shown as 1; the value is concatenated with an
        // empty string because setText(int) would treat a number as a resource id.
        numTv.setText((position + 1) + "");

        return convertView;
    }
}
