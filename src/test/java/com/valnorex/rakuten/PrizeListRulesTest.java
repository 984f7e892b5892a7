/*
 * Tests GameCategoryDataStruct and MatomePlaying directly on hand-built ServiceList entries,
 * without any screen. It covers sub-category menus filtered by genre or tag, the order of the TOP
 * list, and the free-text search over titles and machine numbers. booth and group build their
 * entries from JSON with Gson, so fields reach the objects the same way server data does. shown
 * turns a list's rows into titles and writes any other row as "#" followed by its view type. The
 * search text lives in the application-wide GlobalData, so clearSearch resets it after every test.
 */
package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.JsonParse.SubCategory;
import com.valnorex.rakuten.fragment.data.GameCategoryDataStruct;
import com.valnorex.rakuten.global.EnumCategory;
import com.valnorex.rakuten.global.GlobalData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the prize list rests on: category filtering, the TOP list and the search. */
@RunWith(RobolectricTestRunner.class)
public class PrizeListRulesTest {
    private static final Gson GSON = new Gson();

    /**
     * dai_no is "dai_" plus the number padded to three digits, so dai 3 gives "dai_003" and
     * service code "S3". tags is raw JSON inserted as is, so callers pass an array literal.
     */
    private static ServiceList booth(String id, String parent, String title, int dai, String genre, String tags, String start) {
        return GSON.fromJson("{\"id\":\"" + id + "\",\"parent_id\":\"" + parent + "\",\"is_booth\":true,\"service_title\":\"" + title
                + "\",\"dai_no\":\"dai_" + String.format("%03d", dai) + "\",\"service_code\":\"S" + dai + "\",\"genre\":[\"" + genre
                + "\"],\"character\":[],\"maker\":[],\"playtype\":[\"p1\"],\"tags\":" + tags + ",\"service_startdate\":\"" + start + "\"}",
                ServiceList.class);
    }

    /**
     * A group has is_booth false and an empty parent_id, so it sits at the top level.
     */
    private static ServiceList group(String id, String title) {
        return GSON.fromJson("{\"id\":\"" + id + "\",\"parent_id\":\"\",\"is_booth\":false,\"service_title\":\"" + title
                + "\",\"genre\":[],\"character\":[],\"maker\":[],\"playtype\":[],\"tags\":[]}", ServiceList.class);
    }

