package com.valnorex.rakuten;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.global.URLs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the game screen itself while watching a machine. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    GameTestSupport s;

    @After public void tearDown() throws Exception { s.close(); }

    private String text(int id) { return ((TextView) s.game.findViewById(id)).getText().toString(); }

    private String dialogUrl() {
        DialogNoticeWebpage d = (DialogNoticeWebpage) ShadowDialog.getLatestDialog();
        return shadowOf((WebView) d.findViewById(R.id.view_body)).getLastLoadedUrl();
    }

    @Test
    public void videoCountsNewsPrizePagesAndPoints() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openMain();
        // the ticker the list screen fetched runs on the game screen
        Activity_Base.requestApiTicker(s.main, s.main.globals);
        GameTestSupport.waitFor(() -> s.main.globals.contents.newsList.size() == 2);
        Activity_Game game = s.openGame("SC001");

        // video: the progress view stays until the player shows its first picture
        assertTrue(game.isShowingProgress());
        s.showSurface();
        GameTestSupport.waitFor(() -> !game.isShowingProgress());

        // watcher count from user_num, shown by the delayed refresh after resume
        GameTestSupport.advance(1000);
        GameTestSupport.waitFor(() -> text(R.id.crane_watch_count).equals("1"));
        // two other players queue up: one plays, one waits
        s.hub.enqueue(s.hub.machines.get("dai_001"), 1002);
        s.hub.enqueue(s.hub.machines.get("dai_001"), 1003);
        GameTestSupport.waitFor(() -> text(R.id.crane_reserve_total_no).equals("1"));

        // the ticker steps through the news the list screen fetched
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < 3; i++) {
            seen.add(text(R.id.news_title));
            GameTestSupport.advance(1000);
        }
        assertTrue(seen.containsAll(java.util.Arrays.asList("Stand-in news: welcome", "Stand-in news: new prizes")));
        assertEquals("001A", text(R.id.crane_game_value));

        // user points and tickets from URLs.USERPOINT
        GameTestSupport.waitFor(() -> text(R.id.text_user_cp).equals("1000") && text(R.id.text_user_ticket).equals("2"));

        String giftPage = URLs.OVERLAY_GIFT_INFO.getValue() + "?sc=SC001&pi=1";
        assertTrue(shadowOf((WebView) game.findViewById(R.id.wvPrizeInfo)).getLastLoadedUrl().endsWith(giftPage));
        s.tap(R.id.btn_PrizeInfo);
        assertTrue(dialogUrl().endsWith(giftPage));
        s.tap(R.id.playview_law);
        assertTrue(dialogUrl().endsWith(URLs.OVERLAY_LAW.getValue()));
        assertEquals(View.VISIBLE, game.findViewById(R.id.layout_reserve).getVisibility());
    }

    @Test
    public void aScreenOpenedWithoutServiceDataClosesWithoutCrashing() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        // the info service is not running, as when Android brings the screen back after the app's process ended
        com.valnorex.rakuten.shared.InfoHelper.instance = null;
        s.gameController = org.robolectric.Robolectric.buildActivity(Activity_Game.class).setup();
        s.game = s.gameController.get();
        GameTestSupport.advance(1500);
        assertTrue(s.game.isFinishing());
    }

    @Test
    public void aScreenOpenedWithoutAGameWhileTheServiceRunsClosesWithoutCrashing() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openMain();
        s.gameController = org.robolectric.Robolectric.buildActivity(Activity_Game.class).setup();
        s.game = s.gameController.get();
        GameTestSupport.advance(1500);
        assertTrue(s.game.isFinishing());
    }

    @Test
    public void musicThePlayerCannotReadFallsBackToTheBundledTrack() throws Exception {
        s = new GameTestSupport(GameTestSupport.USER);
        s.openMain();
        // the server answers with a file that is not html, but no audio the player can read
        String url = com.valnorex.rakuten.global.Constants.HOST + "/images/bgm_unreadable.mp3";
        s.booth("SC001").bgm_advertise = url;
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        String cached = new com.valnorex.rakuten.helper.SoundHelper(app).getFile(app, url).getPath();
        org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(cached), new java.io.IOException("unreadable"));
        Activity_Game game = s.openGame("SC001");
        GameTestSupport.waitFor(() -> game.soundHelper.isPlayingBGM());
    }
}
