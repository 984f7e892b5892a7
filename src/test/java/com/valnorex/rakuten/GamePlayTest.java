/*
 * Runs a paid turn on SC001 against the hub: pay with points, wait for the turn, start play, then
 * drive the crane buttons and read back the frames the app sent. Most tests reach the player's
 * turn through openAtTurn and then break one part of that path: too few points, a pay request with
 * no reply, a link reset by the controller, or a controller name that cannot be resolved. The last
 * test reads SoundHelper's private media player by reflection to check that muted music is not
 * started and is released when play begins.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.widget.TextView;

import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.shared.Messages;
import com.valnorex.rakuten.shared.PLAY_STATUS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 4: pay and play. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {
    GameTestSupport s;

    @After public void tearDown() throws Exception { s.close(); }

    /**
     * Ends at the player's turn, before the start tap, so each caller decides how play begins.
     */
    private void openAtTurn(int user) throws Exception {
        s = new GameTestSupport(user);
        s.openGame("SC001");
        s.payWithPoints();
        s.reserveAndWaitTurn();
    }

    @Test
    public void payWithPointsThenPlayTheButtonsWithTheScreensAuthKey() throws Exception {
        openAtTurn(GameTestSupport.USER);
        s.startPlay();
        // Frame type 12 holds the pay requests; the first one must carry the screen's auth key and
        // pay method 1.
        Messages.PayRequest pay = s.sent(12, Messages.PayRequest.parser()).get(0);
        String key = InfoHelper.instance.issueAuthData.auth_key;
        assertEquals(key, pay.getAuthKey());
        assertEquals(1, pay.getPayMethod());
        // The points are taken on the hub side, so the balance is read from the hub and not from
        // the screen.
        assertEquals(900, s.hub.points(GameTestSupport.USER));

        // the visible play clock counts down from the play time limit
        TextView clock = s.game.findViewById(R.id.crane_play_time);
        assertTrue(clock.getText().toString().matches("\\d\\d:\\d\\d"));
        String before = clock.getText().toString();
        GameTestSupport.advance(1000);
        // One second of scheduler time must change the shown mm:ss text, which shows that the
        // clock runs on the main looper's time.
        assertNotEquals(before, clock.getText().toString());

        // machine status 1: only X is live
        assertTrue(s.touchable(R.id.crane_btn_move_x));
        assertFalse(s.touchable(R.id.crane_btn_move_y));
        s.touch(s.game.findViewById(R.id.crane_btn_move_x), MotionEvent.ACTION_DOWN);
        // machine status 3: Y is live
        s.releaseXAndWaitForY();
        assertFalse(s.touchable(R.id.crane_btn_move_x));
        s.touch(s.game.findViewById(R.id.crane_btn_move_y), MotionEvent.ACTION_DOWN);
        s.touch(s.game.findViewById(R.id.crane_btn_move_y), MotionEvent.ACTION_UP);
        // the claw drops: nothing is live, then the miss opens the continue window
        GameTestSupport.waitFor(() -> GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.CONTINUE);
        // Once the continue window is open, neither move button may accept touches.
        assertFalse(s.touchable(R.id.crane_btn_move_x) || s.touchable(R.id.crane_btn_move_y));

        List<Integer> moves = new ArrayList<>();
        for (Messages.Move m : s.sent(9, Messages.Move.parser())) {
            moves.add(m.getMoveType());
            assertEquals(key, m.getAuthKey());
        }
        // Type 9 frames are the moves; pressing and releasing X, then Y, must give move types 1 to
        // 4 in that order, each with the same key.
        assertEquals(List.of(1, 2, 3, 4), moves);
    }

    @Test
    public void notEnoughPointsAtPayShowsTheChargeAlert() throws Exception {
        openAtTurn(GameTestSupport.USER);
        // the points went elsewhere before the start tap
        s.hub.addPoints(GameTestSupport.USER, -950);
        s.tap(R.id.btn_continue);
        GameTestSupport.waitFor(() -> GameTestSupport.alertText() != null);
        // the alert's one-second tick may already have put the seconds left after the message
        assertTrue(GameTestSupport.alertText().matches(java.util.regex.Pattern.quote(String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit")) + "\n") + "\\d*"));
        // No play starts, so the status stays at PREPARE.
        assertEquals(PLAY_STATUS.PREPARE, GameHelper.INSTANCE.getPlayStatus());
    }

    @Test
    public void noPayReplyShowsThePaymentErrorAndCloses() throws Exception {
        openAtTurn(GameTestSupport.USER);
        // the link to the controller drops, so the pay request gets no answer
        GameHelper.INSTANCE.closeGame();
        s.tap(R.id.btn_continue);
        // Gives the payment error up to seven one-second steps, with a sleep after each so that
        // work off the main looper can post back; the loop stops as soon as the message shows.
        for (int i = 0; i < 7 && !MLString.localized("#payment_err_msg").equals(GameTestSupport.alertText()); i++) {
            GameTestSupport.advance(1000);
            GameTestSupport.sleep();
        }
        assertEquals(MLString.localized("#payment_err_msg"), GameTestSupport.alertText());
        GameTestSupport.confirmAlert();
        assertTrue(s.game.isFinishing());
        // The screen must finish with isErr set to true in its result intent.
        assertTrue(org.robolectric.Shadows.shadowOf(s.game).getResultIntent().getBooleanExtra("isErr", false));
    }

    @Test
    public void theStartCountdownHoldsWhileThePayRequestIsUnanswered() throws Exception {
        openAtTurn(GameTestSupport.USER);
        // the link drops, so the pay request stays without an answer
        GameHelper.INSTANCE.closeGame();
        s.tap(R.id.btn_continue);
        // continueTimeLimit is read after the tap and must not drop when a second passes while the
        // pay is still pending.
        int left = s.game.continueTimeLimit;
        GameTestSupport.advance(1000);
        assertEquals(left, s.game.continueTimeLimit);
    }

    @Test
    public void aLinkResetByTheControllerIsClosed() throws Exception {
        openAtTurn(GameTestSupport.USER);
        // the controller's end resets the connection (RST)
        s.frames.app.setSoLinger(true, 0);
        s.frames.app.close();
        GameTestSupport.waitFor(() -> com.valnorex.rakuten.helper.SocketHelper.getInstance(s.game).isSocketClosed());
    }

    @Test
    public void anUnresolvableControllerHostIsTriedAgainLater() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC001");
        s.payWithPoints();
        com.valnorex.rakuten.JsonParse.MachineInfo machine = s.machine("SC001");
        String ip = machine.controller_ip;
        // The controller host is switched to a name under the .invalid domain, which never
        // resolves, before the reservation is made.
        machine.controller_ip = "controller.invalid";
        s.tap(R.id.btn_reservation);
        com.valnorex.rakuten.helper.SocketHelper link = com.valnorex.rakuten.helper.SocketHelper.getInstance(s.game);
        // the try at the player's turn has given up on the name
        GameTestSupport.waitFor(() -> "controller.invalid".equals(link.controller_ip) && !link.isOnCraning);
        // Putting the real address back lets a later retry succeed.
        machine.controller_ip = ip;
        // Each poll moves the clock one second so the retry timer can fire, until an auth frame of
        // type 4 reaches the controller.
        GameTestSupport.waitFor(() -> {
            GameTestSupport.advance(1000);
            return s.frames.sentTypes().contains(4);
        });
    }

    private static android.media.MediaPlayer music(Activity_Game game) throws Exception {
        java.lang.reflect.Field f = com.valnorex.rakuten.helper.SoundHelper.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        // Reads SoundHelper's private mediaPlayer field of the screen's sound helper, the player
        // this test treats as the music.
        return (android.media.MediaPlayer) f.get(game.soundHelper);
    }

    @Test
    public void mutedMusicIsNotStartedAndIsReleasedWhenThePlayersMusicComes() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        com.valnorex.rakuten.global.Globals.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).prefs.setSoundMute(true);
        s.openGame("SC001");
        android.media.MediaPlayer viewer = music(s.game);
        assertFalse(viewer.isPlaying());
        s.payWithPoints();
        s.reserveAndWaitTurn();
        s.startPlay();
        // Starting play must swap in a new music player, and the viewer's player must end up
        // released, in state END.
        assertNotSame(viewer, music(s.game));
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.END, org.robolectric.Shadows.shadowOf(viewer).getState());
    }
}
