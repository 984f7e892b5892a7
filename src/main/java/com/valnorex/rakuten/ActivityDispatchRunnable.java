/*
 * Packs an int code and one object so a single Runnable type can carry any of ten actions; run()
 * picks a static handler by the code and passes it the stored object after a cast. Each code must
 * be paired with an object of the type its branch casts to, because a mismatch only shows up as a
 * ClassCastException when run() executes.
 */
package com.valnorex.rakuten;

import android.app.Activity;

import com.valnorex.rakuten.shared.CAMERA_DIRECTION;

public final class ActivityDispatchRunnable implements Runnable {
    public final int code;
    public final Object target;

    public ActivityDispatchRunnable(final Object primary, final int requestCode) {
        code = requestCode;
        target = primary;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                Activity_Base$9.showDisconnectedDialogInner((Activity_Base$9) target);
                break;
            case 1:
                Activity_Game$1$1$1.runAdvanceNews((Activity_Game$1$1$1) target);
                break;
            case 2:
                Activity_Game$23.runShowChargeItems((Activity_Game$23) target);
                break;
            case 3:
                Activity_Game$5.runStartPlay((Activity_Game$5) target);
                break;
            case 4:
                Activity_Intro$1$1.checkNetworkAndProceed((Activity_Intro$1$1) target);
                break;
            case 5:
                Activity_Intro$2.finishOnMarketClosed((Activity_Intro$2) target);
                break;
            case 6:
                Activity_Main$1.invokeButtonBrazeContentsCardLambda((Activity_Main$1) target);
                break;
            case 7:
                Activity_Base.updateReserveStatusViewInner((Activity_Base) target);
                break;
            case 8:
                // Code 8 is the only branch whose object is a CAMERA_DIRECTION value rather than a
                // screen or callback object.
                Activity_Game.applyCameraDirection((CAMERA_DIRECTION) target);
                break;
            default:
                Activity_Intro.openMainScreen((Activity) target);
                break;
        }
    }
}
