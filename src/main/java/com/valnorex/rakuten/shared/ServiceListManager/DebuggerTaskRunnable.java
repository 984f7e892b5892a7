/*
 * Packs a debugger action into a Runnable so it can be handed to anything that takes one. The code
 * chosen at construction fixes which of seven debugger methods run() calls, every time it runs.
 */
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
        // Codes 0 to 5 map one-to-one; any other value, including a negative one, runs
        // showClearedLogText, so a mistyped code gives no error.
        switch (this.code) {
            case 0:
                this.debugger.removeDebugView();
                return;
            case 1:
                this.debugger.setDebugVisible();
                return;
            case 2:
                this.debugger.refreshLogText();
                return;
            case 3:
                this.debugger.buildDebugWindow();
                return;
            case 4:
                this.debugger.setDebugViewHidden();
                return;
            case 5:
                this.debugger.setupDebugWindow();
                return;
            default:
                this.debugger.showClearedLogText();
                return;
        }
    }
}
