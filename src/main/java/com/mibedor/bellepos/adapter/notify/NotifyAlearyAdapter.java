/*
 * Renders completed transfer-notice detail rows grouped by shop or store and item code. For each
 * position the row compares its group key with the rows before and after it. The header and first
 * line show only when the previous row differs. The size line gets a middle background when the
 * next row continues the group and a bottom one when the group ends. Quantities are written as
 * text, and a positive difference is shown in red.
 */
package com.mibedor.bellepos.adapter.notify;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

/**
 * 通知单已完成列表adapter
 */
public class NotifyAlearyAdapter extends MyBaseAdapter<BillTransferNtDtlDto> {
	private List<BillTransferNtDtlDto> list;
	private Context context;

	public NotifyAlearyAdapter(Context context, List<BillTransferNtDtlDto> list) {
		super(list);
		this.context = context;
		this.list = list;
	}
	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.notifyaleary_item, parent, false);
		}

		//商号 抬头
		RelativeLayout rel1Rv = ViewHolderUtils.get(convertView, R.id.rel1);
		TextView shopNameTv = ViewHolderUtils.get(convertView, R.id.itemNo);
		//货号
		TextView itemCodeTv = ViewHolderUtils.get(convertView, R.id.itemcode_txt);
		LinearLayout line1Lv = ViewHolderUtils.get(convertView, R.id.line1);

		//规格sizeNo
		LinearLayout line3Lv = ViewHolderUtils.get(convertView, R.id.line3);
		TextView sizeTv = ViewHolderUtils.get(convertView, R.id.size_txt);
		//通知数
		TextView  noticesumTV= ViewHolderUtils.get(convertView, R.id.noticesum_txt);
		//确认数
		TextView  suresumTv= ViewHolderUtils.get(convertView, R.id.suresum_txt);
		//差异数
		TextView  diffTv= ViewHolderUtils.get(convertView, R.id.diff_txt);
		//原因
		TextView  resonTv= ViewHolderUtils.get(convertView, R.id.reson_txt);

		BillTransferNtDtlDto billTransferNtDtlDto = getItem(position);

		String currentShopNo;
		// Bill types 1317 and 1320 take the shop name; every other type takes the store name. The
		// chosen name is the group key.
		if(billTransferNtDtlDto.getBillType() == 1317 || billTransferNtDtlDto.getBillType()==1320){
			shopNameTv.setText(billTransferNtDtlDto.getShopName());
			currentShopNo = billTransferNtDtlDto.getShopName();
		}else{
			shopNameTv.setText(billTransferNtDtlDto.getStoreName());
			currentShopNo = billTransferNtDtlDto.getStoreName();
		}
		// A null name becomes empty, so the equals checks below are never called on null and two
		// missing names count as the same group.
		if(currentShopNo==null){
			currentShopNo = "";
		}
		//前商号
		String preShopNo;
		// Row 0 always starts a group. For example, keys A/X, A/X, A/Y show a header on rows 0 and
		// 2 only.
		if (position > 0) {
			if(billTransferNtDtlDto.getBillType() ==1317 || billTransferNtDtlDto.getBillType()==1320 ){
				// The neighbour's name is picked using the current row's bill type, not the
				// neighbour's.
				preShopNo = getItem(position - 1).getShopName();
			}else{
				preShopNo = getItem(position - 1).getStoreName();
			}
			if(preShopNo==null){
				preShopNo = "";
			}
			//判断当前商号货号是相同
			if (currentShopNo.equals(preShopNo) && billTransferNtDtlDto.getItemCode().equals(getItem(position-1).getItemCode())) {
				rel1Rv.setVisibility(View.GONE);
				line1Lv.setVisibility(View.GONE);
			} else {
				rel1Rv.setVisibility(View.VISIBLE);
				line1Lv.setVisibility(View.VISIBLE);
			}
		} else {
			rel1Rv.setVisibility(View.VISIBLE);
			line1Lv.setVisibility(View.VISIBLE);
			line3Lv.setBackgroundResource(R.drawable.transfer_down_bg);
		}
		//如果有下一条记录。判断下一个记录的店铺名是否相同
		String nextShopNo ;
		// In the same example, row 0 gets the middle background, row 1 the bottom one, and the
		// last row always gets the bottom one.
		if (position < getCount()-1) {
			if(billTransferNtDtlDto.getBillType()== 1317 || billTransferNtDtlDto.getBillType() == 1320){
				nextShopNo = getItem(position + 1).getShopName();
			}else{
				nextShopNo = getItem(position + 1).getStoreName();
			}
			if(nextShopNo==null){
				nextShopNo = "";
			}
			//如果相同还是中间背景，不相同则为下部背景
			if (currentShopNo.equals(nextShopNo) && billTransferNtDtlDto.getItemCode().equals(getItem(position +1).getItemCode())) {
				line3Lv.setBackgroundResource(R.drawable.transfer_middle_bg);
			} else {
				line3Lv.setBackgroundResource(R.drawable.transfer_down_bg);
			}
		} else {
			line3Lv.setBackgroundResource(R.drawable.transfer_down_bg);
		}


		itemCodeTv.setText(billTransferNtDtlDto.getItemCode());
		sizeTv.setText(billTransferNtDtlDto.getSizeNo());
		// Numbers are joined with an empty string so setText gets text; an int would be read as a
		// resource id.
		noticesumTV.setText(billTransferNtDtlDto.getQty()+"");
		suresumTv.setText(billTransferNtDtlDto.getSendQty()+"");
		diffTv.setText(billTransferNtDtlDto.getDiffQty()+"");
		resonTv.setText(billTransferNtDtlDto.getReason());

		// The colour is set on both branches because a recycled row view keeps the colour of the
		// row it showed last.
		if(billTransferNtDtlDto.getDiffQty() > 0){
			diffTv.setTextColor(Color.RED);
		}else{
			diffTv.setTextColor(Color.BLACK);
		}

		return convertView;
	}

}
