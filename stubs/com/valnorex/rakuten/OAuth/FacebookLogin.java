// Stand-in for the Facebook login glue (Facebook cannot be reached here): a click on the login
// button reports the login to the app's callback as failed; the callback manager does the same
// for any Facebook result.
package com.valnorex.rakuten.OAuth;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.valnorex.rakuten.Activity_Web;

public class FacebookLogin {

    static final String MESSAGE = "Facebook login is not available";

    public static void logout() {
    }

    public static CallbackManager jointResultCallback(final Activity_Web.RequestCallback callback, LoginButton button) {
        button.setOnClickListener(v -> callback.failure(MESSAGE));
        return new CallbackManager() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                callback.failure(MESSAGE);
                return true;
            }
        };
    }
}
