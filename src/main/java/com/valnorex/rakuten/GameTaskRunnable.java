/*
 * Runnable that binds one Activity_Game to a code chosen at construction and, when run, hands the
 * activity to one of ten static Activity_Game handlers. Only the activity reference is kept, and
 * no other value is captured when the task is created.
 */
package com.valnorex.rakuten;

public final class GameTaskRunnable implements Runnable {
    public final int code;
    public final Activity_Game game;

    public GameTaskRunnable(final Activity_Game activity_Game, final int requestCode) {
        code = requestCode;
        this.game = activity_Game;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                Activity_Game.resetWaitingClick(game);
                break;
            case 1:
                Activity_Game.runPostInitTimeLimit(game);
                break;
            case 2:
                Activity_Game.startPlayOnCountdownStart(game);
                break;
            case 3:
                Activity_Game.startPlayOnCountdownEnd(game);
                break;
            case 4:
                Activity_Game.runShowFullScreen(game);
                break;
            case 5:
                Activity_Game.updateGameHelperUI(game);
                break;
            case 6:
                Activity_Game.runDisableAllButtons(game);
                break;
            case 7:
                Activity_Game.markPayable(game);
                break;
            case 8:
                Activity_Game.bindReturnListClick(game);
                break;
            // Codes 0 to 8 each have their own branch, while 9 and any other value, including
            // negatives, fall through to updateReserveUI.
            default:
                Activity_Game.updateReserveUI(game);
                break;
        }
    }
}
