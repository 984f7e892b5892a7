/*
 * Runnable carrying an Activity_Main and a code: code 0 runs invokeSetInitLambda on the activity,
 * and any other code runs invokeFooterCircleLambda.
 */
package com.valnorex.rakuten;

public final class MainTaskRunnable implements Runnable {
    public final int code;
    public final Activity_Main main;

    public MainTaskRunnable(final Activity_Main main, final int code) {
        this.code = code;
        this.main = main;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                Activity_Main.invokeSetInitLambda(main);
                break;
            default:
                Activity_Main.invokeFooterCircleLambda(main);
                break;
        }
    }
}
