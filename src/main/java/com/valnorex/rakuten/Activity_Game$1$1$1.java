/*
 * Runs once the news title's leftward scroll finishes. After a one-second pause it clears the
 * title and advances news_idx. It then queues message 0 on newsHandler two seconds later, which
 * brings in the next news item.
 */
package com.valnorex.rakuten;

import android.view.animation.Animation;

class Activity_Game$1$1$1 implements Animation.AnimationListener
{
    final Activity_Game$1$1 parent;
    
    public Activity_Game$1$1$1(final Activity_Game$1$1 parent) {
        this.parent = parent;
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
        animation.setFillAfter(true);
        parent.handler.activity.delay(1000L, () -> {
            parent.handler.activity.news_title.setText("");
            parent.handler.activity.news_idx += 1;
            parent.handler.activity.newsHandler.sendEmptyMessageDelayed(0, 2000L);
        });
    }
    
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
