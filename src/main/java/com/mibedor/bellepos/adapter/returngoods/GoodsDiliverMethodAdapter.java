/*
 * Shows delivery-method records as two-column list rows. The left column holds the record's code,
 * or a 1-based row number when the adapter is built with type 1. The right column holds the method
 * text.
 */
package com.mibedor.bellepos.adapter.returngoods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.retrurngoods.GoodsDiliverMethod;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * @desc : 查询配送方式adapter
 */

public class GoodsDiliverMethodAdapter extends MyBaseAdapter<GoodsDiliverMethod> {

	private Context context;
	private int mType = 0; // 1: show the row number instead of the code

	/**
	 * Leaves the type at 0, so the left column shows each record's code.
	 */
	public GoodsDiliverMethodAdapter(Context context, List<GoodsDiliverMethod> list) {
		super(list);
		this.context = context;
	}

	public GoodsDiliverMethodAdapter(Context context, List<GoodsDiliverMethod> list, int type) {
		super(list);
		this.context = context;
		this.mType = type;
	}

	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflated against the parent without attaching, so the row keeps the layout
			// parameters from its XML; recycled rows skip this step.
			convertView = LayoutInflater.from(context).inflate(R.layout.consigneecode_listview_item, parent, false);
		}
		// Both views are looked up through ViewHolderUtils on every bind, whether the row is new
		// or recycled.
		TextView codeTextview = (TextView) ViewHolderUtils.get(convertView, R.id.consigneecode_textview);
		TextView addressTextview = (TextView) ViewHolderUtils.get(convertView, R.id.storeaddress_textview);
		GoodsDiliverMethod goodsMethodBean = getItem(position);
		if (mType == 1) {
			// Position is 0-based, so the first row shows 1.
			codeTextview.setText(String.valueOf(position + 1));
		} else {
			codeTextview.setText(goodsMethodBean.getCode());
		}
		addressTextview.setText(goodsMethodBean.getMethod());
		return convertView;
	}

}
