package com.valnorex.rakuten.shared.ServiceListManager;

import java.io.File;

/**
 * Hands the patched file back to the manager together with the callback and version it keeps.
 */
public final class ServiceListFileHandler implements ServiceListPatchProcessor.FileCompleteCallback {
    public final ServiceListManager manager;

    public final ServiceListManager.VersionCheckCallback completion;
    public final String latestVersion;

    public final long startTime;

    public ServiceListFileHandler(ServiceListManager manager, long startTime, ServiceListManager.VersionCheckCallback completion, String latestVersion) {
        this.manager = manager;
        this.startTime = startTime;
        this.completion = completion;
        this.latestVersion = latestVersion;
    }

    @Override
    public void onComplete(File file, String hash) {
        // Forwards the stored callback and version together with the result file and its hash.
        ServiceListManager.invokeApplyDiffPatchComplete(manager, startTime, latestVersion, completion, hash, file);
    }
}
