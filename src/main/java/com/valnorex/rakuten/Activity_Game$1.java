/*
 * Drives the news ticker. Each message 0 takes the news_idx entry from globals.contents.newsList
 * and slides it into news_title. The listeners attached to that animation later send message 0
 * again, so the ticker keeps looping through the list.
 */
package com.valnorex.rakuten;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class Activity_Game$1 extends Handler
{
    final Activity_Game activity;
    
    public Activity_Game$1(final Activity_Game activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(final Message message) {
        if (message.what == 0) {
            // The listeners increment news_idx without checking the list size, so the wrap back to
            // the first item happens here. For example, index 3 of a three-item list becomes 0.
            if (activity.news_idx >= activity.globals.contents.newsList.size()) {
                activity.news_idx = 0;
            }
            final String contents = activity.globals.contents.newsList.get(activity.news_idx).contents;
            activity.news_scroll.post(() -> {
                // Slide the next news title in from the right edge
                final Animation animation = new TranslateAnimation(activity.news_scroll.getWidth(), 0.0f, 0.0f, 0.0f);
                animation.setDuration(500L);
                animation.setAnimationListener(new Activity_Game$1$1(this, contents));
                activity.news_title.startAnimation(animation);
            });
        }
    }
}
