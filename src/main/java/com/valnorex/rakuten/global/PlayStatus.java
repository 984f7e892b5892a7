/*
 * Keeps the last two polling responses and works out which machine statuses changed between them.
 * Each updatePollingData call moves the current response to previous, stores the new one and
 * recomputes the change map. getChangedPlayStatus therefore reflects the latest update, and it is
 * empty before the first update.
 */
package com.valnorex.rakuten.global;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus;

import java.util.HashMap;

public class PlayStatus {

    HashMap<Integer, Integer> changedPlayStatus = null;

    private HashMap<Integer, Integer> makeChangedPlayStatus()
    {
        HashMap<Integer, Integer> changed = new HashMap<>();
        HashMap<String, Integer> curString = new HashMap<>();
        HashMap<String, Integer> prevString = new HashMap<>();

        if(currentStatus != null) {
            curString = currentStatus.getAllDaiStatus();
        }

        if(prevStatus != null) {
            prevString = prevStatus.getAllDaiStatus();
        }


        // Reports keys that are new or whose value differs; keys that disappeared from the current
        // response are not reported. With no previous response, every current entry counts as
        // changed. Keys must be numeric strings for parseInt.
        for(String key : curString.keySet())
        {
            if(!prevString.containsKey(key) || !curString.get(key).equals(prevString.get(key)))
            {
                changed.put(Integer.parseInt(key), curString.get(key));
            }
        }
        return changed;
    }
    @NonNull
    public HashMap<Integer,Integer> getChangedPlayStatus()
    {
        return null == changedPlayStatus ? new HashMap<>() : changedPlayStatus;
    }

    private ResponsePollingPlayStatus currentStatus = null;
    private ResponsePollingPlayStatus prevStatus = null;

    public Integer getStatus(int daiID) {
        if(null == currentStatus)
        {
            return null;
        }
        Integer status = currentStatus.getStatus(daiID);
        return status;
    }

    public boolean isChangeMarketStatus() {
        // Needs at least two updates before it can report a change.
        if(null == currentStatus || null == prevStatus) {
            return false;
        }
        int cur = currentStatus.getMarketStatus();
        int before = prevStatus.getMarketStatus();

        if(cur != before)
            return true;
        else
            return false;
    }

    public void updatePollingData(ResponsePollingPlayStatus status)
    {
        prevStatus = currentStatus;
        currentStatus = status;

        changedPlayStatus = makeChangedPlayStatus();
    }
}
