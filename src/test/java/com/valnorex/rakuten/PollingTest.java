/*
 * Exercises the main screen's play-status poll and the fetches tied to it. One test checks that
 * the user's points reach Prefs after entry. Another checks that a machine's new player shows on
 * its row only after the next poll. A third checks that a failed request reaches its callback on
 * the main thread. The last checks that a poll naming a newer service-list version makes the app
 * load that list. Time is driven with ShadowLooper, and MainScreen.settle lets the network threads
 * answer.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;

import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.EnumCategory;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

/** Job 7: the user's points are fetched on entry; the play status is polled every 10 s. */
@RunWith(RobolectricTestRunner.class)
public class PollingTest {
    @Test
    public void pointsAreFetchedOnEntry() throws Exception {
        // Points are added to user 1001 after login but before Activity_Main opens, so the new
        // total can only reach Prefs through the fetch made on entry.
        MainScreen.start("uk-1001-taro", () -> StandIns.hub().addPoints(1001, 234));
        MainScreen.settle();
        assertEquals(StandIns.hub().points(1001), Prefs.getInstance().getUserCP());
    }

    @Test
    public void boothStatesFollowThePollEveryTenSeconds() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_Game_CategoryList page = MainScreen.showTab(main, EnumCategory.ALL);
        // Records the badge the row shows before the machine gets a player, for comparison later.
        String free = MainScreen.badge(page.game_list, "Plush bear");

        MainScreen.machine("dai_001").queue.add(1002);   // the machine gets a player
        // Only half of the 10 s period passes, so no poll has run yet and the badge must be
        // unchanged.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        MainScreen.settle();
        MainScreen.layout(page.game_list);
        assertEquals(free, MainScreen.badge(page.game_list, "Plush bear"));

        // These 5 s complete the period (5 + 5 = 10), so the poll runs and the badge becomes the
        // localized playing text.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);   // the next poll
        MainScreen.settle();
        MainScreen.layout(page.game_list);
        assertEquals(MLString.localized("#game_status_playing"), MainScreen.badge(page.game_list, "Plush bear"));
    }

    @Test
    public void aFailedPollIsReportedOnTheMainThreadLikeAnAnswer() throws Exception {
        String host = com.valnorex.rakuten.global.Constants.HOST;
        // Nothing listens on port 1 of the loopback address, so the request fails. HOST is static,
        // so the finally block restores it even when the wait throws; otherwise later tests would
        // call the wrong host.
        com.valnorex.rakuten.global.Constants.HOST = "http://127.0.0.1:1";   // nothing listens there
        // The one-element array lets the anonymous callback record the thread it ran on, because
        // the callback can only capture effectively final locals.
        Thread[] failedOn = new Thread[1];
        try {
            com.valnorex.rakuten.helper.FetchServiceHttpClient.fetchPollingPlayStatus(new com.valnorex.rakuten.helper.IFetchServiceCallback<com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus>() {
                @Override public void onSuccess(com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus data) { }
                @Override public void onFailure(com.valnorex.rakuten.helper.FetchPrizesError error) { failedOn[0] = Thread.currentThread(); }
                @Override public void onComplete() { }
            });
            StartTestSupport.waitFor(() -> failedOn[0] != null);
        } finally {
            com.valnorex.rakuten.global.Constants.HOST = host;
        }
        // The failure must arrive on the main looper's thread, just as a success would.
        assertEquals(android.os.Looper.getMainLooper().getThread(), failedOn[0]);
    }

    @Test
    public void aPollNamingANewerListStartsTheVersionCheck() throws Exception {
        Activity_Main main = MainScreen.start();
        // the list held here is behind the one the server names
        java.lang.reflect.Field held = ServiceListManager.class.getDeclaredField("currentVersion");
        held.setAccessible(true);
        // An empty held version differs from the version the server names, so the next poll finds
        // the list out of date.
        held.set(ServiceListManager.getInstance(), "");
        // Ten seconds is one full poll period.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        StartTestSupport.waitFor(() -> "v2".equals(ServiceListManager.getInstance().getCurrentVersion()));
        Fragment_Game_CategoryList page = MainScreen.showTab(main, EnumCategory.ALL);
        // The expected titles are those of the list the server names after the refresh.
        assertEquals(java.util.Arrays.asList("Crane corner", "Plush bear", "Snack box"), MainScreen.titles(page.game_list));
    }
}
