/*
 * Touch listener whose only state is its code: code 0 returns isTouchBlockedByAlert's answer and
 * any other code returns isNewsTouchHandled's, so true from either marks the touch as consumed.
 */
package com.valnorex.rakuten;

import android.view.MotionEvent;
import android.view.View;

public final class TouchDispatchListener implements View.OnTouchListener {
    public final int code;

    public TouchDispatchListener(final int requestCode) {
        code = requestCode;
    }

    @Override
    public final boolean onTouch(final View sourceView, final MotionEvent motionEvent) {
        switch (code) {
            case 0:
                return Activity_Game.isTouchBlockedByAlert(sourceView, motionEvent);
            default:
                return Activity_Game.isNewsTouchHandled(sourceView, motionEvent);
        }
    }
}
