/*
 * Runnable that applies stored text to a ModalHelper when run: mode 0 sets the title and any other
 * mode sets the description.
 */
package com.valnorex.rakuten.shared;

public final class ModalHelperStringRunnable implements Runnable {
   public final int mode;
   public final ModalHelper helper;
   public final String text;
   /**
    * The parameter order differs from the field order, with the int mode passed last.
    */
   public ModalHelperStringRunnable(ModalHelper modalHelper, String text, int displayMode) {
      this.mode = displayMode;
      this.helper = modalHelper;
      this.text = text;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0:
            ModalHelper.updateTitleText(helper, text);
            return;
         default:
            ModalHelper.updateDescriptionText(helper, text);
            return;
      }
   }
}
