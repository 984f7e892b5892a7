/*
 * Wraps one OkHttpClient to make asynchronous GET requests for the service list and campaign booth
 * features, reporting every outcome through small callback interfaces instead of return values.
 * The three JSON endpoints build their URL from Constants.HOST, add the user id and key from the
 * Prefs singleton, and parse the body into a JSONObject. The download methods take a ready-made
 * URL and hand back either the whole body as bytes or, for the file variant, a file written on
 * disk plus an xxHash-64 checksum. Every method returns right after enqueueing, so results arrive
 * later on an OkHttp worker thread, and each response is closed in a finally block once handled.
 */
package com.valnorex.rakuten.shared.ServiceListManager;

import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.jpountz.xxhash.StreamingXXHash64;
import net.jpountz.xxhash.XXHashFactory;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles network operations for service list management
 */
public class ServiceListNetworkService {
    private static final String TAG = "ServiceListNetwork";
    
    /**
     * Shared by every request from this instance, so OkHttp can reuse its connection pool and
     * dispatcher threads across calls; each new service instance builds its own client.
     */
    private final OkHttpClient client;
    
    /**
     * Receives the body parsed as a JSONObject; a non-2xx status, a missing body, transport errors
     * and JSON parse errors all go to onFailure instead.
     */
    public interface NetworkCallback {
        void onSuccess(JSONObject response);
        void onFailure(Exception e);
    }
    
    /**
     * Receives the complete response body, held in memory as a byte array.
     */
    public interface DataCallback {
        void onSuccess(byte[] data);
        void onFailure(Exception e);
    }
    
    /**
     * Receives the written file and its checksum as 16 lowercase hex digits.
     */
    public interface FileDownloadCallback {
        void onSuccess(File file, String checksum);
        void onFailure(Exception e);
    }
    
    public ServiceListNetworkService() {
        this.client = new OkHttpClient();
    }
    
