// Stand-in for the Yahoo! JAPAN login glue (Yahoo cannot be reached here): the authentication
// screen answers "cancelled" at once, without a code, through the activity's own result route
// (request code 8000); a code, should one come, is reported to the app's callback as a failed login.
package com.valnorex.rakuten.OAuth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.global.Globals;

public class YahooLoginV2 {

    static final int REQUEST_CODE = 8000;

    public static void getAuthenticationCode(final Activity_Base activity) {
        new Handler(Looper.getMainLooper()).post(() -> activity.onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null));
    }

    public static void login(Activity activity, Globals globals, String code, Activity_Web.RequestCallback callback) {
        callback.failure("Yahoo! JAPAN login is not available");
    }
}
