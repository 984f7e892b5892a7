/*
 * Runnable holding an Activity_Intro and a code: code 0 passes the activity to startCraneEntrance,
 * and every other code passes it to showPatchIndicator.
 */
package com.valnorex.rakuten;

public final class IntroTaskRunnable implements Runnable {
    public final int code;
    public final Activity_Intro intro;

    public IntroTaskRunnable(final Activity_Intro activity_Intro, final int requestCode) {
        code = requestCode;
        this.intro = activity_Intro;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                Activity_Intro.startCraneEntrance(intro);
                break;
            default:
                Activity_Intro.showPatchIndicator(intro);
                break;
        }
    }
}
