/*
 * Carries a failed charge request to ChargeHelper$1 for later execution. The constructor overload
 * fixes kind: an HttpResponse payload goes to reportHttpError, and an IOException payload goes to
 * reportNetworkError, each with the same callback and text.
 */
package com.valnorex.rakuten.helper;

import java.io.IOException;

import network.HttpResponse;

public final class ChargeResultRunnable implements Runnable {
    public final ChargeHelper.ChargeHelperCallback callback;
    public final int kind;
    public final Object payload;
    public final String text;

    /**
     * The HttpResponse overload sets kind 0, the HTTP error path.
     */
    public ChargeResultRunnable(ChargeHelper.ChargeHelperCallback callback, HttpResponse payload, String text) {
        this.kind = 0;
        this.callback = callback;
        this.payload = payload;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                HttpResponse payload = (HttpResponse) this.payload;
                ChargeHelper.ChargeHelperCallback callback = this.callback;
                String text = this.text;
                ChargeHelper$1.reportHttpError(callback, payload, text);
                return;
            // Only the IOException constructor sets kind 1, so payload is always an IOException
            // here; note that reportNetworkError takes text before the exception.
            default:
                IOException payload2 = (IOException) this.payload;
                ChargeHelper.ChargeHelperCallback callback2 = this.callback;
                String text2 = this.text;
                ChargeHelper$1.reportNetworkError(callback2, text2, payload2);
                return;
        }
    }

    public ChargeResultRunnable(ChargeHelper.ChargeHelperCallback callback, String text, IOException payload) {
        this.kind = 1;
        this.callback = callback;
        this.text = text;
        this.payload = payload;
    }
}
