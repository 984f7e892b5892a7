// Stand-in for the Firebase Crashlytics SDK (crash reports cannot be sent here):
// it keeps nothing and sends nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }

    public void setUserId(String identifier) {
    }

    public void setCustomKey(String key, boolean value) {
    }

    public void setCustomKey(String key, String value) {
    }
}
