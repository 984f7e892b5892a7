/*
 * Final, non-instantiable holder whose static block builds four objects once, at class
 * initialization, keeping none of them.
 */
package com.google.android.gms.auth.api.accounttransfer;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.auth.zzao;

import ui.UiPrizeOutRunnable;

public final class AccountTransfer {

    static {
        new Api.ClientKey();
        new UiPrizeOutRunnable();
        new zzao();
        new zzao();
    }

    /**
     * Private, so no instances can be created.
     */
    private AccountTransfer() {
    }
}
