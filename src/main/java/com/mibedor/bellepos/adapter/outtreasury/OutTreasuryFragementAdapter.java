/*
 * Binds outbound-stock bill records to list rows. Each row shows a 1-based row number, the bill
 * number, the creation date, the bill and goods quantities and the creating user. A ViewHolder is
 * built when a row is first inflated and stored as the view's tag, so recycled rows skip the id
 * lookups.
 */
package com.mibedor.bellepos.adapter.outtreasury;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.outtreasury.OutTreasuryBean;

import java.util.List;

public class OutTreasuryFragementAdapter extends MyBaseAdapter<OutTreasuryBean> {
	/**
	 * 上下文环境
	 */
	private Context context;

	private static final String TAG = "OutTreasuryFragementAdapter";
	
	
	public OutTreasuryFragementAdapter(Context context, List<OutTreasuryBean> treasuryBeans) {
		super(treasuryBeans);
		this.context = context;
	}
	

	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout parameters on the XML root are not
			// applied to the row.
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_outtreasury_list, null);
			holder = new ViewHolder();
			holder.numTv = (TextView) convertView.findViewById(R.id.numText);
			holder.billNo = (TextView) convertView.findViewById(R.id.goodsno_textview);
			holder.dateTv=(TextView) convertView.findViewById(R.id.dateTv);
			holder.goodQty = (TextView) convertView.findViewById(R.id.goodqty_tv);
			holder.name = (TextView) convertView.findViewById(R.id.nameTv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		OutTreasuryBean treasuryBean= getItem(position);
		// Position is 0-based and is added to 1 before the string is joined, so position 0 shows
		// "1", not "01".
		holder.numTv.setText(position+1+"");
		holder.billNo.setText(treasuryBean.getBillNo());
		// Keeps only the part before the first space, the date of a "date time" string; a value
		// with no space is shown whole, and the value must not be null.
		holder.dateTv.setText(treasuryBean.getCreateTime().split(" ")[0]);
		// Builds one line of the form "<bill label>：3    <goods label>12", with a full-width colon
		// after the first label and four spaces between the two parts.
		holder.goodQty.setText(context.getString(R.string.OutBillNum2)+"："+treasuryBean.getBillQty()+"    "+context.getString(R.string.GoodsNum)+treasuryBean.getGoodsQty());
		holder.name.setText(treasuryBean.getCreateUser());
		
		return convertView;
	}
	

	/**
	 * Holds the row's text views so that a recycled row can be rebound without calling
	 * findViewById again.
	 */
	public class ViewHolder {
		/**序号*/
		public TextView numTv;
		/**单号*/
		public TextView billNo;
		/**日期*/
		public TextView dateTv;
		/**出库偶数/商品数*/
		public TextView goodQty;
		/**操作人*/
		public TextView name;
	}

	
}
