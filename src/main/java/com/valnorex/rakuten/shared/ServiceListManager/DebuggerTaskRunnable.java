package com.valnorex.rakuten.shared.ServiceListManager;

/**
 * Runs one of the debugger's tasks, selected by code.
 */
public final class DebuggerTaskRunnable implements Runnable {
    public final int code;
    public final ServiceListDebugger debugger;

    public DebuggerTaskRunnable(ServiceListDebugger debugger, int code) {
        this.code = code;
        this.debugger = debugger;
    }

    @Override
    public final void run() {
        // Codes 0 to 5 each pick a fixed debugger task. Any other code shows the cleared log text.
        // The task runs on whichever thread this is posted to.
        switch (this.code) {
            case 0:
                ServiceListDebugger.removeDebugView(this.debugger);
                return;
            case 1:
                ServiceListDebugger.makeDebugWindowVisible(this.debugger);
                return;
            case 2:
                ServiceListDebugger.refreshLogText(this.debugger);
                return;
            case 3:
                ServiceListDebugger.buildDebugWindow(this.debugger);
                return;
            case 4:
                ServiceListDebugger.setDebugViewHidden(this.debugger);
                return;
            case 5:
                ServiceListDebugger.runSetupDebugWindow(this.debugger);
                return;
            default:
                ServiceListDebugger.showClearedLogText(this.debugger);
                return;
        }
    }
}
