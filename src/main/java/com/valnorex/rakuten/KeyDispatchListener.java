/*
 * Stateless dialog key listener that returns Activity_Game.isBackKeyDismiss's answer unchanged, so
 * true there marks the key event as consumed.
 */
package com.valnorex.rakuten;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class KeyDispatchListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        return Activity_Game.isBackKeyDismiss(dialog, keyCode, event);
    }
}
