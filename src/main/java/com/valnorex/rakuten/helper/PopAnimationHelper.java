/*
 * Animates a popup layout so it grows out of a given screen rectangle and shrinks back into it.
 * The caller sets the layout and the start rectangle in screen pixels, then calls startAnimation.
 * That method waits for the first pre-draw pass to measure the layout, derives the offsets and
 * scale factors, and runs the enter animation. runExitAnimation returns to the same rectangle
 * while fading out, then dismisses the dialog and notifies the listener, so it depends on the
 * values computed by startAnimation.
 */
package com.valnorex.rakuten.helper;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valnorex.rakuten.global.Globals;

public class PopAnimationHelper {
    private int viewLeft = 0, viewTop = 0;
    private int viewWidth = 0, viewHeight = 0;

    /**
     * These hold the offset and scale from the layout's laid-out position and size to the start
     * rectangle; startAnimation fills them in and both animations reuse them.
     */
    private int leftDelta, topDelta;
    private float widthScale, heightScale;

    private final int ANIM_DURATION = 300;//アニメーション時間
    /**
     * Tension 1.2 makes the enter animation slightly pass full size before settling; the exit uses
     * a plain ease in and out.
     */
    private final TimeInterpolator overInterpolator = new OvershootInterpolator(1.2f);
    private final TimeInterpolator decInterpolator = new AccelerateDecelerateInterpolator();
    private Globals global;
    private Context context;
    private Dialog dialog;

    private View popLayout;
    private EditText editView;

    public PopAnimationHelper(Context aContext, Dialog aDialog) {
        context = aContext;
        dialog = aDialog;
        global = Globals.getInstance(context);
    }

    @SuppressLint("NewApi")
    public void runEnterAnimation() {

        // Pivoting at the top-left corner makes the scaled layout's corner land exactly at the
        // translated point, so deltas measured between top-left corners line up.
        popLayout.setPivotX(0);
        popLayout.setPivotY(0);
        popLayout.setScaleX(widthScale);
        popLayout.setScaleY(heightScale);
        popLayout.setTranslationX(leftDelta);
        popLayout.setTranslationY(topDelta);

        popLayout.animate().setDuration(ANIM_DURATION)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setInterpolator(overInterpolator)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When an edit view is set, the soft keyboard is requested only after the
                        // popup has reached its final position.
                        if (editView != null && context != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }
                });
    }

    @SuppressLint("NewApi")
    public void runExitAnimation(final AnimFinishListener animListener) {
        // Runs the enter animation in reverse, back to the start rectangle's scale and offset
        // computed in startAnimation.
        popLayout.animate().setDuration(ANIM_DURATION)
                .scaleX(widthScale)
                .scaleY(heightScale)
                .translationX(leftDelta)
                .translationY(topDelta)
                .setInterpolator(decInterpolator)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // The dialog is dismissed only if it is still showing, so one that has
                        // already been closed is left alone.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (animListener != null) {
                            animListener.onFinishAnim();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });

        // animate() returns the same animator, so the fade joins the pending exit animation with
        // the same duration, interpolator and end listener.
        popLayout.animate().alpha(0.0f);
    }

    public void setPopLayout(View view) {
        popLayout = view;
    }


    public void setViewLeft(int left) {
        this.viewLeft = left;
    }

    public void setViewTop(int top) {
        this.viewTop = top;
    }

    public void setViewWidth(int width) {
        this.viewWidth = width;
    }

    public void setViewHeight(int height) {
        this.viewHeight = height;
    }


    public void startAnimation() {
        // Set up the animation once we know the view's width and height
        popLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener is removed at once so the measurement and enter animation
                        // run only on the first pre-draw.
                        popLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                        int[] screenLocation = new int[2];
                        popLayout.getLocationOnScreen(screenLocation);

                        // Worked example: take a 100dp start square centred on a 1080-px-wide
                        // screen, where convertDPtoPX(50) is 150, so viewLeft is 390 and viewWidth
                        // is 300. A layout at x 90 that is 900 px wide then gives leftDelta 300
                        // and widthScale 300 / 900, about 0.33.
                        leftDelta = viewLeft - screenLocation[0];
                        topDelta = viewTop - screenLocation[1];


                        widthScale = (float) viewWidth / popLayout.getWidth();
                        heightScale = (float) viewHeight / popLayout.getHeight();

                        runEnterAnimation();

                        // Returning true lets this first frame draw, and runEnterAnimation has
                        // already set the layout to the start rectangle by then.
                        return true;
                    }
                });
    }

    public interface AnimFinishListener {
        void onFinishAnim();
    }
}
