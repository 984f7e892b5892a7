package com.valnorex.rakuten.fragment;

import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;

import java.io.Serializable;

/**
 * Carries the arguments for a deferred call. kind is fixed by the constructor used, and the
 * type of each field depends on it.
 */
public final class ResultRunnable implements Runnable {
    public final boolean success;
    public final Object machineInfo, serviceList;
    /**
     * Declared Serializable so it can hold the Integer result.
     */
    public final Serializable result;
    public final Object fragment;
    public final int kind;

    public ResultRunnable(MachineInfo machineInfo, ServiceList serviceList, Fragment_Game fragmentGame, Integer result, boolean success) {
        this.kind = 0;
        this.fragment = fragmentGame;
        this.success = success;
        this.result = result;
        this.serviceList = serviceList;
        this.machineInfo = machineInfo;
    }

    @Override
    public final void run() {
        // Kind 0 hands the stored result back to the game fragment.
        switch (kind) {
            case 0:
                Fragment_Game.handleCampaignCheckResult((MachineInfo) this.machineInfo,
                        (ServiceList) this.serviceList, (Fragment_Game) this.fragment, (Integer) this.result, this.success);
                break;
        }

    }
}
