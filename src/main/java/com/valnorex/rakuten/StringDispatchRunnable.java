/*
 * Carries a code and two objects so nine different callbacks can share one Runnable type; run()
 * casts arg and target to the types of the branch picked by the code. The field that holds the
 * receiver differs by branch, so callers must use the constructor whose argument order matches the
 * code.
 */
package com.valnorex.rakuten;

import android.widget.ImageView;

import com.valnorex.rakuten.shared.CAMERA_DIRECTION;
import com.valnorex.rakuten.shared.PROCESS_MESSAGE;

/**
 * Dispatch runnable that forwards its two stored objects to the handler chosen by the code.
 */
public final class StringDispatchRunnable implements Runnable {
    public final int code;
    public final Object arg;
    public final Object target;

    /**
     * Stores callback in arg and payload in target; for example, new StringDispatchRunnable(2,
     * delegate, msg) makes run() call callOnProcessMessage(delegate, msg), which is the layout
     * codes 2, 3 and 7 expect.
     */
    public StringDispatchRunnable(final int requestCode, final Object callback, final Object payload) {
        code = requestCode;
        arg = callback;
        target = payload;
    }

    /**
     * Stores the receiver in target and the string in arg, which is the layout codes 0, 1, 4, 5, 6
     * and the default branch expect.
     */
    public StringDispatchRunnable(final Object runnable, final String message, final int requestCode) {
        code = requestCode;
        this.target = runnable;
        arg = message;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                Activity_Base$2.handleLoginFailure((String) arg, (Activity_Base) target);
                break;
            case 1:
                Activity_Game$1.runStartNewsScroll((Activity_Game$1) target, (String) arg);
                break;
            case 2:
                GameScreenUIDelegate.callOnProcessMessage((GameScreenUIDelegate) arg, (PROCESS_MESSAGE) target);
                break;
            case 3:
                GameScreenUIDelegate.callOnCameraChanged((GameScreenUIDelegate) arg, (CAMERA_DIRECTION) target);
                break;
            case 4:
                Activity_Main$15.invokeHandleAuthenticationFailureLambda((Activity_Main$15) target, (String) arg);
                break;
            case 5:
                Activity_Base.loadPrizeImage((ImageView) target, (String) arg);
                break;
            case 6:
                Activity_Game.runPrizeAnimation((Activity_Game) target, (String) arg);
                break;
            case 7:
                Activity_Main.invokePollingUiLambda((Activity_Main) arg, (Runnable) target);
                break;
            default:
                Activity_Main.invokeSetShowCategoryLambda((Activity_Main) target, (String) arg);
                break;
        }
    }
}
