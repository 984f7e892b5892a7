/*
 * Checks the main screen's two web pop-ups, each a DialogNoticeWebpage holding a WebView. One is
 * the login bonus page, which appears on a category change when the last bonus dates from an
 * earlier day. The other is the news overlay, shown at start when the news flag is set. popupUrl
 * takes the latest dialog, asserts it is showing, and returns the URL its WebView last loaded.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.EnumCategory;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.LoginBonusDate;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.URLs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.LocalDate;

/** Job 6: the login bonus and news pop-ups. (The campaign overlay: PrizeListTest.) */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private static String popupUrl() {
        DialogNoticeWebpage popup = (DialogNoticeWebpage) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        WebView web = findWebView(popup.getWindow().getDecorView());
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null if the tree
     * holds none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    @Test
    public void changingCategoryOnANewDayShowsTheLoginBonus() throws Exception {
        Activity_Main main = MainScreen.start("uk-1001-taro", () -> {
            // the last bonus was taken yesterday
            Gson gson = new Gson();
            // The default LoginBonusDate is turned into a JSON tree so that only lastDateBonus is
            // replaced, while its other fields keep their default values when read back.
            JsonObject last = gson.toJsonTree(new LoginBonusDate()).getAsJsonObject();
            last.add("lastDateBonus", gson.toJsonTree(LocalDate.now().minusDays(1)));
            Prefs.getInstance().setLoginBonusDate(gson.fromJson(last, LoginBonusDate.class));
        });
        MainScreen.showTab(main, EnumCategory.ALL);
        StartTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogNoticeWebpage);
        // The bonus URL carries today's date as eight digits: year, month and day.
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        assertTrue(popupUrl(), popupUrl().startsWith(Constants.WEBVIEW_HOST + URLs.URL_LOGIN_BONUS.getValue() + "/" + today));
        // Once the bonus page has been shown, the date no longer calls for a bonus.
        assertEquals(false, Prefs.getInstance().getLoginBonusDate().needReceive());
    }

    @Test
    public void pendingNewsShowsTheNewsOverlay() throws Exception {
        // The flag is set during login, before Activity_Main opens, so the overlay appears at
        // start without any tab change.
        Activity_Main main = MainScreen.start("uk-1001-taro", () -> Globals.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).popup_news = true);
        assertTrue(popupUrl(), popupUrl().startsWith(Constants.WEBVIEW_HOST + URLs.OVERLAY_NEWS.getValue()));
        // The flag is cleared once the overlay has been shown.
        assertEquals(false, Globals.getInstance(main).popup_news);
    }
}
