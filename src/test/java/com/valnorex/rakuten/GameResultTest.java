package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.Messages;
import com.valnorex.rakuten.shared.PLAY_STATUS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Job 5: prize-out, the continue window, session and process messages, the game timeout. */
@RunWith(RobolectricTestRunner.class)
public class GameResultTest {
    GameTestSupport s;

    @After public void tearDown() throws Exception { s.close(); }

    private void press(int id) {
        View v = s.game.findViewById(id);
        s.touch(v, MotionEvent.ACTION_DOWN);
        s.touch(v, MotionEvent.ACTION_UP);
    }

    /** X then Y on a button machine, ending in the drop. */
    private void moveXY() {
        s.touch(s.game.findViewById(R.id.crane_btn_move_x), MotionEvent.ACTION_DOWN);
        s.releaseXAndWaitForY();
        press(R.id.crane_btn_move_y);
    }

    @Test
    public void lastPrizeOutShowsAlert7AndReturnsThePlayerResultToTheList() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC002");
        s.payWithPoints();
        s.reserveAndWaitTurn();
        s.startPlay();
        // three buttons: X, Y, then Z (Move 5/6) drops the claw
        moveXY();
        GameTestSupport.waitFor(() -> s.touchable(R.id.crane_btn_move_z));
        press(R.id.crane_btn_move_z);
        GameTestSupport.waitFor(() -> s.sent(9, Messages.Move.parser()).size() == 6);
        List<Integer> moves = new ArrayList<>();
        for (Messages.Move m : s.sent(9, Messages.Move.parser())) moves.add(m.getMoveType());
        assertEquals(List.of(1, 2, 3, 4, 5, 6), moves);

        // PrizeOut 3155 (GAMER_NO_STOCK_PO): the prize animation, then alert 7 with the prize
        // the turn's end comes as reserve_info; its UIReserve ends the continue count and closes
        // any alert open then, so the clock moves on once the screen is back at the reserve view
        GameTestSupport.waitFor(() -> s.game.IS_NO_STOCK && s.game.isPlayer
                && s.game.findViewById(R.id.layout_reserve).getVisibility() == View.VISIBLE);
        for (int i = 0; i < 6 && GameTestSupport.alertText() == null; i++) GameTestSupport.advance(1000);
        assertTrue(GameTestSupport.alertText().contains("Figure"));
        // the alert closes the screen by itself after 3 s
        GameTestSupport.advance(3000);
        assertTrue(s.game.isFinishing());
        ShadowActivity game = shadowOf(s.game);
        assertEquals(Activity.RESULT_OK, game.getResultCode());
        Intent result = game.getResultIntent();
        assertTrue(result.getBooleanExtra("isPlayer", false));

