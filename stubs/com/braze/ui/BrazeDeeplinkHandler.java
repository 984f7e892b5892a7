// Stand-in for the Braze SDK's deep-link handler holder: the stand-in Braze never opens a link,
// so the handler the app sets is not kept.
package com.braze.ui;

import com.braze.IBrazeDeeplinkHandler;

public class BrazeDeeplinkHandler {

    public static void setBrazeDeeplinkHandler(IBrazeDeeplinkHandler brazeDeeplinkHandler) {
    }
}
