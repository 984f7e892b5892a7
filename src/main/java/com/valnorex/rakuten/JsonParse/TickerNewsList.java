/*
 * Holds a ticker news response, the inherited result and message plus a list of numbered news
 * items, and renders them on one line for logging.
 */
package com.valnorex.rakuten.JsonParse;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class TickerNewsList extends ResponseBase {

    public class News{

        public int idx;
        public String contents;
    }
    public ArrayList<News> news_list;

    @NonNull
    @Override
    public String toString() {
        StringBuilder logMessage = new StringBuilder()
        .append("result=").append(this.result)
        .append(" / message=").append(this.message)
        .append(" / news={");

        // Each item is written as "idx:contents / ", for example "3:Sale / ".
        for (News news : this.news_list) logMessage.append(news.idx).append(":").append(news.contents).append(" / ");
        logMessage.append("}");
        return logMessage.toString();
    }
}
