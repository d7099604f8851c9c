/*
 * Lets the user start background data syncs for several modules (goods, business, shop, store
 * area, RFID, shop location, RFID inventory records) and shows each module's state on its button.
 * A preference flag read in onCreate chooses between the SyncHttpsManager and SyncManager
 * singletons, and each click path and status read goes to the chosen one. A click calls syncInBack
 * with a module number and marks the button as loading at once. The manager later reports through
 * syncDataCallback with a module code, which updateBtn maps to an update method. That method
 * re-reads the status from the manager and sets the button text on the UI thread. The callback is
 * registered in initView and cleared in onDestroy.
 */
package com.mibedor.bellepos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.NetUtil;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.sync.SyncDataCallback;
import com.mibedor.bellepos.util.sync.SyncManager;
import com.mibedor.bellepos.util.synchttps.SyncHttpsManager;
import com.mibedor.bellepos.view.TitleBarView;

/** 
 * 
 * 描述: 数据同步页面
 */
public class SyncDataActivity extends BaseActivity {
	/** goods:商品,shop:店铺,store:商圈 */
	private Button goodsBtn, shopBtn, storeBtn;

	/** 商品状态，店铺状态，商圈状态，业务状态 */
	private int goodsStatus = 0, shopStatus = 0, storeStatus = 0, businessStatus = 0;

