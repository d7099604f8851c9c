/*
 * Edits the waiting-to-send quantity of each barcode or box row under one notice detail line, then
 * saves the rows and returns the total to the caller. `initDate` takes the detail DTO from
 * `FlashIntentUtils` and a row position from the intent. It loads the matching rows through
 * `NotifyDao` and binds them to `NotifyTransferByBillAdapter`, whose +, − and tap-to-edit controls
 * change `waitQty` on the row objects in place. On Save, the quantities are summed and checked
 * against the remaining notice quantity (qty − sendQty). Rows are persisted, and result code 11
 * carries the sum and the position back.
 */
package com.mibedor.bellepos.activity.notify;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.notify.BillTransferNtBarDtlDto;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.List;

/**
 * 箱条码通知查看商品详情界面
 */
public class NotifyTransferNtBoxDtlActivity extends BaseActivity {
	/**
	 * Title bar whose left button closes the screen through `click`.
	 */
	private TitleBarView titleBar;// 标题
	
	/**
	 * Supplies the lookup keys and the qty and sendQty that define the remaining quantity checked
	 * on Save.
	 */
	public BillTransferNtDtlDto billTransferNtDtlDto;
	public Context context;
	public List<BillTransferNtBarDtlDto> list;
	/**
	 * Value "0" forbids saving a total above the remaining quantity; any other value allows it.
	 * The default is "0" when the preference is unset.
	 */
	public String is_notice_qty;
	/**
	 * Row index in the calling screen, returned unchanged so the caller knows which line the total
	 * belongs to.
	 */
	public int position;
	
