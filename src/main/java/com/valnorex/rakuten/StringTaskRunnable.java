package com.valnorex.rakuten;

public final class StringTaskRunnable implements Runnable {
    public final int code;

    public final Activity_Game$31 owner;

    public final String text;

    public StringTaskRunnable(final Activity_Game$31 owner31, final String message, final int requestCode) {
        code = requestCode;
        this.owner = owner31;
        text = message;
    }

    @Override
    public final void run() {
        // text is forwarded unchanged. Any code other than 0 or 1 runs callCanNotPlayAnymore.
        switch (code) {
            case 0:
                Activity_Game$31.callOnInfoProcessMessage(owner, text);
                break;
            case 1:
                Activity_Game$31.callUIPayResponseError(owner, text);
                break;
            default:
                Activity_Game$31.callCanNotPlayAnymore(owner, text);
                break;
        }
    }
}
