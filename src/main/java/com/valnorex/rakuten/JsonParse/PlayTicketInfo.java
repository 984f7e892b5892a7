/*
 * Pairs a date string with a ticket count. toString joins them with a slash, such as date/3.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;

public class PlayTicketInfo {
    public int num;
    public String date;

    public PlayTicketInfo(String date, int num) {
        this.date = date;
        this.num = num;
    }

    @Override
    @NonNull
    public String toString() {
        return date + "/" + num;
    }
}
