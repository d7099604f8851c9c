/*
 * Shows a bill's notice-transfer detail rows grouped by item code, with notified, sent and waiting
 * quantities and their difference, and lets the user change the waiting quantity, pick a
 * difference reason or delete an empty row. Each edit changes the BillTransferNtDtlDto in the
 * shared list, rebinds the rows, and writes to NotifyDao when that bill has box-detail records.
 * The constructor builds one reason action sheet and reads two preferences, which later decide
 * whether over-quantity input is allowed and whether plate codes show. setShowDiff switches rows
 * into a read-only difference view, and updataList swaps the data source. Rows whose SKU has box
 * numbers open NotifyTransferNtBoxDtlActivity with request code 11 instead of being edited here.
 */
package com.mibedor.bellepos.adapter.notify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.notify.NotifyTransferNtBoxDtlActivity;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.notify.BillTransferNtBarDtlDto;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.view.UIActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知箱配货Adapter（单据）
 *
 */
public class NotifyTransferByBillAdapter extends MyBaseAdapter<BillTransferNtDtlDto>{
	/**
	 * Log tag, used when logging the bound position.
	 */
	private static final String TAG = NotifyTransferByBillAdapter.class.getSimpleName();
	/**
	 * The edit-quantity dialog that is open now. It is replaced each time one is opened, so its
	 * buttons dismiss the most recent one.
	 */
	private Dialog Changedialog;
	/**
	 * Input field of the most recent edit-quantity dialog, read by that dialog's confirm button.
	 */
	private EditText et;
	/**
	 * Only checked for emptiness before the reason sheet is shown; the sheet's own eight items
	 * come from string resources.
	 */
	private List<String> returnReasons = new ArrayList<String>();//原因列表
	/**
	 * The list that getViewItem reads by position; updataList replaces it.
	 */
	private List<BillTransferNtDtlDto> list ;
	/**
	 * One action sheet shared by all rows; its click listener is replaced on every row click so it
	 * acts on that row.
	 */
	private UIActionSheetDialog dialog;
	/**是否展示差异**/
	private boolean isShowDiff = false;
	private Activity context;
    /**
     * Starts as the "choose reason" prompt and then holds the last reason picked on the sheet.
     */
    String reson ;
    /**
     * A field rather than a local, so it is reassigned on each bind; the row listeners capture
     * position, not this holder.
     */
    ViewHolder viewHolder = null ;
    /**  
     * 通知箱从仓库配货是否允许输入的值大于通知箱在途数量：
     * 默认为0(表示不允许) 1（表示允许）
     */
    private String is_notice_qty;
    /**
     * 是否显示板码：
     * 0(表示不显示) 1（表示显示） 默认为0
     */
    private int show_plateCode;

	/**
	 * Builds the reason sheet once, because the same sheet is reused for every row, and caches the
	 * two preference flags for the adapter's lifetime.
	 */
	public NotifyTransferByBillAdapter(Activity context,List<BillTransferNtDtlDto> list) {
		super(list);
		this.context = context;
		this.list = list;
        dialog= new UIActionSheetDialog(context);
        reson = context.getString(R.string.choice_reson);
        dialog.setTitle(context.getString(R.string.PleaseChoice_reson));
        returnReasons.add("已销售");
        returnReasons.add("客定");
        returnReasons.add("残次");
        returnReasons.add("无库存");
        returnReasons.add("畅销款");
        returnReasons.add("团购");
 	    dialog.addSheetItem(context.getString(R.string.Saled),Color.BLACK);
        dialog.addSheetItem(context.getString(R.string.KeDing),Color.BLACK);
        dialog.addSheetItem(context.getString(R.string.Residual),Color.BLACK);
        dialog.addSheetItem(context.getString(R.string.NoQty),Color.BLACK);
        dialog.addSheetItem(context.getString(R.string.BestSeller),Color.BLACK);
        dialog.addSheetItem(context.getString(R.string.GroupBuying),Color.BLACK);
 	    dialog.addSheetItem(context.getString(R.string.ColourDiff),Color.BLACK);
		dialog.addSheetItem(context.getString(R.string.POP),Color.BLACK);
		// Compared with "0" later; any other stored value lets the waiting quantity exceed
		// notified minus sent.
		is_notice_qty = PreferenceUtils.getPrefString(context, "is_more_than_notice_qty", "0");
		// Only the value 1 shows plate codes; the default 0 hides them.
		show_plateCode=PreferenceUtils.getPrefInt(context,"is_show_platecode",0);
	}

