/*
 * Holds the server hosts, request paths and app identifiers used to build URLs. Each host has a
 * matching _REVIEW value. The non-final hosts can be reassigned at runtime, and Connects reads
 * HOST on every request, while the paths and scheme are fixed.
 */
package com.valnorex.rakuten.global;

public class Constants {
    public static String HOST = "https://api.prizegame.example";
    public static final String HOST_REVIEW="https://stag-api.prizegame.example";
    public static String INFO_HOST = "ssl://info.prizegame.example:50000";
    public static final String INFO_HOST_REVIEW = "ssl://stag-info.prizegame.example:50000";

    public final static String SERVER_DOMAIN = "prizegame.example";

    public static String WEBVIEW_HOST = "https://prizegame.example";
    public final static String WEBVIEW_HOST_REVIEW = "https://stag.prizegame.example";

    public final static String WEBVIEW_AGENT = "ccandgp";
    public final static String SCHEME = "valnorex";

    /**
     * Boxed and non-final, so it can be reassigned at runtime like the non-final hosts.
     */
    public static Boolean USE_MULTILANG = false;

    public static String IMAGE_SERVER = "https://ris.prizegame.example/";
    public static String IMAGE_SERVER_REVIEW ="https://stag-ris.prizegame.example/";

    /**
     * Prefix shared by the three paths below it.
     */
    public final static String PLATFORM = "/ggp";
    public final static String CAMPAIGN_BOOTH_LIST_URL = "/ggp/campaign-booth/list";
    public final static String CAMPAIGN_BOOTH_CHECK_URL = "/ggp/campaign-booth/check";
    public final static String SERVICE_LIST_VERSION_CHECK_URL = "/ggp/service/version-check";

    public final static String APP_URL = "https://play.google.com/store/apps/details?id=com.example.prizegame";
}
