/*
 * Shows delivery detail lines grouped into cards by item code. The header rows (item code, color
 * and name) appear only on the first row of each run of equal codes. The bottom section of the
 * last row in a run gets the closing background, and the other rows get the middle one. This
 * grouping relies on rows with the same item code being next to each other in the list. Each row
 * also shows the size, the sent-out and checked quantities, an optional box number, and the
 * sent-out minus checked difference in a CircleView. The add and subtract buttons are always
 * hidden, so the rows can only be read.
 */
package com.mibedor.bellepos.adapter.takedelivery;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.CircleView;

import java.util.List;

/**
 * 代签收收货确认适配器
 */
public class BatchChaosDeliveryDetailAdapter extends MyBaseAdapter<BillDeliveryDtl> {
    private static final String TAG = "TakeDeliveryWaitAdapter";
    private Context context;

    public BatchChaosDeliveryDetailAdapter(Context context, List<BillDeliveryDtl> myList) {
        super(myList);
        this.context = context;
    }

    @Override
    protected View getViewItem(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.takedelivery_listview_item, parent, false);
        }
        RelativeLayout rv = ViewHolderUtils.get(convertView, R.id.takedelivery_listview_item_rel1);
        TextView itemCodeTv = ViewHolderUtils.get(convertView, R.id.itemCodeTv);
        TextView goodsColorTv = ViewHolderUtils.get(convertView, R.id.goodsColorTv);  //颜色名
        TextView goodsnameTv = ViewHolderUtils.get(convertView, R.id.goodsnameTv);
        LinearLayout lv1 = ViewHolderUtils.get(convertView, R.id.line1);
        LinearLayout lv2 = ViewHolderUtils.get(convertView, R.id.line2);
        TextView goodssizeTv = ViewHolderUtils.get(convertView, R.id.goodssize);
        TextView goodssumTv = ViewHolderUtils.get(convertView, R.id.goodssum);
        TextView realreceiveTv = ViewHolderUtils.get(convertView, R.id.realreceive);
        LinearLayout boxLayout=ViewHolderUtils.get(convertView,R.id.boxNoLayout);
        TextView goodsboxon= ViewHolderUtils.get(convertView,R.id.goodsboxNoTv);
        final Button addBtn = ViewHolderUtils.get(convertView, R.id.add);
        final Button subBtn = ViewHolderUtils.get(convertView, R.id.sub);
        // INVISIBLE keeps the buttons' space in the layout while hiding them on every bind,
        // recycled rows included.
        addBtn.setVisibility(View.INVISIBLE);
        subBtn.setVisibility(View.INVISIBLE);
        CircleView differentsumCv = ViewHolderUtils.get(convertView, R.id.differentsum);
        // Example with codes A, A, B: row 0 shows the header, row 1 hides it, and row 2 shows it
        // again.
        if (position > 0) {
            // Item codes must not be null, because equals is called on them.
            if (getItem(position).getItemCode().equals(getItem(position - 1).getItemCode())) {
                rv.setVisibility(View.GONE);
                lv1.setVisibility(View.GONE);
            } else {
                rv.setVisibility(View.VISIBLE);
                lv1.setVisibility(View.VISIBLE);
            }
        } else {
            lv1.setVisibility(View.VISIBLE);
            rv.setVisibility(View.VISIBLE);
        }
        final BillDeliveryDtl billDeliveryDtl = getItem(position);

        // With codes A, A, B: row 0 gets the middle background, row 1 gets the down background
        // because the next code differs, and row 2 gets the down background because it is last.
        if (position < getCount() - 1) {//判断是不是最后一条
            if (!billDeliveryDtl.getItemCode().equals(getItem(position + 1).getItemCode())) {
                lv2.setBackgroundResource(R.drawable.transfer_down_bg);
            } else {
                lv2.setBackgroundResource(R.drawable.transfer_middle_bg);
            }
        } else {
            lv2.setBackgroundResource(R.drawable.transfer_down_bg);
        }

        itemCodeTv.setText(billDeliveryDtl.getItemCode());
        goodsColorTv.setText(billDeliveryDtl.getColorName());
        goodsnameTv.setText(billDeliveryDtl.getItemName());
        goodssizeTv.setText(billDeliveryDtl.getSizeNo());
        goodssumTv.setText(billDeliveryDtl.getSendOutQty() + "");
        realreceiveTv.setText(billDeliveryDtl.getCheckQty() + "");

        // A null or empty box number hides the whole box section, so no empty label is shown.
        if (null != billDeliveryDtl.getBoxNo() && !billDeliveryDtl.getBoxNo().isEmpty()) {
            boxLayout.setVisibility(View.VISIBLE);
            goodsboxon.setText(billDeliveryDtl.getBoxNo());
        } else {
            boxLayout.setVisibility(View.GONE);
        }

        // Both quantities must be non-null. Example: 10 sent out and 7 checked shows "3"; checking
        // more than was sent shows a negative number.
        differentsumCv.setText((billDeliveryDtl.getSendOutQty().intValue()-billDeliveryDtl.getCheckQty().intValue()) + "");
        // The circle color is the same whatever the sign or size of the difference.
        differentsumCv.setBackgroundColor(Color.parseColor("#F3733F"));
        return convertView;
    }
}
