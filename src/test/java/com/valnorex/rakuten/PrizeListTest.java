/*
 * Robolectric tests of the main screen's prize list, driven through MainScreen helpers: start the
 * activity, switch to a category tab to get its fragment, act on it, then read row titles and
 * badges from its RecyclerView. After any action that changes the list, the tests call settle()
 * and then layout() before reading titles, so the rows reflect the change. The tests cover the
 * category tabs, the play-type dropdown, opening and leaving a group, the footer that jumps to the
 * NEW tab, pull-to-refresh and its cooldown, and booth taps that either enter the game or show the
 * campaign overlay.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.EnumCategory;
import com.valnorex.rakuten.global.MLString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

/** Job 2: the prize list with its category tabs, sub-category dropdown, grid, groups and refresh. */
@RunWith(RobolectricTestRunner.class)
public class PrizeListTest {

    @Test
    public void tabsAndGridShowTheListWithPolledStates() throws Exception {
        Activity_Main main = MainScreen.start();
        TabLayout tabs = main.findViewById(R.id.view_category_tab);
        // One tab per EnumCategory constant.
        assertEquals(EnumCategory.values().length, tabs.getTabCount());
        // The tab at index c.getValue() must carry c's title, so each category's value also serves
        // as its tab position; values that do not run 0..n-1 would make getTabAt return null here.
        for (EnumCategory c : EnumCategory.values()) assertEquals(c.getTitle(), tabs.getTabAt(c.getValue()).getText().toString());

        // showTab hands back the tab's fragment, and its game_list field is read directly.
        RecyclerView list = MainScreen.showTab(main, EnumCategory.ALL).game_list;
        // the root level: the group and the booths without a parent, free booths showing their price
        assertEquals(Arrays.asList("Crane corner", "Plush bear", "Snack box"), MainScreen.titles(list));
        // A free booth's badge is its price followed by the localized unit, for example "100 "
        // plus the "#game_cp_unit" text.
        assertEquals("100 " + MLString.localized("#game_cp_unit"), MainScreen.badge(list, "Plush bear"));
    }

    @Test
    public void subCategoryDropdownFiltersTheGrid() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_Game_CategoryList page = MainScreen.showTab(main, EnumCategory.PLAYTYPES);
        Spinner spinner = page.getView().findViewById(R.id.spinner_pickup);
        // The dropdown is visible on the PLAYTYPES tab.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // entry 0 is "all", then the play types that some prize uses
        assertEquals(MLString.localized("#category_all_playtype"), ((com.valnorex.rakuten.JsonParse.SubCategory) spinner.getItemAtPosition(0)).getName());
        // Three entries: the "all" entry plus the two play types in use.
        assertEquals(3, spinner.getCount());

