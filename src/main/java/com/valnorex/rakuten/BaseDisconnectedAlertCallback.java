/*
 * Shows a server-connection error alert when the MQTT helper reports a disconnect. On the UI
 * thread it dismisses whatever dialog sweetAlertDialog holds and replaces that shared field with a
 * non-cancelable message alert. Later progress show and dismiss calls on the activity then act on
 * this alert.
 */
package com.valnorex.rakuten;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.shared.InfoHelper;

class BaseDisconnectedAlertCallback implements InfoHelper.MQTTBaseDisconnectedAlertCallback {
        final Activity_Base activity;

        public BaseDisconnectedAlertCallback(Activity_Base activity) {
            this.activity = activity;
        }

        @Override
        public void showDisconnectedAlert() {
            activity.runOnUiThread(() -> {

				if(activity.sweetAlertDialog != null) {
					activity.sweetAlertDialog.dismiss();
				}
				activity.sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
				activity.sweetAlertDialog.setCancelable(false);
				activity.sweetAlertDialog.setContentText(MLString.localized("#server_connect_error"));
				activity.sweetAlertDialog.setConfirmText("とじる");
				if (activity.sweetAlertDialog.getWindow() != null && !activity.sweetAlertDialog.isShowing()) {
					activity.sweetAlertDialog.show();
				}

			});
        }
}
