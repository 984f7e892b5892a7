/*
 * Holds the startup settings payload: news items, token info, user records, agreement and bonus
 * lists, image sizes and counters. UserInfo keeps play tickets as raw nested lists, and
 * getUserTicketInfoList turns each one into a PlayTicketInfo. The inner classes are non-static, so
 * each instance belongs to an enclosing IntroSetting.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class IntroSetting {
    public ArrayList<TickerNewsList.News> news_list;
    public JwtInfo jwt;
    public ArrayList<UserInfo> user_info;
    public ArrayList<String> agreement_list;

    public ArrayList<String> login_bonus;
    public int banner_width;
    public int banner_height;
    public int product_img_width;
    public int product_img_height;
    public boolean popup_news;
    public int event_no;
    public int notice_no;
    public int delivery_no;

    public ArrayList<Integer> campaign_booth_access_ids;

    public class JwtInfo {
        public String rand_str;
        public String access_token;
    }

    public class LoginBonusStruct {
        public String contents;
    }

    public class UserInfo {
        public String user_email;
        public String user_key;
        public int user_id;
        public int user_level;
        public String user_name;
        public String user_phone;
        public int user_point;
        public ArrayList<ArrayList<Object>> play_ticket;
        public int user_country;
        public String user_locale;


        /**
         * Returns an empty list when play_ticket is null. For each inner list, element 0 is cast
         * to String and element 1 to Double, which is how Gson stores untyped JSON numbers. A pair
         * such as [date, 3.0] gives count 3, and 2.9 truncates to 2. An element of another type
         * throws ClassCastException, and a list shorter than two throws IndexOutOfBoundsException.
         */
        public ArrayList<PlayTicketInfo> getUserTicketInfoList() {
            ArrayList<PlayTicketInfo> ret = new ArrayList<>();
            if (null == play_ticket) return ret;
            for (ArrayList<Object> inner : play_ticket) {
                String date = (String) inner.get(0);
                Double d_num = (Double) inner.get(1);
                int num = d_num.intValue();
                ret.add(new PlayTicketInfo(date, num));
            }
            return ret;
        }

        @Override
        @NonNull
        public String toString() {
            // play_ticket is left out of this text.
            return String.format("user_email=%s,user_key=%s,user_id=%d,user_level=%d,user_name=%s,user_phone=%s,user_point=%d,user_country=%d,user_locale=%s",
                    user_email, user_key, user_id, user_level, user_name, user_phone, user_point, user_country, user_locale);
        }
    }
}