	/**
	 * Binds one row and attaches fresh listeners on every call, so each listener works on the
	 * position of the current bind.
	 */
	@Override
	protected View getViewItem(final int position, View convertView, ViewGroup parent) {
		
		// The holder is stored as the view's tag, so a recycled row skips inflation and the
		// findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.notifytransferbybill_item, null);
			viewHolder.head = (RelativeLayout) convertView.findViewById(R.id.head);
			viewHolder.goodsNo = (TextView) convertView.findViewById(R.id.itemCodeTv);
			viewHolder.goodsname = (TextView) convertView.findViewById(R.id.goodsnameTv);
			viewHolder.goodsColor = (TextView) convertView.findViewById(R.id.goodsColorTv);
			viewHolder.line1 = (LinearLayout) convertView.findViewById(R.id.line1);
			viewHolder.line2 = (LinearLayout) convertView.findViewById(R.id.line2);
			viewHolder.goodssizeTxt=(TextView) convertView.findViewById(R.id.goodssize_txt);
			viewHolder.noticesumTxt=(TextView) convertView.findViewById(R.id.noticesum_txt);
			viewHolder.suresumTxt=(TextView) convertView.findViewById(R.id.suresum_txt);
			viewHolder.operate=(LinearLayout) convertView.findViewById(R.id.operate);
			viewHolder.addBtn=(Button) convertView.findViewById(R.id.addBtn);
			viewHolder.waitForTransferEdt=(TextView) convertView.findViewById(R.id.waitfortransfer_edt);	
			viewHolder.subBtn=(Button) convertView.findViewById(R.id.sub_btn);
			viewHolder.diffTxt=(TextView) convertView.findViewById(R.id.diff_txt);	
			viewHolder.selectresontxt=(TextView) convertView.findViewById(R.id.selectresontxt);	
			viewHolder.waitfortransfer_edt2=(TextView) convertView.findViewById(R.id.waitfortransfer_edt2);
	        viewHolder.arrow=(ImageView) convertView.findViewById(R.id.arrow);
			viewHolder.plateCodeView = (LinearLayout) convertView.findViewById(R.id.plateCode_layout);
            viewHolder.plateCode = (TextView) convertView.findViewById(R.id.plateCode_text);

			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.goodsNo.setText(list.get(position).getItemCode());
		// The empty-string prefix turns the int into text, so setText does not read it as a
		// resource id.
		viewHolder.suresumTxt.setText(""+list.get(position).getSendQty());
		viewHolder.goodsname.setText(list.get(position).getItemName());
		viewHolder.goodsColor.setText(list.get(position).getColorName());
		viewHolder.goodssizeTxt.setText(list.get(position).getSizeNo());
		viewHolder.noticesumTxt.setText(""+list.get(position).getQty());
		/** 判断隐藏或显示 head标题行 */
		if (position > 0) {
			Logger.i(TAG, "position", position + "");
			/** 当与上一条记录的商品号不相同时，显示 */
			if (list.get(position).getItemCode().equals(
					list.get(position - 1).getItemCode()) ) {
				viewHolder.head.setVisibility(View.GONE);
				viewHolder.line1.setVisibility(View.GONE);
				
			} else {
				viewHolder.head.setVisibility(View.VISIBLE);
                viewHolder.line1.setVisibility(View.VISIBLE);
                // A plate code shows only on header rows, when the preference is 1 and the row has
                // a plate code.
                if (!TextUtils.isEmpty(list.get(position).getPlateCode())&&show_plateCode==1){
                    viewHolder.plateCodeView.setVisibility(View.VISIBLE);
                    viewHolder.plateCode.setText(list.get(position).getPlateCode());
                }else{
                    viewHolder.plateCodeView.setVisibility(View.GONE);
                }
			}
		} else {
			viewHolder.head.setVisibility(View.VISIBLE);
            viewHolder.line1.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(list.get(position).getPlateCode())&&show_plateCode==1){
                viewHolder.plateCodeView.setVisibility(View.VISIBLE);
                viewHolder.plateCode.setText(list.get(position).getPlateCode());
            }else{
                viewHolder.plateCodeView.setVisibility(View.GONE);
            }

		}

