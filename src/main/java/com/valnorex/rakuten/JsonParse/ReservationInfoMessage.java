/*
 * Holds a message with a response topic, a timestamp string and a nested data object.
 * ReservationInfoData is non-static, so each instance belongs to an enclosing message.
 */
package com.valnorex.rakuten.JsonParse;

public class ReservationInfoMessage {
    public String response_topic;
    public ReservationInfoData data;
    public String timestamp;

    public class ReservationInfoData {
        public String dai_info;
        public String dai_no;
        public String service_code;
        public int service_product_idx;
        public int product_idx;
        public int status;
        public String message;
        public int wait_num;
        public int play_available;
    }
}
