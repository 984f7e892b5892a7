package com.valnorex.rakuten.helper;

import android.content.Context;
import android.webkit.WebView;

/**
 * Object added to the web views as the JavaScript interface (WebViewHelper.setBridge). The pages
 * call no method of it that the app names, so it holds only the page's context and view.
 */
public class BridgeHelper {
    private final Context context;
    private final WebView webView;

    public BridgeHelper(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }
}
