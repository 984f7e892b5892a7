/*
 * Runnable that runs one of two static InfoHelper checks on helper: kind 0 calls
 * invokeConnectMQTTCheck, and any other kind calls invokeProcMQTTConnectLostCheck.
 */
package com.valnorex.rakuten.shared;

public final class InfoHelperRunnable implements Runnable {
    public final InfoHelper helper;
    public final int kind;

    public InfoHelperRunnable(InfoHelper infoHelper, int i) {
        this.kind = i;
        this.helper = infoHelper;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                InfoHelper.invokeConnectMQTTCheck(this.helper);
                return;
            default:
                InfoHelper.invokeProcMQTTConnectLostCheck(this.helper);
                return;
        }
    }
}
