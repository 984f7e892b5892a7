/*
 * Reacts to the slide-in of a news title. When the animation starts, the title text is set. When
 * it ends and the title is wider than the scroll area, the title scrolls left to reveal its hidden
 * end and hands off to Activity_Game$1$1$1. Otherwise the title is cleared after two seconds,
 * news_idx is advanced and the next item is queued.
 */
package com.valnorex.rakuten;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class Activity_Game$1$1 implements Animation.AnimationListener
{
    final Activity_Game$1 handler;
    final String news;
    
    public Activity_Game$1$1(final Activity_Game$1 handler, final String news) {
        this.handler = handler;
        this.news = news;
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
        if (handler.activity.news_title.getWidth() > handler.activity.news_scroll.getWidth()) {
            // Title is wider than the scroll area: slide it left until its end is visible
            handler.activity.delay(1000L, () -> {
                final Activity_Game activity = handler.activity;
                // n is negative: it is the distance to move so the title's right end lands 10
                // pixels inside the area. For example, a scroll width of 300 and a title width of
                // 500 give n = -210 and a 2730 ms scroll.
                final int n = handler.activity.news_scroll.getWidth() - (handler.activity.news_title.getWidth() + 10);
                final Animation scroll = new TranslateAnimation(0.0f, (float)n, 0.0f, 0.0f);
                scroll.setDuration((long)Math.abs(n * 13));
                scroll.setAnimationListener(new Activity_Game$1$1$1(this));
                activity.news_title.startAnimation(scroll);
            });
            return;
        }
        handler.activity.delay(2000L, () -> {
            handler.activity.news_title.setText("");
            handler.activity.news_idx += 1;
            handler.activity.newsHandler.sendEmptyMessageDelayed(0, 2000L);
        });
    }
    
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public void onAnimationStart(final Animation animation) {
        handler.activity.news_title.setText(news);
    }
}
