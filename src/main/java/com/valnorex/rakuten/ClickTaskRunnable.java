/*
 * Runnable that holds an Activity_Game$1$1 and a code: code 0 passes the owner to
 * runStartScrollAnimation, and any other code passes it to runAdvanceNewsAndReschedule.
 */
package com.valnorex.rakuten;

public final class ClickTaskRunnable implements Runnable {
    public final int code;

    public final Activity_Game$1$1 owner;

    public ClickTaskRunnable(final Activity_Game$1$1 owner1$1, final int requestCode) {
        code = requestCode;
        this.owner = owner1$1;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                Activity_Game$1$1.runStartScrollAnimation(owner);
                break;
            default:
                Activity_Game$1$1.runAdvanceNewsAndReschedule(owner);
                break;
        }
    }
}
