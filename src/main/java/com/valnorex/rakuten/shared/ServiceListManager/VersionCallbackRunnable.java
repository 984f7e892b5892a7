/*
 * Wraps a pending VersionCheckCallback in a Runnable so its result can be delivered later through
 * ServiceListManager's static helpers.
 */
package com.valnorex.rakuten.shared.ServiceListManager;

/**
 * Invokes a version check callback in one of two ways, selected by code.
 */
public final class VersionCallbackRunnable implements Runnable {
    public final int code;
    public final ServiceListManager.VersionCheckCallback callback;

    public VersionCallbackRunnable(ServiceListManager.VersionCheckCallback versionCheckCallback, int code) {
        this.code = code;
        this.callback = versionCheckCallback;
    }

    @Override
    public final void run() {
        // Code 0 goes through invokeCallbackWithFalse; every other code goes through
        // invokeCallbackWithNull.
        switch (this.code) {
            case 0:
                ServiceListManager.invokeCallbackWithFalse(this.callback);
                return;
            default:
                ServiceListManager.invokeCallbackWithNull(this.callback);
                return;
        }
    }
}
