/*
 * Base for screens that host fragments. Clicks on views that use this activity as listener go to
 * click(View), and toasts go through ToastUtil. A single progress dialog is created lazily and
 * shown or dismissed on the UI thread, whatever thread asks for it.
 */
package com.mibedor.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mibedor.base.dialog.CommonProDialog;
import com.mibedor.base.util.ToastUtil;

/**
 * FragmentActivity base with the same click, toast and progress contract as BaseActivity.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	protected String TAG = getClass().getSimpleName();
	private CommonProDialog progressDialog;

	protected abstract void initTitleView();

	protected abstract void initView();

	protected abstract void click(View view);

	@Override
	public void onClick(View view) {
		click(view);
	}

	public void showToast(String msg) {
		ToastUtil.toasts(this, msg);
	}

	public void showToast(int resId) {
		ToastUtil.toasts(this, resId);
	}

	public String getResString(int resId) {
		return getResources().getString(resId);
	}

	public void startProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Created on the first request and reused after that, so repeated calls never
				// stack dialogs.
				if (progressDialog == null) {
					progressDialog = new CommonProDialog(BaseFragmentActivity.this, "加载中...");
				}
				// Skips showing while the activity is finishing or while the dialog is already up.
				if (!isFinishing() && !progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	public void dismissProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing if the dialog was never created or is already hidden.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
}
