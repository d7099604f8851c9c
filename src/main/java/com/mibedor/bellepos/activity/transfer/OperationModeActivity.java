/*
 * Lets the user pick how to work on a transfer bill: operation1 gives BARCODE_TYPE 1 and
 * operation2 gives BARCODE_TYPE 0. The bill and that type are then passed to
 * TransferBoxBarcodeActivity. When the bill already has detail rows, its last box number is
 * checked against the box-number rules. A conforming number makes choice 0 need confirmation, and
 * a non-conforming one makes choice 1 need it. Confirming clears the bill's detail rows, its
 * orderUnitNoFrom and its records in both RFID stores on a worker thread, then opens the next
 * screen on the UI thread. Every path that opens the next screen also finishes this activity.
 */
package com.mibedor.bellepos.activity.transfer;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.dialog.CommonProDialog;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.impl.TransferBeanDao;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.rfid.TransferRfidDbManager;
import com.mibedor.bellepos.util.BoxNoUtil;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;

/**
 * 添加盒条码或绑定RFID
 */

public class OperationModeActivity extends BaseActivity {
	/** 商品明细是否为空的布尔值的传递键 */
	public static final String DATA_IS_NULL = "DATA_IS_NULL";
	/** 根据商品明细是否为空的布尔值 判断当前调拨单是否已进行添加盒码操作 */
	private boolean dataIsNull;
	/**
	 * Read from the extras under TransferBean's simple class name, the same key used when passing
	 * it on to TransferBoxBarcodeActivity.
	 */
	private TransferBean transferBean;
	private TransferBeanDao transferBeanDao;
	private TransferDetailDtlDao transferDetailDtlDao; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operation_mode);
		transferBean = (TransferBean) getIntent().getExtras().get(TransferBean.class.getSimpleName());
		// Defaults to true when the extra is absent, which sends either choice straight to the
		// next screen with no rule check.
		dataIsNull = getIntent().getBooleanExtra(DATA_IS_NULL, true);
		transferBeanDao = new TransferBeanDao(getApplicationContext());
		transferDetailDtlDao = new TransferDetailDtlDao(getApplicationContext());
		initTitleView();
		initView();
	}
	@Override
	protected void initTitleView() {
		TitleBarView title = (TitleBarView) findViewById(R.id.title);
		title.setTitleText(getString(R.string.task_mode));
		title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		title.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void initView() {
		View operation1 = findViewById(R.id.operation1);
		View operation2 = findViewById(R.id.operation2);
		operation1.setOnClickListener(this);
		operation2.setOnClickListener(this);
	}
	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.operation1:
			checkPrintMethod(1);
			break;
		case R.id.operation2:
			checkPrintMethod(0);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 点击操作方式，判断是否有盒码规则 再弹出对话框
	 * @param printType 0 绑定商品  1添加盒码
	 */
	private void checkPrintMethod(int printType) {
		// Example: the bill has rows and the last box number conforms. Tapping operation2 (type 0)
		// asks for confirmation, while tapping operation1 (type 1) opens the next screen directly.
		if(!dataIsNull) {
			String lastBoxNo = transferDetailDtlDao.getLastBoxNo(transferBean.getBillNo());
			if(BoxNoUtil.isConformBoxRules(lastBoxNo)) {
				if(printType == 0) {
					showDeleteDialog(printType);
				} else {
					Intent intent = new Intent(getApplicationContext(), TransferBoxBarcodeActivity.class);
					intent.putExtra(TransferBean.class.getSimpleName(), transferBean);
					intent.putExtra("BARCODE_TYPE", printType);
					startActivity(intent);
					finish();
				}
			} else {
				// Mirror of the branch above: with a non-conforming last box number, type 1 asks
				// for confirmation and type 0 goes straight through.
				if(printType == 1) {
					showDeleteDialog(printType);
				} else {
					Intent intent = new Intent(getApplicationContext(), TransferBoxBarcodeActivity.class);
					intent.putExtra(TransferBean.class.getSimpleName(), transferBean);
					intent.putExtra("BARCODE_TYPE", printType);
					startActivity(intent);
					finish();
				}
			}
		} else {
			Intent intent = new Intent(getApplicationContext(), TransferBoxBarcodeActivity.class);
			intent.putExtra(TransferBean.class.getSimpleName(), transferBean);
			intent.putExtra("BARCODE_TYPE", printType);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Shows a two-button dialog; cancel does nothing, so the user stays on this screen and can
	 * choose again.
	 */
	private void showDeleteDialog(final int printType) {
		AlertDialog towBtnDialog = AlertDialogUtil.createTwonBtnDialog(this,new AlertDialogUtil.TwoBtnCallBack() {
			
			@Override
			public void ok() {
				// The progress dialog is shown before the worker starts and dismissed only from
				// the UI-thread step after all deletions.
				final CommonProDialog commonProDialog = new CommonProDialog(OperationModeActivity.this, getString(R.string.deleteIng));
				commonProDialog.show();
				ThreadUtils.getInstance().excute(new Runnable() {
					@Override
					public void run() {
						try {
							// 执行删除操作
							Dao<TransferDetailDtl, String> dao = DbManager.getInstance(OperationModeActivity.this).getDao(TransferDetailDtl.class);
							DeleteBuilder<TransferDetailDtl, String> deleteBuilder = dao.deleteBuilder();
							// Limits the delete to detail rows whose billNo matches this bill;
							// other bills' rows are untouched.
							deleteBuilder.where().eq("billNo", transferBean.getBillNo());
							deleteBuilder.delete();
							// Clears orderUnitNoFrom on the in-memory bean and saves it, so the
							// bean passed on below carries the cleared value.
							transferBean.setOrderUnitNoFrom(null);
							transferBeanDao.update(transferBean);
							TransferRfidDbManager.getInstance(OperationModeActivity.this).deleteRfid(transferBean.getBillNo());
							RecordRfidDbManager.getInstance(OperationModeActivity.this).deleteRfid(transferBean.getBillNo());
						} catch (SQLException e) {
							e.printStackTrace();
						}
						// Dismissing the dialog and starting an activity must happen on the main
						// thread, hence the hop back from the worker.
						OperationModeActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								commonProDialog.dismiss();
								Intent intent = new Intent(getApplicationContext(), TransferBoxBarcodeActivity.class);
								intent.putExtra(TransferBean.class.getSimpleName(), transferBean);
								intent.putExtra("BARCODE_TYPE", printType);
								startActivity(intent);
								finish();
							}
						});
					}
				});
			}
			
			@Override
			public void cancel() {
				
			}
		}, getResString(R.string.remind), getResString(R.string.boxDelRemind), getResString(R.string.clear), getResString(R.string.cancle));
		towBtnDialog.show();
	}
}
