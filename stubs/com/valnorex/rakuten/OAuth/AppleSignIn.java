// Stand-in for the Sign in with Apple glue (Apple cannot be reached here): the authorization
// "page" is the app's own login page on the web host, i.e. the sign-in ends as cancelled there.
// Should the web host call back to /login/apple/callback, the values are read from its query.
package com.valnorex.rakuten.OAuth;

import android.net.Uri;

import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.utils.LangUtil;

public class AppleSignIn {

    private static Uri callbackUri = Uri.EMPTY;

    public static String createAuthorizationURI() {
        return Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.URL_LOGIN.getValue();
    }

    public static void setCallbackParam(Uri uri) {
        callbackUri = uri;
    }

    public static String getEmail() {
        return callbackUri.getQueryParameter("email");
    }

    public static String getIdToken() {
        return callbackUri.getQueryParameter("id_token");
    }

    public static String getCode() {
        return callbackUri.getQueryParameter("code");
    }

    public static String getProviderId() {
        return callbackUri.getQueryParameter("provider_id");
    }
}
