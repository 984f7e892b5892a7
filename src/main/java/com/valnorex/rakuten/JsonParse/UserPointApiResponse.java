/*
 * Holds a point and ticket response and converts its untyped ticket rows into PlayTicketInfo
 * objects.
 */
package com.valnorex.rakuten.JsonParse;

import java.util.ArrayList;

public class UserPointApiResponse {
    public int result;
    public String message;
    public int user_point;
    public ArrayList<ArrayList<Object>> play_ticket;
    public UserPointApiResponse(int result, String message, int user_point, ArrayList<ArrayList<Object>> play_ticket) {
        this.result = result;
        this.message = message;
        this.user_point = user_point;
        this.play_ticket = play_ticket;
    }

    public ArrayList<PlayTicketInfo> getUserTicketInfoList() {
        ArrayList<PlayTicketInfo> playTicketInfoList = new ArrayList<>();
        for (ArrayList<Object> playTicketElement : this.play_ticket) {
            String ticketName = (String) playTicketElement.get(0);
            // Each row is [name, count]; Gson reads the count as Double, so it is unboxed and
            // truncated, e.g. ["gold", 3.0] gives count 3, and a row holding other types throws
            // ClassCastException.
            int ticketCount = (int) (double) (Double) playTicketElement.get(1);
            PlayTicketInfo playTicketInfo = new PlayTicketInfo(ticketName, ticketCount);
            playTicketInfoList.add(playTicketInfo);
        }
        return playTicketInfoList;
    }
}
