/*
 * Runs the screen that receives several pending delivery bills together as one mixed batch.
 * Scanned text is first looked up as a box number and mapped to bill numbers; if no box matches,
 * the text is used as a bill number. Each bill that passes the checks and that the user agrees to
 * join is marked as mixed in the database, numbered by its position, and added to the list that
 * feeds the adapter. onStart reloads that list from the database. Confirming the batch closes each
 * bill on a background task and uploads it when a network is present, then finishes the activity.
 * Clearing the list unmarks every bill, and destroying the screen with RFID on removes the bills'
 * pending RFID records.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.takedelivery.BatchChaosDeliveryAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryWaitList;
import com.mibedor.bellepos.db.DbMainManager;
import com.mibedor.bellepos.db.impl.BillDeliveryDtlDao;
import com.mibedor.bellepos.db.impl.BillDeliveryWaitListDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TakeDeliveryRfidDbManager;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.DensityUtils;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncDeliveryData;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenu;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenuCreator;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenuItem;
import com.mibedor.bellepos.view.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 批量混合收货
 */
public class BatchChaosDeliveryActivity extends BaseActivity {

	private SwipeMenuListView lv;

	private TextView dateTv, billSumTv;

	private Button goonTakedeliveryBtn, stopTakedeliveryBtn;

	private BatchChaosDeliveryAdapter adapter;

	private TitleBarView titleBar;
	
	private BarcodeScanCommon barcodeScanCommon;  // 条码工具类
	
	/**
	 * Upload-failure dialog, built on the first failed upload and reused after that, so later
	 * failures show the first failure's message.
	 */
	private AlertDialog dialog;

	/**
	 * Passed to queryAllChaosList in initDate as the filter for which wait-list rows load; nothing
	 * in this class changes it.
	 */
	private Boolean ISCHAOS = true; // 筛选混合出货中的单据

	/**
	 * Bills in the current mixed batch, the same list that the adapter shows; initDate and
	 * confirmTakeDelivery replace the reference with a fresh list from the database or the
	 * adapter.
	 */
	private List<BillDeliveryWaitList> billDeliveryWaitLists = new ArrayList<BillDeliveryWaitList>();

	/**
	 * Detail lines last loaded by resetCheckQty; confirmTakeDelivery declares its own local list
	 * with the same name and does not touch this field.
	 */
	private List<BillDeliveryDtl> billDeliveryDtls = new ArrayList<BillDeliveryDtl>();

	private BillDeliveryWaitListDao billDeliveryWaitListDao;

	private BillDeliveryDtlDao billDeliveryDtlDao;
	
