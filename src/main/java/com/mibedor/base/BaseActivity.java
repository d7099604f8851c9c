package com.mibedor.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mibedor.base.dialog.CommonProDialog;
import com.mibedor.base.util.ToastUtil;

/**
 * Activity base: clicks go to click(View); toasts, the progress dialog and the unknown-barcode
 * dialog may be asked for from any thread.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	protected String TAG = getClass().getSimpleName();
	private CommonProDialog progressDialog;
	private Object lastClickObject;
	private long lastClickTime;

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

	public String getTextStr(TextView textView) {
		if (textView == null || textView.getText() == null) {
			return "";
		}
		return textView.getText().toString().trim();
	}

	public boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * False when the same object was clicked again within the given milliseconds.
	 */
	public boolean isTheButtonCanClick(Object object, long millis) {
		long now = System.currentTimeMillis();
		if (object == lastClickObject && now - lastClickTime < millis) {
			return false;
		}
		lastClickObject = object;
		lastClickTime = now;
		return true;
	}

	public void startProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog == null) {
					progressDialog = new CommonProDialog(BaseActivity.this, "加载中...");
				}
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
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}

	public void gotoActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * Brings the activity to the front if it is already open, else starts it.
	 */
	public void gotoExistActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * Tells that the barcode is not in the goods data; the positive button runs the listener
	 * (callers open the screen that adds it).
	 */
	public void showDeliveryDialog(final String barcode, final DialogInterface.OnClickListener listener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(BaseActivity.this)
						.setMessage("条码 " + barcode + " 不存在，是否去添加？")
						.setPositiveButton(R.string.sure, listener)
						.setNegativeButton(R.string.cancle, null)
						.show();
			}
		});
	}
}
