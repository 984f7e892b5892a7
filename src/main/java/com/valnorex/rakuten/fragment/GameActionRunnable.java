/*
 * Runnable that defers one Fragment_Game step chosen by an integer action, so the step can be
 * posted and run later against the given fragment. Both fields are fixed at construction.
 */
package com.valnorex.rakuten.fragment;

public final class GameActionRunnable implements Runnable {
    public final int action;
    public final Fragment_Game game;

    public GameActionRunnable(Fragment_Game game, int action) {
        this.action = action;
        this.game = game;
    }

    // action selects which Fragment_Game step runs
    @Override
    public final void run() {
        // 0 resets entering, 1 shows the reserved-game retry toast, 2 refreshes tabs, 3 shows the
        // timeout toast; any other value, such as 7, shows the enter-game retry toast.
        switch (action) {
            case 0:
                Fragment_Game.resetEnteringGame(game);
                break;
            case 1:
                Fragment_Game.showReservedGameRetryToast(game);
                break;
            case 2:
                Fragment_Game.refreshGameListTabs(game);
                break;
            case 3:
                Fragment_Game.showEnterGameTimeoutToast(game);
                break;
            default:
                Fragment_Game.showEnterGameRetryToast(game);
                break;
        }
    }
}
