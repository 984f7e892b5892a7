/*
 * Handles the user point reply for an Activity_Base and then lets the caller continue. On a result
 * of 200 it stores the point balance and ticket list in Prefs, then runs moveActivity on the UI
 * thread. moveActivity runs only on this success path; a failure, a timeout, another result or an
 * exception in the block leaves it uncalled.
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.UserPointApiResponse;
import com.google.gson.Gson;

class UserPointMoveCallback implements Connects.HttpCallback {

    final Globals g;
    final ApiRequester.moveActivityCallback callback;
    final Activity_Base activity;

    public UserPointMoveCallback(Globals g, ApiRequester.moveActivityCallback callback, Activity_Base activity) {
        this.g = g;
        this.callback = callback;
        this.activity = activity;
    }

    private static void runMoveActivity(ApiRequester.moveActivityCallback callback){
        callback.moveActivity();
    }
    public static void invokeMoveActivity(ApiRequester.moveActivityCallback callback){
        runMoveActivity(callback);
    }

    @Override
    public void onHttpFinished(URLs url, ResponseBase response, String json) {
        Gson gson = new Gson();

        if (response != null && response.result == 200) {
            UserPointApiResponse userPoint = gson.fromJson(json, UserPointApiResponse.class);
            try {

                // Unlike UserPointCallback, this writes the point balance regardless of the
                // campaign booth flag.
                g.prefs.setUserCP(userPoint.user_point);
                g.prefs.setUserTicketList(userPoint.getUserTicketInfoList());
                // A null callback means the reply is only stored, and nothing is posted to the UI
                // thread.
                if (callback != null) {
                    activity.runOnUiThread(() -> invokeMoveActivity(callback));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onHttpFailed(URLs url, String errMsg, String errCode, ResponseBase response) {


    }


    @Override
    public void onHttpTimeout(URLs url, String errMsg) {

    }
}
