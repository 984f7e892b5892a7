package com.valnorex.rakuten.shared.ServiceListManager;

import java.io.File;

/**
 * Hands the patched file back to the manager together with the callback and version it keeps.
 */
public final class ServiceListFileHandler implements ServiceListPatchProcessor.FileCompleteCallback {
    public final Object owner;

    public final Object payload;
    public final Object key;

    public final long timestamp;

    public ServiceListFileHandler(ServiceListManager serviceListManager, long timestamp, ServiceListManager.VersionCheckCallback versionCheckCallback, String str) {
        this.owner = serviceListManager;
        this.timestamp = timestamp;
        this.payload = versionCheckCallback;
        this.key = str;
    }

    @Override
    public void onComplete(File file, String str) {
        // Forwards the stored callback and key together with the result file and message.
        ServiceListManager.invokeApplyDiffPatchComplete((ServiceListManager) owner, timestamp, (String) key, (ServiceListManager.VersionCheckCallback) payload, str, file);
    }
}
