/*
 * Shows the lines of a return-goods bill, one BillDeliveryReturnDtl per row, grouped visually by
 * item code, and lets the user edit them while edit mode is on. Each edit goes the same way: it
 * changes the bean, writes it through BillDeliveryReturnDtlDao, then redraws with
 * notifyDataSetChanged. The edits are plus/minus quantity, a typed quantity returned through
 * result(), a new box number and deleting a row. Quantity changes and deletes also call the
 * CallBackInterface onChange, so the host must call setAddSubItemClickLister before the user
 * edits. When ShopUtil.isRfidEdit is true, quantity edits are locked, and the difference reason is
 * edited in ReturnReasonEditActivity.
 */
package com.mibedor.bellepos.adapter.returngoods;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.returngoods.ReturnReasonEditActivity;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.retrurngoods.BillDeliveryReturnDtl;
import com.mibedor.bellepos.db.impl.BillDeliveryReturnDtlDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;
import com.mibedor.bellepos.view.dialog.ReturnGoodsChangeDialog;
import com.mibedor.bellepos.view.dialog.TransferMsgDialog;

import java.util.List;

/**
 * Implements ReturnGoodsChangeDialog.ChangeListener so the quantity dialog reports back through
 * result().
 */
public class ReturnGoodsWaitAdapter extends MyBaseAdapter<BillDeliveryReturnDtl> implements ReturnGoodsChangeDialog.ChangeListener{

    private static  final  String TAG="TransferGoodsWaitAdapter";
	private Context context;
	private Dialog boxNodialog;
	/**
	 * Decides whether the delete, add and subtract controls show and whether taps on quantity, box
	 * and size act; setIsEdit does not redraw, so rows pick up a new value only when next bound.
	 */
	private boolean isEdit = false;
	/**
	 * One confirm-delete dialog is shared by all rows; each delete tap replaces its submit
	 * listener, so ok() acts on the row tapped last.
	 */
	private TransferMsgDialog dialog;
	private ReturnGoodsChangeDialog changeDialog;
	private CallBackInterface mAddSubItemClickLister;
	private TextView msg;
	private BillDeliveryReturnDtlDao billDeliveryReturnDtlDao;
	/**
	 * Trimmed box number of the row whose box dialog was opened last; the batch button moves every
	 * row matching it.
	 */
	private String boxnoString = "";
    //1 = show the plate code row
    private int show_plateCode;

	 public void setIsEdit(boolean isEdit){
		 this.isEdit = isEdit;
	 }
	 
	public ReturnGoodsWaitAdapter(Context context, List<BillDeliveryReturnDtl> beans) {
		super(beans);
		this.context = context;
		dialog = new TransferMsgDialog(context,
				context.getString(R.string.confirm_delete_item));
		billDeliveryReturnDtlDao = new BillDeliveryReturnDtlDao(context);
        // Read once here, so a later change to the preference shows only in a new adapter.
        show_plateCode = PreferenceUtils.getPrefInt(context, "is_show_platecode", 0);
	}

	@Override
	protected View getViewItem(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each visibility below is set on every branch to clear state left
		// by the previous row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.return_wait_listview_item, parent, false);
		}
		
		TextView itemCode = (TextView) ViewHolderUtils.get(convertView, R.id.itemCodeTv);
		TextView boxNo = (TextView) ViewHolderUtils.get(convertView, R.id.boxNoText);
		TextView goodssize_txt = ViewHolderUtils.get(convertView, R.id.noticesum_txt);
		TextView ColorName = ViewHolderUtils.get(convertView, R.id.goodsColorTv);
		TextView goodsname = (TextView) ViewHolderUtils.get(convertView, R.id.goodsnameTv);
		RelativeLayout rel1 = ViewHolderUtils.get(convertView, R.id.rel1);
		LinearLayout line1 = ViewHolderUtils.get(convertView, R.id.line1);
		LinearLayout line2 = ViewHolderUtils.get(convertView, R.id.line2);
		ImageView deleteImg = ViewHolderUtils.get(convertView, R.id.delete_img);
		Button addBtn = ViewHolderUtils.get(convertView, R.id.addBtn);
		TextView goodsumEdt = ViewHolderUtils.get(convertView, R.id.goodsum_edt);
		Button subBtn = ViewHolderUtils.get(convertView, R.id.sub_btn);
		TextView realreceiveTxt  = ViewHolderUtils.get(convertView, R.id.realreceive_txt);
		TextView brandName  = ViewHolderUtils.get(convertView, R.id.brandName);

