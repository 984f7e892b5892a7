/*
 * Starts the main screen on its TOP tab, finds the banner row among the game list's children and
 * clicks the carousel's first page to check where a tap leads: the in-app web screen, the external
 * browser, or a booth of the list. It also reads the carousel's private handler by reflection to
 * check that its pending timer messages are gone once the main activity is destroyed. MainScreen
 * supplies the shared activity controller, the tab switching and the check that a booth was
 * entered.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valnorex.rakuten.JsonParse.BannerList;
import com.valnorex.rakuten.customview.HeaderAd;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.EnumCategory;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the banner carousel on TOP and what a tap on a banner does. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * Scans only the direct children of game_list, and the AssertionError fails the test when the
     * TOP tab has not put a HeaderAd among them.
     */
    private static HeaderAd headerAd(Fragment_Game_CategoryList page) {
        for (int i = 0; i < page.game_list.getChildCount(); i++)
            if (page.game_list.getChildAt(i) instanceof HeaderAd) return (HeaderAd) page.game_list.getChildAt(i);
        throw new AssertionError("no banner row");
    }

    private static View banner(HeaderAd ad) {
        ViewPager pager = ad.findViewById(R.id.ad_pager);
        // The pager's first child view is the banner that gets clicked; with the single banner of
        // the TOP data this is the only page.
        return pager.getChildAt(0);
    }

    @Test
    public void bannerWithAPageOpensTheInAppWebScreen() throws Exception {
        Activity_Main main = MainScreen.start();
        HeaderAd ad = headerAd(MainScreen.showTab(main, EnumCategory.TOP));
        // one banner: no dots
        assertEquals(View.GONE, ((CirclePageIndicator) ad.findViewById(R.id.ad_pager_indicator)).getVisibility());
        banner(ad).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Activity_Web.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").startsWith(Constants.WEBVIEW_HOST + "/news"));
    }

    @Test
    public void theCarouselTimerStopsWhenTheScreenCloses() throws Exception {
        Activity_Main main = MainScreen.start();
        HeaderAd ad = headerAd(MainScreen.showTab(main, EnumCategory.TOP));
        java.lang.reflect.Field f = HeaderAd.class.getDeclaredField("handler");
        f.setAccessible(true);
        android.os.Handler timer = (android.os.Handler) f.get(ad);
        // Message code 500 must be queued on the carousel's handler while the screen is live, or
        // the check after destroy would prove nothing.
        assertTrue(timer.hasMessages(500));
        // Pauses, stops and destroys the main activity through the shared controller, which also
        // detaches the banner row from the window.
        MainScreen.controller.pause().stop().destroy();
        assertFalse(ad.isAttachedToWindow());
        assertFalse(timer.hasMessages(500));
    }

    @Test
    public void bannerWithoutAPageEntersItsBoothAndBlankLinksOpenTheBrowser() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_Game_CategoryList top = MainScreen.showTab(main, EnumCategory.TOP);
        BannerList item = top.getGameCategoryDataStruct().bannerArr.get(0);
        HeaderAd ad = headerAd(top);

        // Setting link_blank to 1 on the parsed banner data makes the same click open the external
        // browser, so the started intent is read from the application rather than from the main
        // activity.
        item.link_blank = 1;
        banner(ad).performClick();
        Intent browser = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // a banner naming a booth of the TOP list
        for (int i = 0; i < top.getGameCategoryDataStruct().getItemCount(); i++) {
            com.valnorex.rakuten.JsonParse.ServiceList s = top.getGameCategoryDataStruct().getItem(i);
            if (top.getGameCategoryDataStruct().itemPos.getItemViewType(i) == 1 && s.is_booth) item.service_code = s.service_code;
        }
        // An empty banner_url sends the next click into that booth, which entersGame then checks.
        item.banner_url = "";
        banner(ad).performClick();
        MainScreen.entersGame(main, item.service_code);
    }
}
