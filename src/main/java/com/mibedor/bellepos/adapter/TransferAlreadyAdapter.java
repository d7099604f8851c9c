/*
 * Binds TransferDetailDtl rows of a transfer list, grouping adjacent rows that share an item code.
 * Only the first row of a run shows the header block rel1. The line1 background uses the bottom
 * drawable on the last row of a run and the middle drawable otherwise. The plate-code row appears
 * only when the stored preference is 1 and the row has a non-empty plate code. Items come from
 * MyBaseAdapter through getItem and getAllList, and most views are found through ViewHolderUtils.
 */
package com.mibedor.bellepos.adapter;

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
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

public class TransferAlreadyAdapter extends MyBaseAdapter<TransferDetailDtl> {

	private static final String TAG = TransferAlreadyAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Read once in the constructor, so a later change to the preference is not seen until a new
	 * adapter is built; 1 shows plate codes, any other value hides them, and the default is 0.
	 */
	private int show_plateCode ;

	public TransferAlreadyAdapter(Context context, List<TransferDetailDtl> beans) {
		super(beans);
		this.context = context;
		//板次号 是否显示     isShow= 1  ,显示板次号
		show_plateCode = PreferenceUtils.getPrefInt(context, "is_show_platecode", 0);
	}

	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.transferalready_listview_item, parent, false);
		}
		TextView itemNo = (TextView) ViewHolderUtils.get(convertView, R.id.itemNo);
		RelativeLayout rel1 = (RelativeLayout) ViewHolderUtils.get(convertView, R.id.rel1);
		TextView goodsColor = (TextView) ViewHolderUtils.get(convertView, R.id.goodsColorTv);
		TextView goodsname = (TextView) ViewHolderUtils.get(convertView, R.id.goodsnameTv);
		LinearLayout line1 = (LinearLayout) ViewHolderUtils.get(convertView, R.id.line1);
		TextView goodssize = (TextView) ViewHolderUtils.get(convertView, R.id.goodssize);
		TextView goodssum = (TextView) ViewHolderUtils.get(convertView, R.id.goodssum);
		
		// These two views are found with findViewById directly rather than through
		// ViewHolderUtils, so the lookup runs on every bind.
		LinearLayout plateCodeView = (LinearLayout)convertView.findViewById(R.id.plateCode_layout);
		TextView  plateCode = (TextView)convertView.findViewById(R.id.plateCode_text);

		TransferDetailDtl  transferDetailDtl = getItem(position);

		itemNo.setText(transferDetailDtl.getItemCode());
		goodssize.setText(transferDetailDtl.getSizeNo());
		// Joining with an empty string turns the quantity into text; an int passed to setText
		// would be read as a string resource id.
		goodssum.setText(transferDetailDtl.getSendOutQty() + "");
		goodsColor.setText(transferDetailDtl.getColorName());
		goodsname.setText(transferDetailDtl.getItemName());

		// Grouping depends on rows with the same item code being next to each other; for codes A,
		// A, B the header shows on rows 0 and 2 only.
		if (position > 0) {
			if (transferDetailDtl.getItemCode().equals(getAllList().get(position-1).getItemCode())) {
				rel1.setVisibility(View.GONE);
			} else {
				rel1.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(transferDetailDtl.getPlateCode()) && show_plateCode == 1){
					//板次号需要判断是否显示 isShow= 1  ,显示板次号
					plateCodeView.setVisibility(View.VISIBLE);
					plateCode.setText(transferDetailDtl.getPlateCode());
				}else{
					plateCodeView.setVisibility(View.GONE);
				}
			}
		} else {
			rel1.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(transferDetailDtl.getPlateCode()) && show_plateCode == 1) {
				//板次号需要判断是否显示 isShow= 1  ,显示板次号
				plateCodeView.setVisibility(View.VISIBLE);
				plateCode.setText(transferDetailDtl.getPlateCode());
			}else{
				plateCodeView.setVisibility(View.GONE);
			}
		}
		// For codes A, A, B: row 0 is followed by A and gets the middle drawable, row 1 is
		// followed by B and gets the bottom one, and row 2 is last and also gets the bottom one.
		if (position < getCount() - 1) {
			if (!transferDetailDtl.getItemCode().equals(getItem(position + 1).getItemCode())) {
				line1.setBackgroundResource(R.drawable.transfer_down_bg);
			} else {
				line1.setBackgroundResource(R.drawable.transfer_middle_bg);
			}
		} else {
			line1.setBackgroundResource(R.drawable.transfer_down_bg);
		}
		return convertView;
	}
}
