/*
 * Adapts a version check result into a call on one of four ServiceListManager static handlers.
 * Each call pairs the Boolean with the manager and with an argument fixed at construction. The
 * argument is stored as Object because the last handler takes a Runnable while the others take a
 * VersionCheckCallback.
 */
package com.valnorex.rakuten.shared.ServiceListManager;

/**
 * Forwards a version check result to one of the manager's handlers, selected by code.
 */
public final class VersionCheckForwarder implements ServiceListManager.VersionCheckCallback {
    public final int code;
    public final ServiceListManager manager;
    /**
     * Must be a VersionCheckCallback for codes 0 to 2 and a Runnable for any other code, or the
     * cast in onResult throws ClassCastException.
     */
    public final Object argument;

    public VersionCheckForwarder(ServiceListManager serviceListManager, Object argument, int code) {
        this.code = code;
        this.manager = serviceListManager;
        this.argument = argument;
    }

    @Override
    public final void onResult(Boolean bool) {
        switch (this.code) {
            case 0:
                ServiceListManager.invokeHandleVersionCheckResult(this.manager, (ServiceListManager.VersionCheckCallback) this.argument, bool);
                return;
            case 1:
                ServiceListManager.invokeRetryCallback(this.manager, (ServiceListManager.VersionCheckCallback) this.argument, bool);
                return;
            case 2:
                ServiceListManager.invokeVersionCheck(this.manager, (ServiceListManager.VersionCheckCallback) this.argument, bool);
                return;
            default:
                ServiceListManager.invokeStartWithVersion(this.manager, (Runnable) this.argument, bool);
                return;
        }
    }
}