		// Status 1 rows are read-only: no buttons or arrow, waiting shown as 0, and the difference
		// is sent minus notified. Example: notified 10, sent 6 gives -4.
		if(list.get(position).getStatus()== 1){			
			viewHolder.operate.setVisibility(View.GONE);
			viewHolder.waitfortransfer_edt2.setVisibility(View.VISIBLE);
			viewHolder.arrow.setVisibility(View.GONE);
			if(isShowDiff){
				viewHolder.waitfortransfer_edt2.setText("0");
				viewHolder.selectresontxt.setVisibility(View.GONE);
 				int diff = list.get(position).getSendQty()-list.get(position).getQty();
			    viewHolder.diffTxt.setText(""+diff);
			}else{
				viewHolder.waitfortransfer_edt2.setText("0");
				if(!TextUtils.isEmpty(list.get(position).getDiffReason())){
					viewHolder.selectresontxt.setVisibility(View.VISIBLE);
				    viewHolder.selectresontxt.setText(context.getString(R.string.DiffReson)+list.get(position).getDiffReason());
				}else{
					viewHolder.selectresontxt.setVisibility(View.GONE);
					viewHolder.selectresontxt.setText("");
				}
				
				int diff = list.get(position).getSendQty()-list.get(position).getQty();
				viewHolder.diffTxt.setText(""+diff);
			}
		}else if(isShowDiff){
			viewHolder.operate.setVisibility(View.GONE);
			viewHolder.waitfortransfer_edt2.setVisibility(View.VISIBLE);
			viewHolder.arrow.setVisibility(View.GONE);
			viewHolder.waitfortransfer_edt2.setText(""+list.get(position).getWaitQty());
			int diff = list.get(position).getWaitQty()-list.get(position).getQty()+list.get(position).getSendQty();
			viewHolder.diffTxt.setText(""+diff);
			
		}else{
			// The visibility calls here overwrite each other; the end state is buttons shown and
			// the read-only quantity hidden.
			viewHolder.operate.setVisibility(View.VISIBLE);
			viewHolder.waitfortransfer_edt2.setVisibility(View.VISIBLE);
			viewHolder.arrow.setVisibility(View.VISIBLE);
		    viewHolder.waitfortransfer_edt2.setVisibility(View.GONE);
			viewHolder.operate.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(list.get(position).getDiffReason())){
				viewHolder.selectresontxt.setVisibility(View.VISIBLE);
				viewHolder.selectresontxt.setText(context.getString(R.string.DiffReson)+list.get(position).getDiffReason());
			}else{
				viewHolder.selectresontxt.setVisibility(View.GONE);
				viewHolder.selectresontxt.setText("");
			}
			
