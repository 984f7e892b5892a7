/*
 * Dialog dismiss listener bound to one Activity_Game; on dismiss it passes that activity and the
 * dialog to onChargeDialogDismissed when the code is 0, and to resetAlertType for any other code.
 */
package com.valnorex.rakuten;

import android.content.DialogInterface;

public final class DismissDispatchListener implements DialogInterface.OnDismissListener {
    public final int code;
    public final Activity_Game arg1;

    public DismissDispatchListener(final Activity_Game activity_Game, final int requestCode) {
        code = requestCode;
        this.arg1 = activity_Game;
    }

    @Override
    public final void onDismiss(final DialogInterface dialog) {
        switch (code) {
            case 0:
                Activity_Game.onChargeDialogDismissed(arg1, dialog);
                break;
            default:
                Activity_Game.resetAlertType(arg1, dialog);
                break;
        }
    }
}
