package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

import standin.StandIns;

/** Job 8: the reserve bar shows the place in the line, then the turn, which enters the game. */
@RunWith(RobolectricTestRunner.class)
public class ReserveBarTest {
    @Test
    public void waitingThenYourTurnEntersTheReservedBooth() throws Exception {
        Activity_Main main = MainScreen.start();
        View bar = main.findViewById(R.id.reserve_status_view);
        assertEquals(View.GONE, bar.getVisibility());

        standin.Hub.Machine m = MainScreen.machine("dai_002");
        StandIns.hub().enqueue(m, 1002);
        StandIns.hub().enqueue(m, 1001);   // second in line
        StartTestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) main.findViewById(R.id.reserve_status_text)).getText().toString());

        StandIns.hub().dequeue(m, 1002);   // our turn
        StartTestSupport.waitFor(() -> "".contentEquals(((TextView) main.findViewById(R.id.reserve_status_text)).getText()));

        main.findViewById(R.id.btn_reserve_move_dai).performClick();
        MainScreen.entersGame(main, "SC002");
    }

    @Test
    public void cancelButtonAsksToCancelTheReservation() throws Exception {
        Activity_Main main = MainScreen.start();
        main.findViewById(R.id.btn_reserve_cancel).performClick();
        MainScreen.settle();
        boolean sent = false;
        for (Intent i : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) sent |= "cancel_reserve".equals(i.getAction());
        assertTrue(sent);
    }
}
