/*
 * Handles the MARKET_STATUS response for Activity_Base.getMarketStatus and tells the listener
 * whether the app may continue. Each path dismisses the progress dialog first. Success is parsed
 * on the UI thread; failures and timeouts show a toast and call listener.closed.
 */
package com.valnorex.rakuten;

import android.content.Intent;
import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.MarketStatus;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.IntroSettingHelper;
import com.valnorex.rakuten.utils.UtilLog;
import com.google.gson.Gson;

class BaseMarketStatusCallback implements Connects.HttpCallback {
    final Activity_Base activity;
    final Activity_Base.MarketStatusInterface listener;

    public BaseMarketStatusCallback(Activity_Base activity, Activity_Base.MarketStatusInterface listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Checks run in order. An irregular user (user_status 1) clears cookies and leaves for that
     * page. Otherwise the status is stored globally; 0 or 2 toast the maintenance message and
     * continue, and 3 shows the maintenance page and finishes. If procAppUpdate then returns true,
     * the flow stops; only after that does listener.open get the status. Example: market_status 1
     * with no update goes straight to open(1).
     */
    private static void handleMarketStatusResponse( Activity_Base activity, ResponseBase result, Activity_Base.MarketStatusInterface listener ) {
        Gson gson = new Gson();
        MarketStatus data = gson.fromJson( result.data, MarketStatus.class );

        if (data.user_status != null && data.user_status == 1) {
            activity.removeAllCookies();
            activity.startActivity( Activity_Web.createIntentIrregularTerminal( activity ) );
            return;
        }

        Activity_Base.setMarketStatus( data.market_status );

        switch ( data.market_status ) {
            case 0:
            case 2:
                activity.globals.makeToast(data.maintenance_message);
                break;
            case 3:
                Intent intent = Activity_Web.createCallIntentMessageView(activity, data.maintenance_message, MLString.localized("#game_status_maintenance"), MLString.localized("#game_status_maintenance"));
                activity.startActivity(intent);
                activity.finish();
                return;
        }

        if (IntroSettingHelper.procAppUpdate( activity, activity.globals, data)) {
        } else {
            if (listener != null) {
                listener.open(data.market_status);
            }
        }

    }

    @Override
    public void onHttpFinished(URLs url, ResponseBase result, String resultJsonData) {
        activity.dismissViewProgress();
        UtilLog.info("Result : " + result.result);
        activity.runOnUiThread(() -> handleMarketStatusResponse(activity, result, listener));

    }

    @Override
    public void onHttpFailed(URLs url, String errorMsg, String resultCode, ResponseBase result) {
        activity.dismissViewProgress();
        UtilLog.info("Failed");
        // With no error text, a generic no-response message shows and the activity finishes;
        // listener.closed is called either way.
        if (TextUtils.isEmpty(errorMsg)) {
            activity.globals.makeToastUIThread(activity, MLString.localized("#server_not_response_exit"));
            activity.finish();
        } else {
            activity.globals.makeToastUIThread(activity, errorMsg);
        }
        if (listener != null) {
            listener.closed();
        }
    }

    @Override
    public void onHttpTimeout(URLs url, String errorMsg) {
        activity.dismissViewProgress();
        UtilLog.info("Timeout");
        activity.globals.makeToastUIThread(activity, errorMsg);
        if (listener != null) {
            listener.closed();
        }
    }
}
