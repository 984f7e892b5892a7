/*
 * Uses the hub's queues for dai_001 and dai_002 to check the reservation button on the game screen
 * in three states. On a free machine the turn comes at once and the app authenticates with the
 * controller. With one user ahead in line, a second tap cancels after a confirmation. With a
 * reservation already on another machine, the tap moves it here after a confirmation.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.*;

import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.shared.Messages;
import com.valnorex.rakuten.shared.PLAY_STATUS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Hub;

/** Job 3: reserve, cancel and switch the reservation from the game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameReserveTest {
    GameTestSupport s;

    @After public void tearDown() throws Exception { s.close(); }

    @Test
    public void reserveOnAFreeMachineGivesTheTurnAndAuthenticatesWithTheController() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC001");
        s.reserveAndWaitTurn();
        // A wait number of -1 means the turn has come; the other tests expect 1 while one user is
        // ahead and 0 after a cancel.
        assertEquals(-1, InfoHelper.instance.getWaitNum());
        assertEquals(PLAY_STATUS.PREPARE, GameHelper.INSTANCE.getPlayStatus());
        // Type 4 frames are the auth requests sent to the controller; this one must carry the
        // issued key, the user id and product id 101.
        Messages.AuthRequest auth = s.sent(4, Messages.AuthRequest.parser()).get(0);
        assertEquals(InfoHelper.instance.issueAuthData.auth_key, auth.getAuthKey());
        assertEquals(GameTestSupport.USER, auth.getUserId());
        assertEquals(101, auth.getServiceProductId());
    }

    @Test
    public void cancelWhileWaitingInLine() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        Hub.Machine m = s.dai("dai_001");
        // Putting user 1002 in the queue first makes the reservation wait at position 1 instead of
        // getting the turn.
        s.hub.enqueue(m, 1002);
        s.openGame("SC001");
        s.tap(R.id.btn_reservation);
        GameTestSupport.waitFor(() -> InfoHelper.instance.getWaitNum() == 1);
        // reserved here: the same button now cancels, after a confirmation
        s.tap(R.id.btn_reservation);
        assertEquals("予約の取り消しを行います。", GameTestSupport.alertText());
        GameTestSupport.confirmAlert();
        GameTestSupport.waitFor(() -> !m.queue.contains(GameTestSupport.USER) && InfoHelper.instance.getWaitNum() == 0);
    }

    @Test
    public void switchTheReservationFromAnotherMachine() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        Hub.Machine other = s.dai("dai_002");
        // Queuing the user behind 1002 on the other machine means that opening SC001 finds a
        // reservation already held elsewhere.
        s.hub.enqueue(other, 1002);
        s.hub.enqueue(other, GameTestSupport.USER);
        s.openGame("SC001");
        GameTestSupport.waitFor(() -> InfoHelper.instance.isReserved());
        s.tap(R.id.btn_reservation);
        assertTrue(GameTestSupport.alertText().startsWith("現在他のブースを予約中です。"));
        GameTestSupport.confirmAlert();
        // The switch must add the user to dai_001's queue and remove them from dai_002's queue.
        GameTestSupport.waitFor(() -> s.dai("dai_001").queue.contains(GameTestSupport.USER) && !other.queue.contains(GameTestSupport.USER));
        // first in line here: the turn comes at once
        GameTestSupport.waitFor(() -> InfoHelper.instance.isReservedCurrentDai() && InfoHelper.instance.getWaitNum() == -1);
    }
}
