// Stand-in for the Braze SDK's in-app message manager: there are never any in-app messages.
package com.braze.ui.inappmessage;

import android.app.Activity;
import android.content.Context;

public class BrazeInAppMessageManager {

    private static final BrazeInAppMessageManager INSTANCE = new BrazeInAppMessageManager();

    public static BrazeInAppMessageManager getInstance() {
        return INSTANCE;
    }

    public void ensureSubscribedToInAppMessageEvents(Context context) {
    }

    public void registerInAppMessageManager(Activity activity) {
    }

    public void unregisterInAppMessageManager(Activity activity) {
    }

    public boolean requestDisplayInAppMessage() {
        return false;
    }
}
