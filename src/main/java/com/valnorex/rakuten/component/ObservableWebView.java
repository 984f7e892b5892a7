/*
 * Reports each scroll of the web page to one optional callback as its new left and top offsets. A
 * later setter call replaces the callback, and null turns reporting off.
 */
package com.valnorex.rakuten.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll position to a callback.
 */
public class ObservableWebView extends WebView {
	private OnWebScrollChangedCallback mOnScrollChangedCallback;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs on every scroll change, however small, so the callback should be cheap.
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScroll(l, t);
		}
	}

	public void setOnScrollChangedCallback(OnWebScrollChangedCallback callback) {
		mOnScrollChangedCallback = callback;
	}

	public interface OnWebScrollChangedCallback {
		void onScroll(int l, int t);
	}
}
