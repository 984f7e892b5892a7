/*
 * Handles the confirm button of an alert. Unless waitButtonClick returns true, it opens the charge
 * items half a second later. For a first charge in CONTINUE play that is not a resume, it also
 * records the continue time limit and sends a charge request over the socket.
 */
package com.valnorex.rakuten;

import android.os.Handler;

import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.PLAY_STATUS;

class Activity_Game$23 implements Dialog_Alert.AlertResultListener
{
    final Activity_Game activity;
    
    public Activity_Game$23(final Activity_Game activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancelAlertResult() {
    }
    
    @Override
    public void onConfirmAlertResult() {
        if (activity.waitButtonClick()) {
            return;
        }
        new Handler().postDelayed(() -> activity.showChargeItems(), 500L);
        final GameHelper instance = GameHelper.INSTANCE;
        if (instance.getPlayStatus() == PLAY_STATUS.CONTINUE && activity.is_firstCharge && !instance.getIsMyResume()) {
            // The flag is cleared before the request is sent, so later confirmations skip this
            // block while it stays false.
            activity.is_firstCharge = false;
            activity.continueTimeLimit = instance.getContinueChargeTimeLimit();
            SocketHelper.getInstance(activity).requestCPChargeRequest();
        }
    }
}
