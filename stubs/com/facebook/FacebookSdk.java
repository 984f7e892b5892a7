// Stand-in for the Facebook SDK's entry point (Facebook cannot be reached here): it only keeps the
// application context, which the app reads back through getApplicationContext().
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static Context applicationContext;

    public static void setApplicationId(String applicationId) {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
