package com.valnorex.rakuten.shared.ServiceListManager;

/**
 * Reports a patch failure back to the manager; target is the manager, argument the callback.
 */
public final class DatabaseTask implements ServiceListPatchProcessor.ErrorCallback {
    public final Object argument;
    public final Object target;

    public DatabaseTask(int kind, Object obj, Object obj2) {
        this.kind = kind;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public void onError(String str) {
        ServiceListManager.invokeApplyDiffPatchFailure((ServiceListManager) this.target, (ServiceListManager.VersionCheckCallback) this.argument, str);
    }

    public final int kind;
}
