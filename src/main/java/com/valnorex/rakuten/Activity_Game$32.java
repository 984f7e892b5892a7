/*
 * Builds six lookup tables, one per shared enum, that turn an enum constant's ordinal into a fixed
 * case number starting at 1. Activity_Game's switches on these enums index a table with the
 * value's ordinal and branch on the number found. The branch therefore depends on which constant
 * was written here, not on its position in the enum. All tables are filled once, in the static
 * block, when the class is initialized. A slot left at 0 matches none of the numbered cases.
 */
package com.valnorex.rakuten;

import com.valnorex.rakuten.shared.CAMERA_DIRECTION;
import com.valnorex.rakuten.shared.CONTROL_TYPE;
import com.valnorex.rakuten.shared.MACHINES;
import com.valnorex.rakuten.shared.PLAY_STATUS;
import com.valnorex.rakuten.shared.PRIZEOUT_TYPE;
import com.valnorex.rakuten.shared.PROCESS_MESSAGE;

// Ordinal-to-case tables for the enum switches in Activity_Game
class Activity_Game$32
{
  /**
   * Sized from values().length, so every ordinal of the loaded PRIZEOUT_TYPE is a valid index.
   * Unlike the other five tables, this one is created by its field initializer, which runs before
   * the static block below.
   */
  static final int[] $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE = new int[PRIZEOUT_TYPE.values().length];
  /**
   * These five are blank finals, each assigned once inside the static block. Each assignment must
   * come before the writes into that table, or the array would not yet exist.
   */
  static final int[] $SwitchMap$com$valnorex$rakuten$shared$PROCESS_MESSAGE;
  static final int[] $SwitchMap$com$valnorex$rakuten$shared$MACHINES;
  static final int[] $SwitchMap$com$valnorex$rakuten$shared$PLAY_STATUS;
  static final int[] $SwitchMap$com$valnorex$rakuten$shared$CAMERA_DIRECTION;
  static final int[] $SwitchMap$com$valnorex$rakuten$shared$CONTROL_TYPE;

