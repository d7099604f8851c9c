/*
 * Shows a list of goods SKUs grouped by goods code, where a group is a run of adjacent rows with
 * the same code, so the list must be ordered with equal codes together. Only the first row of a
 * group shows the header (rel1). Tapping that header flips the group's expanded flag in
 * expandCheck, and expanding reveals line1 on the header row and line2 on every row of the group.
 * Tapping line2 flips the SKU's own check flag. Both taps call notifyDataSetChanged, which redraws
 * every row from the changed state.
 */
package com.mibedor.bellepos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.maindata.GoodsSku;

import java.util.HashMap;
import java.util.List;

public class AddGoodsAdapter extends MyBaseAdapter<GoodsSku> {

	private static final String TAG = "AddGoodsAdapter";
	/**
	 * Expanded state per goods code, shared by all rows of a group; a code gets false when its
	 * first row is drawn and keeps its value across redraws.
	 */
	private HashMap<String, Boolean> expandCheck = new HashMap<String, Boolean>();
	private Context context;

	public AddGoodsAdapter(Context context, List<GoodsSku> data) {

		super(data);
		this.context = context;
	}

	@Override
	protected View getViewItem(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.addgoods_listview_item2, null);
			holder = new ViewHolder();
			holder.rel1 = (RelativeLayout) convertView
					.findViewById(R.id.rel1);
			holder.itemCodeTv = (TextView) convertView
					.findViewById(R.id.itemCodeTv);
			holder.goodsnameTv = (TextView) convertView
					.findViewById(R.id.goodsnameTv);
			holder.goodsColorTv = (TextView) convertView
					.findViewById(R.id.goodsColorTv);
			holder.brandName = (TextView) convertView
					.findViewById(R.id.brandName);
			// 前后边
			holder.line1 = (LinearLayout) convertView
					.findViewById(R.id.line1);
			holder.line2 = (LinearLayout) convertView
					.findViewById(R.id.line2);

			holder.chk = (CheckBox) convertView.findViewById(R.id.chk);
			holder.sizeTv = (TextView) convertView.findViewById(R.id.sizeTv);

			// 展开
			holder.expandImg = (TextView) convertView
					.findViewById(R.id.expandImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		final GoodsSku sku = getItem(position);
        // The checkbox only mirrors the SKU's flag; it is set on every bind so a recycled row
        // never keeps the previous item's tick.
        holder.chk.setChecked(sku.getIscheck());
		holder.itemCodeTv.setText(sku.getGoods().getCode());
		holder.goodsnameTv.setText(sku.getGoods().getName());
		holder.sizeTv.setText(sku.getSizeNo());
		holder.goodsColorTv.setText(sku.getGoods().getColorName());
		holder.brandName.setText(sku.getGoods().getBrandName());
		// 展开收缩控制
		if (expandCheck == null) {
			expandCheck = new HashMap<String, Boolean>();
		}
		final String skucode = sku.getGoods().getCode();
		Boolean temp = expandCheck.get(skucode);
		// Seeding a missing code with false makes the unboxing on the next line safe and starts
		// every group collapsed.
		if (temp == null) {
			expandCheck.put(skucode, false);
		}
		boolean check = expandCheck.get(skucode);

		// 布局跳转
		if (position > 0) {
			Logger.i(TAG, "position", position+"");
			GoodsSku sku2 = getItem(position - 1);
			if (sku.getGoods().getCode().equals(sku2.getGoods().getCode())) {
				// 商品编号和前面一样
				holder.rel1.setVisibility(View.GONE);
				holder.line1.setVisibility(View.GONE);
			} else {
                holder.rel1.setVisibility(View.VISIBLE);
				// 不一样
				if (check) {
                    holder.line1.setVisibility(View.VISIBLE);
				} else {
					holder.line1.setVisibility(View.GONE);
				}
			}
		} else {
            holder.rel1.setVisibility(View.VISIBLE);
            if (check) {
				holder.line1.setVisibility(View.VISIBLE);
			} else {
				holder.line1.setVisibility(View.GONE);
			}
		}

		if (check) {
			holder.line2.setVisibility(View.VISIBLE);
		}else{
			holder.line2.setVisibility(View.GONE);
		}
		// The last row of a group, or of the whole list, gets the bottom background; rows followed
		// by the same code get the middle background.
		if (position < getCount() - 1) {
			GoodsSku sku2 = getItem(position + 1);
			if (!sku.getGoods().getCode().equals(sku2.getGoods().getCode())) {
				// 商品编号和后面不一样
				holder.line2.setBackgroundResource(R.drawable.transfer_down_bg);

			}else{
				holder.line2.setBackgroundResource(R.drawable.transfer_middle_bg);
			}
		} else {
			holder.line2.setBackgroundResource(R.drawable.transfer_down_bg);
		}

		 holder.line2.setOnClickListener(new View.OnClickListener() {
		 @Override
		 @SensorsDataInstrumented
		 public void onClick(View v) {
		 // Changing the bean directly means the new check state survives view recycling, because
		 // the next bind reads it back.
		 if (sku.getIscheck()) {
		 sku.setIscheck(false);
		 }else{
		 sku.setIscheck(true);
		 }
		 AddGoodsAdapter.this.notifyDataSetChanged();
		 SensorsDataAutoTrackHelper.trackViewOnClick(v);
		 }
		 });
		// 展开
		holder.rel1.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// A null or true entry becomes false and only a stored false becomes true, so a
				// group toggles with each tap.
				if (expandCheck.get(skucode) != null
						&& expandCheck.get(skucode) == false) {
					expandCheck.put(skucode, true);

				} else {
					expandCheck.put(skucode, false);
				}
				AddGoodsAdapter.this.notifyDataSetChanged();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		return convertView;
	}

	public class ViewHolder {

		public RelativeLayout rel1;
		public TextView itemCodeTv;
		public TextView goodsnameTv;
		public TextView sizeTv;
		public TextView goodsColorTv;
		public TextView brandName;
		private TextView expandImg;
		public LinearLayout line1;
		public LinearLayout line2;
		public CheckBox chk;
	}
}
