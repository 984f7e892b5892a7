/*
 * Shows an OK-only alert whose message depends on the intent's isPlayer extra. Both branches build
 * the same alert, popped from a 100dp square at the screen centre, and differ only in the
 * localized message key.
 */
package com.valnorex.rakuten.helper;

import android.content.Context;
import android.content.Intent;

import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;

public class PrizedOutHelper {
    private Context context;
    private Globals globals;

    /**
     * Globals is looked up once from the context and then used for the screen size and dp
     * conversion when placing the alert.
     */
    public PrizedOutHelper(Context context) {
        this.context = context;
        this.globals = Globals.getInstance(context);
    }

    /**
     * A null intent shows nothing. A missing isPlayer extra defaults to false, which selects the
     * message meant for when someone else is the player.
     */
    public void alertPrizedOut(Intent intent) {
        if (intent == null) {
            return;
        }

        boolean isPlayer = intent.getBooleanExtra("isPlayer", false);
        if (isPlayer) {
            // 自分がプレイヤーの場合
            Dialog_Alert alert = new Dialog_Alert(context);
            alert.setMsg(MLString.localized("#game_prized_out"));
            alert.setConfirmTitle(MLString.localized("#btn_confirm"));
            alert.setIsUseCancelBtn(false);
            alert.popHelper.setViewLeft((globals.methods.getScreenWidth() / 2) - globals.methods.convertDPtoPX(50));
            alert.popHelper.setViewTop((globals.methods.getScreenHeight() / 2) - globals.methods.convertDPtoPX(50));
            alert.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
            alert.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
            alert.show();
        } else {
            // 自分以外がプレイヤーの場合
            Dialog_Alert alert = new Dialog_Alert(context);
            alert.setMsg(MLString.localized("#game_prized_out_other"));
            alert.setConfirmTitle(MLString.localized("#btn_confirm"));
            alert.setIsUseCancelBtn(false);
            alert.popHelper.setViewLeft((globals.methods.getScreenWidth() / 2) - globals.methods.convertDPtoPX(50));
            alert.popHelper.setViewTop((globals.methods.getScreenHeight() / 2) - globals.methods.convertDPtoPX(50));
            alert.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
            alert.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
            alert.show();
        }
    }
}
