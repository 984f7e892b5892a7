package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.shared.Messages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: assist and staff call through GameAlert, the settings pop-up, the charge page. */
@RunWith(RobolectricTestRunner.class)
public class GameSupportTest {
    /**
     * Assigned in each test so tearDown can close what that test opened.
     */
    GameTestSupport s;

    @After public void tearDown() throws Exception { s.close(); }

    /**
     * Reads the title straight from the GameAlert overlay on the screen, not from a dialog.
     */
    private String alertTitle() { return ((TextView) s.game.findViewById(R.id.game_alert_title)).getText().toString(); }

    private String alertDescription() { return ((TextView) s.game.findViewById(R.id.game_alert_description)).getText().toString(); }

    /**
     * Unlike GameTestSupport.tap, this does not first advance the clock 600 ms, so it is used only
     * for the buttons inside the alert overlay.
     */
    private void click(int id) {
        s.game.findViewById(id).performClick();
        GameTestSupport.idle();
    }

    @Test
    public void assistAndStaffCallAreAnswered() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openGame("SC001");
        s.reserveAndWaitTurn();
        // The auth key comes from the issue-auth reply the service stored, and both support
        // requests are expected to carry it.
        String key = com.valnorex.rakuten.shared.InfoHelper.instance.issueAuthData.auth_key;

        s.tap(R.id.btn_assist);
        assertEquals(View.VISIBLE, s.game.findViewById(R.id.game_alert_container).getVisibility());
        click(R.id.game_alert_assist_button);
        GameTestSupport.waitFor(() -> alertDescription().contains("アシストしました"));
        assertEquals("アシスト依頼", alertTitle());
        // Index 0 is the first type-16 frame the relay recorded, the assist request.
        Messages.SupportRequest assist = s.sent(16, Messages.SupportRequest.parser()).get(0);
        assertEquals(1, assist.getType());
        assertEquals(key, assist.getAuthKey());

        s.tap(R.id.btn_question);
        assertEquals("スタッフを呼ぶ", alertTitle());
        click(R.id.game_alert_staff_radio_1);
        click(R.id.game_alert_staff_button);
        GameTestSupport.waitFor(() -> alertDescription().contains("スタッフが対応しました"));
        // Index 1 is the second type-16 frame, sent after staff radio 1 was chosen.
        Messages.SupportRequest staff = s.sent(16, Messages.SupportRequest.parser()).get(1);
        assertEquals(3, staff.getType());
        assertEquals(key, staff.getAuthKey());
    }

    @Test
    public void settingsAndTheChargePage() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        Activity_Game game = s.openGame("SC001");
        s.tap(R.id.btn_setting);
        assertEquals(View.VISIBLE, game.findViewById(R.id.pop_settting_wrap).getVisibility());
        s.tap(R.id.btn_vib_one);
        // The vibration choice is written to prefs at once, and the button's image switches to its
        // active drawable.
        assertEquals(1, game.globals.prefs.getVibePettern());
        assertEquals(R.drawable.v_btn_new_vib_one_active,
                shadowOf(((ImageView) game.findViewById(R.id.btn_vib_one)).getDrawable()).getCreatedFromResId());
        AudioManager am = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // A known non-zero volume lets the test check that muting sets the stream to 0 and
        // unmuting brings back exactly 5.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        s.tap(R.id.btn_sound_off);
        assertTrue(game.globals.prefs.getSoundMute());
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        s.tap(R.id.btn_sound_on);
        assertFalse(game.globals.prefs.getSoundMute());
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        s.tap(R.id.btn_close_setting);
        // Closing hides the pop-up with GONE, so it takes no layout space.
        assertEquals(View.GONE, game.findViewById(R.id.pop_settting_wrap).getVisibility());

        // The charge button opens a DialogNoticeWebpage whose web view loads the purchase URL.
        s.tap(R.id.btn_cp_chage);
        DialogNoticeWebpage charge = (DialogNoticeWebpage) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf((WebView) charge.findViewById(R.id.view_body)).getLastLoadedUrl().endsWith(URLs.URL_PURCHASE.getValue()));
    }
}
