/*
 * Wraps one of many static GameScreenUIDelegate handlers in a Runnable chosen by an integer code.
 * The constructor fixes the code and the owner, and run switches on the code to call exactly one
 * handler with that owner. Because both fields are final, every call to run on one instance
 * repeats the same handler.
 */
package com.valnorex.rakuten;

public final class GameScreenUITaskRunnable implements Runnable {
    /**
     * Selects the handler in run; it is set once in the constructor, so it cannot change after the
     * task is created.
     */
    public final int code;

    /**
     * Passed unchanged to whichever handler the code selects; this class does no null check of its
     * own.
     */
    public final GameScreenUIDelegate owner;

    /**
     * The owner is the only argument every handler receives.
     */
    public GameScreenUITaskRunnable(final GameScreenUIDelegate owner, final int requestCode) {
        code = requestCode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Codes 0–20 each map to one call. Any other value, including negatives, runs callUIPlay.
        switch (code) {
            case 0:
                GameScreenUIDelegate.callUIZMove(owner);
                // Each case ends in break so exactly one handler runs; without it, code 0 would
                // fall through and also call refreshAccumulatedPlayCount.
                break;
            case 1:
                // Code 17 calls a separate handler, refreshAccumulatedPlayCountAgain. Keep both
                // codes in step when either changes.
                GameScreenUIDelegate.refreshAccumulatedPlayCount(owner);
                break;
            case 2:
                GameScreenUIDelegate.callGameTimeout(owner);
                break;
            case 3:
                GameScreenUIDelegate.callUIZStopped(owner);
                break;
            case 4:
                GameScreenUIDelegate.callUIPrepare(owner);
                break;
            case 5:
                GameScreenUIDelegate.callUIReserving(owner);
                break;
            case 6:
                GameScreenUIDelegate.callUIReserveFull(owner);
                break;
            case 7:
                GameScreenUIDelegate.callUIPayResponseNeedCP(owner);
                break;
            case 8:
                GameScreenUIDelegate.callUIXYWaiting(owner);
                break;
            case 9:
                GameScreenUIDelegate.callUIPayResponseOK(owner);
                break;
            case 10:
                GameScreenUIDelegate.callUIZWaiting(owner);
                break;
            case 11:
                GameScreenUIDelegate.callUIZMoving(owner);
                break;
            case 12:
                GameScreenUIDelegate.callUIXWaiting(owner);
                break;
            case 13:
                GameScreenUIDelegate.callUIPlayFromReserve(owner);
                break;
            case 14:
                GameScreenUIDelegate.callUIContinue(owner);
                break;
            case 15:
                GameScreenUIDelegate.callUIFrontWaiting(owner);
                break;
            case 16:
                GameScreenUIDelegate.callUICountdown(owner);
                break;
            case 17:
                GameScreenUIDelegate.refreshAccumulatedPlayCountAgain(owner);
                break;
            case 18:
                GameScreenUIDelegate.callUIReserve(owner);
                break;
            case 19:
                GameScreenUIDelegate.callSocketTimerReset(owner);
                break;
            case 20:
                // Code 20 is the highest mapped value, so a new handler needs its own case, since
                // code 21 today falls to the default.
                GameScreenUIDelegate.callShowSupportInquiry(owner);
                break;
            default:
                // No case calls callUIPlay, so the default branch is the only way to reach it; for
                // example, codes 21 and -1 both land here.
                GameScreenUIDelegate.callUIPlay(owner);
                break;
        }
    }
}
