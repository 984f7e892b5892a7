package com.valnorex.rakuten.shared;

import java.util.UUID;

public final class ModalHelperObjectRunnable implements Runnable {
   public final int mode;
   public final Object target;
   public final Object argument;
   /**
    * The casts depend on callType. 0 needs a ModalHelper.DescriptionRotation and a String; anything
    * else needs a ModalHelper and a UUID, or run() throws ClassCastException.
    */
   public ModalHelperObjectRunnable(int callType, Object targetObject, Object dataArgument) {
      mode = callType;
      target = targetObject;
      argument = dataArgument;
   }

   @Override
   public final void run() {
      switch (mode) {
         case 0:
            ModalHelper.DescriptionRotation.updateRotatingText((ModalHelper.DescriptionRotation) target, (String) argument);
            return;
         default:
            ModalHelper.onAutoDismissTimeout((ModalHelper) target, (UUID) argument);
            return;
      }
   }
}
