package com.valnorex.rakuten;

public final class IntTaskRunnable implements Runnable {
    public final int value;
    public final int code;
    public final Object target;

    /**
     * value is passed to the handler. target must be GameScreenUIDelegate for codes 0 and 1 and
     * Activity_Game for every other code, or the cast throws.
     */
    public IntTaskRunnable(final int count, final int requestCode, final Object callbackTarget) {
        code = requestCode;
        this.target = callbackTarget;
        value = count;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                GameScreenUIDelegate.callSetWatchPeople((GameScreenUIDelegate) target, value);
                break;
            case 1:
                GameScreenUIDelegate.callSetPlayingRemainingTime((GameScreenUIDelegate) target, value);
                break;
            default:
                Activity_Game.startCountAnimation((Activity_Game) target, value);
                break;
        }
    }
}
