/*
 * Binds delivery detail lines on the receiving screen and lets the user change each line's checked
 * quantity. Rows are grouped by adjacent item code. Each row shows sent, checked, difference, and
 * an exception count summed from the line's exception reason string. The +/- buttons, a tap on the
 * checked count (through TakedeliveryChangeDialog, which reports back via result) and the
 * exception dialog all write into the BillDeliveryDtl objects held by the list. Quantity edits go
 * through setCheckQtyAndStockInQtyByStatus, mark the line as updated, refresh the list and call
 * the registered CallBackInterface.
 */
package com.mibedor.bellepos.adapter.takedelivery;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.CircleView;
import com.mibedor.bellepos.view.dialog.TakedeliveryChangeDialog;
import com.mibedor.bellepos.view.dialog.ycDialog;

import java.util.List;

/**
 * 收货确认明细ListViewAdapter类
 * 
 */
public class TakeDeliveryWaitAdapter extends MyBaseAdapter<BillDeliveryDtl> implements TakedeliveryChangeDialog.ChangeListener{
	private static final String TAG = "TakeDeliveryWaitAdapter";

	private Context context;
	/**
	 * Receiving status passed in by the caller. Values 1 and 2 select how quantity edits are
	 * stored. With any other value an edit leaves the quantities unchanged but still marks the
	 * line updated.
	 */
	private Integer status;
	/** 是否开启跨分区 */
	private boolean isCrossZone = false;
    /**
     * When false, the +/- buttons are hidden and tapping the checked count does not open the
     * change dialog. It is set through setShowBox.
     */
    private boolean isShowdiff =true;
	/**
	 * The click handlers read this flag when clicked, so the dialog block applies at once. The +/-
	 * buttons only change visibility at the next bind.
	 */
	public void setCrossZone(boolean b) {
		this.isCrossZone = b;
	}
    private int show_plateCode;
	/**
	 * Created on first use in showDialog and reused for every later row. The current line is
	 * swapped in through setBill.
	 */
	private TakedeliveryChangeDialog   changeDialog;
	public TakeDeliveryWaitAdapter(Context context,
			List<BillDeliveryDtl> dataList, Integer status) {
		super(dataList);
		this.context = context;
		this.status = status;
        show_plateCode = PreferenceUtils.getPrefInt(context, "is_show_platecode", 0);
	}

