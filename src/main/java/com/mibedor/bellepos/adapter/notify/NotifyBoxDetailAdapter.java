/*
 * Shows read-only per-box notice detail rows grouped by item code. Each row view keeps its
 * looked-up children in a ViewHolder stored as its tag, so a recycled view skips the lookups.
 * Binding hides the editable quantity and reason controls and shows the plain pending-quantity
 * text. It hides the item header when the previous row has the same code and computes a difference
 * whose formula depends on the row status.
 */
package com.mibedor.bellepos.adapter.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.notify.BillTransferNtBarDtlDto;

import java.util.List;

/**
 * 通知单箱号详情adapter
 */
public class NotifyBoxDetailAdapter extends MyBaseAdapter<BillTransferNtBarDtlDto> {
	private List<BillTransferNtBarDtlDto> list;
	private Context context;

	/**
	 * Holds the holder of the row being bound. It is set on every call before use, so it carries
	 * state only within one call.
	 */
	ViewHolder viewHolder = null;

	public NotifyBoxDetailAdapter(Context context, List<BillTransferNtBarDtlDto> list) {
		super(list);
		this.context = context;
		this.list = list;
	}

	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The tag set below is how the else branch gets the same holder back when the view is
			// reused.
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.notifytransferbybill_item, null);
			viewHolder.head = (RelativeLayout)convertView.findViewById(R.id.head) ;
			viewHolder.goodsNo = (TextView) convertView.findViewById(R.id.itemCodeTv);
			viewHolder.goodsname = (TextView) convertView.findViewById(R.id.goodsnameTv);
			viewHolder.goodsColor = (TextView) convertView.findViewById(R.id.goodsColorTv);
			viewHolder.line1 = (LinearLayout) convertView.findViewById(R.id.line1);
			viewHolder.line2 = (LinearLayout) convertView.findViewById(R.id.line2);
			viewHolder.goodssizeTxt = (TextView) convertView.findViewById(R.id.goodssize_txt);
			viewHolder.noticesumTxt = (TextView) convertView.findViewById(R.id.noticesum_txt);
			viewHolder.suresumTxt = (TextView) convertView.findViewById(R.id.suresum_txt);
			viewHolder.operate = (LinearLayout) convertView.findViewById(R.id.operate);
			viewHolder.waitForTransferEdt = (TextView) convertView.findViewById(R.id.waitfortransfer_edt);
			viewHolder.diffTxt = (TextView) convertView.findViewById(R.id.diff_txt);
			viewHolder.selectresontxt = (TextView) convertView.findViewById(R.id.selectresontxt);
			viewHolder.waitfortransfer_edt2 = (TextView) convertView.findViewById(R.id.waitfortransfer_edt2);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//不能操作输入状态
		viewHolder.selectresontxt.setVisibility(View.GONE);
		viewHolder.waitForTransferEdt.setVisibility(View.GONE);
		viewHolder.operate.setVisibility(View.GONE);
		viewHolder.waitfortransfer_edt2.setVisibility(View.VISIBLE);
		//待交货数颜色变为黑色
		viewHolder.waitfortransfer_edt2.setTextColor(context.getResources().getColor(R.color.black));

		// Reads the row from the adapter's own list field, the same list that was passed to the
		// superclass.
		BillTransferNtBarDtlDto dtlDto=list.get(position);
		viewHolder.goodsNo.setText(dtlDto.getItemCode());
		viewHolder.suresumTxt.setText(dtlDto.getSendQty()+"");
		viewHolder.goodsname.setText(dtlDto.getItemName());
		viewHolder.goodsColor.setText(dtlDto.getColorName());
		viewHolder.goodssizeTxt.setText(dtlDto.getSizeNo());
		viewHolder.noticesumTxt.setText(dtlDto.getQty()+"");

		// The header and first line show on row 0 and wherever the item code changes; for codes X,
		// X, Y only rows 0 and 2 show them.
		if(position>0){
			if(list.get(position).getItemCode().equals(list.get(position-1).getItemCode())){
				viewHolder.head.setVisibility(View.GONE);
				viewHolder.line1.setVisibility(View.GONE);
			}else{
				viewHolder.head.setVisibility(View.VISIBLE);
				viewHolder.line1.setVisibility(View.VISIBLE);
			}
		}else{
			viewHolder.head.setVisibility(View.VISIBLE);
			viewHolder.line1.setVisibility(View.VISIBLE);
		}

		//判断待交货数
		if(list.get(position).getStatus()==1){
			viewHolder.waitfortransfer_edt2.setText("0");
			//已交数 - 已通知数
			int diff = list.get(position).getSendQty() - list.get(position).getQty();
			viewHolder.diffTxt.setText(""+diff);
		}else{
			// Otherwise the pending count is shown and added in: 3 pending, 10 notified and 5 sent
			// give 3 - 10 + 5 = -2.
			viewHolder.waitfortransfer_edt2.setText(""+list.get(position).getWaitQty());
			//差异数 = 待交货数 - 已通知数 + 已交数
			int diff = list.get(position).getWaitQty() - list.get(position).getQty()+ list.get(position).getSendQty();
			viewHolder.diffTxt.setText(""+diff);
		}
		return convertView;
	}
	/**
	 * Static and private, so it holds no reference to the adapter.
	 */
	private static class ViewHolder {
		public RelativeLayout head;
		public TextView goodsNo,goodsname,goodsColor,goodssizeTxt,noticesumTxt,suresumTxt,
		waitForTransferEdt,waitfortransfer_edt2,diffTxt,selectresontxt;
		public LinearLayout line1,line2,operate;
	}

}
