/*
 * Posts the parameters as a form to host plus URL path on its own thread, then parses the body
 * into a ResponseBase and reports to the callback. All instances share one OkHttpClient.
 * setCallback must be called before start(), because run reads the field at each outcome.
 */
package com.valnorex.rakuten.utils;

import android.content.Context;

import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * API 通信スレッド（host + url にパラメータをフォーム POST する）
 * コールバックはこのスレッドから呼ばれる
 * - HTTP 2xx で応答を解析できた : onHttpFinished（result の値によらず）
 * - それ以外の HTTP 応答 : onHttpFailed(url, message, result)
 * - 応答なし : onHttpFailed(url, "", "")、タイムアウト : onHttpTimeout
 */
public class RequestHttpThread extends Thread {

    private static OkHttpClient httpClient;

    private final Context context;
    private final String host;
    private final URLs url;
    private final HashMap<String, String> param;
    private Connects.HttpCallback callback;

    public RequestHttpThread(Context context, String host, URLs url, HashMap<String, String> param,
                             boolean encrypt, boolean unencrypt, boolean noEdit) {
        this.context = context;
        this.host = host;
        this.url = url;
        this.param = param;
    }

    /**
     * Builds the client lazily and then reuses it, so all requests share its connection pool.
     * Synchronized so two threads starting at once cannot both build one.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(Connects.TIME_LIMIT, TimeUnit.MILLISECONDS)
                    .readTimeout(Connects.TIME_LIMIT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return httpClient;
    }

    public void setCallback(Connects.HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        FormBody.Builder form = new FormBody.Builder();
        if (param != null) {
            for (Map.Entry<String, String> e : param.entrySet()) {
                // Entries with a null key or value are skipped, because FormBody.Builder.add
                // rejects nulls. A null or empty map posts an empty form.
                if (e.getKey() != null && e.getValue() != null) {
                    form.add(e.getKey(), e.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(host + url.getValue()).post(form.build()).build();

        int code;
        String body;
        // try-with-resources closes the response after the whole body has been read into a string.
        // A missing body counts as empty.
        try (Response response = getHttpClient().newCall(request).execute()) {
            code = response.code();
            body = response.body() != null ? response.body().string() : "";
        } catch (InterruptedIOException e) {
            UtilLog.info("timeout : " + url.getValue());
            if (callback != null) callback.onHttpTimeout(url, MLString.localized("#timeout_error"));
            return;
        } catch (IOException e) {
            UtilLog.info("no response : " + url.getValue() + " " + e);
            if (callback != null) callback.onHttpFailed(url, "", "", null);
            return;
        }

        ResponseBase res = ResponseBase.createResponseBase(body);
        if (callback == null) {
            return;
        }
        // When parsing yields null, the failure is reported with empty strings, whatever the HTTP
        // code.
        if (res == null) {
            callback.onHttpFailed(url, "", "", null);
        } else if (code >= 200 && code < 300) {
            callback.onHttpFinished(url, res, body);
        } else {
            callback.onHttpFailed(url, res.message, String.valueOf(res.result), res);
        }
    }
}
