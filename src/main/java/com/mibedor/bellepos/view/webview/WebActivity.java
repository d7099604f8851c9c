/*
 * Shows a BLWebView whose URL and visible parts come from intent extras, loading the page with an
 * Authorization header built from a stored token. A chrome client feeds the page title and
 * progress into the title bar and progress bar. When the bottom bar is shown, its back and forward
 * buttons follow the page history. Codes read by the scan device or the QR scanner are passed into
 * page JavaScript as escaped string arguments. The back key is handed to the page's own script,
 * and lifecycle calls are forwarded to both scanners.
 */
package com.mibedor.bellepos.view.webview;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.util.BarcodeScanCommon;
import com.mibedor.bellepos.util.OnScanResultListener;
import com.mibedor.bellepos.util.QrScanUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Web界面的WebActivity
 *
 */
public class WebActivity extends Activity implements View.OnClickListener {

    /**
     * Stays null when the extras are missing or the URL is empty, so the scan, back and destroy
     * paths check it first.
     */
    private BLWebView webView;
    private RelativeLayout layout = null;
    private RelativeLayout bottomView = null;
    private Button btnClose;
    private ImageView back, refresh, next;
    private TextView title;
    private ProgressBar progressbar;
    private String url;
    /**
     * These flags default to true and are overridden only by the matching intent extras.
     */
    private boolean isShowTitle = true;
    private boolean isShowBottom = true;
    private boolean isShowLoading = true;
    private boolean isShowError = true;
    private boolean isShowProgressBar = true;
    public static final String KEY_WEB_URL = "web_url";// web连接
    public static final String KEY_WEB_SHOW_LOADING = "web_show_loading";// 加载进度
    public static final String KEY_WEB_SHOW_ERROR = "web_show_error";// 出错界面
    /**
     * The key's value is spelled as it stands, so callers must use this constant rather than
     * retype the string.
     */
    public static final String KEY_WEB_SHOW_BOTTOM = "web_show_bootom";// 底部按钮
    public static final String KEY_WEB_SHOW_TITLE = "web_show_title";// 标题栏
    public static final String KEY_WEB_SHOW_PROGRESS = "web_show_progress";// 进度条
    private Bundle bundle;

    private BarcodeScanCommon barcodeScanCommon;
    /**
     * Reads the shop number from preferences on every scan; it is an empty string if none was
     * stored.
     */
    private OnScanResultListener resultListener = new OnScanResultListener() {
        public void onResult(String barcodeStr) {
            String shopNo = PreferenceUtils.getPrefString(
                    getApplicationContext(), "shopNo", "");
            goodsSearch(shopNo, barcodeStr);
        }
    };
    private String mToken;


