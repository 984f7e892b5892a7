package com.valnorex.rakuten;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;

import com.valnorex.rakuten.shared.CAMERA_DIRECTION;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.Messages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The controller's status codes: PrizeOut mapping, MachineStatus to live controls, joystick directions. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    /**
     * Set by each test, so that tearDown closes exactly the servers, relay and screen that test
     * opened.
     */
    GameTestSupport s;

    @After public void tearDown() throws Exception { s.close(); }

    /**
     * Sends a MachineStatus frame on type 1 through the relay, as the controller would; the screen
     * reads it asynchronously, so callers must wait on its effect.
     */
    private void machineStatus(int status) throws Exception {
        s.frames.inject(1, Messages.MachineStatus.newBuilder().setStatus(status).build());
    }

    /**
     * Polls until both buttons match at once; touchable means the view has a touch listener, so
     * false here means the button is not accepting touches.
     */
    private void live(boolean joystick, boolean z) {
        GameTestSupport.waitFor(() -> s.touchable(R.id.crane_btn_joystick) == joystick && s.touchable(R.id.crane_btn_move_z) == z);
    }

    @Test
    public void prizeOutStatusesMapToStockAndPlayer() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC001");
        s.reserveAndWaitTurn();
        // status, no stock left, this user was the player
        int[][] table = {
            {3114, 1, 1}, {3144, 1, 1}, {3155, 1, 1}, {3154, 1, 1}, {3160, 1, 1},
            {3152, 0, 1}, {3151, 0, 1}, {3157, 0, 1}, {3158, 0, 1},
            {3112, 1, 0}, {3142, 1, 0}, {3159, 1, 0},
            {3113, 0, 0}, {3143, 0, 0}, {3153, 0, 0}, {3156, 0, 0}, {3161, 0, 0}, {3162, 0, 0},
        };
        // Every row gets its own frame and its own lock cycle, so a flag left over from the row
        // before cannot satisfy the assertions of the next.
        for (int[] row : table) {
            s.frames.inject(6, Messages.PrizeOut.newBuilder().setStatus(row[0]).setMessage("p").build());
            // The lock flag is the sign that the screen has handled this PrizeOut, so the flags
            // are only read once it is set.
            GameTestSupport.waitFor(() -> s.game.m_bLockStatus);
            assertEquals("status " + row[0], row[1] == 1, s.game.IS_NO_STOCK);
            assertEquals("status " + row[0], row[2] == 1, s.game.isPlayer);
            // prize-out unlock clears the lock before the next one
            s.frames.inject(2, Messages.ProcessMessage.newBuilder().setStatus(501).setMessage("").build());
            // Without this wait the next row's lock check could pass on the lock still held from
            // this row.
            GameTestSupport.waitFor(() -> !s.game.m_bLockStatus);
        }
    }

    @Test
    public void machineStatusesDecideTheLiveJoystickControls() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC003");
        s.payWithPoints();
        s.reserveAndWaitTurn();
        s.startPlay();
        // Play starts with the catch button not live.
        live(true, false);          // 1: the stick only
        machineStatus(3);
        live(true, true);           // 3: stick and catch
        machineStatus(8);
        live(false, false);         // 8: nothing
        machineStatus(1);
        live(true, false);
    }

    @Test
    public void joystickDirectionsFollowTheSideCamera() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC003");
        s.payWithPoints();
        s.reserveAndWaitTurn();
        s.startPlay();
        // The side-camera step below taps the camera button, which needs the front view and camera
        // switching enabled first.
        GameTestSupport.waitFor(() -> GameHelper.INSTANCE.getCameraDirection() == CAMERA_DIRECTION.FRONT && GameHelper.INSTANCE.isCameraChangeEnabled());
        View stick = s.game.findViewById(R.id.crane_btn_joystick);
        // Touch coordinates are relative to the view, so offsets of 40 px from this centre give
        // the stick directions; for example, dx -40 and dy -25 give an angle of 180 − atan(25/40)
        // ≈ 148°.
        float cx = stick.getWidth() / 2f, cy = stick.getHeight() / 2f;

        // front camera: up is up
        s.touch(stick, MotionEvent.ACTION_MOVE, cx, cy - 40);
        s.touch(stick, MotionEvent.ACTION_UP, cx, cy - 40);
        // 148 degrees: past the up-left diagonal (135), short of left (157.5), is still up-left
        s.touch(stick, MotionEvent.ACTION_MOVE, cx - 40, cy - 25);
        s.touch(stick, MotionEvent.ACTION_UP, cx - 40, cy - 25);
        // side camera on a left-hand machine: up becomes left, right becomes up
        s.tap(R.id.btn_camera_direction);
        GameTestSupport.waitFor(() -> GameHelper.INSTANCE.getCameraDirection() == CAMERA_DIRECTION.SIDE);
        s.touch(stick, MotionEvent.ACTION_MOVE, cx, cy - 40);
        s.touch(stick, MotionEvent.ACTION_MOVE, cx + 40, cy);
        s.touch(stick, MotionEvent.ACTION_UP, cx + 40, cy);
        // catch
        GameTestSupport.waitFor(() -> s.touchable(R.id.crane_btn_move_z));
        s.touch(s.game.findViewById(R.id.crane_btn_move_z), MotionEvent.ACTION_DOWN);

        // The relay records frames on its own threads, so the count is polled; eight matches the
        // seven stick touches plus the catch press.
        GameTestSupport.waitFor(() -> s.sent(9, Messages.Move.parser()).size() == 8);
        List<Integer> moves = new ArrayList<>();
        for (Messages.Move m : s.sent(9, Messages.Move.parser())) moves.add(m.getMoveType());
        // The list is in the order the app sent the frames, so the side-camera entries show that
        // the same upward touch yields a different move type once the camera has changed.
        assertEquals(List.of(1, 0, 9, 0, 8, 1, 0, 20), moves);
    }
}
