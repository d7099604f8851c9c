/*
 * Lists delivery lines with their storage location. A brand header shows only where the brand
 * changes from the previous row, and each item-code group is closed with a different background.
 * Tapping a storage code opens a LocationPopupWindow for that line's storage, anchored on the
 * tapped view. The adapter only reads the lines and never edits them.
 */
package com.mibedor.bellepos.adapter.takedelivery;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.LocationPopupWindow;

import java.util.List;

public class TakeDetailStorageAdapter extends MyBaseAdapter<BillDeliveryDtl>{
	private static String TAG = "TakeDetailStorageAdapter";
	private Context context;

	public TakeDetailStorageAdapter(Context context,
			List<BillDeliveryDtl> billDeliveryDtls) {
		super(billDeliveryDtls);
		this.context = context;
	}

	@Override
	protected View getViewItem(final int position, View contentView,
			ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.takedetaillocation_listview_item, parent, false);
		}

		final TextView brandNo_tv = ViewHolderUtils.get(contentView,
				R.id.brandNo);
		final TextView goodNo_tv = ViewHolderUtils.get(contentView,
				R.id.goodNo);
		RelativeLayout rv = ViewHolderUtils.get(contentView, R.id.rel1);
		final TextView goodsize_tv = ViewHolderUtils.get(contentView,
				R.id.goodSize);
		final TextView goodsum_tv = ViewHolderUtils.get(contentView,
				R.id.goodsum);
		final TextView storage_tv = ViewHolderUtils.get(contentView,
				R.id.storage);
		LinearLayout line3 = ViewHolderUtils.get(contentView, R.id.line3);

		final BillDeliveryDtl billDeliveryDtl = getItem(position);
		// The header is grouped by brand number, while the background below depends on item code.
		// One brand header can therefore sit above several item groups.
		if (position > 0) {
			if (billDeliveryDtl.getBrandNo().equals(
					getItem(position - 1).getBrandNo())) {
				rv.setVisibility(View.GONE);
			} else {
				rv.setVisibility(View.VISIBLE);
			}
		} else {
			rv.setVisibility(View.VISIBLE);
			line3.setBackgroundResource(R.drawable.transfer_down_bg);
		}
		// Down background when the next row has a different item code or this is the last row,
		// middle background otherwise. For item codes A, A, B, row 0 gets middle and rows 1 and 2
		// get down.
		if (position < getCount() - 1) {
			if (!billDeliveryDtl.getItemCode().equals(
					getItem(position + 1).getItemCode())) {
				line3.setBackgroundResource(R.drawable.transfer_down_bg);
			} else {
				line3.setBackgroundResource(R.drawable.transfer_middle_bg);
			}
		} else {
			line3.setBackgroundResource(R.drawable.transfer_down_bg);
		}
		// 品牌
		brandNo_tv.setText(billDeliveryDtl.getBrandName());
		// 货号
		goodNo_tv.setText(billDeliveryDtl.getItemCode());

		// 尺码
		goodsize_tv.setText(billDeliveryDtl.getSizeNo());
		// 调拨数
		goodsum_tv.setText(billDeliveryDtl.getSendOutQty()+"");
		// 库位码
		storage_tv.setText(billDeliveryDtl.getStorage());

		// A listener is built on each bind so it refers to this row's line. The popup opens only
		// when the line has an item code, and the click is tracked either way.
		storage_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (!TextUtils.isEmpty(billDeliveryDtl.getItemCode())) {
					LocationPopupWindow popupWindow = new LocationPopupWindow(context,billDeliveryDtl.getStorage());
					popupWindow.showPop(storage_tv);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		return contentView;
	}
}
