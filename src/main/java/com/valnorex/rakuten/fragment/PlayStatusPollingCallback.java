/*
 * Takes the play-status poll results from PrizesLoader on behalf of a Fragment_Game. A success
 * stores the status globally and applies it to the fragment, first asking Activity_Main to poll
 * the service list when its version differs from the one the poll reports; a failure only stops
 * the fragment's refresh indicators.
 */
package com.valnorex.rakuten.fragment;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.helper.FetchPrizesError;
import com.valnorex.rakuten.helper.IFetchServiceCallback;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;

class PlayStatusPollingCallback implements IFetchServiceCallback<ResponsePollingPlayStatus> {
    final Fragment_Game fragment;

    public PlayStatusPollingCallback(Fragment_Game fragment) {
        this.fragment = fragment;
    }
    public static void runStopRefreshIndicator(PlayStatusPollingCallback self) {
        self.stopRefreshIndicatorBody();
    }

    private void stopRefreshIndicatorBody() {
        fragment.stopRefleshIndicator();
    }

    public static void runWakeupUriHandling(PlayStatusPollingCallback self) {
        self.wakeupUriHandlingBody();
    }

    /**
     * The pending wakeup URI is cleared only when wakeup returns true, so a link that arrives
     * before the prize list is ready is tried again on a later call.
     */
    private void wakeupUriHandlingBody() {
        Uri wakeupUli = MyApplication.getInstance().getGlobalData().getWakeupUli();
        if(wakeupUli != null && fragment.isAdded()){
            boolean res = fragment.wakeup(wakeupUli);
            if(res) {
                MyApplication.getInstance().getGlobalData().setWakeupUli(null);
            }
        }
    }
    public static void runApplyPlayStatus(PlayStatusPollingCallback self, ResponsePollingPlayStatus data) {
        self.applyPlayStatusBody(data);
    }

    @Override
    public void onSuccess(ResponsePollingPlayStatus data) {
        MyApplication.getInstance().getPlayStatus().updatePollingData(data);

        // Compares the service list version held by ServiceListManager with the latest version the
        // poll reports.
        final boolean is_latest = ServiceListManager.getInstance().getCurrentVersion().equals(data.getPldLatestVersion());

        // A stale list is polled again through Activity_Main, with a DispatchRunnable carrying
        // this poll; the cast needs the fragment's activity to be Activity_Main.
        if(!is_latest) {
            ((Activity_Main) fragment.activity).pollingServiceList(new DispatchRunnable(0,this, data));

        }else{
            fragment.applyPlayStatusToViews(data);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new GameRunnable(this, 0));
        int marketStatus = data.getMarketStatus();
        // The market status from each successful poll is stored on Activity_Base.
        Activity_Base.setMarketStatus(marketStatus);
        fragment.activity.runOnUiThread(new GameRunnable(this, 1));
    }

    @Override
    public void onFailure(FetchPrizesError error) {
        error.toString();
        // A failed poll ends a pull-to-refresh as a successful one does.
        fragment.stopRefleshIndicator();
    }

    @Override
    public void onComplete() {
    }

    /**
     * Applies the status to the fragment, then restarts the shared loader.
     */
    private void applyPlayStatusBody(ResponsePollingPlayStatus data) {
        fragment.applyPlayStatusToViews(data);
        fragment.loader.restart();
    }
}
