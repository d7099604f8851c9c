package com.mibedor.bellepos.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.view.dialog.CommonProDialog;

/**
 * Base of the pages shown in a ViewPager. The page view is built once (setBaseView, initView,
 * initData) and kept, so a page that the pager destroys and creates again shows the same view.
 */
public abstract class BaseViewPageFragment extends Fragment implements View.OnClickListener {

    protected View baseView;
    protected Context context;
    private CommonProDialog progressDialog;
    private long lastClickTime = 0;

    protected abstract View setBaseView();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (baseView == null) {
            baseView = setBaseView();
            initView();
            initData();
        } else if (baseView.getParent() != null) {
            ((ViewGroup) baseView.getParent()).removeView(baseView);
        }
        return baseView;
    }

    protected void click(View v) {
    }

    @Override
    public void onClick(View v) {
        click(v);
    }

    public void showToast(String msg) {
        ToastUtil.toasts(context, msg);
    }

    public void showToast(int resId) {
        ToastUtil.toasts(context, resId);
    }

    public void gotoExistActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CommonProDialog(getActivity());
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * True when at least interval ms have passed since the last click this returned true for.
     */
    public boolean isTheButtonCanClick(View v, long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
