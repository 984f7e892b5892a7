/*
 * Types a query into the main screen's toolbar SearchView and checks that the ALL tab then lists
 * only the matching prize, even one held inside a group. Clearing the query and then closing the
 * box restores the root list.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;

import android.widget.SearchView;

import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.EnumCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 3: the toolbar's search box filters the prize list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void submittedQueryFiltersTheListAndClosingClearsIt() throws Exception {
        Activity_Main main = MainScreen.start();
        Fragment_Game_CategoryList page = MainScreen.showTab(main, EnumCategory.ALL);
        SearchView search = main.findViewById(R.id.search);

        search.setIconified(false);
        // Passing true submits the query, which runs the filter.
        search.setQuery("Figure", true);
        MainScreen.settle();
        MainScreen.layout(page.game_list);
        // a search looks through the groups too
        assertEquals(Arrays.asList("Figure (new colour)"), MainScreen.titles(page.game_list));

        // The query is emptied without submitting before the box is iconified, and the full root
        // list is expected afterwards.
        search.setQuery("", false);
        search.setIconified(true);   // the close button
        MainScreen.settle();
        MainScreen.layout(page.game_list);
        assertEquals(Arrays.asList("Crane corner", "Plush bear", "Snack box"), MainScreen.titles(page.game_list));
    }
}