        LinearLayout plateCodeView = (LinearLayout) convertView.findViewById(R.id.plateCode_layout);
        TextView plateCode = (TextView) convertView.findViewById(R.id.plateCode_text);

		final BillDeliveryReturnDtl billDeliveryReturnDtl=getItem(position);
		itemCode.setText(billDeliveryReturnDtl.getItemCode());
		boxNo.setText(billDeliveryReturnDtl.getBoxNo());
		goodssize_txt.setText(billDeliveryReturnDtl.getSizeNo());
		ColorName.setText(billDeliveryReturnDtl.getColorName());

		Logger.i(TAG, "itemName",billDeliveryReturnDtl.getItemName());
		goodsname.setText(billDeliveryReturnDtl.getItemName());
		brandName.setText(billDeliveryReturnDtl.getBrandName());
		// The int quantities are turned into strings first, since TextView.setText(int) would
		// treat the number as a resource id.
		goodsumEdt.setText(billDeliveryReturnDtl.getSendOutQty()+"");

		realreceiveTxt.setText(billDeliveryReturnDtl.getStockInQty()+"");

		if(getAllList() != null && position <= getAllList().size()){
			if(isEdit){
				deleteImg.setVisibility(View.VISIBLE);
				addBtn.setVisibility(View.VISIBLE);
				subBtn.setVisibility(View.VISIBLE);
				deleteImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						// The listener is set at click time so ok() captures this row's position
						// and bean rather than those of an earlier tap.
						dialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {
							
							@Override
							public void ok() {
								Logger.i(TAG, "dialog--delete 删除操作");
								Logger.i(TAG, "要删除的itemcode ",billDeliveryReturnDtl.getItemCode());
                                // The row is deleted by bill, item, size and box, then removed
                                // from the in-memory list at the captured position. The host is
                                // told to recount, and the RFID record for the bill's SKU is
                                // removed.
                                billDeliveryReturnDtlDao.deleteByItemCodeAndSize(billDeliveryReturnDtl.getBillNo(),
										billDeliveryReturnDtl.getItemCode(), billDeliveryReturnDtl.getSizeNo(), billDeliveryReturnDtl.getBoxNo());
								getAllList().remove(position);
								notifyDataSetChanged();
								mAddSubItemClickLister.onChange();
                                RecordRfidDbManager.getInstance(context).deleteRfidSkuId(billDeliveryReturnDtl.getBillNo(),
                                        billDeliveryReturnDtl.getSkuNo());
								
							}
						});
						dialog.show();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
			}else{
				deleteImg.setVisibility(View.INVISIBLE);
				addBtn.setVisibility(View.INVISIBLE);
				subBtn.setVisibility(View.INVISIBLE);
			}
		}

		// Rows of the same item code share one header: for codes A, A, B the header, divider and
		// plate code show on rows 0 and 2 and are hidden on row 1.
		if (position > 0) {
			Logger.i(TAG, "position", position+"");
			if (billDeliveryReturnDtl.getItemCode().equals(getItem(position - 1)
					.getItemCode())) {
				rel1.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
                plateCodeView.setVisibility(View.GONE);
			}else {
				rel1.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
                // The plate code shows only on a header row, when it is non-empty and the
                // preference equals 1.
                if(!TextUtils.isEmpty(billDeliveryReturnDtl.getPlateCode()) && show_plateCode == 1) {
                    plateCodeView.setVisibility(View.VISIBLE);
                    plateCode.setText(billDeliveryReturnDtl.getPlateCode());
                }else {
                    plateCodeView.setVisibility(View.GONE);
                }
			}
		} else {
			rel1.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(billDeliveryReturnDtl.getPlateCode()) && show_plateCode == 1) {
                plateCodeView.setVisibility(View.VISIBLE);
                plateCode.setText(billDeliveryReturnDtl.getPlateCode());
            }else {
                plateCodeView.setVisibility(View.GONE);
            }
		}

		// The bottom background closes a group: with A, A, B row 0 gets the middle background and
		// rows 1 and 2 get the down background, the last row always getting it.
		if (position < (getCount() - 1)) {
			if (!billDeliveryReturnDtl.getItemCode().equals(getItem(position + 1).getItemCode())) {
				line2.setBackgroundResource(R.drawable.transfer_down_bg);
			}else {
				line2.setBackgroundResource(R.drawable.transfer_middle_bg);
			}
		} else {
			line2.setBackgroundResource(R.drawable.transfer_down_bg);
		}


		// A single listener per bind dispatches on the view id, and each path tracks the click
		// before it leaves.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.addBtn://增加发出数量
				    // In RFID edit mode taps on the quantity controls are ignored and only the
				    // click is tracked.
				    if(ShopUtil.isRfidEdit(context)){
				        SensorsDataAutoTrackHelper.trackViewOnClick(v);
				        return;
                    }
					// There is no isEdit check here because the button is INVISIBLE outside edit
					// mode, and invisible views get no clicks.
					billDeliveryReturnDtl.setSendOutQty(billDeliveryReturnDtl.getSendOutQty()+1);
					billDeliveryReturnDtlDao.update(billDeliveryReturnDtl);
					notifyDataSetChanged();
					mAddSubItemClickLister.onChange();
					break;
				case R.id.sub_btn://减少发出数量
                    if(ShopUtil.isRfidEdit(context)){
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
					// The quantity stops at zero: 3 becomes 2, but at 0 the tap does nothing and
					// the host is not notified.
					if (billDeliveryReturnDtl.getSendOutQty() >= 1) {
						billDeliveryReturnDtl.setSendOutQty(billDeliveryReturnDtl.getSendOutQty() - 1);
						billDeliveryReturnDtlDao.update(billDeliveryReturnDtl);
						notifyDataSetChanged();
						mAddSubItemClickLister.onChange();
					}
					break;
				case R.id.goodsum_edt://更改发出数量
                    if(ShopUtil.isRfidEdit(context)){
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
					if (isEdit) {
						// The typed quantity comes back later through result().
						showDialog(billDeliveryReturnDtl);
					}
					break;
				case R.id.boxNoText://更改箱号
					if(isEdit)
					clearSqlData(billDeliveryReturnDtl);
					break;
				case R.id.noticesum_txt://更改差异原因
					if(isEdit){
						// The bean travels as an intent extra, and context must be a BaseActivity
						// for the cast below; the activity receives the outcome under request code
						// 110.
						Intent intent = new Intent(context,ReturnReasonEditActivity.class);
						intent.putExtra("billDtl",billDeliveryReturnDtl );
						((BaseActivity)context).startActivityForResult(intent,110);
					}
					break;
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};
		boxNo.setOnClickListener(onClickListener);
		subBtn.setOnClickListener(onClickListener);
		addBtn.setOnClickListener(onClickListener);
		goodsumEdt.setOnClickListener(onClickListener);
		// The size text carries the noticesum_txt id, so tapping the size opens the reason editor.
		goodssize_txt.setOnClickListener(onClickListener);
		return convertView;
	}
	public CallBackInterface getAddSubItemClickLister() {
		return mAddSubItemClickLister;
	}

	public void setAddSubItemClickLister(CallBackInterface addSubItemClickLister) {
		this.mAddSubItemClickLister = addSubItemClickLister;
	}
	
	/**
	 * The dialog is built once and then given the tapped row before each show.
	 */
	private void showDialog(BillDeliveryReturnDtl billDeliveryReturnDtl) {
		if(changeDialog == null){
			changeDialog = new ReturnGoodsChangeDialog(context, this);
		}
		changeDialog.setBill(billDeliveryReturnDtl);
		changeDialog.show();
	}
	
	/*
	 * 箱号更改弹出菜单设置
	 */
	private void clearSqlData(final BillDeliveryReturnDtl billDeliveryReturnDtl) {
		// A single AlertDialog is reused; an open one is dismissed first so it can be shown again
		// with this row.
		if(boxNodialog == null) {
			boxNodialog = new AlertDialog.Builder(context).create();
		} else {
			boxNodialog.dismiss();
		}
		
		boxNodialog.setCancelable(true);
		boxNodialog.show();
		Window window = boxNodialog.getWindow();
		// The layout is set after show() and inflated anew each time, so the EditText starts empty
		// and the buttons below bind to this row.
		window.setContentView(R.layout.dialog_alter_boxno);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside the
		// AlertDialog.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		msg = (TextView) window.findViewById(R.id.msg);
		// A row without a box number leaves msg empty, and the batch change then moves nothing.
		boxnoString = null;
		if (billDeliveryReturnDtl.getBoxNo() != null) {
			boxnoString = billDeliveryReturnDtl.getBoxNo().trim();
			msg.setText(context.getString(R.string.current_boxno)
					+ boxnoString);
		}
		final EditText boxEditText = (EditText) window
				.findViewById(R.id.editText1);
		Button ok = (Button) window.findViewById(R.id.okBtn);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				String boxNo = boxEditText.getText().toString().trim();
				if (boxNo.isEmpty()) {
					ToastUtil.toasts(context, context.getString(R.string.please_input_boxno));
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				// A change is refused when this SKU already has a line in the new box on the same
				// bill, which would give two lines for one SKU and box.
				if(billDeliveryReturnDtlDao.queryBySkuNoAndBoxNo(billDeliveryReturnDtl.getBillNo(),
						billDeliveryReturnDtl.getSkuNo(), boxNo)!=null){								
						ToastUtil.toasts(context,context.getResources().getString(R.string.transferBoxFail));
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				  billDeliveryReturnDtl.setBoxNo(boxNo);
				  billDeliveryReturnDtlDao.update(billDeliveryReturnDtl);
				  notifyDataSetChanged();
				  boxNodialog.dismiss();
				  SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		Button Batch = (Button) window.findViewById(R.id.BatchBtn);
		Batch.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				String boxNo = boxEditText.getText().toString().trim();
				if (boxNo.isEmpty()) {
					ToastUtil.toasts(context, context.getString(R.string.please_input_boxno));
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				// The batch change runs the same check for the tapped row before it touches any
				// row.
				if(billDeliveryReturnDtlDao.queryBySkuNoAndBoxNo(billDeliveryReturnDtl.getBillNo(),
						billDeliveryReturnDtl.getSkuNo(), boxNo)!=null){								
						ToastUtil.toasts(context,context.getResources().getString(R.string.transferBoxFail));
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				// Every row whose trimmed box equals boxnoString moves to the new box. For
				// example, with old box B1 and new box B2, all B1 rows become B2.
				for (BillDeliveryReturnDtl transferGoods : getAllList()) {
					//将原箱号改为新箱号
					
					if(transferGoods.getBoxNo()!=null&&transferGoods.getBoxNo().trim().equals(boxnoString))
					{
						// A row whose SKU already has a line in the new box is skipped without
						// notice and keeps its old box.
						if(billDeliveryReturnDtlDao.queryBySkuNoAndBoxNo(transferGoods.getBillNo(),
								transferGoods.getSkuNo(), boxNo)==null){
							transferGoods.setBoxNo(boxNo);
							billDeliveryReturnDtlDao.update(transferGoods);
						}
					}
				}
				notifyDataSetChanged();
				boxNodialog.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		Button cancel = (Button) window.findViewById(R.id.cancelBtn);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				boxNodialog.dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

	}

	@Override
	public void result(boolean flag, int count, BillDeliveryReturnDtl billDeliveryReturnDtl) {
		if(flag){
			billDeliveryReturnDtl.setSendOutQty(count);
			billDeliveryReturnDtlDao.update(billDeliveryReturnDtl);
			notifyDataSetChanged();
			mAddSubItemClickLister.onChange();
		}		
	}
 
}
