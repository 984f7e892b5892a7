package com.valnorex.rakuten.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Chrome client of the app's web views: shows the load progress in the bar and opens the file
 * chooser, whose result comes back to the activity with request code 2.
 */
public class CCDefaultWebChromeClient extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 2;

    private ProgressBar progBar;
    private ValueCallback<Uri[]> filePathCallback;

    public CCDefaultWebChromeClient(ProgressBar progBar) {
        this.progBar = progBar;
    }

    public void setProgBar(ProgressBar progBar) {
        this.progBar = progBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (null != progBar) {
            progBar.setProgress(newProgress);
            progBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // 前回の選択が残っていればキャンセル扱いにする
        if (null != filePathCallback) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        Context context = webView.getContext();
        if (!(context instanceof Activity)) {
            filePathCallback = null;
            return false;
        }
        try {
            ((Activity) context).startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            filePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * Hands the file chooser's result (or a cancel) to the page that asked for it.
     */
    public void cleanUpOnBackFromFileChooser(Activity activity, int resultCode, Intent data) {
        if (null == filePathCallback) {
            return;
        }
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
