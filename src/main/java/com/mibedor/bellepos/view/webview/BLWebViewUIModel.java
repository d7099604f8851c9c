/*
 * Builds a full-size loading overlay (a ProgressBar centred in a FrameLayout) and a BLWebErrorView
 * only when each is first needed, and adds each as a child of the BLWebView. After that, each
 * overlay is only switched between VISIBLE and GONE. The two flags decide whether an overlay may
 * be shown, but not whether it may be hidden, so the hide methods work whatever the flags are.
 * Turning a flag off also hides its overlay at once.
 */
package com.mibedor.bellepos.view.webview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading and error views laid over a BLWebView. Either can be switched off, and then never shows.
 */
public class BLWebViewUIModel {

    private Context context;
    private BLWebView webView;
    /**
     * Both overlays start enabled; a caller must switch them off explicitly.
     */
    private boolean showLoading = true;
    private boolean showError = true;
    private View loadingView;
    private View errorView;

    public BLWebViewUIModel(Context context, BLWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void enableShowLoading(boolean enable) {
        showLoading = enable;
        if (!enable) {
            hideLoadingView();
        }
    }

    public void enableShowError(boolean enable) {
        showError = enable;
        if (!enable) {
            hideErrorPage();
        }
    }

    public void showLoadingView() {
        if (!showLoading) {
            return;
        }
        // The frame is created once and then reused, so repeated calls never add a second loading
        // child to the web view.
        if (loadingView == null) {
            ProgressBar progressBar = new ProgressBar(context);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            loadingView = frame;
            webView.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void loadErrorPage() {
        // The loading view is hidden before the showError check, so this call ends the spinner
        // even when the error page is switched off.
        hideLoadingView();
        if (!showError) {
            return;
        }
        // The error view is created on first use and then kept, so later calls only change its
        // visibility.
        if (errorView == null) {
            errorView = new BLWebErrorView(context);
            webView.addView(errorView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        errorView.setVisibility(View.VISIBLE);
    }

    public void hideErrorPage() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }
}
