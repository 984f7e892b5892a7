/*
 * Requests the user's point balance from the USERPOINT endpoint in the background and sends the
 * reply to one of two callbacks. Both public overloads share requestProcess. The Activity_Game
 * overload refreshes the point display. The Activity_Base overload stores the result and then runs
 * a moveActivity step, supplied by the caller, on the UI thread.
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;

import java.util.HashMap;

public class ApiRequester {
    public static void requestAPIUserPoint(Globals g, Activity_Game activity) {
        requestProcess(g, activity, new UserPointCallback(g,activity));
    }

    /**
     * Every call sends the same three parameters, taken from Prefs and the partner code, and
     * passes all three Connects flags as false.
     */
    private static void requestProcess(Globals g, Activity_Base activity, Connects.HttpCallback  callback){
        URLs url = URLs.USERPOINT;
        HashMap<String , String> params = new HashMap<>();
        params.put("user_id",  g.prefs.getUserId()+"");
        params.put("partner_code", "" + Activity_Base.getPartnerCode());
        params.put("user_key", g.prefs.getUserKey());
        g.connects.getDataBackground(
                activity, url, params, false,false,false,
                callback);
    }


    public static void requestAPIUserPoint(Globals g, Activity_Base activity,moveActivityCallback callAfterProcess) {
        UserPointMoveCallback callback = new UserPointMoveCallback(g,callAfterProcess,activity);
        requestProcess(g, activity, callback);
    }

    /**
     * Passed to the Activity_Base overload; its single method runs once the point reply has been
     * stored.
     */
    public interface moveActivityCallback {
        void moveActivity();
    }

}
