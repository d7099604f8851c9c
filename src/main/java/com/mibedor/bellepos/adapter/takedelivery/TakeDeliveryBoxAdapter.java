/*
 * Renders each delivery detail line as a read-only list row and groups consecutive rows with the
 * same item code under one header. getViewItem compares each row's item code with its neighbours.
 * The previous row decides whether the header block is shown, and the next row decides which
 * background closes the row. The plate-code setting is read once in the constructor and applied
 * only to header rows. The quantity controls are hidden, so nothing in a row changes the data.
 */
package com.mibedor.bellepos.adapter.takedelivery;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * 收货确认明细ListViewAdapter类
 * 
 */

public class TakeDeliveryBoxAdapter extends MyBaseAdapter<BillDeliveryDtl> {

	private Context context;
    /**
     * Plate-code preference, read once at construction with 0 passed as the fallback. Only the
     * value 1 turns plate codes on. A later change to the preference does not affect an adapter
     * that already exists.
     */
    private int show_plateCode;

	public TakeDeliveryBoxAdapter(Context context, List<BillDeliveryDtl> dataList) {
		super(dataList);
		this.context = context;
        show_plateCode = PreferenceUtils.getPrefInt(context, "is_show_platecode", 0);
	}

	@Override
	protected View getViewItem(final int position, View contentView,
			ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.takedelivery_box_listview, parent, false);
		}

		RelativeLayout rv = ViewHolderUtils.get(contentView,
				R.id.takedelivery_box_listview_rel1);

		final TextView itemCodeTv = ViewHolderUtils.get(contentView,
				R.id.itemCodeTv);
		final TextView goodsColorTv = ViewHolderUtils.get(contentView,
				R.id.goodsColorTv);
		final TextView goodsnameTv = ViewHolderUtils.get(contentView,
				R.id.goodsnameTv);
		LinearLayout boxLayout = ViewHolderUtils.get(contentView,
				R.id.boxNoLayout);
		TextView view = ViewHolderUtils.get(contentView,
				R.id.goodsboxNoTv);
		LinearLayout lv1 = ViewHolderUtils.get(contentView, R.id.line1);
		LinearLayout lv2 = ViewHolderUtils.get(contentView,
				R.id.line2);
		final     TextView  goodssizeTv= ViewHolderUtils.get(contentView,
                R.id.goodssize);

		final TextView goodssumTv = ViewHolderUtils.get(contentView,
				R.id.goodssum);
		final TextView realreceiveTv = ViewHolderUtils.get(contentView,
				R.id.realreceive);
        Button addBtn = ViewHolderUtils.get(contentView,
                R.id.add);
         Button subBtn = ViewHolderUtils.get(contentView,
                R.id.sub);
        final TextView  differentsumCv= ViewHolderUtils.get(contentView,
                R.id.differentsum);
        LinearLayout plateCodeView = (LinearLayout)contentView.findViewById(R.id.plateCode_layout);
        TextView plateCode = (TextView)contentView.findViewById(R.id.plateCode_text);

        // These are set on every bind. The received count gets no background, and the box row and
        // +/- buttons stay hidden because this list only displays quantities. INVISIBLE rather
        // than GONE keeps the buttons' space in the layout.
        realreceiveTv.setBackground(null);
		boxLayout.setVisibility(View.GONE);
        addBtn.setVisibility(View.INVISIBLE);
        subBtn.setVisibility(View.INVISIBLE);
        // Only the previous row is compared, so rows that share an item code must be adjacent to
        // share one header. For example, with codes A, A, B the header shows on rows 0 and 2 only.
        if (position > 0) {
            if (getItem(position).getItemCode().equals(getItem(position - 1).getItemCode())) {
                rv.setVisibility(View.GONE);
                lv1.setVisibility(View.GONE);
            } else {
                rv.setVisibility(View.VISIBLE);
                lv1.setVisibility(View.VISIBLE);
                // The plate code appears only on header rows. It needs the preference to equal 1
                // and the line to have a non-empty plate code.
                if(!TextUtils.isEmpty(getItem(position).getPlateCode()) && show_plateCode == 1){
                    plateCodeView.setVisibility(View.VISIBLE);
                    plateCode.setText(getItem(position).getPlateCode());
                }else{
                    plateCodeView.setVisibility(View.GONE);
                }
            }
        } else {
            rv.setVisibility(View.VISIBLE);
            lv1.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(getItem(position).getPlateCode()) && show_plateCode == 1){
                plateCodeView.setVisibility(View.VISIBLE);
                plateCode.setText(getItem(position).getPlateCode());
            }else{
                plateCodeView.setVisibility(View.GONE);
            }
        }
		final BillDeliveryDtl billDeliveryDtl = getItem(position);
		// transfer_down_bg is used when the next row has a different item code or this is the last
		// row. transfer_middle_bg is used while the group continues. With A, A, B, row 0 gets the
		// middle background and rows 1 and 2 get the down background.
		if (position < getCount() - 1) {
			if (!billDeliveryDtl.getItemCode().equals(
					getItem(position + 1).getItemCode())) {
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

		int sendOutQty = billDeliveryDtl.getSendOutQty();
		goodssumTv.setText(String.valueOf(sendOutQty)); // 调拨数

		realreceiveTv.setText(billDeliveryDtl.getCheckQty()+"");

        // The difference is sent minus checked. For example, 10 sent and 8 checked shows 2. It
        // goes negative when more were checked than sent.
        differentsumCv.setText(billDeliveryDtl.getSendOutQty()-billDeliveryDtl.getCheckQty()+"");

		return contentView;
	}

}
