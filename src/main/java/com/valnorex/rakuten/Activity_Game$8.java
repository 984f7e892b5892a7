/*
 * Shows the prize-out alert once an animation ends. After a 1000 ms delay, a
 * ResultDispatchRunnable with code 4 is given msg as both messages.
 */
package com.valnorex.rakuten;

import android.view.animation.Animation;

class Activity_Game$8
  implements Animation.AnimationListener
{
  final Activity_Game this$0;
  final String msg;

  public Activity_Game$8(Activity_Game paramActivity_Game, String paramString)
  {
    this.this$0 = paramActivity_Game;
    this.msg = paramString;
  }

  public static void dispatchShowPrizeoutAlert(Activity_Game$8 paramListener, String paramMessage, String paramNoStockMessage)
  {
    paramListener.showPrizeoutAlert(paramMessage, paramNoStockMessage);
  }

  private void showPrizeoutAlert(String paramMessage, String paramNoStockMessage)
  {
    this.this$0.cover_movie_prizeout.setVisibility(0);
    // The regex \\\\n matches a literal backslash followed by n, so a stored "A\nB" becomes two
    // lines. The no-stock text below is used without this conversion.
    this.this$0.alert_msg = paramMessage.replaceAll("\\\\n", "\n");
    // IS_NO_STOCK selects alert 7 with the second message; otherwise alert 11 shows the converted
    // first one.
    if (this.this$0.IS_NO_STOCK)
    {
      this.this$0.alert_msg = paramNoStockMessage;
      this.this$0.didShowAlert(7);
      return;
    }
    this.this$0.didShowAlert(11);
  }

  @Override
  public void onAnimationEnd(Animation paramAnimation)
  {
    this.this$0.delay(1000L, new ResultDispatchRunnable(this, 4, this.msg, this.msg));
  }

  @Override
  public void onAnimationRepeat(Animation paramAnimation)
  {
  }

  @Override
  public void onAnimationStart(Animation paramAnimation)
  {
  }
}