  /**
   * Runs once, the first time the class is initialized. Each entry is written in its own try, so a
   * constant missing from the loaded enum throws NoSuchFieldError for that entry only. That entry
   * stays 0 while the rest are still filled.
   */
  static
  {
    try
    {
      // Example: if GAMER_LIMIT has ordinal 2, slot 2 gets 1, so a switch on GAMER_LIMIT reads 1
      // and takes the first numbered case.
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.GAMER_LIMIT.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      // If GAMER_NO_STOCK_PO were missing at run time, its slot would stay 0, and
      // GAMER_NO_STOCK_AUTO_PO below would still get 3. Case numbers are fixed here, not counted.
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.GAMER_NO_STOCK_PO.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.GAMER_NO_STOCK_AUTO_PO.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.GAMER_PO.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.GAMER_AUTO_PO.ordinal()] = 5;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.GAMER_CONTINUE_PO_MNT.ordinal()] = 6;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.GAMER_AUTO_CONTINUE_PO_MNT.ordinal()] = 7;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.GAMER_CONTINUE_PO.ordinal()] = 8;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.GAMER_AUTO_CONTINUE_PO.ordinal()] = 9;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      // Viewer constants take cases 10 to 18 in the same order as the gamer ones take 1 to 9:
      // LIMIT, NO_STOCK, NO_STOCK_AUTO, plain, AUTO, then the four CONTINUE forms.
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.VIEWER_LIMIT_PO.ordinal()] = 10;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.VIEWER_NO_STOCK_PO.ordinal()] = 11;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.VIEWER_NO_STOCK_AUTO_PO.ordinal()] = 12;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.VIEWER_PO.ordinal()] = 13;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.VIEWER_AUTO_PO.ordinal()] = 14;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.VIEWER_CONTINUE_PO_MNT.ordinal()] = 15;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.VIEWER_AUTO_CONTINUE_PO_MNT.ordinal()] = 16;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.VIEWER_CONTINUE_PO.ordinal()] = 17;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PRIZEOUT_TYPE[PRIZEOUT_TYPE.VIEWER_AUTO_CONTINUE_PO.ordinal()] = 18;
    }
    catch (NoSuchFieldError e)
    {
    }
    // Created only after all eighteen PRIZEOUT_TYPE slots are written. It maps nine messages: lock
    // and unlock pairs for abnormal end, admin maintenance, CP charge and staff call, plus
    // PRIZEOUT_UNLOCK alone as case 5.
    $SwitchMap$com$valnorex$rakuten$shared$PROCESS_MESSAGE = new int[PROCESS_MESSAGE.values().length];
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PROCESS_MESSAGE[PROCESS_MESSAGE.ABNORMAL_END_LOCK.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PROCESS_MESSAGE[PROCESS_MESSAGE.ABNORMAL_END_UNLOCK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PROCESS_MESSAGE[PROCESS_MESSAGE.ADMIN_MAINTENANCE_LOCK.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PROCESS_MESSAGE[PROCESS_MESSAGE.ADMIN_MAINTENANCE_UNLOCK.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PROCESS_MESSAGE[PROCESS_MESSAGE.PRIZEOUT_UNLOCK.ordinal()] = 5;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PROCESS_MESSAGE[PROCESS_MESSAGE.CP_CHARGE_LOCK.ordinal()] = 6;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PROCESS_MESSAGE[PROCESS_MESSAGE.CP_CHARGE_UNLOCK.ordinal()] = 7;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PROCESS_MESSAGE[PROCESS_MESSAGE.STAFF_CALL_LOCK.ordinal()] = 8;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PROCESS_MESSAGE[PROCESS_MESSAGE.STAFF_CALL_UNLOCK.ordinal()] = 9;
    }
    catch (NoSuchFieldError e)
    {
    }
    // Seven machine constants take cases 1 to 7; any other MACHINES constant keeps slot 0.
    $SwitchMap$com$valnorex$rakuten$shared$MACHINES = new int[MACHINES.values().length];
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$MACHINES[MACHINES.TRIPLE_TWIN.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$MACHINES[MACHINES.TRIPLE_AIR_CATCH.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$MACHINES[MACHINES.TRIPLE.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$MACHINES[MACHINES.DUET_AIR_CATCH.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$MACHINES[MACHINES.DUET.ordinal()] = 5;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$MACHINES[MACHINES.RAKUCHALE.ordinal()] = 6;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$MACHINES[MACHINES.TRIPLE_CRANE_WAVE.ordinal()] = 7;
    }
    catch (NoSuchFieldError e)
    {
    }
    // Five play states take cases 1 to 5; PLAY is written last here, so its case number is 5
    // whatever its ordinal.
    $SwitchMap$com$valnorex$rakuten$shared$PLAY_STATUS = new int[PLAY_STATUS.values().length];
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PLAY_STATUS[PLAY_STATUS.PLAY_FROM_RESERVE.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PLAY_STATUS[PLAY_STATUS.RESERVE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PLAY_STATUS[PLAY_STATUS.RESERVING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PLAY_STATUS[PLAY_STATUS.CONTINUE.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$PLAY_STATUS[PLAY_STATUS.PLAY.ordinal()] = 5;
    }
    catch (NoSuchFieldError e)
    {
    }
    // NONE is written explicitly as case 4, so a switch on it reaches a numbered case rather than
    // the 0 of an unlisted constant.
    $SwitchMap$com$valnorex$rakuten$shared$CAMERA_DIRECTION = new int[CAMERA_DIRECTION.values().length];
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$CAMERA_DIRECTION[CAMERA_DIRECTION.FRONT.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$CAMERA_DIRECTION[CAMERA_DIRECTION.SIDE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$CAMERA_DIRECTION[CAMERA_DIRECTION.TOP.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$CAMERA_DIRECTION[CAMERA_DIRECTION.NONE.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    // CONTROL_TYPE.DEFAULT gets case 5 like any other constant; the enum's own DEFAULT is
    // unrelated to a switch's default label.
    $SwitchMap$com$valnorex$rakuten$shared$CONTROL_TYPE = new int[CONTROL_TYPE.values().length];
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$CONTROL_TYPE[CONTROL_TYPE.THREE_BUTTON_DOWN.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$CONTROL_TYPE[CONTROL_TYPE.THREE_BUTTON_ROTATE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$CONTROL_TYPE[CONTROL_TYPE.JOYSTICK.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$CONTROL_TYPE[CONTROL_TYPE.JOYSTICK_BUTTON.ordinal()] = 4;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$valnorex$rakuten$shared$CONTROL_TYPE[CONTROL_TYPE.DEFAULT.ordinal()] = 5;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      // TWO_BUTTON_UP is case 6 even though it comes after DEFAULT here, because numbering follows
      // the order of these writes.
      $SwitchMap$com$valnorex$rakuten$shared$CONTROL_TYPE[CONTROL_TYPE.TWO_BUTTON_UP.ordinal()] = 6;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
