/*
 * Dialog button listener that forwards a click, with the dialog and the button index, to one of
 * three CCDefaultWebChromeClient handlers chosen by kind: 0 alert OK, 1 confirm OK, anything else
 * confirm cancel; result is the page dialog's JsResult.
 */
package com.valnorex.rakuten.helper;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final JsResult result;

    public JsDialogClickListener(JsResult jsResult, int i) {
        this.kind = i;
        this.result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                CCDefaultWebChromeClient.onAlertOkClick(this.result, dialogInterface, i);
                return;
            case 1:
                CCDefaultWebChromeClient.onConfirmOkClick(this.result, dialogInterface, i);
                return;
            default:
                CCDefaultWebChromeClient.onConfirmCancelClick(this.result, dialogInterface, i);
                return;
        }
    }
}