    /**
     * Make version check request to server
     * @param version Current service list version (if we have one)
     * @param callback Network callback
     */
    public void checkVersion(String version, NetworkCallback callback) {
        // HttpUrl.get throws IllegalArgumentException right here, before anything is enqueued, if
        // the host constant does not form a valid http or https URL, so the callback is not
        // reached.
        HttpUrl.Builder urlBuilder = HttpUrl.get(Constants.HOST + "/ggp/service/version-check").newBuilder();
        
        // The builder percent-encodes query values, so a user key containing reserved characters
        // still reaches the server intact.
        urlBuilder.addQueryParameter("user_id", String.valueOf(Prefs.getInstance().getUserId()));
        urlBuilder.addQueryParameter("user_key", Prefs.getInstance().getUserKey());
        
        // Device type sent to the server
        urlBuilder.addQueryParameter("user_device", "5");
        
        // The version is only sent when one is known
        if (version != null && !version.isEmpty()) {
            urlBuilder.addQueryParameter("version", version);
        }
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        requestBuilder.get();
        
        Request request = requestBuilder.build();
        // enqueue returns at once; the callback below runs on an OkHttp background thread, so
        // callers must move results to their own thread if they need to.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // isSuccessful accepts only status 200 to 299; a 404, for example, becomes an
                    // IOException reading Response not successful: 404.
                    if (response.isSuccessful() && response.body() != null) {
                        // string() reads the whole body into memory and can throw on a broken
                        // stream, which the catch forwards to onFailure, as it does for malformed
                        // JSON from the JSONObject constructor.
                        String jsonString = response.body().string();
                        JSONObject json = new JSONObject(jsonString);
                        callback.onSuccess(json);
                    } else {
                        callback.onFailure(new IOException("Response not successful: " + response.code()));
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    // Closing in finally releases the connection on success, on error status and
                    // on exceptions alike.
                    response.close();
                }
            }
        });
    }
    
    /**
     * Download full service list file
     * @param downloadUrl URL to download from
     * @param callback Data callback
     */
    public void downloadFullFile(String downloadUrl, DataCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        // Request.Builder.url throws IllegalArgumentException synchronously for a string that is
        // not an http or https URL, so a bad download URL fails in the caller rather than through
        // the callback.
        requestBuilder.url(downloadUrl);
        requestBuilder.get();
        
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // bytes() buffers the entire file in memory, unlike
                        // downloadFullFileToFile, which streams it to disk in fixed-size chunks.
                        byte[] data = response.body().bytes();
                        callback.onSuccess(data);
                    } else {
                        callback.onFailure(new IOException("Download failed: " + response.code()));
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }
    
    /**
     * Download full service list file directly to file system with xxHash-64 checksum calculation
     * @param downloadUrl URL to download from
     * @param outputFile File to write data to
     * @param callback File download callback with checksum
     */
    public void downloadFullFileToFile(String downloadUrl, File outputFile, FileDownloadCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(downloadUrl);
        requestBuilder.get();
        
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // Reading the raw source stream keeps only one buffer's worth of the body
                        // in memory at a time.
                        inputStream = response.body().source().inputStream();
                        // FileOutputStream creates the file or truncates an existing one, so an
                        // earlier download at the same path is overwritten.
                        outputStream = new FileOutputStream(outputFile);
                        
                        // Create xxHash64 instance
                        XXHashFactory factory = XXHashFactory.fastestInstance();
                        // The seed is part of the hash: the same bytes hashed with another seed
                        // give a different value, so any checksum compared against this one must
                        // also use seed 0.
                        StreamingXXHash64 hasher = factory.newStreamingHash64(0);
                        
                        // Stream data through both file and hash
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        
                        // read returns up to 8192 bytes, or -1 at end of stream; only the first
                        // bytesRead bytes are hashed and written, so a 20000-byte body read as
                        // 8192, 8192 and 3616 bytes is hashed exactly once with no padding.
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            hasher.update(buffer, 0, bytesRead);
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        
                        // Closing before onSuccess flushes the file so the callback sees its full
                        // contents; the second close in finally is then a no-op, since closing a
                        // closed stream has no effect.
                        outputStream.close();
                        inputStream.close();
                        
                        // Get the final hash as hex
                        String checksum = String.format("%016x", hasher.getValue());
                        
                        // The format above pads to 16 hex digits and prints negative longs in
                        // unsigned two's-complement form, so a hash value of 255 becomes
                        // 00000000000000ff.
                        callback.onSuccess(outputFile, checksum);
                    } else {
                        callback.onFailure(new IOException("Download failed: " + response.code()));
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    // Ensure streams are closed
                    try {
                        // The streams are null when the response was not successful, and non-null
                        // but still open when an exception stopped the copy midway, in which case
                        // these closes release them.
                        if (outputStream != null) outputStream.close();
                    } catch (Exception e) {
                        // Ignore cleanup errors
                    }
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (Exception e) {
                        // Ignore cleanup errors
                    }
                    // Closed last, after both streams, because the input stream reads from this
                    // response's body.
                    response.close();
                }
            }
        });
    }
    
    /**
     * Download patch file
     * @param downloadUrl URL to download from
     * @param callback Data callback
     */
    public void downloadPatch(String downloadUrl, DataCallback callback) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(downloadUrl);
        requestBuilder.get();
        
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        byte[] data = response.body().bytes();
                        callback.onSuccess(data);
                    } else {
                        // Apart from this failure message, patch downloads take the same path as
                        // downloadFullFile.
                        callback.onFailure(new IOException("Patch download failed: " + response.code()));
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Check a campaign booth with the server
     * @param boothId Booth to check
     * @param callback Network callback
     */
    public void checkCampaignBooth(int boothId, NetworkCallback callback) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(Constants.HOST + "/ggp/campaign-booth/check").newBuilder();

        urlBuilder.addQueryParameter("user_id", String.valueOf(Prefs.getInstance().getUserId()));
        urlBuilder.addQueryParameter("user_key", Prefs.getInstance().getUserKey());
        // Unlike the other two JSON requests, this one sends no user_device parameter; the booth
        // id goes out as its decimal string.
        urlBuilder.addQueryParameter("booth_id", String.valueOf(boothId));

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        requestBuilder.get();

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        String jsonString = response.body().string();

                        JSONObject json = new JSONObject(jsonString);

                        callback.onSuccess(json);
                    } else {
                        callback.onFailure(new IOException("Campaign booth check failed: " + response.code()));
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Fetches the campaign booth list with the same user id, key and device parameters as
     * checkVersion but no version, and delivers the parsed JSON through the same success and
     * failure paths.
     */
    public void getRequestCampaignBoothAcceptIds(NetworkCallback callback) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(Constants.HOST + "/ggp/campaign-booth/list").newBuilder();

        urlBuilder.addQueryParameter("user_id", String.valueOf(Prefs.getInstance().getUserId()));
        urlBuilder.addQueryParameter("user_key", Prefs.getInstance().getUserKey());
        urlBuilder.addQueryParameter("user_device", "5");

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        requestBuilder.get();

        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        String jsonString = response.body().string();
                        JSONObject json = new JSONObject(jsonString);
                        callback.onSuccess(json);
                    } else {
                        callback.onFailure(new IOException("Campaign booth list failed: " + response.code()));
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
