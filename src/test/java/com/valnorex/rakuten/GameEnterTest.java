/*
 * Opens the main list and tries to enter the SC001 booth through GameTestSupport.enter, which
 * returns the activity started for a result or null. An accepted auth issue starts Activity_Game
 * with the hub's key. A machine marked as under maintenance starts nothing and shows its message
 * as a toast.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.*;

import com.valnorex.rakuten.fragment.Fragment_Game;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameEnterTest {
    GameTestSupport s;

    @After public void tearDown() throws Exception { s.close(); }

    @Test
    public void issueAuthOkOpensGameForResult() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openMain();
        ShadowActivity.IntentForResult started = s.enter("SC001");
        assertNotNull(started);
        assertEquals(Activity_Game.class.getName(), started.intent.getComponent().getClassName());
        // The hub holds a single issued key here, so its first key must be the one InfoHelper
        // keeps.
        assertEquals(s.hub.authKeys.keySet().iterator().next(), com.valnorex.rakuten.shared.InfoHelper.instance.issueAuthData.auth_key);
    }

    @Test
    public void otherStatusShowsItsMessageOnTheList() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.hub.machines.get("dai_001").data.addProperty("maintenance", true);
        s.openMain();
        assertNull(s.enter("SC001"));
        GameTestSupport.waitFor(() -> "この台はメンテナンス中です".equals(ShadowToast.getTextOfLatestToast()));
    }
}
