package com.valnorex.rakuten.fragment;

public final class GameRunnable implements Runnable {
    public final int kind;
    public final Fragment_Game$3 target;

    public GameRunnable(Fragment_Game$3 target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    @Override
    public final void run() {
        // Kind 0 handles the wakeup URI; every other value stops the refresh indicator.
        switch(this.kind) {
            case 0:
                Fragment_Game$3.runWakeupUriHandling(this.target);
                break;
            default:
                Fragment_Game$3.runStopRefreshIndicator(this.target);
        }

    }
}
