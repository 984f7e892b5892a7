/*
 * Defers a patch job to a Runnable. The constructor stores the processor, input, patch URLs,
 * expected hash, network service and callbacks. run() unpacks them into
 * ServiceListPatchProcessor's static entry point for either a file or a byte array. The input and
 * completion callback are held untyped, so the caller must pair kind 0 with a File and a
 * FileCompleteCallback, and any other kind with a byte[] and a CompleteCallback.
 */
package com.valnorex.rakuten.shared.ServiceListManager;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Runs a patch task, from a file (code 0) or from bytes.
 */
public final class PatchTaskRunnable implements Runnable {
    /**
     * Typed as Object because it holds either callback type; run() casts it according to kind.
     */
    public final Object completeCallback;
    public final ServiceListPatchProcessor.ErrorCallback errorCallback;
    /**
     * Holds a File or a byte[]. Both are Serializable, which is the nearest common type short of
     * Object.
     */
    public final Serializable data;

    public PatchTaskRunnable(ServiceListPatchProcessor serviceListPatchProcessor, Serializable serializable, List patchURLs, String expectedHash, ServiceListNetworkService networkService, ServiceListPatchProcessor.LogCallback logCallback, Object obj, ServiceListPatchProcessor.ErrorCallback errorCallback, int kind) {
        this.kind = kind;
        this.processor = serviceListPatchProcessor;
        this.data = serializable;
        this.patchURLs = patchURLs;
        this.expectedHash = expectedHash;
        this.networkService = networkService;
        this.logCallback = logCallback;
        this.completeCallback = obj;
        this.errorCallback = errorCallback;
    }

    @Override
    public final void run() {
        // Both paths pass the same patch URLs, expected hash, network service and log callback; only the input source and
        // the completion callback type differ.
        switch (this.kind) {
            case 0:
                // An input or callback that does not match the kind throws ClassCastException
                // here, inside run(), not at construction.
                File file = (File) this.data;
                ServiceListPatchProcessor.FileCompleteCallback completeCallback = (ServiceListPatchProcessor.FileCompleteCallback) this.completeCallback;
                ServiceListPatchProcessor.runApplyPatchesFromFile(this.processor, file, this.patchURLs, this.expectedHash, this.networkService, this.logCallback, completeCallback, this.errorCallback);
                return;
            default:
                byte[] bytes = (byte[]) this.data;
                ServiceListPatchProcessor.CompleteCallback completeCallback2 = (ServiceListPatchProcessor.CompleteCallback) this.completeCallback;
                ServiceListPatchProcessor.runApplyPatches(this.processor, bytes, this.patchURLs, this.expectedHash, this.networkService, this.logCallback, completeCallback2, this.errorCallback);
                return;
        }
        
    }

    public final int kind;
    public final List patchURLs;
    public final ServiceListPatchProcessor.LogCallback logCallback;
    public final ServiceListPatchProcessor processor;
    public final ServiceListNetworkService networkService;
    public final String expectedHash;
}
