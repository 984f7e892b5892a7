/*
 * Argument-free Runnable whose kind selects a static call: 0 reloadCurrentUrl, 1 loadLoginPage and
 * 2 reloadPage on WebViewHelper$3; any other value runs SocketHelper.calculatePlayStatusIfWaiting.
 */
package com.valnorex.rakuten.helper;

public final class WebViewTaskRunnable implements Runnable {
    public final int kind;

    public WebViewTaskRunnable(int i) {
        this.kind = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                WebViewHelper$3.reloadCurrentUrl();
                return;
            case 1:
                WebViewHelper$3.loadLoginPage();
                return;
            case 2:
                WebViewHelper$3.reloadPage();
                return;
            default:
                SocketHelper.calculatePlayStatusIfWaiting();
                return;
        }
    }
}