			viewHolder.waitForTransferEdt.setText(""+list.get(position).getWaitQty());
			int diff = list.get(position).getWaitQty()-list.get(position).getQty()+list.get(position).getSendQty();
			viewHolder.diffTxt.setText(""+diff);
			// The arrow marks a shortfall, the only case where a reason makes sense. Example:
			// waiting 4, notified 10, sent 6 gives 0, so the arrow is hidden.
			if(diff<0){
				viewHolder.arrow.setVisibility(View.VISIBLE);
			}else{
				viewHolder.arrow.setVisibility(View.GONE);
			}		
		}
		//通知数量为0时，字体颜色红色
		if (list.get(position).getQty() == 0) {
			viewHolder.goodssizeTxt.setTextColor(context.getResources().getColor(R.color.red));
			viewHolder.noticesumTxt.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			viewHolder.goodssizeTxt.setTextColor(context.getResources().getColor(R.color.black));
			viewHolder.noticesumTxt.setTextColor(context.getResources().getColor(R.color.black));
		}
		//如果通知箱登记箱号，隐藏加减按钮
		List<BillTransferNtBarDtlDto> billTransferNtBarDtlDtos = NotifyDao
				.getInstance(context).getBillTransferNtBarYdDtl(
						list.get(position).getNotifyBean().getBillNo(),
 						list.get(position).getShopNo(),
						list.get(position).getStoreNo(),
						list.get(position).getShopNoFrom(),list.get(position).getSkuNo());
		// Plus and minus are hidden once the SKU has any record with a box number. They stay
		// visible when there are no records, or exactly one with an empty box number. INVISIBLE
		// keeps their layout space.
		if(billTransferNtBarDtlDtos.size()!=0 && !(billTransferNtBarDtlDtos.size()==1&&TextUtils.isEmpty(billTransferNtBarDtlDtos.get(0).getBoxNo()))){
				viewHolder.addBtn.setVisibility(View.INVISIBLE);
				viewHolder.subBtn.setVisibility(View.INVISIBLE);
		}else{
				viewHolder.addBtn.setVisibility(View.VISIBLE);
			    viewHolder.subBtn.setVisibility(View.VISIBLE);
		}
		//点击差异明细行
		viewHolder.line2.setOnClickListener(new View.OnClickListener() {
			
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
 				// The reason sheet opens only outside difference view, for rows that are not
 				// status 1, have a nonzero notified quantity, and whose waiting quantity differs
 				// from notified minus sent. Example: notified 10, sent 6, waiting 3 opens it.
 				if(!isShowDiff){
 					if(list.get(position).getWaitQty()==list.get(position).getQty()-list.get(position).getSendQty()){
 					}else if(list.get(position).getStatus()==1){
 					}else if(list.get(position).getQty()==0){
					}else{
						if(!ListUtils.isEmpty(returnReasons)){
							// Re-set on each click because the sheet is shared, so the listener
							// captures this row's position.
							dialog.setOnActionSheetClickListener(new UIActionSheetDialog.OnActionSheetClickListener() {
								
								@Override
								public void onClick(String string) {
									// This overload has no SKU, so it fetches records for the
									// whole bill, shop, store and source. It is only used to
									// decide whether the reason must also be written to NotifyDao.
									List<BillTransferNtBarDtlDto> billTransferNtBarDtlDtos = NotifyDao
											.getInstance(context).getBillTransferNtBarYdDtl(
													list.get(position).getNotifyBean().getBillNo(),
													list.get(position).getShopNo(),
													list.get(position).getStoreNo(),
													list.get(position).getShopNoFrom());
					 		        reson = string; 
									// The reason is set in memory first; the rebind on the next
									// line shows it before it is persisted.
									list.get(position).setDiffReason(string);
									NotifyTransferByBillAdapter.this.notifyDataSetChanged();	
									if(billTransferNtBarDtlDtos.size()>0){
										NotifyDao.getInstance(context).
										setBillTransferNtBarYdDtlDiffReason(list.get(position));
									}
								}
							});
							// Passes the row's current reason along when showing the sheet.
							dialog.show(list.get(position).getDiffReason());
				
						}
					}
				}
			    // Analytics tracking runs on every click, including clicks that did nothing.
			    SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		//长按删除尺码明细行
		viewHolder.line2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Only rows with notified 0 and sent 0 can be deleted. Returning false for other
				// rows leaves the long press unconsumed.
				if(list.get(position).getQty() == 0 && list.get(position).getSendQty() == 0){
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getString(R.string.operationHint));
					builder.setMessage(context.getString(R.string.IsNoDeleteSizeDetail));
					builder.setNegativeButton(context.getString(R.string.cannel),	new DialogInterface.OnClickListener() {
						@SensorsDataInstrumented
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Cancel only records the tracking event; nothing changes.
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
					// Deletes the local size row, then that SKU's box records, and only then
					// removes the row from the list.
					builder.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
						@SensorsDataInstrumented
						@Override
						public void onClick(DialogInterface dialog, int which) {
							/**删除尺码数据 local**/
							NotifyInfoDetailDao.getInstance(context).deleteBillTransferNtDtlDto(list.get(position));
							/**删除箱码数据 local**/
							NotifyDao.getInstance(context.getApplicationContext())
							.deleteBillTransferNtBarYdDtl(
									list.get(position).getNotifyBean().getBillNo(),
									list.get(position).getShopNo(),
									list.get(position).getStoreNo(),
									list.get(position).getShopNoFrom(),
									list.get(position).getSkuNo());

							/**删除尺码数据 UI**/
							list.remove(position);
							// Rebinding is needed because every later row moved up by one, and
							// their listeners must capture the new positions.
							notifyDataSetChanged();
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
					builder.create().show();
					return true;
				}else{
					return false;
				}				
			}
		});

		// One listener serves plus, minus and the quantity field, and picks the action from the
		// view id. Its field holds the last record lookup.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			List<BillTransferNtBarDtlDto> billTransferNtBarDtlDtos ;
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.waitfortransfer_edt://改变等待配货数量
					// Status 1 rows ignore taps on the quantity.
					if(list.get(position).getStatus()==1){
					}else{						
						     BillTransferNtDtlDto dtlDto =list.get(position);
						     billTransferNtBarDtlDtos = NotifyDao
								.getInstance(context).getBillTransferNtBarYdDtl(
										dtlDto.getNotifyBean().getBillNo(),
										dtlDto.getShopNo(),
										dtlDto.getStoreNo(),
										dtlDto.getShopNoFrom(),dtlDto.getSkuNo());
							// The same test as the button visibility. No records, or exactly one
							// with an empty box number, opens the edit dialog; otherwise the tap
							// goes to the box detail screen.
							if(billTransferNtBarDtlDtos.size()<=1&&(billTransferNtBarDtlDtos.size()!=1||TextUtils.isEmpty(billTransferNtBarDtlDtos.get(0).getBoxNo()))){
								// When ShopUtil.isRfidEdit reports true, manual quantity editing
								// is skipped and nothing opens.
								if (ShopUtil.isRfidEdit(context)) {
									break;
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								View cview = LayoutInflater.from(context).inflate(R.layout.inventory_reality_dialog_view, null);
								et = (EditText) cview.findViewById(R.id.et);
								// Prefilled with the current waiting quantity, so confirming
								// without typing keeps the value.
								et.setText(list.get(position).getWaitQty()+ "");
								builder.setView(cview);
								builder.setTitle(context.getString(R.string.EditFromSum));
								builder.setNegativeButton(context.getString(R.string.cannel), new DialogInterface.OnClickListener() {

									@SensorsDataInstrumented
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Dismisses the dialog through the stored reference rather
										// than the callback's dialog argument.
										Changedialog.dismiss();
										SensorsDataAutoTrackHelper.trackDialog(dialog, which);
									}
								});
								builder.setPositiveButton(context.getString(R.string.sure), 
										new DialogInterface.OnClickListener() {

									@SensorsDataInstrumented
									@Override
									public void onClick(DialogInterface dialog, int which) {
										int changeCount ;
										// A non-numeric entry only shows a toast. An AlertDialog
										// button closes its dialog by default, so the user must
										// reopen it to retry.
										try {
											changeCount = Integer.parseInt(et.getText().toString().trim());
										} catch (NumberFormatException e) {
											e.printStackTrace();
											ToastUtil.toastL(context, context.getString(R.string.InputNumIllegal));
											SensorsDataAutoTrackHelper.trackDialog(dialog, which);
											return;
										}
										// Negative quantities are rejected.
										if (changeCount < 0) {
											ToastUtil.toastL(context, context.getString(R.string.FromSumBigZero));
											SensorsDataAutoTrackHelper.trackDialog(dialog, which);
										}else if (is_notice_qty.equals("0") && (list.get(position).getQty() - list.get(position).getSendQty() < changeCount)) {
											ToastUtil.toasts(context, context.getString(R.string.NotifyFromNumNotBigNotify));
											SensorsDataAutoTrackHelper.trackDialog(dialog, which);
										}
										else {
											
											// Fetches records without the SKU to decide whether
											// NotifyDao must be updated after the change.
											billTransferNtBarDtlDtos = NotifyDao
													.getInstance(context).getBillTransferNtBarYdDtl(
															list.get(position).getNotifyBean().getBillNo(),
															list.get(position).getShopNo(),
															list.get(position).getStoreNo(),
															list.get(position).getShopNoFrom());
											// When waiting now equals notified minus sent there is
											// no difference left, so the stored reason is cleared
											// in memory and, when records exist, in NotifyDao.
											list.get(position).setWaitQty(changeCount);
											if(list.get(position).getWaitQty()==list.get(position).getQty()-list.get(position).getSendQty()){
												list.get(position).setDiffReason(null);
												if(billTransferNtBarDtlDtos.size()>0){
													NotifyDao.getInstance(context).
													setBillTransferNtBarYdDtlDiffReason(list.get(position));
												}
											}
								
											
											NotifyTransferByBillAdapter.this.notifyDataSetChanged();
											// The new quantity is persisted only when the bill
											// already has box-detail records; otherwise it stays
											// in memory.
											if(billTransferNtBarDtlDtos.size()>0){
												NotifyDao.getInstance(context).
												createOrUpdateTransferNtBarYdDtl(list.get(position));
											}
											Changedialog.dismiss();
											SensorsDataAutoTrackHelper.trackDialog(dialog, which);
										}
									}
								});
								Changedialog = builder.create();
								Changedialog.show();
								break;
							}								
							/**通知箱箱号维护列表详情**/
							FlashIntentUtils.getInstance().putExtra(list.get(position)); 
							// The row goes through FlashIntentUtils, not the intent. Only the
							// position travels as an extra, for use when the result returns.
							Intent intent = new Intent(context.getApplicationContext(), NotifyTransferNtBoxDtlActivity.class);
							intent.putExtra("position", position);
							context.startActivityForResult(intent, 11);
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							// Returning here skips the tracking call at the end, so it is made
							// just above.
							return;
						}
					break;
				case R.id.addBtn://须改变输入等待配货数量
					if (ShopUtil.isRfidEdit(context)) {
						break;
					}
					// With the preference "0", adding stops once waiting reaches notified minus
					// sent. Example: notified 10, sent 6, waiting 4 shows the toast.
					if(is_notice_qty.equals("0")&&(list.get(position).getQty()-list.get(position).getSendQty()<=list.get(position).getWaitQty())){
						ToastUtil.toasts(context, context.getString(R.string.NotifyFromNumNotBigNotify));
					}else{
						List<BillTransferNtBarDtlDto> billTransferNtBarDtlDtos = NotifyDao
								.getInstance(context).getBillTransferNtBarYdDtl(
										list.get(position).getNotifyBean().getBillNo(),
										list.get(position).getShopNo(),
										list.get(position).getStoreNo(),
										list.get(position).getShopNoFrom());
						// After adding one, a waiting quantity that now matches the remainder
						// clears the reason, as in the edit dialog.
						list.get(position).setWaitQty(list.get(position).getWaitQty()+1);
						if(list.get(position).getWaitQty()==list.get(position).getQty()-list.get(position).getSendQty()){
							list.get(position).setDiffReason(null);
							if(billTransferNtBarDtlDtos.size()>0){
								NotifyDao.getInstance(context).
								setBillTransferNtBarYdDtlDiffReason(list.get(position));
							}
						}
			
						NotifyTransferByBillAdapter.this.notifyDataSetChanged();
						if(billTransferNtBarDtlDtos.size()>0){
							NotifyDao.getInstance(context).
							createOrUpdateTransferNtBarYdDtl(list.get(position));
						}
					}
					break;
				case R.id.sub_btn://须改变输入等待配货数量
					if (ShopUtil.isRfidEdit(context)) {
						break;
					}
					// Minus never takes the waiting quantity below zero and, unlike plus, never
					// clears the reason.
					if(list.get(position).getWaitQty()>0){
						list.get(position).setWaitQty(list.get(position).getWaitQty()-1);
						billTransferNtBarDtlDtos = NotifyDao
								.getInstance(context).getBillTransferNtBarYdDtl(
										list.get(position).getNotifyBean().getBillNo(),
										list.get(position).getShopNo(),
										list.get(position).getStoreNo(),
										list.get(position).getShopNoFrom());
						if(billTransferNtBarDtlDtos.size()>0){
							NotifyDao.getInstance(context).
							createOrUpdateTransferNtBarYdDtl(list.get(position));
						}
					}		
					// Rebinds even when nothing changed because waiting was already 0.
					NotifyTransferByBillAdapter.this.notifyDataSetChanged();
					break;
				}	
			    SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};

		// The listeners are reattached on every bind, so a recycled view never keeps an older
		// position.
		viewHolder.addBtn.setOnClickListener(onClickListener);
		viewHolder.subBtn.setOnClickListener(onClickListener);
		viewHolder.waitForTransferEdt.setOnClickListener(onClickListener);

		return convertView;
	}

	/**
	 * Caches a row's child views; it is stored as the row view's tag.
	 */
	private static class ViewHolder {
		/** 商品详情 **/
		public RelativeLayout head ;
		public TextView goodsNo,goodsname,goodsColor,waitfortransfer_edt2,diffTxt;
		public LinearLayout line1,line2,operate;
		public TextView goodssizeTxt,noticesumTxt;
		public TextView suresumTxt;
		public Button addBtn,subBtn;
		public TextView waitForTransferEdt;
		public TextView selectresontxt;
        private ImageView arrow;
        private LinearLayout plateCodeView;
        private TextView plateCode;
	}
	/**设置是否展示差异**/
	public void setShowDiff(boolean isShowDiff){
		// Only sets the flag; rows change at their next bind, so callers must refresh the list.
		this.isShowDiff = isShowDiff;
	}

	/**更新ListView 数据源**/
	public void updataList(List<BillTransferNtDtlDto> showlist) {
		// Keeps this field on the same list the base adapter is given through updateListView, so
		// positions in the listeners match the rows shown.
		this.list = showlist;
		updateListView(list);
	}
	/**
	 * 销毁 窗口
	 */
   public void dimissDialog(){
	   // Closes only the reason sheet; an open edit-quantity dialog is left alone.
	   if( dialog != null  &&   dialog.isShowing()){
		   dialog.dismiss() ;
	   }
   }
   /**
	 * 判断是否在展示
	 */
   public boolean isShowing(){
	   // Reports only the reason sheet, not the edit-quantity dialog.
	   return  dialog.isShowing() ;
   }
}
