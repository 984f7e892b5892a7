/*
 * Issues GET requests for service data and hands the parsed results to an IFetchServiceCallback.
 * Each public fetch method builds a host URL and its query parameters, then calls fetchServiceAPI.
 * fetchServiceAPI appends the parameters and enqueues the call on a lazily created shared
 * OkHttpClient. FetchServiceResponseHandler then parses the body into the given class with the
 * shared gson. The prize, prize-top and other-service fetches send the same user identity
 * parameters from getUserParams, while the polling fetch sends only a fixed origin.
 */
package com.valnorex.rakuten.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.JsonParse.IJsonParsable;
import com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus;
import com.valnorex.rakuten.JsonParse.ResponseServiceOthers;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizes;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizesTop;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.URLs;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FetchServiceHttpClient {
    /**
     * Package-visible so that FetchServiceResponseHandler parses with this same instance; Gson can
     * be used from several threads at once.
     */
    static final Gson gson = new Gson();
    /**
     * Created on first use by getClient and then shared by every request from this class.
     */
    private static OkHttpClient client;

    public static void fetchPollingPlayStatus(@NonNull final IFetchServiceCallback<ResponsePollingPlayStatus> callback) {
        final String url = Constants.HOST + URLs.POLLING_GAME_LIST.getValue();
        final Map<String, String> params = new HashMap<>();
        params.put("origin", "4");

        fetchServiceAPI(url, params, callback, ResponsePollingPlayStatus.class);
    }

    public static <T extends IJsonParsable<T>> void fetchServiceAPI(
            @NonNull final String url,
            @NonNull final Map<String, String> params,
            @NonNull final IFetchServiceCallback<T> callback,
            final Class<T> clazz) {

        // HttpUrl.parse returns null for text that is not a valid http or https URL.
        final HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // This failure is delivered synchronously on the caller's thread, unlike the network
            // outcomes, which the handler posts to the main looper.
            callback.onFailure(
                    new FetchPrizesError(
                            FetchPrizesErrorType.UNKNOWN_ERROR,
                            "Invalid URL: " + url));
            callback.onComplete();
            return;
        }

        final HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            // addQueryParameter percent-encodes keys and values, so callers pass raw, unencoded
            // text.
            httpUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }

        final HttpUrl httpUrlFinal = httpUrlBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrlFinal);
        requestBuilder.get();
        final Request request = requestBuilder.build();
        final OkHttpClient okClient = getClient();
        final Call call = okClient.newCall(request);
        call.enqueue(new FetchServiceResponseHandler(callback, clazz));
    }

    public static void fetchServiceOthers(@NonNull final Activity_Base activity,
                                          @NonNull final IFetchServiceCallback<ResponseServiceOthers> callback) {
        final String url = Constants.HOST + URLs.SERVICE_OTHERS.getValue();
        fetchServiceAPI(url, getUserParams(activity), callback, ResponseServiceOthers.class);
    }

    public static void fetchServicePrizes(@NonNull final Activity_Base activity,
                                          @NonNull final IFetchServiceCallback<ResponseServicePrizes> callback) {
        final String url = Constants.HOST + URLs.SERVICE_PRIZES.getValue();
        fetchServiceAPI(url, getUserParams(activity), callback, ResponseServicePrizes.class);
    }

    public static void fetchServicePrizesTop(@NonNull final Activity_Base activity,
                                             @NonNull final IFetchServiceCallback<ResponseServicePrizesTop> callback) {
        final String url = Constants.HOST + URLs.SERVICE_PRIZES_TOP.getValue();
        fetchServiceAPI(url, getUserParams(activity), callback, ResponseServicePrizesTop.class);
    }

    /**
     * Double-checked creation. The lock is taken only while client is still null, and the inner
     * check stops two threads that both saw null from building two clients.
     */
    private static OkHttpClient getClient() {
        if (client == null) {
            synchronized (FetchServiceHttpClient.class) {
                if (client == null) {
                    final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Lets OkHttp retry a request after a connection failure before the handler
                    // receives onFailure.
                    builder.retryOnConnectionFailure(true);
                    client = new OkHttpClient(builder);
                }
            }
        }
        return client;
    }

    /**
     * Builds the identity parameters shared by the prize and other-service fetches. String.valueOf
     * turns a null id into the text "null". The user key falls back to the simple login key when
     * it is null or empty.
     */
    private static Map<String, String> getUserParams(@NonNull final Activity_Base activity) {
        final Map<String, String> params = new HashMap<>();
        params.put("user_device", String.valueOf(Activity_Base.getUserDevice()));
        params.put("user_id", String.valueOf(activity.globals.prefs.getUserId()));
        params.put("partner_code", String.valueOf(Activity_Base.getPartnerCode()));
        final String user_key = activity.globals.prefs.getUserKey();
        params.put("user_key", TextUtils.isEmpty(user_key) ?
                activity.globals.prefs.getSimpleLoginKey() : user_key);
        return params;
    }
}
