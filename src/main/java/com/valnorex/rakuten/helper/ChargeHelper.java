/*
 * Sends a Google Play purchase to the game server to be saved, and reports the outcome through
 * ChargeHelperCallback. charge builds form fields from the Purchase with createChargeParam, posts
 * them asynchronously on the application's shared OkHttpClient, then reads the reply as a
 * ResponseBase. Only an HTTP success whose JSON result equals 200 reaches success(). Network
 * failures, other results, unparsable JSON and non-2xx statuses all become error() with a code and
 * a localized message. Each callback is posted to the main looper, because OkHttp delivers enqueue
 * results on a background thread.
 */
package com.valnorex.rakuten.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ChargeHelper {
    private static final String TAG = "##ChargeHelper";
    /**
     * Values the server puts in ResponseBase.result; 301 and 302 select the pending and cancel
     * messages in onResponse.
     */
    private static final int SUCCESS = 200;
    private static final int NEED_RETRY = 300;
    private static final int NEED_RETRY_PENDING = 301;
    private static final int CANCELED = 302;
    /**
     * Negative codes are set locally: -98 for a JSON syntax error and -99 for a network failure,
     * so they cannot clash with the HTTP statuses also passed to error().
     */
    private static final int UNKNOWN_RESPONSE = -98;
    private static final int NETWORK_ERROR = -99;

    /**
     * Reused to parse every response from this helper; one Gson instance can be shared across
     * calls and threads.
     */
    final Gson gson = new Gson();

    /**
     * Both methods run on the main thread. The error code is a server result, an HTTP status, -1,
     * -98 or -99, depending on where the save failed.
     */
    public interface ChargeHelperCallback {
        void success();
        void error(final int code, final String text);
    }

    /**
     * Maps a purchase to the form fields the save endpoint reads. The purchase must list at least
     * one product, and only the first one is sent as product_id. An empty order id is stored as
     * null, which charge then leaves out of the form.
     */
    private Map<String, String> createChargeParam(String userId, Purchase purchase, String stat_isPending) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);

        params.put("receipt", purchase.getOriginalJson());

        // 署名をURLセーフなbase64の文字に置換
        String signature = purchase.getSignature();
        // Only '+' and '/' change, so "ab+c/d==" becomes "ab-c_d=="; the '=' padding is kept.
        signature = signature.replace("+", "-");
        signature = signature.replace("/", "_");
        params.put("signature", signature);

        params.put("token", purchase.getPurchaseToken());

        List<String> slst = purchase.getProducts();
        String product_id = slst.get(0);
        params.put("product_id", product_id);
        final String orderId = purchase.getOrderId();
        params.put("order_id", TextUtils.isEmpty(orderId) ? null : orderId);
        params.put("time", String.valueOf(purchase.getPurchaseTime()));
        params.put("package_name", purchase.getPackageName());

        // A null stat_isPending becomes the text "null" through String.valueOf and is still sent,
        // not dropped.
        params.put("is_pending", String.valueOf(stat_isPending));
        return params;
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    public void charge(String userId, Purchase purchase, String stat_isPending, final ChargeHelperCallback helperCallback) {
        final Map<String, String> params = createChargeParam(userId, purchase, stat_isPending);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            final String k = entry.getKey(); final String v = entry.getValue();
        }

        final FormBody.Builder formBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            final String k = entry.getKey(); final String v = entry.getValue();
            // Null values, such as a missing order id, are skipped so the field is absent from the
            // request.
            if (v != null) formBuilder.add(k, v);
        }
        final FormBody formBody = formBuilder.build();

        // Posts to the webview host, not to the Constants.HOST that FetchServiceHttpClient uses.
        final String url = Constants.WEBVIEW_HOST + URLs.URL_SAVE_PURCHASE_GOOGLEPLAY.getValue();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", formBody);
        final Request request = requestBuilder.build();

        // Uses the client owned by MyApplication, so its timeouts and other settings apply to this
        // call.
        final OkHttpClient client = MyApplication.getInstance().getOkHttpClient();

        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException exception) {
                exception.getMessage();
                // Any IOException, including a timeout, is reported as -99 with the localized
                // timeout text followed by the exception message.
                final String lc_msg = MLString.localized("#timeout_error");
                if (helperCallback != null) {
                    new Handler(Looper.getMainLooper()).post(() -> helperCallback.error(NETWORK_ERROR, lc_msg + " (Network Error: " + exception.getMessage() + ")"));
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    final ResponseBody body = response.body();
                    // string() reads the whole body into memory; an IOException while reading
                    // propagates out of onResponse.
                    final String responseString = body.string();
                    try {
                        ResponseBase responseObject = gson.fromJson(responseString, ResponseBase.class);
                        // Gson yields null for an empty body, which falls into the error branch
                        // with result -1.
                        if ((responseObject != null) && (responseObject.result == SUCCESS)) {
                            // success
                            if (helperCallback != null) {
                                new Handler(Looper.getMainLooper()).post(helperCallback::success);
                            }
                        } else {
                            // エラーが発生
                            final int result = responseObject != null ? responseObject.result : -1;
                            final String server_msg = responseObject != null ? responseObject.message : "Unknown server error";

                            String game_message;
                            // For example, result 301 gives the pending text plus "\ncode=301".
                            // Results other than 301 and 302 also append the server message.
                            if (result == NEED_RETRY_PENDING) {
                                game_message  = MLString.localized("#pending_purchase") + "\ncode=" + result;
                            } else if (result == CANCELED) {
                                game_message = MLString.localized("#cancel_purchase") + "\ncode=" + result;
                            } else {
                                game_message  = MLString.localized("#faild_save_purchase") + "\ncode=" + result + "\n" + server_msg;
                            }
                            // エラーメッセージ
                            if (helperCallback != null) {
                                final String final_game_message = game_message;
                                new Handler(Looper.getMainLooper()).post(() -> helperCallback.error(result, final_game_message));
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        // json パースエラー
                        e.getMessage();
                        if (helperCallback != null) {
                            // The parse exception's message becomes the text; the "" + prefix
                            // turns a null message into "null".
                            new Handler(Looper.getMainLooper()).post(() -> helperCallback.error(UNKNOWN_RESPONSE, "" + e.getMessage()));
                        }
                    }
                } else {
                    // レスポンスエラー
                    // エラーメッセージ
                    final ResponseBody responseBody = response.body();
                    final String responseString = responseBody.string();
                    // For a non-2xx status the HTTP code itself is the error code, and the raw
                    // body follows it. A 500 reply yields "HTTP Status Code=500" plus the server
                    // text.
                    final String game_message = MLString.localized("#faild_save_purchase") + "\nHTTP Status Code=" + response.code()  + "\n" + responseString;
                    if (helperCallback != null) {
                        new Handler(Looper.getMainLooper()).post(() -> helperCallback.error(response.code(), game_message));
                    }
                }
            }
        });
    }
}
