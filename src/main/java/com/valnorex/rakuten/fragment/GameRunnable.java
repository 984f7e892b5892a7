/*
 * Defers one of two static calls on a PlayStatusPollingCallback. Kind 0 runs runWakeupUriHandling,
 * and any other kind runs runStopRefreshIndicator.
 */
package com.valnorex.rakuten.fragment;

public final class GameRunnable implements Runnable {
    public final int kind;
    public final PlayStatusPollingCallback target;

    public GameRunnable(PlayStatusPollingCallback target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void run() {
        // target is already typed, so no branch needs a cast.
        switch(this.kind) {
            case 0:
                PlayStatusPollingCallback.runWakeupUriHandling(this.target);
                break;
            default:
                PlayStatusPollingCallback.runStopRefreshIndicator(this.target);
        }

    }
}
