package com.valnorex.rakuten.shared.ServiceListManager;

/**
 * Reports a patch failure back to the manager together with the callback it keeps.
 */
public final class PatchFailureHandler implements ServiceListPatchProcessor.ErrorCallback {
    public final ServiceListManager.VersionCheckCallback completion;
    public final ServiceListManager manager;

    public PatchFailureHandler(ServiceListManager manager, ServiceListManager.VersionCheckCallback completion) {
        this.manager = manager;
        this.completion = completion;
    }

    @Override
    public void onError(String error) {
        ServiceListManager.invokeApplyDiffPatchFailure(this.manager, this.completion, error);
    }
}
