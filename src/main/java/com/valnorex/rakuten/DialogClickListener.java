/*
 * Dialog button listener whose owner and code are fixed at construction; on a click, code 0
 * forwards the owner, dialog and button index to openWifiSettings, and any other code forwards the
 * same three values to finishActivity.
 */
package com.valnorex.rakuten;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int code;

    public final Activity_Intro$1$1 owner;

    public DialogClickListener(final Activity_Intro$1$1 owner11, final int requestCode) {
        code = requestCode;
        this.owner = owner11;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (code) {
            case 0:
                Activity_Intro$1$1.openWifiSettings(owner, dialog, which);
                break;
            default:
                Activity_Intro$1$1.finishActivity(owner, dialog, which);
                break;
        }
    }
}
