package com.valnorex.rakuten.global;

import dd.b_2;

import zc.f_2;
import zc.g_2;

public class LoginBonusDate {

    /**
     * Static, so it switches every instance at once.
     */
    static private boolean   isDebug = false;

    /**
     * Used only in debug mode, where this many minutes take the place of a date change.
     */
    static private final long CHECK_INTERVAL_MINUTES = 3;

    private f_2 lastDateBonus = null;
    private g_2 lastTimeBonus = null;


    static public void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    /**
     * Both stamps are set at construction, so a fresh instance counts from its creation.
     */
    public LoginBonusDate() {
        lastDateBonus = f_2.r0();
        lastTimeBonus = g_2.o0();
    }

    public boolean needReceive() {

        if(isDebug) {
            // デバッグ時は日付ではなく一定の分数が経過したかで判定する
            return (lastTimeBonus.f(g_2.o0(), b_2.MINUTES) >= CHECK_INTERVAL_MINUTES );
        } else {
            f_2 now = f_2.r0();
            if(lastDateBonus!=null) {
                if( now.j0( lastDateBonus) <= 0 ) return false; // more past
            } else {
                if( now.toEpochDay() <= lastDateBonus.toEpochDay() ) return false; // more past
            }
        }
        return true; // 1 or later means later or next times.
    }

    /**
     * Resets both stamps, so the next needReceive counts from this call.
     */
    public void received() {
        lastDateBonus = f_2.r0();
        lastTimeBonus = g_2.o0();
    }


}