    private QrScanUtil qrScanUtil;
    /**
     * QR results take the same route as device barcodes, into goodsSearch.
     */
    private QrScanUtil.QrScanListener qrresultListener=new QrScanUtil.QrScanListener() {
        @Override
        public void onResult(String barcodeStr) {
            Log.e("WebActivity", "qrStr =" + barcodeStr);
            String shopNo = PreferenceUtils.getPrefString(
                    getApplicationContext(), "shopNo", "");
            goodsSearch(shopNo, barcodeStr);

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        bundle = getIntent().getExtras();

        // Without extras, only an error toast and title are shown and webView stays null; the
        // scanners below are still set up.
        if (bundle != null) {
            url = bundle.getString(KEY_WEB_URL);
            isShowTitle = bundle.getBoolean(KEY_WEB_SHOW_TITLE, true);
            isShowBottom = bundle.getBoolean(KEY_WEB_SHOW_BOTTOM, true);
            isShowLoading = bundle.getBoolean(KEY_WEB_SHOW_LOADING, true);
            isShowError = bundle.getBoolean(KEY_WEB_SHOW_ERROR, true);
            isShowProgressBar = bundle.getBoolean(KEY_WEB_SHOW_PROGRESS, true);

            initView();
        } else {
            Toast.makeText(this, "Web页面初始化错误!", Toast.LENGTH_LONG).show();
            title = (TextView) findViewById(R.id.title);
            title.setText("初始化错误");
        }

        initBarcode();
		initQR();
    }

    private void initView() {
        // An empty URL leaves every view unbound, including the close button and the web view.
        if (TextUtils.isEmpty(this.url)) {
            Toast.makeText(this, "url错误!", Toast.LENGTH_LONG).show();
        } else {
            btnClose = (Button) findViewById(R.id.closeBtn);
            title = (TextView) findViewById(R.id.title);
            btnClose.setOnClickListener(this);
            if (isShowTitle) {
                findViewById(R.id.titleview).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.titleview).setVisibility(View.GONE);
            }

            if (isShowProgressBar) {
                // When the progress flag is false, progressbar stays null and onProgressChanged
                // does nothing.
                progressbar = (ProgressBar) findViewById(R.id.progressBar);
            }

            layout = (RelativeLayout) findViewById(R.id.rootview);
            bottomView = (RelativeLayout) findViewById(R.id.bottomview);
            webView = new BLWebView(this);
            // The enable methods are called only to turn a part off; otherwise BLWebView keeps its
            // own defaults.
            if (!isShowLoading) {
                webView.enableLodingView(isShowLoading);
            }
            if (!isShowError) {
                webView.enableErrorView(isShowError);
            }
            layout.addView(webView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            //HTTP_TOKEN
            mToken = PreferenceUtils.getPrefString(getApplicationContext(), "HTTP_TOKEN", "");

            Map<String, String> map = new HashMap<>();
            map.put("Authorization", "Bearer_"+mToken);

            webView.loadUrl(url,map);
            // Passes the same URL and headers to the Sensors Data tracking helper.
            SensorsDataAutoTrackHelper.loadUrl2(webView, url,map);

            webView.setWebChromeClient(new BLWebChromeClient(this) {
                public void onReceivedTitle(WebView view, String title) {
                    WebActivity.this.title.setText(title);
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (progressbar != null) {
                        // At 100 the bar hides. Any lower value shows it again and sets it, so 40
                        // makes the bar visible at 40.
                        if (newProgress == 100) {
                            progressbar.setVisibility(View.GONE);
                        } else {
                            if (progressbar.getVisibility() == View.GONE)
                                progressbar.setVisibility(View.VISIBLE);
                            progressbar.setProgress(newProgress);
                        }
                        super.onProgressChanged(view, newProgress);
                    }
                }

            });

            if (isShowBottom) {
                back = (ImageView) findViewById(R.id.backImageView);
                next = (ImageView) findViewById(R.id.nextImageView);
                refresh = (ImageView) findViewById(R.id.refreshImageView);
                back.setOnClickListener(this);
                next.setOnClickListener(this);
                refresh.setOnClickListener(this);
                // The back and next buttons are enabled or disabled each time the page history
                // changes.
                webView.setStateListener(new BLWebView.StateListener() {
                    @Override
                    public void onHistoryStateChange() {
                        changeBottomView();
                    }
                });
            } else {
                bottomView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs back and next to be bound, which only happens when the bottom bar is shown; the only
     * caller is the listener set in that branch.
     */
    public void changeBottomView() {
        if (webView.canGoBack()) {
            back.setEnabled(true);
        } else {
            back.setEnabled(false);
        }
        if (webView.canGoForward()) {
            next.setEnabled(true);
        } else {
            next.setEnabled(false);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                webView.goBack();
                break;
            case R.id.closeBtn:
                finish();
                break;
            case R.id.nextImageView:
                webView.goForward();
                break;
            case R.id.refreshImageView:
                webView.reload();
                break;
        }
        // The click is tracked after it is handled, so tracking still runs after finish() for the
        // close button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 初始化扫码
     */
    private void initBarcode() {
        if (barcodeScanCommon == null) {
            // If the constructor throws an Error, a no-device toast is shown and barcodeScanCommon
            // stays null, so the lifecycle methods skip it.
            try {
                barcodeScanCommon = new BarcodeScanCommon(this, true,
                        resultListener);
            } catch (Error e) {
                Toast.makeText(getApplicationContext(), R.string.no_scan_device, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化二维码扫描
     */
    private void initQR() {
        if (qrScanUtil == null) {
            // Created without a try block, so a failure here ends onCreate.
            qrScanUtil = new QrScanUtil(this, qrresultListener);
        }
    }

    /*
     * 转义后放入js单引号字符串参数中，避免扫码内容改变脚本
     */
    private static String escapeJs(String value) {
        // A null value passes through, and string concatenation then writes null into the script.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes are not doubled
        // again; for example it's becomes it\'s. U+2028 and U+2029 are escaped because older
        // JavaScript engines treat them as line ends inside string literals.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /*
     * 进行商品条码搜索
     */
    private void goodsSearch(String shopNo, String barcode) {
        if (webView == null) {
            // Without a web view the scanned code is dropped.
            return;
        }

        // For shop A1 and barcode 69'01 this builds
        // javascript:mobile_barcode_search('A1','69\'01').
        String url = "javascript:mobile_barcode_search('" + escapeJs(shopNo) + "','" + escapeJs(barcode) + "')";

        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    /*
     * 进行商品二维码搜索
     */
    private void mobileQrCodeSearch(String barcode) {
        String url = "javascript:mobile_qrCode_search('" + escapeJs(barcode) + "')";
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    /**
     * 会员条码/二维码搜索
     */
    private void searchByMembershipNo(String barcode) {
        String type = "qrCode";
        // The type is a fixed literal, so only the barcode needs escaping.
        String url = "javascript:searchByMembershipNo('" + escapeJs(barcode) + "','" + type + "')";
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);

    }

    public void onBackPressed() {
        if (webView == null) {
            finish();
            return;
        }

        // While a web view exists, the back key never finishes the activity here; the page's
        // onBackPressed script decides what happens.
        webView.loadUrl("javascript:onBackPressed()");//调用页面的js方法
        SensorsDataAutoTrackHelper.loadUrl2(webView, "javascript:onBackPressed()");
    }



    /**
     * Steps back through the page history, and closes the activity once there is no history left
     * or no web view.
     */
    public void back() {
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            finish();
    }


    protected void onResume() {
        // Both scanners resume before the activity's own onResume.
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onResume();
        }
        if(qrScanUtil!=null){
            qrScanUtil.onResume();
        }
        super.onResume();
    }

    protected void onPause() {
        // Only the device scanner is paused here; the QR scanner is stopped in onStop.
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onPause();
        }
        super.onPause();
    }

    protected void onStop() {
        if (qrScanUtil != null) {
            qrScanUtil.onStop();
        }
        super.onStop();
    }

    protected void onDestroy() {
        if (barcodeScanCommon != null) {
            barcodeScanCommon.onDestroy();
        }
        if (webView != null) {
            // The layout is always set whenever webView is, because initView assigns both. The
            // view is detached before destroy().
            layout.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }
}
