package com.valnorex.rakuten.global;

import android.app.Activity;

import bc.p_2;

import com.valnorex.rakuten.utils.RequestHttpThread;

import ec.l_2;

import k.u_2;

import l8.a0_2;

import xb.e_2;
import xb.o_2;
import xb.t_2;

public class LoginBonusChecker {

    public static void check(Activity activity , Globals g, e_2 callback) {
        // Posts user_id and user_key to HOST plus the CHECK_LOGIN_BONUS path. It uses the shared
        // client from RequestHttpThread rather than Connects.
        a0_2 builder = o_2.g(Constants.HOST + URLs.CHECK_LOGIN_BONUS.getValue()).f();

        builder.a("user_id", "" + g.prefs.getUserId());
        builder.a("user_key", g.prefs.getUserKey());

        String body = builder.c().h;

        t_2 httpClient = RequestHttpThread.getHttpClient();
        l_2 requestBuilder = new l_2();
        requestBuilder.d(body);
        requestBuilder.a();
        u_2 request = new u_2(requestBuilder);
        p_2 call = new p_2(httpClient, request);
        // The outcome is left entirely to callback. Nothing is returned or stored here.
        call.d(callback);

    }
}
