/*
 * Robolectric tests that start the main screen through MainScreen, switch to the my-page tab and
 * drive that tab's WebView by calling its WebViewClient directly, since the shadow WebView runs no
 * real page loads. One test checks the reload and back buttons after a page finishes and that back
 * returns to the top page. The others feed app-scheme links to the client and check where each one
 * goes: the purchase tab, a popup dialog, a browser intent, the purchase activity, a fresh main
 * screen after login, and the intro screen after logout.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.fragment.Fragment_WebView;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.URLs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: the web tabs, their buttons and the links their pages use. */
@RunWith(RobolectricTestRunner.class)
public class WebTabTest {
    /**
     * Clicks the fourth menu button, lets MainScreen.settle run the pending work, then takes the
     * fragment at SHOW_MY_PAGE from the pager's adapter; the cast holds only while that index is a
     * Fragment_WebView.
     */
    private static Fragment_WebView myPage(Activity_Main main) {
        main.findViewById(R.id.main_menu4).performClick();
        MainScreen.settle();
        return (Fragment_WebView) ((Activity_Main.Adapter_Pager) main.main_pager.getAdapter()).getItem(Activity_Main.SHOW_MY_PAGE);
    }

    /**
     * Hands the URL to the client as if the page had navigated to it; true means the app took the
     * link instead of letting the WebView load it.
     */
    private static boolean open(Fragment_WebView page, String url) {
        WebViewClient client = shadowOf((WebView) page.content_web).getWebViewClient();
        return client.shouldOverrideUrlLoading(page.content_web, url);
    }

    @Test
    public void tabLoadsItsPageAndBackLeavesTheLocalePage() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_WebView page = myPage(main);
        String top = Constants.WEBVIEW_HOST + URLs.URL_MYPAGE.getValue();
        assertEquals(top, shadowOf((WebView) page.content_web).getLastLoadedUrl());
        WebViewClient client = shadowOf((WebView) page.content_web).getWebViewClient();
        // The shadow never finishes a load by itself, so the finish callback is called by hand
        // before the button states are read.
        client.onPageFinished(page.content_web, top);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.reload_btn).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.back_btn).getVisibility());

        String locale = Constants.WEBVIEW_HOST + "/settings/locale";
        page.content_web.loadUrl(locale);
        // History is pushed by hand, top first and then locale, so the shadow has an earlier entry
        // for the back button to return to.
        shadowOf((WebView) page.content_web).pushEntryToHistory(top);
        shadowOf((WebView) page.content_web).pushEntryToHistory(locale);
        client.onPageFinished(page.content_web, locale);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.back_btn).getVisibility());
        page.getView().findViewById(R.id.back_btn).performClick();
        assertEquals(top, shadowOf((WebView) page.content_web).getLastLoadedUrl());
    }

    @Test
    public void appLinksOpenTabsPopupsBrowserAndPurchase() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_WebView page = myPage(main);

        assertTrue(open(page, "valnorex://purchase"));
        // The purchase link starts another Activity_Main, which must open on the purchase page of
        // its pager.
        Activity_Main charge = MainScreen.follow(main, Activity_Main.class).get();
        assertEquals(Activity_Main.SHOW_PURCHASE, charge.main_pager.getCurrentItem());

        assertTrue(open(page, "overlay://" + Constants.WEBVIEW_HOST.replace("://", "//") + URLs.OVERLAY_LAW.getValue()));
        DialogNoticeWebpage popup = (DialogNoticeWebpage) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());

        assertTrue(open(page, "browser://https%3A%2F%2Fexample.org%2Fhelp"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/help", browser.getDataString());

        assertTrue(open(page, "valnorex://purchase_item?id=point_500"));
        Intent purchase = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Purchase.class.getName(), purchase.getComponent().getClassName());
    }

    @Test
    public void loginLinkSignsInAgainAndLogoutLeaves() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_WebView page = myPage(main);
        assertTrue(open(page, "valnorex://login?user_id=taro%40example.com&password=pass1234"));
        StartTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Activity_Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The old main screen finishes as the signed-in one replaces it.
        assertTrue(main.isFinishing());

        assertTrue(open(page, "valnorex://logout"));
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Intro.class.getName(), intro.getComponent().getClassName());
        assertEquals("", Prefs.getInstance().getUserKey());
    }
}
