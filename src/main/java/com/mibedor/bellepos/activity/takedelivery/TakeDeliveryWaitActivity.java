/*
 * Shows one delivery bill's receiving detail and lets the clerk check quantities, store a
 * temporary save, re-check on the barcode screen, and confirm receipt. onCreate wires the DAOs,
 * title bar and views, then initDate reads the bill header from the launching intent and loads its
 * detail rows on a background Task; each Task reports back through the codes 100, 101 or 102 to
 * doInUI. The shared list billDeliveryDtls feeds the totals, the difference filter, the temporary
 * save and the confirm path, and the totals computed in changeGoodsSumTextView feed the confirm
 * dialog. Confirming writes the rows and RFID data in one transaction, asks for a stock-in date,
 * marks the header status 9, and uploads when a network is present. RFID rows not yet saved for
 * this bill are checked on back and deleted on destroy when RFID is enabled.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.takedelivery.TakeDeliveryWaitAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryData;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TakeDeliveryWaitActivity extends BaseActivity {
	private View scoreHeadView;
	private TitleBarView title;
	private TextView addressTv;
	private TextView billNotexTv;
	private TextView dateTv;
	private TextView goodsstateTv;
	private TextView goodssumTv;
	private AlertDialog dialog;
	private Button surebtn;
	private Button checkagainBtn;// 核单的按钮
	private Button wait_takeDelivery;
	private ListView lv;
	private TextView remark;
	private TextView deliverNum;// 发货数量
	private TextView examineNum;// 查验数量
	private TextView differenceNum;// 差异数量
	private RelativeLayout deliverLay;
	// 未保存的提示dialog
	private UIAlertDialog confirmBackDialog;
	private BillDeliveryDtlDao billDeliveryDetailDao;
	private BillDeliveryWaitListDao billDeliveryWaitListDao;
	private TakeDeliveryWaitAdapter adapter;
	/**
	 * Detail rows of the current bill, replaced by the background load, by adapter.getAllList()
	 * before a save or confirm, and by the barcode screen's result; all totals and the difference
	 * view are computed from this list.
	 */
	private List<BillDeliveryDtl> billDeliveryDtls = new ArrayList<BillDeliveryDtl>();
	private BillDeliveryWaitList billDeliveryWaitList;
	/**
	 * Checked total parsed from the examine label when the confirm dialog opens, then written to
	 * the header in billDeliveryWaitListDaoUpdate.
	 */
	private int checkTotalQty = 0;
	/**
	 * Send-out time of the bill, in milliseconds, taken from the header when the confirm dialog
	 * opens; it sets both bounds of the accepted stock-in date.
	 */
	private long sendOutDate;
	/**
	 * Sum of send-out quantities over billDeliveryDtls, recomputed by changeGoodsSumTextView and
	 * shown in the red difference hint.
	 */
	private int sum = 0;
	/**
	 * Stock-in time chosen in the confirm dialog; it starts as the later of now and the send-out
	 * time and only changes when a pick passes both date checks.
	 */
	private long stockInDate;
	private String remarkStr = "";
	private String stockInremarkStr = "";
	private EditText stockInrk;// 入库备注
	/**
	 * True while the full list is shown, so the next tap on the right title button switches to the
	 * difference view.
	 */
	private Boolean showDiff = true;
	/**
	 * Guards the confirm button against repeated taps; it is set back to true on result 100 or 101
	 * and by either button of the date dialog.
	 */
	private boolean surebtnClick = true;
	// 暂存按钮是否可点击
	boolean mIsCanClickZCBtn = true;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	// 选择时间弹出框
	private LinearLayout timeChoice;
	private LinearLayout datePickerLay;
	private TextView choiceEndTime;
	private TextView sureMsg;
	/**
	 * Header status captured at load and passed to every adapter built here.
	 */
	private Integer status;
	private CommonProDialog commonProDialog;
	// 差异数量总和
	private int differenceSum;
	// 查验数量
	private int examineSum;
	// 是否开启可修改差异验货
	private int IS_OPEN_DIFF_TAKEDELIVERY;

	/**
	 * Order matters: the DAOs must exist before initDate starts the load, and initView must have
	 * found the views that initDate fills.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_takedelivery_wait);
		initDao();
		initTitleView();
		initView();
		initDate();
	}

	/**
	 * Both DAOs are singletons obtained with the application context.
	 */
	private void initDao() {
		this.billDeliveryDetailDao = BillDeliveryDtlDao.getInstance(getApplicationContext());
		billDeliveryWaitListDao = BillDeliveryWaitListDao.getInstance(getApplicationContext());

	}

	/**
	 * The left title button goes through clickBack, the same path as the hardware back key; the
	 * right one toggles between all rows and the difference rows.
	 */
	@Override
	protected void initTitleView() {
		scoreHeadView = findViewById(R.id.score_head);
		title = (TitleBarView) scoreHeadView.findViewById(R.id.title_bar);
		title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		title.setBtnLeftOnclickListener(onBtnLeftClickListener);
		title.setTitleText(getString(R.string.takeDelivery_detail));
		title.setBtnRight(R.drawable.show_differ_img);
		title.setBtnRightOnclickListener(onBtnRightClickListener);

	}

	/**
	 * Finds the views and registers this activity as click listener for the re-check, confirm,
	 * temporary save and remark views, so their clicks reach click(View).
	 */
	@SuppressWarnings("unused")
	@Override
	protected void initView() {
		commonProDialog = new CommonProDialog(this);
		surebtn = (Button) findViewById(R.id.sureBtn);
		surebtn.setText(getString(R.string.confirm_billDelivery));
		wait_takeDelivery = (Button) findViewById(R.id.wait_TransferBtn);
		wait_takeDelivery.setText(getString(R.string.temporary_save));
		wait_takeDelivery.setVisibility(View.VISIBLE);
		wait_takeDelivery.setOnClickListener(this);
		checkagainBtn = (Button) findViewById(R.id.checkAgainBtn);
		billNotexTv = (TextView) findViewById(R.id.billNoTv);

		dateTv = (TextView) findViewById(R.id.dateTv);
		addressTv = (TextView) findViewById(R.id.addressTv);
		goodsstateTv = (TextView) findViewById(R.id.goodsstateTv);
		goodssumTv = (TextView) findViewById(R.id.goodsSumTv);
		lv = (ListView) findViewById(R.id.lv);
		checkagainBtn.setOnClickListener(this);
		surebtn.setOnClickListener(this);
		remark = (TextView) findViewById(R.id.remark);
		remark.setOnClickListener(this);

		deliverNum = (TextView) findViewById(R.id.deliver_num);
		examineNum = (TextView) findViewById(R.id.examine_num);
		differenceNum = (TextView) findViewById(R.id.difference_num);
		deliverLay = (RelativeLayout) findViewById(R.id.deliver_lay);
		deliverLay.setVisibility(View.VISIBLE);

		// 入库备注：
		findViewById(R.id.take_remark_lay).setVisibility(View.VISIBLE);
		stockInrk = (EditText) findViewById(R.id.take_remark);
		// 初始化未保存的提示对话框
		initConfirmBackDialog();

	}

	/**
	 * The dialog warns that RFID data is unsaved; Yes finishes the activity without saving it, No
	 * only closes the dialog.
	 */
	private void initConfirmBackDialog() {
		confirmBackDialog = new UIAlertDialog(TakeDeliveryWaitActivity.this);
		confirmBackDialog.setTitle(getString(R.string.have_NotsaveData_IsBack));
		confirmBackDialog.setActionButton(getString(R.string.yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirmBackDialog.setCancelButton(getString(R.string.no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmBackDialog.dismiss();
			}
		});
	}

	/**
	 * 删除未保存的rfid
	 */
	private void deleteUnsaveAndUnconfirmRfid() {
		ThreadUtils.getInstance().execuse(new Task(TakeDeliveryWaitActivity.this) {

			@Override
			public void doInUI(Object t, Integer what) {

			}

			@Override
			public void doInBackground() {
				// An empty order number is passed on when the header or its bill number is
				// missing; the same fallback is used by clearAllRfid, hasUnSaveRfid and
				// makeRfidSave.
				String orderNo = "";
				if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
					orderNo = billDeliveryWaitList.getBillNo();
				}
				TakeDeliveryRfidDbManager.getInstance(TakeDeliveryWaitActivity.this).deleteUnsaveAndUnconfirm(orderNo);
				RecordRfidDbManager.getInstance(TakeDeliveryWaitActivity.this).deleteUnsaveAndUnconfirm(orderNo);
			}
		});
	}

	/**
	 * 删除全部的rfid
	 */
	private void clearAllRfid() {
		// Deletes every RFID row of this bill from both RFID stores on a worker thread; it is
		// called only from the clear branch of the re-check dialog.
		ThreadUtils.getInstance().execuse(new Task(TakeDeliveryWaitActivity.this) {

			@Override
			public void doInUI(Object t, Integer what) {

			}

			@Override
			public void doInBackground() {
				String orderNo = "";
				if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
					orderNo = billDeliveryWaitList.getBillNo();
				}
				TakeDeliveryRfidDbManager.getInstance(TakeDeliveryWaitActivity.this).deleteRfid(orderNo);
				RecordRfidDbManager.getInstance(TakeDeliveryWaitActivity.this).deleteRfid(orderNo);
			}
		});

	}

	/**
	 * Despite its name, this zeroes the checked quantity: it asks the DAO to zero the bill's rows
	 * and sets checkQty to 0 on each row in memory. A SQLException is only printed, and the
	 * in-memory rows are zeroed even then.
	 */
	private void resetStockInQtys(List<BillDeliveryDtl> list) {
		if (list != null) {
			try {
				billDeliveryDetailDao.setAllZeroByBillNo(billDeliveryWaitList.getBillNo());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setCheckQty(0);
			}
		}

	}

	/**
	 * 是否有未保存的RFID
	 * 
	 * @return
	 */
	private boolean hasUnSaveRfid() {
		// Runs on the calling thread and asks only the take-delivery RFID store whether imported
		// rows for this bill are still unsaved.
		String orderNo = "";
		if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
			orderNo = billDeliveryWaitList.getBillNo();
		}
		return TakeDeliveryRfidDbManager.getInstance(TakeDeliveryWaitActivity.this).hasImportUnsaveRfid(orderNo);
	}

	@SuppressLint({ "ResourceAsColor", "DefaultLocale" })
	private void initDate() {
		// The preference defaults to 0 when unset, which counts as the difference check being
		// switched off.
		IS_OPEN_DIFF_TAKEDELIVERY = PreferenceUtils.getPrefInt(this, "is_open_diff_takedelivery", 0);
		// The bill header comes from the intent extras under "billdeliverywaitlist"; the send-out
		// remark label is shown only when that remark is non-empty.
		billDeliveryWaitList = (BillDeliveryWaitList) getIntent().getExtras().get("billdeliverywaitlist");
		remarkStr = billDeliveryWaitList.getSendOutRemark();
		stockInremarkStr = billDeliveryWaitList.getStockInRemark();
		if (!TextUtils.isEmpty(remarkStr)) {
			remark.setVisibility(View.VISIBLE);
			remark.setText(String.format("%s", remarkStr));
		}
		if (!TextUtils.isEmpty(stockInremarkStr)) {
			stockInrk.setText(String.format("%s", stockInremarkStr));
		}
		status = billDeliveryWaitList.getStatus();
		// The adapter starts on the still empty billDeliveryDtls; the background load below
		// supplies the rows later through updateListView.
		adapter = new TakeDeliveryWaitAdapter(TakeDeliveryWaitActivity.this, billDeliveryDtls, status);
		adapter.setAddSubItemClickLister(new CallBackInterface() {
			@Override
			public void onChange() {
				changeGoodsSumTextView();
			}
		});

		// 非开启差异验货，直接做全量入库
		if (billDeliveryWaitList != null && ((billDeliveryWaitList.getBillType() == 1328
				|| billDeliveryWaitList.getBillType() == 1320)
				&& IS_OPEN_DIFF_TAKEDELIVERY == 0) || billDeliveryWaitList.getCreateType() == 1) {
			// Reached when the bill type is 1328 or 1320 and the difference check is off, or when
			// the create type is 1; the re-check button is greyed and made unclickable, and the
			// adapter is put into cross-zone mode.
			checkagainBtn.setBackgroundResource(R.drawable.inv_gray_bg);
			checkagainBtn.setClickable(false);
			adapter.setCrossZone(true);
		}

		lv.setAdapter(adapter);

		// 查询按钮是否显示
		Boolean buttonvisible = (Boolean) getIntent().getExtras().get("buttonvisible");
		// When the "buttonvisible" extra is false the bill is shown read-only, with confirm and
		// re-check hidden.
		if (!buttonvisible) {
			surebtn.setVisibility(View.GONE);
			checkagainBtn.setVisibility(View.GONE);
		}
		// 加载数据
		ThreadUtils.getInstance().execuse(new Task(TakeDeliveryWaitActivity.this) {

			// The progress dialog is shown in onstart and dismissed in finish, so it covers the
			// whole load.
			@Override
			public void onstart() {
				super.onstart();
				commonProDialog.show();
			}

			@Override
			public void doInBackground() {
				// 获取调拨出库单数据
				billDeliveryDtls = billDeliveryDetailDao.queryByBillNoSortByItemCode(billDeliveryWaitList.getBillNo());
				// Code 100 hands control to doInUI, which pushes the loaded rows into the adapter
				// and then fills the header, including the totals that depend on those rows.
				transfer("db", 100);
			}

			@Override
			public void doInUI(Object t, Integer what) {
				if (what == 100) {
					adapter.updateListView(billDeliveryDtls);
					// 初始调拨出库单抬头数据
					initBillDetailForView(billDeliveryWaitList);
				} else if (what == 101) {
					showToast(t.toString());
				}
			}

			@Override
			public void onErray(Object t, Integer what) {
				if (t != null) {
					showToast(getString(R.string.errortext) + "：" + t.toString());
				}
			}

			@Override
			public void finish() {
				super.finish();
				commonProDialog.dismiss();
			}

		});

	}

	/***
	 * 初始话主单View数据
	 * 
	 * @param billDeliveryWaitList
	 */
	@SuppressLint("DefaultLocale")
	private void initBillDetailForView(BillDeliveryWaitList billDeliveryWaitList) {
		// The from-store label joins the store number and store name with no separator; the
		// bill-type label is hidden when its text is empty.
		billNotexTv.setText(billDeliveryWaitList.getBillNo());
		dateTv.setText(DateUtil.date("yyyy-MM-dd", billDeliveryWaitList.getCreateTime()));
		addressTv.setText(String.format("%s%s", billDeliveryWaitList.getStoreNoFrom(),
				billDeliveryWaitList.getStoreNameFrom()));
		String billType = billDeliveryWaitList.getBillTypeStr();
		if (TextUtils.isEmpty(billType)) {
			goodsstateTv.setVisibility(View.GONE);
		} else {
			goodsstateTv.setText(billType);
		}
		// The total shown here is the header's send-out total, while the deliverNum label set by
		// changeGoodsSumTextView sums the rows themselves.
		goodssumTv.setText(String.format("%d%s", billDeliveryWaitList.getSendOutTotalQty(), getString(R.string.tiao)));
		changeGoodsSumTextView();
	}

	/**
	 * The remark view opens a one-button dialog that only shows the send-out remark; its OK
	 * callback does nothing.
	 */
	@Override
	protected void click(View view) {

		switch (view.getId()) {
		case R.id.checkAgainBtn:// 重新验货
			gotoTakeDeliveryBarcodeActivity();
			break;
		case R.id.remark:
			AlertDialog dialog_remark = AlertDialogUtil.createOneBtnDialog(TakeDeliveryWaitActivity.this,
					new AlertDialogUtil.OneBtnCallBack() {
						@Override
						public void ok() {
						}
					}, getString(R.string.remark2), remarkStr, getString(R.string.sure));
			dialog_remark.setCancelable(true);
			dialog_remark.show();
			break;
		case R.id.sureBtn:// 确认
			// The flag is cleared before confirming so a second tap is ignored until the confirm
			// Task or its date dialog sets it back to true.
			if (surebtnClick) {
				surebtnClick = false;
				confirmDeliceryDetail();
			}
			
			break;
		case R.id.wait_TransferBtn:// 暂存
			// Temporary save: the button is blocked until doInUI runs, and the rows written are
			// whatever the adapter currently holds.
			if (mIsCanClickZCBtn) {
				mIsCanClickZCBtn = false;
				billDeliveryDtls = adapter.getAllList();
				ThreadUtils.getInstance().execuse(new Task(this) {
					@Override
					public void doInUI(Object t, Integer what) {
						mIsCanClickZCBtn = true;
						if (what == 101 && t != null) {
							showToast(t.toString());
						}
					}
					
					@Override
					public void doInBackground() {
						try {
							DbManager.setAutoCommit(billDeliveryDetailDao.getRawDao(), false);
							billDeliveryDetailDao.DeleteByBillNoAndSendOutQty(billDeliveryWaitList.getBillNo());
							for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
								// For a header with status 1, the stock-in quantity of each row is
								// set equal to its send-out quantity before the row is written;
								// other statuses keep the stored value.
								if (billDeliveryWaitList.getStatus() == 1) {
									billDeliveryDtl.setStockInQty(billDeliveryDtl.getSendOutQty());
								}
								billDeliveryDetailDao.createOrUpdate(billDeliveryDtl);
							}
							// 保存rfid
							makeRfidSave();
							// The detail rows and both RFID stores are written under auto-commit
							// off and committed together here.
							DbManager.commit(billDeliveryDetailDao.getRawDao(), null);
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception rolls back the detail writes and reports the message
							// through code 101, which shows it as a toast.
							DbManager.rollBack(billDeliveryDetailDao.getRawDao(), null);
							transfer(getString(R.string.errortext) + "：" + e.getMessage(), 101);
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Asks both RFID stores to persist the pending entries of this bill; called inside the detail
	 * transaction by temporary save and confirm.
	 */
	private void makeRfidSave() {
		String orderNo = "";
		if (billDeliveryWaitList != null && !TextUtils.isEmpty(billDeliveryWaitList.getBillNo())) {
			orderNo = billDeliveryWaitList.getBillNo();
		}
		TakeDeliveryRfidDbManager.getInstance(TakeDeliveryWaitActivity.this).makeDtoToSave(orderNo);
		RecordRfidDbManager.getInstance(TakeDeliveryWaitActivity.this).makeDtoToSave(orderNo);
	}

	// 重新验货，清除原先的
	private void gotoTakeDeliveryBarcodeActivity() {
		// 创建对话框
		final UIAlertDialog alertDialog = new UIAlertDialog(TakeDeliveryWaitActivity.this);
		// 对话框标题
		alertDialog.setTitle(getString(R.string.is_or_no_clean_Takesum));
		// 确定清除
		alertDialog.setActionButton(getString(R.string.clean), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With RFID on, clearing also deletes this bill's RFID rows and zeroes the checked
				// quantities before the list is handed over; with RFID off, only the isclear flag
				// tells the barcode screen to clear.
				if (ShopUtil.IsOpenRfid(getBaseContext())) {
					clearAllRfid();
					// 重置已扫数量
					resetStockInQtys(billDeliveryDtls);
				}
				// The detail list travels through the FlashIntentUtils holder rather than the
				// intent, and comes back the same way in onActivityResult.
				FlashIntentUtils.getInstance().putExtra(billDeliveryDtls);
				Intent intent = new Intent(getApplicationContext(), TakeDeliveryBarcodeActivity.class);
				// The header is re-read from this activity's own launching intent and forwarded
				// unchanged with request code 10.
				billDeliveryWaitList = (BillDeliveryWaitList) getIntent().getExtras().get("billdeliverywaitlist");
				intent.putExtra("billdeliverywaitlist", billDeliveryWaitList);
				intent.putExtra("isclear", true);
				startActivityForResult(intent, 10);
				alertDialog.dismiss();
			}
		});
		// 不清除
		alertDialog.setCancelButton(getString(R.string.noclean), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the current checked quantities and opens the barcode screen with isclear
				// false.
				FlashIntentUtils.getInstance().putExtra(billDeliveryDtls);
				Intent intent = new Intent(getApplicationContext(), TakeDeliveryBarcodeActivity.class);
				billDeliveryWaitList = (BillDeliveryWaitList) getIntent().getExtras().get("billdeliverywaitlist");
				intent.putExtra("billdeliverywaitlist", billDeliveryWaitList);
				intent.putExtra("isclear", false);
				startActivityForResult(intent, 10);
				alertDialog.dismiss();
			}
		});
		// 显示对话框
		alertDialog.show();
	}

	/**
	 * 确认无误 发货单验货完毕
	 */
	private void confirmDeliceryDetail() {
		// The rows are taken from the adapter that initDate built, not from any adapter created by
		// refreshlistview.
		billDeliveryDtls = adapter.getAllList();
		ThreadUtils.getInstance().execuse(new Task(TakeDeliveryWaitActivity.this) {

			@Override
			public void onstart() {
				super.onstart();
				startProgressDialog();
			}

			@Override
			public void doInUI(Object t, Integer what) {
				// Code 100 arrives after the date dialog's OK has updated the header; with a
				// network it uploads the bill, and without one it reports completion and closes,
				// leaving the upload to later.
				if (what == 100) {
					surebtnClick = true;
					if (NetUtil.isNetworkConnected(getApplicationContext())) {
						SyncDeliveryData syncDeliveryData = new SyncDeliveryData(getApplicationContext(),
								new SyncDataCallback() {

									@Override
									public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
										// Results for other bills are ignored; only a callback
										// whose key equals this bill number closes the screen or
										// shows the failure dialog.
										if (key.equals(billDeliveryWaitList.getBillNo())) {
											if (isSuccess) {
												dismissProgressDialog();
												showToast(getString(R.string.confirm_billDelivery_complete));
												TakeDeliveryWaitActivity.this.finish();
											} else {
												dismissProgressDialog();
												// The failure dialog is built once and reused, and
												// it is shown only if not already visible.
												if (null == dialog) {
													dialog = AlertDialogUtil.createOneBtnDialog(
															TakeDeliveryWaitActivity.this, new AlertDialogUtil.OneBtnCallBack() {
																@Override
																public void ok() {
																	// For module code 24 the bill's detail rows, its
																	// header and its stored network error messages are
																	// deleted locally before the activity closes; for
																	// other codes the activity just closes.
																	if (moduleCode == 24) {
																		BillDeliveryDtlDao.getInstance(
																				TakeDeliveryWaitActivity.this)
																				.DeleteByBillNo(
																						billDeliveryWaitList
																								.getBillNo());
																		BillDeliveryWaitListDao.getInstance(
																				TakeDeliveryWaitActivity.this)
																				.deleteByBillNo(billDeliveryWaitList);
																		NetErrorMsgDao
																				.getInstance(
																						TakeDeliveryWaitActivity.this)
																				.deleteByBillNo(billDeliveryWaitList
																						.getBillNo());
																	}
																	dialog.dismiss();
																	TakeDeliveryWaitActivity.this.finish();
																}
															}, getString(R.string.uploadFail), desc,
															getString(R.string.sure));
												}
												if (!dialog.isShowing()) {
													dialog.show();
												}
											}
										}
									}
								});
						syncDeliveryData.upDeliceryListDetail();
					} else {
						showToast(getString(R.string.confirm_billDelivery_complete));
						TakeDeliveryWaitActivity.this.finish();
					}

				} else if (what == 101) {
					// Code 101 covers an empty detail list and a failed write; the confirm button
					// is enabled again so the user can retry.
					surebtnClick = true;
					if (t != null) {
						showToast(t.toString());
					}

				} else if (what == 102) {
					// Code 102 arrives once the rows are committed and builds the date dialog; the
					// label starts on today's date.
					timeChoice = (LinearLayout) getLayoutInflater().inflate(R.layout.msg_dialog_date_picker, null);
					datePickerLay = (LinearLayout) timeChoice.findViewById(R.id.datePicker_lay);
					choiceEndTime = (TextView) timeChoice.findViewById(R.id.choice_endtime);
					sureMsg = (TextView) timeChoice.findViewById(R.id.msg_text);
					// 设置初始时间为系统当前时间
					choiceEndTime.setText(simpleDateFormat.format(new Date()));

					sendOutDate = billDeliveryWaitList.getSendOutDate();

					// If the send-out time lies in the future, the label and stockInDate start at
					// the send-out time instead of now.
					if (sendOutDate > new Date().getTime()) {
						choiceEndTime.setText(DateUtil.toDatebyDay(sendOutDate));
						stockInDate = sendOutDate;
					} else {
						stockInDate = new Date().getTime();
					}

					// examineNum holds a bare integer set by changeGoodsSumTextView, so it parses
					// cleanly; deliverNum carries a unit suffix and could not be parsed this way.
					checkTotalQty = Integer.valueOf(examineNum.getText().toString());
					if (checkTotalQty == 0) {
						sureMsg.setText(getString(R.string.TakeDelivery_ZeroSum));
					} else {
						sureMsg.setText(String.format(getString(R.string.TakeDelivery_Hint), checkTotalQty + ""));

						// The red hint appears only when the net difference is non-zero; for
						// example, rows 5 sent and 3 checked plus 2 sent and 4 checked give a
						// difference of 0, so the plain hint with 7 is shown.
						if (differenceSum != 0) {
							sureMsg.setTextColor(Color.RED);
							sureMsg.setText(String.format(getString(R.string.TakeDelivery_diff_Hint), sum,
									checkTotalQty));
						}
					}

					// c seeds the date picker with the date in the label and is moved only when a
					// pick is accepted.
					Calendar c = Calendar.getInstance();
					try {
						// 获取当前选择的日期
						Date date = simpleDateFormat.parse(choiceEndTime.getText().toString().trim());
						c.setTime(date);

					} catch (ParseException e) {
						e.printStackTrace();
					}
					// 选择结束日期
					datePickerLay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DatePickerDialog dialog = new DatePickerDialog(TakeDeliveryWaitActivity.this,
									new DatePickerDialog.OnDateSetListener() {
										@Override
										public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
											// Month is zero-based in DatePicker, hence the +1; the
											// built string parses with the yyyy-MM-dd pattern.
											String checkTime = year + "-" + (month + 1) + "-" + dayOfMonth;
											try {
												// The picked day parses to local midnight and is
												// compared with the send-out day. The 15-day
												// limit is also counted from that exact timestamp,
												// so a send-out at 10:00 allows picks up to 10:00
												// fifteen days later.
												long previousStockInDate = stockInDate;
												stockInDate = simpleDateFormat.parse(checkTime).getTime();
												// Formatting and re-parsing the send-out time drops
												// its time of day, so any pick on the send-out day
												// itself equals sendOutDay and passes the lower
												// check.
												long sendOutDay = simpleDateFormat
														.parse(simpleDateFormat.format(new Date(sendOutDate))).getTime();
												// 验收日期不能小于出货日期，并且验收日期不能大于出货日期15天
												Calendar calendar = Calendar.getInstance();
												calendar.setTimeInMillis(sendOutDate);
												calendar.add(Calendar.DAY_OF_MONTH, 15);

												// On either rejection stockInDate keeps its previous
												// value and the label keeps its previous
												// text. Only an accepted pick updates both the label
												// and the calendar c used to seed the next picker.
												if (stockInDate < sendOutDay) {
													ToastUtil.toasts(TakeDeliveryWaitActivity.this,
															TakeDeliveryWaitActivity.this
																	.getString(R.string.TakeDate_Less_FromDate));
													stockInDate = previousStockInDate;
												} else if (stockInDate > calendar.getTimeInMillis()) {
													ToastUtil.toasts(TakeDeliveryWaitActivity.this,
															TakeDeliveryWaitActivity.this
																	.getString(R.string.TakeDate_Greater_FromDate));
													stockInDate = previousStockInDate;
												} else {
													choiceEndTime.setText(checkTime);
													c.setTime(simpleDateFormat
															.parse(choiceEndTime.getText().toString().trim()));
												}

											} catch (ParseException e) {
												e.printStackTrace();
											}

										}
									}, c.get(Calendar.YEAR), // 传入年份
											c.get(Calendar.MONTH), // 传入月份
											c.get(Calendar.DAY_OF_MONTH) // 传入天数
							);
							dialog.show();
						}
					});
					AlertDialog.Builder myDialog = new AlertDialog.Builder(TakeDeliveryWaitActivity.this);
					myDialog.setTitle(getString(R.string.remind));
					myDialog.setView(timeChoice);
					myDialog.setCancelable(false);
					// OK writes the header on the UI thread and then reuses code 100, so the
					// upload branch above runs next.
					myDialog.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startProgressDialog();
							billDeliveryWaitListDaoUpdate();
							transfer("db", 100);
							surebtnClick = true;
						}
					});
					myDialog.setNegativeButton(getString(R.string.cannel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel leaves the detail rows already committed by doInBackground
							// but does not update the header or upload.
							surebtnClick = true;
						}
					});
					myDialog.show();
				}

			}

			@Override
			public void doInBackground() {
				// An empty row list is reported through code 101 and nothing is written.
				if (ListUtils.isEmpty(billDeliveryDtls)) {
					transfer(getString(R.string.billDelivery_detail_null), 101);
				} else {
					try {
						// Unlike temporary save, RFID entries are saved before the detail rows are
						// replaced, but both happen inside the same transaction.
						DbManager.setAutoCommit(billDeliveryDetailDao.getRawDao(), false);
						// 保存rfid
						makeRfidSave();
						billDeliveryDetailDao.DeleteByBillNoAndSendOutQty(billDeliveryWaitList.getBillNo());
						for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
							if (billDeliveryWaitList.getStatus() == 1) {
								billDeliveryDtl.setStockInQty(billDeliveryDtl.getSendOutQty());
							}
							billDeliveryDetailDao.createOrUpdate(billDeliveryDtl);
						}

						DbManager.commit(billDeliveryDetailDao.getRawDao(), null);

						// The progress dialog is closed before the date dialog opens and opened
						// again by the dialog's OK button.
						dismissProgressDialog();
						transfer("db", 102);

					} catch (Exception e) {
						// On failure the message goes through code 101, which re-enables the
						// confirm button and shows it as a toast.
						DbManager.rollBack(billDeliveryDetailDao.getRawDao(), null);
						transfer(e.getMessage(), 101);
						e.printStackTrace();
					}

				}

			}

		});

	}

	private void billDeliveryWaitListDaoUpdate() {
		// Status 9 is written together with the checked total, auditor and update user (both the
		// stored assistant name, empty if unset), the current time, the chosen stock-in date and
		// the stock-in remark typed on this screen.
		billDeliveryWaitList.setCheckTotalQty(checkTotalQty);
		billDeliveryWaitList.setStatus(9);

		// 核单信息
		billDeliveryWaitList.setChecked(false);
		billDeliveryWaitList.setInAuditor(
				PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
		billDeliveryWaitList.setInAuditTime(new Date().getTime());
		// 更新信息
		billDeliveryWaitList
				.setUpdateUser(PreferenceUtils.getPrefString(getApplicationContext(), "assistant_name", ""));
		billDeliveryWaitList.setUpdateTime(new Date().getTime());
		// 入库日期
		billDeliveryWaitList.setStockInDate(stockInDate);
		// 入库备注
		billDeliveryWaitList.setStockInRemark(getTextStr(stockInrk));
		// Only the header row is updated here; the detail rows were already committed by the
		// confirm Task.
		billDeliveryWaitListDao.update(billDeliveryWaitList);
	}

	// 刷新listview（isShow true：全部；false：差异）
	private void refreshlistview(List<BillDeliveryDtl> billDeliveryDtls2, boolean isShow) {
		// Sorting by item code changes the list passed in, which is billDeliveryDtls itself when
		// the full view is restored.
		Collections.sort(billDeliveryDtls2, new Comparator<BillDeliveryDtl>() {
			@Override
			public int compare(BillDeliveryDtl t1, BillDeliveryDtl t2) {
				return t1.getItemCode().compareTo(t2.getItemCode());
			}
		});
		// A fresh adapter is built on each call and is not stored in adapter, so the confirm and
		// temporary save paths still read from the adapter built in initDate.
		TakeDeliveryWaitAdapter adapter1 = new TakeDeliveryWaitAdapter(TakeDeliveryWaitActivity.this,
				billDeliveryDtls2, status);
		adapter1.setShowBox(isShow);

		// Besides the two cases used in initDate, a buyout item of 1 also puts this adapter into
		// cross-zone mode.
		if ((billDeliveryWaitList != null && (((billDeliveryWaitList.getBillType() == 1328)
				|| (billDeliveryWaitList.getBillType() == 1320)) && IS_OPEN_DIFF_TAKEDELIVERY == 0))
				|| billDeliveryWaitList.getCreateType() == 1 || billDeliveryWaitList.getBuyoutItem() == 1) {
			adapter1.setCrossZone(true);
		}

		lv.setAdapter(adapter1);
		adapter1.notifyDataSetChanged();
		lv.invalidate();

		// The change listener is set after binding so that plus and minus taps in either view
		// still refresh the header totals.
		adapter1.setAddSubItemClickLister(new CallBackInterface() {
			@Override
			public void onChange() {
				changeGoodsSumTextView();
			}
		});

	}

	/**
	 * 显示全部/差异商品
	 */
	private View.OnClickListener onBtnRightClickListener = new View.OnClickListener() {
		@SuppressLint("UseSparseArrays")
		@Override
		public void onClick(View v) {
			// Rows are first split into those whose send-out and checked quantities differ and
			// those where they match.
			if (showDiff) {
				title.setBtnRight(R.drawable.show_all_img);
				if (!ListUtils.isEmpty(billDeliveryDtls)) {
					// 筛选所有差异商品
					List<BillDeliveryDtl> Dtls = new ArrayList<BillDeliveryDtl>();
					List<BillDeliveryDtl> sameDtls = new ArrayList<BillDeliveryDtl>();
					for (BillDeliveryDtl transferDetailDtl : billDeliveryDtls) {
						int checkQty = transferDetailDtl.getCheckQty();
						int sendOutQty = transferDetailDtl.getSendOutQty();
						int diff = sendOutQty - checkQty;
						if (diff != 0) {
							Dtls.add(transferDetailDtl);
						} else {
							sameDtls.add(transferDetailDtl);
						}
					}

					// 把货号和尺码相同的商品过滤出来
					List<BillDeliveryDtl> checkedDtls = new ArrayList<BillDeliveryDtl>();
					List<BillDeliveryDtl> totalDiffDtls = new ArrayList<BillDeliveryDtl>();
					if (!ListUtils.isEmpty(Dtls)) {
						// Rows sharing item code and size are merged once, at the first
						// occurrence; checkedDtls records which pairs have already been handled.
						for (int i = 0; i < Dtls.size(); i++) {
							// 是否验证
							int isChecked = 0;
							BillDeliveryDtl diffDtl = Dtls.get(i);
							for (BillDeliveryDtl tmpDtl : checkedDtls) {
								if (diffDtl.getItemCode().equals(tmpDtl.getItemCode())
										&& diffDtl.getSizeNo().equals(tmpDtl.getSizeNo())) {
									isChecked = 1;
									break;
								}
							}
							// 判断是否已经验证过，如果没有则进入
							if (isChecked != 1) {
								// 如果本次没有验证过，则添加到已验货商品集中
								checkedDtls.add(diffDtl);

								// 循环没有验证过的商品，进行比较，如果货号尺码相同，则进入集合
								int totalDif = (diffDtl.getSendOutQty() - diffDtl.getCheckQty());
								// The net difference of the pair is summed over this and later
								// differing rows; for example, 3 sent 1 checked plus 0 sent 2
								// checked nets to 0, and the pair is left out.
								for (int j = i + 1; j < Dtls.size(); j++) {
									BillDeliveryDtl tmpDtl = Dtls.get(j);
									if (diffDtl.getItemCode().equals(tmpDtl.getItemCode())
											&& diffDtl.getSizeNo().equals(tmpDtl.getSizeNo())) {
										int diff = (tmpDtl.getSendOutQty() - tmpDtl.getCheckQty());
										totalDif += diff;
									}
								}

								List<BillDeliveryDtl> diffDtls = new ArrayList<BillDeliveryDtl>();
								if (totalDif != 0) {
									diffDtls.add(diffDtl);
									for (int k = i + 1; k < Dtls.size(); k++) {
										BillDeliveryDtl tmpDtl = Dtls.get(k);
										if (diffDtl.getItemCode().equals(tmpDtl.getItemCode())
												&& diffDtl.getSizeNo().equals(tmpDtl.getSizeNo())) {
											diffDtls.add(tmpDtl);
										}
									}

									int totalSendQty = 0;
									int totalCheckQty = 0;
									for (BillDeliveryDtl tmpDtl : diffDtls) {
										totalSendQty += tmpDtl.getSendOutQty();
										totalCheckQty += tmpDtl.getCheckQty();
									}

									int i1 = totalCheckQty - totalSendQty;
									// The summary row carries only item code, colour, name, size
									// and the summed quantities; it is a new object and is not
									// written back to billDeliveryDtls.
									BillDeliveryDtl tmpTotDtl = new BillDeliveryDtl();
									tmpTotDtl.setItemCode(diffDtls.get(0).getItemCode());
									tmpTotDtl.setColorName(diffDtls.get(0).getColorName());
									tmpTotDtl.setItemName(diffDtls.get(0).getItemName());
									tmpTotDtl.setSizeNo(diffDtls.get(0).getSizeNo());
									tmpTotDtl.setSendOutQty(totalSendQty);
									tmpTotDtl.setCheckQty(totalCheckQty);
									totalDiffDtls.add(tmpTotDtl);
								}
							}
						}

						// Matching rows without a difference are added into the summary, so 3 sent
						// 1 checked plus a matching 2 sent 2 checked is shown as 5 sent and 3
						// checked.
						if (!ListUtils.isEmpty(totalDiffDtls)) {
							for (BillDeliveryDtl sameDtl : sameDtls) {
								for (BillDeliveryDtl diffDtl : totalDiffDtls) {
									if (sameDtl.getItemCode().equals(diffDtl.getItemCode())
											&& sameDtl.getSizeNo().equals(diffDtl.getSizeNo())) {
										diffDtl.setSendOutQty(diffDtl.getSendOutQty() + sameDtl.getSendOutQty());
										diffDtl.setCheckQty(diffDtl.getCheckQty() + sameDtl.getCheckQty());
									}
								}
							}

						}
					}

					// The difference view hides the check box column by passing false.
					refreshlistview(totalDiffDtls, false);
					// 若差异商品为空则提示用户
					if (ListUtils.isEmpty(totalDiffDtls)) {
						// The no-difference image is shown when nothing remains; an empty source
						// list leaves both the list and the image unchanged, though the button
						// icon and showDiff still switch.
						findViewById(R.id.no_differ).setVisibility(View.VISIBLE);
					}

				}
				showDiff = false;
			} else {
				// 显示全部时隐藏无差异提示图片
				findViewById(R.id.no_differ).setVisibility(View.GONE);
				title.setBtnRight(R.drawable.show_differ_img);
				showDiff = true;
				// Returning to all rows rebinds billDeliveryDtls with the check box column shown.
				refreshlistview(billDeliveryDtls, true);
			}

		}

	};

	/**
	 * 点击返回
	 */
	private View.OnClickListener onBtnLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickBack();
		}
	};

	/**
	 * 返回回退处理
	 */
	private void clickBack() {
		// The warning dialog is used only when RFID is enabled and this bill still has unsaved
		// imported RFID rows; otherwise back closes the screen directly.
		if (ShopUtil.IsOpenRfid(getBaseContext()) && hasUnSaveRfid()) {
			if (confirmBackDialog != null && !confirmBackDialog.isShowing()) {
				confirmBackDialog.show();
			}
		} else {
			finish();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 11 means the barcode screen returned an edited list through
		// FlashIntentUtils; it replaces billDeliveryDtls, is sorted by item code and rebinds the
		// initial adapter, which also leaves any difference view.
		if (resultCode == 11) {
			billDeliveryDtls = (List<BillDeliveryDtl>) FlashIntentUtils.getInstance().getExtra();
			Collections.sort(billDeliveryDtls, new Comparator<BillDeliveryDtl>() {
				@Override
				public int compare(BillDeliveryDtl t1, BillDeliveryDtl t2) {
					return t1.getItemCode().compareTo(t2.getItemCode());
				}
			});

			Logger.i(TAG, "billDeliveryDtls", billDeliveryDtls.toString());

			adapter.updateListView(billDeliveryDtls);

			lv.setAdapter(adapter);
			lv.invalidate();
			changeGoodsSumTextView();

		} else if (requestCode == 10) {
			// Any other return from request 10 redraws the existing list unchanged.
			if (adapter != null && lv != null) {
				adapter.updateListView(billDeliveryDtls);
				lv.invalidate();
			}
		}
	}

	/***
	 * 更新主单Textview数据
	 */
	private void changeGoodsSumTextView() {
		// All three totals are reset and rebuilt from billDeliveryDtls on each call; the
		// difference is send-out minus checked, so surplus and shortage rows cancel out.
		sum = 0;
		examineSum = 0;
		differenceSum = 0;

		for (int i = 0; i < billDeliveryDtls.size(); i++) {
			sum = billDeliveryDtls.get(i).getSendOutQty() + sum;
			examineSum = billDeliveryDtls.get(i).getCheckQty() + examineSum;
			differenceSum = (billDeliveryDtls.get(i).getSendOutQty() - billDeliveryDtls.get(i).getCheckQty())
					+ differenceSum;
		}

		examineNum.setText("" + examineSum);
		differenceNum.setText("" + differenceSum);
		deliverNum.setText(sum + getString(R.string.tiao));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed and routed through the same unsaved-RFID check as the
		// title's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With RFID enabled, RFID rows of this bill that were neither saved nor confirmed are
		// deleted on a worker thread as the activity is destroyed.
		if (ShopUtil.IsOpenRfid(getBaseContext())) {
			deleteUnsaveAndUnconfirmRfid();
		}
	}
}
