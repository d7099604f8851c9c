/*
 * WebView subclass that turns on JavaScript, DOM storage and database storage, installs BL
 * clients, and registers BLJavaScriptInterfaceObj under the name "js2java". Page events reach
 * onMessage as event codes and go through a main-looper Handler to handleMessage. There, mUiModel
 * shows or hides the loading and error views, and any StateListener is notified. The overridden
 * client setters reject any client not derived from BLWebViewClient or BLWebChromeClient, and
 * destroy detaches the clients before the WebView is released.
 */
package com.mibedor.bellepos.view.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * 类描述：自定义WebView
 */

@SuppressLint("NewApi")
public class BLWebView extends WebView implements Handler.Callback {

    protected static final String TAG = BLWebView.class.getSimpleName();

    //JS方法调用
    public static final String JS_BRIDGE = "js2java";

    protected Context context;
    protected WebViewClient webViewClient;
    protected WebChromeClient webChromeClient;

    private boolean supportNativeJs = true;//JS方法调用

    //message参数，描述事件类型
    public static final int NOTIFY_PAGE_FINISH = 1;
    public static final int NOTIFY_PAGE_START = 2;
    public static final int NOTIFY_PAGE_ERROR = 0;
    public static final int NOTIFY_TIME_OUT = 3;

    protected boolean supportDownload = true;//是否需要下载
    protected Handler mHandler;//消息处理类
    protected long onErrorTime = 0;// 加载错误的时间
    protected StateListener stateListener = null;

    protected BLWebViewUIModel mUiModel;

    /**构造函数*/
    public BLWebView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BLWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        // The main looper with this class as callback means handleMessage always runs on the UI
        // thread, whatever thread calls onMessage.
        mHandler = new Handler(Looper.getMainLooper(), this);

        webViewClient = new BLWebViewClient(context);
        // Installed through super, with the fields set directly, during construction.
        super.setWebViewClient(webViewClient);

        webChromeClient = new BLWebChromeClient(context);
        super.setWebChromeClient(webChromeClient);

        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(false);
        requestFocus();
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings settings = getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);

        // A "database" path under the app's database directory, used for geolocation storage and,
        // below KitKat, as the web database path.
        String appCachePath = context.getDatabasePath("database").getAbsolutePath();
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath(appCachePath);
        settings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On API 16 and later, pages loaded from file URLs cannot read content from other
            // origins.
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            settings.setSavePassword(false);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setDatabasePath(appCachePath);
        }

        // Takes this view so it can show the loading and error views for it.
        mUiModel = new BLWebViewUIModel(context, this);

        setDownloadListener(new SourceDownloadListener());//自定义下载监听

        // The bridge gets the same main-looper handler, so onBackPressed from the page runs on the
        // UI thread. supportNativeJs is still true here, so the check in addJavascriptInterface
        // passes.
        addJavascriptInterface(new BLJavaScriptInterfaceObj(context,mHandler), JS_BRIDGE);//js与原生交互
    }

    //设置加载视图
    public void enableLodingView(boolean enable){
        if(mUiModel!=null){
            mUiModel.enableShowLoading(enable);
        }
    }

    //设置错误视图
    public void enableErrorView(boolean enable){
        if(mUiModel!=null){
            mUiModel.enableShowError(enable);
        }
    }

    //============================================功能设置=============================================
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Throws only when bridging has been switched off and the API level is below 17; otherwise
        // the object is registered normally.
        if(!supportNativeJs&&Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1){
            throw new BLWebViewError("It is dangerous to use this method for API level 16 or below.");
        }
        super.addJavascriptInterface(object, name);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Throws BLWebViewError for any other client, including null.
        if(!(client instanceof BLWebChromeClient)){
            throw new BLWebViewError("Your WebChromeClient must be extended from BLWebChromeClient");
        }
        // Keeps the field in step with the client actually installed.
        this.webChromeClient = client;
        super.setWebChromeClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        if(!(client instanceof BLWebViewClient)){
            throw new BLWebViewError("Your WebViewClient must be extended from BLWebViewClient");
        }
        this.webViewClient = client;
        super.setWebViewClient(client);
    }

    public void supportJavascriptInterface(boolean support) {
        // Only affects later addJavascriptInterface calls; the bridge registered in init stays in
        // place.
        supportNativeJs = support;
    }
    public void setSupportDownload(boolean supportDownload) {
        this.supportDownload = supportDownload;
    }
    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }
    //============================================事件处理=============================================

    public void onMessage(int what, Object obj) {
        // Wraps the event in a pooled Message for the UI-thread handler; does nothing if mHandler
        // is null.
        if(mHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 事件处理
     * @param msg
     */
    @Override
    public boolean handleMessage(Message msg) {
        // The listener is notified for every message, including codes this switch does not handle.
        boolean ret = true;
        if (stateListener != null) {//页面状态改变
            stateListener.onHistoryStateChange();
        }
        switch (msg.what) {
            case NOTIFY_PAGE_ERROR:
                mUiModel.loadErrorPage();
                onErrorTime = System.currentTimeMillis();
                break;
            case NOTIFY_PAGE_FINISH:
                mUiModel.hideLoadingView();
                // If an error happened at 10000 ms and the page finishes at 11500 ms, the 1500 ms
                // gap is under 3000, so the error page stays. A finish at 14000 ms hides it.
                // onErrorTime 0 means no error has occurred yet.
                if(onErrorTime != 0 && System.currentTimeMillis() - onErrorTime < 3000L) {
                    // 错误发生后3秒内完成加载时，保留错误页
                } else {
                    mUiModel.hideErrorPage();
                }
                break;
            case NOTIFY_PAGE_START:
                mUiModel.showLoadingView();
                break;
            case NOTIFY_TIME_OUT:
                mUiModel.hideLoadingView();
                break;
            default:
                // Unknown codes return false so the Handler reports them as unhandled.
                ret = false;
                break;
        }
        return ret;
    }

    /*下载监听*/
    class SourceDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Passes the download URL to another app through ACTION_VIEW. NEW_TASK is needed
            // because the context may not be an Activity. If no app can open the URL, a toast is
            // shown.
            if(supportDownload) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "对不起，您的设备找不到相应的程序", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 状态监听器
     */
    interface StateListener {
        void onHistoryStateChange();
    }
    @Override
    public void destroy() {
        // Uses super because the overridden setters throw on null, since null fails their
        // instanceof checks.
        super.setWebViewClient(null);
        super.setWebChromeClient(null);
        this.webViewClient = null;
        this.webChromeClient = null;
        this.mUiModel = null;
        // Removes child views before releasing the WebView, and mUiModel is dropped above, so the
        // event handlers must not run after destroy.
        removeAllViews();
        super.destroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Plain delegation to WebView's key handling.
        return super.onKeyDown(keyCode, event);
    }

}
