/*
 * Reports whether the device's active network is connected, returning false when there is no
 * active network.
 */
package com.valnorex.rakuten.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UtilNetworkInfo {
    public UtilNetworkInfo() {
    }

    public boolean isAvailableConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        // Stays false unless isConnected returns normally, so a missing NetworkInfo yields false
        // instead of an exception.
        boolean isAvailable = false;
        try {
            isAvailable = netInfo.isConnected();
        } catch (Exception e) {
            // no active network: treated as unavailable
        }

        return isAvailable;
    }
}
