// Stand-in for Google Play services' advertising id client (no Play services here): there is no
// advertising id, so getAdvertisingIdInfo throws as the real one does without Play services.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    public static final class Info {

        private Info() {
        }

        public String getId() {
            return null;
        }

        public boolean isLimitAdTrackingEnabled() {
            return true;
        }
    }
}
