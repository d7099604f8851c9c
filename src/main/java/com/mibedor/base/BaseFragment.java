package com.mibedor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mibedor.base.util.ToastUtil;

/**
 * Fragment base: context is set on attach (before onCreateView), clicks go to click(View).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected View baseView;
	protected Context context;

	protected abstract void initView();

	protected abstract void click(View view);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onClick(View view) {
		click(view);
	}

	public void showToast(String msg) {
		ToastUtil.toasts(context, msg);
	}

	/**
	 * Brings the activity to the front if it is already open, else starts it.
	 */
	public void gotoExistActivity(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
