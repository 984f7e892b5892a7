package com.valnorex.rakuten;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainFooterTest {
    @Test
    public void footerSwitchesPages() throws Exception {
        Activity_Main main = MainScreen.start();
        MainScreen.runUntil(() -> false == false, 1);
        for (int i = 0; i < 30; i++) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20);}
        TabLayout tabs = main.findViewById(R.id.view_category_tab);
        System.out.println("TABS " + tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) System.out.println("TAB " + tabs.getTabAt(i).getText());
        RecyclerView list = main.findViewById(R.id.game_list);
        System.out.println("LIST " + list + " count=" + (list == null ? -1 : list.getAdapter().getItemCount()) + " children=" + (list==null?0:list.getChildCount()) + " w=" + (list==null?0:list.getWidth()));
        dump(main.getWindow().getDecorView(), "");
        assertEquals(Activity_Main.SHOW_PRIZE_LIST, main.main_pager.getCurrentItem());
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof android.view.ViewGroup && v.getVisibility() == View.VISIBLE) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + " ");
        }
    }
}
