// Stand-in for the Twitter (X) login glue (Twitter cannot be reached here): the app passes no
// callback, so the failed login is only shown as a toast, as the app's callbacks show failures.
package com.valnorex.rakuten.OAuth;

import android.app.Activity;

import com.valnorex.rakuten.global.Globals;

public class TwitterLogin {

    public static void login(Activity activity) {
        Globals.getInstance(activity).makeToast("Twitter login is not available");
    }

    public static void logout() {
    }
}
