package com.valnorex.rakuten.fragment;

import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;

/**
 * Campaign-booth check callback: listener, second and third hold the MachineInfo, ServiceList and
 * Fragment_Game the kind-0 branch casts them back to.
 */
public final class MultiCallback implements ServiceListManager.CampaignBoothCallback {
    public final int kind;
    public final Object listener, second, third;
    /**
     * The argument order is third, kind, second, listener, not the order the fields are declared
     * in.
     */
    public MultiCallback(Object third, int kind, Object second, Object listener) {
        this.kind = kind;
        this.third = third;
        this.second = second;
        this.listener = listener;
    }

    @Override
    public void onResult(boolean flag, Integer value) {
        // Kind 0 expects listener to be a MachineInfo.
        switch (kind) {
            case 0:
                Fragment_Game.runEnterGameOnUiThread((MachineInfo) listener, (ServiceList) second, (Fragment_Game) third, value, flag);
                return;
        }
    }
}
