package com.valnorex.rakuten;

public final class Game31TaskRunnable implements Runnable {
    public final int code;

    public final Activity_Game$31 owner;

    /**
     * The owner is the only argument every handler receives.
     */
    public Game31TaskRunnable(final Activity_Game$31 owner31, final int requestCode) {
        code = requestCode;
        this.owner = owner31;
    }

    @Override
    public final void run() {
        // Codes 0–20 each map to one call. Any other value, including negatives, runs callUIPlay.
        switch (code) {
            case 0:
                Activity_Game$31.callUIZMove(owner);
                break;
            case 1:
                // Code 17 calls a separate handler, refreshAccumulatedPlayCountAgain. Keep both
                // codes in step when either changes.
                Activity_Game$31.refreshAccumulatedPlayCount(owner);
                break;
            case 2:
                Activity_Game$31.callGameTimeout(owner);
                break;
            case 3:
                Activity_Game$31.callUIZStopped(owner);
                break;
            case 4:
                Activity_Game$31.callUIPrepare(owner);
                break;
            case 5:
                Activity_Game$31.callUIReserving(owner);
                break;
            case 6:
                Activity_Game$31.callUIReserveFull(owner);
                break;
            case 7:
                Activity_Game$31.callUIPayResponseNeedCP(owner);
                break;
            case 8:
                Activity_Game$31.callUIXYWaiting(owner);
                break;
            case 9:
                Activity_Game$31.callUIPayResponseOK(owner);
                break;
            case 10:
                Activity_Game$31.callUIZWaiting(owner);
                break;
            case 11:
                Activity_Game$31.callUIZMoving(owner);
                break;
            case 12:
                Activity_Game$31.callUIXWaiting(owner);
                break;
            case 13:
                Activity_Game$31.callUIPlayFromReserve(owner);
                break;
            case 14:
                Activity_Game$31.callUIContinue(owner);
                break;
            case 15:
                Activity_Game$31.callUIFrontWaiting(owner);
                break;
            case 16:
                Activity_Game$31.callUICountdown(owner);
                break;
            case 17:
                Activity_Game$31.refreshAccumulatedPlayCountAgain(owner);
                break;
            case 18:
                Activity_Game$31.callUIReserve(owner);
                break;
            case 19:
                Activity_Game$31.callSocketTimerReset(owner);
                break;
            case 20:
                Activity_Game$31.callShowSupportInquiry(owner);
                break;
            default:
                Activity_Game$31.callUIPlay(owner);
                break;
        }
    }
}
