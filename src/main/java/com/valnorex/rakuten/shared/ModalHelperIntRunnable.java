/*
 * Runnable that fixes a helper and a mode at construction and, when run, invokes one of three
 * static ModalHelper actions on that helper.
 */
package com.valnorex.rakuten.shared;

public final class ModalHelperIntRunnable implements Runnable {
   public final int mode;
   public final ModalHelper helper;
   public ModalHelperIntRunnable(ModalHelper modalHelper, int actionMode) {
      mode = actionMode;
      helper = modalHelper;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0:
            ModalHelper.runHide(helper);
            return;
         case 1:
            ModalHelper.dismissNow(helper);
            return;
         // Any mode other than 0 or 1, such as 2 or -1, hides the progress bar.
         default:
            ModalHelper.hideProgressBar(helper);
            return;
      }
   }
}
