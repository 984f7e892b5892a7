/*
 * Runs a 10-second loop on the main thread that keeps prize-related data current. Each tick runs a
 * task that reads the prize-top, prize and other service lists from the application's global data,
 * and asks a remote status poll for the latest service-list update time. Two dates decide the
 * work: the update time carried by the last list read, and the one returned by the last poll.
 * While they match, a tick only polls again; once they differ, the lists are re-read. Busy flags
 * keep each request from overlapping itself, and optional callbacks receive results; start must
 * run first because it builds the task that restart and resume reuse.
 */
package com.valnorex.rakuten.helper;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus;
import com.valnorex.rakuten.JsonParse.ResponseServiceOthers;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizes;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizesTop;
import com.valnorex.rakuten.MyApplication;

import java.util.Date;

public class PrizesLoader
{
    /**
     * Delay between ticks: 10 * 1000 = 10,000 ms.
     */
    final long INTERVAL_MS = 10 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling tick: each run executes the task and then posts itself again 10 s later,
     * so one post keeps the loop alive until stop.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Checked before running because stop may be called from inside task.run, for example
            // by a synchronous callback. In that case the repost below still happens, and this
            // check ends the loop on the next tick.
            if (isRunning) {
                task.run();
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };
    /**
     * Built by start from createProc. Restart, resume and the tick runnable all run this instance,
     * so it is null until start has been called.
     */
    private Runnable task;

    private boolean isRunning = false;

    /**
     * Service-list update time from the most recent successful status poll; set asynchronously in
     * the poll's onSuccess.
     */
    Date lastPolledUpdateAt = null;
    /**
     * Update time carried by whichever list was read last. Others, Prizes and PrizesTop reads each
     * overwrite it, and setNeedUpdate clears it.
     */
    Date currentUpdateAt = null;

    /**
     * Set while a status poll is in flight. Unlike the other busy flags, it is cleared only when
     * the HTTP client reports onComplete.
     */
    boolean isBusyPollingPlayStatus = false;
    private ResponsePollingPlayStatus responsePollingPlayStatus = null;

    ResponseServicePrizes responseServicePrizes = null;
    boolean isBusyFetchPrizes = false;

    ResponseServiceOthers responseServiceOthers = null;
    boolean isBusyFetchOthers = false;

    ResponseServicePrizesTop responseServicePrizesTop = null;
    boolean isBusyFetchPrizesTop = false;

    /**
     * Optional listeners installed through the setters. When one is null, the matching fetch still
     * updates state but notifies no one.
     */
    private IFetchServiceCallback<ResponseServiceOthers> fetchServiceOthersCallback = null;
    private IFetchServiceCallback<ResponseServicePrizes> fetchServicePrizesCallback = null;
    private IFetchServiceCallback<ResponsePollingPlayStatus> fetchPollingPlayStatusCallback = null;

    private IFetchServiceCallback<ResponseServicePrizesTop> fetchServicePrizesTopCallback = null;

    /**
     * Builds the per-tick work bound to the given activity. Prize-top is loaded once, until it is
     * non-null. The full refresh runs only when isNeedUpdatePrizeList says the lists are stale;
     * otherwise a lone poll runs, and only if no request is busy.
     */
    private Runnable createProc(Activity_Base activity)
    {
        return new Runnable() {
            @Override
            public void run() {
                if ( responseServicePrizesTop == null) {
                    fetchServicePrizesTop(activity);
                }

                // The poll is issued between the list reads, so its asynchronous result sets
                // lastPolledUpdateAt for comparison on a later tick. After the synchronous Prizes
                // read, currentUpdateAt holds the prize list's date.
                if (isNeedUpdatePrizeList()) {
                	fetchServiceOthers(activity);
                	// Update Prize List
                	fetchPollingPlayStatus();
                    fetchServicePrizes(activity);
                } else {
                    // Skips the poll while any request is marked busy, so a poll still in flight
                    // is not duplicated.
                    if (!isBusyFetchPrizes && !isBusyFetchOthers && !isBusyPollingPlayStatus && !isBusyFetchPrizesTop) {
                        fetchPollingPlayStatus();
                    }
                }
            }
        };
    }

