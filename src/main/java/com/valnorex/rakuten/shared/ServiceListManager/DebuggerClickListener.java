/*
 * Lets one listener class serve two buttons: each instance holds a fixed debugger and code, and
 * every click calls the matching debugger method with the clicked view.
 */
package com.valnorex.rakuten.shared.ServiceListManager;

import android.view.View;

/**
 * Forwards a click to one of the debugger's handlers, selected by code.
 */
public final class DebuggerClickListener implements View.OnClickListener {
    public final int code;
    public final ServiceListDebugger debugger;

    public DebuggerClickListener(ServiceListDebugger debugger, int code) {
        this.code = code;
        this.debugger = debugger;
    }

    @Override
    public final void onClick(View view) {
        // Only code 0 clears; every other value, not just one, falls through to the close handler.
        switch (this.code) {
            case 0:
                this.debugger.onClearButtonClicked(view);
                return;
            default:
                this.debugger.onCloseButtonClicked(view);
                return;
        }
    }
}
