// Stand-in for the Braze SDK's URI action: holds the link a Braze message would open.
package com.braze.ui.actions;

import android.net.Uri;
import android.os.Bundle;

import com.braze.enums.Channel;

public class UriAction {

    private final Uri uri;

    public UriAction(Uri uri, Bundle extras, boolean useWebView, Channel channel) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
