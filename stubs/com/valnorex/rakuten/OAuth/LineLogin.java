// Stand-in for the LINE login glue (LINE cannot be reached here): the login screen answers
// "cancelled" at once through the activity's own result route (request code 1000), and the
// result is reported to the app's callback as a failed login.
package com.valnorex.rakuten.OAuth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Web;

public class LineLogin {

    static final int REQUEST_CODE = 1000;

    public static void callLoginActivity(final Activity_Base activity) {
        new Handler(Looper.getMainLooper()).post(() -> activity.onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null));
    }

    public static void logout(Activity activity) {
    }

    public static void onResult(Activity_Web.RequestCallback callback, int resultCode, Intent data) {
        callback.failure("LINE login is not available");
    }
}
