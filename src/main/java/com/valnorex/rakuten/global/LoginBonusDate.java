/*
 * Decides whether a login bonus is due by comparing today's date with the date of the last bonus,
 * or, in debug mode, by counting the minutes since then. received records the current moment as
 * the new reference point.
 */
package com.valnorex.rakuten.global;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.temporal.ChronoUnit;

public class LoginBonusDate {

    /**
     * Static, so setting debug mode switches every instance at once.
     */
    static private boolean   isDebug = false;

    static private final long CHECK_INTERVAL_MINUTES = 3;

    private LocalDate lastDateBonus = null;
    private LocalDateTime lastTimeBonus = null;


    static public void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    /**
     * Starts at the current moment, so a new instance reports no bonus due until the next day, or
     * until three minutes have passed in debug mode.
     */
    public LoginBonusDate() {
        lastDateBonus = LocalDate.now();
        lastTimeBonus = LocalDateTime.now();
    }

    public boolean needReceive() {

        if(isDebug) {
            // デバッグ時は日付ではなく一定の分数が経過したかで判定する
            return (lastTimeBonus.until(LocalDateTime.now(), ChronoUnit.MINUTES) >= CHECK_INTERVAL_MINUTES );
        } else {
            LocalDate now = LocalDate.now();
            if(lastDateBonus!=null) {
                // The same day or an earlier day returns false; day 6 against a last bonus on day
                // 5 falls through to true.
                if( now.compareTo( lastDateBonus) <= 0 ) return false; // more past
            } else {
                if( now.toEpochDay() <= lastDateBonus.toEpochDay() ) return false; // more past
            }
        }
        return true; // 1 or later means later or next times.
    }

    public void received() {
        lastDateBonus = LocalDate.now();
        lastTimeBonus = LocalDateTime.now();
    }


}
