package com.valnorex.rakuten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.EnumCategory;
import com.valnorex.rakuten.shared.InfoHelper;

import com.valnorex.rakuten.global.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.Hub;
import standin.StandIns;

/**
 * Test hand for the main screen: brings a returning user (auto-login with the stored simple key)
 * from the launcher through Splash and Intro to Activity_Main, against the stand-in servers, and
 * follows the activities the app starts.
 */
final class MainScreen {
    private MainScreen() { }

    /** Builds the activity the last one started, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        if (!expected.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("started " + next.getComponent().getClassName());
        return (ActivityController<T>) Robolectric.buildActivity(expected, next).setup();
    }

    /** The controller of the Activity_Main that start() returned last, to pause, resume or destroy it. */
    static ActivityController<Activity_Main> controller;

    /** The launcher → Splash → Intro → auto-login → Activity_Main, for stand-in user 1001. */
    static Activity_Main start() throws Exception {
        return start("uk-1001-taro", () -> { });
    }

    /** As start(), for the user with this key; beforeMain runs once the login is done. */
    static Activity_Main start(String userKey, Runnable beforeMain) throws Exception {
        // the stand-ins and the app's singletons outlive a test: start from empty queues, no game
        for (Hub.Machine m : StandIns.start().machines.values()) m.queue.clear();
        java.lang.reflect.Field running = com.valnorex.rakuten.shared.GameHelper.class.getDeclaredField("isGameRunning");
        running.setAccessible(true);
        running.setBoolean(null, false);
        java.lang.reflect.Field bonus = Activity_Main.class.getDeclaredField("loginBonus");
        bonus.setAccessible(true);
        bonus.setBoolean(null, true);
        Prefs prefs = Prefs.getInstance();
        prefs.setRequestedPermission();
        prefs.setSimpleLoginKey(userKey);
        prefs.setAutoLoginFlag(true);
        Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
        StartTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity_Intro intro = follow(splash, Activity_Intro.class).get();
        StartTestSupport.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
        beforeMain.run();
        controller = follow(intro, Activity_Main.class);
        Activity_Main main = controller.get();
        // the MQTT service Activity_Main asks for, as the system would start it
        Intent service = shadowOf(main).getNextStartedService();
        if (service != null) Robolectric.buildService(InfoHelper.class, service).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Lets the poll answer and the category lists fill (real time for the threads). */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The prize list page of a category (the pager's page for that tab). */
    static Fragment_Game_CategoryList page(Activity_Main main, EnumCategory category) {
        Fragment_Game game = (Fragment_Game) main.main_pager.getAdapter().instantiateItem(main.main_pager, Activity_Main.SHOW_PRIZE_LIST);
        return ((Fragment_Game.CustomFragmentPagerAdapter) ((ViewPager) game.getView().findViewById(R.id.pager)).getAdapter()).mMapFragment.get(category.getValue());
    }

    /** Shows the tab by tapping it, then lays the page out. */
    static Fragment_Game_CategoryList showTab(Activity_Main main, EnumCategory category) {
        TabLayout tabs = main.findViewById(R.id.view_category_tab);
        tabs.getTabAt(category.getValue()).select();
        // the pager scrolls to the page as frames are drawn
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 480, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            main.getWindow().getDecorView().draw(canvas);
        }
        settle();
        Fragment_Game_CategoryList page = page(main, category);
        layout(page.game_list);
        return page;
    }

    /** Lays the grid out tall enough for every row (the screen of the test is small). */
    static void layout(View v) {
        for (int pass = 0; pass < 2; pass++) {
            ShadowLooper.idleMainLooper();
            v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 320, 1400);
        }
    }

    /** Waits for the entry to the game: the auth reply makes Activity_Main open Activity_Game. */
    static void entersGame(Activity_Main main, String serviceCode) throws InterruptedException {
        StartTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent game = shadowOf(main).getNextStartedActivity();
        org.junit.Assert.assertEquals(Activity_Game.class.getName(), game.getComponent().getClassName());
        org.junit.Assert.assertEquals(serviceCode, InfoHelper.instance.serviceList.service_code);
    }

    /** The grid row showing the prize with this title, or null. */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.row_gift_name);
            if (name != null && title.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    static String badge(RecyclerView list, String title) {
        return ((TextView) row(list, title).findViewById(R.id.row_game_play_btn)).getText().toString();
    }

    /** Titles of the prize rows the grid shows, in order. */
    static java.util.List<String> titles(RecyclerView list) {
        java.util.List<String> t = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.row_gift_name);
            if (name != null) t.add(name.getText().toString());
        }
        return t;
    }

    static Hub.Machine machine(String daiNo) {
        return StandIns.hub().machines.get(daiNo);
    }
}