	private final int SHOP_2_SHOP = 1317;
	private final int STORE_2_SHOP = 1318;
	/**
	 * inputBillNo refuses bills of either of these two area types for a mixed batch.
	 */
	private final int SHOP_2_SHOP_AREA = 1320;
	private final int STORE_2_SHOP_AREA = 1328;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batchdelivery);
		// The DAOs are needed before onStart runs initDate, and initView must build the adapter
		// before then, because initDate pushes data into it.
		initDao();
		initTitleView();
		initView();
	}

	private void initDao() {
		billDeliveryWaitListDao = BillDeliveryWaitListDao
				.getInstance(getApplicationContext());
		billDeliveryDtlDao = BillDeliveryDtlDao
				.getInstance(getApplicationContext());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloading on every start picks up bills marked or unmarked while another screen, such as
		// the barcode or detail screen, was in front.
		initDate();
	}


	@Override
	protected void onResume() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onResume();
		}
		super.onResume();
	}


	@Override
	protected void onPause() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (barcodeScanCommon != null) {
			barcodeScanCommon.onDestroy();
		}
		super.onDestroy();
		//判断是否开启RFID
		if(ShopUtil.IsOpenRfid(getBaseContext())) {
			deleteUnsaveAndUnconfirmRfid();
		}
	}

	private void initDate() {
		// Replaces the list reference with the database result and hands it to the adapter, then
		// shows the current time and the bill count; with 3 bills the count string is formatted
		// with "3".
		billDeliveryWaitLists = billDeliveryWaitListDao
				.queryAllChaosList(ISCHAOS);
		adapter.updateListView(billDeliveryWaitLists);
		dateTv.setText(DateUtil.getCurrenttime());
		billSumTv.setText(String.format(getString(R.string.billDeliveryWaitLists),
				"" + billDeliveryWaitLists.size()));
	}

	@Override
	protected void initTitleView() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setTitleText(getString(R.string.batch_chaos));
		titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBar.setBtnRight(R.drawable.transfer_delete_bg);
		titleBar.setBtnRightOnclickListener(this);
		titleBar.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void initView() {
		lv = (SwipeMenuListView) findViewById(R.id.listView);
		dateTv = (TextView) findViewById(R.id.dateTv);
		billSumTv = (TextView) findViewById(R.id.billsumTv);
		goonTakedeliveryBtn = (Button) findViewById(R.id.goon_takedeliveryBtn);
		stopTakedeliveryBtn = (Button) findViewById(R.id.stop_takedeliveryBtn);
		goonTakedeliveryBtn.setOnClickListener(this);
		stopTakedeliveryBtn.setOnClickListener(this);

		lv.setOnItemClickListener(onItemClickListener);
		adapter = new BatchChaosDeliveryAdapter(getApplicationContext(),
				billDeliveryWaitLists);
		lv.setAdapter(adapter);
		barcodeScanCommon = new BarcodeScanCommon(this, false, resultListener);
	}

	@Override
	protected void click(View view) {
		switch (view.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.title_btn_right:
			// An empty batch only shows a toast; otherwise the user must confirm before cleanList
			// unmarks every bill.
			if (billDeliveryWaitLists.size() == 0)
				showToast(getString(R.string.batch_chaos_null));
			else
				showDeleteDialog();
			break;
		case R.id.goon_takedeliveryBtn:
			// Goes to the barcode screen to keep adding bills; onStart reloads the list on return.
			gotoExistActivity(BatchChaosDeliveryBarcodeActivity.class);
			break;
		case R.id.stop_takedeliveryBtn:
			confirmTakeDelivery();
			break;

		default:
			break;
		}
	}

	private void confirmTakeDelivery() {
		// The adapter's list is what gets confirmed, so the closed bills are exactly the rows on
		// screen.
		billDeliveryWaitLists = adapter.getAllList();
		if (billDeliveryWaitLists.size() == 0) {
			showToast(getString(R.string.no_billDelivery_add));
		} else {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.memo))
					.setMessage(getString(R.string.please_confirm_batch_delivery))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.sure),
							new DialogInterface.OnClickListener() {

								@Override
								@SensorsDataInstrumented
								public void onClick(DialogInterface dialogInterface,
										int which) {
									// One background Task is started per bill. Each bill's details
									// are read here on the UI thread before its task starts, and
									// each task's callback may finish the activity on its own.
									for (final BillDeliveryWaitList  list : billDeliveryWaitLists) {
										final List<BillDeliveryDtl> billDeliveryDtls = billDeliveryDtlDao
												.queryByBillNoAndStatus(list
														.getBillNo());
										ThreadUtils.getInstance().execuse(
												new Task(BatchChaosDeliveryActivity.this) {

													@Override
													public void onstart() {
														super.onstart();
														startProgressDialog();
													}

													@Override
													public void doInBackground() {
														// A bill with no detail lines is not closed; flag
														// 101 sends the message to doInUI as a toast.
														if (ListUtils
																.isEmpty(billDeliveryDtls)) // 判断明细是否为空
															transfer(
																	getString(R.string.billDelivery_detail_null),
																	101);
														else {
															try {
																// The header total is the sum of the counted
																// quantities, e.g. lines counted 3 and 5 give 8.
																int checkTotalQty = 0;
																for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
																	checkTotalQty += billDeliveryDtl
																			.getCheckQty();
																	// For a bill picked up with status 1, the stock-in
																	// quantity of each line is set equal to its sent-out
																	// quantity before the line is saved.
																	if (list.getStatus() == 1)// 捞起来未确认的，需要设置实际入库数量=出货数量
																		billDeliveryDtl
																				.setStockInQty(billDeliveryDtl
																						.getSendOutQty());
																	billDeliveryDtlDao
																			.update(billDeliveryDtl);
																}
																list.setCheckTotalQty(checkTotalQty);
																// Status 9 and the cleared chaos fields take the
																// bill out of the mixed list. The auditor and the
																// updater both come from the stored assistant_name
																// preference, which is empty when it is unset.
																list.setStatus(9);
																list.setChecked(false);
																list.setChaos(false);
																list.setIsChaosId(null);
																list.setInAuditor(PreferenceUtils
																		.getPrefString(
																				getApplicationContext(),
																				"assistant_name",
																				""));
																list.setInAuditTime(new Date()
																		.getTime());
																list.setUpdateUser(PreferenceUtils
																		.getPrefString(
																				getApplicationContext(),
																				"assistant_name",
																				""));
																list.setUpdateTime(new Date()
																		.getTime());
																billDeliveryWaitListDao
																		.update(list);
																// Flag 100 tells doInUI that the bill was saved; any
																// exception above turns into flag 101 with its
																// message.
																transfer("db",
																		100);
															} catch (Exception e) {
																transfer(
																		e.getMessage(),
																		101);
																e.printStackTrace();
															}
														}
													}

													@Override
													public void doInUI(
															Object transferData,
															Integer flag) {
														// An upload is attempted only with a network; the
														// bill is already closed locally either way.
														if (flag == 100) {
															if (NetUtil
																	.isNetworkConnected(getApplicationContext())) {
															    //上传单据明细
														    	SyncDeliveryData syncDeliveryData = new SyncDeliveryData(getApplicationContext(), new SyncDataCallback() {
																	
																	@Override
																	public void SyncResult(boolean result, int syncType, String flag, String msg) {
																		// The callback ignores results whose flag differs
																		// from this bill's number, so each task reacts only
																		// to its own upload.
																		if (flag.equals(list.getBillNo()))
																		if(result){
																			dismissProgressDialog();
																			showToast(getString(R.string.confirm_billDelivery_complete));
																			finish();
																		}else{
																			//提交失败
																			dismissProgressDialog();
																			// There is one dialog field for all bills, so only
																			// the first failure builds it; pressing OK dismisses
																			// it and finishes the screen.
																			if(dialog==null){
																				dialog=AlertDialogUtil.createOneBtnDialog(BatchChaosDeliveryActivity.this, new AlertDialogUtil.OneBtnCallBack() {
																					
																					@Override
																					public void ok() {
																						dialog.dismiss();
																						finish();
																					}
																				}, getString(R.string.uploadFail), msg, getString(R.string.sure));
																			}
																			// Skips showing when the dialog is already up or
																			// when another bill's success has already started
																			// finishing the activity.
																			if(!dialog.isShowing()&&!isFinishing())
																				dialog.show();
																		}
																	}
																});
														    	syncDeliveryData.upDeliceryListDetail();
															} else {
																// Offline, the bill stays closed locally and the
																// screen finishes without any upload.
																showToast(getString(R.string.confirm_billDelivery_complete));
																finish();
															}
														}
														else if(flag == 101)
														{
                                                           // Error path: stop the progress dialog and show the
                                                           // message when there is one; the bill stays in the
                                                           // batch.
                                                           dismissProgressDialog();
                                                           if (transferData != null)
                                                           {
                                                               showToast(transferData.toString());
                                                           }
														}
													}
												});
									}
									SensorsDataAutoTrackHelper.trackDialog(dialogInterface, which);
								}
							})
					.setNegativeButton(getString(R.string.cannel),
							new DialogInterface.OnClickListener() {
								@Override
								@SensorsDataInstrumented
								public void onClick(DialogInterface dialog,
										int which) {
									SensorsDataAutoTrackHelper.trackDialog(dialog, which);
								}
							}).show();
		}
	}

	/**
	 * Builds one swipe action, a 140 dp wide red item titled delete; onMenuItemClickListener
	 * handles it as index 0.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
			openItem.setBackground(new ColorDrawable(Color.rgb(
					0xF9, 0x3F, 0x25)));
			openItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics()));
			openItem.setTitle("删除");
			openItem.setTitleSize(18);
			openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
		}
	};
	private SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			// Index 0 takes this bill out of the batch in the database, then initDate reloads the
			// list from the database so the row disappears.
			BillDeliveryWaitList item = adapter
					.getItem(position);
			switch (index) {
			case 0:
				item.setChaos(false);
				item.setIsChaosId(null);
				billDeliveryWaitListDao.update(item);
				initDate();
				break;
			}
			return false;
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Opens the detail screen with the tapped bill passed as a Serializable under the key
			// billdeliverywaitlist.
			Intent intent = new Intent(getApplicationContext(),
					BatchChaosDeliveryDetailActivity.class);
			intent.putExtra("billdeliverywaitlist",
					(Serializable) adapter.getItem(position));
			startActivity(intent);
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);
		}
	};

	/* 箱码/单号回调 */
	private OnScanResultListener resultListener = new OnScanResultListener() {

		@Override
		public void onResult(String barcodeStr) {
			checkBarcode(barcodeStr);
		}
	};

	private void checkBarcode(String barcodeStr) {
		// Trimming comes first so that the box lookup and the bill lookup both get the bare code.
		barcodeStr = barcodeStr.trim();
		List<String> BillNos = billDeliveryDtlDao.queryByBoxNos(barcodeStr);
		// No box matched, so the code itself is tried as a bill number, with one success or alarm
		// sound.
		if (BillNos.size() == 0) {
			// 单号
			if (!inputBillNo(barcodeStr))
				barcodeScanCommon.notificationAlarm();// 播放声音
			else
				barcodeScanCommon.notification();// 播放声音
		} else {
			// A box code can map to several bills; each one is tried in turn, with one sound per
			// bill.
			for (String BillNo : BillNos) {
				if (!inputBillNo(BillNo))
					barcodeScanCommon.notificationAlarm();// 播放声音
				else
					barcodeScanCommon.notification();// 播放声音
			}
		}
	}

	/**
	 * Returns true once the bill passes the checks and the join dialog is shown, before the user
	 * picks join or cancel; the database and the list change only in the join handler.
	 */
	private boolean inputBillNo(final String billNo) {
		boolean success = true;
		final BillDeliveryWaitList billDeliveryWaitList = billDeliveryWaitListDao
				.queryByBillNo1(billNo, 1,2);
		if (billDeliveryWaitList == null) {
			showToast(String.format(getString(R.string.waitTakeDelivery_no_billNo),billNo));
			success = false;
		} else if (billDeliveryWaitList.getBillType() == SHOP_2_SHOP_AREA
				|| billDeliveryWaitList.getBillType() == STORE_2_SHOP_AREA) {
			showToast(getString(R.string.areaBill_noBatchChaos));
			success = false;
		} else {
			if (billDeliveryWaitList.isChaos()) {
				showToast(getString(R.string.billNo_batch_chaos_list));
				success = false;
			} else {
				// Only the first bill in the batch is the reference, so every new bill must match
				// it, not the one added last; an empty batch accepts any bill that passed the
				// earlier checks.
				if (billDeliveryWaitLists.size() >= 1) {
					BillDeliveryWaitList billDeliveryWaitList1 = billDeliveryWaitLists
							.get(0);
					if (!checkBill(billDeliveryWaitList1, billDeliveryWaitList))
						success = false;
				}
				if (success) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.remind));
					builder.setMessage(String.format(
							getString(R.string.billNo_add_batch_chaos_list),
							billNo));
					builder.setPositiveButton(getString(R.string.join),
							new DialogInterface.OnClickListener() {

								@Override
								@SensorsDataInstrumented
								public void onClick(DialogInterface dialog,
										int which) {
									// Joining marks the bill as mixed and zeroes its counted
									// total, because counting starts over for the batch.
									billDeliveryWaitList.setChaos(true);
									billDeliveryWaitList.setCheckTotalQty(0);
									// The id is the list size before the add, so bills are
									// numbered 0, 1, 2 in the order they join.
									billDeliveryWaitList
											.setIsChaosId(billDeliveryWaitLists.size());
									billDeliveryWaitListDao
											.update(billDeliveryWaitList);
									billDeliveryWaitLists
											.add(billDeliveryWaitList);
									adapter.updateListView(billDeliveryWaitLists);
									dateTv.setText(DateUtil.getCurrenttime());
									billSumTv
											.setText(String
													.format(getString(R.string.billDeliveryWaitLists),
															""
																	+ billDeliveryWaitLists
																			.size()));
									barcodeScanCommon.notification();// 播放声音
									// Counted quantities on the bill's lines are zeroed too,
									// matching the header total set to 0 above.
									resetCheckQty(billDeliveryWaitList);
									SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
			builder.setNegativeButton(getString(R.string.cannel),
					new DialogInterface.OnClickListener() {

						@Override
						@SensorsDataInstrumented
						public void onClick(DialogInterface dialog,
								int which) {
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					});
			builder.create().show();
		}
	}

	}

	return success;
	}

	/**
	 * 混合收货的每一个单据: 1.来源仓应该相同 2.订货单位应该相同 3.发出日期应在同一自然月
	 */
	private boolean checkBill(BillDeliveryWaitList billDeliveryWaitList1,
			BillDeliveryWaitList billDeliveryWaitList2) {
		boolean success = true;
		// Warehouses are compared only when both bills have one; a blank value on either side
		// passes this check.
		if (!TextUtils.isEmpty(billDeliveryWaitList1.getStoreNoFrom())
				&& !TextUtils.isEmpty(billDeliveryWaitList2.getStoreNoFrom())
				&& !billDeliveryWaitList2.getStoreNoFrom().equals(
						billDeliveryWaitList1.getStoreNoFrom())) {
			success = false;
			ToastUtil.toastL(this,
					getString(R.string.batch_chaos_fromNo_Atypism));
		} else if (!billDeliveryWaitList1.getOrderUnitNoFrom().equals(
				billDeliveryWaitList2.getOrderUnitNoFrom())) {
			success = false;
			ToastUtil.toastL(this,
					getString(R.string.batch_chaos_orderUnitNo_Atypism));
		} else if (!DateUtil.date("yyyy-MM",
				billDeliveryWaitList1.getSendOutDate()).equals(
				DateUtil.date("yyyy-MM", billDeliveryWaitList2.getSendOutDate()))) {
			success = false;
			ToastUtil.toastL(this,
					getString(R.string.batch_chaos_Naturalmonth_Atypism));
		}
		return success;
	}

	private void resetCheckQty(BillDeliveryWaitList billDeliveryWaitList) {
		// Lines are reloaded from the database for this bill and stored in the field.
		billDeliveryDtls = billDeliveryDtlDao
				.queryByBillNoSortByItemCode(billDeliveryWaitList.getBillNo());
		// Auto-commit is turned off so that all line updates go through in one commit instead of
		// one per row.
		DbMainManager.setAutoCommit(billDeliveryDtlDao.getRawDao(), false);
		for (BillDeliveryDtl billDeliveryDtl : billDeliveryDtls) {
			billDeliveryDtl.setCheckQty(0);
			billDeliveryDtlDao.update(billDeliveryDtl);
		}
		DbMainManager.commit(billDeliveryDtlDao.getRawDao(), null);
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.remind));
		builder.setMessage(getString(R.string.clean_batch_chaosList));
		builder.setCancelable(false);
		builder.setNegativeButton(getString(R.string.cannel),
				new DialogInterface.OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
		builder.setPositiveButton(getString(R.string.clean),
				new DialogInterface.OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(DialogInterface dialog, int which) {
						cleanList();
						SensorsDataAutoTrackHelper.trackDialog(dialog, which);
					}
				});
		builder.create().show();
	}

	private void cleanList() {
		// Each bill is unmarked in the database before the in-memory list is cleared, so the next
		// reload in onStart does not bring it back.
		for (BillDeliveryWaitList  list : billDeliveryWaitLists) {
			list.setChaos(false);
			list.setIsChaosId(null);
			billDeliveryWaitListDao.update(list);
		}
		billDeliveryWaitLists.clear();
		adapter.updateListView(billDeliveryWaitLists);
		dateTv.setText(DateUtil.getCurrenttime());
		billSumTv.setText(String.format(getString(R.string.billDeliveryWaitLists),
				"" + billDeliveryWaitLists.size()));
	}

	/**
	 * 删除未保存/未提交的Rfid数据
	 */
	private void deleteUnsaveAndUnconfirmRfid () {
		// Nothing to delete when the adapter is missing or empty; otherwise the deletes run as a
		// background task.
		if (adapter != null && adapter.getCount() > 0) {
			ThreadUtils.getInstance().execuse(new Task(this) {
				@Override
				public void doInBackground() {
					for (int i = 0, count = adapter.getCount(); i < count; i++) {
						BillDeliveryWaitList billDeliveryWaitList = adapter
								.getItem(i);
						if (billDeliveryWaitList != null) {
							// For each bill number, unsaved and unconfirmed records are removed
							// from both RFID stores.
							TakeDeliveryRfidDbManager.getInstance(BatchChaosDeliveryActivity.this)
									.deleteUnsaveAndUnconfirm(billDeliveryWaitList.getBillNo());
							RecordRfidDbManager.getInstance(BatchChaosDeliveryActivity.this)
									.deleteUnsaveAndUnconfirm(billDeliveryWaitList.getBillNo());
						}
					}
				}

				// No UI work is needed once the deletes finish.
				@Override
				public void doInUI(Object transferData, Integer flag) {

				}
			});
		}
	}
}
