// Stand-in for the Braze SDK (customer messaging cannot be had here): no user, token or device id
// is sent, and there are never any content cards.
package com.braze;

import android.content.Context;

public class Braze {

    private static final Braze INSTANCE = new Braze();

    public static Braze getInstance(Context context) {
        return INSTANCE;
    }

    public static void disableSdk(Context context) {
    }

    public String getDeviceId() {
        return "";
    }

    public void setRegisteredPushToken(String token) {
    }

    public void changeUser(String userId) {
    }

    public int getContentCardCount() {
        return 0;
    }
}