    private static List<String> shown(GameCategoryDataStruct data) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < data.getItemCount(); i++) {
            // View type 1 is a prize row. Any other type is recorded as its number, such as "#2",
            // so the tests can check where the other rows fall.
            ServiceList s = data.itemPos.getItemViewType(i) == 1 ? data.getItem(i) : null;
            titles.add(s == null ? "#" + data.itemPos.getItemViewType(i) : s.service_title);
        }
        return titles;
    }

    /**
     * A start date far in the past, so the booth does not count as new in the TOP list.
     */
    private static final String OLD = "2020-01-01";

    @After
    public void clearSearch() {
        GlobalData g = MyApplication.getInstance().getGlobalData();
        // Without this reset, the query and the selected group would carry into the next test
        // through the shared GlobalData.
        g.setQueryText("");
        g.clearCurrentParentId();
    }

    @Test
    public void subCategoriesKeepOnlyUsedEntriesAndFilterByTheirId() {
        GameCategoryDataStruct genres = new GameCategoryDataStruct(EnumCategory.GENRES);
        genres.updateServiceList(new ArrayList<>(Arrays.asList(
                booth("a", "", "Bear", 1, "g1", "[]", OLD), booth("b", "", "Cat", 2, "g2", "[]", OLD))));
        genres.updateSubCategoryList(new ArrayList<>(Arrays.asList(
                new SubCategory("g1", "Plush", ""), new SubCategory("g2", "Figures", ""), new SubCategory("g9", "Unused", ""))));
        // "all" first, the unused genre dropped
        assertEquals(Arrays.asList("-1", "g1", "g2"), Arrays.asList(genres.subCategoryArr.get(0).getId(),
                genres.subCategoryArr.get(1).getId(), genres.subCategoryArr.get(2).getId()));
        // Three entries remain from the three given: "all" is added and g9 is dropped because no
        // booth uses it.
        assertEquals(3, genres.subCategoryArr.size());
        // Index 2 is g2, after "all" at 0 and g1 at 1, so only Cat remains.
        genres.selectMenuSubcategory(2);
        assertEquals(Arrays.asList("Cat"), shown(genres));
        // Index 0 is the "all" entry with id "-1", which shows every booth.
        genres.selectMenuSubcategory(0);
        assertEquals(Arrays.asList("Bear", "Cat"), shown(genres));

        // tag ids come as numbers or as objects with an id
        GameCategoryDataStruct tags = new GameCategoryDataStruct(EnumCategory.TAGS);
        tags.updateServiceList(new ArrayList<>(Arrays.asList(booth("a", "", "Bear", 1, "g1", "[12]", OLD),
                booth("b", "", "Cat", 2, "g1", "[{\"id\":13,\"icon_image\":\"x.png\"}]", OLD))));
        tags.updateSubCategoryList(new ArrayList<>(Arrays.asList(new SubCategory("12", "Pickup", ""), new SubCategory("13", "Hot", ""))));
        // Index 2 is tag 13, held by Cat as an object, while Bear's tag 12 is a plain number; only
        // Cat matches.
        tags.selectMenuSubcategory(2);
        assertEquals(Arrays.asList("Cat"), shown(tags));
    }

    @Test
    public void aShorterSubCategoryListDropsASelectionPastItsEnd() {
        GameCategoryDataStruct genres = new GameCategoryDataStruct(EnumCategory.GENRES);
        genres.updateServiceList(new ArrayList<>(Arrays.asList(
                booth("a", "", "Bear", 1, "g1", "[]", OLD), booth("b", "", "Cat", 2, "g2", "[]", OLD))));
        genres.updateSubCategoryList(new ArrayList<>(Arrays.asList(new SubCategory("g1", "Plush", ""), new SubCategory("g2", "Figures", ""))));
        genres.selectMenuSubcategory(2);
        // The new list has only indexes 0 and 1, so the earlier selection of 2 lies past its end
        // and every booth shows again, as under "all".
        genres.updateSubCategoryList(new ArrayList<>(Arrays.asList(new SubCategory("g1", "Plush", ""))));
        assertEquals(Arrays.asList("Bear", "Cat"), shown(genres));
    }

    @Test
    public void groupsOfUnknownOrMissingIdsStillMarkWhatIsPlaying() {
        com.valnorex.rakuten.global.MatomePlaying playing = new com.valnorex.rakuten.global.MatomePlaying();
        // a booth under a group the list does not hold, and a group without an id under another
        playing.setServiceList(new ArrayList<>(Arrays.asList(booth("a", "display-group-9", "Bear", 1, "g1", "[]", OLD),
                GSON.fromJson("{\"id\":\"\",\"parent_id\":\"display-group-1\",\"is_booth\":false}", ServiceList.class))));
        // Only the booth's parent appears in the set. display-group-9 is kept even though no entry
        // carries that id, and the group with an empty id adds nothing.
        assertEquals(new java.util.HashSet<>(Arrays.asList("display-group-9")), playing.getPlayingIdList(1));
    }

    @Test
    public void topShowsAtMostNineNewPrizesThenMoreThenTheSpecialGroups() {
        String today = LocalDate.now().toString();
        ArrayList<ServiceList> list = new ArrayList<>();
        // Eleven booths start today, yet only New1 to New9 appear, in list order. They are
        // followed by rows of type 5 and type 3 and then the top-level group Special. Old and
        // Nested do not appear.
        for (int i = 1; i <= 11; i++) list.add(booth("n" + i, "", "New" + i, i, "g1", "[]", today));
        list.add(booth("o", "", "Old", 20, "g1", "[]", OLD));
        list.add(group("display-group-1", "Special"));
        list.add(group("display-group-1-2", "Nested"));
        GameCategoryDataStruct top = new GameCategoryDataStruct(EnumCategory.TOP);
        top.updateServiceList(list);
        assertEquals(Arrays.asList("#2", "New1", "New2", "New3", "New4", "New5", "New6", "New7", "New8", "New9", "#5", "#3", "Special"),
                shown(top));
    }

    @Test
    public void searchMatchesTitleAndNumberAcrossGroupsOnceEach() {
        GameCategoryDataStruct all = new GameCategoryDataStruct(EnumCategory.ALL);
        all.updateServiceList(new ArrayList<>(Arrays.asList(group("display-group-1", "Bears"),
                booth("a", "display-group-1", "Plush bear", 1, "g1", "[]", OLD),
                booth("a2", "", "Plush bear", 1, "g1", "[]", OLD),
                booth("b", "", "Snack box", 3, "g1", "[]", OLD))));
        // The booth inside display-group-1 is not listed at the top level; its group row stands
        // there instead. The two booths titled Plush bear on dai 1 show as one row.
        assertEquals(Arrays.asList("Bears", "Plush bear", "Snack box"), shown(all));

        GlobalData g = MyApplication.getInstance().getGlobalData();
        g.setQueryText("ｂｅａｒ");        // full width folds to "bear"; the group's child is found, once
        all.changeQueryText();
        assertEquals(Arrays.asList("Plush bear"), shown(all));
        // "003" matches only through the zero-padded dai_no of dai 3, and "box" matches the title.
        g.setQueryText("box　003");        // words split on the full-width space; the number is the dai's
        all.changeQueryText();
        assertEquals(Arrays.asList("Snack box"), shown(all));
    }

    @Test
    public void searchFromInsideAGroupShowsNoBackRow() {
        GameCategoryDataStruct all = new GameCategoryDataStruct(EnumCategory.ALL);
        all.updateServiceList(new ArrayList<>(Arrays.asList(group("display-group-1", "Bears"),
                booth("a", "display-group-1", "Plush bear", 1, "g1", "[]", OLD), booth("b", "", "Snack box", 3, "g1", "[]", OLD))));
        // After entering the group, the search still finds the top-level Snack box, which lies
        // outside the group.
        all.changeMatomeParent("display-group-1");
        MyApplication.getInstance().getGlobalData().setQueryText("box");
        all.changeQueryText();
        assertEquals(Arrays.asList("Snack box"), shown(all));
    }
}