	@Override
	protected View getViewItem(final int position, View contentView,
			ViewGroup parent) {
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.takedelivery_listview_item, parent, false);
		}

		RelativeLayout rv = ViewHolderUtils.get(contentView,
				R.id.takedelivery_listview_item_rel1);

		final TextView itemCodeTv = ViewHolderUtils.get(contentView,
				R.id.itemCodeTv);
		final TextView goodsColorTv = ViewHolderUtils.get(contentView,
				R.id.goodsColorTv);
		final TextView goodsnameTv = ViewHolderUtils.get(contentView,
                R.id.goodsnameTv);
		LinearLayout boxLayout = ViewHolderUtils.get(contentView,
				R.id.boxNoLayout);
		TextView goodsboxonTv = ViewHolderUtils.get(contentView,
				R.id.goodsboxNoTv);
		LinearLayout lv1 = ViewHolderUtils.get(contentView, R.id.line1);
		LinearLayout lv2 = ViewHolderUtils.get(contentView,
				R.id.line2);
		final TextView goodssizeTv = ViewHolderUtils.get(contentView,
				R.id.goodssize);

		final TextView goodssumTv = ViewHolderUtils.get(contentView,
				R.id.goodssum);

		final TextView realreceiveTv = ViewHolderUtils.get(contentView,
				R.id.realreceive);
		final TextView   ycnumTv = ViewHolderUtils.get(contentView,
				R.id.yc_num);
		Button  addBtn = ViewHolderUtils.get(contentView,
                R.id.add);
		Button subBtn = ViewHolderUtils.get(contentView,
                R.id.sub);
        final CircleView  differentsumCv= ViewHolderUtils.get(contentView,
                R.id.differentsum);
        TextView    goodsBrandTv= ViewHolderUtils.get(contentView,
                R.id.goodsbrandTv);
        LinearLayout plateCodeView = (LinearLayout)contentView.findViewById(R.id.plateCode_layout);
        TextView plateCode = (TextView)contentView.findViewById(R.id.plateCode_text);

		// The grouping rule is the same as the read-only list: the header shows only where the
		// item code differs from the previous row, so equal codes must be adjacent.
		if (position > 0) {
			Logger.i(TAG, "position", position + "");
			if (getItem(position).getItemCode()
					.equals(getItem(position - 1).getItemCode())) {
				rv.setVisibility(View.GONE);
				lv1.setVisibility(View.GONE);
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

		// INVISIBLE keeps the buttons' layout space, so the row does not shift when they are
		// hidden.
		if (isCrossZone||!isShowdiff) {
			addBtn.setVisibility(View.INVISIBLE);
			subBtn.setVisibility(View.INVISIBLE);
		} else {
			addBtn.setVisibility(View.VISIBLE);
			subBtn.setVisibility(View.VISIBLE);
		}
		itemCodeTv.setText(billDeliveryDtl.getItemCode());
		Logger.i(TAG, "goodsNo", billDeliveryDtl.getItemCode());
		goodsColorTv.setText(billDeliveryDtl.getColorName());
		goodsnameTv.setText(billDeliveryDtl.getItemName());
		goodssizeTv.setText(billDeliveryDtl.getSizeNo());
		goodsBrandTv.setText(billDeliveryDtl.getBrandName());

		int sendOutQty = billDeliveryDtl.getSendOutQty();
		goodssumTv.setText(String.valueOf(sendOutQty));
		// A line with 0 or fewer sent shows its size and sent count in red. The else branch
		// restores black because row views are reused.
		if (sendOutQty < 1) {
			goodssizeTv.setTextColor(context.getResources().getColor(R.color.red));
			goodssumTv.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			goodssizeTv.setTextColor(context.getResources().getColor(R.color.black));
			goodssumTv.setTextColor(context.getResources().getColor(R.color.black));
		}
		// The box number shows only when the line has one and BoxNoUtil does not report the shop
		// as being in box mode.
		if(billDeliveryDtl.getBoxNo()==null||billDeliveryDtl.getBoxNo().isEmpty()||BoxNoUtil.isBoxModeShop(context)){
			boxLayout.setVisibility(View.GONE);
		}else{
			boxLayout.setVisibility(View.VISIBLE);
			goodsboxonTv.setText(billDeliveryDtl.getBoxNo());
		}
        realreceiveTv.setText(billDeliveryDtl.getCheckQty()+"");

        differentsumCv.setText(billDeliveryDtl.getSendOutQty()-billDeliveryDtl.getCheckQty()+"");
        // The background marks whether sent and checked match: one colour for any non-zero
        // difference and another for zero.
        if(billDeliveryDtl.getSendOutQty()-billDeliveryDtl.getCheckQty()!=0){
            differentsumCv.setBackgroundColor(Color.parseColor("#969696"));
		}else{
            differentsumCv.setBackgroundColor(Color.parseColor("#F3733F"));
		}
		// Exception reasons are stored as '&'-separated entries of the form 'reason,count', and
		// the counts are summed. For example, "x,2&y,3" shows 5. Empty entries are skipped, but
		// each other entry needs a comma followed by an integer, otherwise parsing throws.
		if(!TextUtils.isEmpty(billDeliveryDtl.getYcReason())) {
			String[] strings = billDeliveryDtl.getYcReason().split("&");
			int sum= 0;
			for (String s : strings) {
				if(!TextUtils.isEmpty(s)) {
					String[] s1 = s.split(",");
					sum += Integer.parseInt(s1[1]);
				}
			}
			ycnumTv.setText(sum+"");
		}else{
			ycnumTv.setText("0");
		}

		// A new listener is built on every bind and captures this row's billDeliveryDtl. Each
		// row's views therefore act on their own line even though later binds overwrite the field.
		onclickListener = new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.add:
						Logger.i(TAG, "add");
						// In RFID edit mode, manual changes are refused. The click is tracked here
						// because returning early skips the tracking call at the end of onClick.
						if (ShopUtil.isRfidEdit(context)) {
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						int addcheckQty = billDeliveryDtl.getCheckQty().intValue()+ 1;
						// Routed through the status. In status 1 this also resets stockInQty to
						// sendOutQty.
						setCheckQtyAndStockInQtyByStatus(
								billDeliveryDtl, addcheckQty);
						billDeliveryDtl.setDetailstatus(Constant.BILL_DELIVERY_DETAIL_STATUS_UPDATE);
						notifyDataSetChanged();
						callBackInterface.onChange();
						break;

					case R.id.sub:
						Logger.i(TAG, "sub");
						if (ShopUtil.isRfidEdit(context)) {
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						// The count stops at zero: a line with 0 checked is left unchanged and no
						// callback fires.
						if(billDeliveryDtl.getCheckQty() >= 1) {
							int subcheckQty = billDeliveryDtl.getCheckQty() - 1;
							setCheckQtyAndStockInQtyByStatus(
									billDeliveryDtl, subcheckQty);
							billDeliveryDtl.setDetailstatus(Constant.BILL_DELIVERY_DETAIL_STATUS_UPDATE);
							notifyDataSetChanged();
							callBackInterface.onChange();
						}
						break;
					case  R.id.realreceive:
						if (ShopUtil.isRfidEdit(context)) {
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						// 只有非跨分区且显示差异时可以更改数量
						if (!isCrossZone &&isShowdiff) {
                            showDialog(billDeliveryDtl);
						}
						break;
					case R.id.yc_num:
						// A fresh dialog is created on each tap, seeded with the current reasons
						// and checked quantity. On submit only the reason string is stored and the
						// list refreshed. The line is not marked updated and onChange is not
						// called.
						ycDialog = new ycDialog(context,billDeliveryDtl.getYcReason(),billDeliveryDtl.getCheckQty(),new ycDialog.OnSubmitListener() {
							@Override
							public void onResult(String Str,int num){
								billDeliveryDtl.setYcReason(Str);
								ycDialog.dismiss();
								notifyDataSetChanged();
							}

						});
						ycDialog.show();

						break;

					default:
						break;
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};

		addBtn.setOnClickListener(onclickListener);
		subBtn.setOnClickListener(onclickListener);
		realreceiveTv.setOnClickListener(onclickListener);
		ycnumTv.setOnClickListener(onclickListener);


		return contentView;
	}
    /**
     * The user's choice comes back through result(), which applies it like a +/- edit.
     */
    private void showDialog(BillDeliveryDtl billDeliveryDtl) {
		if(changeDialog==null){
			changeDialog = new TakedeliveryChangeDialog(context,this);
		}
		changeDialog.setBill(billDeliveryDtl);
        changeDialog.show();
    }


	/**
	 * 根据当前收货状态设置数量
	 */
	private void setCheckQtyAndStockInQtyByStatus(
			BillDeliveryDtl billDeliveryDtl, int qty) {
		// Status 1 sets stockInQty to sendOutQty whatever qty is. Status 2 changes only checkQty.
		// For example, with status 1, 10 sent and qty 7, stockInQty becomes 10 and checkQty 7.
		// status is unboxed here, so it must be non-null.
		if (status == 1) {
			billDeliveryDtl.setStockInQty(billDeliveryDtl
					.getSendOutQty());
			billDeliveryDtl.setCheckQty(qty);
		} else if (status == 2) {
			billDeliveryDtl.setCheckQty(qty);
		}
	}

	/**
	 * Holds only the most recently built listener; the views keep their own references.
	 */
	private View.OnClickListener onclickListener;
	private CallBackInterface callBackInterface;
    private ycDialog ycDialog;

    public CallBackInterface getAddSubItemClickLister() {
		return callBackInterface;
	}

	/**
	 * Must be set before any quantity edit, because add, sub and result call onChange on this
	 * listener directly.
	 */
	public void setAddSubItemClickLister(CallBackInterface addSubItemClickLister) {
		this.callBackInterface = addSubItemClickLister;
	}

	@Override
	public void result(boolean result, int num,BillDeliveryDtl billDeliveryDtl) {
		if (result) {
			setCheckQtyAndStockInQtyByStatus(
					billDeliveryDtl, num);
			billDeliveryDtl.setDetailstatus(Constant.BILL_DELIVERY_DETAIL_STATUS_UPDATE);
			notifyDataSetChanged();
			callBackInterface.onChange();
		}

	}

	/**
	 * Controls isShowdiff. Passing false hides the +/- buttons and blocks the checked-count
	 * dialog.
	 */
	public void setShowBox(boolean b) {
		this.isShowdiff = b;
	}
}
