/*
 * Animation listener for the game screen's countdown image crane_count_img, whose Integer tag
 * holds the remaining step. Each finished animation lowers the tag and starts the next frame for
 * 500 ms. So 3 shows v_playani_2, 2 shows v_playani_3 and 1 shows cd_start_03.
 */
package com.valnorex.rakuten;

import android.os.Handler;
import android.view.animation.Animation;

class Activity_Game$5
  implements Animation.AnimationListener
{
  final Activity_Game this$0;

  public Activity_Game$5(Activity_Game paramActivity_Game)
  {
    this.this$0 = paramActivity_Game;
  }

  /**
   * Static entry that reaches the private onCountdownFinished, which calls startPlay on the owning
   * activity.
   */
  public static void dispatchStartPlay(Activity_Game$5 paramListener)
  {
    paramListener.onCountdownFinished();
  }

  private void onCountdownFinished()
  {
    this.this$0.startPlay();
  }

  @Override
  public void onAnimationEnd(Animation paramAnimation)
  {
    // Countdown: the tag holds the remaining step, 0 starts the play
    switch (((Integer)this.this$0.crane_count_img.getTag()).intValue())
    {
    // Last frame done: waits 500 ms on the current thread's looper, then runs an
    // ActivityDispatchRunnable with code 3.
    case 0:
      new Handler().postDelayed(new ActivityDispatchRunnable(this, 3), 500L);
      return;
    case 1:
      this.this$0.crane_count_img.setTag(Integer.valueOf(0));
      this.this$0.startAnimation(500, R.drawable.cd_start_03);
      return;
    case 2:
      this.this$0.crane_count_img.setTag(Integer.valueOf(1));
      this.this$0.startAnimation(500, R.drawable.v_playani_3);
      return;
    case 3:
      this.this$0.crane_count_img.setTag(Integer.valueOf(2));
      this.this$0.startAnimation(500, R.drawable.v_playani_2);
      return;
    default:
      return;
    }
  }

  @Override
  public void onAnimationRepeat(Animation paramAnimation)
  {
  }

  @Override
  public void onAnimationStart(Animation paramAnimation)
  {
    // The tag must already hold an Integer, since a null tag would fail on unboxing. Only the
    // final frame is scaled to 0.8, in either orientation.
    if (((Integer)this.this$0.crane_count_img.getTag()).intValue() == 0)
    {
      if (this.this$0.isLandscapeOrientation())
      {
        this.this$0.crane_count_img.setScaleX(0.8F);
        this.this$0.crane_count_img.setScaleY(0.8F);
        return;
      }
      this.this$0.crane_count_img.setScaleX(0.8F);
      this.this$0.crane_count_img.setScaleY(0.8F);
    }
  }
}
