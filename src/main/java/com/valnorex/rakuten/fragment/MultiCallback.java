package com.valnorex.rakuten.fragment;

import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;

/**
 * Campaign-booth check callback: machineInfo, serviceList and fragment hold the MachineInfo,
 * ServiceList and Fragment_Game the kind-0 branch casts them back to.
 */
public final class MultiCallback implements ServiceListManager.CampaignBoothCallback {
    public final int kind;
    public final Object machineInfo, serviceList, fragment;
    /**
     * The argument order is fragment, kind, serviceList, machineInfo, not the order the fields are
     * declared in.
     */
    public MultiCallback(Object fragment, int kind, Object serviceList, Object machineInfo) {
        this.kind = kind;
        this.fragment = fragment;
        this.serviceList = serviceList;
        this.machineInfo = machineInfo;
    }

    @Override
    public void onResult(boolean flag, Integer value) {
        // Kind 0 expects machineInfo to be a MachineInfo.
        switch (kind) {
            case 0:
                Fragment_Game.runEnterGameOnUiThread((MachineInfo) machineInfo, (ServiceList) serviceList, (Fragment_Game) fragment, value, flag);
                return;
        }
    }
}
