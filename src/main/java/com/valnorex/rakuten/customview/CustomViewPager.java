/*
 * ViewPager whose user swiping is off by default. While isSwipeHold is true, touches are neither
 * intercepted nor consumed, so pages change only through code such as setCurrentItem.
 * setSwipeHold(false) restores normal paging.
 */
package com.valnorex.rakuten.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    boolean isSwipeHold = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isSwipeHold) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isSwipeHold) {
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setSwipeHold(boolean flag) {
        isSwipeHold = flag;
    }
}
