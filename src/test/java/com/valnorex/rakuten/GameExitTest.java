/*
 * Leaves the game screen in two ways and checks the hub afterwards. Returning while only watching
 * must remove the user from the machine's viewers. Giving up during the continue window must
 * remove the user from the queue. The second test plays X then Y to reach the continue window,
 * then compares the order of the frame types the app sent to the controller.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;

import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.Messages;
import com.valnorex.rakuten.shared.PLAY_STATUS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.Hub;

/** Job 8: back to the list, giving up, viewer out. */
@RunWith(RobolectricTestRunner.class)
public class GameExitTest {
    GameTestSupport s;

    @After public void tearDown() throws Exception { s.close(); }

    @Test
    public void returnToListWhileWatchingSendsViewerOut() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC001");
        Hub.Machine m = s.dai("dai_001");
        assertTrue(m.viewers.contains(GameTestSupport.USER));
        // the return button answers 1.5 s after start
        GameTestSupport.advance(1500);
        s.tap(R.id.btn_ReturnList);
        assertTrue(s.game.isFinishing());
        GameTestSupport.waitFor(() -> !m.viewers.contains(GameTestSupport.USER));
    }

    @Test
    public void giveUpInTheContinueWindowIsSentBeforeTheSocketCloses() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC001");
        s.payWithPoints();
        s.reserveAndWaitTurn();
        s.startPlay();
        for (int id : new int[] {R.id.crane_btn_move_x, R.id.crane_btn_move_y}) {
            GameTestSupport.waitFor(() -> s.touchable(id));
            View v = s.game.findViewById(id);
            s.touch(v, MotionEvent.ACTION_DOWN);
            s.touch(v, MotionEvent.ACTION_UP);
        }
        GameTestSupport.waitFor(() -> GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.CONTINUE);
        Hub.Machine m = s.dai("dai_001");

        s.tap(R.id.btn_ReturnList);
        // The give-up needs the confirmation alert accepted, plus a further second before the
        // screen finishes.
        GameTestSupport.confirmAlert();
        GameTestSupport.advance(1000);
        assertTrue(s.game.isFinishing());
        // Waits until the hub has dropped the user from the queue and a frame of type 10 has gone
        // out.
        GameTestSupport.waitFor(() -> !m.queue.contains(GameTestSupport.USER) && s.frames.sentTypes().contains(10));
        List<Integer> types = s.frames.sentTypes();
        List<Messages.PayRequest> pays = s.sent(12, Messages.PayRequest.parser());
        assertEquals("-1", pays.get(pays.size() - 1).getAuthKey());
        // The last pay frame (type 12) carries auth key "-1" and must go out before the first type
        // 10 frame.
        assertTrue(types.lastIndexOf(12) < types.indexOf(10));
    }
}
