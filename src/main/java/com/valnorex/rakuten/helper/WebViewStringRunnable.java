/*
 * Runnable that passes text to a static WebViewHelper$3 method picked by kind: 0 calls
 * loadFallbackUrl, and any other value calls loadRedirectUrl.
 */
package com.valnorex.rakuten.helper;

public final class WebViewStringRunnable implements Runnable {
    public final int kind;
    public final String text;

    public WebViewStringRunnable(String str, int i) {
        this.kind = i;
        this.text = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WebViewHelper$3.loadFallbackUrl(this.text);
                return;
            default:
                WebViewHelper$3.loadRedirectUrl(this.text);
                return;
        }
    }
}