	private Button cancelBtn;
	private Button sureBtn;
	private ListView listview;
	private Dao<BillTransferNtBarDtlDto, String> billTransferNtBarDtlDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifytransferbybill);
		context = this;
		initTitleView();
		initView();
		initDate();
		// Read after the adapter is set up, but still inside `onCreate`, so it is available before
		// any Save click can occur.
		is_notice_qty= PreferenceUtils.getPrefString(this, "is_more_than_notice_qty", "0");
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left://返回
			finish();
			break;
		case R.id.checkAgainBtn://保存
			// Takes the rows from the adapter, including every +, − and dialog edit.
			list = adapter.getAllList();
			
			//验证准备发货数量
			int WaitQty=0;
			for (BillTransferNtBarDtlDto billTransferNtBarDtlDto : list) {
				WaitQty+=billTransferNtBarDtlDto.getWaitQty();
			}
			if(is_notice_qty.equals("0") && WaitQty>(billTransferNtDtlDto.getQty()-billTransferNtDtlDto.getSendQty())){
				ToastUtil.toasts(context, getString(R.string.NotifyFromNumNotBigNotify));
				return;
			}
			// When the total reaches or exceeds the remaining quantity, no difference is left to
			// explain, so every row's `diffReason` is cleared. Example: remaining 6, total 6
			// clears; total 5 keeps the reasons.
			if(WaitQty>=(billTransferNtDtlDto.getQty()-billTransferNtDtlDto.getSendQty())){
				for (BillTransferNtBarDtlDto E_billTransferNtBarDtlDto : list) {
					E_billTransferNtBarDtlDto.setDiffReason(null);
				}
			}
			
			NotifyDao.getInstance(context).createOrUpdateTransferNtBarYdDtl(list);
			Intent intent = new Intent();
			intent.putExtra("WaitQtys", WaitQty);
			intent.putExtra("position", position);
			// The caller receives result code 11 with extras "WaitQtys" (the sum) and "position".
			setResult(11,intent);
			finish();
			break;
		// The button with id `sureBtn` is labelled Cancel in `initView`, so this branch closes
		// without saving or setting a result.
		case R.id.sureBtn://取消
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initTitleView() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(getString(R.string.NotifyGoodsDetailed));
		titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBar.setBtnLeftOnclickListener(this);

	}

	@Override
	protected void initView() {
		// Hides the `rel1` section of the shared layout, which this screen does not use.
		findViewById(R.id.rel1).setVisibility(View.GONE);
		
		// In this screen the `checkAgainBtn` view acts as Save and the `sureBtn` view as Cancel;
		// `click` switches on these ids.
		sureBtn = (Button) findViewById(R.id.checkAgainBtn);
		sureBtn.setText(getString(R.string.Save));
		cancelBtn = (Button) findViewById(R.id.sureBtn);
		cancelBtn.setText(getString(R.string.cannel));
		
		sureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		listview.setDividerHeight(0);
		listview.setPadding(0, 0, 0, 0);
		listview.setVerticalScrollBarEnabled(false);
	}

	private void initDate() {
		billTransferNtBarDtlDao=DbManager.getInstance(getBaseContext()).getDao(BillTransferNtBarDtlDto.class);
		 // The detail DTO comes from `FlashIntentUtils`, not from intent extras. Only the position
		 // is read from the intent, and that requires the intent to carry extras.
		 billTransferNtDtlDto = (BillTransferNtDtlDto) FlashIntentUtils.getInstance().getExtra();
		position = getIntent().getExtras().getInt("position",0);
		// Rows are selected by notice bill number, shop, store, source shop and SKU taken from the
		// detail DTO.
		list = NotifyDao.getInstance(getApplicationContext()).getBillTransferNtBarYdDtl(
				billTransferNtDtlDto.getNotifyBean().getBillNo(), 
				billTransferNtDtlDto.getShopNo(), 
				billTransferNtDtlDto.getStoreNo(),
				billTransferNtDtlDto.getShopNoFrom(), 
				billTransferNtDtlDto.getSkuNo());
		// Stored in the `adapter` field, which the Save branch of `click` reads, so this must run
		// before Save is possible.
		adapter = new NotifyTransferByBillAdapter(list);
		listview.setAdapter(adapter);
	}

	/**
	 * Holds one row's views. `head` and `line1` are toggled to group rows of the same item.
	 */
	private static class ViewHolder {
		// 虚化层
		public RelativeLayout head;
		// 商品编号
		public TextView goodsNo;
		// 商品名称
		public TextView goodsname;
		// 商品颜色
		public TextView goodsColor;
		// 商品尺码
		public TextView goodsSize;
		// 操作
		public LinearLayout operate;
		// +按钮
		public Button addBtn;
		// -按钮
		public Button subBtn;
		// 条码 或箱条码
		public TextView goodsboxTxt;
		// 待发货数量
		public TextView waitForTransferEdt;
		
		public LinearLayout line1;
		public LinearLayout line2;
	}
	/**
	 * Set in `initDate`; the Save handler reads the edited rows from it.
	 */
	public NotifyTransferByBillAdapter adapter;

	/**
	 * 商品数据适配器
	 */

	public class NotifyTransferByBillAdapter extends MyBaseAdapter<BillTransferNtBarDtlDto> {
		 private List<BillTransferNtBarDtlDto> list;
		/**
		 * Kept as an adapter field and reassigned on every `getViewItem` call; it refers to the
		 * holder of the row being bound.
		 */
		ViewHolder viewHolder = null;
		 /**
	     * 修改数量的弹出窗口
	     */
	    private Dialog Changedialog;
	    /**
	     * A single edit field shared across dialogs; it is replaced each time a quantity dialog
	     * opens, and the positive button reads the current one.
	     */
	    private EditText et;
		public NotifyTransferByBillAdapter(List<BillTransferNtBarDtlDto> list) {
			super(list);
			this.list = list;
		}

		@Override
		protected View getViewItem(final int position, View convertView, ViewGroup parent) {
			// New rows inflate the layout and store a holder as the tag; recycled rows reuse it.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.notifytransferbybillbox_item, null);
				// 虚化
				viewHolder.head = (RelativeLayout) convertView.findViewById(R.id.head);
				// 商品编号
				viewHolder.goodsNo = (TextView) convertView.findViewById(R.id.itemCodeTv);
				// 商品名称
				viewHolder.goodsname = (TextView) convertView.findViewById(R.id.goodsnameTv);
				// 商品颜色
				viewHolder.goodsColor = (TextView) convertView.findViewById(R.id.goodsColorTv);
				// 商品尺码
				viewHolder.goodsSize = (TextView) convertView.findViewById(R.id.goodsSizeTv);
				viewHolder.line1=(LinearLayout)convertView.findViewById(R.id.line1);
				viewHolder.line2=(LinearLayout)convertView.findViewById(R.id.line2);
				// 条码 或箱条码
				viewHolder.goodsboxTxt = (TextView) convertView.findViewById(R.id.goodsbox_txt);  
				// 操作
				viewHolder.operate = (LinearLayout) convertView.findViewById(R.id.operate);
				// +按钮
				viewHolder.addBtn = (Button) convertView.findViewById(R.id.addBtn);
				// 待发货数量
				viewHolder.waitForTransferEdt = (TextView) convertView.findViewById(R.id.waitfortransfer_edt);
				// -按钮
				viewHolder.subBtn = (Button) convertView.findViewById(R.id.sub_btn);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			BillTransferNtBarDtlDto billTransferNtBarDtlDto = list.get(position);
			// 商品编号
			viewHolder.goodsNo.setText(billTransferNtBarDtlDto.getItemCode());
			// 商品名称
			viewHolder.goodsname.setText(billTransferNtBarDtlDto.getItemName());
			// 商品颜色
			viewHolder.goodsColor.setText(billTransferNtBarDtlDto.getColorName());
			// 商品尺码
			viewHolder.goodsSize.setText(billTransferNtBarDtlDto.getSizeNo());
			// 待发货数量
			viewHolder.waitForTransferEdt.setText(billTransferNtBarDtlDto.getWaitQty()+"");
			if(TextUtils.isEmpty(billTransferNtBarDtlDto.getBoxNo())){
				viewHolder.goodsboxTxt.setText(getString(R.string.notbox));
			}else{
				viewHolder.goodsboxTxt.setText(billTransferNtBarDtlDto.getBoxNo());
			}
			// Groups consecutive rows of the same item code under one header: the header and
			// `line1` are hidden when the code equals the previous row's. Example: codes A, A, B
			// show headers on rows 0 and 2 only. Both branches set visibility, so recycled rows
			// are reset.
			if (position > 0) {
				Logger.i(TAG, "position", position+"");
				if(list.get(position).getItemCode().equals(list.get(position-1).getItemCode())){
					viewHolder.head.setVisibility(View.GONE);
					viewHolder.line1.setVisibility(View.GONE);
				}else {
					viewHolder.head.setVisibility(View.VISIBLE);
					viewHolder.line1.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.head.setVisibility(View.VISIBLE);
				viewHolder.line1.setVisibility(View.VISIBLE);
			}
			//监听
			View.OnClickListener onClickListener=new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					switch(v.getId()){
					case R.id.addBtn:
						// In RFID edit mode, manual changes are ignored. The click is tracked
						// before returning because the early return skips the tracking call at the
						// end.
						if(ShopUtil.isRfidEdit(context)){
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						// Increments have no upper bound here; the cap is only checked on Save.
						// When waitQty reaches qty − sendQty (e.g. qty 5, sendQty 2, waitQty 3),
						// that row's `diffReason` is cleared.
						list.get(position).setWaitQty(list.get(position).getWaitQty()+1);
						if(list.get(position).getWaitQty()==list.get(position).getQty()-list.get(position).getSendQty()){
							list.get(position).setDiffReason(null);
						}
						NotifyTransferByBillAdapter.this.notifyDataSetChanged();
						break;
					case R.id.sub_btn:
						if(ShopUtil.isRfidEdit(context)){
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						// Decrements stop at zero, so waitQty never goes negative through this
						// button.
						if(list.get(position).getWaitQty()>0){
							list.get(position).setWaitQty(list.get(position).getWaitQty()-1);
						}
						NotifyTransferByBillAdapter.this.notifyDataSetChanged();
						break;
					case R.id.waitfortransfer_edt:
						if(ShopUtil.isRfidEdit(context)){
							SensorsDataAutoTrackHelper.trackViewOnClick(v);
							return;
						}
						// Opens an input dialog prefilled with the row's current waitQty.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						View cview = LayoutInflater.from(context).inflate(R.layout.inventory_reality_dialog_view, null);
		                et = (EditText) cview.findViewById(R.id.et);
		                et.setText(list.get(position).getWaitQty()+"");
		                builder.setView(cview);
		                builder.setTitle(getString(R.string.EditFromSum));

		                builder.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
		                    @Override
		                    @SensorsDataInstrumented
		                    public void onClick(DialogInterface dialog, int which) {
		                        // `Changedialog` is assigned from `builder.create()` before the
		                        // dialog is shown, so it is set by the time either button can run.
		                        Changedialog.dismiss();
		                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
		                    }
		                });

		                builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
		                    @Override
		                    @SensorsDataInstrumented
		                    public void onClick(DialogInterface dialog, int which) {

		                        int changeCount;
		                        try {
		                            // Empty or non-numeric text raises `NumberFormatException`;
		                            // the user gets a toast and the row is left unchanged.
		                            changeCount = Integer.parseInt(et.getText().toString().trim());
		                        } catch (NumberFormatException e1) {
		                            e1.printStackTrace();
		                            ToastUtil.toastL(context, getString(R.string.InputNumIllegal));
		                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
		                            return;
		                        }
		                        // Negative values are rejected, while zero is accepted. Unlike the
		                        // + button, this path does not clear `diffReason` and has no upper
		                        // bound.
		                        if (changeCount < 0) {
		                            ToastUtil.toastL(context, getString(R.string.FromSumBigZero));
		                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
		                        } else {
		                        	list.get(position).setWaitQty(changeCount);
		                            NotifyTransferByBillAdapter.this.notifyDataSetChanged();
		                            Changedialog.dismiss();
		                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
		                        }
		                    }
		                });

		                Changedialog = builder.create();
		                Changedialog.show();
						break;
					default:
						break;
					}
					// Tracks the click once for the branches that reach the end of the switch.
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			};
			viewHolder.addBtn.setOnClickListener(onClickListener);
			viewHolder.subBtn.setOnClickListener(onClickListener);
			viewHolder.waitForTransferEdt.setOnClickListener(onClickListener);
			return convertView;
		}
}
}
