/*
 * Runs one of two Activity_Splash static steps on the stored activity. Action 0 calls
 * startIntroDelay, and any other value calls openIntroScreen.
 */
package com.valnorex.rakuten;

public final class SplashTask implements Runnable {
    public final int action;
    public final Activity_Splash splashActivity;

    public SplashTask(Activity_Splash splashActivity, int action) {
        this.action = action;
        this.splashActivity = splashActivity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                Activity_Splash.startIntroDelay(this.splashActivity);
                break;
            }
            default: {
                Activity_Splash.openIntroScreen(this.splashActivity);
                break;
            }
        }
    }
}
