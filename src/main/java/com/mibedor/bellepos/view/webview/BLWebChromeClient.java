package com.mibedor.bellepos.view.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * Base WebChromeClient for BLWebView; BLWebView accepts only clients extended from this one.
 */
public class BLWebChromeClient extends WebChromeClient {

    protected Context context;

    public BLWebChromeClient(Context context) {
        this.context = context;
    }
}
