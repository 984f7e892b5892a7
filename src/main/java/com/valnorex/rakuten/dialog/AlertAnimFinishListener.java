/*
 * Exit-animation callback that reports which Dialog_Alert button closed the dialog. Index 0 calls
 * the cancel listener; any other index, including the 1 used for confirm, calls the confirm
 * listener.
 */
package com.valnorex.rakuten.dialog;

import com.valnorex.rakuten.helper.PopAnimationHelper;

public final class AlertAnimFinishListener implements PopAnimationHelper.AnimFinishListener {
    public final int buttonIndex;

    public final Dialog_Alert dialog;

    public AlertAnimFinishListener(final Dialog_Alert dialog, final int buttonIndex) {
        super();
        this.buttonIndex = buttonIndex;
        this.dialog = dialog;
    }

    @Override
    public final void onFinishAnim() {

        switch (this.buttonIndex) {

            case 0: {

                Dialog_Alert.invokeCancelListener(this.dialog);
                return;
            }
            default: {

                Dialog_Alert.invokeConfirmListener(this.dialog);
                return;
            }
        }
    }
}
