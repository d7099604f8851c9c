/*
 * Screen for building an outgoing transfer bill: it lists the bill's detail lines, lets the user
 * edit or clear them, park the bill as waiting, or confirm shipment, then upload and print. The
 * bill comes in through the Intent extra "transferBean", and its lines are reloaded from the local
 * database on a background Task at every onResume. Each quantity change recomputes the total and
 * writes it back to the bill record. Confirmation first persists lines and bill status, then
 * uploads over HTTP or HTTPS (or skips the upload when offline) and hands off to print(), which
 * picks a print mode from a preference. The shared flag isFinish decides whether the printing
 * paths close the screen afterwards.
 */
package com.mibedor.bellepos.activity.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.AsyncHttpUtil;
import com.mibedor.base.util.Logger;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.CallBackInterface;
import com.mibedor.bellepos.adapter.transfer.TransferGoodsWaitAdapter;
import com.mibedor.bellepos.bean.transfer.TmsLocation;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.constant.UrlConstants;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.http.HttpEngine;
import com.mibedor.bellepos.http.HttpListener;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.GsonImpl;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.util.printer.BasePrinter;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncTransferData;
import com.mibedor.bellepos.util.synchttps.SyncTransferDataHttps;
import com.mibedor.bellepos.view.TitleBarView;
import com.mibedor.bellepos.view.UIAlertDialog;
import com.mibedor.bellepos.view.dialog.TransferMsgDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddInvoiceActivity extends BaseActivity{

	private static final String TAG = "AddInvoiceActivity";
	private ListView lv;
	private TitleBarView title;
	private View score_head;
	private TransferBean transferBean;
	private TransferBeanDao transferBeanDao;
	private TransferDetailDtlDao transferDetailDtlDao; //数据库操作相关类

	private Button checkAgainBtn;
	private Button wait_TransferBtn;
	private Button sureBtn;
	private TextView billNoTv;
	private TextView dateTv;
	private TextView addressTv;
	private TextView goodsstateTv;
	private TextView goodsSumTv;
	private TextView delete_total_btn;
	private TextView remarkTv;
	/**
	 * Handed to the adapter at construction; onResume later replaces this reference with a fresh
	 * query result and pushes it to the adapter through updateListView.
	 */
	List<TransferDetailDtl> transferDetailDtls = new ArrayList<TransferDetailDtl>();
	private TransferGoodsWaitAdapter adapter;
	private TransferMsgDialog deletedialog;
	private TransferMsgDialog waitdialog;
	/**
	 * Edit mode: hides the bottom button bar, shows the delete-all button, and is the only state
	 * in which the remark can be edited.
	 */
	private boolean isedit = false;
	/**
	 * Total send-out quantity from the last changeGoodsSumTextView run; the confirm and wait
	 * buttons refuse to act while it is 0.
	 */
	private int sum = 0;
	private View bottom_View;
	/**
	 * Debounce for the confirm button: a click within 1000 ms of the previous accepted click is
	 * ignored.
	 */
	private long mSureBtnClickTime = 0L;
	/**
	 * Set to false when an upload fails, so the print paths print but leave the screen open; the
	 * failure dialog's OK button then closes it.
	 */
	private boolean isFinish = true;  //判断是否同步数据
	/**
	 * Separate 1500 ms debounce for the positive button of the confirm dialog, so a double tap
	 * cannot start two confirmations.
	 */
	private long mSureBtnDialogTime = 0L;
	/**
	 * Print mode read from preferences (default 0); print() acts on 0 to 3, and any other value
	 * neither prints nor finishes.
	 */
	private int is_print_notify_tag;
	/**
	 * True only between onStart and onStop; the upload-failure dialog is shown only while this is
	 * true.
	 */
	private boolean isRunning = false;
	private UIAlertDialog confirmBackDialog;
	/**
	 * Created on the first upload failure and reused after that, so its message is the desc from
	 * that first failure.
	 */
	private AlertDialog dialog;
	private BasePrinter mPrinter;// 打印工具类
	/**
	 * Printer model index from the "printBModel" preference, passed to getPrinter for every print.
	 */
	private int printTagChoice;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_takedelivery_wait);
		// Views must exist before initDate, because initBillDetailForView writes the bill fields
		// into these text views.
		initTitleView();
		initView();
		initDate();
	}
	@Override
	protected void initTitleView() {
		score_head = findViewById(R.id.score_head);
		title = (TitleBarView) score_head.findViewById(R.id.title_bar);
		title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		title.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setBtnRightText(R.string.edit);
		title.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no lines there is nothing to edit, so a toast is shown instead of toggling
				// edit mode.
				if(!ListUtils.isEmpty(transferDetailDtls)){
					if(isedit){
						// Each line's editable flag is set alongside the adapter's own flag, so
						// both the row state and the list mode switch together.
						for(TransferDetailDtl dtl:transferDetailDtls){
							dtl.setEditable(false);
						}
						isedit = false;
						adapter.setisedit(isedit);
						adapter.updateListView(transferDetailDtls);
						title.setBtnRightText(R.string.edit);
						bottom_View.setVisibility(View.VISIBLE);
						delete_total_btn.setVisibility(View.GONE);
					}else{
						for(TransferDetailDtl dtl:transferDetailDtls){
							dtl.setEditable(true);
						}
						isedit = true;
						adapter.setisedit(isedit);
						adapter.updateListView(transferDetailDtls);
						title.setBtnRightText(R.string.cancle);
						bottom_View.setVisibility(View.INVISIBLE);
						delete_total_btn.setVisibility(View.VISIBLE);
					}
				}else{
					showToast(getString(R.string.transfer_no_detail));
				}
			}
		});
		title.setTitleText(getString(R.string.add_transfer));
	}
	@Override
	protected void initView() {
		sureBtn = (Button) findViewById(R.id.sureBtn);
		sureBtn.setText(getString(R.string.transfer_sure));
		checkAgainBtn = (Button) findViewById(R.id.checkAgainBtn);
		checkAgainBtn.setText(getString(R.string.transfer_scan));
		wait_TransferBtn = (Button) findViewById(R.id.wait_TransferBtn);
		wait_TransferBtn.setText(getString(R.string.Wait_Transfer));
		wait_TransferBtn.setVisibility(View.VISIBLE);
		billNoTv = (TextView) findViewById(R.id.billNoTv);
		dateTv = (TextView) findViewById(R.id.dateTv);
		remarkTv = (TextView) findViewById(R.id.remark);
		remarkTv.setOnClickListener(this);
		addressTv = (TextView) findViewById(R.id.addressTv);
		goodsstateTv = (TextView) findViewById(R.id.goodsstateTv);
		goodsSumTv = (TextView) findViewById(R.id.goodsSumTv);
		delete_total_btn = (TextView) findViewById(R.id.delete_btn);
		bottom_View = findViewById(R.id.line_below_ref);
		delete_total_btn.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.lv);
		adapter = new TransferGoodsWaitAdapter(this, transferDetailDtls);
		lv.setAdapter(adapter);
		// Fires when a row's quantity is increased or decreased, keeping the total label, the sum
		// field and the stored bill quantity current.
		adapter.setAddSubItemClickLister(new CallBackInterface() {
			@Override
			public void onChange() {
				changeGoodsSumTextView();
			}
		});
		checkAgainBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		wait_TransferBtn.setOnClickListener(this);
		// Built once here and shown only from clickBack when unsaved RFID data exists.
		initConfirmBackDialog();
	}
	private void initDate() {
		// The Intent must carry extras with a TransferBean under "transferBean"; without extras
		// getExtras() returns null and this line throws.
		transferBean = (TransferBean) getIntent().getExtras().get("transferBean");
		Logger.i(TAG, "transferBean",transferBean.toString());
		transferBeanDao = new TransferBeanDao(getApplicationContext());
		transferDetailDtlDao = new TransferDetailDtlDao(getApplicationContext());
		initBillDetailForView();
		// Both print settings are read once here, so a preference change takes effect only when
		// the screen is reopened.
		is_print_notify_tag = PreferenceUtils.getPrefInt(AddInvoiceActivity.this, "is_print_notify_tag", 0);
		printTagChoice = PreferenceUtils.getPrefInt(AddInvoiceActivity.this, "printBModel", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads lines on every resume, including the return from the scan screen, so lines
		// scanned there show up here.
		ThreadUtils.getInstance().execuse(new Task(this) {
			@Override
			public void onstart() {
				super.onstart();
				startProgressDialog();
			}
			@Override
			public void doInBackground() {
				transferDetailDtls= transferDetailDtlDao.queryByBillNo(transferBean.getBillNo());
				// Delivers code 100 to doInUI, which refreshes the list and recomputes the total
				// on the UI thread.
				transfer("成功",100);
			}
			@Override
			public void doInUI(Object obj,Integer what) {
				if(what==100){
					adapter.updateListView(transferDetailDtls);
					changeGoodsSumTextView();
				}
			}
			@Override
			public void onErray(Object obj,Integer what) {
				showToast(obj.toString());
			}
			@Override
			public void finish() {
				super.finish();
				dismissProgressDialog();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Result code 11 replaces the bill with the returned "bean" extra; any other result keeps
		 // the current bill. This runs before onResume, so the reload that follows queries with
		 // the new bill number.
		 if(resultCode==11){
		 transferBean = (TransferBean) data.getExtras().get("bean");
		 }
	}

	private void initBillDetailForView() {
		billNoTv.setText(transferBean.getBillNo());
		dateTv.setText(DateUtil.date("yyyy-MM-dd", transferBean.getCreateTime()));
		// Bill type 1319 shows the store name and 1317 the shop name; for any other type the
		// address label keeps its layout text.
		if (transferBean.getBillType() == 1319){
			addressTv.setText(transferBean.getStoreName());
		}else if(transferBean.getBillType() == 1317){
			addressTv.setText(transferBean.getShopName());
		}
		goodsstateTv.setText(transferBean.getLogisticsModeName());

		goodsSumTv.setText(transferBean.getSendOutQtys()+getString(R.string.piece));
		// Status 999 is the waiting state set by the wait button, so a bill already waiting opens
		// with that button greyed and disabled.
		if(transferBean.getStatus()==999){
			wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
			wait_TransferBtn.setClickable(false);
		}
		if(!TextUtils.isEmpty(transferBean.getSendOutRemark())){
			remarkTv.setText(transferBean.getSendOutRemark());
		}
	}

	/**
	 * Sums getSendOutQty over every adapter row, e.g. rows of 2, 3 and 0 give sum 5, then updates
	 * the label and saves the total on the bill. When the list is empty it also leaves edit mode.
	 * An empty list or a zero total takes a waiting bill (999) back to status 0 and re-enables the
	 * wait button.
	 */
	private void changeGoodsSumTextView() {
		sum=0;
		for (int i = 0; i < adapter.getAllList().size(); i++) {
			sum+=adapter.getItem(i).getSendOutQty();
		}
		if(adapter.getAllList().size()==0){
			title.setBtnRightText(R.string.edit);
			bottom_View.setVisibility(View.VISIBLE);
			delete_total_btn.setVisibility(View.GONE);
			isedit = false;
			adapter.setisedit(isedit);
			if(transferBean.getStatus()==999){
				wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
				wait_TransferBtn.setClickable(true);
				transferBean.setStatus(0);
				transferBean.setStatusName(getString(R.string.bill));
				transferBeanDao.update(transferBean);
			}
		}else if(sum==0){
			if(transferBean.getStatus()==999){
				wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
				wait_TransferBtn.setClickable(true);
				transferBean.setStatus(0);
				transferBean.setStatusName(getString(R.string.bill));
				transferBeanDao.update(transferBean);
			}
		}
		goodsSumTv.setText(sum+getString(R.string.tiao));
        // Persisted on every call, so the stored bill total follows each quantity edit even before
        // confirmation.
        transferBean.setSendOutQtys(sum);
        transferBeanDao.update(transferBean);
	}

	@Override
	protected void click(View v) {
		switch (v.getId()){
			case R.id.checkAgainBtn://扫描
                Intent intent = new Intent(getApplicationContext(),TransferBarcodeActivity.class);
                intent.putExtra("TransferBean", transferBean);
                // Request code 10; the result, if any, comes back through onActivityResult and the
                // lines are reloaded in onResume.
                startActivityForResult(intent, 10);
				break;
			case R.id.delete_btn://删除
				if(deletedialog==null){
					deletedialog = new TransferMsgDialog(this,getString(R.string.transfer_sure_delete_detail));
				}
				// The listener is set again on each click because the dialog instance is reused
				// between clicks.
				deletedialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {
					@Override
					public void ok() {
						// Removes every stored line of this bill, then clears the list and
						// recomputes, which resets the total to 0 and saves it on the bill.
						transferDetailDtlDao.deleteDetailDtl(transferBean.getBillNo());
						transferDetailDtls.clear();
						adapter.notifyDataSetChanged();
						changeGoodsSumTextView();
						isedit = false;
						adapter.setisedit(isedit);
						title.setBtnRightText(R.string.edit);
						bottom_View.setVisibility(View.VISIBLE);
						delete_total_btn.setVisibility(View.GONE);
						// Also resets a waiting bill to status 0, since a bill without lines
						// cannot stay waiting.
						if(transferBean.getStatus()==999){
							wait_TransferBtn.setBackgroundResource(R.drawable.mix_should_btn_bg);
							wait_TransferBtn.setClickable(true);
							transferBean.setStatus(0);
							transferBean.setStatusName(getString(R.string.bill));
							transferBeanDao.update(transferBean);
						}
						// Clears the RFID scan data recorded for this bill, but only when RFID is
						// switched on.
						deletedRfid();
					}
				});
				deletedialog.show();
				break;
			case R.id.sureBtn://确认转货
				 if ((System.currentTimeMillis() - mSureBtnClickTime) > 1000) {
					 mSureBtnClickTime = System.currentTimeMillis();
					 startProgressDialog();
					// Each branch dismisses the progress dialog it just started; only the last
					// branch goes on to the confirmation dialog.
					if(ListUtils.isEmpty(adapter.getAllList())){
						dismissProgressDialog();
						showToast(getString(R.string.transfer_detail_null_add));
					}
					else if(sum==0){
						dismissProgressDialog();
						showToast(getString(R.string.transfer_no_zero_detail));
					}else{
						// Drops zero-quantity lines before asking. The sum is not recomputed, but
						// those lines add 0, so it stays correct.
						checkDetailIsNull();
						dismissProgressDialog();
						showConfirmDialog();
					}
				}
				break;
			case R.id.wait_TransferBtn://待发货
				// Uses the same sum check as the confirm button, so a bill whose lines are all
				// zero cannot be parked.
				if(ListUtils.isEmpty(adapter.getAllList())){
					showToast(getString(R.string.transfer_detail_null_add));
				}else if(sum==0){
					showToast(getString(R.string.transfer_sum_zero));
				}else{
					if(waitdialog==null){
						waitdialog = new TransferMsgDialog(this,getString(R.string.transfer_sure_wait));
					}
					waitdialog.setOnSubmitListener(new TransferMsgDialog.OnSubmitListener() {
						@Override
						public void ok() {
							// Marks the bill waiting (999) locally and greys out the button;
							// changeGoodsSumTextView or the delete action reverts this when the
							// lines empty out or reach zero.
							wait_TransferBtn.setBackgroundResource(R.drawable.inv_gray_bg);
							wait_TransferBtn.setClickable(false);
							transferBean.setStatus(999);
							transferBean.setStatusName(getString(R.string.Wait_Transfer));
							transferBeanDao.update(transferBean);
							// Converts this bill's pending RFID scans into saved data; unlike the
							// delete and back paths, this call does not check whether RFID is
							// enabled.
							makeRfidSave();
						}
					});
					waitdialog.show();
				}
				break;
			case R.id.remark://编辑备注
				// The remark can be edited only in edit mode; outside it a tap on the remark does
				// nothing.
				if(isedit){
					final EditText editText = new EditText(getBaseContext());
					editText.setBackgroundResource(R.drawable.barcode_bg);
					editText.setLeft(15);
					editText.setRight(15);
					editText.setTextColor(Color.parseColor("#000000"));
					editText.setText(transferBean.getSendOutRemark());
					new AlertDialog.Builder(this).setTitle(getString(R.string.transfer_edit_remark)).setView(editText)
							.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String remark = getTextStr(editText);
									// A null text leaves the remark untouched, and an unchanged
									// text skips the database write.
									if(remark==null){
									}else{
										if(!remark.equals(transferBean.getSendOutRemark())){
											transferBean.setSendOutRemark(remark);
											transferBeanDao.update(transferBean);
											remarkTv.setText(remark);
										}
									}
								}
							})
							.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
				break;
		}
	}

	/**
	 * Confirms shipment. On a worker thread it marks every line status 1 and detail status 4, sums
	 * their quantities and saves each line. It then sets the bill to status 1, unchecked and not
	 * uploaded, stamps the confirm time and saves it. Back on the UI thread it uploads when a
	 * network is connected, or else reports success and prints directly, leaving the bill stored
	 * as not uploaded.
	 */
	private void confirmDeliceryDetailReturn() {
		Logger.i(TAG,"确认转货操作");
		ThreadUtils.getInstance().execuse(new Task(this) {
			// Field of this Task so the total counted in the loop overwrites the bill total with
			// the quantities actually saved.
			int sendoutQtys = 0;//实际发货数量；
			@Override
			public void onstart() {
				super.onstart();
				startProgressDialog();
			}
			@Override
			public void doInBackground() {
				Logger.i(TAG,"doInBackground()");
				startProgressDialog();
				for(TransferDetailDtl dtl:adapter.getAllList()){
					dtl.setStatus(1);
					dtl.setDetailstatus(4);
					sendoutQtys += dtl.getSendOutQty();
					transferDetailDtlDao.createOrUpdate(dtl);
				}
				transferBean.setSendOutQtys(sendoutQtys);
				transferBean.setStatus(1);
				transferBean.setStatusName(getString(R.string.transfer_sen_no_take));
				transferBean.setChecked(false);
				transferBean.setIsupLoad(false);//是否已上传该单据
				transferBean.setSendOutConfirmDate(DateUtil.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
				transferBeanDao.createOrUpdate(transferBean);
				transfer("db",100);
			}
			@Override
			public void doInUI(Object obj,Integer what) {
				if(what==100){
					if (NetUtil.isNetworkConnected(getApplicationContext())){
						// The "isHttpsss" preference picks the upload client; both report back
						// through the same callback shape.
						boolean isHttps = PreferenceUtils.getPrefBoolean(AddInvoiceActivity.this, "isHttpsss", false);
						if (isHttps) {
							syncTransferDataHttps();
						}else {
							syncTransferDataHttp();
						}
					}else{
						showToast(getString(R.string.transfer_sure_detail_success));
						dismissProgressDialog();
						print(transferBean.getBillNo());
					}
				}else if(what==101){
					dismissProgressDialog();
					showToast(obj.toString());
				}
			}
			@Override
			public void finish() {
				super.finish();
			}
		});
	}
	/**
	 * 数据同步,上传添加的调拨收货单明细表信息
	 */
	void syncTransferDataHttp() {
		// The callback ignores results whose key differs from this bill's number. A success with
		// module code 11 goes to the success handler, while a success with any other code does
		// nothing here.
		SyncTransferData syncTransferData = new SyncTransferData(getApplicationContext(), new SyncDataCallback() {
			@Override
			public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
				if(key.equals(transferBean.getBillNo())){
					if(isSuccess){
						if (moduleCode == 11) {
							handleSyncTransferDataSuccess(key);
						}
					}else{
						dismissProgressDialog();
						if(dialog==null){
							dialog = AlertDialogUtil.createOneBtnDialog(AddInvoiceActivity.this, new AlertDialogUtil.OneBtnCallBack() {
								@Override
								public void ok() {
									dialog.dismiss();
									finish();
								}
							}, getString(R.string.transfer_sure_fail), desc, getString(R.string.sure));
						}
						// The failure dialog is shown only when the activity is visible; it is
						// still created and isFinish is still cleared when it is not.
						if(isRunning){
							if(!dialog.isShowing()){
								dialog.show();
							}
						}
						// Cleared before print() so printing still happens but the screen stays
						// open for the failure dialog, whose OK button calls finish.
						isFinish = false;
						print(key);
					}
				}
			}
		});
		// Starts the upload; the result comes back asynchronously through SyncResult above.
		syncTransferData.upBillWaitTransferDetail();
	}


	void syncTransferDataHttps() {
		// Same flow as syncTransferDataHttp, using the HTTPS client; success, failure and key
		// filtering behave identically.
		SyncTransferDataHttps syncTransferData = new SyncTransferDataHttps(getApplicationContext(), new SyncDataCallback() {
			@Override
			public void SyncResult(boolean isSuccess, int moduleCode, String key, String desc) {
				if(key.equals(transferBean.getBillNo())){
					if(isSuccess){
						if (moduleCode == 11) {
							handleSyncTransferDataSuccess(key);
						}
					}else{
						dismissProgressDialog();
						if(dialog==null){
							dialog = AlertDialogUtil.createOneBtnDialog(AddInvoiceActivity.this, new AlertDialogUtil.OneBtnCallBack() {
								@Override
								public void ok() {
									dialog.dismiss();
									finish();
								}
							}, getString(R.string.transfer_sure_fail), desc, getString(R.string.sure));
						}
						if(isRunning){
							if(!dialog.isShowing()){
								dialog.show();
							}
						}
						isFinish = false;
						print(key);
					}
				}
			}
		});
		syncTransferData.upBillWaitTransferDetail();
	}


	/**
	 * Shared by both upload clients: reports success, closes the progress dialog and moves on to
	 * printing.
	 */
	private void handleSyncTransferDataSuccess(String key) {
		showToast(getString(R.string.transfer_sure_detail_success));
		dismissProgressDialog();
		print(key);
	}


	/**
	 * Mode 0 only finishes; 1 prints the bill and finishes; 2 fetches location data and prints in
	 * the async handlers; 3 prints box numbers. For modes 0, 1 and 3 the screen closes only while
	 * isFinish is true, and mode 2 checks it in its handlers.
	 */
	private void print(String billNo) {
		if(is_print_notify_tag==0&&isFinish){
			finish();
		}else if(is_print_notify_tag==1){
			printTransferBean(billNo);
			if(isFinish){
				finish();
			}
		}else if(is_print_notify_tag==2){
			getLocationMsg(billNo);
		}else if(is_print_notify_tag==3){
			getBoxMsg(billNo);
		}
	}

	/**
	 * 获取Transfer单内容
	 */
	private void printTransferBean(String billNo){
		// Reloads the bill by number from the database into locals that shadow the fields, so the
		// printout shows the saved state after confirmation.
		TransferBeanDao transferBeanDao = new TransferBeanDao(getApplicationContext());
		TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
		if(transferBean==null){
			ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
			return;
		}
		// The printer helper is created lazily and shared by all print paths in this screen.
		if(mPrinter==null) {
			mPrinter=new BasePrinter(this);
		}
		mPrinter.getPrinter(printTagChoice).notifySinglePrint(transferBean,0,true);
	}

	/**
	 * 通过获取库的地址信息，打印信息列表
	 * @param locationdata
	 */
	private void initPrintUtil(HashMap<String, TmsLocation> locationdata) {
		if(mPrinter==null) {
			mPrinter=new BasePrinter(this);
		}
		// Prints with the field bill, not the copy the location handlers reload from the database.
		mPrinter.getPrinter(printTagChoice).transferSinglePrintTms(transferBean,locationdata, Constant.TRANSFER_BARCODE_PRINT_TMS, true);
	}

	/**
	 * 获取打印单的打印信息
	 */
	public void getLocationMsg(String billNo) {
		// Location data comes from the server when a network is available; offline it falls back
		// to the local shop location and prints immediately.
		if(NetUtil.isNetworkAvailable(this)){
			boolean isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
			if (isHttps) {
				getLocationMsgHttps(billNo);
			}else {
				getLocationMsgHttp(billNo);
			}
		}else{
			initPrintUtil(ShopUtil.getshopLocation(getBaseContext(),transferBean));
			if(isFinish){
				finish();
			}
		}
	}

	void getLocationMsgHttp(String billNo) {
		TransferBeanDao transferBeanDao = new TransferBeanDao(getApplicationContext());
		final TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
		if(transferBean==null){
			ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
			if(isFinish){
				finish();
			}
			return;
		}
		startProgressDialog();
		final RequestParams requestParams = new RequestParams();
		// The storeList filter uses the shop number for bill types 1317 and 1320, the store number
		// for 1319 and 1322, and is omitted for any other type.
		if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
			requestParams.put("storeList", transferBean.getShopNo());//门店编号
		}else if (transferBean.getBillType() == 1319|| transferBean.getBillType() == 1322) {
			requestParams.put("storeList", transferBean.getStoreNo());//店仓编号
		}
		// The start and finish hooks are empty, so the progress dialog is closed only in the
		// success and fail paths.
		AsyncHttpUtil.get(UrlConstants.getUrl(AddInvoiceActivity.this, "mobile_pos/bill_info/list"),
				requestParams,new AsyncHttpUtil.JsonHttpHandler() {
					@Override
					public void start() {

					}
					@Override
					public void finish() {
						
					}
					@Override
					public void success(JSONObject response) {
						handleGetLocationMsgSuccess(response, billNo, transferBean);
					}
					@Override
					public void success(JSONArray response) {}
					@Override
					public void fail(Throwable error) {
						dismissProgressDialog();
						initPrintUtil(ShopUtil.getshopLocation(getBaseContext(),transferBean));
						if(isFinish){
							AddInvoiceActivity.this.finish();
						}
					}
				});
	}

	void getLocationMsgHttps(final String billNo) {
		TransferBeanDao transferBeanDao = new TransferBeanDao(getApplicationContext());
		final TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
		if(transferBean==null){
			ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
			if(isFinish){
				finish();
			}
			return;
		}
		startProgressDialog();
		// Same storeList rule as the HTTP variant, sent through HttpEngine instead of
		// AsyncHttpUtil.
		HashMap requestParams = new HashMap<>();
		if (transferBean.getBillType() == 1317 || transferBean.getBillType() == 1320) {
			requestParams.put("storeList", transferBean.getShopNo());//门店编号
		}else if (transferBean.getBillType() == 1319|| transferBean.getBillType() == 1322) {
			requestParams.put("storeList", transferBean.getStoreNo());//店仓编号
		}
		HttpEngine.getInstance(this).getTmsLocationMsg(requestParams, new HttpListener<JSONObject>() {
			@Override
			public void success(JSONObject jsonObject) {
				handleGetLocationMsgSuccess(jsonObject, billNo, transferBean);
			}

			@Override
			public void fail(String msg) {
				dismissProgressDialog();
				initPrintUtil(ShopUtil.getshopLocation(getBaseContext(),transferBean));
				if(isFinish){
					finish();
				}
			}
		});
	}

	/**
	 * Shared success handler for both location requests: it closes the progress dialog, builds the
	 * location map, prints and then finishes if isFinish is true.
	 */
	void handleGetLocationMsgSuccess(JSONObject response, String billNo, TransferBean transferBean) {
		dismissProgressDialog();
		HashMap<String, TmsLocation> locationdata = new HashMap<String, TmsLocation>();
		try {
			JSONArray json = response.optJSONArray("data");
			if (null != json && json.length() > 0) {
				for (int i = 0; i < json.length(); i++) {
					TmsLocation dtl = GsonImpl.get().toObject(json.get(i).toString(), TmsLocation.class);
					// Every element is stored under the same key billNo, so later elements
					// overwrite earlier ones; with three entries only the third is printed.
					locationdata.put(billNo, dtl);
				}
			} else {
				// A missing or empty "data" array falls back to the local shop location.
				locationdata=ShopUtil.getshopLocation(getBaseContext(),transferBean);
			}
			initPrintUtil(locationdata);
			if(isFinish){
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			initPrintUtil(ShopUtil.getshopLocation(getBaseContext(),transferBean));
			if(isFinish){
				finish();
			}
		}
	}

	//发货箱号
	private void getBoxMsg(String billNo) {
		TransferBeanDao transferBeanDao = new TransferBeanDao(getApplicationContext());
		TransferBean transferBean = transferBeanDao.getBillByNo(billNo);
		if(transferBean==null){
			ToastUtil.toasts(getApplicationContext(), getString(R.string.get_print_bill_fail));
			if(isFinish){
				finish();
			}
			return;
		}
		HashMap<String, List<String[]>> Billmap = new HashMap<String, List<String[]>>();
		// Box numbers for the bill come from the stored detail lines, keyed by bill number for the
		// box printer.
		List<String[]> list = transferDetailDtlDao.getBoxNo(billNo);
		Billmap.put(billNo, list);
		if(mPrinter==null) {
			mPrinter=new BasePrinter(this);
		}
		mPrinter.getPrinter(printTagChoice).transferSinglePrintBox(transferBean,Billmap,Constant.TRANSFER_BARCODE_PRINT_BOX,true);
		if(isFinish){
			finish();
		}
	}

	/**
	 * Deletes every line whose send-out quantity is 0, from both the database and the adapter
	 * list, and returns false in every case.
	 */
	private Boolean checkDetailIsNull() {
		Boolean isExistZeroSendOutQty = false;
		for(int i=0;i<adapter.getAllList().size();i++){
			if(adapter.getAllList().get(i).getSendOutQty()==0){
				transferDetailDtlDao.deleteByItemCodeAndSize(adapter.getAllList().get(i).getBillNo(),adapter.getAllList().get(i).getItemCode(), adapter.getAllList().get(i).getSizeNo(), adapter.getAllList().get(i).getBoxNo());
				adapter.getAllList().remove(i);
				// Steps back after a removal so the element that shifted into slot i is checked
				// too; with quantities [0, 0, 2], i goes 0, -1, 0, -1, 0, 1, leaving only the 2.
				i--;
			}
		}
		adapter.notifyDataSetChanged();
		return isExistZeroSendOutQty;
	}
	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.remind));
		builder.setMessage(getString(R.string.transfer_is_or_no_sure));
		builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Logger.i(TAG, "确定》》》》》》");
				if ((System.currentTimeMillis() - mSureBtnDialogTime) > 1500) {
					mSureBtnDialogTime = System.currentTimeMillis();
					// Only this positive button starts the confirmation; cancel just closes the
					// dialog.
					confirmDeliceryDetailReturn();
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isRunning = true;
	}
	@Override
	protected void onStop() {
		super.onStop();
		isRunning = false;
	}

	/**
	 * Passes an empty order number when the bill or its number is missing, as do the other RFID
	 * helpers below.
	 */
	private void makeRfidSave(){//待发货时，新增待保存数据
		ThreadUtils.getInstance().execuse(new Task(this) {
			@Override
			public void doInBackground() {
				String orderNo = "";
				if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())){
					orderNo = transferBean.getBillNo();
				}
				TransferRfidDbManager.getInstance(AddInvoiceActivity.this).makeDtoToSave(orderNo);
				RecordRfidDbManager.getInstance(AddInvoiceActivity.this).makeDtoToSave(orderNo);
			}
			@Override
			public void doInUI(Object obj,Integer what) {}
		});
	}
	private void makeRfidConfirm(){//修改imported数据为已读
		ThreadUtils.getInstance().execuse(new Task(this) {
			@Override
			public void doInBackground() {
				String orderNo = "";
				if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())){
					orderNo = transferBean.getBillNo();
				}
				// Only the transfer RFID store is marked here; the record store is not touched.
				TransferRfidDbManager.getInstance(AddInvoiceActivity.this).makeDtoToConfirm(orderNo);
			}
			@Override
			public void doInUI(Object obj,Integer what) {}
		});
	}
	private void deletedRfid(){//清空添加订单时，所新增的扫描数据
		// The RFID clean-up runs only when RFID is enabled for the shop.
		if (!ShopUtil.IsOpenRfid(getBaseContext())) return;
		ThreadUtils.getInstance().execuse(new Task(this) {
			@Override
			public void doInBackground() {
				String orderNo = "";
				if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())){
					orderNo = transferBean.getBillNo();
				}
				TransferRfidDbManager.getInstance(AddInvoiceActivity.this).deleteRfid(orderNo);
				RecordRfidDbManager.getInstance(AddInvoiceActivity.this).deleteRfid(orderNo);
			}
			@Override
			public void doInUI(Object obj,Integer what) {}
		});
	}
	//返回dialog
	private void initConfirmBackDialog(){
		confirmBackDialog = new UIAlertDialog(this);
		confirmBackDialog.setTitle(getString(R.string.inventoryUploadDataHint));
		confirmBackDialog.setActionButton(getString(R.string.yes), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choosing yes discards this bill's unsaved and unconfirmed RFID scans before
				// closing.
				deleteUnsaveAndUnconfirmRfid();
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
	private void deleteUnsaveAndUnconfirmRfid(){
		if (!ShopUtil.IsOpenRfid(getBaseContext())) return;
		ThreadUtils.getInstance().execuse(new Task(this) {
			@Override
			public void doInBackground() {
				String orderNo = "";
				if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())){
					orderNo = transferBean.getBillNo();
				}
				// Clears both the transfer and record RFID stores for this bill.
				TransferRfidDbManager.getInstance(AddInvoiceActivity.this).deleteUnsaveAndUnconfirm(orderNo);
				RecordRfidDbManager.getInstance(AddInvoiceActivity.this).deleteUnsaveAndUnconfirm(orderNo);
			}
			@Override
			public void doInUI(Object obj,Integer what) {}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled by clickBack alone; other keys go to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			clickBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Asks before leaving only when RFID is on and unsaved scans exist; otherwise it discards
	 * unconfirmed scans when RFID is on, then finishes. The title-bar back button calls finish
	 * directly and skips this check.
	 */
	private void clickBack(){//返回事件
		if (ShopUtil.IsOpenRfid(getBaseContext()) && hasUnSaveRfid()){
			if (confirmBackDialog != null && !confirmBackDialog.isShowing()){
				confirmBackDialog.show();
			}
		}else {
			if (ShopUtil.IsOpenRfid(getBaseContext())) {
				deleteUnsaveAndUnconfirmRfid();
			}
			finish();
		}
	}
	private boolean hasUnSaveRfid(){
		String orderNo = "";
		if (transferBean != null && !TextUtils.isEmpty(transferBean.getBillNo())){
			orderNo = transferBean.getBillNo();
		}
		// Only the transfer RFID store is consulted; the record store does not affect the back-key
		// prompt.
		return TransferRfidDbManager.getInstance(this).hasImportUnsaveRfid(orderNo);
	}
}
