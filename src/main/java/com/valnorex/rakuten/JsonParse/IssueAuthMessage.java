/*
 * Holds a message with a response topic, a timestamp string and a nested data object carrying
 * connection addresses, pricing, user balances, reservation and queue figures. IssueAuthData is
 * non-static, so it needs an enclosing message. is_tako is a boxed Boolean and can stay null,
 * while the int fields read 0 when unset. Ports are kept as strings.
 */
package com.valnorex.rakuten.JsonParse;

public class IssueAuthMessage {
    public String response_topic;
    public IssueAuthData data;
    public String timesstamp;

    public class IssueAuthData {
        public Boolean is_tako;
        public String auth_key;
        public String co_ip;
        public String co_port;

        public String dai_no;
        public String service_code;
        public int machine_id;
        public int service_product_idx;
        public int product_idx;
        public int price;
        public int price_ticket;
        public String product_dsp;
        public int user_ticket;
        public int user_point;
        public int status;
        public String message;
        public int request_support;

        public int po_auto_count;
        public int po_auto_display_count;
        public int po_auto_type;

        public String reserved_service_code;
        public int reserved_service_product_idx;
        public int reserved_product_idx;

        public int play_status;
        public String user_key;

        public int reserve_people_limit;
        public int wait_num;
        public String move_type;
        public String keepalive_ip;
        public String keepalive_port;

        public int play_available;
    }
}