	private SyncHttpsManager syncHttpsManager;
	private SyncManager syncManager;
	/**
	 * Set once in onCreate, so one screen instance never switches managers.
	 */
	private boolean isHttps;
	private Button rfidBtn;
	/** rfid状态 */
	private int rfidStatus = 0;
	private Button shopLocationBtn;
	private Button rfidRecordBtn;
	private int shopLocationStatus = 0;
	private int rfidRecordStatus = 0;
	private TextView mRfidUnuploadCountTv;// rfid上传失败的数量

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// This must run before initView, which uses isHttps to decide which manager gets the
		// callback.
		isHttps = PreferenceUtils.getPrefBoolean(this, "isHttpsss", false);
		setContentView(R.layout.activity_sync_data);
		initTitleView();
		initView();
	}

	@Override
	protected void initView() {
		goodsBtn = (Button) findViewById(R.id.goodsBtn);
		Button businessBtn = (Button) findViewById(R.id.businessBtn);
		Button allBtn = (Button) findViewById(R.id.allBtn);
		shopBtn = (Button) findViewById(R.id.shopBtn);
		storeBtn = (Button) findViewById(R.id.storeBtn);
		rfidBtn = (Button) findViewById(R.id.rfidBtn);
		shopLocationBtn = (Button) findViewById(R.id.shoplocationBtn);
		rfidRecordBtn = (Button) findViewById(R.id.rfidRecordBtn);
		mRfidUnuploadCountTv = (TextView) findViewById(R.id.sync_tv_unupload_count);
		
		goodsBtn.setOnClickListener(this);
		shopBtn.setOnClickListener(this);
		storeBtn.setOnClickListener(this);
		rfidBtn.setOnClickListener(this);
		shopLocationBtn.setOnClickListener(this);
		rfidRecordBtn.setOnClickListener(this);
		businessBtn.setOnClickListener(this);
		allBtn.setOnClickListener(this);
		// Both singletons are fetched, but only the one picked by isHttps gets the callback;
		// onDestroy clears the callback on both.
		syncManager = SyncManager.getInstance(this);
		syncHttpsManager = SyncHttpsManager.getInstance(this);
		if(isHttps){
			syncHttpsManager.setGoodsCallback(syncDataCallback);
		} else {
			syncManager.setGoodsCallback(syncDataCallback);
		}
		// These reads make the buttons show whatever status the manager already holds when the
		// screen opens, not the field defaults of 0.
		updateGoodsBtn();
		updateShopBtn();
		updateStoreBtn();
		updateShopLocationBtn();
		updateRfidBtn();
		// The RFID record row is shown and refreshed only when both ShopUtil checks pass;
		// otherwise rfidRecordStatus stays at its last value and the row stays in its layout
		// default state.
		if(ShopUtil.IsOpenRfid(SyncDataActivity.this) && ShopUtil.IsOpenRfidRecord(SyncDataActivity.this)){
			findViewById(R.id.rfidRecordlayout).setVisibility(View.VISIBLE);
			updateRfidRecordBtn();
		}
	}
	
	/**
	 * The status is read on the calling thread and the text is set through runOnUiThread, so this
	 * works both from initView and from the manager callback. The Runnable reads the field when it
	 * runs, not a copy taken here.
	 */
	private void updateGoodsBtn() {
		if(isHttps){
			goodsStatus = (int)syncHttpsManager.getGoodsProgress();
		} else{
			goodsStatus = (int)syncManager.getGoodsProgress();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (goodsStatus == -1) {
					goodsBtn.setText(getResString(R.string.loading));
				} else {
					goodsBtn.setText(goodsStatus + "%");
				}
			}
		});
	}

	/**
	 * Status 1 shows loading, 2 shows complete, and anything else, including 0 before any sync,
	 * shows the sync label; the next four update methods follow the same mapping for their own
	 * module.
	 */
	private void updateShopBtn() {
		if(isHttps){
			shopStatus = syncHttpsManager.getShopStatus();
		} else{
			shopStatus = syncManager.getShopStatus();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (shopStatus == 1) {
					shopBtn.setText(getResString(R.string.loading));
				} else if(shopStatus == 2) {
					shopBtn.setText(getResString(R.string.syncComplete));
				} else {
					shopBtn.setText(getResString(R.string.sync));
				}
			}
		});
	}

	private void updateStoreBtn() {
		if(isHttps){
			storeStatus = syncHttpsManager.getStoreStatus();
		} else{
			storeStatus = syncManager.getStoreStatus();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (storeStatus == 1) {
					storeBtn.setText(getResString(R.string.loading));
				} else if(storeStatus == 2){
					storeBtn.setText(getResString(R.string.syncComplete));
				}else{
					storeBtn.setText(getResString(R.string.sync));
				}
			}
		});
	}

	private void updateRfidBtn() {
		if(isHttps){
			rfidStatus = syncHttpsManager.getRfidStatus();
		} else{
			rfidStatus = syncManager.getRfidStatus();
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (rfidStatus == 1) {
					rfidBtn.setText(getResString(R.string.loading));
				} else if(rfidStatus == 2){
					rfidBtn.setText(getResString(R.string.syncComplete));
				} else{
					rfidBtn.setText(getResString(R.string.sync));
				}
			}
		});
	}

	/**
	 * 更新门店定位同步按钮状态
	 */
	private void updateShopLocationBtn() {
		if(isHttps){
			shopLocationStatus = syncHttpsManager.getShopLocationStatus();
		} else{
			shopLocationStatus = syncManager.getShopLocationStatus();
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (shopLocationStatus == 1) {
					shopLocationBtn.setText(getResString(R.string.loading));
				} else if(shopLocationStatus == 2){
					shopLocationBtn.setText(getResString(R.string.syncComplete));
				}else{
					shopLocationBtn.setText(getResString(R.string.sync));
				}
			}
		});
	}
	
	/**
	 * 更新rfid盘点记录同步按钮状态
	 */
	private void updateRfidRecordBtn() {
		if(isHttps){
			rfidRecordStatus = syncHttpsManager.getRfidRecordStatus();
		} else{
			rfidRecordStatus = syncManager.getRfidRecordStatus();
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (rfidRecordStatus == 1) {
					rfidRecordBtn.setText(getResString(R.string.loading));
				} else if(rfidRecordStatus == 2){
					rfidRecordBtn.setText(getResString(R.string.syncComplete));
				}else{
					rfidRecordBtn.setText(getResString(R.string.sync));
				}
			}
		});
	}

	/**
	 * 
	 * 描述：标题栏
	 */
	@Override
	protected void initTitleView() {
		TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_bar);
		titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitleText(getResources().getString(R.string.syncData));
		titleBarView.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void click(View view) {
		// Each module case checks the network first; when offline it only shows a toast and leaves
		// both the status and the button unchanged.
		switch (view.getId()) {
		case R.id.title_btn_left:
			finish();
			break;
		case R.id.goodsBtn:
			if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
				ToastUtil.toasts(getApplicationContext(), getString(R.string.noNetwork));
			} else {
				// After starting, goodsStatus is set to 0, which is neither -1 nor 100. A second
				// tap before the callback arrives therefore hits the else branch and shows the
				// goods-loading toast instead of starting a second goods sync.
				if (goodsStatus == -1 || goodsStatus == 100) {
					if(isHttps){
						syncHttpsManager.syncInBack(1);
					} else {
						syncManager.syncInBack(1);
					}
					goodsStatus = 0;
					goodsBtn.setText(getResString(R.string.loading));
				} else {
					ToastUtil.toasts(getApplicationContext(), getResString(R.string.goodsLoading));
				}
			}
			break;
		// Business sync keeps no status here, so every tap while online calls syncInBack(0) again;
		// the inner break leaves the switch just as the outer one does.
		case R.id.businessBtn:
			if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
				ToastUtil.toasts(getApplicationContext(), getString(R.string.noNetwork));
			} else {
				if(isHttps){
					syncHttpsManager.syncInBack(0);
				} else {
					syncManager.syncInBack(0);
				}
				break;
			}
			break;
		// Unlike the single-module buttons, this path does no network check before starting syncs.
		case R.id.allBtn:
			if(isHttps){
				clickAllBtnHttps();
			} else {
				clickAllBtnHttp();
			}
			break;
		case R.id.shopBtn:
			if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
				ToastUtil.toasts(getApplicationContext(), getString(R.string.noNetwork));
			} else {
				if (shopStatus != 1) {
					if(isHttps){
						syncHttpsManager.syncInBack(2);
					} else {
						syncManager.syncInBack(2);
					}
					// The local status is set to 1 right away, so a double tap shows a toast
					// instead of starting twice. The next callback for this module replaces it
					// with the manager's value.
					shopStatus = 1;
					shopBtn.setText(getResString(R.string.loading));
				} else {
					ToastUtil.toasts(getApplicationContext(), getResString(R.string.shopLoading));
				}
			}
			break;
		case R.id.rfidBtn:
			if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
				ToastUtil.toasts(getApplicationContext(), getString(R.string.noNetwork));
			} else {
				if (rfidStatus != 1) {
					if(isHttps){
						syncHttpsManager.syncInBack(4);
					} else {
						syncManager.syncInBack(4);
					}
					rfidStatus = 1;
					rfidBtn.setText(getResString(R.string.loading));
				} else {
					ToastUtil.toasts(getApplicationContext(), getResString(R.string.rfidLoading));
				}
			}
			break;
		case R.id.storeBtn:
			if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
				ToastUtil.toasts(getApplicationContext(), getString(R.string.noNetwork));
			} else {
				if (storeStatus != 1) {
					if(isHttps){
						syncHttpsManager.syncInBack(3);
					} else {
						syncManager.syncInBack(3);
					}
					storeStatus = 1;
					storeBtn.setText(getResString(R.string.loading));
				} else {
					ToastUtil.toasts(getApplicationContext(), getResString(R.string.storeLoading));
				}
			}
			break;
		case R.id.shoplocationBtn:
			if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
				ToastUtil.toasts(getApplicationContext(), getString(R.string.noNetwork));
			} else {
				if (shopLocationStatus != 1) {
					if(isHttps){
						syncHttpsManager.syncInBack(5);
					} else {
						syncManager.syncInBack(5);
					}
					shopLocationStatus = 1;
					shopLocationBtn.setText(getResString(R.string.loading));
				} else {
					ToastUtil.toasts(getApplicationContext(), getResString(R.string.shopLocationLoading));
				}
			}
			break;
		case R.id.rfidRecordBtn:
			if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
				ToastUtil.toasts(getApplicationContext(), getString(R.string.noNetwork));
			} else {
				if (rfidRecordStatus != 1) {
					if(isHttps){
						syncHttpsManager.syncInBack(6);
					} else {
						syncManager.syncInBack(6);
					}
					rfidRecordStatus = 1;
					rfidRecordBtn.setText(getResString(R.string.loading));
				} else {
					ToastUtil.toasts(getApplicationContext(), getResString(R.string.rfidRecordLoading));
				}
			}
			break;
		}
	}
	
	/**
	 * Three branches use the local statuses plus the manager's isSync flag. If everything is
	 * running, it shows a toast. If everything is idle, it makes one SyncInBack() call. Otherwise
	 * it starts each idle module (0 to 5) one by one; this branch does not start module 6.
	 * Example: goods 100, shop 2, others 0 and isSync false. Branch two fails because goods is not
	 * -1, so the else branch calls modules 1, 0, 2, 3, 4 and 5. No local status is set to 1 here,
	 * so the buttons keep their old text until callbacks arrive.
	 */
	void clickAllBtnHttp() {
		// 如果正在同步中
		if (goodsStatus != -1 && syncManager.isSync() && 
			shopStatus == 1 && storeStatus == 1 && 
			rfidStatus == 1 && shopLocationStatus == 1 && 
			rfidRecordStatus == 1) {
			ToastUtil.toasts(getApplicationContext(), getResString(R.string.isLoading));
		}
		// 如果全部没有同步
		else if (goodsStatus == -1 && !syncManager.isSync() && 
				 shopStatus != 1 && storeStatus != 1 
				 && rfidStatus != 1 && shopLocationStatus != 1 
				 && rfidRecordStatus != 1) {
			syncManager.SyncInBack();
		} else {
			// 商品同步
			if (goodsStatus == -1 || goodsStatus == 100) {
				syncManager.syncInBack(1);
			}
			if (!syncManager.isSync()){
				syncManager.syncInBack(0);
			}
			if (shopStatus != 1) {
				syncManager.syncInBack(2);
			}
			if (storeStatus != 1) {
				syncManager.syncInBack(3);
			}
			if (rfidStatus != 1) {
				syncManager.syncInBack(4);
			}
			if(shopLocationStatus != 1){
				syncManager.syncInBack(5);
			}
		}
	}

	/**
	 * Same decision logic as clickAllBtnHttp, applied to syncHttpsManager.
	 */
	void clickAllBtnHttps() {
		// 如果正在同步中
		if (goodsStatus != -1 && syncHttpsManager.isSync() && shopStatus == 1 && storeStatus == 1 && rfidStatus == 1 && shopLocationStatus == 1 && rfidRecordStatus == 1) {
			ToastUtil.toasts(getApplicationContext(), getResString(R.string.isLoading));
		}
		// 如果全部没有同步
		else if (goodsStatus == -1 && !syncHttpsManager.isSync() && shopStatus != 1 && storeStatus != 1 && rfidStatus != 1 && shopLocationStatus != 1 && rfidRecordStatus != 1) {
			syncHttpsManager.SyncInBack();
		} else {
			// 商品同步
			if (goodsStatus == -1 || goodsStatus == 100) {
				syncHttpsManager.syncInBack(1);
			}
			if (!syncHttpsManager.isSync()){
				syncHttpsManager.syncInBack(0);
			}
			if (shopStatus != 1) {
				syncHttpsManager.syncInBack(2);
			}
			if (storeStatus != 1) {
				syncHttpsManager.syncInBack(3);
			}
			if (rfidStatus != 1) {
				syncHttpsManager.syncInBack(4);
			}
			if(shopLocationStatus != 1){
				syncHttpsManager.syncInBack(5);
			}
		}
	}

	/**
	 * Maps callback module codes to buttons. Several codes share one button: 2, 25 and 26 refresh
	 * goods, and 5 and 28 refresh shop. Any other code is ignored.
	 */
	private void updateBtn(int moduleCode) {
		if (moduleCode == 2 || moduleCode == 26 || moduleCode == 25) {
			updateGoodsBtn();
		} else if (moduleCode == 5 || moduleCode == 28) {
			updateShopBtn();
		} else if (moduleCode == 16) {
			updateStoreBtn();
		} else if (moduleCode == 32) {
			updateRfidBtn();
		} else if (moduleCode == 38) {
			updateShopLocationBtn();
		} else if (moduleCode == 39) {
			updateRfidRecordBtn();
		} 
	}

	/**
	 * Success and failure are handled the same way: the matching button is refreshed from the
	 * manager's status. Only codes 32 (RFID) and 39 (RFID record) also show the description text
	 * as a toast.
	 */
	private SyncDataCallback syncDataCallback = new SyncDataCallback() {
		@Override
		public void SyncSuccess(int moduleCode, String desc) {
			updateBtn(moduleCode);
			if(moduleCode == 32 || moduleCode == 39){
				showToast(desc);
			}
		}

		@Override
		public void SyncFail(int moduleCode, String desc) {
			updateBtn(moduleCode);
			if(moduleCode == 32 || moduleCode == 39){
				showToast(desc);
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the callback on both singletons unregisters this screen, so the managers are
		// left without a reference to its callback after it is destroyed.
		if(syncManager != null){
			syncManager.setGoodsCallback(null);
		}
		if(syncHttpsManager != null){
			syncHttpsManager.setGoodsCallback(null);
		}
	}
}
