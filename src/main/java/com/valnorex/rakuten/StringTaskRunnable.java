/*
 * Runnable that delivers one string to a GameScreenUIDelegate, with owner and text fixed at
 * construction: code 0 sends it to callOnInfoProcessMessage, code 1 to callUIPayResponseError, and
 * any other code to callCanNotPlayAnymore.
 */
package com.valnorex.rakuten;

public final class StringTaskRunnable implements Runnable {
    public final int code;

    public final GameScreenUIDelegate owner;

    public final String text;

    public StringTaskRunnable(final GameScreenUIDelegate owner, final String message, final int requestCode) {
        code = requestCode;
        this.owner = owner;
        text = message;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                GameScreenUIDelegate.callOnInfoProcessMessage(owner, text);
                break;
            case 1:
                GameScreenUIDelegate.callUIPayResponseError(owner, text);
                break;
            default:
                GameScreenUIDelegate.callCanNotPlayAnymore(owner, text);
                break;
        }
    }
}
