/*
 * Bridges the asynchronous hash step back into patch finalizing. It captures the patched bytes,
 * the expected hash and the three callbacks when the hash is requested. When the hash arrives, it
 * passes all of them, plus the calculated value, to ServiceListPatchProcessor.runFinalizePatch.
 */
package com.valnorex.rakuten.shared.ServiceListManager;

public final class HashResultCallback implements ServiceListPatchProcessor.HashCallback {
    public final ServiceListPatchProcessor.CompleteCallback completeCallback;
    public final ServiceListPatchProcessor.ErrorCallback errorCallback;
    public final byte[] bytes;
    public final ServiceListPatchProcessor.LogCallback logCallback;
    public final String expectedHash;

    public HashResultCallback(byte[] bytes, String expectedHash, ServiceListPatchProcessor.LogCallback logCallback, ServiceListPatchProcessor.CompleteCallback completeCallback, ServiceListPatchProcessor.ErrorCallback errorCallback) {
        this.expectedHash = expectedHash;
        this.errorCallback = errorCallback;
        this.logCallback = logCallback;
        this.completeCallback = completeCallback;
        this.bytes = bytes;
    }

    @Override
    public final void onCalculated(String calculatedHash) {
        // The argument order differs from the constructor's, and the calculated hash goes last.
        ServiceListPatchProcessor.runFinalizePatch(this.expectedHash, this.errorCallback, this.logCallback, this.completeCallback, this.bytes, calculatedHash);
    }
}
