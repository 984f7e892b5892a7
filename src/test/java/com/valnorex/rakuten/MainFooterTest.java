/*
 * Drives Activity_Main through each of the five footer tabs in turn and checks three things after
 * every click: the pager shows the page whose index equals the tab index, only the clicked tab's
 * image comes from its "on" drawable while the other four come from "off", and the toolbar is
 * visible only on the SHOW_PRIZE_LIST page. MENUS, IMAGES, ON and OFF are parallel arrays indexed
 * by tab position 0 to 4, so reordering one without the others breaks the checks.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the five footer tabs switch the non-swiping pager, with the lang file's on/off images. */
@RunWith(RobolectricTestRunner.class)
public class MainFooterTest {
    private static final int[] MENUS = {R.id.main_menu1, R.id.main_menu2, R.id.main_menu3, R.id.main_menu4, R.id.main_menu5};
    private static final int[] IMAGES = {R.id.main_menu1_img, R.id.main_menu2_img, R.id.main_menu3_img, R.id.main_menu4_img, R.id.main_menu5_img};
    private static final int[] ON = {R.drawable.footer_btn_on_news, R.drawable.footer_btn_on_charge,
            R.drawable.footer_btn_on_prizelist, R.drawable.footer_btn_on_mypage, R.drawable.footer_btn_on_delivery};
    private static final int[] OFF = {R.drawable.footer_btn_off_news, R.drawable.footer_btn_off_charge,
            R.drawable.footer_btn_off_prizelist, R.drawable.footer_btn_off_mypage, R.drawable.footer_btn_off_delivery};

    @Test
    public void eachFooterTabShowsItsPage() throws Exception {
        Activity_Main main = MainScreen.start();
        // The screen opens on the prize list page before any tab is clicked.
        assertEquals(Activity_Main.SHOW_PRIZE_LIST, main.main_pager.getCurrentItem());

        for (int tab = 0; tab < 5; tab++) {
            main.findViewById(MENUS[tab]).performClick();
            assertEquals(tab, main.main_pager.getCurrentItem());
            for (int i = 0; i < 5; i++) {
                ImageView img = main.findViewById(IMAGES[i]);
                // The drawable's source resource id is read through the Robolectric shadow. For
                // example, after tab 2 is clicked, image 2 must come from ON[2] and images 0, 1, 3
                // and 4 from their OFF entries.
                assertEquals((i == tab ? ON : OFF)[i], shadowOf(img.getDrawable()).getCreatedFromResId());
            }
            // the search toolbar belongs to the prize list only
            assertEquals(tab == Activity_Main.SHOW_PRIZE_LIST ? View.VISIBLE : View.GONE, main.findViewById(R.id.toolbar).getVisibility());
        }
    }
}
