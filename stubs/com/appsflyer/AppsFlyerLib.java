// Stand-in for the AppsFlyer SDK (install attribution cannot be had here): nothing is tracked or
// sent, the conversion listener is never called and there is no AppsFlyer id ("").
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        return this;
    }

    public void start(Context context) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setAdditionalData(Map<String, Object> customData) {
    }

    public String getAppsFlyerUID(Context context) {
        return "";
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
