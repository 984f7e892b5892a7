package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.shared.InfoHelper;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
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

    /** The reserve bar's MQTT client: one whose first connect failed is dropped and closed, so a later dropped client is still disconnected. */
    @Test
    public void clientDroppedAfterAFailedOneIsDisconnected() throws Exception {
        StandIns.start();
        String live = Constants.INFO_HOST;
        try {
            MainScreen.start("uk-1001-taro", () -> Constants.INFO_HOST = "tcp://127.0.0.1:1");
        } finally {
            Constants.INFO_HOST = live;
        }
        // the service's 3 s connect check drops the failed client and renews for a new one, on the live host
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
        // from here the clock stands, so no further 3 s check drops the new client while it connects
        GameTestSupport.waitFor(() -> InfoHelper.instance.isMQTTClientConnected());
        Field field = InfoHelper.class.getDeclaredField("mqttClient");
        field.setAccessible(true);
        MqttAsyncClient client = (MqttAsyncClient) field.get(InfoHelper.instance);

        InfoHelper.instance.disconnectMQTT();
        GameTestSupport.waitFor(() -> !client.isConnected());
    }
}
