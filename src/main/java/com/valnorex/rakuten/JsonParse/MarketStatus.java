/*
 * Holds market status fields. user_status is boxed, so it can stay null.
 */
package com.valnorex.rakuten.JsonParse;

public class MarketStatus {
    public int market_status;

    public int update_type;
    public String update_url;
    public String webview_url;
    public String maintenance_message;
    public Integer user_status;
}
