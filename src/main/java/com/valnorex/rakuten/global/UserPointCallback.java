/*
 * Handles the user point reply for Activity_Game. On a result of 200 it parses the JSON, stores
 * the point balance and ticket list in Prefs, and then asks the activity to redraw the points on
 * the UI thread. The failure and timeout callbacks do nothing.
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.UserPointApiResponse;
import com.valnorex.rakuten.MyApplication;
import com.google.gson.Gson;

class UserPointCallback implements Connects.HttpCallback {

    final Globals globals;
    final Activity_Game activity;

    public UserPointCallback(Globals g, Activity_Game activity) {
        this.globals = g;
        this.activity = activity;
    }

    private static void runUpdateUserCP(Activity_Game activity){
        activity.setUserCPtoView();
    }
    public static void updateUserCPView(Activity_Game activity){
        runUpdateUserCP(activity);
    }


    @Override
    public void onHttpFinished(URLs url, ResponseBase response, String json) {
        Gson gson = new Gson();
        // Any other result, or a null response, is ignored and the view is not updated.
        if (response != null && response.result == 200) {

            UserPointApiResponse userPoint = gson.fromJson(json, UserPointApiResponse.class);
            // An exception in any step of this block is printed and skips the steps after it.
            try {
                // While GlobalData's campaign-booth-with-point flag is set, the stored point
                // balance is left unchanged, but the ticket list is still saved and the view still
                // refreshed.
                if(!MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint())globals.prefs.setUserCP(userPoint.user_point);

                globals.prefs.setUserTicketList(userPoint.getUserTicketInfoList());
                activity.runOnUiThread(
                        ()-> updateUserCPView(activity)
                );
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
