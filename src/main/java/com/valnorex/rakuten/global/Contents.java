/*
 * Plain holder for shared content state: news and login bonus lists, banner and product image
 * sizes, three counters and the agreement list. Every field is public and mutable, and each starts
 * at zero or an empty list.
 */
package com.valnorex.rakuten.global;

import com.valnorex.rakuten.JsonParse.TickerNewsList;

import java.util.ArrayList;

public class Contents {
    //お知らせ
    public ArrayList<TickerNewsList.News>newsList = new ArrayList<>();

    //ボーナス
    public ArrayList<String> bonusLoginTime = new ArrayList<>(); //ログインボーナス取得時刻

    public int banner_width = 0;
    public int banner_height = 0;
    public int product_img_width = 0;
    public int product_img_height = 0;

    public int event_no = 0;
    public int notice_no = 0;
    public int delivery_no = 0;

    // 規約
    public ArrayList<String> agreement_list = new ArrayList<>();

    public Contents() {
    }
}
