// Stand-in for the Braze SDK's deep-link handler interface (the app implements it; the stand-in
// Braze never opens a link, so it is never called here).
package com.braze;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.braze.enums.Channel;
import com.braze.ui.actions.UriAction;

public interface IBrazeDeeplinkHandler {

    enum IntentFlagPurpose {
    }

    int getIntentFlags(IntentFlagPurpose intentFlagPurpose);

    UriAction createUriActionFromUri(Uri uri, Bundle extras, boolean openInWebView, Channel channel);

    UriAction createUriActionFromUrlString(String url, Bundle extras, boolean openInWebView, Channel channel);

    void gotoUri(Context context, UriAction uriAction);
}
