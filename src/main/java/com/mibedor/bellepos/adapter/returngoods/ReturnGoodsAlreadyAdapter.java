/*
 * Lists the goods lines of a return bill, with size and sent-out quantity on every line. Adjacent
 * lines with the same item code are grouped: the rel1 block is shown only on the first line of
 * each run, and line1's background shows whether the next line continues the run. Only adjacent
 * lines are grouped, so the list must already be ordered by item code for each item to form one
 * run. A plate code is shown when the stored preference enables it and the line has one.
 */
package com.mibedor.bellepos.adapter.returngoods;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * 退货单商品明细
 */
public class ReturnGoodsAlreadyAdapter extends MyBaseAdapter<BillDeliveryReturnDtl> {

	private Context context;

	private List<BillDeliveryReturnDtl> beans;

	private int show_plateCode; // 是否显示梯度码 0不显示 1显示

	public ReturnGoodsAlreadyAdapter(Context context, List<BillDeliveryReturnDtl> returnDetailDtl) {
		super(returnDetailDtl);
		this.context=context;
		this.beans=returnDetailDtl;

		// Read once, when the adapter is built, from the preference is_show_platecode with default
		// 0; a later change to the preference shows only in a new adapter.
		show_plateCode = PreferenceUtils.getPrefInt(context, "is_show_platecode", 0);
	}

	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.transferalready_listview_item, parent, false);
		}
		TextView itemNo = (TextView) ViewHolderUtils.get(convertView, R.id.itemNo);
		RelativeLayout rel1 = (RelativeLayout) ViewHolderUtils.get(convertView, R.id.rel1);
		TextView goodsColor = (TextView) ViewHolderUtils.get(convertView, R.id.goodsColorTv);
		TextView goodsname = (TextView) ViewHolderUtils.get(convertView, R.id.goodsnameTv);
		LinearLayout line1 = (LinearLayout) ViewHolderUtils.get(convertView, R.id.line1);

		TextView goodssize = (TextView) ViewHolderUtils.get(convertView, R.id.goodssize);
		TextView goodssum = (TextView)ViewHolderUtils.get(convertView, R.id.goodssum);
		LinearLayout plateCodeView = (LinearLayout) convertView.findViewById(R.id.plateCode_layout);
		TextView plateCode = (TextView) convertView.findViewById(R.id.plateCode_text);


		BillDeliveryReturnDtl returnDetailDtl = getItem(position);
		itemNo.setText(returnDetailDtl.getItemCode());
		goodssize.setText(returnDetailDtl.getSizeNo());
		// Quantity is turned into a string, so setText doesn't treat the int as a resource id.
		goodssum.setText(returnDetailDtl.getSendOutQty()+"");
		goodsColor.setText(returnDetailDtl.getColorName());
		goodsname.setText(returnDetailDtl.getItemName());

		// Compares each line with the one before it: for item codes A, A, B, rel1 is hidden only
		// on the second line.
		if (position > 0) {
			// getItemCode must not be null here, because equals is called on it.
			if (returnDetailDtl.getItemCode().equals(getAllList().get(position - 1).getItemCode())) {
				rel1.setVisibility(View.GONE);
			} else {
				rel1.setVisibility(View.VISIBLE);
				// The plate code is shown only when the preference is 1 and the line has a
				// non-empty code.
				if (!TextUtils.isEmpty(returnDetailDtl.getPlateCode()) && show_plateCode == 1) {
					plateCodeView.setVisibility(View.VISIBLE);
					plateCode.setText(returnDetailDtl.getPlateCode());
				} else {
					plateCodeView.setVisibility(View.GONE);
				}
			}
		} else {
			rel1.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(returnDetailDtl.getPlateCode()) && show_plateCode == 1) {
				plateCodeView.setVisibility(View.VISIBLE);
				plateCode.setText(returnDetailDtl.getPlateCode());
			} else {
				plateCodeView.setVisibility(View.GONE);
			}
		}

		// Compares each line with the one after it: for codes A, A, B the first A gets the middle
		// background, while the second A and the B get the bottom one, as does the last line of
		// the list.
		if (position < getCount() - 1) {
			if (returnDetailDtl.getItemCode().equals(getItem(position + 1).getItemCode())) {
				line1.setBackgroundResource(R.drawable.transfer_middle_bg);
			} else {
				line1.setBackgroundResource(R.drawable.transfer_down_bg);
			}
		} else {
			line1.setBackgroundResource(R.drawable.transfer_down_bg);
		}

		return convertView;

	}



}
