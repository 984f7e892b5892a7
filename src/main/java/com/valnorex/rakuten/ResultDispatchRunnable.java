/*
 * Lets one Runnable type carry any of six actions that each need a target and two further values;
 * run() casts target, argument and extra to the types the chosen branch expects and calls a static
 * handler. Each object must match its code, since a wrong type fails with ClassCastException only
 * when the task runs.
 */
package com.valnorex.rakuten;

import android.widget.ImageView;

import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.shared.PRIZEOUT_TYPE;

// Dispatch runnable that carries an int code plus three object payloads.
public final class ResultDispatchRunnable implements Runnable {
    public final int code;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public ResultDispatchRunnable(final Object primary, final int requestCode, final Object secondary, final Object tertiary) {
        code = requestCode;
        target = primary;
        argument = secondary;
        extra = tertiary;
    }

    @Override
    public final void run() {
        switch (code) {
            case 0:
                // Code 0 departs from the target-first pattern: target is a Globals, and the
                // Activity_Base is carried in extra.
                Activity_Base$2.handleAutoLoginFailure((Globals) target, (ResponseBase) argument, (Activity_Base) extra);
                break;
            case 1:
                Activity_Base$3.handleMarketStatusResponse((Activity_Base$3) target, (ResponseBase) argument,
                        (Activity_Base.MarketStatusInterface) extra);
                break;
            case 2:
                Activity_Base$4.reloadImageAfterFailure((Activity_Base$4) target, (ImageView) argument, (String) extra);
                break;
            case 3:
                GameScreenUIDelegate.callShowPrizeOut((GameScreenUIDelegate) target, (PRIZEOUT_TYPE) argument, (String) extra);
                break;
            case 4:
                Activity_Game$8.runPrizeOutAlert((Activity_Game$8) target, (String) argument, (String) extra);
                break;
            // Code 5 and any code outside 0 to 4 end up here.
            default:
                Activity_Game.showNoStockAlert((Activity_Game) target, (String) argument, (String) extra);
                break;
        }
    }
}
