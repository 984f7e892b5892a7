/*
 * Forwards every scroll position change to one optional callback as the new left and top offsets.
 * Setting a new callback replaces the old one, and null stops reporting.
 */
package com.valnorex.rakuten.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position to a callback.
 */
public class ObservableScrollView extends ScrollView {
	private OnScrollViewChangedCallback mOnScrollChangedCallback;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first and the callback is told afterwards. The old offsets are not
		// passed on.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			mOnScrollChangedCallback.onScroll(l, t);
		}
	}

	public void setOnScrollChangedCallback(OnScrollViewChangedCallback callback) {
		mOnScrollChangedCallback = callback;
	}

	public interface OnScrollViewChangedCallback {
		void onScroll(int l, int t);
	}
}
