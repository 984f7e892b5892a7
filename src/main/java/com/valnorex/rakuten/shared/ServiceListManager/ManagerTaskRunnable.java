package com.valnorex.rakuten.shared.ServiceListManager;

/**
 * Runs one of the manager's tasks, selected by code.
 */
public final class ManagerTaskRunnable implements Runnable {
    public final int code;
    public final ServiceListManager manager;
    public final Runnable runnable;

    public ManagerTaskRunnable(ServiceListManager serviceListManager, Runnable runnable, int code) {
        this.code = code;
        this.manager = serviceListManager;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        // Code 0 loads all service responses, code 1 finishes after a failed check, and any other code starts from the
        // locally loaded list. The runnable is passed through unchanged.
        switch (this.code) {
            case 0:
                ServiceListManager.invokeLoadAllServiceResponse(this.manager, this.runnable);
                return;
            case 1:
                ServiceListManager.invokeStartCallbackFinished(this.manager, this.runnable);
                return;
            default:
                ServiceListManager.invokeStartLocalLoaded(this.manager, this.runnable);
                return;
        }
    }
}
