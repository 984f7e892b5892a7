/*
 * Runnable that makes one of four deferred helper calls, chosen by kind, and casts target and
 * argument to the types that call takes; a kind paired with objects of other types throws
 * ClassCastException when run.
 */
package com.valnorex.rakuten.helper;

import android.webkit.WebView;

import com.valnorex.rakuten.JsonParse.IJsonParsable;
import com.google.gson.JsonSyntaxException;

public final class CallbackTaskRunnable implements Runnable {
    public final Object argument;
    public final int kind;
    public final Object target;

    /**
     * Parameter order is kind, target, argument; BridgeChargeRunnable takes kind last instead.
     */
    public CallbackTaskRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ChargeHelper$1.reportResponseException((ChargeHelper.ChargeHelperCallback) this.target, (JsonSyntaxException) this.argument);
                return;
            case 1:
                FetchServiceHttpClient$1.deliverParsedResult((IJsonParsable) this.target, (IFetchServiceCallback) this.argument);
                return;
            case 2:
                FetchServiceHttpClient$1.reportJsonException((IFetchServiceCallback) this.target, (Exception) this.argument);
                return;
            // Every kind other than 0, 1 and 2 passes target as the WebView and argument as the
            // string to WebViewHelper$1.loadUrl.
            default:
                WebViewHelper$1.loadUrl((WebView) this.target, (String) this.argument);
                return;
        }
    }
}
