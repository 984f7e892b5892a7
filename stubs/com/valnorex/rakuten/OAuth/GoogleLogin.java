// Stand-in for the Google sign-in glue (Google sign-in cannot be had here): the sign-in screen
// answers "cancelled" at once through the activity's own result route (request code 2000), and
// every result is reported to the app's callback as a failed sign-in.
package com.valnorex.rakuten.OAuth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Web;

public class GoogleLogin {

    static final int REQUEST_CODE = 2000;

    public static GoogleSignInClient getApiClient(Activity activity) {
        return new GoogleSignInClient();
    }

    public static void login(final Activity_Base activity, GoogleSignInClient client) {
        new Handler(Looper.getMainLooper()).post(() -> activity.onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null));
    }

    public static void logout(GoogleSignInClient client) {
    }

    public static void handleSignInResult(GoogleSignInResult result, Activity_Web.RequestCallback callback, Activity activity) {
        callback.failure("Google sign-in is not available");
    }
}
