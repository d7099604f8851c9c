/*
 * Reports each page's load state to the hosting BLWebView through onMessage: code 2 when loading
 * starts, 1 when it finishes, and 0 with the error description when it fails. Network images are
 * blocked from page start until page finish. Any certificate error cancels the load. mailto: and
 * tel: links are handed to an outside app instead of being loaded.
 */
package com.mibedor.bellepos.view.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * BLWebViewClient是继承于WebViewClient的一个子类，通过BLWebView.onMessage回调页面加载状态，主要是为了实现加载与Error时的UI显示
 * 
 */
public class BLWebViewClient extends WebViewClient {
	private static final String TAG = BLWebViewClient.class.getSimpleName();
    /**
     * Used only to start the outside activity for mailto: and tel: links.
     */
    private Context context=null;
	private String currentUrl=null;

	public BLWebViewClient(Context context) {
		this.context = context;
	}


	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.currentUrl = url;
		// Holds back network image fetches while the page loads; onPageFinished turns them back
		// on.
		view.getSettings().setBlockNetworkImage(true);
		
		// 接口回调：开始加载
		BLWebView dzWebView = (BLWebView) view;
		// The cast throws ClassCastException if this client is set on a WebView that is not a
		// BLWebView.
		dzWebView.onMessage(2, null);
	}

	@Override
	public void onPageFinished(WebView view, String url){
		view.getSettings().setBlockNetworkImage(false);
		
		// 接口回调：加载完成
		BLWebView dzWebView = (BLWebView) view;
		dzWebView.onMessage(1, null);
		
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// 接口回调：加载出错
		BLWebView dzWebView = (BLWebView) view;
		dzWebView.onMessage(0, description);
		
	}
	
	/**
	 * 证书校验失败时拒绝加载
	 * 
	 */
	@Override
	public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
		// Cancelling refuses the page on any certificate error; there is no path that lets the
		// load proceed.
		if (sslErrorHandler != null) 
			sslErrorHandler.cancel(); 
		
		super.onReceivedSslError(webView, sslErrorHandler, sslError);
	}

	/**
	 * URL重定向会中调用此接口
	 * 
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		// Returning true stops the WebView from loading the link itself. If no app can handle it,
		// the exception is logged and the method returns false, so the WebView tries to load it.
		if (url.startsWith("mailto:") || url.startsWith("tel:")) {
			try {
				// 直接启动邮箱或拨打电话
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// NEW_TASK lets startActivity work when the context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