        // Index 2 is the second play type after "all". settle() runs the pending selection work,
        // and layout() lays out the new rows before titles() reads them.
        spinner.setSelection(2);   // Joystick
        MainScreen.settle();
        MainScreen.layout(page.game_list);
        assertEquals(Arrays.asList("Snack box"), MainScreen.titles(page.game_list));
    }

    @Test
    public void groupOpensItsPrizesAndTheHeaderGoesBack() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_Game_CategoryList page = MainScreen.showTab(main, EnumCategory.ALL);
        // A group row takes the click on the row itself, while booth rows below are clicked on
        // their inner row_game_layout.
        MainScreen.row(page.game_list, "Crane corner").performClick();
        MainScreen.layout(page.game_list);
        assertEquals(Arrays.asList("Figure (new colour)"), MainScreen.titles(page.game_list));
        // Inside a group, the first child is a header row that carries the group's name and the
        // back button.
        TextView title = page.game_list.getChildAt(0).findViewById(R.id.tvMatomeTitle);
        assertEquals("Crane corner", title.getText().toString());

        page.game_list.getChildAt(0).findViewById(R.id.btBackMatome).performClick();
        MainScreen.layout(page.game_list);
        // Going back restores the root level in its original order.
        assertEquals(Arrays.asList("Crane corner", "Plush bear", "Snack box"), MainScreen.titles(page.game_list));
    }

    @Test
    public void moreFooterOnTopOpensNew() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_Game_CategoryList top = MainScreen.showTab(main, EnumCategory.TOP);
        View more = null;
        // Scans only the children that are currently laid out. If several rows held the button,
        // the last one found would win, so the footer must be on screen for assertNotNull to pass.
        for (int i = 0; i < top.game_list.getChildCount(); i++)
            if (top.game_list.getChildAt(i).findViewById(R.id.btPrizeMore) != null) more = top.game_list.getChildAt(i).findViewById(R.id.btPrizeMore);
        assertNotNull(more);
        more.performClick();
        MainScreen.settle();
        TabLayout tabs = main.findViewById(R.id.view_category_tab);
        // The footer switches the selected tab to NEW's position.
        assertEquals(EnumCategory.NEW.getValue(), tabs.getSelectedTabPosition());
    }

    @Test
    public void pullToRefreshReloadsThenWaitsOutItsCooldown() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_Game_CategoryList page = MainScreen.showTab(main, EnumCategory.ALL);
        SwipeRefreshLayout refresh = page.getView().findViewById(R.id.game_refresh_layout);
        // SwipeRefreshLayout exposes no getter for its listener, so reflection reads the private
        // mListener field to call onRefresh exactly as a pull gesture would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) f.get(refresh);

        // Queuing user 1002 on dai_001 changes what the next poll reports for Plush bear.
        MainScreen.machine("dai_001").queue.add(1002);   // someone starts playing Plush bear
        pull.onRefresh();                                   // reload now: a new poll
        MainScreen.settle();
        MainScreen.layout(page.game_list);
        assertEquals(MLString.localized("#game_status_playing"), MainScreen.badge(page.game_list, "Plush bear"));
        // The spinner has to be cleared once the reload finishes.
        assertFalse(refresh.isRefreshing());

        // Clearing old toasts makes sure getTextOfLatestToast sees only the refusal from the
        // second pull.
        ShadowToast.reset();
        pull.onRefresh();                                   // again within 5 s: refused
        MainScreen.settle();
        assertEquals("しばらくしてからもう一度お試しください", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnABoothEntersTheGame() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_Game_CategoryList page = MainScreen.showTab(main, EnumCategory.ALL);
        MainScreen.row(page.game_list, "Plush bear").findViewById(R.id.row_game_layout).performClick();
        // Entering the game is checked against the machine code SC001.
        MainScreen.entersGame(main, "SC001");
    }

    @Test
    public void campaignBoothOfANonMemberShowsTheCampaignOverlay() throws Exception {
        // Starts with a different user key and an empty setup action, giving a user who is not in
        // the campaign.
        Activity_Main main = MainScreen.start("uk-1002-hanako", () -> { });
        Fragment_Game_CategoryList page = MainScreen.showTab(main, EnumCategory.ALL);
        MainScreen.row(page.game_list, "Snack box").findViewById(R.id.row_game_layout).performClick();
        // The overlay appears asynchronously, so the test polls for it instead of checking once.
        StartTestSupport.waitFor(() -> main.findViewById(R.id.CampaingBoothAlertDialog).getVisibility() == View.VISIBLE);
        assertEquals("This booth is for campaign members", ((TextView) main.findViewById(R.id.tvNonTargetMessage)).getText().toString());
        // No activity was started: the overlay replaces the game entry.
        assertNull(shadowOf(main).peekNextStartedActivity());
        main.findViewById(R.id.btCloseCampaingAlartDialog).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.CampaingBoothAlertDialog).getVisibility());
    }

    @Test
    public void campaignBoothOfAMemberEnters() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_Game_CategoryList page = MainScreen.showTab(main, EnumCategory.ALL);
        MainScreen.row(page.game_list, "Snack box").findViewById(R.id.row_game_layout).performClick();
        MainScreen.entersGame(main, "SC003");
        // played with points: back from the game, the prize list is flagged for its reload
        assertTrue(MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint());
        // Pausing and resuming the static controller stands for returning to the main screen, and
        // the resume is what clears the flag.
        MainScreen.controller.pause().resume();   // back from the game
        assertFalse(MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint());
    }
}
