/*
 * Asks the server asynchronously whether a login bonus is available by sending a GET request whose
 * reply goes straight to the caller's OkHttp callback.
 */
package com.valnorex.rakuten.global;

import android.app.Activity;

import com.valnorex.rakuten.utils.RequestHttpThread;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class LoginBonusChecker {

    public static void check(Activity activity , Globals g, Callback callback) {
        // Gets HOST plus the CHECK_LOGIN_BONUS path with user_id and user_key. It uses the shared
        // client from RequestHttpThread rather than Connects.
        HttpUrl.Builder builder = HttpUrl.get(Constants.HOST + URLs.CHECK_LOGIN_BONUS.getValue()).newBuilder();

        builder.addQueryParameter("user_id", "" + g.prefs.getUserId());
        builder.addQueryParameter("user_key", g.prefs.getUserKey());

        // addQueryParameter percent-encodes the values, so a user key with reserved characters
        // still forms a valid URL.
        String url = builder.build().toString();

        OkHttpClient httpClient = RequestHttpThread.getHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.get();
        Request request = requestBuilder.build();
        Call call = httpClient.newCall(request);
        // enqueue returns at once, and OkHttp calls the callback on one of its own background
        // threads, not on the UI thread.
        call.enqueue(callback);

    }
}
