/*
 * Starts background HTTP requests on a RequestHttpThread and defines the HttpCallback contract
 * that receives a finished, failed or timed-out result. The shorter overload fills in
 * Constants.HOST and delegates to the full one, which builds the thread, attaches the callback and
 * starts it.
 */
package com.valnorex.rakuten.global;

import android.content.Context;

import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.utils.RequestHttpThread;

import java.util.HashMap;

public class Connects {

    public static final long TIME_LIMIT = 10000;//10秒

    /**
     * Each method receives the URLs value the request was made for, so one callback instance can
     * tell its requests apart.
     */
    public interface HttpCallback {
        void onHttpFinished(URLs url,ResponseBase response, String json);
        void onHttpFailed(URLs url,String errMsg, String errCode,ResponseBase response);
        void onHttpTimeout(URLs url,String errMsg);
    }

    public void getDataBackground(Context activity, URLs url, final HashMap<String, String> param ,
                                  boolean encrypt, boolean unencrypt,boolean noEdit,
                                  HttpCallback callback
    ) {
        // HOST is a non-final static, so its value is read when each request is made rather than
        // fixed when this class loads.
        getDataBackground(activity, Constants.HOST, url,param, encrypt, unencrypt,noEdit,callback);
    }

    public void getDataBackground(
            Context activity,
            String host,
            URLs url,
            HashMap<String, String> param,
            boolean encrypt,
            boolean unencrypt,
            boolean noEdit,
            HttpCallback callback
    ) {
        RequestHttpThread request = new RequestHttpThread(activity, host, url, param, encrypt, unencrypt,noEdit);
        // The callback is attached before start so that it is already in place when the thread
        // produces a result.
        request.setCallback(callback);
        request.start();
    }
}