    /**
     * Starts an asynchronous status poll and returns true; returns false without sending anything
     * if a poll is already in flight.
     */
    public boolean fetchPollingPlayStatus()
    {
        if (isBusyPollingPlayStatus) {
            return false;
        }
        isBusyPollingPlayStatus = true;

        FetchServiceHttpClient.fetchPollingPlayStatus(new IFetchServiceCallback<ResponsePollingPlayStatus>() {
            @Override
            public void onComplete()
            {
                isBusyPollingPlayStatus = false;
                if (fetchPollingPlayStatusCallback != null) {
                    fetchPollingPlayStatusCallback.onComplete();
                }
            }

            @Override
            public void onFailure(FetchPrizesError error)
            {
                if (fetchPollingPlayStatusCallback != null) {
                    fetchPollingPlayStatusCallback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(ResponsePollingPlayStatus result)
            {
                // Keeps the whole response for getResponsePollingPlayStatus and extracts the
                // service-list update time that isNeedUpdatePrizeList compares against.
                responsePollingPlayStatus = result;
                lastPolledUpdateAt = responsePollingPlayStatus.getUpdateDateServicelist();
                if (fetchPollingPlayStatusCallback != null) {
                    fetchPollingPlayStatusCallback.onSuccess(result);
                }
            }
        });
        return true;
    }

    /**
     * Loads the "others" list from global data rather than the network, so the callbacks run
     * before this method returns. The order is onSuccess while the busy flag is still set, then
     * the flag is cleared, then onComplete; a re-entrant call from onSuccess therefore gets false.
     */
    public boolean fetchServiceOthers(@NonNull Activity_Base activity)
    {
        if (isBusyFetchOthers) {
            return false;
        }
        isBusyFetchOthers = true;
        responseServiceOthers = MyApplication.getInstance().getGlobalData().getServiceOthers();

        // On a missing list, only onFailure is reported and onComplete is skipped. currentUpdateAt
        // keeps its previous value.
        if (responseServiceOthers == null) {
            isBusyFetchOthers = false;
            if (fetchServiceOthersCallback != null) {
                FetchPrizesError error = new FetchPrizesError(FetchPrizesErrorType.UNKNOWN_ERROR, "responseServiceOthers is null");
                fetchServiceOthersCallback.onFailure(error);
            }
            return false;
        }

        currentUpdateAt = responseServiceOthers.getData().getUpdateAt();

        if (fetchServiceOthersCallback != null) {
            fetchServiceOthersCallback.onSuccess(responseServiceOthers);
        }
        isBusyFetchOthers = false;

        if (fetchServiceOthersCallback != null) {
            fetchServiceOthersCallback.onComplete();
        }

        return true;
    }

    /**
     * Same synchronous pattern as fetchServiceOthers, applied to the prize list held in global
     * data.
     */
    public boolean fetchServicePrizes(@NonNull Activity_Base activity)
    {
        if (isBusyFetchPrizes) {
            return false;
        }
        isBusyFetchPrizes = true;
        responseServicePrizes = MyApplication.getInstance().getGlobalData().getServicePrizes();

        if (responseServicePrizes == null) {
            isBusyFetchPrizes = false;
            if (fetchServicePrizesCallback != null) {
                FetchPrizesError error = new FetchPrizesError(FetchPrizesErrorType.UNKNOWN_ERROR, "responseServicePrizes is null");
                fetchServicePrizesCallback.onFailure(error);
            }
            return false;
        }

        // Overwrites the date just set by the Others read. This date is the one
        // isNeedUpdatePrizeList compares after a full refresh.
        currentUpdateAt = responseServicePrizes.getData().getUpdateAt();

        if (fetchServicePrizesCallback != null) {
            fetchServicePrizesCallback.onSuccess(responseServicePrizes);
        }
        isBusyFetchPrizes = false;

        if (fetchServicePrizesCallback != null) {
            fetchServicePrizesCallback.onComplete();
        }

        return true;
    }

    /**
     * Same synchronous pattern for the prize-top list. createProc calls it only while
     * responseServicePrizesTop is null, so a successful read stops further calls.
     */
    public boolean fetchServicePrizesTop(@NonNull Activity_Base activity)
    {
        if (isBusyFetchPrizesTop) {
            return false;
        }
        isBusyFetchPrizesTop = true;
        responseServicePrizesTop = MyApplication.getInstance().getGlobalData().getServicePrizesTop();

        if (responseServicePrizesTop == null) {
            isBusyFetchPrizesTop = false;
            if (fetchServicePrizesTopCallback != null) {
                FetchPrizesError error = new FetchPrizesError(FetchPrizesErrorType.UNKNOWN_ERROR, "responseServicePrizesTop is null");
                fetchServicePrizesTopCallback.onFailure(error);
            }
            return false;
        }

        currentUpdateAt = responseServicePrizesTop.getData().getUpdateAt();

        if (fetchServicePrizesTopCallback != null) {
            fetchServicePrizesTopCallback.onSuccess(responseServicePrizesTop);
        }
        isBusyFetchPrizesTop = false;

        if (fetchServicePrizesTopCallback != null) {
            fetchServicePrizesTopCallback.onComplete();
        }

        return true;
    }


    public ResponsePollingPlayStatus getResponsePollingPlayStatus()
    {
        return responsePollingPlayStatus;
    }

    public ResponseServiceOthers getResponseServiceOthers()
    {
        return responseServiceOthers;
    }

    public ResponseServicePrizes getResponseServicePrizes()
    {
        return responseServicePrizes;
    }

    public ResponseServicePrizesTop getResponseServicePrizesTop() {  return responseServicePrizesTop;  }


    /**
     * True means the lists should be re-read. Example: with no list read yet, currentUpdateAt is
     * null and the result is true. With lists read but no poll answered, the result is false. If
     * the prize list carries one time and the poll later reports a different one, compareTo is
     * non-zero and the result is true.
     */
    public boolean isNeedUpdatePrizeList()
    {
    	if (currentUpdateAt == null) {
    		return true;
    	}
    	
    	// No poll result yet means there is nothing to compare against, so the current lists are
    	// kept.
    	if (lastPolledUpdateAt == null) {
    		return false;
    	}
    	
        return (currentUpdateAt.compareTo(lastPolledUpdateAt) != 0);
    }

    /**
     * Cancels any pending tick, then runs the task at once and schedules the next tick 10 s later.
     * It relies on the task built by start.
     */
    public void restart()
    {
        stop();

        isRunning = true;
        task.run();
        handler.postDelayed(runnable, INTERVAL_MS);
    }

    /**
     * Restarts ticking with the existing task. It does nothing if the loop is already running, so
     * repeated calls do not stack extra runnables.
     */
    public void resume()
    {
        if (!isRunning) {
            isRunning = true;
            handler.post(runnable);
        }
    }

    public void setFetchPollingPlayStatusCallback(IFetchServiceCallback<ResponsePollingPlayStatus> callback)
    {
        fetchPollingPlayStatusCallback = callback;
    }

    public void setFetchServiceOthersCallback(IFetchServiceCallback<ResponseServiceOthers> callback)
    {
        fetchServiceOthersCallback = callback;
    }

    public void setFetchServicePrizesCallback(IFetchServiceCallback<ResponseServicePrizes> callback)
    {
        fetchServicePrizesCallback = callback;
    }

    public void setFetchServicePrizesTopCallback(IFetchServiceCallback<ResponseServicePrizesTop> callback)
    {
        fetchServicePrizesTopCallback = callback;
    }


    /**
     * Forces the next tick to take the full-refresh branch, because isNeedUpdatePrizeList returns
     * true while currentUpdateAt is null.
     */
    public void setNeedUpdate()
    {
    	currentUpdateAt = null;
    }

    /**
     * Only the first call while stopped builds a new task for this activity. Later calls are
     * ignored until stop, so the task stays bound to the first activity.
     */
    public void start(Activity_Base activity)
    {
        if (!isRunning) {
            isRunning = true;

            task = createProc(activity);
            task.run();

            handler.post(runnable);
        }
    }

    /**
     * Removes pending ticks; the isRunning flag also stops a tick that reposts itself during the
     * current run.
     */
    public void stop()
    {
        isRunning = false;
        handler.removeCallbacks(runnable);
    }
}
