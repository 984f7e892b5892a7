/*
 * Disables touch scrolling while the view is disabled: both touch hooks return false, so the view
 * neither intercepts gestures nor scrolls.
 */
package com.valnorex.rakuten.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that stops scrolling by touch while it is disabled.
 */
public class CustomScrollView extends ScrollView {
	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// isEnabled() is checked first, so a disabled view never reaches the superclass.
		return isEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onTouchEvent(ev);
	}
}