        // the prize list hears of it
        ShadowActivity main = shadowOf(s.main);
        main.receiveResult(s.startedGame.intent, Activity.RESULT_OK, result);
        GameTestSupport.idle();
        assertEquals(MLString.localized("#game_prized_out"), GameTestSupport.alertText());
    }

    @Test
    public void missContinueThenPrizeWithStockShowsAlert11() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC001");
        s.payWithPoints();
        s.reserveAndWaitTurn();
        s.startPlay();
        moveXY();
        // a miss: ProcessMessage 2000 opens the continue window with its countdown
        // the status changes first; UIContinue's post then shows the window on the screen
        GameTestSupport.waitFor(() -> GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.CONTINUE
                && s.game.findViewById(R.id.crane_viewer_continue_layout).getVisibility() == View.VISIBLE);
        TextView limit = s.game.findViewById(R.id.crane_continue_timelimit);
        // from 10 s; the screen's frames move the clock, so the first tick may already have run
        String shown = limit.getText().toString();
        assertTrue(shown.matches("10|9"));
        GameTestSupport.advance(1000);
        assertEquals(String.valueOf(Integer.parseInt(shown) - 1), limit.getText().toString());

        // continue: paid from the window, straight to play
        s.tap(R.id.btn_continue);
        GameTestSupport.waitFor(() -> GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.PLAY && s.touchable(R.id.crane_btn_move_x));
        assertEquals(800, s.hub.points(GameTestSupport.USER));
        moveXY();
        // PrizeOut 3152 (GAMER_CONTINUE_PO): stock is left, alert 11
        GameTestSupport.waitFor(() -> s.game.isPlayer && !s.game.IS_NO_STOCK && s.game.m_bLockStatus == false);
        for (int i = 0; i < 6 && GameTestSupport.alertText() == null; i++) GameTestSupport.advance(1000);
        assertEquals("Plush bear", GameTestSupport.alertText());
    }

    @Test
    public void chargeTimeRequestLocksWithProcess400AndSession510() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC001");
        s.payWithPoints();
        s.reserveAndWaitTurn();
        // the charge button at the player's turn asks the controller for charge time
        s.tap(R.id.btn_cp_chage);
        assertEquals("11", s.sent(14, Messages.ReservationRequest.parser()).get(0).getType());
        // 400: alert 9 counts down from the charge time; 510 (then 511) set the remaining time
        // the alert's one-second tick may already have put the time left after the message
        String charge = java.util.regex.Pattern.quote(MLString.localized("#mess_player_charge"));
        GameTestSupport.waitFor(() -> String.valueOf(GameTestSupport.alertText()).matches(charge + "([ \\d]\\d:[ \\d]\\d)?"));
        int before = s.game.continueTimeLimit;
        assertTrue(before > 0);
        GameTestSupport.advance(1000);
        assertEquals(before - 1, s.game.continueTimeLimit);
        assertTrue(GameTestSupport.alertText().matches(charge + "[ \\d]\\d:[ \\d]\\d"));
    }

    @Test
    public void playTimerRunningOutLocksTheControlsAndStopsY() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC001");
        s.payWithPoints();
        s.reserveAndWaitTurn();
        s.startPlay();
        GameTestSupport.advance(31000);
        assertEquals("00:00", ((TextView) s.game.findViewById(R.id.crane_play_time)).getText().toString());
        assertFalse(s.touchable(R.id.crane_btn_move_x) || s.touchable(R.id.crane_btn_move_y));
        GameTestSupport.waitFor(() -> s.sent(9, Messages.Move.parser()).size() == 1);
        assertEquals(4, s.sent(9, Messages.Move.parser()).get(0).getMoveType());
    }

    @Test
    public void sessionTimesAndTheServersGameTimeout() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC001");
        s.payWithPoints();
        s.reserveAndWaitTurn();
        // 511: the remaining time of the turn
        s.frames.inject(11, Messages.Session.newBuilder().setStatus(511).setMessage("45").build());
        GameTestSupport.waitFor(() -> s.game.continueTimeLimit == 45 || s.game.continueTimeLimit == 44); // 44: a tick ran since
        // 512: play resumes with the clock at the time left
        s.frames.inject(11, Messages.Session.newBuilder().setStatus(512).setMessage("20").build());
        TextView clock = s.game.findViewById(R.id.crane_play_time);
        GameTestSupport.waitFor(() -> GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.PLAY && clock.getText().toString().matches("20:00|19:\\d\\d"));
        // process message 3000: the server ended the game; the controls lock
        s.frames.inject(1, Messages.MachineStatus.newBuilder().setStatus(1).build());
        GameTestSupport.waitFor(() -> s.touchable(R.id.crane_btn_move_x));
        s.frames.inject(2, Messages.ProcessMessage.newBuilder().setStatus(3000).setMessage("").build());
        GameTestSupport.waitFor(() -> s.game.is_timeout && !s.touchable(R.id.crane_btn_move_x));
    }

    @Test
    public void aMutedPrizeEffectIsReleasedWhenTheNextOneComes() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        com.valnorex.rakuten.global.Globals.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).prefs.setSoundMute(true);
        s.openGame("SC001");
        s.reserveAndWaitTurn();
        java.lang.reflect.Field f = com.valnorex.rakuten.helper.SoundHelper.class.getDeclaredField("effectPlayer");
        f.setAccessible(true);
        s.frames.inject(6, Messages.PrizeOut.newBuilder().setStatus(3153).setMessage("p").build());
        GameTestSupport.waitFor(() -> s.game.m_bLockStatus);
        android.media.MediaPlayer first = (android.media.MediaPlayer) f.get(s.game.soundHelper);
        s.frames.inject(2, Messages.ProcessMessage.newBuilder().setStatus(501).setMessage("").build());
        GameTestSupport.waitFor(() -> !s.game.m_bLockStatus);
        s.frames.inject(6, Messages.PrizeOut.newBuilder().setStatus(3153).setMessage("p").build());
        GameTestSupport.waitFor(() -> s.game.m_bLockStatus);
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }
}
