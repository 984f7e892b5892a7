/*
 * Turns vertical finger drags that start at the top of a list, grid, web view, scroll view or
 * layout into a running pull distance for a listener. Scroll and web views report their offset
 * through callbacks, list and grid views have it rebuilt in onScroll from the top child's
 * position, and layouts have no source, so their offset stays 0. onTouch starts tracking only at
 * offset 0, sends each step and the sum to onScrollChanged, and on release or cancel calls
 * onScrollFinished and resets.
 */
package com.valnorex.rakuten.helper;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valnorex.rakuten.component.ObservableScrollView;
import com.valnorex.rakuten.component.ObservableWebView;

@SuppressLint("ClickableViewAccessibility")
public class ViewVerticalScrollObserverHelper implements AbsListView.OnScrollListener, View.OnTouchListener {
    /**
     * onScroll keeps the previous first visible position, top edge and height of the top child
     * here, so the next call can measure the pixel step from them.
     */
    private int lastFirstVisibleItem = 0;
    private int lastTop = 0;
    /**
     * Vertical offset, of which onTouch only tests for 0. Scroll and web views store their
     * positive t, while list and grid views accumulate it below zero as content moves up.
     */
    private int scrollPosition = 0;
    private int lastHeight = 0;
    /**
     * Raw screen Y of the last reported move; 0 after a reset.
     */
    private int lastTouchPosition = 0;
    private int sumDelta = 0;
    private boolean isTouchScrolling = false;
    /**
     * False only for the layout constructors; decides what onTouch returns.
     */
    private boolean isListview = true;

    private OnViewVerticalScrollListener listener;

    public ViewVerticalScrollObserverHelper(ObservableWebView webView) {
        webView.setOnScrollChangedCallback(new ObservableWebView.OnWebScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                scrollPosition = t;
            }
        });
        webView.setOnTouchListener(this);

    }

    public ViewVerticalScrollObserverHelper(ListView listview) {
        listview.setScrollContainer(false);
        listview.setOnScrollListener(this);
        listview.setOnTouchListener(this);
    }

    public ViewVerticalScrollObserverHelper(ObservableScrollView scrollView) {
        scrollView.setOnScrollChangedCallback(new ObservableScrollView.OnScrollViewChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                scrollPosition = t;
            }
        });
        scrollView.setOnTouchListener(this);
    }

    public ViewVerticalScrollObserverHelper(GridView gridview) {
        gridview.setScrollContainer(false);
        gridview.setOnScrollListener(this);
        gridview.setOnTouchListener(this);
    }

    public ViewVerticalScrollObserverHelper(LinearLayout linearLayout) {
        isListview = false;
        linearLayout.setOnTouchListener(this);
    }

    public ViewVerticalScrollObserverHelper(RelativeLayout relativeLayout) {
        isListview = false;
        relativeLayout.setOnTouchListener(this);
    }

    @Override
    public void onScroll
            (AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list has no top child, so the call leaves every field unchanged.
        View topChild = v.getChildAt(0);
        if (topChild == null) {
            return;
        }

        int delta;
        int top = topChild.getTop();
        int height = topChild.getHeight();
        // Same top item: delta is how far it moved up, e.g. top -10 to -40 gives 30.
        if (lastFirstVisibleItem == firstVisibleItem) {
            delta = lastTop - top;
        } else if (firstVisibleItem > lastFirstVisibleItem) {
            delta = (firstVisibleItem - lastFirstVisibleItem - 1) * height + lastHeight + lastTop - top;
        } else {
            delta = (lastFirstVisibleItem - firstVisibleItem - 1) * -height + lastTop - (height + top);
        }

        scrollPosition += -delta;

        lastFirstVisibleItem = firstVisibleItem;
        lastTop = top;
        lastHeight = topChild.getHeight();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int rawY = (int) event.getRawY();
                int delta = rawY - lastTouchPosition;
                // The first move at offset 0 starts tracking with delta forced to 0, since
                // lastTouchPosition is 0 after a reset and rawY - 0, such as 500, is no real step.
                if (!isTouchScrolling & scrollPosition == 0 & delta >= 0) {
                    delta = 0;
                    isTouchScrolling = true;
                }
                if (isTouchScrolling) {
                    sumDelta += delta;
                    if (listener != null) {
                        // Dragging back above the start ends tracking without a listener call;
                        // list and grid views then get false and scroll normally.
                        if (sumDelta < 0) {
                            isTouchScrolling = false;
                            sumDelta = 0;
                            lastTouchPosition = 0;
                        } else {
                            listener.onScrollChanged(view, delta, sumDelta);

                            lastTouchPosition = rawY;
                        }
                    }
                }
                break;
            // A parent taking the gesture sends a cancel, which ends it like a release.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // Called on every ACTION_UP or ACTION_CANCEL, even with no drag tracked (sumDelta 0).
                    listener.onScrollFinished(view, sumDelta);
                }
                sumDelta = 0;
                lastTouchPosition = 0;
                isTouchScrolling = false;
                break;
        }
        // Layouts consume every event; list and grid views do so only while a pull is tracked.
        if (isListview) {
            return isTouchScrolling;
        }
        return true;
    }

    public void setOnViewScrollListener(OnViewVerticalScrollListener listener) {
        this.listener = listener;
    }

    public interface OnViewVerticalScrollListener {
        void onScrollChanged(View view, int delta, int sumDelta);

        void onScrollFinished(View view, int sumDelta);

        void onScrollOvered(View view, int sumDelta);
    }
}
