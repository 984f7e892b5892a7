/*
 * Bundles a target, one argument and a kind into a Runnable that calls one of four static methods.
 * Kinds 0 to 2 apply a play status, apply a thumbnail or refresh the play-status views. Any other
 * kind updates the category indicator.
 */
package com.valnorex.rakuten.fragment;

import com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus;
import com.valnorex.rakuten.global.EnumCategory;

public final class DispatchRunnable implements Runnable {
  public final Object argument;
  public final Object target;
  public final int kind;

  public DispatchRunnable(int kind, Object target, Object argument) {
    this.kind = kind;
    this.target = target;
    this.argument = argument;
  }

  @Override
  public final void run() {
    // Both fields are cast only here, so a target or argument that doesn't fit the chosen kind
    // throws ClassCastException.
    switch (this.kind) {
      case 0:
        PlayStatusPollingCallback.runApplyPlayStatus((PlayStatusPollingCallback) this.target,
                (ResponsePollingPlayStatus) this.argument);
        break;
      case 1:
        Fragment_Game_CategoryList.Adapter_GameList.RecyclerViewHolder.applyThumbnail((Fragment_Game_CategoryList.Adapter_GameList.RecyclerViewHolder) this.target,
                (String)this.argument);
        break;
      case 2:
        Fragment_Game.refreshPlayStatusViews((Fragment_Game) this.target,
                (ResponsePollingPlayStatus) this.argument);
        break;
      default:
        Fragment_Game.updateCategoryIndicator((Fragment_Game) this.target,
                (EnumCategory) this.argument);
    }

  }
}
