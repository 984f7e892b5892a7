/*
 * Turns an OkHttp result for a service fetch into one IFetchServiceCallback outcome on the main
 * thread. Network failures become TIMEOUT or UNKNOWN_ERROR, and non-2xx replies become HTTP_ERROR
 * carrying the status. A 2xx body is streamed through Gson into clazz. Every path posts exactly
 * one onSuccess or onFailure to the main looper and follows it with onComplete, so callers can
 * rely on onComplete for cleanup.
 */
package com.valnorex.rakuten.helper;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.JsonParse.IJsonParsable;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class FetchServiceResponseHandler implements Callback {
    /**
     * Raw types let one handler serve any IJsonParsable result class; clazz must match the
     * callback's type parameter.
     */
    private final IFetchServiceCallback callback;
    private final Class clazz;

    public FetchServiceResponseHandler(IFetchServiceCallback callback, Class clazz) {
        this.callback = callback;
        this.clazz = clazz;
    }

    /**
     * A null parse result, which Gson gives for an empty document, is reported as JSON_PARSE_ERROR
     * instead of reaching onSuccess.
     */
    private static void deliverParsedResult(IJsonParsable parsed, IFetchServiceCallback callback) {
        if (parsed != null) {
            callback.onSuccess(parsed);
        } else {
            callback.onFailure(
                    new FetchPrizesError(
                            FetchPrizesErrorType.JSON_PARSE_ERROR,
                            "JSON parsing failed"));
        }
        callback.onComplete();
    }

    private static void reportJsonException(IFetchServiceCallback callback, Exception e) {
        callback.onFailure(
                new FetchPrizesError(
                        FetchPrizesErrorType.JSON_PARSE_ERROR,
                        "Exception in JSON parsing: " + e.getMessage()));
        callback.onComplete();
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException exception) {
        // Post failure to main thread, like the parsed result below
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only SocketTimeoutException counts as a timeout; every other IOException is reported
            // as UNKNOWN_ERROR.
            if (exception instanceof SocketTimeoutException) {
                callback.onFailure(
                        new FetchPrizesError(
                                FetchPrizesErrorType.TIMEOUT,
                                "Request timed out"));
            } else {
                callback.onFailure(
                        new FetchPrizesError(
                                FetchPrizesErrorType.UNKNOWN_ERROR,
                                "Request failed: " + exception.getMessage()));
            }
            callback.onComplete();
        });
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        if (!response.isSuccessful()) {
            // The code is read before closing because the lambda runs later on the main thread.
            final int httpStatusCode = response.code();
            // The body is never read on this path, so the response is closed here to release its
            // connection.
            response.close();
            new Handler(Looper.getMainLooper()).post(() -> {
                callback.onFailure(new FetchPrizesError(
                        FetchPrizesErrorType.HTTP_ERROR,
                        "HTTP error: " + httpStatusCode,
                        httpStatusCode
                ));
                callback.onComplete();
            });
            return;
        }
        // Calls gson which may throw exceptions that we catch
        try (JsonReader reader = new JsonReader(new InputStreamReader(response.body().byteStream()))) {
            // Parsing runs on OkHttp's thread. A null body throws inside the try and is also
            // reported as a JSON error. Closing the reader at the end of the try closes the body
            // stream.
            final IJsonParsable parsed = (IJsonParsable) FetchServiceHttpClient.gson.fromJson(reader, clazz);
            // Post result to main thread
            new Handler(Looper.getMainLooper()).post(() -> deliverParsedResult(parsed, callback));
        } catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> reportJsonException(callback, e));
        }
    }
}
